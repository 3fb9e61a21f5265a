/*
 * Checks SqlUtils.searchSaleProducts for shop 10 in a cycle that ends today. Four products are
 * seeded, and only those both in the shop's sale plan and with approved stock should be returned.
 * Results come in ORDER_INDEX order with a row count and a price.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.PagedResult;
import com.jalrolix.dmscore.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The van stock screen (request 674): the products of the shop's sale plan in the current cycle
 * that have approved stock, with their price, a page at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class VanSaleStockTest {

    @Test
    public void listsThePlannedProductsInStock() throws Exception {
        // The cycle ends at midnight of the current day, so it is still current when the test
        // runs.
        String today = DateUtils.getCurrentDate("yyyy-MM-dd");
        // SP4 has stock but no plan, and SP3 is planned with zero stock, so only SP1 and SP2
        // qualify.
        TestDatabase.create("1", "10",
                "INSERT INTO CYCLE (CYCLE_ID, BEGIN_DATE, END_DATE, STATUS) VALUES (12, '2020-01-01 00:00:00', '" + today + " 00:00:00', 1)",
                "INSERT INTO PRODUCT (PRODUCT_ID, PRODUCT_CODE, PRODUCT_NAME, CONVFACT, ORDER_INDEX, STATUS) VALUES "
                        + "(1, 'SP1', 'Milk', 48, 2, 1), (2, 'SP2', 'Yoghurt', 24, 1, 1), (3, 'SP3', 'Juice', 12, 3, 1), (4, 'SP4', 'Tea', 12, 4, 1)",
                "INSERT INTO SALE_PLAN (CYCLE_ID, OBJECT_ID, OBJECT_TYPE, PRODUCT_ID, QUANTITY) VALUES (12, 10, 1, 1, 100), (12, 10, 1, 2, 50), (12, 10, 1, 3, 10)",
                "INSERT INTO STOCK_TOTAL (PRODUCT_ID, QUANTITY, APPROVED_QUANTITY) VALUES (1, 96, 96), (2, 30, 30), (3, 0, 0), (4, 10, 10)",
                "INSERT INTO PRICE (PRICE_ID, PRODUCT_ID, PRICE, STATUS) VALUES (31, 1, 7000, 1)",
                "INSERT INTO PRICE_TEMP (PRICE_ID, PRODUCT_ID) VALUES (31, 1)");
        // Sets the profile's shop to match the shop in the filter.
        GlobalInfo.getInstance().getProfile().getUserInfo().setShopId("10");

        Bundle filter = new Bundle();
        // page is a raw SQL limit clause, and getTotalPage is put as an int here.
        filter.putString("page", " limit 0,10");
        filter.putInt("getTotalPage", 1);
        filter.putString("shopId", "10");
        PagedResult data = SqlUtils.getInstance().searchSaleProducts(filter);

        assertEquals(2, data.totalRow);
        // ORDER_INDEX puts SP2 (1) before SP1 (2).
        assertEquals("SP2", data.items.get(0).getProductCode());
        assertEquals("SP1", data.items.get(1).getProductCode());
        assertEquals(96, data.items.get(1).getQuantity(), 0);
        // SP1's price 7000 comes from the PRICE row that PRICE_TEMP also names.
        assertEquals(7000, data.items.get(1).getPrice(), 0);
    }
}
