/*
 * Seeds a cycle around today, a focus programme mapped to shop 1 (the parent of shop 10) with
 * product lists for sale types PRE and VAN, plus plans and orders. It then checks what
 * SqlUtils.getFocusProductReport returns for staff 5 selling PRE. The expected values show three
 * things. Focus products reach shop 10 through its parent. Only orders inside the cycle count.
 * Sales split into approved and pending amounts.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.report.ComparisonData;
import com.jalrolix.dmscore.model.report.ProductSales;
import com.jalrolix.dmscore.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * The sales person's focus product report (request 270 as ProductFocusReportFragment.loadReport
 * sends it): the focus products of the staff's sale type with plan and sales of the cycle.
 */
@RunWith(RobolectricTestRunner.class)
public class FocusProductReportTest {

    @Test
    public void givesTheSaleTypesFocusProductsWithPlanAndSalesOfTheCycle() throws Exception {
        // The cycle runs from ten days back to twenty days ahead, so today's orders fall inside it
        // on any run date. Its length of 30 days is what report.count is checked against.
        Date now = new Date();
        String begin = DateUtils.getDateOffset("yyyy-MM-dd", now, -10);
        String end = DateUtils.getDateOffset("yyyy-MM-dd", now, 20);
        String today = DateUtils.getCurrentDate("yyyy-MM-dd");
        // The programme has no TO_DATE and is mapped only to parent shop 1. Product 4 belongs to
        // the VAN channel and must not appear for a PRE request.
        TestDatabase.create("1", "10",
                "INSERT INTO SHOP (SHOP_ID, PARENT_SHOP_ID, STATUS) VALUES (10, 1, 1), (1, NULL, 1)",
                "INSERT INTO CYCLE (CYCLE_ID, BEGIN_DATE, END_DATE, STATUS) VALUES (3, '" + begin + " 00:00:00', '" + end + " 00:00:00', 1)",
                "INSERT INTO FOCUS_PROGRAM (FOCUS_PROGRAM_ID, FROM_DATE, TO_DATE, STATUS) VALUES (1, '2000-01-01', NULL, 1)",
                "INSERT INTO FOCUS_SHOP_MAP (FOCUS_SHOP_MAP_ID, FOCUS_PROGRAM_ID, SHOP_ID, STATUS) VALUES (1, 1, 1, 1)",
                "INSERT INTO FOCUS_CHANNEL_MAP (FOCUS_CHANNEL_MAP_ID, FOCUS_PROGRAM_ID, SALE_TYPE_CODE, STATUS) VALUES "
                        + "(1, 1, 'PRE', 1), (2, 1, 'VAN', 1)",
                "INSERT INTO FOCUS_CHANNEL_MAP_PRODUCT (FOCUS_CHANNEL_MAP_ID, PRODUCT_ID, TYPE) VALUES "
                        + "(1, 1, 'MHTT1'), (1, 2, 'MHTT1'), (1, 3, 'MHTT2'), (2, 4, 'MHTT1')",
                "INSERT INTO PRODUCT (PRODUCT_ID, PRODUCT_CODE, PRODUCT_NAME, STATUS) VALUES "
                        + "(1, 'SP01', 'Milk', 1), (2, 'SP02', 'Juice', 1), (3, 'SP03', 'Tea', 1), (4, 'SP04', 'Water', 1)",
                "INSERT INTO SALE_PLAN (CYCLE_ID, OBJECT_ID, PRODUCT_ID, AMOUNT, QUANTITY) VALUES (3, 5, 1, 1000, 10), (3, 5, 3, 500, 5)",
                "INSERT INTO SALE_ORDER (SALE_ORDER_ID, STAFF_ID, SHOP_ID, ORDER_DATE, APPROVED) VALUES "
                        + "(1, 5, 10, '" + today + " 08:00:00', 1), (2, 5, 10, '" + today + " 09:00:00', 0), (3, 5, 10, '2000-01-01', 1)",
                "INSERT INTO SALE_ORDER_DETAIL (SALE_ORDER_DETAIL_ID, SALE_ORDER_ID, PRODUCT_ID, QUANTITY, AMOUNT) VALUES "
                        + "(1, 1, 1, 4, 400), (2, 2, 1, 2, 200), (3, 3, 1, 9, 900), (4, 1, 3, 1, 50)");

        Bundle data = new Bundle();
        data.putString("staffId", "5");
        data.putString("shopId", "10");
        data.putString("saleTypeCode", "PRE");
        ComparisonData report = SqlUtils.getInstance().getFocusProductReport(data);

        // Three rows go on the left and two on the right, and SP04 shows in neither.
        assertEquals(3, report.leftItems.size());
        ProductSales milk = report.leftItems.get(0);
        assertEquals("SP01", milk.productCode);
        assertEquals("MHTT1", milk.focusType);
        // The plan of 1000 is the SALE_PLAN row for cycle 3, object 5 (the staff id) and product
        // 1.
        assertEquals(1000, milk.amountPlan, 0);
        // 600 = approved order 1's 400 + pending order 2's 200. Order 3's 900 is dated 2000,
        // outside the cycle, so it is left out. The quantity of 6 is 4 + 2, counted the same way.
        assertEquals(600, milk.amount, 0);
        assertEquals(400, milk.amountApproved, 0);
        assertEquals(200, milk.amountPending, 0);
        assertEquals(6, milk.quantity, 0);
        assertEquals(2, report.rightItems.size());
        // SP03's MHTT2 row comes last on the right side.
        assertEquals("MHTT2", report.rightItems.get(1).focusType);
        assertEquals(500, report.rightItems.get(1).amountPlan, 0);
        // SP03's 50 is its single line on approved order 1, set against a plan of 500.
        assertEquals(50, report.rightItems.get(1).amount, 0);
        assertEquals(30, report.count);
    }
}
