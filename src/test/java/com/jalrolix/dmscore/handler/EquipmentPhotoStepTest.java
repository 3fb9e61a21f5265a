/*
 * Seeds a shop, a fridge group and three fridges, then checks two SqlUtils queries the photo step
 * makes. The first reads the customer's equipment, the shop's allowed distance and a page of the
 * first equipment's photos. The second returns the equipment in a given id list that has no photo
 * dated today. The fixture ties each MEDIA_ITEM row to the customer through OBJECT_ID and to a
 * fridge through DISPLAY_PROGRAM_ID, which matches EQUIP_ID.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.report.ImageListResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The visit's equipment photo step: the first load (601) lists the equipment the customer holds,
 * the distance the shop allows and the first equipment's photos; leaving the step (603) names
 * the equipment that has no photo of today. Through SqlUtils with the screen's Bundles.
 */
@RunWith(RobolectricTestRunner.class)
public class EquipmentPhotoStepTest {

    @Test
    public void customersEquipmentIsListedAndTheOnesWithoutTodaysPhotoNamed() throws Exception {
        // Fridges 5 and 6 sit in stock 100, the customer id sent below, so fridge 7 in stock 101
        // must be left out. The photo of 5 takes SQLite's local now, so it counts as today on any
        // run date. The photo of 6 keeps a fixed old date.
        TestDatabase.create("1", "15",
                "INSERT INTO SHOP (SHOP_ID, DISTANCE_ORDER) VALUES (15, 300)",
                "INSERT INTO EQUIP_CATEGORY (EQUIP_CATEGORY_ID, NAME, STATUS) VALUES (1, 'Fridge', 1)",
                "INSERT INTO EQUIP_GROUP (EQUIP_GROUP_ID, EQUIP_CATEGORY_ID, NAME, STATUS) VALUES (1, 1, 'Small fridge', 1)",
                "INSERT INTO EQUIPMENT (EQUIP_ID, EQUIP_GROUP_ID, CODE, STOCK_ID, STOCK_TYPE, STATUS, TRADE_STATUS, USAGE_STATUS) VALUES (5, 1, 'TB05', 100, 2, 1, 0, 3)",
                "INSERT INTO EQUIPMENT (EQUIP_ID, EQUIP_GROUP_ID, CODE, STOCK_ID, STOCK_TYPE, STATUS, TRADE_STATUS, USAGE_STATUS) VALUES (6, 1, 'TB06', 100, 2, 1, 0, 4)",
                // another customer's fridge
                "INSERT INTO EQUIPMENT (EQUIP_ID, EQUIP_GROUP_ID, CODE, STOCK_ID, STOCK_TYPE, STATUS, TRADE_STATUS, USAGE_STATUS) VALUES (7, 1, 'TB07', 101, 2, 1, 0, 3)",
                "INSERT INTO MEDIA_ITEM (OBJECT_ID, OBJECT_TYPE, MEDIA_TYPE, STATUS, DISPLAY_PROGRAM_ID, URL, CREATE_DATE) "
                        + "VALUES (100, 11, 0, 1, 5, '/a.jpg', strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime'))",
                "INSERT INTO MEDIA_ITEM (OBJECT_ID, OBJECT_TYPE, MEDIA_TYPE, STATUS, DISPLAY_PROGRAM_ID, URL, CREATE_DATE) "
                        + "VALUES (100, 11, 0, 1, 6, '/b.jpg', '2020-01-01 10:00:00')");

        Bundle first = new Bundle();
        first.putString("cusID", "100");
        first.putString("shopId", "15");
        first.putString("staffId", "7");
        first.putBoolean("getTotalPage", true);
        first.putInt("max_image_per_page", 10);
        first.putInt("page", 0);
        ImageListResponse step = SqlUtils.getInstance().getCustomerEquipmentPhotos(first);
        // Only TB05 and TB06 are expected, because TB07's STOCK_ID is 101.
        assertEquals(2, step.equipmentList.size());
        assertEquals(300, step.allowedDistance, 0);
        // One image and not two: only the first fridge's photos are read, and TB05 has just
        // /a.jpg.
        assertEquals(1, step.albumInfo.totalImage);
        assertEquals("/a.jpg", step.albumInfo.imageList.get(0).url);

        // TB06's only photo is an old one
        Bundle leave = new Bundle();
        leave.putString("cusID", "100");
        // The list holds fridge ids as strings, 5 and 6, whatever the key's name.
        leave.putStringArrayList("lstKeyShopId", new ArrayList<>(Arrays.asList("5", "6")));
        assertEquals(1, SqlUtils.getInstance().getEquipmentsWithoutPhoto(leave).size());
        // TB05's photo is from today, so TB06 is the only one named.
        assertEquals("TB06", SqlUtils.getInstance().getEquipmentsWithoutPhoto(leave).get(0).getCode());
        leave.putStringArrayList("lstKeyShopId", new ArrayList<>(Arrays.asList("5")));
        // Once TB06 is dropped from the list, nothing is missing, and the call gives an empty
        // list, not null.
        assertTrue(SqlUtils.getInstance().getEquipmentsWithoutPhoto(leave).isEmpty());
    }
}
