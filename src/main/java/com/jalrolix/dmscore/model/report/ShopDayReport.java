/*
 * Builds a day report of shops, supervisors and staff from cursor rows, with plan, actual,
 * approved and pending figures in both amount and quantity. Each addRow call reads one row into a
 * new ShopDayRow. It computes the remaining amount and quantity as plan minus actual, floored at
 * zero, and appends the row to rows.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopDayReport implements Serializable {
    /**
     * A non-static inner class, so each row holds a reference to its enclosing report and is
     * created through it, as addRow does; serializing a row also serializes that report.
     */
    public class ShopDayRow implements Serializable {

        private static final long serialVersionUID = 1L;
        public String shopId;
        public String supervisorId;
        public String supervisorName = "";
        public String shopName;
        public String shopCode;
        public String supervisorCode;
        public String staffName;
        public String staffCode;
        public String staffId;
        public int shopSpecificType;

        // plan
        public Double dayAmountPlan;
        public int status = 1;
        public Double dayAmount;
        public Double dayAmountApproved;
        public Double dayAmountRemaining;
        public Double dayAmountPending;
        public String supervisorDisplayName = "";
        /**
         * addRow does not set rate or dayAmountPlanUnused, so both stay 0.
         */
        public float rate = 0;
        public int dayQuantityPlan;
        public int dayQuantity;
        public int dayQuantityApproved;
        public int dayQuantityRemaining;
        public int dayQuantityPending;
        public float dayAmountPlanUnused = 0;

        /**
         * Starts the boxed amount fields at 0.0 rather than null, so unboxing them cannot throw
         * before they are filled.
         */
        public ShopDayRow() {
            super();
            dayAmountPlan = 0.0;
            dayAmount = 0.0;
            dayAmountApproved = 0.0;
            dayAmountRemaining = 0.0;
            dayAmountPending = 0.0;
            dayQuantityPlan = 0;
            dayQuantity = 0;
            dayQuantityApproved = 0;
            dayQuantityRemaining = 0;
            dayQuantityPending = 0;
        }
    }

    private static final long serialVersionUID = 1L;

    public String title;
    public int total;
    public ArrayList<ShopDayRow> rows = new ArrayList<>();

    /**
     * Copies the row's text, id and figure columns; each remaining value is computed only after
     * its plan and actual values have been read.
     */
    public void addRow(Cursor c, int typeView) {
        ShopDayRow row = new ShopDayRow();
        row.shopId = CursorUtils.getString(c, "ID_NPP");
        row.supervisorName = CursorUtils.getString(c, "TEN_NPP");
        row.supervisorDisplayName = CursorUtils.getString(c, "TEN_GSNPP");
        row.shopName = CursorUtils.getString(c, "MA_NPP");
        row.shopCode = CursorUtils.getString(c, "MA_GSNPP");
        row.supervisorId = CursorUtils.getString(c, "ID_GSNPP");
        row.shopSpecificType = CursorUtils.getInt(c, "SHOP_SPECIFIC_TYPE");
        row.staffName = CursorUtils.getString(c, "TEN_NV");
        row.staffCode = CursorUtils.getString(c, "MA_NV");
        row.staffId = CursorUtils.getString(c, "ID_NV");
        row.dayAmountPlan = CursorUtils.getDouble(c, "DAY_AMOUNT_PLAN");
        row.dayAmount = CursorUtils.getDouble(c, "DAY_AMOUNT");
        row.dayAmountApproved = CursorUtils.getDouble(c, "DAY_AMOUNT_APPROVED");
        row.dayAmountPending = CursorUtils.getDouble(c, "DAY_AMOUNT_PENDING");
        // The remaining amount is plan minus actual, floored at 0: a plan of 100 with an actual of
        // 120 gives 0, while a plan of 100 with an actual of 40 gives 60.
        row.dayAmountRemaining = row.dayAmountPlan.doubleValue() - row.dayAmount.doubleValue();
        if (row.dayAmountRemaining < 0) {
            row.dayAmountRemaining = (double) 0;
        }

        row.dayQuantityPlan = CursorUtils.getInt(c, "DAY_QUANTITY_PLAN");
        row.dayQuantity = CursorUtils.getInt(c, "DAY_QUANTITY");
        row.dayQuantityApproved = CursorUtils.getInt(c, "DAY_QUANTITY_APPROVED");
        row.dayQuantityPending = CursorUtils.getInt(c, "DAY_QUANTITY_PENDING");
        // Quantities follow the same rule in int arithmetic: a plan of 10 with an actual of 12
        // gives 0.
        row.dayQuantityRemaining = row.dayQuantityPlan - row.dayQuantity;
        if (row.dayQuantityRemaining < 0) {
            row.dayQuantityRemaining = 0;
        }

        // Rows keep cursor order, and total is not updated here.
        rows.add(row);
    }

}
