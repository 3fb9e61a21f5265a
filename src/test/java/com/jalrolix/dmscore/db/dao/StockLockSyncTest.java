/*
 * Inserts a stock lock through StockLockDao next to a seeded one, then checks the stored columns
 * and the id sequence. It builds the lock's INSERTORUPDATE request and queues it as a LOG entry
 * with status "0". The queue is read back through SqlUtils, which the test expects to share the
 * database TestDatabase.create returned. Marking the entry status "2" empties the queue.
 */
package com.jalrolix.dmscore.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.LogEntry;
import com.jalrolix.dmscore.model.StockLock;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * A van stock lock made on the device: written to STOCK_LOCK with an id from TABLE_ID, turned into
 * its sync row, and queued in LOG for the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StockLockSyncTest {

    @Test
    public void lockIsStoredAndQueuedAsItsSyncRow() throws Exception {
        // Lock 40 already exists, so it sets the starting point for the ids the DAO hands out.
        SQLiteDatabase db = TestDatabase.create("2", "15",
                "INSERT INTO STOCK_LOCK (STOCK_LOCK_ID, VAN_LOCK, STAFF_ID, SHOP_ID) VALUES (40, 0, 9, 15)");

        StockLock lock = new StockLock();
        lock.staffId = 7;
        lock.shopId = 15;
        lock.vanLock = 1;
        lock.createDate = "2026-12-13 08:00:00";
        lock.createUser = "nvbh07";
        new StockLockDao(db).insertNew(lock);

        // the id follows the largest one already in STOCK_LOCK
        assertEquals(41, lock.stockLockId);
        // The row is read back with raw SQL, so the check does not go through the DAO's own read
        // path.
        Cursor c = db.rawQuery("SELECT VAN_LOCK, STAFF_ID, CREATE_USER FROM STOCK_LOCK WHERE STOCK_LOCK_ID = ?",
                new String[] { "41" });
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        assertEquals(7, c.getInt(1));
        assertEquals("nvbh07", c.getString(2));
        c.close();
        // the next lock made on the device takes the following id
        StockLock second = new StockLock();
        second.staffId = 8;
        second.shopId = 15;
        new StockLockDao(db).insertNew(second);
        assertEquals(42, second.stockLockId);

        SqlRequest row = lock.buildInsertOrUpdateQuery();
        assertEquals("INSERTORUPDATE", row.getString("type"));
        assertEquals("STOCK_LOCK", row.getString("tableName"));
        ParamList params = row.getParamList("listParam");
        // The request lists the id first, then VAN_LOCK, then STAFF_ID at index 2. Its single
        // where parameter is checked further down to hold id 41.
        assertEquals("STOCK_LOCK_ID", params.get(0).getString("column"));
        assertEquals(41, params.get(0).getLong("value"));
        assertEquals("VAN_LOCK", params.get(1).getString("column"));
        assertEquals(1, params.get(1).getInt("value"));
        assertEquals(7, params.get(2).getInt("value"));
        assertEquals(1, row.getParamList("listWhereParam").length());

        ParamList listSql = new ParamList();
        listSql.add(row);
        LogEntry log = new LogEntry();
        log.setTableName(BaseEntity.TableName.LOG);
        log.user = "log-1";
        // The description holds the request list as JSON text; below it is parsed back with new
        // ParamList to reach the queued request.
        log.description = listSql.toString();
        log.status = "0";
        log.createDate = "2026-12-13 08:00:01";
        ArrayList<BaseEntity> rows = new ArrayList<BaseEntity>();
        rows.add(log);
        SqlUtils.getInstance().insertRecordListInTransaction(rows);

        ArrayList<LogEntry> open = SqlUtils.getInstance().getOpenRecords();
        assertEquals(1, open.size());
        SqlRequest queued = new ParamList(open.get(0).description).get(0);
        assertEquals("STOCK_LOCK", queued.getString("tableName"));
        assertEquals(41, queued.getParamList("listWhereParam").get(0).getLong("value"));
        // Status "0" makes the entry open, so both getOpenRecords and the sync summary count it.
        assertEquals(1, SqlUtils.getInstance().getSyncStatus().pendingCount);

        // once sent, the row leaves the queue
        log.status = "2";
        SqlUtils.getInstance().updateLog(log);
        assertEquals(0, SqlUtils.getInstance().getOpenRecords().size());
        // With nothing pending, getSyncStatus returns null rather than a summary with a zero
        // count.
        assertEquals(null, SqlUtils.getInstance().getSyncStatus());
    }
}
