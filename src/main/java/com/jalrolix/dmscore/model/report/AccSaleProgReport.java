package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccSaleProgReport implements Serializable {
    public String periodName;
    public String fromDate;
    public String toDate;
    public String planSaleDays;
    public String soldDays;
    public double progress;
    public ArrayList<AccSaleProgItem> items = new ArrayList<>();
    public double quantityPlan;
    public double quantityDone;
    public double quantityApproved;
    public double quantityRemain;
    public int quantityProgress;
    public double amountPlan;
    public String amountDone;
    public String amountApproved;
    public String amountRemain;
    public String amountProgress;

    public static class AccSaleProgItem implements Serializable {
        public String quantityProgress;
        public String staffCode;
        public long staffId;
        public String staffPhone;
        public String staffName;
    }
}
