/*
 * Serializable plan, done and progress values for a staff member's sales. The amounts are doubles,
 * while the planned and done quantities are strings.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class StaffSaleItem implements Serializable {
    public double amountPlan;
    public double amountDone;
    public double amountProgress;
    public String quantityPlan;
    public String quantityDone;
    public double quantityProgress;
    public double planValue;
    public double doneValue;
    public double progressValue;
}
