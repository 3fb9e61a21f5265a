/*
 * A serializable holder for a sales focus report. The report carries the plan and sold days as
 * strings, an overall progress, header titles and two lists of detail items. Header items group
 * detail items per staff member. Both nested classes are static, so they can be created and
 * serialized without an outer report.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class SalesFocusReport implements Serializable {
    public ArrayList<SalesFocusDetailItem> totalList = new ArrayList<>();
    public ArrayList<String> headerTitles = new ArrayList<>();
    public String planDays;
    public String soldDays;
    public double progress;
    public ArrayList<SalesFocusHeaderItem> headerItems = new ArrayList<>();
    public ArrayList<SalesFocusReport.SalesFocusDetailItem> detailItems = new ArrayList<>();

    /**
     * One staff member's row, with its own list of focus detail items and its contact fields.
     */
    public static class SalesFocusHeaderItem implements Serializable {
        public String staffCode;
        public String staffName;
        public ArrayList<SalesFocusDetailItem> focusItems = new ArrayList<>();
        public String staffId;
        public String mobilePhone;
        public String phone;
        public String saleTypeCode;
    }

    public static class SalesFocusDetailItem implements Serializable {
        public double amountDone;
        public double quantityDone;
        /**
         * The plans are ints while the done values are doubles, so a ratio of done to plan is
         * computed in double arithmetic.
         */
        public int amountPlan;
        public int quantityPlan;
        public double amountValue;
        public double amountProgress;
        public double quantityProgress;
        public double progressPercent;
        public double planValue;
        public double soldValue;
    }
}
