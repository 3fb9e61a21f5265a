/*
 * A serializable accumulated sales progress row for one representative or staff member. Money
 * values are doubles, quantities are strings with double percent and progress, and the staff's
 * code, id, phone and name are included.
 */
package com.jalrolix.dmscore.model.report.progress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccSaleProgItem implements Serializable {
    public String repCode;
    public String repName;
    public double moneyPlan;
    public double moneySold;
    public double approval;
    public double moneyRemain;
    public double percent;
    public String quantityPlan;
    public String quantitySold;
    public String quantityApproval;
    public String quantityRemain;
    public double quantityPercent;
    public double quantityProgress;
    public String staffCode;
    public long staffId;
    public String staffPhone;
    public String staffName;
}
