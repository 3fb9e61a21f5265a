/*
 * Fills a local database with three user-staff mappings, day report rows, a cycle and one shop day
 * off, then calls getDailyReport for today and checks every summed figure. All dates come from
 * day(), relative to the current date, so the expected numbers hold on any run date.
 */
package com.jalrolix.dmscore.dashboard.nvbh;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.dashboard.DashboardSummary;
import com.jalrolix.dmscore.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * The sales person's day dashboard (request 700): the day's rows of the staff mapped to the user
 * (SPECIFIC_TYPE 1) are summed, and the plan days are the cycle's days less the shop's days off.
 */
@RunWith(RobolectricTestRunner.class)
public class DayDashboardDataTest {

    /**
     * Shifts today by offset days and formats it as yyyy-MM-dd, the same date form used in the
     * rows and passed as INTENT_DATE.
     */
    private static String day(int offset) {
        return DateUtils.getDateOffset("yyyy-MM-dd", new Date(), offset);
    }

    /**
     * Every row goes to shop 15 and has its run date at midnight of the given day; the remaining
     * arguments fill the plan, approved and visit/order count columns in order.
     */
    private static String row(int staffId, String runDate, double plan, double approved, int visitPlan,
                              int visitIn, int visitOff, int orderIn, int orderOff, int orderWeb) {
        return "INSERT INTO AT_RPT_BY_STAFF_IN_DAY (STAFF_ID, SHOP_ID, RUN_DATE, AMOUNT_PLAN, AMOUNT_APPROVED,"
                + " VISIT_CUSTOM_PLAN, VISIT_CUSTOMER_APPROVED_IN_LINE, VISIT_CUSTOMER_APPROVED_OFF_LINE,"
                + " TOTAL_ORDER_APPROVED_IN_LINE, TOTAL_ORDER_APPROVED_OFF_LINE, TOTAL_ORDER_APPROVED_WEB) VALUES ("
                + staffId + ", 15, '" + runDate + " 00:00:00', " + plan + ", " + approved + ", " + visitPlan + ", "
                + visitIn + ", " + visitOff + ", " + orderIn + ", " + orderOff + ", " + orderWeb + ")";
    }

    @Test
    public void sumsTheDayOfTheUsersStaffAndCountsThePlanDaysOfTheCycle() throws Exception {
        // The inherit id 5 is the USER_ID that the MAP_USER_STAFF rows use, and shop 15 is the
        // shop of every report row and of the day off.
        GlobalInfo.getInstance().getProfile().getUserInfo().setInheritId(5);
        GlobalInfo.getInstance().getProfile().getUserInfo().setShopId("15");
        TestDatabase.create("1", "15",
                "INSERT INTO MAP_USER_STAFF (USER_ID, STAFF_ID, SPECIFIC_TYPE) VALUES (5, 7, 1)",
                "INSERT INTO MAP_USER_STAFF (USER_ID, STAFF_ID, SPECIFIC_TYPE) VALUES (5, 8, 1)",
                "INSERT INTO MAP_USER_STAFF (USER_ID, STAFF_ID, SPECIFIC_TYPE) VALUES (5, 9, 2)",
                row(7, day(0), 1000, 600, 10, 6, 1, 4, 1, 2),
                row(8, day(0), 500, 300, 5, 3, 0, 2, 0, 1),
                // another mapping type, and another day: both left out
                row(9, day(0), 100, 999, 1, 1, 1, 1, 1, 1),
                row(7, day(-1), 100, 777, 1, 1, 1, 1, 1, 1),
                // a cycle of 29 days that began 10 days ago, with one day off in it
                "INSERT INTO CYCLE (CYCLE_ID, BEGIN_DATE, END_DATE, STATUS) VALUES (1, '" + day(-10)
                        + " 00:00:00', '" + day(19) + " 00:00:00', 1)",
                "INSERT INTO EXCEPTION_DAY (ID, SHOP_ID, DAY_OFF) VALUES (1, 15, '" + day(-3) + " 00:00:00')");

        // The report's day is passed through the bundle key INTENT_DATE.
        Bundle b = new Bundle();
        b.putString("INTENT_DATE", day(0));
        DashboardSummary summary = SqlUtils.getInstance().getDailyReport(b);

        // 600 + 300 from staff 7 and 8 today; staff 9's 999 (mapping type 2) and staff 7's 777
        // from yesterday are left out.
        assertEquals(900, summary.getSaleOutValue(), 0.001);
        // 1000 + 500 of plan from the same two rows.
        assertEquals(1500, summary.getSaleOutTarget(), 0.001);
        // 6 + 3 in-line approved visits.
        assertEquals(9, summary.getVisitedCount());
        // 10 + 5 planned visits.
        assertEquals(15, summary.getPlannedVisitCount());
        // 1 + 0 off-line visits.
        assertEquals(1, summary.getOutRouteVisitCount());
        // 4 + 2 in-line orders.
        assertEquals(6, summary.getInRouteOrderCount());
        // 1 + 0 off-line orders.
        assertEquals(1, summary.getOutRouteOrderCount());
        // 2 + 1 web orders.
        assertEquals(3, summary.getWebOrderCount());
        // The end date lies 29 days after the begin date (day -10 to day 19); minus the one
        // EXCEPTION_DAY at day -3, that gives 28.
        assertEquals(28, summary.getPlanDays());
    }
}
