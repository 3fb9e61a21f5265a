/*
 * Builds shop 15 under shop 10 and five inventory records with their shop links, calls
 * getReportSelection for shop 15, and checks that only KK01 and KK02 come back, KK02 first.
 */
package com.jalrolix.dmscore.db.dao;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.model.report.ReportSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The equipment inventory records a shop can carry out (request 148): the active records in force
 * today that are assigned to the shop or to a shop above it, newest first, each once.
 */
@RunWith(RobolectricTestRunner.class)
public class EquipInventoryRecordsTest {

    /**
     * Every record has TYPE '1' and the name "Count " plus its code; a null to-date is written as
     * SQL NULL, which leaves the record open-ended.
     */
    private static String record(int id, String code, String from, String to, int status) {
        return "INSERT INTO EQUIP_STATISTIC_RECORD (EQUIP_STATISTIC_RECORD_ID, CODE, NAME, FROM_DATE, TO_DATE, RECORD_STATUS, TYPE) VALUES ("
                + id + ", '" + code + "', 'Count " + code + "', '" + from + "', "
                + (to == null ? "NULL" : "'" + to + "'") + ", " + status + ", '1')";
    }

    /**
     * Links a record to one shop through UNIT_ID.
     */
    private static String unit(int recordId, int shopId) {
        return "INSERT INTO EQUIP_STATISTIC_UNIT (EQUIP_STATISTIC_RECORD_ID, UNIT_ID) VALUES (" + recordId + ", " + shopId + ")";
    }

    @Test
    public void listsTheRecordsOfTheShopAndItsParents() throws Exception {
        // KK03 ended on 2024-12-31, KK04 has record status 0 and KK05 is linked only to shop 99,
        // so all three drop out. KK01 is linked to both 15 and 10 yet is listed once, and KK02 is
        // listed through the parent shop 10 alone.
        TestDatabase.create("3", "15",
                "INSERT INTO SHOP (SHOP_ID, PARENT_SHOP_ID, STATUS) VALUES (15, 10, 1)",
                "INSERT INTO SHOP (SHOP_ID, PARENT_SHOP_ID, STATUS) VALUES (10, NULL, 1)",
                record(1, "KK01", "2024-01-01", null, 1),
                record(2, "KK02", "2025-06-01", "2099-12-31", 1),
                record(3, "KK03", "2024-01-01", "2024-12-31", 1),
                record(4, "KK04", "2024-01-01", null, 0),
                record(5, "KK05", "2024-01-01", null, 1),
                unit(1, 15), unit(1, 10), unit(2, 10), unit(3, 15), unit(4, 15), unit(5, 99));

        Bundle filter = new Bundle();
        filter.putString("shopId", "15");
        ReportSelection data = SqlUtils.getInstance().getReportSelection(filter);

        assertEquals(2, data.getFilters().size());
        // KK02, which starts on 2025-06-01, comes before KK01, which starts on 2024-01-01.
        assertEquals("KK02", data.getFilters().get(0).code);
        // The second entry is KK01, with id 1 and its generated name.
        assertEquals(1, data.getFilters().get(1).id);
        assertEquals("Count KK01", data.getFilters().get(1).name);
    }
}
