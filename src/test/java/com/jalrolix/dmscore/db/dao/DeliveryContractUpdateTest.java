/*
 * Two cases for updateEquipForm. A known delivery record gets its new status and a new form
 * history row, which are checked by reading the same database back; for an unknown record the call
 * returns false and the history table stays empty.
 */
package com.jalrolix.dmscore.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.model.DeliveryContractInfo;
import com.jalrolix.dmscore.model.EquipFormHistory;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Confirming a delivery contract (request 620): the contract's new delivery status and its form
 * history row are stored locally from the same statements that go to the server; an unknown
 * contract stores nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryContractUpdateTest {

    /**
     * Returns the first column of the first row as text, or null when the query gives no row; the
     * cursor is closed in finally even when reading fails.
     */
    private static String one(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Fills a history form for the given record with status 2, record type 0, staff 7 and fixed
     * dates, so both tests send the same form apart from the id.
     */
    private static EquipFormHistory history(long contractId) {
        EquipFormHistory form = new EquipFormHistory();
        form.recordId = contractId;
        form.recordType = 0;
        form.recordStatus = 2;
        form.actDate = "2026-12-13 10:00:00";
        form.createDate = "2026-12-13 10:00:00";
        form.createUser = "GS01";
        form.staffId = 7;
        return form;
    }

    @Test
    public void storesTheStatusAndTheHistoryRow() throws Exception {
        // Record 31 starts at delivery status 0, and history row 80 already exists, so the new
        // row's id is expected one above it.
        SQLiteDatabase db = TestDatabase.create("2", "15",
                "INSERT INTO EQUIP_DELIVERY_RECORD (EQUIP_DELIVERY_RECORD_ID, DELIVERY_STATUS) VALUES (31, 0)",
                "INSERT INTO EQUIP_FORM_HISTORY (EQUIP_FORM_HISTORY_ID, RECORD_ID) VALUES (80, 30)");
        DeliveryContractInfo contract = new DeliveryContractInfo();
        contract.equipDeliveryRecordId = 31;
        contract.deliveryStatus = 2;
        EquipFormHistory form = history(31);

        // A record that exists makes the call return true.
        assertTrue(SqlUtils.getInstance().updateEquipForm(contract, form));

        assertEquals("2", one(db, "SELECT DELIVERY_STATUS FROM EQUIP_DELIVERY_RECORD WHERE EQUIP_DELIVERY_RECORD_ID = 31"));
        // The call writes the new history id back into the form: 81, one above the highest
        // existing id, 80.
        assertEquals(81, form.equipFormHistoryId);
        // Record id, status and staff id are joined with '|' so that one query checks all three:
        // "31|2|7".
        assertEquals("31|2|7", one(db, "SELECT RECORD_ID || '|' || RECORD_STATUS || '|' || STAFF_ID "
                + "FROM EQUIP_FORM_HISTORY WHERE EQUIP_FORM_HISTORY_ID = 81"));
    }

    @Test
    public void anUnknownContractStoresNothing() throws Exception {
        // No rows are inserted, so record 99 cannot be found.
        SQLiteDatabase db = TestDatabase.create("2", "15");
        DeliveryContractInfo contract = new DeliveryContractInfo();
        contract.equipDeliveryRecordId = 99;
        contract.deliveryStatus = 2;

        assertFalse(SqlUtils.getInstance().updateEquipForm(contract, history(99)));

        // A count of 0 shows that no history row was written when the update failed.
        assertEquals("0", one(db, "SELECT COUNT(*) FROM EQUIP_FORM_HISTORY"));
    }
}
