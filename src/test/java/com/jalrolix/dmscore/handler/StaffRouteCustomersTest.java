/*
 * Checks SqlUtils.getStaffRouteCustomers for one staff and for a comma-joined list of staff. It
 * seeds two staff on their own routes, three route customers, and a staff-customer row whose order
 * exception date is now. The test reads each item's customer, sales person, staff-customer id and
 * order date.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.ReportSelection;
import com.jalrolix.dmscore.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The supervisor's customer list (request 203): the customers on the routes of the chosen staff
 * (or of every staff of the list), with their sales person and whether ordering out of route is
 * allowed today.
 */
@RunWith(RobolectricTestRunner.class)
public class StaffRouteCustomersTest {

    @Test
    public void listsTheStaffsRouteCustomersWithTodaysOrderException() throws Exception {
        // The exception date is taken from the current clock, so the row counts as today's
        // whenever the test runs.
        String now = DateUtils.getCurrentDateTime();
        TestDatabase.create("2", "10",
                "INSERT INTO STAFF (STAFF_ID, STAFF_CODE, STAFF_NAME, SHOP_ID) VALUES (101, 'NV101', 'Lan', 10), (102, 'NV102', 'Minh', 10)",
                "INSERT INTO ROUTING (ROUTING_ID, STATUS) VALUES (501, 1), (502, 1)",
                "INSERT INTO VISIT_PLAN (ROUTING_ID, STAFF_ID, SHOP_ID, FROM_DATE, STATUS) VALUES (501, 101, 10, '2020-01-01', 1), (502, 102, 10, '2020-01-01', 1)",
                "INSERT INTO CUSTOMER (CUSTOMER_ID, CUSTOMER_CODE, CUSTOMER_NAME, SHOP_ID, STATUS) VALUES (1, 'KH1', 'An', 10, 1), (2, 'KH2', 'Binh', 10, 1), (3, 'KH3', 'Chi', 10, 1)",
                "INSERT INTO ROUTING_CUSTOMER (ROUTING_ID, CUSTOMER_ID, MONDAY, START_DATE, STATUS) VALUES (501, 1, 1, '2020-01-01', 1), (501, 2, 1, '2020-01-01', 1), (502, 3, 1, '2020-01-01', 1)",
                "INSERT INTO STAFF_CUSTOMER (STAFF_CUSTOMER_ID, STAFF_ID, CUSTOMER_ID, SHOP_ID, EXCEPTION_ORDER_DATE) VALUES (77, 101, 2, 10, '" + now + "')");

        // Shop "10", staff "101", empty route-day and search texts, then 1, true and null.
        ReportSelection one = SqlUtils.getInstance().getStaffRouteCustomers("10", "101", "", "", 1, true, null);

        // A single staff id gives level 2; the list of ids below gives level 1.
        assertEquals(2, one.getLevel());
        CustomerListItem second = one.getItems().get(1);
        assertEquals("KH2", second.customer.customerCode);
        assertEquals("NV101", second.staff.staffCode);
        assertEquals(77, second.staffCustomerId);
        // Customer 2 has today's exception, so its orderDate is today's date in DateUtils' date
        // format.
        assertEquals(DateUtils.getDateFormat().format(new java.util.Date()), second.orderDate);
        // Customer 1 has no STAFF_CUSTOMER row, so its orderDate stays null.
        assertNull(one.getItems().get(0).orderDate);

        // The search text "kh3" is lower case yet is expected to find KH3, which is on staff 102's
        // route.
        ReportSelection all = SqlUtils.getInstance().getStaffRouteCustomers("10", "101,102", "T2", "kh3", 1, true, null);
        assertEquals(1, all.getLevel());
        assertEquals("Minh", all.getItems().get(0).staff.staffName);
    }
}
