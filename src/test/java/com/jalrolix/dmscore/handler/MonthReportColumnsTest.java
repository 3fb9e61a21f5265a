/*
 * Sends two requests through DmsRequestHandler.parseResponse, as the screens do, against a
 * database seeded relative to the current month. Request 591 pairs a routed customer's package
 * quantities for this cycle and the one before. Request 701 reads the month dashboard's plan for a
 * cycle id built from the date. The shop and inherit id are set on GlobalInfo's profile before
 * either request is sent.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.dashboard.DashboardSummary;
import com.jalrolix.dmscore.model.report.CustomerMonthItem;
import com.jalrolix.dmscore.model.report.CustomerMonthReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sales person's month reports on a downloaded database: the customers' sales of this and the
 * previous cycle in packages (591, ReportCustomerSaleFragment) and the month dashboard with the
 * staff type's SKU targets (701, NvbhDashboardFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class MonthReportColumnsTest {

    /**
     * Wraps the request code and Bundle in a ThreadState, runs it through the handler and unwraps
     * the model from the ResponseEvent. If the handler answers with another event type, the cast
     * throws.
     */
    private static Object send(int code, Bundle args) throws Exception {
        ThreadState state = new ThreadState();
        state.requestCode = code;
        state.data = args;
        return ((ResponseEvent) DmsRequestHandler.getInstance().parseResponse(state)).getModelData();
    }

    @Test
    public void customerPackagesAndTheMonthDashboardAreRead() throws Exception {
        // the dashboard's cycle id: year, then the month twice
        String month = "strftime('%Y%m%m', 'now', 'localtime')";
        // Cycle 1 spans last month and cycle 2 this month, both worked out from SQLite's local
        // time, so "current" and "previous" hold on any run date. Customer 1001 reaches staff 101
        // through routing 5 of shop 10.
        TestDatabase.create("1", "10",
                "INSERT INTO CYCLE (CYCLE_ID, BEGIN_DATE, END_DATE, STATUS) VALUES "
                        + "(1, datetime('now', 'localtime', 'start of month', '-1 month'), datetime('now', 'localtime', 'start of month', '-1 day'), 1), "
                        + "(2, datetime('now', 'localtime', 'start of month'), datetime('now', 'localtime', 'start of month', '+1 month', '-1 day'), 1)",
                "INSERT INTO VISIT_PLAN (ROUTING_ID, SHOP_ID, STAFF_ID, STATUS, FROM_DATE) VALUES (5, 10, 101, 1, '2026-01-01')",
                "INSERT INTO ROUTING (ROUTING_ID, STATUS) VALUES (5, 1)",
                "INSERT INTO ROUTING_CUSTOMER (ROUTING_ID, CUSTOMER_ID, STATUS, START_DATE) VALUES (5, 1001, 1, '2026-01-01')",
                "INSERT INTO CUSTOMER (CUSTOMER_ID, SHORT_CODE, CUSTOMER_NAME, STATUS) VALUES (1001, 'KH1001', 'Tap hoa An', 1)",
                "INSERT INTO RPT_SALE_PRIMARY_MONTH (CUSTOMER_ID, SHOP_ID, STAFF_ID, CYCLE_ID, QUANTITY_APPROVED_PACKAGE, QUANTITY_PACKAGE) "
                        + "VALUES (1001, 10, 101, 2, 6, 8), (1001, 10, 101, 1, 3, 3)",
                "INSERT INTO STAFF (STAFF_ID, SALE_TYPE_CODE, SHOP_ID, STATUS) VALUES (101, 'NV', 10, 1)",
                "INSERT INTO AT_RPT_BY_STAFF_IN_MONTH (STAFF_ID, SHOP_ID, CYCLE_ID, AMOUNT_PLAN) VALUES (101, 10, " + month + ", 500)",
                "INSERT INTO AT_SKU_CONFIG (CYCLE_ID, SHOP_ID, STAFF_TYPE_CODE, SKU_5, SKU_8) VALUES (" + month + ", 10, 'NV', 5, 8)");
        GlobalInfo.getInstance().getProfile().getUserInfo().setShopId("10");
        GlobalInfo.getInstance().getProfile().getUserData().setInheritId(101);

        Bundle report = new Bundle();
        report.putString("staffId", "101");
        report.putString("shopId", "10");
        report.putInt("page", 1);
        report.putBoolean("getTotalPage", true);
        report.putString("search", "");
        // quantityApproved 6 and quantity 8 come from cycle 2's row. quantityApprovedPre 3 is the
        // approved quantity of cycle 1, the month before.
        CustomerMonthItem customer = ((CustomerMonthReport) send(591, report)).items.get(0);
        assertEquals("KH1001", customer.customerCode);
        assertEquals(6, customer.quantityApproved, 0);
        assertEquals(3, customer.quantityApprovedPre, 0);
        assertEquals(8, customer.quantity, 0);

        Bundle dashboard = new Bundle();
        // Builds the same id in Java as the SQL month expression makes: the year, then the month
        // twice. It must equal the seeded AT_RPT_BY_STAFF_IN_MONTH cycle id.
        String mm = new java.text.SimpleDateFormat("MM").format(new java.util.Date());
        dashboard.putString("cycleId", new java.text.SimpleDateFormat("yyyy").format(new java.util.Date()) + mm + mm);
        // The plan of 500 is the staff's row for that cycle id.
        assertEquals(500, ((DashboardSummary) send(701, dashboard)).getAmountPlan(), 0);
    }
}
