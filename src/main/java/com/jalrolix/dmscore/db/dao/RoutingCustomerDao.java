/*
 * Builds the customer-list queries over a staff's visit plans and maps each row into a
 * CustomerListItem of a ReportSelection. getRouteCustomers assembles one SQL string with a
 * parallel list of bind values. It optionally counts the grouped rows, appends sort and paging,
 * then passes the cursor to readItems, which derives visit status, visit text, route days, order
 * flag and distance. Out-of-route visits of the day are read by a second query and appended after
 * the page. getStaffRouteCustomers builds a similar query across several staff and maps its rows
 * inline, and dayIndex links DAY_CODES to DAY_COLUMNS for both.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import com.jalrolix.dmscore.data.db.dao.ShopDao;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.ReportSelection;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.GeoPoint;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.locating.LocationResult;
import com.jalrolix.dmscore.view.control.table.OrderByBuilder;
import com.jalrolix.dmscore.view.control.table.SortState;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Queries on ROUTING_CUSTOMER: the customers of a sales person's visit plan, with today's visit
 * and order.
 */
public class RoutingCustomerDao extends BaseDao {
    /** Rows of one page of the customer list. */
    public static final int PAGE_SIZE = 10;
    /** Route day codes (T2 ... CN), their ROUTING_CUSTOMER day columns and sequence columns. */
    private static final String[] DAY_CODES = { "T2", "T3", "T4", "T5", "T6", "T7", "CN" };
    /**
     * Same order as DAY_CODES: index i of one names the same weekday as index i of the other, and
     * index i also selects the sequence column SEQ(i+2).
     */
    private static final String[] DAY_COLUMNS = { "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY",
            "FRIDAY", "SATURDAY", "SUNDAY" };

    public RoutingCustomerDao(SQLiteDatabase database) {
        this.tableName = "ROUTING_CUSTOMER";
        this.columns = new String[] { "ROUTING_CUSTOMER_ID", "ROUTING_ID", "CUSTOMER_ID", "MONDAY",
                "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY", "START_DATE",
                "END_DATE", "STATUS" };
        this.database = database;
    }

    /**
     * Position of a route day code in DAY_CODES, matched after trimming and ignoring case, so " t5
     * " gives 3; null, empty or unknown codes give -1, which callers treat as every day.
     */
    private static int dayIndex(String line) {
        for (int i = 0; i < DAY_CODES.length; i++) {
            if (DAY_CODES[i].equalsIgnoreCase(line == null ? "" : line.trim())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The active customers of the staff's visit plan in the shop, on the route day {@code line}
     * (T2 ... CN; empty for every day), whose code or name holds {@code cusName}, each with
     * today's visit log and order of the staff and its distance from the current position. Page
     * {@code page} (from 1, {@link #PAGE_SIZE} rows; 0 or less for all rows) in the order of
     * {@code sortState} (code or name), else in the day's route order. The value is the shop's
     * order distance; with {@code getTotalPage} the level is the number of matching customers.
     * With {@code isGetWrongPlan} the customers visited today out of the route (IS_OR 1) follow.
     */
    public ReportSelection getRouteCustomers(String staffId, String shopId, String line,
            String cusName, boolean isGetWrongPlan, int page, boolean getTotalPage,
            SortState sortState) throws Exception {
        // Stored dates are compared by their first 10 characters against this yyyy-MM-dd string,
        // so they must begin in that form for the comparisons to hold.
        String today = DateUtils.getCurrentDate("yyyy-MM-dd");
        // Used to index DAY_COLUMNS, so it must lie in 0..6 in the same weekday order, or the
        // array access throws.
        int todayIndex = DateUtils.getTodayIndex();
        int lineIndex = dayIndex(line);
        // Route order comes from the chosen day, else from today: line "T2" gives index 0 and
        // column SEQ2, "CN" gives 6 and SEQ8.
        int seqIndex = lineIndex >= 0 ? lineIndex : todayIndex;
        // Bind values must be added in the same order as the ? marks appear in the SQL text; a
        // clause added without its values in the right place shifts every later binding.
        ArrayList<String> params = new ArrayList<String>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT C.CUSTOMER_ID, C.CUSTOMER_CODE, C.SHORT_CODE, C.CUSTOMER_NAME, C.HOUSENUMBER, ");
        sql.append("       C.STREET, C.ADDRESS, C.LAT, C.LNG, C.CHANNEL_TYPE_ID, C.SHOP_ID, RTC.ROUTING_ID, ");
        sql.append("       RTC.MONDAY, RTC.TUESDAY, RTC.WEDNESDAY, RTC.THURSDAY, RTC.FRIDAY, RTC.SATURDAY, RTC.SUNDAY, ");
        sql.append("       RTC.").append(DAY_COLUMNS[todayIndex]).append(" AS TODAY_ROUTE, ");
        sql.append("       RTC.SEQ").append(seqIndex + 2).append(" AS ROUTE_SEQ, ");
        sql.append("       AL.ACTION_LOG_ID, AL.START_TIME, AL.END_TIME, AL.OBJECT_TYPE, AL.DISTANCE AS VISIT_DISTANCE, ");
        // Today's order is the largest SALE_ORDER_ID this staff made for the customer today; with
        // no order the subquery yields NULL.
        sql.append("       (SELECT MAX(SO.SALE_ORDER_ID) FROM SALE_ORDER SO WHERE SO.CUSTOMER_ID = C.CUSTOMER_ID ");
        sql.append("           AND SO.STAFF_ID = ? AND substr(SO.ORDER_DATE, 1, 10) = ?) AS SALE_ORDER_ID ");
        params.add(staffId);
        params.add(today);
        sql.append("FROM   VISIT_PLAN VP ");
        sql.append("       JOIN ROUTING RT ON RT.ROUTING_ID = VP.ROUTING_ID AND RT.STATUS = 1 ");
        sql.append("       JOIN ROUTING_CUSTOMER RTC ON RTC.ROUTING_ID = RT.ROUTING_ID AND RTC.STATUS = 1 ");
        sql.append("       JOIN CUSTOMER C ON C.CUSTOMER_ID = RTC.CUSTOMER_ID AND C.STATUS = 1 ");
        // Joins only the latest of today's logs of type 0 or 1 by this staff; as a left join it
        // keeps customers without a visit, with null visit columns.
        sql.append("       LEFT JOIN ACTION_LOG AL ON AL.ACTION_LOG_ID = (SELECT A.ACTION_LOG_ID FROM ACTION_LOG A ");
        sql.append("           WHERE A.CUSTOMER_ID = C.CUSTOMER_ID AND A.STAFF_ID = ? AND A.OBJECT_TYPE IN (0, 1) ");
        sql.append("           AND substr(A.START_TIME, 1, 10) = ? ORDER BY A.START_TIME DESC LIMIT 1) ");
        params.add(staffId);
        params.add(today);
        sql.append("WHERE  VP.STAFF_ID = ? AND VP.SHOP_ID = ? AND VP.STATUS = 1 ");
        params.add(staffId);
        params.add(shopId);
        sql.append("       AND substr(VP.FROM_DATE, 1, 10) <= ? ");
        params.add(today);
        sql.append("       AND (VP.TO_DATE IS NULL OR substr(VP.TO_DATE, 1, 10) >= ?) ");
        params.add(today);
        sql.append("       AND (RTC.START_DATE IS NULL OR substr(RTC.START_DATE, 1, 10) <= ?) ");
        params.add(today);
        sql.append("       AND (RTC.END_DATE IS NULL OR substr(RTC.END_DATE, 1, 10) >= ?) ");
        params.add(today);
        // A known day code keeps only customers routed on that day; otherwise every day passes.
        if (lineIndex >= 0) {
            sql.append("       AND RTC.").append(DAY_COLUMNS[lineIndex]).append(" = 1 ");
        }
        if (!StringUtils.isNullOrEmpty(cusName)) {
            // Code and name use the same trimmed pattern, so "ab" matches any code or name
            // containing "AB" in any case.
            sql.append("       AND (upper(C.CUSTOMER_CODE) LIKE upper(?) OR upper(C.CUSTOMER_NAME) LIKE upper(?)) ");
            params.add("%" + cusName.trim() + "%");
            params.add("%" + cusName.trim() + "%");
        }
        // A customer reached through several active plans or routes collapses into one row; its
        // non-aggregated columns then come from one of the grouped rows.
        sql.append("GROUP BY C.CUSTOMER_ID ");

        ReportSelection result = new ReportSelection();
        // Set before the rows are read, because readItems compares each visit distance and item
        // distance with this value.
        result.setValue(new ShopDao(database).getDistanceOrder(shopId));
        if (getTotalPage) {
            // Counts the grouped query before ORDER BY and LIMIT are added, so the level is the
            // number of customers, not the rows on one page.
            Cursor count = rawQuery("SELECT COUNT(*) FROM (" + sql + ")", params);
            try {
                if (count.moveToFirst()) {
                    result.setLevel(count.getInt(0));
                }
            } finally {
                count.close();
            }
        }
        // Sort column 1 orders by customer code and 2 by name; without a usable sort the rows
        // follow ROUTE_SEQ, then code.
        sql.append(new OrderByBuilder().putColumnName(1, "C.CUSTOMER_CODE").putColumnName(2, "C.CUSTOMER_NAME")
                .setDefaultOrder(" ORDER BY ROUTE_SEQ, C.CUSTOMER_CODE ").buildOrderBy(sortState));
        // Page 3 gives LIMIT 10 OFFSET 20; zero or a negative page returns every row.
        if (page > 0) {
            sql.append(" LIMIT ").append(PAGE_SIZE).append(" OFFSET ").append((page - 1) * PAGE_SIZE);
        }
        readItems(rawQuery(sql.toString(), params), result);

        // The out-of-route rows ignore the day, the name filter and paging, and follow the page
        // rows in visit start order; each matching log is its own row, so two such visits to one
        // customer give two items.
        if (isGetWrongPlan) {
            ArrayList<String> wrongParams = new ArrayList<String>();
            StringBuilder wrong = new StringBuilder();
            wrong.append("SELECT C.CUSTOMER_ID, C.CUSTOMER_CODE, C.SHORT_CODE, C.CUSTOMER_NAME, C.HOUSENUMBER, ");
            wrong.append("       C.STREET, C.ADDRESS, C.LAT, C.LNG, C.CHANNEL_TYPE_ID, C.SHOP_ID, AL.ROUTING_ID, ");
            // TODAY_ROUTE 0 makes readItems mark these rows as out of route, and the NULL sequence
            // leaves them without a route order.
            wrong.append("       0 AS TODAY_ROUTE, NULL AS ROUTE_SEQ, AL.ACTION_LOG_ID, AL.START_TIME, AL.END_TIME, ");
            wrong.append("       AL.OBJECT_TYPE, AL.DISTANCE AS VISIT_DISTANCE, ");
            wrong.append("       (SELECT MAX(SO.SALE_ORDER_ID) FROM SALE_ORDER SO WHERE SO.CUSTOMER_ID = C.CUSTOMER_ID ");
            wrong.append("           AND SO.STAFF_ID = ? AND substr(SO.ORDER_DATE, 1, 10) = ?) AS SALE_ORDER_ID ");
            wrongParams.add(staffId);
            wrongParams.add(today);
            wrong.append("FROM   ACTION_LOG AL JOIN CUSTOMER C ON C.CUSTOMER_ID = AL.CUSTOMER_ID ");
            wrong.append("WHERE  AL.STAFF_ID = ? AND AL.IS_OR = 1 AND AL.OBJECT_TYPE IN (0, 1) ");
            wrong.append("       AND substr(AL.START_TIME, 1, 10) = ? ");
            wrongParams.add(staffId);
            wrongParams.add(today);
            wrong.append("ORDER BY AL.START_TIME ");
            ReportSelection wrongPlan = new ReportSelection();
            readItems(rawQuery(wrong.toString(), wrongParams), wrongPlan);
            // Appended after the page rows, so the level set by the count query does not include
            // them.
            for (CustomerListItem item : wrongPlan.getItems()) {
                item.isOr = 1;
                result.getItems().add(item);
            }
        }
        return result;
    }

    /** Reads the rows of getRouteCustomers into items of {@code result} and closes the cursor. */
    private void readItems(Cursor c, ReportSelection result) {
        // Read once for all rows; when it is null or at 0,0 no row gets a distance.
        LocationResult gps = GlobalInfo.getInstance().getProfile().getLocationInfo();
        try {
            while (c.moveToNext()) {
                CustomerListItem item = new CustomerListItem();
                item.customer.readFromCursor(c);
                item.customer.customerCode = CursorUtils.getString(c, "CUSTOMER_CODE");
                item.customer.shortCode = CursorUtils.getString(c, "SHORT_CODE");
                item.customer.address = CursorUtils.getString(c, "ADDRESS");
                item.customer.setShopId(CursorUtils.getString(c, "SHOP_ID"));
                item.address = item.customer.address;
                item.channelTypeId = item.customer.channelTypeId;
                item.routingId = CursorUtils.getLong(c, "ROUTING_ID");
                // A customer is in route (0) only when today's day column is 1; on a Monday list
                // filtered by "T3", a customer routed only on Tuesday gets 1.
                item.isOr = CursorUtils.getInt(c, "TODAY_ROUTE") == 1 ? 0 : 1;
                item.routeSeq = CursorUtils.getString(c, "ROUTE_SEQ");
                item.visitOrder = item.routeSeq;
                // Joins the set day flags into codes, e.g. MONDAY and THURSDAY set give "T2,T5";
                // no set day gives an empty string.
                StringBuilder days = new StringBuilder();
                for (int i = 0; i < DAY_COLUMNS.length; i++) {
                    if (CursorUtils.getInt(c, DAY_COLUMNS[i]) == 1) {
                        days.append(days.length() > 0 ? "," : "").append(DAY_CODES[i]);
                    }
                }
                item.path = days.toString();
                item.routeDays = item.path;
                item.markerTitle = item.customer.customerCode + " - " + item.customer.customerName;

                item.actionLogId = CursorUtils.getLong(c, "ACTION_LOG_ID");
                item.startTime = CursorUtils.getString(c, "START_TIME");
                item.endTime = CursorUtils.getString(c, "END_TIME");
                item.visitStartTime = item.startTime;
                item.visitEndTime = item.endTime;
                // 0 none, 1 visiting, 2 visited with the store closed (object type 1), 3 visited
                if (StringUtils.isNullOrEmpty(item.startTime)) {
                    item.statusCode = 0;
                } else if (CursorUtils.getInt(c, "OBJECT_TYPE") == 1) {
                    item.statusCode = 2;
                } else if (!StringUtils.isNullOrEmpty(item.endTime)) {
                    item.statusCode = 3;
                } else {
                    item.statusCode = 1;
                }
                item.updateStatus(item.statusCode);
                // Visit fields are filled only for a started visit, so startTime is non-empty
                // inside this block.
                if (item.statusCode != 0) {
                    // Characters 11 to 16 of a "yyyy-MM-dd HH:mm..." time are HH:mm, so a visit
                    // from 08:15 to 08:40 shows "08:15 - 08:40"; a shorter start time is shown
                    // whole, and the end part is added only when the end time has 16 or more
                    // characters.
                    String text = item.startTime.length() >= 16 ? item.startTime.substring(11, 16) : item.startTime;
                    if (!StringUtils.isNullOrEmpty(item.endTime) && item.endTime.length() >= 16) {
                        text += " - " + item.endTime.substring(11, 16);
                    }
                    item.visitText = text;
                    item.visitTimeText = text;
                    item.visitName = text;
                    // The first 10 characters, the date, are turned from yyyy-MM-dd into
                    // dd/MM/yyyy.
                    item.lastVisitDate = DateUtils.convertDateFormat(item.startTime.length() >= 10
                            ? item.startTime.substring(0, 10) : item.startTime, "yyyy-MM-dd", "dd/MM/yyyy");
                    // A shop distance of 0 or less means no limit, so every visit is in position;
                    // with 300, a visit logged at 250 is in position and one at 320 is not.
                    item.rightPosition = result.getValue() <= 0
                            || CursorUtils.getDouble(c, "VISIT_DISTANCE") <= result.getValue();
                }
                // Only an id above 0 marks the customer as having today's order.
                long orderId = CursorUtils.getLong(c, "SALE_ORDER_ID");
                if (orderId > 0) {
                    item.hasOrder = true;
                    item.orderId = String.valueOf(orderId);
                }
                // Distance is kept only when the device position is set (not 0,0) and the customer
                // has a valid location, and it is rounded to a whole number.
                if (gps != null && (gps.getLatitude() != 0 || gps.getLongitude() != 0)
                        && item.customer.hasValidLocation()) {
                    item.distance = Math.round(DialogUtils.getDistanceBetween(
                            new GeoPoint(gps.getLatitude(), gps.getLongitude()),
                            new GeoPoint(item.customer.lat, item.customer.lng)));
                }
                // Runs for every row, including those whose distance was not set.
                item.calculateDistanceState(result.getValue());
                result.getItems().add(item);
            }
        } finally {
            c.close();
        }
    }

    /**
     * Page {@code page} (from 1, {@link #PAGE_SIZE} rows) of the active customers on the visit
     * plans in the shop of the staff in {@code staffIds} (comma separated), on the route day
     * {@code line} (T2 ... CN; empty for every day), whose code or name holds {@code cusName},
     * each with its sales person and the staff's order exception date (dd/MM/yyyy), in the order of
     * {@code sortState} (staff or customer code). With {@code getTotalPage} the level is the
     * number of matching rows.
     */
    public ReportSelection getStaffRouteCustomers(String shopId, String staffIds, String line,
            String cusName, int page, boolean getTotalPage, SortState sortState) {
        String today = DateUtils.getCurrentDate("yyyy-MM-dd");
        int lineIndex = dayIndex(line);
        ArrayList<String> params = new ArrayList<String>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT C.CUSTOMER_ID, C.CUSTOMER_CODE, C.SHORT_CODE, C.CUSTOMER_NAME, C.HOUSENUMBER, C.STREET, ");
        sql.append("       C.ADDRESS, C.LAT, C.LNG, C.CHANNEL_TYPE_ID, C.SHOP_ID, RTC.ROUTING_ID, ");
        sql.append("       S.STAFF_ID, S.STAFF_CODE, S.STAFF_NAME, VP.SHOP_ID AS STAFF_SHOP_ID, ");
        sql.append("       SC.STAFF_CUSTOMER_ID, SC.EXCEPTION_ORDER_DATE ");
        sql.append("FROM   VISIT_PLAN VP ");
        sql.append("       JOIN ROUTING RT ON RT.ROUTING_ID = VP.ROUTING_ID AND RT.STATUS = 1 ");
        sql.append("       JOIN ROUTING_CUSTOMER RTC ON RTC.ROUTING_ID = RT.ROUTING_ID AND RTC.STATUS = 1 ");
        sql.append("       JOIN CUSTOMER C ON C.CUSTOMER_ID = RTC.CUSTOMER_ID AND C.STATUS = 1 ");
        sql.append("       JOIN STAFF S ON S.STAFF_ID = VP.STAFF_ID ");
        // The left join keeps customers without a STAFF_CUSTOMER row for that staff; their
        // staff-customer id and exception date are then null.
        sql.append("       LEFT JOIN STAFF_CUSTOMER SC ON SC.STAFF_ID = VP.STAFF_ID AND SC.CUSTOMER_ID = C.CUSTOMER_ID ");
        sql.append("WHERE  VP.SHOP_ID = ? AND VP.STATUS = 1 ");
        params.add(shopId);
        sql.append("       AND substr(VP.FROM_DATE, 1, 10) <= ? ");
        params.add(today);
        sql.append("       AND (VP.TO_DATE IS NULL OR substr(VP.TO_DATE, 1, 10) >= ?) ");
        params.add(today);
        sql.append("       AND (RTC.START_DATE IS NULL OR substr(RTC.START_DATE, 1, 10) <= ?) ");
        params.add(today);
        sql.append("       AND (RTC.END_DATE IS NULL OR substr(RTC.END_DATE, 1, 10) >= ?) ");
        params.add(today);
        // One ? per comma-separated id, each trimmed: "5, 7" binds "5" and "7" to IN (?, ?).
        sql.append("       AND VP.STAFF_ID IN (");
        String[] ids = staffIds == null ? new String[0] : staffIds.split(",");
        for (int i = 0; i < ids.length; i++) {
            sql.append(i > 0 ? ", ?" : "?");
            params.add(ids[i].trim());
        }
        // A null id list yields IN (NULL), which matches no row, so the result is empty.
        sql.append(ids.length == 0 ? "NULL) " : ") ");
        if (lineIndex >= 0) {
            sql.append("       AND RTC.").append(DAY_COLUMNS[lineIndex]).append(" = 1 ");
        }
        if (!StringUtils.isNullOrEmpty(cusName)) {
            sql.append("       AND (upper(C.CUSTOMER_CODE) LIKE upper(?) OR upper(C.CUSTOMER_NAME) LIKE upper(?)) ");
            params.add("%" + cusName.trim() + "%");
            params.add("%" + cusName.trim() + "%");
        }
        // Groups by staff and customer, so a customer on two staff members' plans gives two rows,
        // and the count counts such pairs.
        sql.append("GROUP BY VP.STAFF_ID, C.CUSTOMER_ID ");

        ReportSelection result = new ReportSelection();
        if (getTotalPage) {
            Cursor count = rawQuery("SELECT COUNT(*) FROM (" + sql + ")", params);
            try {
                if (count.moveToFirst()) {
                    result.setLevel(count.getInt(0));
                }
            } finally {
                count.close();
            }
        }
        // Sort column 1 orders by staff code and 2 by customer code; the default is staff code,
        // then customer code.
        sql.append(new OrderByBuilder().putColumnName(1, "S.STAFF_CODE").putColumnName(2, "C.CUSTOMER_CODE")
                .setDefaultOrder(" ORDER BY S.STAFF_CODE, C.CUSTOMER_CODE ").buildOrderBy(sortState));
        // Paging is always applied here; page 0 or less is read as page 1, so at most 10 rows come
        // back.
        sql.append(" LIMIT ").append(PAGE_SIZE).append(" OFFSET ").append(Math.max(page - 1, 0) * PAGE_SIZE);
        Cursor c = rawQuery(sql.toString(), params);
        try {
            while (c.moveToNext()) {
                CustomerListItem item = new CustomerListItem();
                item.customer.readFromCursor(c);
                item.customer.customerCode = CursorUtils.getString(c, "CUSTOMER_CODE");
                item.customer.shortCode = CursorUtils.getString(c, "SHORT_CODE");
                item.customer.address = CursorUtils.getString(c, "ADDRESS");
                item.customer.setShopId(CursorUtils.getString(c, "SHOP_ID"));
                item.address = item.customer.address;
                item.routingId = CursorUtils.getLong(c, "ROUTING_ID");
                item.staff.staffId = CursorUtils.getInt(c, "STAFF_ID");
                item.staff.staffCode = CursorUtils.getString(c, "STAFF_CODE");
                item.staff.staffName = CursorUtils.getString(c, "STAFF_NAME");
                item.staff.shopId = CursorUtils.getInt(c, "STAFF_SHOP_ID");
                item.staffCustomerId = CursorUtils.getLong(c, "STAFF_CUSTOMER_ID");
                String exceptionDate = CursorUtils.getString(c, "EXCEPTION_ORDER_DATE");
                // Only a value of at least 10 characters is converted, its yyyy-MM-dd prefix
                // becoming dd/MM/yyyy; otherwise orderDate and updateDate stay unset.
                if (!StringUtils.isNullOrEmpty(exceptionDate) && exceptionDate.length() >= 10) {
                    item.orderDate = DateUtils.convertDateFormat(exceptionDate.substring(0, 10), "yyyy-MM-dd", "dd/MM/yyyy");
                    item.updateDate = item.orderDate;
                }
                result.getItems().add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }
}
