/*
 * Builds paged customer lists for a staff member's visit routes and writes customer positions. The
 * two route searches join CUSTOMER to ROUTING_CUSTOMER and VISIT_PLAN. They add optional filters,
 * putting each filter's argument into a shared list in the same order as its ? mark. They can run
 * a COUNT over that same SQL, and only then append ORDER BY and LIMIT for the page.
 * readCustomerRow turns each result row into a list item by column name.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.report.CustomerListData;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Queries on CUSTOMER.
 */
public class CustomerDao extends BaseDao {
    /**
     * Rows per page of the two route searches; the inactive-customer search takes its page size as
     * an argument.
     */
    public static final int PAGE_SIZE = 10;
    /** Route days as the lists show them (T2 ... CN) and their ROUTING_CUSTOMER columns. */
    private static final String[][] ROUTE_DAYS = { { "T2", "MONDAY" }, { "T3", "TUESDAY" },
            { "T4", "WEDNESDAY" }, { "T5", "THURSDAY" }, { "T6", "FRIDAY" }, { "T7", "SATURDAY" },
            { "CN", "SUNDAY" } };

    public CustomerDao(SQLiteDatabase database) {
        this.tableName = "CUSTOMER";
        this.columns = new String[] { "CUSTOMER_ID", "CUSTOMER_CODE", "SHORT_CODE", "CUSTOMER_NAME",
                "ADDRESS", "LAT", "LNG", "CHANNEL_TYPE_ID", "STATUS", "SYN_STATE" };
        this.database = database;
    }

    /**
     * Page {@code page} (from 1, {@link #PAGE_SIZE} rows) of the active customers on the routes
     * the staff visits today, by customer code; code and name match in part, line keeps the
     * customers visited on that route day (T2 ... CN). With getTotalPage 1 the number of all
     * matching customers comes too. The fourth filter is not used.
     */
    public CustomerListData getRecordByParams(int staffId, String cusName, String cusCode,
            String unused, String line, int page, int getTotalPage) {
        // Today's yyyy-MM-dd is compared as text with the first ten characters of the plan dates.
        // This orders correctly because the format runs from year to day.
        String today = DateUtils.getCurrentDate("yyyy-MM-dd");
        ArrayList<String> params = new ArrayList<String>();
        StringBuilder sql = new StringBuilder();
        // DISTINCT folds the repeated rows that appear when a customer is on several of the staff
        // member's active routes or plans.
        sql.append("SELECT DISTINCT C.CUSTOMER_ID, C.CUSTOMER_CODE, C.SHORT_CODE, C.CUSTOMER_NAME, ");
        sql.append("       C.ADDRESS, C.LAT, C.LNG, C.CHANNEL_TYPE_ID ");
        sql.append("FROM   CUSTOMER C ");
        sql.append("       JOIN ROUTING_CUSTOMER RTC ON RTC.CUSTOMER_ID = C.CUSTOMER_ID AND RTC.STATUS = 1 ");
        sql.append("       JOIN VISIT_PLAN VP ON VP.ROUTING_ID = RTC.ROUTING_ID AND VP.STATUS = 1 ");
        sql.append("WHERE  C.STATUS = 1 AND VP.STAFF_ID = ? ");
        params.add(String.valueOf(staffId));
        sql.append("       AND substr(VP.FROM_DATE, 1, 10) <= ? ");
        params.add(today);
        // A plan with no end date stays open from its start date on.
        sql.append("       AND (VP.TO_DATE IS NULL OR substr(VP.TO_DATE, 1, 10) >= ?) ");
        params.add(today);
        if (!StringUtils.isNullOrEmpty(cusCode)) {
            sql.append("       AND upper(C.CUSTOMER_CODE) LIKE upper(?) ");
            // The trimmed filter is wrapped in %, and both sides are upper-cased, so "ab" matches
            // a code such as "XAB1".
            params.add("%" + cusCode.trim() + "%");
        }
        if (!StringUtils.isNullOrEmpty(cusName)) {
            sql.append("       AND upper(C.CUSTOMER_NAME) LIKE upper(?) ");
            params.add("%" + cusName.trim() + "%");
        }
        if (!StringUtils.isNullOrEmpty(line)) {
            // Each pair's second entry goes into the SQL as a column name. A line that matches no
            // label, such as "T8", adds no day filter.
            for (String[] day : ROUTE_DAYS) {
                if (day[0].equalsIgnoreCase(line.trim())) {
                    sql.append("       AND RTC.").append(day[1]).append(" = 1 ");
                }
            }
        }
        CustomerListData result = new CustomerListData();
        // The count wraps the SQL before ORDER BY and LIMIT are appended, so it counts every
        // matching customer. It reuses params because the ? marks are the same.
        if (getTotalPage == 1) {
            Cursor count = rawQuery("SELECT COUNT(*) FROM (" + sql + ")", params);
            try {
                if (count.moveToFirst()) {
                    result.totalRows = count.getInt(0);
                }
            } finally {
                count.close();
            }
        }
        sql.append("ORDER BY C.CUSTOMER_CODE ");
        // OFFSET is (page - 1) × 10, so page 3 skips 20 rows; page 0 or below is treated as page
        // 1.
        sql.append("LIMIT ").append(PAGE_SIZE).append(" OFFSET ").append(Math.max(page - 1, 0) * PAGE_SIZE);
        Cursor c = rawQuery(sql.toString(), params);
        try {
            while (c.moveToNext()) {
                result.rows.add(readCustomerRow(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** The customer with this id, null when there is none. */
    public Customer findById(String customerId) {
        Cursor c = rawQuery("SELECT * FROM CUSTOMER WHERE CUSTOMER_ID = ?", new String[] { customerId });
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            Customer customer = new Customer();
            customer.readFromCursor(c);
            customer.readBasicFromCursor(c);
            return customer;
        } finally {
            c.close();
        }
    }

    /**
     * Page {@code page} (from 1, {@link #PAGE_SIZE} rows) of the active customers of the shop on
     * the routes that staffId (or, when it is empty or 0, one of the comma separated staffIds) visits
     * today and that hold active equipment, by customer code; code and name match in part, line
     * keeps the customers visited on that route day (T2 ... CN). With getTotalPage 1 the number of
     * all matching customers comes as the level.
     */
    public com.jalrolix.dmscore.model.report.ReportSelection findEquipmentHolders(String staffId, String staffIds,
            String shopId, String cusName, String cusCode, String line, int page, int getTotalPage) {
        String today = DateUtils.getCurrentDate("yyyy-MM-dd");
        ArrayList<String> params = new ArrayList<String>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT DISTINCT C.CUSTOMER_ID, C.CUSTOMER_CODE, C.SHORT_CODE, C.CUSTOMER_NAME, ");
        sql.append("       C.ADDRESS, C.LAT, C.LNG, C.CHANNEL_TYPE_ID, RTC.MONDAY, RTC.TUESDAY, RTC.WEDNESDAY, ");
        sql.append("       RTC.THURSDAY, RTC.FRIDAY, RTC.SATURDAY, RTC.SUNDAY ");
        sql.append("FROM   CUSTOMER C ");
        sql.append("       JOIN ROUTING_CUSTOMER RTC ON RTC.CUSTOMER_ID = C.CUSTOMER_ID AND RTC.STATUS = 1 ");
        sql.append("       JOIN VISIT_PLAN VP ON VP.ROUTING_ID = RTC.ROUTING_ID AND VP.STATUS = 1 ");
        sql.append("WHERE  C.STATUS = 1 ");
        // the screens' staff filter sends 0 for its "All" entry
        if (!StringUtils.isNullOrEmpty(staffId) && !"0".equals(staffId)) {
            // A single staff id other than 0 filters VP.STAFF_ID directly, and staffIds is then
            // ignored.
            sql.append("       AND VP.STAFF_ID = ? ");
            params.add(staffId);
        } else {
            // With no single staff chosen, the plan's staff id must appear in staffIds. With "3,5"
            // the test is whether ",3,5," contains ",5,", so 5 matches and 53 does not. Spaces are
            // removed first, and a null or empty list matches no plan.
            sql.append("       AND instr(',' || ? || ',', ',' || VP.STAFF_ID || ',') > 0 ");
            params.add(staffIds == null ? "" : staffIds.replace(" ", ""));
        }
        if (!StringUtils.isNullOrEmpty(shopId)) {
            // An empty shopId adds no shop filter.
            sql.append("       AND C.SHOP_ID = ? ");
            params.add(shopId);
        }
        sql.append("       AND substr(VP.FROM_DATE, 1, 10) <= ? ");
        params.add(today);
        sql.append("       AND (VP.TO_DATE IS NULL OR substr(VP.TO_DATE, 1, 10) >= ?) ");
        params.add(today);
        // Keeps only customers that hold at least one EQUIPMENT row with STATUS 1 and STOCK_TYPE 2
        // whose STOCK_ID is the customer id.
        sql.append("       AND EXISTS (SELECT 1 FROM EQUIPMENT E WHERE E.STOCK_TYPE = 2 AND E.STOCK_ID = C.CUSTOMER_ID ");
        sql.append("           AND E.STATUS = 1) ");
        if (!StringUtils.isNullOrEmpty(cusCode)) {
            sql.append("       AND upper(C.CUSTOMER_CODE) LIKE upper(?) ");
            params.add("%" + cusCode.trim() + "%");
        }
        if (!StringUtils.isNullOrEmpty(cusName)) {
            sql.append("       AND upper(C.CUSTOMER_NAME) LIKE upper(?) ");
            params.add("%" + cusName.trim() + "%");
        }
        if (!StringUtils.isNullOrEmpty(line)) {
            for (String[] day : ROUTE_DAYS) {
                if (day[0].equalsIgnoreCase(line.trim())) {
                    sql.append("       AND RTC.").append(day[1]).append(" = 1 ");
                }
            }
        }
        com.jalrolix.dmscore.model.report.ReportSelection result = new com.jalrolix.dmscore.model.report.ReportSelection();
        if (getTotalPage == 1) {
            // Counted before ORDER BY and LIMIT are added, so the total is not limited to the
            // page.
            Cursor count = rawQuery("SELECT COUNT(*) FROM (" + sql + ")", params);
            try {
                if (count.moveToFirst()) {
                    result.setLevel(count.getInt(0));
                }
            } finally {
                count.close();
            }
        }
        sql.append("ORDER BY C.CUSTOMER_CODE ");
        // Same paging as getRecordByParams: page 2 skips the first 10 customers.
        sql.append("LIMIT ").append(PAGE_SIZE).append(" OFFSET ").append(Math.max(page - 1, 0) * PAGE_SIZE);
        Cursor c = rawQuery(sql.toString(), params);
        try {
            while (c.moveToNext()) {
                CustomerListItem item = readCustomerRow(c);
                // the route days of the customer (T2,T4,...)
                StringBuilder days = new StringBuilder();
                for (String[] day : ROUTE_DAYS) {
                    // The day columns are read by name from the same row and listed in ROUTE_DAYS
                    // order. With MONDAY and WEDNESDAY set to 1 the path is "T2,T4"; a customer
                    // with no day set gets an empty path.
                    if (CursorUtils.getInt(c, day[1]) == 1) {
                        days.append(days.length() > 0 ? "," : "").append(day[0]);
                    }
                }
                item.path = days.toString();
                result.getItems().add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Code 109: writes the customer's coordinates (-1 clears them to NULL) and its area when one
     * is known; the number of rows changed.
     */
    public int updateLocation(Customer customer) {
        android.content.ContentValues values = new android.content.ContentValues();
        // Any value other than -1, 0 included, is written as it stands.
        if (customer.lat == -1) {
            values.putNull("LAT");
        } else {
            values.put("LAT", customer.lat);
        }
        if (customer.lng == -1) {
            values.putNull("LNG");
        } else {
            values.put("LNG", customer.lng);
        }
        // An area id of 0 or less leaves AREA_ID unchanged.
        if (customer.areaId > 0) {
            values.put("AREA_ID", customer.areaId);
        }
        // Returns 0 when no customer has this id.
        return update(values, "CUSTOMER_ID = ?", new String[] { String.valueOf(customer.customerId) });
    }

    /**
     * Code 639: page {@code page} (from 1, {@code pageSize} rows) of the shop's inactive customers
     * (STATUS 0) whose code or name holds {@code cusName}, in the order of {@code sortState}
     * (short code or name), else by short code; with {@code getTotalPage} the number of all of
     * them comes in selectedIndex.
     */
    public com.jalrolix.dmscore.model.report.CustomerSearchResult getInactiveCustomers(String shopId, String cusName,
            int page, int pageSize, boolean getTotalPage,
            com.jalrolix.dmscore.view.control.table.SortState sortState) {
        ArrayList<String> params = new ArrayList<String>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT CUSTOMER_ID, SHORT_CODE, CUSTOMER_NAME, ADDRESS, ACTION_STEP, ");
        sql.append("       ifnull(MOBIPHONE, '') AS MOBIPHONE, STATUS AS CUSTOMER_STATUS ");
        sql.append("FROM   CUSTOMER WHERE STATUS = 0 AND SHOP_ID = ? ");
        params.add(shopId);
        if (!StringUtils.isNullOrEmpty(cusName)) {
            // The same pattern is bound twice, once for each ? mark, so a match on either short
            // code or name keeps the row.
            sql.append("       AND (upper(SHORT_CODE) LIKE upper(?) OR upper(CUSTOMER_NAME) LIKE upper(?)) ");
            params.add("%" + cusName.trim() + "%");
            params.add("%" + cusName.trim() + "%");
        }
        com.jalrolix.dmscore.model.report.CustomerSearchResult result =
                new com.jalrolix.dmscore.model.report.CustomerSearchResult();
        if (getTotalPage) {
            Cursor count = rawQuery("SELECT COUNT(*) FROM (" + sql + ")", params);
            try {
                if (count.moveToFirst()) {
                    // Here selectedIndex carries the total count, taken before ordering and
                    // paging.
                    result.selectedIndex = count.getInt(0);
                }
            } finally {
                count.close();
            }
        }
        // Sort column 1 maps to SHORT_CODE and column 2 to CUSTOMER_NAME, with ORDER BY SHORT_CODE
        // given as the default.
        sql.append(new com.jalrolix.dmscore.view.control.table.OrderByBuilder().putColumnName(1, "SHORT_CODE")
                .putColumnName(2, "CUSTOMER_NAME").setDefaultOrder(" ORDER BY SHORT_CODE ").buildOrderBy(sortState));
        // OFFSET is (page - 1) × pageSize, so page 2 with 20 rows skips 20; page 0 or below gives
        // offset 0.
        sql.append(" LIMIT ").append(pageSize).append(" OFFSET ").append(Math.max(page - 1, 0) * pageSize);
        Cursor c = rawQuery(sql.toString(), params);
        try {
            while (c.moveToNext()) {
                result.addFromCursor(c);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** A customer row of the paged lists: id, codes, name, address, position and channel type. */
    private static CustomerListItem readCustomerRow(Cursor c) {
        // Values are read by column name, which both route searches select under these names.
        CustomerListItem item = new CustomerListItem();
        item.customer.customerId = CursorUtils.getLong(c, "CUSTOMER_ID");
        item.customer.customerCode = CursorUtils.getString(c, "CUSTOMER_CODE");
        // The code alias starts as the customer code itself.
        item.customer.setCustomerCodeAlias(item.customer.customerCode);
        item.customer.shortCode = CursorUtils.getString(c, "SHORT_CODE");
        item.customer.customerName = CursorUtils.getString(c, "CUSTOMER_NAME");
        item.customer.address = CursorUtils.getString(c, "ADDRESS");
        item.customer.lat = CursorUtils.getDouble(c, "LAT");
        item.customer.lng = CursorUtils.getDouble(c, "LNG");
        item.customer.channelTypeId = CursorUtils.getInt(c, "CHANNEL_TYPE_ID");
        // Address and channel type are stored both on the item and on its customer.
        item.address = item.customer.address;
        item.channelTypeId = item.customer.channelTypeId;
        return item;
    }
}
