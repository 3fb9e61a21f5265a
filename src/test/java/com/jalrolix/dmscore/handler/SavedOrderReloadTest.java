/*
 * Reopens seeded order 50 through DmsRequestHandler with request code 27, as the order screen
 * would. It checks how the saved rows split into sold lines, reward lines and programs. It then
 * edits the milk line, drops the gift and saves with updateOrder. Direct queries afterwards show
 * the update rewrote order 50's details, promotions and amount rather than adding to them.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.SalesOrder;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A saved order reopened by the order screen (27, with the Bundle SaleOrderFragment.loadCustomerOrder
 * builds) comes back with its sold lines, its promotion line and its program; edited (30), its old
 * lines are replaced, not added to.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedOrderReloadTest {

    private static final String[] DATA = {
            "INSERT INTO PRODUCT (PRODUCT_ID, PRODUCT_CODE, PRODUCT_NAME, CONVFACT, STATUS) VALUES (1, 'SP01', 'Milk 1L', 12, 1)",
            "INSERT INTO PRODUCT (PRODUCT_ID, PRODUCT_CODE, PRODUCT_NAME, CONVFACT, STATUS) VALUES (2, 'SP02', 'Yogurt', 48, 1)",
            "INSERT INTO SALE_ORDER (SALE_ORDER_ID, CUSTOMER_ID, STAFF_ID, SHOP_ID, ORDER_TYPE, ORDER_DATE, AMOUNT, APPROVED)"
                    + " VALUES (50, 100, 7, 15, 'IN', '2026-12-13 10:00:00', 312000, 0)",
            "INSERT INTO SALE_ORDER_DETAIL (SALE_ORDER_DETAIL_ID, SALE_ORDER_ID, PRODUCT_ID, PRICE, PACKAGE_PRICE, CONVFACT,"
                    + " QUANTITY, QUANTITY_PACKAGE, QUANTITY_RETAIL, AMOUNT, IS_FREE_ITEM, ORDER_DATE)"
                    + " VALUES (501, 50, 1, 24000, 280000, 12, 13, 1, 1, 304000, 0, '2026-12-13 10:00:00')",
            "INSERT INTO SALE_ORDER_DETAIL (SALE_ORDER_DETAIL_ID, SALE_ORDER_ID, PRODUCT_ID, CONVFACT, QUANTITY, QUANTITY_RETAIL,"
                    + " IS_FREE_ITEM, PROGRAM_CODE, PROGRAM_TYPE, ORDER_DATE) VALUES (502, 50, 2, 48, 2, 2, 1, 'KM1', 1, '2026-12-13 10:00:00')",
            "INSERT INTO SALE_ORDER_PROMOTION (SALE_ORDER_PROMOTION_ID, SALE_ORDER_ID, PROMOTION_PROGRAM_CODE, ORDER_DATE)"
                    + " VALUES (80, 50, 'KM1', '2026-12-13 10:00:00')",
    };

    /**
     * Wraps the screen's Bundle in a ThreadState with code 27 and passes it to
     * DmsRequestHandler.parseResponse. It then casts the reply to ResponseEvent and its model data
     * down to SalesOrder.
     */
    private static SalesOrder reload(String orderId) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("order", orderId);
        bundle.putLong("cusID", 100);
        bundle.putString("shopId", "15");
        bundle.putString("staffId", "7");
        bundle.putBoolean("isNeedGenPrice", false);
        bundle.putInt("cusTypeID", 0);
        ThreadState state = new ThreadState();
        state.requestCode = 27;
        state.data = bundle;
        return (SalesOrder) ((ResponseEvent) DmsRequestHandler.getInstance().parseResponse(state)).getModelData();
    }

    @Test
    public void savedOrderComesBackWithItsLinesAndAnEditReplacesThem() throws Exception {
        SQLiteDatabase db = TestDatabase.create("1", "15", DATA);
        GlobalInfo.getInstance().getProfile().getUserInfo().setShopId("15");
        GlobalInfo.getInstance().getProfile().getUserData().setStaffId(7);

        SalesOrder order = reload("50");
        assertEquals(100, order.orderInfo.customerId);
        assertEquals("IN", order.orderInfo.orderType);
        // Only the sold milk line is an order line; the free yogurt line goes to productLines and
        // KM1 to promoLines.
        assertEquals(1, order.orderLines.size());
        OrderLine milk = order.orderLines.get(0);
        assertEquals("SP01", milk.productCode);
        // The reloaded quantity is the unit total, 12 + 1, given as text.
        assertEquals("13", milk.quantity);
        // 1 package at 280000 plus 1 unit at 24000 gives 304000.
        assertEquals(304000, milk.detail.calcTotal(), 0);
        assertEquals(1, order.productLines.size());
        assertEquals("KM1", order.productLines.get(0).detail.programCode);
        assertEquals("KM1", order.promoLines.get(0).promotionProgramCode);

        // the user takes 2 boxes more and drops the gift, then saves
        milk.detail.quantityPackage = 3;
        milk.detail.recalculateQuantity();
        milk.detail.setAmount(milk.detail.calcTotal());
        // Emptying both lists drops the gift line and KM1 from what is saved.
        order.productLines.clear();
        order.promoLines.clear();
        order.orderInfo.setAmount(milk.detail.amount);
        SqlUtils.getInstance().updateOrder(order);

        Cursor c = db.rawQuery("SELECT PRODUCT_ID, QUANTITY, AMOUNT FROM SALE_ORDER_DETAIL WHERE SALE_ORDER_ID = 50", null);
        // One row: the old free line is gone, and milk is rewritten rather than added again.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(37, c.getInt(1));
        assertEquals(864000, c.getInt(2));
        c.close();
        // Promotion row 80 is removed along with the gift.
        assertEquals(0, count(db, "SELECT COUNT(*) FROM SALE_ORDER_PROMOTION WHERE SALE_ORDER_ID = 50"));
        // The header amount follows the value given to orderInfo.setAmount.
        assertEquals(1, count(db, "SELECT COUNT(*) FROM SALE_ORDER WHERE SALE_ORDER_ID = 50 AND AMOUNT = 864000"));
    }

    /**
     * Reads the first column of the first row; the finally closes the cursor even when reading
     * fails.
     */
    private static int count(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }
}
