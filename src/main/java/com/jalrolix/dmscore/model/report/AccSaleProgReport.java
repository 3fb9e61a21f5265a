/*
 * Holds one period of the accumulated-sales progress report: name, dates and day counts as text,
 * the overall progress, the item rows, and quantity and amount totals split into plan, done,
 * approved, remaining and progress; callers set every value.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.jalrolix.dmscore.model.report.progress.AccSaleProgItem;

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
    public double quantityProgress;
    public double amountPlan;
    public double amountDone;
    public double amountApproved;
    public double amountRemain;
    public double amountProgress;

}
