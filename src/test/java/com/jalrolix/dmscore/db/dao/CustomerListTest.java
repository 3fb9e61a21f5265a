/*
 * Seeds three visit plans, fifteen customers and their route rows, then calls getRecordByParams
 * for staff 7 with different name, code, route-day and page arguments and checks the totals and
 * rows. It ends with findCustomerById for one known id and one unknown id.
 */
package com.jalrolix.dmscore.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.model.report.CustomerListData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The supervisor's customer list (request 344): the active customers on the routes a staff visits,
 * searched by code or name and by route day, a page of ten at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerListTest {

    /**
     * The address is the id followed by " Main St", so a row's address can be checked against its
     * id.
     */
    private static String customer(int id, String code, String name, int status) {
        return "INSERT INTO CUSTOMER (CUSTOMER_ID, CUSTOMER_CODE, CUSTOMER_NAME, ADDRESS, STATUS) VALUES ("
                + id + ", '" + code + "', '" + name + "', '" + id + " Main St', " + status + ")";
    }

    /**
     * The route row id is routingId * 100 + customerId, which keeps the ids distinct; for example
     * route 1 with customer 13 gives 113, and route 3 with customer 15 gives 315.
     */
    private static String route(int routingId, int customerId, int monday) {
        return "INSERT INTO ROUTING_CUSTOMER (ROUTING_CUSTOMER_ID, ROUTING_ID, CUSTOMER_ID, STATUS, MONDAY) VALUES ("
                + (routingId * 100 + customerId) + ", " + routingId + ", " + customerId + ", 1, " + monday + ")";
    }

    @Test
    public void listsTheStaffsActiveRouteCustomersByPage() throws Exception {
        // The array has room for 20 rows, but only 18 are used (3 plans and 15 customers); n
        // counts them, and only the first n are copied below.
        String[] rows = new String[20];
        int n = 0;
        rows[n++] = "INSERT INTO VISIT_PLAN (ROUTING_ID, STAFF_ID, STATUS, FROM_DATE, TO_DATE) VALUES (1, 7, 1, '2020-01-01', NULL)";
        rows[n++] = "INSERT INTO VISIT_PLAN (ROUTING_ID, STAFF_ID, STATUS, FROM_DATE, TO_DATE) VALUES (2, 8, 1, '2020-01-01', NULL)";
        // an expired plan of staff 7
        rows[n++] = "INSERT INTO VISIT_PLAN (ROUTING_ID, STAFF_ID, STATUS, FROM_DATE, TO_DATE) VALUES (3, 7, 1, '2020-01-01', '2020-12-31')";
        for (int i = 1; i <= 12; i++) {
            // Even numbers become "Tap hoa i" and odd numbers "Cua hang i", six of each; the codes
            // are zero-padded, KH01 to KH12.
            rows[n++] = customer(i, String.format("KH%02d", i), (i % 2 == 0 ? "Tap hoa " : "Cua hang ") + i, 1);
        }
        // Customers 13 to 15 must each be left out for their own reason: 13 is inactive, 14 is
        // only on staff 8's route, and 15 is only on route 3, whose plan has ended.
        rows[n++] = customer(13, "KH13", "Closed shop", 0);
        rows[n++] = customer(14, "KH14", "Other staff", 1);
        rows[n++] = customer(15, "KH15", "Old route", 1);
        String[] routes = new String[15];
        for (int i = 1; i <= 13; i++) {
            // Customers 1 to 13 are on route 1, and only 1 to 3 have MONDAY set.
            routes[i - 1] = route(1, i, i <= 3 ? 1 : 0);
        }
        routes[13] = route(2, 14, 1);
        routes[14] = route(3, 15, 1);
        // The plan and customer rows and the route rows are joined into one array for the varargs
        // call.
        String[] all = new String[n + routes.length];
        System.arraycopy(rows, 0, all, 0, n);
        System.arraycopy(routes, 0, all, n, routes.length);
        TestDatabase.create("2", "15", all);

        // 12 rows in total: customers 1 to 12 on staff 7's current route. The first page holds ten
        // of them, starting with KH01.
        CustomerListData first = SqlUtils.getInstance().getRecordByParams(7, "", "", null, null, 1, 1);
        assertEquals(12, first.totalRows);
        assertEquals(10, first.rows.size());
        assertEquals("KH01", first.rows.get(0).customer.customerCode);
        assertEquals("Cua hang 1", first.rows.get(0).customer.customerName);
        assertEquals("1 Main St", first.rows.get(0).customer.address);

        // Page 2 holds the remaining two rows, the 11th and 12th, and the second of those is KH12.
        CustomerListData second = SqlUtils.getInstance().getRecordByParams(7, "", "", null, null, 2, 0);
        assertEquals(2, second.rows.size());
        assertEquals("KH12", second.rows.get(1).customer.customerCode);
        assertEquals(12, second.rows.get(1).customer.customerId);

        // The name search ignores case: "tap HOA" matches the six even-numbered names.
        CustomerListData byName = SqlUtils.getInstance().getRecordByParams(7, "tap HOA", "", null, null, 1, 1);
        assertEquals(6, byName.totalRows);
        // "kh1" matches KH10, KH11 and KH12; KH01 does not contain it, and KH13 is inactive.
        CustomerListData byCode = SqlUtils.getInstance().getRecordByParams(7, "", "kh1", null, null, 1, 1);
        assertEquals(3, byCode.totalRows);
        // Passing a route day narrows the list to customers 1 to 3, the only ones with MONDAY set
        // on route 1.
        CustomerListData monday = SqlUtils.getInstance().getRecordByParams(7, "", "", null, "T2", 1, 1);
        assertEquals(3, monday.totalRows);

        // a customer's detail (request 431) comes by its id
        assertEquals("Tap hoa 12", SqlUtils.getInstance().findCustomerById("12").customerName);
        // An id with no customer row gives null, not an empty object.
        assertNull(SqlUtils.getInstance().findCustomerById("99"));
    }
}
