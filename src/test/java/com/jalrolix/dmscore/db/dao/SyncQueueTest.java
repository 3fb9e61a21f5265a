/*
 * Queues three LOG entries through SqlUtils, two open and one already sent. It then follows the
 * open ones through an answered status and then through closing.
 */
package com.jalrolix.dmscore.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.model.LogEntry;
import com.jalrolix.dmscore.model.SystemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The LOG queue as BaseController and TransactionProcessManager use it: a request saved while
 * offline waits in the queue until the server's answer marks it sent, and an out-of-date one is
 * closed.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncQueueTest {

    /**
     * Builds an entry with a fixed empty request list and level 1. user is overwritten with the
     * given id so the entries can be told apart in the results.
     */
    private static LogEntry log(String id, String status, String createDate) {
        LogEntry log = new LogEntry("u", "{\"listSql\":[]}", status, "15", createDate, "NV07", 1,
                null, 0, null);
        log.user = id;
        return log;
    }

    @Test
    public void savedRequestsWaitUntilSentOrClosed() throws Exception {
        TestDatabase.create("2", "15");
        SqlUtils sql = SqlUtils.getInstance();
        // Inserted out of time order: "a" is older than "b" although saved after it. "c", with
        // status "2", never shows as open.
        sql.insertLog(log("b", "0", "2026-12-13 09:00:00"));
        sql.insertLog(log("a", "0", "2026-12-13 08:00:00"));
        sql.insertLog(log("c", "2", "2026-12-13 07:00:00"));

        ArrayList<LogEntry> open = sql.getOpenRecords();
        assertEquals(2, open.size());
        // oldest first, with the fields as saved
        assertEquals("a", open.get(0).user);
        assertEquals("{\"listSql\":[]}", open.get(0).description);
        assertEquals(1, open.get(0).level);
        assertEquals(2, sql.getSyncStatus().pendingCount);

        // the server answered 244 for "a": it stays in the queue for a later run
        LogEntry a = open.get(0);
        a.status = "4";
        a.logKey = "2026-12-13 10:00:00";
        sql.updateLog(a);
        // Status "4" takes "a" out of getOpenRecords, yet the summary below still counts both
        // entries as pending.
        assertEquals(1, sql.getOpenRecords().size());
        SystemInfo summary = sql.loadDatabaseSummary();
        assertEquals(2, summary.pendingCount);

        // out-of-date records are closed and never sent
        sql.updateLogsWithStateClose(new ArrayList<LogEntry>(summary.logEntries));
        assertEquals(0, sql.getOpenRecordsThird().size());
        assertNull(sql.getSyncStatus());
    }
}
