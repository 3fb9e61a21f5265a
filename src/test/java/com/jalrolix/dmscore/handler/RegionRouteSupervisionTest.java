/*
 * Runs request 185 through DmsRequestHandler and reads the RouteData model, comparing supervisor
 * 201's visits with those of sales staff 101 on route 501. The route has customers 1001 and 1004
 * on every day and customer 1002 on no day. Staff 101 visits 1001 and 1002, and the supervisor
 * visits 1001, 1002 and 1004, each a few minutes later.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.RouteData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The regional head's route supervision (request 185 with the Bundle
 * TbhvRouteSupervisionFragment.requestRouteSupervision builds): today's visits of a sales person
 * against his supervisor's, a supervisor's visit off the sales person's route of the day or where
 * the sales person was not counted as a difference.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionRouteSupervisionTest {

    @Test
    public void comparesTheSupervisorsVisitsWithTheSalesPersons() throws Exception {
        // This is a SQL fragment, not a value. Appending an hour digit and a closing quote turns
        // it into SQLite's local current date plus a time. For example, today + "8:00:00'" becomes
        // date('now', 'localtime') || ' 08:00:00', so the rows are dated today whenever the test
        // runs.
        String today = "date('now', 'localtime') || ' 0";
        TestDatabase.create("3", "10",
                "INSERT INTO SHOP (SHOP_ID, SHOP_CODE, SHOP_NAME, STATUS) VALUES (10, 'NPP10', 'Hoan Kiem', 1)",
                "INSERT INTO STAFF (STAFF_ID, STAFF_CODE, STAFF_NAME, SHOP_ID, STATUS) VALUES "
                        + "(101, 'NV101', 'An', 10, 1), (201, 'GS201', 'Binh', 10, 1)",
                "INSERT INTO PARENT_STAFF_MAP (PARENT_STAFF_ID, STAFF_ID, STATUS) VALUES (301, 201, 1), (201, 101, 1)",
                "INSERT INTO CUSTOMER (CUSTOMER_ID, CUSTOMER_NAME, SHOP_ID, STATUS) VALUES "
                        + "(1001, 'Minh Anh', 10, 1), (1002, 'Phuong', 10, 1), (1004, 'Hoa', 10, 1)",
                "INSERT INTO VISIT_PLAN (ROUTING_ID, STAFF_ID, SHOP_ID, STATUS) VALUES (501, 101, 10, 1)",
                "INSERT INTO ROUTING_CUSTOMER (ROUTING_ID, CUSTOMER_ID, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, "
                        + "SATURDAY, SUNDAY, STATUS) VALUES (501, 1001, 1, 1, 1, 1, 1, 1, 1, 1), "
                        + "(501, 1002, 0, 0, 0, 0, 0, 0, 0, 1), (501, 1004, 1, 1, 1, 1, 1, 1, 1, 1)",
                "INSERT INTO ACTION_LOG (STAFF_ID, CUSTOMER_ID, OBJECT_TYPE, START_TIME) VALUES "
                        + "(101, 1001, 0, " + today + "8:00:00'), (101, 1002, 0, " + today + "9:00:00'), "
                        + "(201, 1001, 0, " + today + "8:05:00'), (201, 1002, 0, " + today + "9:05:00'), "
                        + "(201, 1004, 0, " + today + "9:30:00')");
        // The head's id goes in as an int and the shop as a string. The route customers are set
        // for every day or for none, so the chosen dayOfWeek does not change which customers are
        // on the route.
        Bundle b = new Bundle();
        b.putInt("staffId", 301);
        b.putString("shopId", "10");
        b.putInt("dayOfWeek", 3);
        ThreadState state = new ThreadState();
        state.requestCode = 185;
        state.data = b;

        // The handler returns a ResponseEvent whose model data is the RouteData.
        RouteData data = (RouteData) ((ResponseEvent) DmsRequestHandler.getInstance().parseResponse(state)).getModelData();

        assertEquals(1, data.items.size());
        RouteData.RouteItem row = data.items.get(0);
        assertEquals("Binh", row.gsnppName);
        assertEquals("An", row.nvbhName);
        assertEquals(3, row.onRouteCount);
        assertEquals(3, row.timekeepingCount);
        assertEquals(2, row.visitCount);
        // The supervisor's visits are checked in time order. Customer 1001, also visited by the
        // sales staff, gets status 0. Customer 1002, off today's route, gets WRONG_PLAN. Customer
        // 1004, on the route but not visited by the sales staff, gets GSNPP_VISITED_BUT_NVBH.
        assertEquals(0, row.gsnppVisits.get(0).status);
        assertEquals(RouteData.RouteStatus.WRONG_PLAN, row.gsnppVisits.get(1).status);
        assertEquals(RouteData.RouteStatus.GSNPP_VISITED_BUT_NVBH, row.gsnppVisits.get(2).status);
        // Start times are cut to hours and minutes.
        assertEquals("08:05", row.gsnppVisits.get(0).startTime);
    }
}
