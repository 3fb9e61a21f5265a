/*
 * Checks two map queries: getStaffRoutePositions for the supervisors under head 301, and
 * getStaffPlanVisits for staff 101's route of the day. create always seeds the shops, staff, links
 * and three customers, then appends whatever rows a test passes. Each test therefore adds only its
 * own logs and routing rows.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.report.RouteData;
import com.jalrolix.dmscore.model.report.ShopItem;
import com.jalrolix.dmscore.model.report.ShopListResponse;
import com.jalrolix.dmscore.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The regional head's supervisor map: the supervisors with their last position of the day
 * (request 262), and a staff's plan customers of the day with the visits made (request 264).
 */
@RunWith(RobolectricTestRunner.class)
public class RegionStaffMapTest {
    /**
     * These are ROUTING_CUSTOMER day columns listed from Monday. The test indexes this array with
     * DateUtils.getTodayIndex, so it relies on that index being 0 for Monday through 6 for Sunday.
     */
    private static final String[] DAYS = { "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY" };

    /**
     * END_TIME keeps the first 14 characters of the start, the date plus the hour and its colon,
     * then adds "59:00". So a start at 08:10:00 ends at 08:59:00. Longitude is always 105.8.
     */
    private static String log(int id, int staffId, int customerId, String time, double lat) {
        return "INSERT INTO ACTION_LOG (ACTION_LOG_ID, STAFF_ID, CUSTOMER_ID, OBJECT_TYPE, START_TIME, END_TIME, LAT, LNG) VALUES ("
                + id + ", " + staffId + ", " + customerId + ", 0, '" + time + "', '" + time.substring(0, 14) + "59:00', "
                + lat + ", 105.8)";
    }

    private static void create(String... more) throws Exception {
        String[] base = {
                "INSERT INTO SHOP (SHOP_ID, SHOP_CODE, SHOP_NAME, PARENT_SHOP_ID, STATUS) VALUES (1, 'RG01', 'Region', NULL, 1)",
                "INSERT INTO SHOP (SHOP_ID, SHOP_CODE, SHOP_NAME, PARENT_SHOP_ID, STATUS) VALUES (10, 'NPP10', 'Hoan Kiem', 1, 1)",
                "INSERT INTO STAFF (STAFF_ID, STAFF_CODE, STAFF_NAME, SHOP_ID, STATUS) VALUES (101, 'NV101', 'An', 10, 1), "
                        + "(201, 'GS201', 'Binh', 10, 1)",
                "INSERT INTO PARENT_STAFF_MAP (PARENT_STAFF_ID, STAFF_ID, STATUS) VALUES (201, 101, 1), (301, 201, 1)",
                "INSERT INTO CUSTOMER (CUSTOMER_ID, SHORT_CODE, CUSTOMER_NAME, ADDRESS, LAT, LNG, SHOP_ID, STATUS) VALUES "
                        + "(1, 'KH1', 'Shop one', '1 Street', 21.01, 105.81, 10, 1), (2, 'KH2', 'Shop two', '2 Street', 21.02, 105.82, 10, 1), "
                        + "(3, 'KH3', 'Shop three', '3 Street', 21.03, 105.83, 10, 1)" };
        // Joins the fixed rows and the test's rows into one array for the varargs call. The fixed
        // rows go first so the shops and staff exist before any logs refer to them.
        String[] all = new String[base.length + more.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        TestDatabase.create("3", "1", all);
    }

    @Test
    public void showsEachSupervisorAtTheirLastPlaceOfTheDay() throws Exception {
        String today = DateUtils.getCurrentDate("yyyy-MM-dd");
        // Supervisor 201 logs at customers 1 and 2 today and at customer 3 on an old day. The old
        // log must not be taken as the last position.
        create(log(1, 201, 1, today + " 08:10:00", 21.01), log(2, 201, 2, today + " 10:20:00", 21.02),
                log(3, 201, 3, "2000-01-01 11:00:00", 21.03));

        // Today's latest log, at 10:20, is at customer 2, which gives latitude 21.02 and that
        // customer's address. The time is cut to minutes.
        RouteData route = SqlUtils.getInstance().getStaffRoutePositions("1", "301", DateUtils.getCurrentDate());

        assertEquals(1, route.items.size());
        RouteData.RouteItem supervisor = route.items.get(0);
        assertEquals("201", supervisor.staffId);
        assertEquals("NPP10", supervisor.shopCode);
        assertEquals(21.02, supervisor.latitude, 0);
        assertEquals("2 Street", supervisor.address);
        assertEquals("10:20", supervisor.updatedTime);
    }

    @Test
    public void listsTheRouteDayCustomersWithTheVisitsMade() throws Exception {
        String today = DateUtils.getCurrentDate("yyyy-MM-dd");
        int index = DateUtils.getTodayIndex();
        String todayColumn = DAYS[index];
        // The next day wraps from Sunday to Monday through % 7.
        String otherColumn = DAYS[(index + 1) % 7];
        // The sequence column is SEQ followed by index + 2, so Monday, with index 0, uses SEQ2.
        String seq = "SEQ" + (index + 2);
        // Customers 1 and 2 are on today's column with sequences 2 and 1. Customer 3 is only on
        // the next day, so it is left out.
        create("INSERT INTO ROUTING (ROUTING_ID, STATUS) VALUES (501, 1)",
                "INSERT INTO VISIT_PLAN (ROUTING_ID, STAFF_ID, SHOP_ID, FROM_DATE, STATUS) VALUES (501, 101, 10, '2020-01-01', 1)",
                "INSERT INTO ROUTING_CUSTOMER (ROUTING_ID, CUSTOMER_ID, " + todayColumn + ", " + seq
                        + ", START_DATE, STATUS) VALUES (501, 1, 1, 2, '2020-01-01', 1), (501, 2, 1, 1, '2020-01-01', 1)",
                "INSERT INTO ROUTING_CUSTOMER (ROUTING_ID, CUSTOMER_ID, " + otherColumn
                        + ", START_DATE, STATUS) VALUES (501, 3, 1, '2020-01-01', 1)",
                log(1, 101, 1, today + " 08:10:00", 21.01));

        ShopListResponse visits = SqlUtils.getInstance().getStaffPlanVisits("10", "101", DateUtils.getCurrentDate());

        // Customers come in sequence order. Customer 2, sequence 1, is first and unvisited.
        // Customer 1, sequence 2, is second and visited at 08:10, with the log's end of 08:59 and
        // its latitude.
        assertEquals(2, visits.items.size());
        ShopItem first = visits.items.get(0);
        assertEquals("KH2", first.customer.customerCode);
        assertFalse(first.visited);
        ShopItem visited = visits.items.get(1);
        assertEquals("Shop one", visited.customer.customerName);
        assertTrue(visited.visited);
        assertEquals("08:10", visited.startTime);
        assertEquals("08:59", visited.endTime);
        assertEquals(21.01, visited.latitude, 0);
    }
}
