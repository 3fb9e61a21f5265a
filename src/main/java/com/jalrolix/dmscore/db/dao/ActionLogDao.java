/*
 * Reads visit records from ACTION_LOG, joined with CUSTOMER, ROUTING_CUSTOMER and SALE_ORDER where
 * needed, and packs them into report models. Every method builds SQL with positional ? arguments,
 * runs it through rawQuery and closes the cursor in a finally block. Days are compared as the
 * first ten characters of START_TIME or ORDER_DATE against a yyyy-MM-dd string, so stored times
 * must begin with that layout.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import com.jalrolix.dmscore.model.report.GsnppContainer;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Queries on ACTION_LOG, the visit logs of the staff.
 */
public class ActionLogDao extends BaseDao {

    public ActionLogDao(SQLiteDatabase database) {
        this.tableName = "ACTION_LOG";
        this.columns = new String[] { "ACTION_LOG_ID", "CUSTOMER_ID", "STAFF_ID", "OBJECT_TYPE", "LAT", "LNG",
                "START_TIME", "END_TIME", "IS_OR" };
        this.database = database;
    }

    /**
     * The last position of each staff today: where its latest visit log of the day with a
     * position was written. Staff without one are left out.
     */
    public GsnppContainer getLastPositions(String[] staffIds) {
        GsnppContainer result = new GsnppContainer();
        // Today's date in the same yyyy-MM-dd layout as the first ten characters of START_TIME, so
        // the substr comparison below picks only today's logs.
        String today = DateUtils.getCurrentDate("yyyy-MM-dd");
        for (String staffId : staffIds) {
            // One query runs per staff id. Logs with both coordinates above zero are kept, the
            // newest START_TIME comes first, and LIMIT 1 keeps only that one.
            Cursor c = rawQuery("SELECT STAFF_ID, LAT, LNG, START_TIME FROM ACTION_LOG WHERE STAFF_ID = ? "
                    + "AND substr(START_TIME, 1, 10) = ? AND LAT > 0 AND LNG > 0 ORDER BY START_TIME DESC LIMIT 1",
                    new String[] { staffId, today });
            try {
                // An empty cursor means no log with a position today, and the staff is skipped
                // instead of being added with zero coordinates.
                if (c.moveToFirst()) {
                    GsnppContainer.Gsnpp position = result.newItem();
                    position.id = staffId;
                    position.staffId = staffId;
                    position.lat = CursorUtils.getDouble(c, "LAT");
                    position.lng = CursorUtils.getDouble(c, "LNG");
                    result.positions.add(position);
                }
            } finally {
                c.close();
            }
        }
        return result;
    }

    /**
     * The staff's visits of the day (yyyy-MM-dd) in the shop to customers out of its route
     * (IS_OR 1), by start time: the customer, its route days, the visit's start and end time and
     * the amount the staff ordered for the customer that day.
     */
    public com.jalrolix.dmscore.model.report.WrongCustomerResponse getOutOfRouteVisits(String staffId, String shopId,
            String day) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT C.CUSTOMER_ID, C.SHORT_CODE, C.CUSTOMER_NAME, C.STREET, ");
        // substr(…, 12, 5) takes characters 12 to 16, the HH:mm part of a yyyy-MM-dd HH:mm:ss
        // value.
        sql.append("       substr(AL.START_TIME, 12, 5) AS START_TIME, substr(AL.END_TIME, 12, 5) AS END_TIME, ");
        // PLAN joins one token per routing day and trims the trailing space: MONDAY = 1 and FRIDAY
        // = 1 give 'T2 ' || 'T6 ', trimmed to 'T2 T6'. A customer without an active routing row
        // gets no tokens, because each comparison with NULL falls to the ELSE branch.
        sql.append("       trim(CASE WHEN RTC.MONDAY = 1 THEN 'T2 ' ELSE '' END || CASE WHEN RTC.TUESDAY = 1 THEN 'T3 ' ELSE '' END ");
        sql.append("         || CASE WHEN RTC.WEDNESDAY = 1 THEN 'T4 ' ELSE '' END || CASE WHEN RTC.THURSDAY = 1 THEN 'T5 ' ELSE '' END ");
        sql.append("         || CASE WHEN RTC.FRIDAY = 1 THEN 'T6 ' ELSE '' END || CASE WHEN RTC.SATURDAY = 1 THEN 'T7 ' ELSE '' END ");
        sql.append("         || CASE WHEN RTC.SUNDAY = 1 THEN 'CN' ELSE '' END) AS PLAN, ");
        // REVENUE sums the staff's order amounts for this customer on the same day, and ifnull
        // turns a day without orders into 0.
        sql.append("       (SELECT ifnull(SUM(SO.AMOUNT), 0) FROM SALE_ORDER SO WHERE SO.CUSTOMER_ID = AL.CUSTOMER_ID ");
        sql.append("          AND SO.STAFF_ID = AL.STAFF_ID AND substr(SO.ORDER_DATE, 1, 10) = ?) AS REVENUE ");
        sql.append("FROM ACTION_LOG AL JOIN CUSTOMER C ON C.CUSTOMER_ID = AL.CUSTOMER_ID ");
        sql.append("     LEFT JOIN ROUTING_CUSTOMER RTC ON RTC.CUSTOMER_ID = C.CUSTOMER_ID AND RTC.STATUS = 1 ");
        sql.append("WHERE AL.STAFF_ID = ? AND AL.SHOP_ID = ? AND AL.IS_OR = 1 AND substr(AL.START_TIME, 1, 10) = ? ");
        // GROUP BY ACTION_LOG_ID leaves one row per visit log even when the join matches several
        // active routing rows.
        sql.append("GROUP BY AL.ACTION_LOG_ID ORDER BY AL.START_TIME");
        com.jalrolix.dmscore.model.report.WrongCustomerResponse result = new com.jalrolix.dmscore.model.report.WrongCustomerResponse();
        // The ? marks are filled in order of appearance: the day for the REVENUE subquery comes
        // first, then staff, shop, and the day of the WHERE clause.
        Cursor c = rawQuery(sql.toString(), new String[] { day, staffId, shopId, day });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.WrongCustomerResponse.CustomerItem item =
                        new com.jalrolix.dmscore.model.report.WrongCustomerResponse.CustomerItem();
                item.customer.customerId = c.getLong(0);
                item.customer.setShortCode(c.getString(1));
                item.customer.setCustomerName(c.getString(2));
                item.customer.setStreet(c.getString(3));
                item.name = c.getString(1) + " - " + c.getString(2);
                String end = c.getString(5);
                // A visit without an end time shows only its start, for example 08:15; otherwise
                // it shows both, as 08:15 - 08:40.
                item.time = end == null ? c.getString(4) : c.getString(4) + " - " + end;
                item.plan = c.getString(6);
                item.revenue = c.getDouble(7);
                result.items.add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * The staff's visits of the day (yyyy-MM-dd) in the shop to the customers of the comma
     * separated id list customerIds, by start time: the customer, its street, the visit's start
     * and end time and the amount the staff ordered for the customer that day. lessThan2Min is
     * set when every visit found lasted less than two minutes.
     */
    public com.jalrolix.dmscore.model.report.WrongCustomerList getVisitsOfCustomers(int staffId, String shopId,
            String customerIds, String day) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT C.SHORT_CODE, C.CUSTOMER_NAME, C.STREET, substr(AL.START_TIME, 12, 5), ");
        sql.append("       substr(AL.END_TIME, 12, 5), ");
        // SECONDS is the visit length: strftime('%s') turns each time into seconds since the
        // epoch, and the difference is NULL when END_TIME is NULL.
        sql.append("       (strftime('%s', AL.END_TIME) - strftime('%s', AL.START_TIME)) AS SECONDS, ");
        sql.append("       (SELECT ifnull(SUM(SO.AMOUNT), 0) FROM SALE_ORDER SO WHERE SO.CUSTOMER_ID = AL.CUSTOMER_ID ");
        sql.append("          AND SO.STAFF_ID = AL.STAFF_ID AND substr(SO.ORDER_DATE, 1, 10) = ?) AS REVENUE ");
        sql.append("FROM ACTION_LOG AL JOIN CUSTOMER C ON C.CUSTOMER_ID = AL.CUSTOMER_ID ");
        sql.append("WHERE AL.STAFF_ID = ? AND AL.SHOP_ID = ? AND substr(AL.START_TIME, 1, 10) = ? ");
        // The id list is wrapped in commas and searched for ',id,', so only whole ids match: for
        // '12,34' the text ',12,34,' contains ',34,' but not ',3,'.
        sql.append("  AND instr(',' || ? || ',', ',' || AL.CUSTOMER_ID || ',') > 0 ");
        sql.append("ORDER BY AL.START_TIME");
        com.jalrolix.dmscore.model.report.WrongCustomerList result = new com.jalrolix.dmscore.model.report.WrongCustomerList();
        boolean allShort = true;
        Cursor c = rawQuery(sql.toString(), new String[] { day, String.valueOf(staffId), shopId, day,
                customerIds == null ? "" : customerIds.replace(" ", "") });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.WrongCustomerList.WrongCustomer customer =
                        new com.jalrolix.dmscore.model.report.WrongCustomerList.WrongCustomer();
                customer.customerName = c.getString(0) + " - " + c.getString(1);
                customer.street = c.getString(2);
                customer.startTime = c.getString(3);
                customer.endTime = c.getString(4);
                customer.revenue = c.getDouble(6);
                // A visit counts as short only with a known length under 120 seconds: 90 keeps
                // allShort, while 120 or a missing end time clears it for the whole list.
                allShort &= !c.isNull(5) && c.getLong(5) < 120;
                result.customers.add(customer);
            }
        } finally {
            c.close();
        }
        // With no visits found the flag stays false, even though allShort is still true.
        result.lessThan2Min = !result.customers.isEmpty() && allShort;
        return result;
    }
}
