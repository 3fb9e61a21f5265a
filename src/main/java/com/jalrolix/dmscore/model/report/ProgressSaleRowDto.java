/*
 * One customer row of a sales progress list: identity, level, planned amount, remaining sale and
 * an integer status.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class ProgressSaleRowDto implements Serializable {
    public String customerCode;
    public String customerName;
    public String customerAddress;
    public double remainSale;
    public String customerLevel;
    public double amountPlan;
    public int status;
}
