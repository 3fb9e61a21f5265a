/*
 * Per-staff progress of plan against done and approved results, with a minScore value for the
 * whole list. Each ProgressDateItem is one staff row.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ProgressData implements Serializable {
    public ArrayList<ProgressData.ProgressDateItem> items = new ArrayList<>();
    public double minScore;

    /**
     * Non-static inner class, so creating one needs an enclosing ProgressData (outer.new
     * ProgressDateItem()). Serializing an item also writes that enclosing object through the
     * hidden outer reference.
     */
    public class ProgressDateItem implements Serializable {
        public String staffCode;
        public String staffName;
        public double amountPlan;
        public int amountDone;
        public int amountApproved;
        public double amountRemain;
        public double amountProgress;
        /**
         * Plan and remaining quantities are text while the done and approved quantities are ints,
         * so any arithmetic on them needs parsing first.
         */
        public String quantityPlan;
        public int quantityDone;
        public int quantityApproved;
        public String quantityRemain;
        public double quantityProgress;
        public int sku;
        public int skuPlan;
        public int sale;
        public int salePlan;
        public int orderQuantity;
        public int approved;
        public int remain;
        public int quantity;
        public int introSale;
        public double planPercent;
        public double remainPercent;
        public long staffId;
        public String staffPhone;
        public int customerCountDone;
        public int orderCountApproved;
        public int customerCountApproved;
        public int orderCountDone;
    }
}
