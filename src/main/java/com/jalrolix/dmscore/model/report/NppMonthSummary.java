/*
 * Holds one per-distributor month summary row: plan, done, approved, progress and remain figures
 * for amount and quantity, with names, ids and codes.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class NppMonthSummary implements Serializable {
    public double planAmount;
    public double doneAmount;
    public double approvedAmount;
    public double progressAmount;
    public double remainAmount;
    public long planQuantity;
    public long doneQuantity;
    public long approvedQuantity;
    public double progressQuantity;
    public long remainQuantity;
    public String fullName;
    public String shortName;
    public String nppNames;
    /**
     * A second set of the same figures, mostly as ints. Nothing here keeps this set in step with
     * the fields above, so a reader must use whichever set the producer fills.
     */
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
    public long staffId;
    /**
     * Distributor codes and staff ids are each held as one string, not as lists.
     */
    public String nppCodes;
    public String staffIds;
}
