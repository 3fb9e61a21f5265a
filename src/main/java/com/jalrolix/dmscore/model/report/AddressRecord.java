/*
 * Holds one period's per-product accumulated sales page, with paging counts and the industry
 * values to filter by. Summary.add folds rows into a running total whose progress percentages are
 * worked out again from the summed plan and done values after each add.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

/** The accumulated sales of a period per product, with the industries to filter by. */
public class AddressRecord implements Serializable {
    public String periodName;
    public String fromDate;
    public String toDate;
    public ArrayList<Summary> productList = new ArrayList<>();
    public ArrayList<String> industryList = new ArrayList<>();
    public int pagingTotal;
    public int totalItem;

    /** A product's planned, done, approved and remaining amounts and quantities. */
    public static class Summary implements Serializable {
        public String productCode;
        public String productName;
        public String industry;
        public double planAmount;
        public double doneAmount;
        public double approvedAmount;
        public double remainAmount;
        public double progressAmount;
        public double planQuantity;
        public double doneQuantity;
        public double approvedQuantity;
        public double remainQuantity;
        public double progressQuantity;

        /** Adds a row's amounts and quantities to this total. */
        public void add(Summary s) {
            planAmount += s.planAmount;
            doneAmount += s.doneAmount;
            approvedAmount += s.approvedAmount;
            remainAmount += s.remainAmount;
            planQuantity += s.planQuantity;
            doneQuantity += s.doneQuantity;
            approvedQuantity += s.approvedQuantity;
            remainQuantity += s.remainQuantity;
            // Progress is recomputed from the sums, not added, and the incoming s.progressAmount
            // is ignored: plan 200 and done 50 give 25; adding plan 200 and done 150 gives plan
            // 400, done 200 and 50. A zero plan gives 0 instead of dividing by zero.
            progressAmount = planAmount > 0 ? doneAmount * 100 / planAmount : 0;
            progressQuantity = planQuantity > 0 ? doneQuantity * 100 / planQuantity : 0;
        }
    }
}
