/*
 * Checks the supervisor's KPI report built from a Bundle passed straight to SqlUtils.getSyncInfo.
 * It seeds one cycle, one KPI template, one staff and three daily KPI rows. The test then checks
 * the KPI column, the staff row, and the day and cycle figures of the staff's single item.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.report.KpiReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The supervisor's KPI report (request 502, KpiSupervisorReportFragment): per staff and KPI
 * today's and the cycle-to-date plan and result; the row items match their column by ==.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopKpiReportTest {

    @Test
    public void givesTodaysAndAccumulatedResultsByStaffAndKpi() throws Exception {
        // The cycle runs from five days before today to five days after, so today's and
        // yesterday's rows fall inside it and the row from twenty days ago falls outside it.
        TestDatabase.create("1", "10",
                "INSERT INTO CYCLE (CYCLE_ID, CYCLE_NAME, BEGIN_DATE, END_DATE, STATUS) VALUES "
                        + "(1, 'C1', datetime('now', 'localtime', 'start of day', '-5 days'), "
                        + "datetime('now', 'localtime', 'start of day', '+5 days'), 1)",
                "INSERT INTO REPORT_TEMPLATE (REPORT_TEMPLATE_ID, KPI_ID, NAME) VALUES (1, 3, 'Revenue')",
                "INSERT INTO STAFF (STAFF_ID, STAFF_CODE, STAFF_NAME, SHOP_ID, STATUS) VALUES (4, 'NV01', 'An', 10, 1)",
                "INSERT INTO RPT_KPI_IN_DATE (KPI_ID, STAFF_ID, SHOP_ID, RPT_IN_DATE, VALUE_PLAN, \"VALUE\") VALUES "
                        + "(3, 4, 10, datetime('now', 'localtime'), 100, '40'), "
                        + "(3, 4, 10, datetime('now', 'localtime', '-1 days'), 100, '110'), "
                        + "(3, 4, 10, datetime('now', 'localtime', '-20 days'), 100, '100')");
        // staffId and shopId go in as strings; "day" is a boolean flag.
        Bundle bundle = new Bundle();
        bundle.putString("staffId", "4");
        bundle.putString("shopId", "10");
        bundle.putBoolean("day", true);

        // This is read through SqlUtils directly, not through a request code on DmsRequestHandler.
        KpiReport report = SqlUtils.getInstance().getSyncInfo(bundle);

        assertEquals(1, report.criteria.size());
        assertEquals("Revenue", report.criteria.get(0).criteriaName);
        assertEquals("NV01", report.staffReports.get(0).staffCode);
        // assertSame checks that the item holds the very criteriaId object of its column, not just
        // an equal value.
        assertSame(report.criteria.get(0).criteriaId, report.staffReports.get(0).items.get(0).criteriaId);
        // Today's result of 40 against a plan of 100 gives 40.
        assertEquals(40, report.staffReports.get(0).items.get(0).dayProgress, 0.001);
        // Two rows fall inside the cycle: plan 100 + 100 = 200, result 40 + 110 = 150, so progress
        // is 150 / 200 = 75.
        assertEquals(200, report.staffReports.get(0).items.get(0).accumulatePlan, 0);
        assertEquals(75, report.staffReports.get(0).items.get(0).accumulateProgress, 0.001);
    }
}
