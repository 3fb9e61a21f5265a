/*
 * Exercises the visit screens' writes while the device is offline: each test fills a Bundle the
 * way its screen does and passes it, with a request code, straight to
 * DmsRequestHandler.parseResponse. It then reads the written rows back with row() and the
 * statements waiting for upload with queued(). offline() runs before each test and sets the shared
 * state these writes depend on: the local database, the profile's shop and user name, and no
 * active network. The expected rows and statement lists are all derived from that setup.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.ProgramProductDetail;
import com.jalrolix.dmscore.model.report.KsRecord;
import com.jalrolix.dmscore.model.report.ProductFilter;
import com.jalrolix.dmscore.model.report.RemainProduct;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The visit's writes, each through its request with the Bundle its screen builds, offline: the
 * rows are written here and their statements wait in LOG for the server.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitWritesTest {

    /**
     * Seeds one key-shop customer (KS_CUSTOMER_ID 4, status 3) with one level row (level 5, amount
     * 100), which the registration test later replaces.
     */
    @Before
    public void offline() throws Exception {
        TestDatabase.create("1", "10",
                "INSERT INTO KS_CUSTOMER (KS_CUSTOMER_ID, KS_ID, CUSTOMER_ID, CYCLE_ID, STATUS) VALUES (4, 2, 1002, 7, 3)",
                "INSERT INTO KS_CUSTOMER_LEVEL (KS_CUSTOMER_LEVEL_ID, KS_CUSTOMER_ID, KS_LEVEL_ID, AMOUNT_LEVEL, MULTIPLIER) VALUES (9, 4, 5, 100, 1)");
        // The handlers take SHOP_ID and UPDATE_USER from the profile rather than from the Bundle,
        // so the expected rows below contain 10 and this user name.
        GlobalInfo.getInstance().getProfile().getUserInfo().setShopId("10");
        GlobalInfo.getInstance().getProfile().getUserInfo().setUserName("nvbh01");
        // With no active network the requests write locally and queue their statements instead of
        // contacting the server.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * The result is read synchronously, so the assertions that follow rely on all writes having
     * finished when parseResponse returns.
     */
    private static ResponseEvent send(int code, Bundle args) throws Exception {
        ThreadState state = new ThreadState();
        state.requestCode = code;
        state.data = args;
        return (ResponseEvent) DmsRequestHandler.getInstance().parseResponse(state);
    }

    /**
     * Renders the query result as comma-separated columns with ';' after each row. For example,
     * one row of six columns gives "1001,101,10,3,12,2;", no rows give "", and a NULL column
     * appears as "null".
     */
    private static String row(String sql) {
        Cursor c = SqlUtils.getInstance().getDatabase().rawQuery(sql, null);
        try {
            StringBuilder b = new StringBuilder();
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    b.append(i == 0 ? "" : ",").append(c.getString(i));
                }
                b.append(';');
            }
            return b.toString();
        } finally {
            c.close();
        }
    }

    /** The statements of the one request waiting in LOG, as "type table" each. */
    private static String queued() throws Exception {
        // Reads only the first open record, so each test must leave exactly one queued request;
        // get(0) throws if nothing was queued.
        ParamList sql = new ParamList(new JSONObject(SqlUtils.getInstance().getOpenRecords().get(0).description)
                .getString("listSql"));
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < sql.size(); i++) {
            b.append(sql.get(i).getString("type")).append(' ').append(sql.get(i).getString("tableName")).append(';');
        }
        return b.toString();
    }

    @Test
    public void stockCountIsWrittenAndQueued() throws Exception {
        RemainProduct product = new RemainProduct();
        product.productId = 3;
        product.setCustomerId(1001);
        product.setStaffId(101);
        product.setQuantity(12);
        product.ordinal = 2;
        ArrayList<RemainProduct> counted = new ArrayList<>();
        counted.add(product);
        Bundle b = new Bundle();
        b.putSerializable("lstProductRemain", counted);

        // The product never sets a shop, so the 10 in the expected row comes from the profile set
        // in offline().
        assertEquals(200, send(99, b).getCode());
        assertEquals("1001,101,10,3,12,2;",
                row("SELECT CUSTOMER_ID, STAFF_ID, SHOP_ID, PRODUCT_ID, QUANTITY, ORDINAL FROM REMAIN_PRODUCT WHERE REMAIN_PRODUCT_ID = 1"));
        assertEquals("INSERT REMAIN_PRODUCT;", queued());
    }

    @Test
    public void displayVoteIsWrittenAndQueued() throws Exception {
        ProductFilter filter = new ProductFilter();
        ProgramProductDetail detail = new ProgramProductDetail();
        detail.customerId = 1001;
        detail.staffId = 101;
        detail.productId = 3;
        detail.status = 1;
        detail.displayProgramId = 6;
        detail.quantity = 4;
        detail.createDate = "2026-12-14";
        filter.getProducts().add(detail);
        Bundle b = new Bundle();
        b.putSerializable("displayProgramProduct", filter);

        // The query has no WHERE clause, so the single expected row also proves that only one vote
        // row was written, with id 1.
        assertEquals(200, send(86, b).getCode());
        assertEquals("1,1001,6,3,4;",
                row("SELECT DISPLAY_PROGRAM_VOTE_ID, CUSTOMER_ID, DISPLAY_PROGRAM_ID, PRODUCT_ID, QUANTITY FROM DISPLAY_PROGRAM_VOTE"));
        assertEquals("INSERT DISPLAY_PROGRAM_VOTE;", queued());
    }

    @Test
    public void keyShopRegistrationReplacesTheLevelAndWaitsForApproval() throws Exception {
        // as the 488 reply leaves the customer's registered level and KeyShopRegisterView the new one
        KsRecord level = new KsRecord();
        // Points at the seeded KS_CUSTOMER row 4 and carries level 6 and amount 250 in place of
        // the seeded level 5 and amount 100.
        level.customer.ksCustomerId = 4;
        level.customer.ksId = 2;
        level.customer.cycleId = 7;
        level.customerLevel.levelId = 6;
        level.customerLevel.amountLevel = 250;
        level.customerLevel.multiplier = 1;
        ArrayList<KsRecord> levels = new ArrayList<>();
        levels.add(level);
        Bundle b = new Bundle();
        b.putString("cusID", "1002");
        b.putString("shopId", "10");
        b.putString("staffId", "101");
        b.putSerializable("lstLevelOfKeyShop", levels);

        // Status goes from the seeded 3 to 2 and UPDATE_USER comes from the profile. The level
        // query returns one row, so the old level was replaced rather than added to, and the queue
        // deletes the old level rows before inserting the new one.
        assertEquals(200, send(489, b).getCode());
        assertEquals("2,nvbh01;", row("SELECT STATUS, UPDATE_USER FROM KS_CUSTOMER WHERE KS_CUSTOMER_ID = 4"));
        assertEquals("6,250,1;", row("SELECT KS_LEVEL_ID, AMOUNT_LEVEL, MULTIPLIER FROM KS_CUSTOMER_LEVEL WHERE KS_CUSTOMER_ID = 4"));
        assertEquals("INSERTORUPDATE KS_CUSTOMER;DELETE KS_CUSTOMER_LEVEL;INSERT KS_CUSTOMER_LEVEL;", queued());
    }
}
