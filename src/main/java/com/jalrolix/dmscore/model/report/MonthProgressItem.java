/*
 * Holds one month's sale progress: customer counts as text, and amount and quantity in total and
 * split into approved and unapproved parts.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class MonthProgressItem implements Serializable {
    public String month;
    public String totalCustomer;
    public String customerNotPsds;
    public double amount;
    public double quantity;
    public double approvedAmount;
    public double approvedQuantity;
    public double unapprovedAmount;
    public double unapprovedQuantity;
}
