/*
 * Checks SqlUtils.saveStockLock and getStockLock for one staff in one shop. The first save inserts
 * a row and gives the object an id. A second save for the same staff and shop is expected to
 * update that row. Another staff's existing lock is read last to show it was left alone.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.StockLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Locking the van stock (request 350): the staff's first lock in the shop adds a row, a later one
 * changes that row's lock state and keeps its id.
 */
@RunWith(RobolectricTestRunner.class)
public class StockLockSaveTest {

    /**
     * Builds a lock for staff 101 in shop 10; only the lock state and the date differ between
     * calls.
     */
    private static StockLock lock(int vanLock, String date) {
        StockLock lock = new StockLock();
        lock.shopId = 10;
        lock.staffId = 101;
        lock.vanLock = vanLock;
        lock.createDate = date;
        lock.createUser = "nv101";
        return lock;
    }

    @Test
    public void addsTheLockThenChangesIt() throws Exception {
        // Row 7 belongs to staff 102 and must keep VAN_LOCK 1 through both saves.
        TestDatabase.create("1", "10",
                "INSERT INTO STOCK_LOCK (STOCK_LOCK_ID, VAN_LOCK, STAFF_ID, SHOP_ID, CREATE_DATE) VALUES (7, 1, 102, 10, '2026-01-01 08:00:00')");

        StockLock first = lock(1, "2026-12-01 17:00:00");
        // The first save only has to return a positive value.
        assertEquals(1, SqlUtils.getInstance().saveStockLock(first) > 0 ? 1 : 0);
        StockLock second = lock(0, "2026-12-02 07:00:00");
        SqlUtils.getInstance().saveStockLock(second);

        // The second save finds the existing row and writes its id back into the object instead of
        // inserting a new row.
        assertEquals(first.stockLockId, second.stockLockId);
        // On update, the date passed as createDate is moved to updateDate and createDate is
        // cleared.
        assertEquals(null, second.createDate);
        assertEquals("2026-12-02 07:00:00", second.updateDate);
        Bundle key = new Bundle();
        key.putString("shopId", "10");
        key.putString("staffId", "101");
        // Locks are looked up by shop and staff ids passed as strings.
        StockLock stored = SqlUtils.getInstance().getStockLock(key);
        assertEquals(0, stored.vanLock);
        assertEquals(first.stockLockId, stored.stockLockId);
        key.putString("staffId", "102");
        assertEquals(1, SqlUtils.getInstance().getStockLock(key).vanLock);
    }
}
