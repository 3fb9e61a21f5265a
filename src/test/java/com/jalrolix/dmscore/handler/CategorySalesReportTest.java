/*
 * Builds a local database with one current cycle, two categories, four staff and a few orders. It
 * then checks the per-staff and total plan, sales and progress figures that SqlUtils.getSurveyData
 * gives for shop 10.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.report.ReportData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sales-by-category report of the shop's staff (request 317, StaffSaleReportFragment2): per
 * category the cycle's plan, the ordered amount without free items and the progress.
 */
@RunWith(RobolectricTestRunner.class)
public class CategorySalesReportTest {

    @Test
    public void givesEachStaffsPlanAndSalesByCategory() throws Exception {
        // The cycle runs from five days ago to five days ahead, so it is current on any test day.
        // Product 1 belongs to category A (id 11) and product 2 to B (id 12).
        TestDatabase.create("1", "10",
                "INSERT INTO CYCLE (CYCLE_ID, CYCLE_NAME, BEGIN_DATE, END_DATE, STATUS) VALUES "
                        + "(1, 'C1', datetime('now', 'localtime', 'start of day', '-5 days'), datetime('now', 'localtime', 'start of day', '+5 days'), 1)",
                "INSERT INTO PRODUCT_INFO (PRODUCT_INFO_ID, PRODUCT_INFO_CODE, TYPE, STATUS) VALUES (12, 'B', 1, 1), (11, 'A', 1, 1)",
                "INSERT INTO PRODUCT (PRODUCT_ID, CAT_ID, STATUS) VALUES (1, 11, 1), (2, 12, 1)",
                // sales staff are of specific type 1; the supervisor GS01 is left out
                "INSERT INTO STAFF_TYPE (STAFF_TYPE_ID, SPECIFIC_TYPE) VALUES (1, 1), (2, 2)",
                "INSERT INTO STAFF (STAFF_ID, STAFF_CODE, STAFF_NAME, SHOP_ID, STAFF_TYPE_ID, STATUS) VALUES "
                        + "(5, 'NV02', 'Binh', 10, 1, 1), (4, 'NV01', 'An', 10, 1, 1), (6, 'NV03', 'Gone', 10, 1, 0), "
                        + "(7, 'GS01', 'Chi', 10, 2, 1)",
                "INSERT INTO SALE_PLAN (CYCLE_ID, OBJECT_ID, PRODUCT_ID, AMOUNT) VALUES (1, 4, 1, 1000), (1, 4, 2, 500)",
                "INSERT INTO SALE_ORDER (SALE_ORDER_ID, SHOP_ID, STAFF_ID, ORDER_DATE) VALUES "
                        + "(100, 10, 4, datetime('now', 'localtime')), (101, 10, 5, date('now', 'localtime', '-30 days'))",
                "INSERT INTO SALE_ORDER_DETAIL (SALE_ORDER_ID, PRODUCT_ID, AMOUNT, QUANTITY, IS_FREE_ITEM) VALUES "
                        + "(100, 1, 250, 5, 0), (100, 1, 999, 1, 1), (101, 2, 700, 7, 0)");
        Bundle bundle = new Bundle();
        bundle.putString("shopId", "10");
        // The value 1 is both STAFF_TYPE_ID and SPECIFIC_TYPE of the sales staff here.
        bundle.putString("staffTypePreSalesVanSales", "1");

        ReportData report = SqlUtils.getInstance().getSurveyData(bundle);

        assertEquals("C1", report.cycleName);
        // NV03 is left out because its status is 0, and GS01 because it is of type 2, which leaves
        // NV01 and NV02.
        assertEquals(2, report.reportItems.size());
        assertEquals("NV01", report.reportItems.get(0).code);
        assertEquals(1000, report.reportItems.get(0).catList.get(0).amountPlan, 0);
        // Only the 250 of NV01's order counts. The 999 line is a free item.
        assertEquals(250, report.reportItems.get(0).catList.get(0).amountDone, 0);
        // Progress is done over plan as a percentage: 250 / 1000 × 100 = 25.
        assertEquals(25, report.reportItems.get(0).catList.get(0).amountProgress, 0);
        assertEquals(500, report.reportItems.get(0).catList.get(1).amountPlan, 0);
        // NV02 shows 0 for B because its 700 was ordered 30 days ago, before the cycle began.
        assertEquals(0, report.reportItems.get(1).catList.get(1).amountDone, 0);
        // The total row sums the staff rows: 250 from NV01 plus 0 from NV02.
        assertEquals(250, report.totalItem.catList.get(0).amountDone, 0);
    }
}
