/*
 * Holds one customer's sales figures: remaining sale and quota as doubles, target as a String, and
 * visit and attained counts as ints.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class CustomerSaleInfo implements Serializable {
    public String customerCode;
    public String customerName;
    public String customerAddress;
    public double remainSale;
    public String target;
    public double quota;
    public int visitCount;
    public int attainedCount;
}
