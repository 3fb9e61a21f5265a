/*
 * A progress report for one date range: a display name, the from and to dates, and one
 * ProgressDetailItem per customer with plan, done and approved figures.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ProgressReport implements Serializable {
    public String displayName;
    public String fromDate;
    public String toDate;
    public ArrayList<ProgressDetailItem> detailList = new ArrayList<>();

    /**
     * Static nested class, unlike ProgressData's item, so it can be built and serialized without
     * an enclosing report.
     */
    public static class ProgressDetailItem implements Serializable {
        public String stt;
        public String address;
        public String customerCode;
        public String customerName;
        public double amountPlan;
        public int amountDone;
        public int amountApproved;
        public String quantityPlan;
        public int quantityDone;
        public int quantityApproved;
        public String rowNumber;
        public int customerCountDone;
        public int orderCountApproved;
        public int customerCountApproved;
        public int orderCountDone;
    }
}
