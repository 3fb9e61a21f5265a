/*
 * Checks four supervisor reads on SqlUtils, each on a fresh database. They cover equipment checks
 * of a staff's route customers, route customers with no order this month, a status update for new
 * customers, and today's sales progress of the staff a supervisor manages. ROUTE and the two
 * builders set up staff 5's route in shop 10 for the tests that need it.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.report.CabinetStaffResponse;
import com.jalrolix.dmscore.model.report.CustomerList;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The supervisor's monitoring screens: the equipment checks of a staff's customers (requests 139
 * and 137), the customers with no order this month (117) and the approval of new customers (611).
 */
@RunWith(RobolectricTestRunner.class)
public class SupervisorMonitorTest {

    /**
     * Puts staff 5 on route 1 in shop 10 from a date long past, so the plan is always in force.
     */
    private static final String ROUTE = "INSERT INTO VISIT_PLAN (STAFF_ID, ROUTING_ID, SHOP_ID, STATUS, FROM_DATE) VALUES (5, 1, 10, 1, '2000-01-01')";

    /**
     * Adds a customer to route 1 with the MONDAY column set to 1.
     */
    private static String routeCustomer(int customerId) {
        return "INSERT INTO ROUTING_CUSTOMER (ROUTING_ID, CUSTOMER_ID, STATUS, MONDAY, START_DATE) VALUES (1, " + customerId
                + ", 1, 1, '2000-01-01')";
    }

    /**
     * Active customer with short code KH<id>, name "Shop <id>" and an address, in shop 10.
     */
    private static String customer(int id) {
        return "INSERT INTO CUSTOMER (CUSTOMER_ID, SHORT_CODE, CUSTOMER_NAME, ADDRESS, SHOP_ID, STATUS) VALUES (" + id
                + ", 'KH" + id + "', 'Shop " + id + "', 'Street " + id + "', 10, 1)";
    }

    @Test
    public void listsTheCustomersWhoseEquipmentChecksAreNotDone() throws Exception {
        // Today's date in yyyy-MM-dd, so the check detail falls on the current day.
        String today = DateUtils.getCurrentDate("yyyy-MM-dd");
        TestDatabase.create("1", "10", ROUTE, customer(1), customer(2), customer(3), routeCustomer(1), routeCustomer(2),
                routeCustomer(3),
                // customers 1 and 2 hold equipment, customer 3 none
                "INSERT INTO EQUIPMENT (EQUIP_ID, STOCK_TYPE, STOCK_ID) VALUES (1, 2, 1), (2, 2, 2)",
                "INSERT INTO EQUIP_STATISTIC_RECORD (EQUIP_STATISTIC_RECORD_ID, QUANTITY, FROM_DATE, TO_DATE) VALUES (7, 1, '2000-01-01', '2999-01-01')",
                "INSERT INTO EQUIP_STATISTIC_CUSTOMER (EQUIP_STATISTIC_RECORD_ID, CUSTOMER_ID, STATUS) VALUES (7, 1, 1), (7, 2, 1)",
                // the staff checked customer 2
                "INSERT INTO EQUIP_STATISTIC_REC_DTL (EQUIP_STATISTIC_REC_DTL_ID, EQUIP_STATISTIC_RECORD_ID, OBJECT_STOCK_ID, STAFF_ID, STATISTIC_DATE)"
                        + " VALUES (1, 7, 2, 5, '" + today + "')");

        // With last argument 0 only customer 1, which holds equipment but was not checked, is
        // counted. With 1 both equipment holders are counted; customer 3 has none and is never
        // counted.
        assertEquals(Integer.valueOf(1), SqlUtils.getInstance().countOrders(10, 5, 0));
        assertEquals(Integer.valueOf(2), SqlUtils.getInstance().countOrders(10, 5, 1));

        // The paging is passed as a raw SQL limit clause.
        CabinetStaffResponse open = SqlUtils.getInstance().getStaffSaleData(10, 5, 0, " limit 0,10");
        assertEquals(1, open.items.size());
        assertEquals("KH1", open.items.get(0).customerCode);
        assertEquals("1", open.items.get(0).planned);
        assertEquals("0", open.items.get(0).done);
        // Customer 1 is planned once, done zero times, so one check remains.
        assertEquals(1, open.items.get(0).remaining);

        CabinetStaffResponse all = SqlUtils.getInstance().getStaffSaleData(10, 5, 1, " limit 0,10");
        assertEquals(2, all.items.size());
        // Customer 2 was checked today, so nothing remains for it.
        assertEquals(0, all.items.get(1).remaining);
    }

    @Test
    public void listsTheRouteCustomersWithNoOrderThisMonth() throws Exception {
        String today = DateUtils.getCurrentDate("yyyy-MM-dd");
        TestDatabase.create("1", "10", ROUTE, customer(1), customer(2), routeCustomer(1), routeCustomer(2),
                "INSERT INTO SALE_ORDER (SALE_ORDER_ID, CUSTOMER_ID, STAFF_ID, SHOP_ID, ORDER_DATE, AMOUNT, ORDER_NUMBER, APPROVED) VALUES "
                        + "(1, 1, 5, 10, '" + today + "', 100, 'DH1', 1), "
                        + "(2, 2, 5, 10, date('now', 'localtime', 'start of month', '-1 month'), 250, 'DH2', 1), "
                        // an order not approved yet counts only when asked (sysCalUnApproved 1)
                        + "(3, 2, 5, 10, '" + today + "', 50, 'DH3', 0)");
        // With the unapproved order counted, customer 2 has an order this month, so nobody is
        // listed.
        assertEquals(0, SqlUtils.getInstance().getSaleOrderItems(10, "9", "T2", "5", 1, 1, "", null).totalCount);

        // Only approved orders count here: customer 1's approved order today removes it, while
        // customer 2's only approved order is from last month.
        CustomerList result = SqlUtils.getInstance().getSaleOrderItems(10, "9", "T2", "5", 1, 0, "", null);

        assertEquals(1, result.totalCount);
        assertEquals(1, result.visits.size());
        CustomerList.CusItem item = result.visits.get(0);
        assertEquals("KH2", item.customerCode);
        assertEquals("1", item.orderCount);
        // The last-month amount comes from customer 2's approved order of 250.
        assertEquals("250", item.lastMonthAmount);
        // another route day lists nobody
        assertEquals(0, SqlUtils.getInstance().getSaleOrderItems(10, "9", "T3", "5", 1, 0, "", null).totalCount);
    }

    @Test
    public void approvingNewCustomersSetsTheirStatus() throws Exception {
        TestDatabase.create("1", "10", customer(1), customer(2));
        CustomerListItem item = new CustomerListItem();
        item.customer.customerId = 1;
        ArrayList<CustomerListItem> items = new ArrayList<>();
        items.add(item);
        Bundle bundle = new Bundle();
        // The list is passed as a Serializable ArrayList under "CustomerListItem", with the new
        // state and action beside it.
        bundle.putSerializable("CustomerListItem", items);
        bundle.putInt("state", 3);
        bundle.putInt("action", 2);

        // One customer is in the list, so one row is expected to change.
        assertEquals(1, SqlUtils.getInstance().updateCustomerListItems(bundle));

        android.database.Cursor c = SqlUtils.getInstance().getDatabase()
                .rawQuery("SELECT STATUS, ACTION_STEP FROM CUSTOMER ORDER BY CUSTOMER_ID", new String[0]);
        try {
            c.moveToFirst();
            // STATUS takes the state 3 and ACTION_STEP takes the action 2.
            assertEquals(3, c.getInt(0));
            assertEquals(2, c.getInt(1));
            c.moveToNext();
            // Customer 2 was not in the list and keeps status 1.
            assertEquals(1, c.getInt(0));
        } finally {
            c.close();
        }
    }

    @Test
    public void showsTodaysProgressOfTheManagedStaff() throws Exception {
        String today = DateUtils.getCurrentDate("yyyy-MM-dd");
        // Staff 6 has no PARENT_STAFF_MAP row under supervisor 9, and the second detail row is
        // dated far in the past, so only today's row for staff 5 counts.
        TestDatabase.create("1", "10",
                "INSERT INTO STAFF (STAFF_ID, STAFF_CODE, STAFF_NAME, SHOP_ID, STATUS) VALUES (5, 'NV5', 'Anna', 10, 1), (6, 'NV6', 'Ben', 10, 1)",
                // the supervisor 9 manages staff 5 only
                "INSERT INTO PARENT_STAFF_MAP (PARENT_STAFF_ID, STAFF_ID, STATUS) VALUES (9, 5, 1)",
                "INSERT INTO RPT_STAFF_SALE_DETAIL (ID, STAFF_ID, SHOP_ID, CUSTOMER_ID, SALE_DATE, DAY_AMOUNT_PLAN, DAY_AMOUNT,"
                        + " DAY_AMOUNT_APPROVED, DAY_QUANTITY_PLAN, DAY_QUANTITY, DAY_QUANTITY_APPROVED) VALUES"
                        + " (1, 5, 10, 1, '" + today + "', 400, 100, 50, 10, 4, 2),"
                        + " (2, 5, 10, 2, '2000-01-01', 999, 999, 999, 99, 99, 99)");
        Bundle bundle = new Bundle();
        bundle.putString("staffOwnerId", "9");
        bundle.putString("shopId", "10");

        com.jalrolix.dmscore.model.report.ProgressData data = SqlUtils.getInstance().getInfoByBundle(bundle);

        assertEquals(1, data.items.size());
        com.jalrolix.dmscore.model.report.ProgressData.ProgressDateItem item = data.items.get(0);
        assertEquals("NV5", item.staffCode);
        assertEquals(400, item.amountPlan, 0);
        assertEquals(100, item.amountDone);
        // Remaining is plan minus done: 400 − 100 = 300, and progress is 100 / 400 = 25.
        assertEquals(300, item.amountRemain, 0);
        assertEquals(25, item.amountProgress, 0.001);
        // Remaining quantity is 10 − 4 = 6, returned as text.
        assertEquals("6", item.quantityRemain);
    }
}
