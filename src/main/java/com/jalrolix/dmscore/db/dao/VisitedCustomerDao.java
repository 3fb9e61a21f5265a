/*
 * Reads one page of a staff member's visits in a shop on one day from ACTION_LOG joined to
 * CUSTOMER, and adds per-customer order totals from SALE_ORDER and SALE_ORDER_DETAIL through
 * correlated subqueries. The query text is built once and can be counted in full. Ordering and a
 * 10-row window are then appended, and the cursor rows are read into ShopPage.VisitedCustomer
 * entries.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.report.ShopPage;
import com.jalrolix.dmscore.util.DateUtils;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The customers a staff visited on a day (ACTION_LOG visits, object types 0 and 5) with what the
 * staff ordered for them that day.
 */
public class VisitedCustomerDao extends BaseDao {

    /**
     * Sets the two fields inherited from BaseDao: the table name ACTION_LOG and the database
     * handle.
     */
    public VisitedCustomerDao(SQLiteDatabase database) {
        this.tableName = "ACTION_LOG";
        this.database = database;
    }

    /**
     * Page {@code page} (from 1, 10 rows) of the staff's visits of the day (yyyy-MM-dd) in the
     * shop, by start time: the customer, start and end time, the visit's length and the amount and
     * quantity ordered for the customer that day; with withTotal, totalItem is the number of all.
     */
    public ShopPage getVisitedCustomers(String staffId, String shopId, String day, int page, boolean withTotal) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT C.CUSTOMER_ID, C.SHORT_CODE, C.CUSTOMER_NAME, C.ADDRESS, AL.START_TIME, AL.END_TIME, ");
        // The amount and quantity subqueries match orders by the visit's customer and staff and by
        // the first 10 characters of ORDER_DATE (the yyyy-MM-dd part). They do not filter on shop.
        sql.append("       (SELECT ifnull(SUM(SO.AMOUNT), 0) FROM SALE_ORDER SO WHERE SO.CUSTOMER_ID = AL.CUSTOMER_ID ");
        sql.append("          AND SO.STAFF_ID = AL.STAFF_ID AND substr(SO.ORDER_DATE, 1, 10) = ?) AS AMOUNT, ");
        sql.append("       (SELECT ifnull(SUM(SOD.QUANTITY), 0) FROM SALE_ORDER SO ");
        // Free items are left out of the quantity, and ifnull makes a null IS_FREE_ITEM count as
        // not free.
        sql.append("          JOIN SALE_ORDER_DETAIL SOD ON SOD.SALE_ORDER_ID = SO.SALE_ORDER_ID AND ifnull(SOD.IS_FREE_ITEM, 0) = 0 ");
        sql.append("          WHERE SO.CUSTOMER_ID = AL.CUSTOMER_ID AND SO.STAFF_ID = AL.STAFF_ID ");
        sql.append("          AND substr(SO.ORDER_DATE, 1, 10) = ?) AS QUANTITY ");
        sql.append("FROM   ACTION_LOG AL JOIN CUSTOMER C ON C.CUSTOMER_ID = AL.CUSTOMER_ID ");
        sql.append("WHERE  AL.STAFF_ID = ? AND AL.SHOP_ID = ? AND AL.OBJECT_TYPE IN (0, 5) ");
        sql.append("       AND substr(AL.START_TIME, 1, 10) = ? ");
        // The parameter order must follow the ? marks in the text: day for the amount subquery,
        // day for the quantity subquery, then staffId, shopId and day for the visit filter.
        ArrayList<String> params = new ArrayList<String>();
        params.add(day);
        params.add(day);
        params.add(staffId);
        params.add(shopId);
        params.add(day);
        ShopPage result = new ShopPage();
        // The count runs on the text before ORDER BY and LIMIT are added, so totalItem covers
        // every matching visit, not just this page.
        if (withTotal) {
            result.totalItem = PagedQuery.count(sql.toString(), params);
        }
        // Page 1 gives offset 0 and page 3 gives offset 20. Page 0 or a negative page is clamped
        // to offset 0.
        sql.append("ORDER BY AL.START_TIME LIMIT 10 OFFSET ").append(Math.max(0, page - 1) * 10);
        Cursor c = rawQuery(sql.toString(), params);
        try {
            while (c.moveToNext()) {
                ShopPage.VisitedCustomer visit = new ShopPage.VisitedCustomer();
                visit.customer = new Customer();
                visit.customer.customerId = c.getLong(0);
                visit.customer.customerCode = c.getString(1);
                visit.customer.customerName = c.getString(2);
                visit.customer.address = c.getString(3);
                visit.startDateTime = c.getString(4);
                visit.endDateTime = c.getString(5);
                // Characters 11 to 15 of a yyyy-MM-dd HH:mm:ss value are HH:mm. A null value or
                // one shorter than 16 characters gives no time.
                visit.startTime = visit.startDateTime == null || visit.startDateTime.length() < 16 ? null
                        : visit.startDateTime.substring(11, 16);
                visit.endTime = visit.endDateTime == null || visit.endDateTime.length() < 16 ? null
                        : visit.endDateTime.substring(11, 16);
                // A visit without an end time leaves visitTime unset.
                if (visit.endDateTime != null) {
                    visit.visitTime = DateUtils.formatVisitDuration(visit.startDateTime, visit.endDateTime);
                }
                visit.amount = c.getDouble(6);
                visit.quantity = c.getLong(7);
                result.visitedList.add(visit);
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            c.close();
        }
        return result;
    }
}
