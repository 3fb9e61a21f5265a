/*
 * Seeds two categories, three products with their case sizes and orders from staff 5 and staff 6.
 * The orders are from today, from long ago, approved and not approved, and include a free line.
 * Staff 5 also carries some stock. The test then checks the product rows SqlUtils builds for staff
 * 5's day: pre-sales shows ordered and approved quantities and amounts, and van-sales adds the
 * stock carried. Quantities are written as cases/units with each product's CONVFACT, for example
 * 24 milk at 12 a case is "2/0".
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.report.CustomerProductItem;
import com.jalrolix.dmscore.model.report.EnrollmentRecord;
import com.jalrolix.dmscore.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The sales person's statistics of today by product (requests 241, 242 and 281 as the pre-sales
 * and van-sales screens send them).
 */
@RunWith(RobolectricTestRunner.class)
public class DaySaleStatisticsTest {

    private static Bundle request(int staffType) {
        Bundle data = new Bundle();
        data.putString("staffId", "5");
        data.putString("shopId", "10");
        // The staff type is put as an int here. 1 selects pre-sales and 2 van-sales.
        data.putInt("staffTypePreSalesVanSales", staffType);
        return data;
    }

    private static void create() throws Exception {
        String today = DateUtils.getCurrentDate("yyyy-MM-dd");
        // Each test gets its own database. The 2000-01-01 order and staff 6's order must never
        // count toward staff 5's day.
        TestDatabase.create("1", "10",
                "INSERT INTO PRODUCT_INFO (PRODUCT_INFO_ID, PRODUCT_INFO_CODE, TYPE, STATUS) VALUES (1, 'A', '1', 1), (2, 'B', '1', 1)",
                "INSERT INTO PRODUCT (PRODUCT_ID, PRODUCT_CODE, PRODUCT_NAME, NAME_TEXT, CONVFACT, CAT_ID, STATUS) VALUES "
                        + "(1, 'SP01', 'Milk', 'milk', 12, 1, 1), (2, 'SP02', 'Juice', 'juice', 1, 2, 1), (3, 'SP03', 'Tea', 'tea', 6, 2, 1)",
                "INSERT INTO SALE_ORDER (SALE_ORDER_ID, STAFF_ID, SHOP_ID, ORDER_DATE, APPROVED) VALUES "
                        + "(1, 5, 10, '" + today + " 08:00:00', 1), (2, 5, 10, '" + today + " 09:00:00', 0), "
                        + "(3, 5, 10, '2000-01-01 08:00:00', 1), (4, 6, 10, '" + today + " 08:00:00', 1)",
                "INSERT INTO SALE_ORDER_DETAIL (SALE_ORDER_DETAIL_ID, SALE_ORDER_ID, PRODUCT_ID, QUANTITY, AMOUNT, IS_FREE_ITEM) VALUES "
                        + "(1, 1, 1, 14, 140000, 0), (2, 2, 1, 10, 100000, 0), (3, 1, 1, 2, 0, 1), (4, 3, 1, 99, 990000, 0), "
                        + "(5, 4, 2, 7, 70000, 0), (6, 2, 2, 3, 30000, 0)",
                "INSERT INTO STOCK_TOTAL (OBJECT_TYPE, OBJECT_ID, PRODUCT_ID, QUANTITY, STATUS) VALUES (2, 5, 1, 30, 1), (2, 5, 3, 12, 1)");
    }

    @Test
    public void preSalesGiveTodaysOrdersByProduct() throws Exception {
        create();

        EnrollmentRecord record = SqlUtils.getInstance().getDaySaleStatistics(request(1));
        // Both categories, A and B, are offered as filters.
        assertEquals(2, record.industries.size());
        // Milk and juice are the products staff 5 ordered today. Tea has no sales and no row here.
        assertEquals(2, record.items.size());
        CustomerProductItem milk = record.items.get(0);
        assertEquals("SP01", milk.product.productCode);
        // 14 + 10 = 24 milk at 12 a case is 2 cases and 0 units. The free 2 are not counted, which
        // would have made it "2/2".
        assertEquals("2/0", milk.quantity);
        // Approved and unapproved orders of today are summed: 140000 + 100000.
        assertEquals(240000, milk.totalAmount);
        // Only approved order 1 counts here: 14 = 1 case and 2 units.
        assertEquals("1/2", milk.approvedQuantity);
        assertEquals(140000, milk.approvedTotalAmount, 0);

        Bundle filter = request(1);
        // Filters to category code B, which holds juice and tea.
        filter.putString("industry", "B");
        ArrayList<CustomerProductItem> juice = SqlUtils.getInstance().getDaySales(filter, false);
        assertEquals(1, juice.size());
        // Only the 3 juice of order 2 count. Staff 6's 7 juice are left out.
        assertEquals("3", juice.get(0).quantity);
    }

    @Test
    public void vanSalesAddTheStockItCarries() throws Exception {
        create();

        ArrayList<CustomerProductItem> items = SqlUtils.getInstance().getDaySaleStatistics(request(2)).items;

        // Tea now appears, because staff 5 carries it in stock even without sales.
        assertEquals(3, items.size());
        CustomerProductItem milk = items.get(0);
        // The start of the day is stock plus today's sales: 30 + 24 = 54 = 4 cases and 6 units.
        assertEquals("4/6", milk.earlyDay);
        assertEquals("2/0", milk.sold);
        // The remainder is the 30 stock carried: 2 cases and 6 units.
        assertEquals("2/6", milk.remain);
        CustomerProductItem tea = items.get(2);
        // 12 tea at 6 a case is 2 cases, with no amount because none were sold.
        assertEquals("2/0", tea.remain);
        assertEquals(0, tea.totalAmount);
    }
}
