/*
 * Holds a supervision lookup: a score, plan and done amounts, count and point texts, and a list of
 * per-customer items. RowMapper fills that list one cursor row at a time, and each OrderLookup
 * owns one RowMapper, returned by getRowMapper.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderLookup implements Serializable {
    public double score;
    public ArrayList<OrderLookup.SupervisionItem> items = new ArrayList<>();
    public double planAmount;
    public double amount;
    public String newCustomerCount;
    public String onTimeCount;
    public String notTimeCount;
    public String point;
    /**
     * RowMapper keeps no state, so one instance per lookup is enough; being final, it is never
     * swapped.
     */
    private final RowMapper rowMapper = new RowMapper();

    public RowMapper getRowMapper() {
        return rowMapper;
    }

    /** Adds one customer row of a training plan detail (RPT_STAFF_SALE_DETAIL with CUSTOMER) as an item. */
    public static class RowMapper implements Serializable {
        /**
         * Reads only the cursor's current row; the caller moves the cursor and passes position,
         * which becomes the row number text, so position 3 gives stt "3".
         */
        public void mapRow(android.database.Cursor c, OrderLookup res, int position) {
            SupervisionItem item = new SupervisionItem();
            item.stt = String.valueOf(position);
            item.customerId = com.jalrolix.dmscore.util.CursorUtils.getLong(c, "CUSTOMER_ID");
            item.customerCode = com.jalrolix.dmscore.util.CursorUtils.getString(c, "CUSTOMER_CODE");
            item.customerName = com.jalrolix.dmscore.util.CursorUtils.getString(c, "CUSTOMER_NAME");
            // code and name copy the customer code and name, so both pairs of fields hold the same
            // values.
            item.code = item.customerCode;
            item.name = item.customerName;
            item.address = com.jalrolix.dmscore.util.CursorUtils.getString(c, "ADDRESS");
            item.planAmount = com.jalrolix.dmscore.util.CursorUtils.getDouble(c, "AMOUNT_PLAN");
            item.amount = com.jalrolix.dmscore.util.CursorUtils.getDouble(c, "AMOUNT");
            // Appends to res.items, so mapping the same rows twice duplicates items.
            res.items.add(item);
        }
    }

    public static class SupervisionItem implements Serializable {
        public long customerId;
        public String customerCode;
        public String customerName;
        public String stt;
        public String code;
        public String name;
        public String address;
        public double planAmount;
        public double amount;
        /**
         * mapRow does not set these count and point fields; they stay null unless a caller fills
         * them.
         */
        public String newCustomerCount;
        public String onTimeCount;
        public String notTimeCount;
        public String point;
    }
}
