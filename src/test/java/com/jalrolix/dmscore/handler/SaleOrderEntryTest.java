package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.AdjustmentRecord;
import com.jalrolix.dmscore.model.report.OrderData;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.ProductDetailHolder;
import com.jalrolix.dmscore.model.report.SalesOrder;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

/**
 * The sales person's order: the product picker (requests 245 then 16) lists the customer's
 * products with the price that applies to the customer and the stock, the promotion calculation
 * (79) gives the rewards of the programs on the chosen lines, and saving (12) writes the order.
 * Through SqlUtils with the Bundles the screens build (RequestController is not compiled yet).
 */
@RunWith(RobolectricTestRunner.class)
public class SaleOrderEntryTest {

    private static final String[] DATA = {
            "INSERT INTO PRODUCT_INFO (PRODUCT_INFO_ID, PRODUCT_INFO_CODE, PRODUCT_INFO_NAME, TYPE, STATUS) VALUES (1, 'MILK', 'Milk', 1, 1)",
            "INSERT INTO PRODUCT_INFO (PRODUCT_INFO_ID, PRODUCT_INFO_CODE, PRODUCT_INFO_NAME, TYPE, STATUS) VALUES (2, 'YOG', 'Yogurt', 1, 1)",
            "INSERT INTO PRODUCT (PRODUCT_ID, PRODUCT_CODE, PRODUCT_NAME, CONVFACT, UOM1, CAT_ID, STATUS, ORDER_INDEX) VALUES (1, 'SP01', 'Milk 1L', 12, 'Box', 1, 1, 1)",
            "INSERT INTO PRODUCT (PRODUCT_ID, PRODUCT_CODE, PRODUCT_NAME, CONVFACT, UOM1, CAT_ID, STATUS, ORDER_INDEX) VALUES (2, 'SP02', 'Yogurt', 48, 'Cup', 2, 1, 2)",
            "INSERT INTO PRODUCT (PRODUCT_ID, PRODUCT_CODE, PRODUCT_NAME, CONVFACT, UOM1, CAT_ID, STATUS, ORDER_INDEX) VALUES (3, 'SP03', 'Old milk', 12, 'Box', 1, 0, 3)",
            // the customer's own price of milk beats the shop's; yogurt has the shop's price only
            "INSERT INTO PRICE (PRICE_ID, PRODUCT_ID, CUSTOMER_ID, PRICE, PACKAGE_PRICE, STATUS, FROM_DATE) VALUES (11, 1, 100, 24000, 280000, 1, '2020-01-01')",
            "INSERT INTO PRICE (PRICE_ID, PRODUCT_ID, SHOP_ID, PRICE, PACKAGE_PRICE, STATUS, FROM_DATE) VALUES (12, 1, 15, 25000, 290000, 1, '2020-01-01')",
            "INSERT INTO PRICE (PRICE_ID, PRODUCT_ID, SHOP_ID, PRICE, PACKAGE_PRICE, STATUS, FROM_DATE) VALUES (13, 2, 15, 6000, 280000, 1, '2020-01-01')",
            "INSERT INTO STOCK_TOTAL (PRODUCT_ID, OBJECT_ID, OBJECT_TYPE, QUANTITY, AVAILABLE_QUANTITY, STATUS) VALUES (1, 15, 1, 130, 120, 1)",
            "INSERT INTO STOCK_TOTAL (PRODUCT_ID, OBJECT_ID, OBJECT_TYPE, QUANTITY, AVAILABLE_QUANTITY, STATUS) VALUES (1, 7, 2, 5, 5, 1)",
            // program KM1: 10 boxes of milk give 1 yogurt free
            "INSERT INTO PROMOTION_PROGRAM (PROMOTION_PROGRAM_ID, PROMOTION_PROGRAM_CODE, PROMOTION_PROGRAM_NAME, TYPE, STATUS, SHOP_ID, FROM_DATE) VALUES (1, 'KM1', 'Milk gift', 'ZV03', 1, 15, '2020-01-01')",
            "INSERT INTO PROMOTION_PROGRAM_DETAIL (PROMOTION_PROGRAM_ID, PRODUCT_ID) VALUES (1, 1)",
            "INSERT INTO PRODUCT_GROUP (PRODUCT_GROUP_ID, PROMOTION_PROGRAM_ID, GROUP_TYPE, MIN_QUANTITY, MULTIPLE, RECURSIVE, ORDER_NUMBER, STATUS) VALUES (10, 1, 1, 1, 1, 0, 1, 1)",
            "INSERT INTO PRODUCT_GROUP (PRODUCT_GROUP_ID, PROMOTION_PROGRAM_ID, GROUP_TYPE, MIN_QUANTITY, MULTIPLE, RECURSIVE, ORDER_NUMBER, STATUS) VALUES (20, 1, 2, 1, 0, 0, 1, 1)",
    };

    private void login() throws Exception {
        GlobalInfo.getInstance().getProfile().getUserInfo().setShopId("15");
        GlobalInfo.getInstance().getProfile().getUserData().setStaffId(7);
    }

    @Test
    public void pickerListsTheCustomersProductsWithTheirPriceAndStock() throws Exception {
        TestDatabase.create("1", "15", DATA);
        login();

        // 245: the filters, after the customer's prices are worked out
        Bundle filter = new Bundle();
        filter.putString("cusID", "100");
        filter.putInt("cusTypeID", 0);
        filter.putString("shopId", "15");
        filter.putString("ORDER_TYPE", "IN");
        ProductDetailHolder holder = SqlUtils.getInstance().getOrderProductFilter(filter);
        assertEquals(2, holder.productCodes.size());
        assertEquals(2, holder.categories.size());
        assertEquals("MILK", holder.categories.get(0).code);

        // 16: the first page
        Bundle page = new Bundle();
        page.putString("page", " limit 0,10");
        page.putString("cusID", "100");
        page.putString("ORDER_TYPE", "IN");
        page.putString("shopId", "15");
        page.putString("product cat", "");
        page.putString("product sub cat", "");
        page.putBoolean("isGetCount", true);
        AdjustmentRecord products = SqlUtils.getInstance().getOrderProducts(page);
        assertEquals(2, products.totalCount);
        OrderData milk = products.items.get(0);
        assertEquals("SP01", milk.productCode);
        assertEquals(11, milk.detail.priceId);
        assertEquals(24000, milk.detail.price, 0);
        assertEquals(280000, milk.detail.packagePrice, 0);
        assertEquals(120, milk.maxQuantity);
        assertEquals("10/0", milk.stockText);
        assertTrue(milk.hasPromotion);
        assertEquals("KM1", milk.linePromotions.get(0).promotionProgramCode);
        OrderData yogurt = products.items.get(1);
        assertEquals(13, yogurt.detail.priceId);
        assertFalse(yogurt.hasPromotion);

        // a search by name, with the products already chosen left out
        page.putString("productName", "milk");
        page.putString("listProductNotIn", "'SP02'");
        assertEquals(1, SqlUtils.getInstance().getOrderProducts(page).items.size());
        page.putString("listProductNotIn", "'SP01'");
        assertEquals(0, SqlUtils.getInstance().getOrderProducts(page).items.size());
    }
}
