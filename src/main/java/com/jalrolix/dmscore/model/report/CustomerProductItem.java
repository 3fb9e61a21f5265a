/*
 * Holds a product's figures for a customer, mixing int counters, a double approved amount and
 * several quantities kept as Strings. It has no logic, so whoever fills it decides which fields
 * are set.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class CustomerProductItem implements Serializable {
    public int grandTotalAmount;
    /**
     * Has no initial value, so it stays null until assigned.
     */
    public com.jalrolix.dmscore.model.Product product;
    public String earlyDay;
    public String sold;
    public String remain;
    public String changed;
    public String returned;
    public int totalAmount;
    public int grandTotalStart;
    public int numberStart;
    public int grandTotalNumber;
    public int number;
    public int grandTotalRemain;
    public int numberRemainOld;
    public int numberApproved;
    public int soldNumber;
    public int soldApproved;
    public String quantity;
    public String approvedQuantity;
    public double approvedTotalAmount;
    public String totalQuantity;
    public String totalApprovedQuantity;
}
