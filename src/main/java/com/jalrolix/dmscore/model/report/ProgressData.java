/*
 * Holds a progress report as a list of per-staff rows plus one minimum score, where each row pairs
 * plan, done, approved, remaining and progress figures for amount and quantity with order and
 * customer counts.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ProgressData implements Serializable {
    public ArrayList<ProgressData.ProgressDateItem> items = new ArrayList<>();
    public double minScore;

    /**
     * Non-static inner class, so each row is created through an enclosing ProgressData instance,
     * as in report.new ProgressDateItem().
     */
    public class ProgressDateItem implements Serializable {
        public String staffCode;
        public String staffName;
        public double amountPlan;
        public int amountDone;
        public int amountApproved;
        public double amountRemain;
        public double amountProgress;
        public String quantityPlan;
        public int quantityDone;
        public int quantityApproved;
        public String quantityRemain;
        public double quantityProgress;
        public long staffId;
        public String staffPhone;
        public int customerCountDone;
        public int orderCountApproved;
        public int customerCountApproved;
        public int orderCountDone;
    }
}
