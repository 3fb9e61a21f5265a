package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NppMonthSummary implements Serializable {
    public double planAmount;
    public double doneAmount;
    public double approvedAmount;
    public double progressAmount;
    public double remainAmount;
    public String planQuantity;
    public String doneQuantity;
    public String approvedQuantity;
    public double progressQuantity;
    public String remainQuantity;
    public String fullName;
    public String shortName;
    public String nppNames;
    public int amountPlan;
    public int amountDone;
    public int amountApproved;
    public int amountProgress;
    public double amountRemain;
    public int quantityPlan;
    public int quantityDone;
    public int quantityApproved;
    public int quantityProgress;
    public long quantityRemain;
    public String shopName;
    public String supervisorName;
    public long shopId;
    public String staffId;
    public String nppCodes;
    public String staffIds;
}
