/*
 * Checks the sales person's KPI summary through DmsRequestHandler.parseResponse with request code
 * 500. It seeds a cycle around today, one KPI template, and daily rows for staff 101 and another
 * staff. The returned KpiSaleSummary must hold one item that covers only staff 101's rows.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.KpiReportItem;
import com.jalrolix.dmscore.model.report.KpiSaleSummary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sales person's KPI report (request 500 with the Bundle KpiSaleReportFragment.requestKpiData
 * builds): per KPI today's and the cycle-to-date plan, result and progress, only the staff's own.
 */
@RunWith(RobolectricTestRunner.class)
public class StaffKpiSummaryTest {

    @Test
    public void givesTheStaffsKpisOfTheDayAndTheCycle() throws Exception {
        // Staff 102's row must not reach the summary, and the row from twenty days ago lies
        // outside the cycle, which spans five days on each side of today.
        TestDatabase.create("1", "10",
                "INSERT INTO CYCLE (CYCLE_ID, CYCLE_NAME, BEGIN_DATE, END_DATE, STATUS) VALUES "
                        + "(1, 'C1', datetime('now', 'localtime', 'start of day', '-5 days'), "
                        + "datetime('now', 'localtime', 'start of day', '+5 days'), 1)",
                "INSERT INTO REPORT_TEMPLATE (REPORT_TEMPLATE_ID, KPI_ID, NAME) VALUES (1, 3, 'So vieng tham')",
                "INSERT INTO RPT_KPI_IN_DATE (KPI_ID, STAFF_ID, SHOP_ID, RPT_IN_DATE, VALUE_PLAN, \"VALUE\") VALUES "
                        + "(3, 101, 10, datetime('now', 'localtime'), 10, '4'), "
                        + "(3, 101, 10, datetime('now', 'localtime', '-1 days'), 10, '12'), "
                        + "(3, 101, 10, datetime('now', 'localtime', '-20 days'), 10, '10'), "
                        + "(3, 102, 10, datetime('now', 'localtime'), 10, '9')");
        // The request code selects the query inside parseResponse, and state.data carries the
        // Bundle.
        ThreadState state = new ThreadState();
        state.requestCode = 500;
        Bundle args = new Bundle();
        args.putString("staffId", "101");
        args.putString("shopId", "10");
        state.data = args;

        // The model sits in the ResponseEvent's getModelData, so both casts are needed.
        KpiSaleSummary summary = (KpiSaleSummary) ((ResponseEvent) DmsRequestHandler.getInstance()
                .parseResponse(state)).getModelData();

        assertEquals(1, summary.items.size());
        KpiReportItem item = summary.items.get(0);
        assertEquals("So vieng tham", item.criteria);
        assertEquals(10, item.dayPlan, 0);
        // Today's value of 4 against a plan of 10 gives 40.
        assertEquals(40, item.dayProgress, 0.001);
        // Cycle plan 10 + 10 = 20 and cycle result 4 + 12 = 16, so progress is 16 / 20 = 80; the
        // row from twenty days ago is left out.
        assertEquals(20, item.cyclePlan, 0);
        assertEquals(16, item.cycleDone, 0);
        assertEquals(80, item.cycleProgress, 0.001);
    }
}
