/*
 * Checks that searchSaleProducts returns the shop's products that are planned in the cycle
 * covering today and have stock. Each product comes with its price, its stock quantity and the
 * value of that stock, ordered by PRODUCT.ORDER_INDEX. The shop id is read from the global
 * profile, and the Bundle carries a LIMIT fragment for paging plus a flag asking for the total row
 * count. Four planned products are set up, and two survive the cycle and stock filters.
 */
package com.jalrolix.dmscore.db.dao;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.PagedResult;
import com.jalrolix.dmscore.model.report.SaleProductRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The van stock screen's products (request 674): the products of the shop's sale plan in the
 * current cycle that have stock, with their price and the stock's value.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductPriceTest {

    @Test
    public void planProductsInStockComeWithTheirPrice() throws Exception {
        // Cycle 5 spans the present and cycle 4 lies wholly in the past. Product 3 is planned only
        // in cycle 4, and product 4 in cycle 5 but with zero stock. Products 1 and 2 remain;
        // product 2 is planned by AMOUNT with QUANTITY 0 and still counts.
        TestDatabase.create("2", "15",
                "INSERT INTO CYCLE (CYCLE_ID, BEGIN_DATE, END_DATE) VALUES (5, '2020-01-01', '2099-12-31')",
                "INSERT INTO CYCLE (CYCLE_ID, BEGIN_DATE, END_DATE) VALUES (4, '2019-01-01', '2019-12-31')",
                "INSERT INTO PRODUCT (PRODUCT_ID, PRODUCT_CODE, PRODUCT_NAME, CONVFACT, ORDER_INDEX) VALUES (1, 'SP01', 'Milk 1L', 12, 2)",
                "INSERT INTO PRODUCT (PRODUCT_ID, PRODUCT_CODE, PRODUCT_NAME, CONVFACT, ORDER_INDEX) VALUES (2, 'SP02', 'Yogurt', 48, 1)",
                "INSERT INTO PRODUCT (PRODUCT_ID, PRODUCT_CODE, PRODUCT_NAME, CONVFACT, ORDER_INDEX) VALUES (3, 'SP03', 'Cheese', 10, 3)",
                "INSERT INTO PRODUCT (PRODUCT_ID, PRODUCT_CODE, PRODUCT_NAME, CONVFACT, ORDER_INDEX) VALUES (4, 'SP04', 'Butter', 10, 4)",
                "INSERT INTO SALE_PLAN (PRODUCT_ID, OBJECT_ID, OBJECT_TYPE, QUANTITY, AMOUNT, CYCLE_ID) VALUES (1, 15, 1, 100, 0, 5)",
                "INSERT INTO SALE_PLAN (PRODUCT_ID, OBJECT_ID, OBJECT_TYPE, QUANTITY, AMOUNT, CYCLE_ID) VALUES (2, 15, 1, 0, 500000, 5)",
                // planned in an old cycle only, or without stock
                "INSERT INTO SALE_PLAN (PRODUCT_ID, OBJECT_ID, OBJECT_TYPE, QUANTITY, AMOUNT, CYCLE_ID) VALUES (3, 15, 1, 10, 0, 4)",
                "INSERT INTO SALE_PLAN (PRODUCT_ID, OBJECT_ID, OBJECT_TYPE, QUANTITY, AMOUNT, CYCLE_ID) VALUES (4, 15, 1, 10, 0, 5)",
                "INSERT INTO STOCK_TOTAL (PRODUCT_ID, APPROVED_QUANTITY, QUANTITY) VALUES (1, 30, 30)",
                "INSERT INTO STOCK_TOTAL (PRODUCT_ID, APPROVED_QUANTITY, QUANTITY) VALUES (2, 5, 5)",
                "INSERT INTO STOCK_TOTAL (PRODUCT_ID, APPROVED_QUANTITY, QUANTITY) VALUES (3, 8, 8)",
                "INSERT INTO STOCK_TOTAL (PRODUCT_ID, APPROVED_QUANTITY, QUANTITY) VALUES (4, 0, 0)",
                "INSERT INTO PRICE (PRICE_ID, PRODUCT_ID, PRICE, STATUS) VALUES (11, 1, 25000, 1)",
                "INSERT INTO PRICE (PRICE_ID, PRODUCT_ID, PRICE, STATUS) VALUES (12, 1, 99999, 0)",
                "INSERT INTO PRICE_TEMP (PRICE_TEMP_ID, PRODUCT_ID, PRICE_ID) VALUES (1, 1, 11)",
                "INSERT INTO PRICE_TEMP (PRICE_TEMP_ID, PRODUCT_ID, PRICE_ID) VALUES (2, 1, 12)");
        // The SALE_PLAN rows name object 15, the shop id set here on the shared profile after the
        // database is built.
        GlobalInfo.getInstance().getProfile().getUserInfo().setShopId("15");

        Bundle filter = new Bundle();
        // The value is the text of a LIMIT clause, offset 0 and at most 10 rows. With getTotalPage
        // 1 the result's totalRow is filled.
        filter.putString("page", " limit 0,10");
        filter.putInt("getTotalPage", 1);
        PagedResult result = SqlUtils.getInstance().searchSaleProducts(filter);

        assertEquals(2, result.totalRow);
        assertEquals(2, result.items.size());
        // by the products' order index; a product with no active price is listed at 0
        SaleProductRow yogurt = result.items.get(0);
        // Yogurt comes first because its ORDER_INDEX 1 is below Milk's 2.
        assertEquals("SP02", yogurt.getProductCode());
        // Product 2 has no PRICE row at all, and it is still listed.
        assertEquals(0, yogurt.getPrice());
        SaleProductRow milk = result.items.get(1);
        assertEquals("SP01", milk.getProductCode());
        assertEquals("Milk 1L", milk.getProductName());
        // Both PRICE rows are linked through PRICE_TEMP, but row 12 has STATUS 0, so only row 11's
        // 25,000 is used.
        assertEquals(25000, milk.getPrice());
        // The quantity is the STOCK_TOTAL figure for product 1.
        assertEquals(30, milk.getQuantity());
        assertEquals(12, milk.getConvfact());
        // 25,000 × 30 units = 750,000; the convfact of 12 does not enter the amount.
        assertEquals(750000, milk.getAmount());
    }
}
