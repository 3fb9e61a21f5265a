/*
 * Robolectric tests that seed a test database with equipment, groups and categories and then call
 * SqlUtils' device queries with Bundle filters. They check which devices a customer's stock
 * yields, their joined group and category names, and the row total. Each test builds its own
 * database through TestDatabase.create before querying.
 */
package com.jalrolix.dmscore.db.dao;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.model.report.InventoryDeviceList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The equipment a customer holds (request 391, reporting lost equipment): the active equipment in
 * the customer's stock that is in use and not being traded, with its group and category.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerEquipmentTest {

    /**
     * Builds one EQUIPMENT insert with group 20, stock type 2, status 1 and serial "SN" plus the
     * id; a null firstUse becomes SQL NULL, so equipment(2, "TB02", 1001, 4, 0, null) stores no
     * first-use date.
     */
    private static String equipment(int id, String code, int stockId, int usage, int trade, String firstUse) {
        return "INSERT INTO EQUIPMENT (EQUIP_ID, CODE, SERIAL, EQUIP_GROUP_ID, STOCK_ID, STOCK_TYPE, USAGE_STATUS, TRADE_STATUS, STATUS, FIRST_DATE_IN_USE) VALUES ("
                + id + ", '" + code + "', 'SN" + id + "', 20, " + stockId + ", 2, " + usage + ", " + trade + ", 1, "
                + (firstUse == null ? "NULL" : "'" + firstUse + "'") + ")";
    }

    @Test
    public void listsTheEquipmentInTheCustomersStock() throws Exception {
        // Each of rows 3 to 6 differs from row 1 in one field only, so each one checks a single
        // exclusion.
        TestDatabase.create("1", "15",
                "INSERT INTO EQUIP_CATEGORY (EQUIP_CATEGORY_ID, CODE, NAME, STATUS) VALUES (30, 'TU', 'Fridge', 1)",
                "INSERT INTO EQUIP_GROUP (EQUIP_GROUP_ID, EQUIP_CATEGORY_ID, CODE, NAME, STATUS) VALUES (20, 30, 'TU1', 'Fridge 1 door', 1)",
                equipment(1, "TB01", 1001, 3, 0, "2024-01-01"),
                equipment(2, "TB02", 1001, 4, 0, null),
                // being traded, not in use, in the future, another customer
                equipment(3, "TB03", 1001, 3, 1, "2024-01-01"),
                equipment(4, "TB04", 1001, 1, 0, "2024-01-01"),
                equipment(5, "TB05", 1001, 3, 0, "2099-01-01"),
                equipment(6, "TB06", 1002, 3, 0, "2024-01-01"));

        Bundle filter = new Bundle();
        filter.putInt("page", 1);
        filter.putBoolean("getTotalPage", true);
        filter.putLong("cusID", 1001);
        InventoryDeviceList data = SqlUtils.getInstance().getInventoryDevices(filter);

        // With getTotalPage true, the total is counted and must equal the two listed rows, TB01
        // and TB02.
        assertEquals(2, data.totalRow);
        assertEquals(2, data.deviceList.size());
        assertEquals("TB01", data.deviceList.get(0).code);
        assertEquals("SN1", data.deviceList.get(0).serial);
        assertEquals("Fridge 1 door", data.deviceList.get(0).equipGroupName);
        // The group and category names come from joining the device's group 20 to category 30.
        assertEquals("Fridge", data.deviceList.get(0).equipCategoryName);
        // Usage 4 is listed as well as 3, while TB04 with usage 1 is left out.
        assertEquals(4, data.deviceList.get(1).usageStatus);
    }

    @Test
    public void countsTheWholeListWhenNoPageIsAsked() throws Exception {
        TestDatabase.create("1", "15",
                "INSERT INTO EQUIP_CATEGORY (EQUIP_CATEGORY_ID, CODE, NAME, STATUS) VALUES (30, 'TU', 'Fridge', 1)",
                "INSERT INTO EQUIP_GROUP (EQUIP_GROUP_ID, EQUIP_CATEGORY_ID, CODE, NAME, STATUS) VALUES (20, 30, 'TU1', 'Fridge 1 door', 1)",
                equipment(1, "TB01", 1001, 3, 0, null));
        Bundle held = new Bundle();
        held.putBoolean("getTotalPage", true);
        held.putLong("cusID", 1001);
        // No "page" key is given, yet the total still counts the one device.
        assertEquals(1, SqlUtils.getInstance().getInventoryDevices(held).totalRow);

        // and the devices to count (request 397), none without a count period
        Bundle toCount = new Bundle();
        toCount.putBoolean("getTotalPage", true);
        // This query takes the customer id as a string, unlike the long used for
        // getInventoryDevices above.
        toCount.putString("cusID", "1001");
        toCount.putString("staffId", "101");
        toCount.putString("shopId", "15");
        // No count period is seeded, so the devices to count total 0 even though the customer
        // holds a device.
        assertEquals(0, SqlUtils.getInstance().getInventoryDeviceList(toCount).totalRow);
    }
}
