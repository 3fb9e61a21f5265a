/*
 * A serializable row of report figures in public fields: plan, done, approved and remaining values
 * for amount and for quantity, overall totals, progress values and customer figures held as
 * strings.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class StatisticRowData implements Serializable {
    public String title;
    public int rowType;
    public String typeCode;
    public int amountPlan;
    public int amountDone;
    /**
     * Approved values are doubles, while plan, done and remain are ints.
     */
    public double amountApproved;
    public int amountRemain;
    public int quantityPlan;
    public int quantityDone;
    public double quantityApproved;
    public int quantityRemain;
    public double amountAll;
    public double quantityAll;
    public double amount;
    public double quantity;
    public String content;
    public String notOrderCustomers;
    public String totalCustomers;
    public double amountProgress;
    public double quantityProgress;
    public String customerNoAmountCount;
    public String customerCount;
}
