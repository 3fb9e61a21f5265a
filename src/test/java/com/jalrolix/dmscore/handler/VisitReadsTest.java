/*
 * Drives the loads of the customer visit steps through DmsRequestHandler.parseResponse, one
 * request code per step. The helpers supply the request plumbing and a fresh customer Bundle for
 * each call. Each test seeds one area: the stock count (its output feeds the next request, and a
 * save is read back), display programmes, key shop levels, and key shop photos with their report.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.ActivityRecord;
import com.jalrolix.dmscore.model.report.ProductPage;
import com.jalrolix.dmscore.model.report.RemainProduct;
import com.jalrolix.dmscore.model.report.SyncBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The visit steps' loads, each through its request with the Bundle its screen builds. */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class VisitReadsTest {

    /**
     * Returns the ResponseEvent's data; callers cast it to the model their request yields.
     */
    private static Object send(int code, Bundle args) throws Exception {
        ThreadState state = new ThreadState();
        state.requestCode = code;
        state.data = args;
        return ((com.jalrolix.dmscore.global.ResponseEvent) DmsRequestHandler.getInstance().parseResponse(state)).getData();
    }

    /**
     * A new Bundle on every call, so keys added by one request do not leak into the next; cusID is
     * a string here.
     */
    private static Bundle customer() {
        Bundle b = new Bundle();
        b.putString("cusID", "1001");
        b.putString("shopId", "10");
        b.putString("staffId", "101");
        return b;
    }

    @Test
    public void stockCheckListsTheProgrammeProductsAndEarlierCounts() throws Exception {
        // Programme 5 maps SP2 and SP1. SP3 is outside it but has an earlier count for customer
        // 1001 with ordinal 2.
        TestDatabase.create("1", "10",
                "INSERT INTO PRODUCT (PRODUCT_ID, PRODUCT_CODE, PRODUCT_NAME, CONVFACT, ORDER_INDEX, STATUS) VALUES "
                        + "(2001, 'SP1', 'Milk', 48, 1, 1), (2002, 'SP2', 'Yoghurt', 12, 2, 1), (2003, 'SP3', 'Soy', 6, 3, 1)",
                "INSERT INTO INVENTORY_PROGRAM (INVENTORY_PROGRAM_ID, INVENTORY_PROGRAM_CODE, FROM_DATE, STATUS) VALUES (5, 'KT5', '2026-01-01', 1)",
                "INSERT INTO INVENTORY_PROGRAM_SHOP_MAP (INVENTORY_PROGRAM_ID, SHOP_ID, FROM_DATE, STATUS) VALUES (5, 10, '2026-01-01', 1)",
                "INSERT INTO INVENTORY_PROGRAM_PRODUCT_MAP (INVENTORY_PROGRAM_ID, PRODUCT_ID, STATUS) VALUES (5, 2002, 1), (5, 2001, 1)",
                "INSERT INTO REMAIN_PRODUCT (REMAIN_PRODUCT_ID, CUSTOMER_ID, SHOP_ID, STAFF_ID, PRODUCT_ID, QUANTITY, ORDINAL, "
                        + "CREATE_DATE) VALUES (1, 1001, 10, 101, 2003, 4, 2, '2026-12-01 09:00:00')");
        // the screen asks for the customer's inventory programmes (663) and lists their products (36)
        Bundle list = customer();
        list.putInt("cusTypeID", 1);
        ArrayList<String> ids = new ArrayList<>();
        // Request 663 yields the customer's programmes, and their ids are collected as strings for
        // request 36.
        for (Object programme : (ArrayList<?>) send(663, list)) {
            ids.add(String.valueOf(((com.jalrolix.dmscore.model.InventoryItem) programme).getInventoryId()));
        }
        list.putStringArrayList("listInventoryId", ids);
        ProductPage page = (ProductPage) send(36, list);
        assertEquals(2, page.totalCount);
        // SP1 comes first by ORDER_INDEX, and its remainCount is expected to equal its CONVFACT of
        // 48.
        assertEquals("SP1 2001 48", page.products.get(0).productCode + " " + page.products.get(0).productId + " "
                + page.products.get(0).remainCount);
        // Request 599 reports the highest ordinal of the customer's earlier counts, here 2.
        assertEquals(2, ((Bundle) send(599, customer())).getInt("lastOrdinalRemain"));

        // the count saved from the listed product comes first among the earlier counts
        GlobalInfo.getInstance().getProfile().getUserInfo().setShopId("10");
        // The listed product is reused as the count to save, with quantity 7 and the next ordinal
        // 3.
        RemainProduct counted = page.products.get(0);
        counted.setCustomerId(1001);
        counted.setQuantity(7);
        counted.ordinal = 3;
        Bundle save = new Bundle();
        // Request 99 takes the counts as an ArrayList under "lstProductRemain".
        save.putSerializable("lstProductRemain", new ArrayList<>(Arrays.asList(counted)));
        send(99, save);
        ProductPage earlier = (ProductPage) send(681, customer());
        // Request 681 returns both counts: the new SP1 count first, then the older SP3 count.
        assertEquals(2, earlier.totalItems);
        assertEquals("SP1 7", earlier.items.get(0).productCode + " " + earlier.items.get(0).getQuantity());
        // The older count's create date is shown as day/month/year text.
        assertEquals("01/12/2026", earlier.items.get(1).getCreateDateText());
    }

    @Test
    public void displayVoteShowsTheCustomersProgrammeWithItsProductsAndPhotos() throws Exception {
        // Programme 7 has no RPT_DISPLAY_PROGRAM row for customer 1001, so only programme 6
        // applies. Its group lists SP2 before SP1, but ORDER_INDEX puts SP1 first.
        TestDatabase.create("1", "10",
                "INSERT INTO PRODUCT (PRODUCT_ID, PRODUCT_CODE, PRODUCT_NAME, ORDER_INDEX, STATUS) VALUES "
                        + "(2001, 'SP1', 'Milk', 1, 1), (2002, 'SP2', 'Yoghurt', 2, 1)",
                "INSERT INTO DISPLAY_PROGRAM (DISPLAY_PROGRAM_ID, DISPLAY_PROGRAM_CODE, DISPLAY_PROGRAM_NAME, FROM_DATE, STATUS) "
                        + "VALUES (6, 'TB6', 'Milk shelf', '2026-01-01', 1), (7, 'TB7', 'Not the customer''s', '2026-01-01', 1)",
                "INSERT INTO RPT_DISPLAY_PROGRAM (DISPLAY_PROGRAM_ID, CUSTOMER_ID, DISPLAY_PROGRAME_LEVEL_CODE) VALUES (6, 1001, 'A')",
                "INSERT INTO DISPLAY_PRODUCT_GROUP (DISPLAY_PRODUCT_GROUP_ID, DISPLAY_PROGRAM_ID, STATUS) VALUES (61, 6, 1)",
                "INSERT INTO DISPLAY_PRODUCT_GROUP_DTL (DISPLAY_PRODUCT_GROUP_ID, PRODUCT_ID, STATUS) VALUES (61, 2002, 1), (61, 2001, 1)",
                "INSERT INTO MEDIA_ITEM (OBJECT_ID, OBJECT_TYPE, MEDIA_TYPE, DISPLAY_PROGRAM_ID, url, STATUS, CREATE_DATE) "
                        + "VALUES (1001, 4, 0, 6, 'shelf.jpg', 1, '2026-12-01 09:00:00')");
        Bundle b = customer();
        // The first page starts at offset 0, and isGetCount asks for the total as well.
        b.putString("page", " limit 0,10");
        b.putBoolean("isGetCount", true);
        b.putInt("object_type", 4);
        // Request 172 returns the programmes with their level code, the first programme's
        // products, and the photos of object type 4.
        ActivityRecord record = (ActivityRecord) send(172, b);
        assertEquals(1, record.programs.size());
        assertEquals("TB6 A 6", record.programs.get(0).programCode + " " + record.programs.get(0).levelCode + " "
                + record.programs.get(0).displayProgramId);
        assertEquals("SP1 2001", record.products.get(0).productCode + " " + record.products.get(0).productId);
        assertEquals("shelf.jpg", record.photos.get(0).url);

        b.putString("displayProgramId", "6");
        // Request 67 pages one programme's products; offset 1 skips SP1, so SP2 is first and the
        // total stays 2.
        b.putString("page", " limit 1,10");
        ActivityRecord second = (ActivityRecord) send(67, b);
        assertEquals("2 SP2", second.totalCount + " " + second.products.get(0).productCode);
    }

    @Test
    public void keyShopRegisterShowsTheLevelsWithTheCustomersRegistration() throws Exception {
        // Gold is inserted before Silver, and only Gold is registered, by KS_CUSTOMER 4 with
        // status 2.
        TestDatabase.create("1", "10",
                "INSERT INTO KS (KS_ID, KS_CODE, NAME, FROM_DATE, STATUS) VALUES (801, 'KS801', 'Milk shelf', '2026-01-01', 1)",
                "INSERT INTO KS_SHOP_MAP (KS_ID, SHOP_ID, STATUS) VALUES (801, 10, 1)",
                "INSERT INTO KS_LEVEL (KS_LEVEL_ID, KS_ID, KS_LEVEL_CODE, NAME, AMOUNT, STATUS) VALUES "
                        + "(812, 801, 'L2', 'Gold', 5000000, 1), (811, 801, 'L1', 'Silver', 2000000, 1)",
                "INSERT INTO KS_CUSTOMER (KS_CUSTOMER_ID, KS_ID, CUSTOMER_ID, CYCLE_ID, STATUS) VALUES (4, 801, 1001, 12, 2)",
                "INSERT INTO KS_CUSTOMER_LEVEL (KS_CUSTOMER_LEVEL_ID, KS_CUSTOMER_ID, KS_LEVEL_ID, AMOUNT_LEVEL, MULTIPLIER) "
                        + "VALUES (9, 4, 812, 6000000, 1)");
        SyncBundle register = (SyncBundle) send(487, customer());
        assertEquals("Milk shelf", register.items.get(0).name);
        // Request 487 lists the key shop and its levels; Silver, which has the lower id, code and
        // amount, comes first.
        assertEquals("Silver Gold", register.signatures.get(0).levelInfo.name + " " + register.signatures.get(1).levelInfo.name);

        Bundle b = customer();
        b.putLong("keyShopId", 801);
        // keyShopId goes in as a long.
        SyncBundle levels = (SyncBundle) send(488, b);
        // Silver has no registration, so its multiplier is 0. Gold carries multiplier 1 and amount
        // 6000000. The customer row's id 4 shows on the first level too, and status 2 shows on the
        // second.
        assertEquals("0 1 6000000 4 2", levels.signatures.get(0).customerLevel.multiplier + " "
                + levels.signatures.get(1).customerLevel.multiplier + " " + levels.signatures.get(1).customerLevel.amountLevel
                + " " + levels.signatures.get(0).customer.ksCustomerId + " " + levels.signatures.get(1).customer.status);
    }

    @Test
    public void keyShopPhotosListTheRegisteredShopsAndThoseShortOfPhotos() throws Exception {
        // The photo is dated now, so it counts among the current photos.
        String today = com.jalrolix.dmscore.util.DateUtils.now();
        // The key shop wants at least two photos and has one, and the customer's Silver
        // registration is 2500000 with 500000 done.
        TestDatabase.create("1", "10",
                "INSERT INTO KS (KS_ID, KS_CODE, NAME, MIN_PHOTO_NUM, FROM_DATE, STATUS) VALUES (801, 'KS801', 'Milk shelf', 2, '2026-01-01', 1)",
                "INSERT INTO KS_LEVEL (KS_LEVEL_ID, KS_ID, NAME, AMOUNT, STATUS) VALUES (811, 801, 'Silver', 2000000, 1)",
                "INSERT INTO KS_CUSTOMER (KS_CUSTOMER_ID, KS_ID, CUSTOMER_ID, STATUS, TOTAL_REWARD_MONEY_DONE) VALUES (4, 801, 1001, 1, 500000)",
                "INSERT INTO KS_CUSTOMER_LEVEL (KS_CUSTOMER_LEVEL_ID, KS_CUSTOMER_ID, KS_LEVEL_ID, AMOUNT_LEVEL, MULTIPLIER) "
                        + "VALUES (9, 4, 811, 2500000, 1)",
                "INSERT INTO MEDIA_ITEM (OBJECT_ID, OBJECT_TYPE, MEDIA_TYPE, DISPLAY_PROGRAM_ID, url, STATUS, CREATE_DATE) "
                        + "VALUES (1001, 4, 0, 801, 'ks.jpg', 1, '" + today + "')");
        Bundle b = customer();
        b.putBoolean("getTotalPage", true);
        com.jalrolix.dmscore.model.report.StockCart cart = (com.jalrolix.dmscore.model.report.StockCart) send(483, b);
        // Request 483 returns the registered key shop with a photo count of 1 and that photo's
        // url.
        assertEquals("Milk shelf 1 ks.jpg", cart.items.get(0).name + " " + cart.stock.itemCount + " " + cart.stock.items.get(0).url);

        b.putStringArrayList("lstKeyShopId", new ArrayList<>(Arrays.asList("801")));
        ArrayList<com.jalrolix.dmscore.model.CustomerEntry> missing = (ArrayList<com.jalrolix.dmscore.model.CustomerEntry>) send(486, b);
        // Request 486 checks only the key shops listed under lstKeyShopId, and reports KS801 with
        // one photo of the two it needs.
        assertEquals("KS801 1/2", missing.get(0).ksCode + " " + missing.get(0).photoCountReserve + "/" + missing.get(0).minPhotoNum);

        com.jalrolix.dmscore.model.report.AttendanceRecord report = (com.jalrolix.dmscore.model.report.AttendanceRecord) send(593, customer());
        // Request 593 reports the registered level, its registered amount from AMOUNT_LEVEL, and
        // the amount done from TOTAL_REWARD_MONEY_DONE.
        assertEquals("KS801 Silver 2500000 500000", report.customers.get(0).keyShop.ksCode + " " + report.customers.get(0).levelName
                + " " + (long) report.customers.get(0).amountRegister + " " + (long) report.customers.get(0).amountDone);
    }
}
