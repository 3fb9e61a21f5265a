/*
 * Seeds a visit plan whose routing holds five customers on today's column or on tomorrow's. It
 * also seeds today's action logs and one order. It then checks what SqlUtils.getRouteCustomers
 * lists for today's route line, and for all days filtered to one customer. The day columns come
 * from DateUtils.getTodayIndex, so the same data holds whichever weekday the test runs on.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.ReportSelection;
import com.jalrolix.dmscore.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sales person's customer list (request 11): the customers of the visit plan on the chosen
 * route day, in route order, with today's visit state and order, a page at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerRouteListTest {
    /**
     * Indexed by DateUtils.getTodayIndex, and in the same order as the T2…CN line codes below, so
     * both arrays must line up with that index.
     */
    private static final String[] DAYS = { "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY" };

    /**
     * All customers are in shop 10 at the same position. status 0 marks a customer out of use.
     */
    private static String customer(int id, int status) {
        return "INSERT INTO CUSTOMER (CUSTOMER_ID, CUSTOMER_CODE, CUSTOMER_NAME, STREET, LAT, LNG, SHOP_ID, STATUS) VALUES ("
                + id + ", 'KH" + id + "', 'Shop " + id + "', 'Street " + id + "', 21.0, 105.8, 10, " + status + ")";
    }

    /**
     * Writes 1 in the given day column and the sequence in SEQ(n), where n is that day's index
     * plus 2: MONDAY fills SEQ2 and SUNDAY fills SEQ8. The routing-customer id reuses the customer
     * id.
     */
    private static String route(int customerId, String day, int seq) {
        return "INSERT INTO ROUTING_CUSTOMER (ROUTING_CUSTOMER_ID, ROUTING_ID, CUSTOMER_ID, " + day + ", SEQ"
                + (java.util.Arrays.asList(DAYS).indexOf(day) + 2) + ", START_DATE, STATUS) VALUES ("
                + customerId + ", 501, " + customerId + ", 1, " + seq + ", '2020-01-01', 1)";
    }

    @Test
    public void listsTheRouteDayWithTodaysVisitsAndOrders() throws Exception {
        String today = DateUtils.getCurrentDate("yyyy-MM-dd");
        String todayColumn = DAYS[DateUtils.getTodayIndex()];
        // The modulo wraps the last day back to the first, so customer 3 is never on today's
        // route.
        String otherColumn = DAYS[(DateUtils.getTodayIndex() + 1) % 7];
        TestDatabase.create("1", "10",
                "INSERT INTO SHOP (SHOP_ID, DISTANCE_ORDER) VALUES (10, 300)",
                "INSERT INTO ROUTING (ROUTING_ID, STATUS) VALUES (501, 1)",
                "INSERT INTO VISIT_PLAN (ROUTING_ID, STAFF_ID, SHOP_ID, FROM_DATE, STATUS) VALUES (501, 101, 10, '2020-01-01', 1)",
                customer(1, 1), customer(2, 1), customer(3, 1), customer(4, 0), customer(5, 1),
                route(1, todayColumn, 3), route(2, todayColumn, 1), route(3, otherColumn, 1),
                route(4, todayColumn, 2), route(5, todayColumn, 2),
                // 1 visited and ended, with an order; 2 visiting; 5 closed
                "INSERT INTO ACTION_LOG (ACTION_LOG_ID, CUSTOMER_ID, STAFF_ID, OBJECT_TYPE, START_TIME, END_TIME, IS_OR) VALUES (91, 1, 101, 0, '" + today + " 08:10:00', '" + today + " 08:30:00', 0)",
                "INSERT INTO ACTION_LOG (ACTION_LOG_ID, CUSTOMER_ID, STAFF_ID, OBJECT_TYPE, START_TIME, IS_OR) VALUES (92, 2, 101, 0, '" + today + " 09:00:00', 0)",
                "INSERT INTO ACTION_LOG (ACTION_LOG_ID, CUSTOMER_ID, STAFF_ID, OBJECT_TYPE, START_TIME, END_TIME, IS_OR) VALUES (93, 5, 101, 1, '" + today + " 07:00:00', '" + today + " 07:01:00', 0)",
                "INSERT INTO SALE_ORDER (SALE_ORDER_ID, CUSTOMER_ID, STAFF_ID, SHOP_ID, ORDER_DATE) VALUES (7001, 1, 101, 10, '" + today + "')");
        // The route line code for today, taken with the same index as todayColumn.
        String line = new String[] { "T2", "T3", "T4", "T5", "T6", "T7", "CN" }[DateUtils.getTodayIndex()];

        ReportSelection page1 = SqlUtils.getInstance().getRouteCustomers("101", "10", line, "", false, 1, true, null);

        // The value is the shop's DISTANCE_ORDER of 300.
        assertEquals(300, page1.getValue(), 0);
        // Customers 2, 5 and 1 are on today's route. Customer 4 is also on today's route but is
        // left out because its status is 0, so the level is 3 and the page holds 3 items.
        assertEquals(3, page1.getLevel());
        // They come in route order: KH2 (seq 1), KH5 (seq 2), then KH1 (seq 3).
        assertEquals(3, page1.getItems().size());
        CustomerListItem first = page1.getItems().get(0);
        assertEquals("KH2", first.customer.customerCode);
        // KH2's log has a start time but no end time, which makes it the visit in progress.
        assertEquals(CustomerListItem.VisitStatus.VISITING, first.visitStatus);
        assertEquals(0, first.isOr);
        // KH5's log has OBJECT_TYPE 1, which the list shows as a closed shop.
        assertEquals(CustomerListItem.VisitStatus.VISITED_CLOSED, page1.getItems().get(1).visitStatus);
        CustomerListItem last = page1.getItems().get(2);
        assertEquals(CustomerListItem.VisitStatus.VISITED_FINISHED, last.visitStatus);
        assertTrue(last.hasOrder);
        assertEquals("7001", last.orderId);
        // The visit text is the start and end times of KH1's log, cut to hours and minutes.
        assertEquals("08:10 - 08:30", last.visitText);
        assertFalse(first.hasOrder);

        // every day: the customer of another day comes too, out of today's route
        ReportSelection all = SqlUtils.getInstance().getRouteCustomers("101", "10", "", "KH3", false, 1, true, null);
        assertEquals(1, all.getLevel());
        // isOr is 1 because KH3 is not on today's route, and it has no log today, so no visit
        // shows.
        assertEquals(1, all.getItems().get(0).isOr);
        assertEquals(CustomerListItem.VisitStatus.NONE_VISIT, all.getItems().get(0).visitStatus);
    }
}
