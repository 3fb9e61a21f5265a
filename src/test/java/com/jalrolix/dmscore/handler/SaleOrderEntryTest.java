/*
 * Drives the sales order flow straight through SqlUtils on shop 15 with customer 100. It covers
 * the product picker's filter and pages, the promotion calculation for program KM1, then saving,
 * listing and returning the order, plus the order list's in-route filter. The shared DATA rows
 * give milk (SP01) a customer price, stock and a program in which 10 boxes earn one yogurt (SP02).
 * milkOrder builds its line from the picker's own milk row, so the calculation sees the same price
 * detail and program list the picker produced.
 */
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
import com.jalrolix.dmscore.model.report.OrderListData;
import com.jalrolix.dmscore.model.report.ProductDetailHolder;
import com.jalrolix.dmscore.model.report.SalesOrder;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.SortedMap;

/**
 * The sales person's order: the product picker (requests 245 then 16) lists the customer's
 * products with the price that applies to the customer and the stock, the promotion calculation
 * (79) gives the rewards of the programs on the chosen lines, and saving (12) writes the order.
 * Through SqlUtils with the Bundles the screens build (RequestController is not compiled yet).
 */
@RunWith(RobolectricTestRunner.class)
public class SaleOrderEntryTest {

    /**
     * SP03 has status 0 and is expected to be left out of the picker. Milk's stock has a shop row
     * (OBJECT_TYPE 1, 120 available of 130) and a row for staff 7 (OBJECT_TYPE 2, 5). In KM1,
     * group 10 (GROUP_TYPE 1, MULTIPLE 1) has level 101 needing 10 of product 1, and group 20
     * (GROUP_TYPE 2) has level 201 giving 1 of product 2. GROUP_MAPPING joins level 100 of group
     * 10 to level 200 of group 20.
     */
    private static final String[] DATA = {
            "INSERT INTO CUSTOMER (CUSTOMER_ID, SHORT_CODE, CUSTOMER_CODE, CUSTOMER_NAME, SHOP_ID) VALUES (100, 'KH1', 'KH1_15', 'Corner shop', 15)",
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
            "INSERT INTO PRODUCT_GROUP (PRODUCT_GROUP_ID, PROMOTION_PROGRAM_ID, GROUP_TYPE, STATUS, ORDER_NUMBER, MULTIPLE, RECURSIVE, MIN_QUANTITY, MIN_AMOUNT, QUANTITY_UNIT) VALUES (10, 1, 1, 1, 1, 1, 0, 0, 0, 1)",
            "INSERT INTO GROUP_LEVEL (PROMOTION_PROGRAM_ID, GROUP_LEVEL_ID, PRODUCT_GROUP_ID, PARENT_GROUP_LEVEL_ID, HAS_PRODUCT, ORDER_NUMBER, MIN_QUANTITY, MIN_AMOUNT, MAX_AMOUNT, PROMOTION_PERCENT, STATUS) VALUES (1, 100, 10, NULL, 1, 1, 0, 0, 0, 0, 1)",
            "INSERT INTO GROUP_LEVEL (PROMOTION_PROGRAM_ID, GROUP_LEVEL_ID, PRODUCT_GROUP_ID, PARENT_GROUP_LEVEL_ID, HAS_PRODUCT, ORDER_NUMBER, MIN_QUANTITY, MIN_AMOUNT, MAX_AMOUNT, PROMOTION_PERCENT, STATUS) VALUES (1, 101, 10, 100, 1, 1, 10, 0, 0, 0, 1)",
            "INSERT INTO GROUP_LEVEL_DETAIL (GROUP_LEVEL_DETAIL_ID, GROUP_LEVEL_ID, PRODUCT_ID, VALUE_TYPE, VALUE, IS_REQUIRED, STATUS) VALUES (1, 101, 1, 1, 0, 0, 1)",
            "INSERT INTO PRODUCT_GROUP (PRODUCT_GROUP_ID, PROMOTION_PROGRAM_ID, GROUP_TYPE, STATUS, ORDER_NUMBER, MULTIPLE, RECURSIVE, MIN_QUANTITY, MIN_AMOUNT, QUANTITY_UNIT) VALUES (20, 1, 2, 1, 1, 0, 0, 0, 0, 1)",
            "INSERT INTO GROUP_LEVEL (PROMOTION_PROGRAM_ID, GROUP_LEVEL_ID, PRODUCT_GROUP_ID, PARENT_GROUP_LEVEL_ID, HAS_PRODUCT, ORDER_NUMBER, MIN_QUANTITY, MIN_AMOUNT, MAX_AMOUNT, PROMOTION_PERCENT, STATUS) VALUES (1, 200, 20, NULL, 1, 1, 0, 0, 0, 0, 1)",
            "INSERT INTO GROUP_LEVEL (PROMOTION_PROGRAM_ID, GROUP_LEVEL_ID, PRODUCT_GROUP_ID, PARENT_GROUP_LEVEL_ID, HAS_PRODUCT, ORDER_NUMBER, MIN_QUANTITY, MIN_AMOUNT, MAX_AMOUNT, PROMOTION_PERCENT, STATUS) VALUES (1, 201, 20, 200, 1, 1, 0, 0, 0, 0, 1)",
            "INSERT INTO GROUP_LEVEL_DETAIL (GROUP_LEVEL_DETAIL_ID, GROUP_LEVEL_ID, PRODUCT_ID, VALUE_TYPE, VALUE, IS_REQUIRED, STATUS) VALUES (3, 201, 2, 1, 1, 1, 1)",
            "INSERT INTO GROUP_MAPPING (GROUP_MAPPING_ID, SALE_GROUP_ID, SALE_GROUP_LEVEL_ID, PROMO_GROUP_ID, PROMO_GROUP_LEVEL_ID, STATUS) VALUES (1, 10, 100, 20, 200, 1)",
    };

    /**
     * Shop 15 and staff 7 match the seeded shop, the stock row for staff 7, and the orders the
     * tests save and list.
     */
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
        // productCodes counts only SP01 and SP02, since inactive SP03 is dropped; categories come
        // from CAT_IDs 1 and 2, with MILK first.
        ProductDetailHolder holder = SqlUtils.getInstance().getOrderProductFilter(filter);
        assertEquals(2, holder.productCodes.size());
        assertEquals(2, holder.categories.size());
        assertEquals("MILK", holder.categories.get(0).code);

        // 16: the first page
        Bundle page = new Bundle();
        // The page goes in as SQLite LIMIT text: offset 0, ten rows.
        page.putString("page", " limit 0,10");
        page.putString("cusID", "100");
        page.putString("ORDER_TYPE", "IN");
        page.putString("shopId", "15");
        page.putString("product cat", "");
        page.putString("product sub cat", "");
        // Asks for totalCount as well as the rows; 2 again leaves SP03 out.
        page.putBoolean("isGetCount", true);
        AdjustmentRecord products = SqlUtils.getInstance().getOrderProducts(page);
        assertEquals(2, products.totalCount);
        OrderData milk = products.items.get(0);
        assertEquals("SP01", milk.productCode);
        // Price row 11, the customer's own at 24000, wins over row 12, shop 15's at 25000.
        assertEquals(11, milk.detail.priceId);
        assertEquals(24000, milk.detail.price, 0);
        assertEquals(280000, milk.detail.packagePrice, 0);
        // 120 is AVAILABLE_QUANTITY of the shop 15 stock row, not its QUANTITY of 130 nor staff
        // 7's 5.
        assertEquals(120, milk.maxQuantity);
        // 120 units over CONVFACT 12 give 10 packages with 0 units left.
        assertEquals("10/0", milk.stockText);
        // Milk has a program because product 1 is listed in KM1's PROMOTION_PROGRAM_DETAIL.
        assertTrue(milk.hasPromotion);
        assertEquals("KM1", milk.linePromotions.get(0).promotionProgramCode);
        // its promotion icon asks for the program's detail (40) by these
        Bundle detail = new Bundle();
        // Whatever their names, these three fields are passed as the program's code, id and type
        // code for the detail request; KM1 coming back shows they carry that program.
        detail.putString("promotionCode", milk.promotionStaffId);
        detail.putString("promotionId", milk.promotionShopId);
        detail.putString("promotionTypeCode", milk.promotionDate);
        detail.putString("productCode", milk.productCode);
        detail.putString("shopId", "15");
        assertEquals("KM1", SqlUtils.getInstance().getPromotionsFromBundle(detail).get(0).getProgramCode());
        OrderData yogurt = products.items.get(1);
        // Yogurt has no customer price, so shop row 13 applies. It has no program because
        // PROMOTION_PROGRAM_DETAIL lists product 1 only.
        assertEquals(13, yogurt.detail.priceId);
        assertFalse(yogurt.hasPromotion);

        // a search by name, with the products already chosen left out
        page.putString("productName", "milk");
        // listProductNotIn takes quoted codes. The name search is expected to match 'Milk 1L'.
        // With SP02 excluded, milk remains. With SP01 excluded nothing does, since yogurt's name
        // lacks 'milk' and SP03 is inactive.
        page.putString("listProductNotIn", "'SP02'");
        assertEquals(1, SqlUtils.getInstance().getOrderProducts(page).items.size());
        page.putString("listProductNotIn", "'SP01'");
        assertEquals(0, SqlUtils.getInstance().getOrderProducts(page).items.size());
    }

    @Test
    public void orderedLinesGetTheirProgramsRewardAndTheOrderIsWritten() throws Exception {
        SQLiteDatabase db = TestDatabase.create("1", "15", DATA);
        login();
        // the order screen's line of 25 boxes of milk
        SalesOrder order = milkOrder(25);

        // 79
        SortedMap<Long, ArrayList<OrderLine>> result = SqlUtils.getInstance().calculateOrderPromotions(order);
        // keys 1 to 7, then the program's set of alternatives (none here)
        assertEquals(8, result.size());
        assertTrue(result.get(8L).isEmpty());
        // The reward lands only under key 1: a single line of product 2.
        assertEquals(1, result.get(1L).size());
        OrderLine free = result.get(1L).get(0);
        assertEquals(2, free.detail.productId);
        assertEquals("SP02", free.productCode);
        // Level 201 gives 1 yogurt per full 10 boxes of milk, and 25 boxes hold two tens, so the
        // reward is 2.
        assertEquals(2.0, free.detail.quantity, 0);
        assertEquals("KM1", free.detail.programCode);
        // The calculation also records KM1 on the order itself, in promoLines.
        assertEquals(1, order.promoLines.size());

        // 12: the screen keeps the reward as a promotion line, then saves
        order.productLines.add(free);
        order.orderInfo.customerId = 100;
        order.orderInfo.orderType = "IN";
        order.orderInfo.shopId = 15;
        order.orderInfo.staffId = 7;
        order.orderInfo.orderDate = "2026-12-13 10:00:00";
        // createOrder fills orderInfo.saleOrderId on the order passed in, and the checks below
        // query by that id.
        assertNotNull(SqlUtils.getInstance().createOrder(order));
        long orderId = order.orderInfo.saleOrderId;
        assertTrue(orderId > 0);
        Cursor c = db.rawQuery("SELECT CUSTOMER_ID, ORDER_TYPE FROM SALE_ORDER WHERE SALE_ORDER_ID = ?",
                new String[] { String.valueOf(orderId) });
        assertTrue(c.moveToFirst());
        assertEquals(100, c.getInt(0));
        c.close();
        c = db.rawQuery("SELECT PRODUCT_ID, QUANTITY, IS_FREE_ITEM FROM SALE_ORDER_DETAIL WHERE SALE_ORDER_ID = ? ORDER BY PRODUCT_ID",
                new String[] { String.valueOf(orderId) });
        // Sorted by PRODUCT_ID: milk's row with 25 comes first, then the yogurt reward written
        // with IS_FREE_ITEM 1.
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(25, c.getInt(1));
        c.moveToNext();
        assertEquals(2, c.getInt(0));
        assertEquals(1, c.getInt(2));
        c.close();

        // 22: the order list shows it as not sent yet
        Bundle list = new Bundle();
        list.putString("STAFFID", "7");
        list.putString("SHOP_ID", "15");
        // With -1 in STATUS, TYPEROUTE and ORDERBILLCATEGORY, the new order is listed.
        list.putString("STATUS", "-1");
        list.putString("TYPEROUTE", "-1");
        list.putString("ORDERBILLCATEGORY", "-1");
        list.putString("page", " limit 0,10");
        list.putBoolean("getTotalPage", true);
        OrderListData orders = SqlUtils.getInstance().getOrderList(list);
        // notSentCount counts the saved order that has not yet gone to the server.
        assertEquals(1, orders.totalRows);
        assertEquals(1, orders.notSentCount);
        assertEquals("KH1", orders.items.get(0).customer.customerCode);
        assertEquals("Corner shop", orders.items.get(0).customer.customerName);
        assertEquals(String.valueOf(orderId), orders.items.get(0).orderId);
        // The unsent order is expected under STATUS 4 and not under 0.
        list.putString("STATUS", "0");
        assertEquals(0, SqlUtils.getInstance().getOrderList(list).items.size());
        list.putString("STATUS", "4");
        assertEquals(1, SqlUtils.getInstance().getOrderList(list).items.size());

        // 346: the order is returned (TYPE 0); an order that is not here is not
        assertNotNull(SqlUtils.getInstance().returnOrder(orders.items.get(0).saleOrder));
        c = db.rawQuery("SELECT TYPE FROM SALE_ORDER WHERE SALE_ORDER_ID = ?", new String[] { String.valueOf(orderId) });
        assertTrue(c.moveToFirst());
        assertEquals(0, c.getInt(0));
        c.close();
        // The model SaleOrder is named in full because only the report SalesOrder is imported. Id
        // orderId + 1 has no row, so returnOrder gives null.
        com.jalrolix.dmscore.model.SaleOrder missing = new com.jalrolix.dmscore.model.SaleOrder();
        missing.saleOrderId = orderId + 1;
        assertEquals(null, SqlUtils.getInstance().returnOrder(missing));
    }

    @Test
    public void orderListFiltersByInRouteAndOutOfRoute() throws Exception {
        // Seeds only the customer row of DATA plus two orders of staff 7: 501 with IS_VISIT_PLAN 1
        // and 502 with 0.
        TestDatabase.create("1", "15", DATA[0],
                "INSERT INTO SALE_ORDER (SALE_ORDER_ID, SHOP_ID, STAFF_ID, CUSTOMER_ID, ORDER_TYPE, ORDER_DATE, IS_VISIT_PLAN, APPROVED, SYN_STATE) "
                        + "VALUES (501, 15, 7, 100, 'IN', '2026-12-13 10:00:00', 1, 0, 0), (502, 15, 7, 100, 'IN', '2026-12-13 11:00:00', 0, 0, 0)");
        login();

        // 22 with the in-route (1) or out-of-route (0) choice of the order list screen
        Bundle list = new Bundle();
        list.putString("STAFFID", "7");
        list.putString("SHOP_ID", "15");
        list.putString("STATUS", "-1");
        list.putString("TYPEROUTE", "-1");
        // 1 keeps 501, the order with IS_VISIT_PLAN 1; 0 at the next step keeps 502.
        list.putString("ORDERBILLCATEGORY", "1");
        list.putString("page", " limit 0,10");
        list.putBoolean("getTotalPage", true);
        OrderListData inRoute = SqlUtils.getInstance().getOrderList(list);
        assertEquals(1, inRoute.totalRows);
        assertEquals("501", inRoute.items.get(0).orderId);
        list.putString("ORDERBILLCATEGORY", "0");
        OrderListData outOfRoute = SqlUtils.getInstance().getOrderList(list);
        assertEquals(1, outOfRoute.items.size());
        assertEquals("502", outOfRoute.items.get(0).orderId);
    }

    @Test
    public void freeGiftOfManyUnitsComesInPackagesAndUnits() throws Exception {
        TestDatabase.create("1", "15", DATA);
        login();
        // 500 boxes of milk earn 50 yogurts, 48 of them a package
        SalesOrder order = milkOrder(500);

        // 79
        OrderLine free = SqlUtils.getInstance().calculateOrderPromotions(order).get(1L).get(0);
        // 500 boxes hold fifty tens, so the reward is 50 yogurts. With SP02's CONVFACT of 48, that
        // is 1 package and 2 units.
        assertEquals(50.0, free.detail.quantity, 0);
        assertEquals(1, free.detail.quantityPackage);
        assertEquals(2, free.detail.quantityRetail);
    }

    /** An order of the given boxes of milk (SP01) at 24,000 each, its program (KM1) chosen as fillOrderFromResponse does. */
    private static SalesOrder milkOrder(int boxes) throws Exception {
        // No cusID here, only productCode SP01, so the first row is milk.
        Bundle page = new Bundle();
        page.putString("page", " limit 0,10");
        page.putString("ORDER_TYPE", "IN");
        page.putString("shopId", "15");
        page.putString("productCode", "SP01");
        OrderData milk = SqlUtils.getInstance().getOrderProducts(page).items.get(0);
        SalesOrder order = new SalesOrder();
        OrderLine line = new OrderLine();
        // The line shares the picker row's detail object, so it carries the picker's price id and
        // prices.
        line.detail = milk.detail;
        // With convFact and unitRatio 1 every box counts as one unit, so quantity and
        // quantityRetail are both the box count.
        line.detail.quantity = boxes;
        line.detail.quantityRetail = boxes;
        line.detail.convFact = 1;
        line.detail.unitRatio = 1;
        // The line amount is boxes times 24000, so 25 boxes give 600000, and the order header gets
        // the same sum.
        line.detail.setAmount(boxes * 24000);
        // A new list holds the picker's programs, and its first entry, KM1, is switched on so the
        // line carries KM1 as chosen.
        line.detail.subItems = new ArrayList<>(milk.linePromotions);
        line.detail.subItems.get(0).isActive = true;
        order.orderLines.add(line);
        order.orderInfo.setAmount(boxes * 24000);
        return order;
    }
}
