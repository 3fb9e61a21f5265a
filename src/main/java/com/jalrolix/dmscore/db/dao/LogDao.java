/*
 * Maps LogEntry objects to and from rows of the LOG table and reads the queue by status. insert
 * writes every column through toValues, while update and updateWithExtra rewrite only status,
 * update date and update content of the row whose LOG_ID equals the entry's user field. closeLogs
 * marks entries CLOSED and goes through update, so closed rows drop out of the PENDING set that
 * getLogsByStatus and countPending read. fromCursor is the read mirror of toValues, so the two
 * must change together.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.LogEntry;
import com.jalrolix.dmscore.util.CursorUtils;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The sync queue, table LOG: one row for each batch of changes (a request to the server), keyed by
 * its log id. Status "0" new, "1" failed, "2" sent, "3" and "4" to be sent again, "5" closed
 * without sending.
 */
public class LogDao extends BaseDao {
    /**
     * Column names shared by toValues, fromCursor, the update methods and the queries.
     */
    public static final String LOG_ID = "LOG_ID";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String STATUS = "STATUS";
    public static final String IP_ADDRESS = "IP_ADDRESS";
    public static final String CREATE_DATE = "CREATE_DATE";
    public static final String UPDATE_DATE = "UPDATE_DATE";
    public static final String CONTENT = "CONTENT";
    public static final String UPDATE_CONTENT = "UPDATE_CONTENT";
    public static final String LEVEL = "LEVEL";
    public static final String EXTRA = "EXTRA";
    public static final String CATEGORY = "CATEGORY";
    public static final String DETAIL = "DETAIL";
    /** Statuses of the rows still to be sent. */
    public static final String[] PENDING = { LogEntry.CODE_ZERO, LogEntry.CODE_ONE,
            LogEntry.CODE_THREE, LogEntry.CODE_FOUR };
    /**
     * Not in PENDING, so once closeLogs writes it a row no longer appears in
     * getLogsByStatus(PENDING) or countPending.
     */
    public static final String CLOSED = LogEntry.CODE_FIVE;

    public LogDao(SQLiteDatabase database) {
        this.tableName = "LOG";
        // fromCursor reads columns by name, so this array's order does not affect the mapping.
        this.columns = new String[] { LOG_ID, DESCRIPTION, STATUS, IP_ADDRESS, CREATE_DATE,
                UPDATE_DATE, CONTENT, UPDATE_CONTENT, LEVEL, EXTRA, CATEGORY, DETAIL };
        this.database = database;
    }

    /**
     * The pairings here must mirror fromCursor: user goes to LOG_ID, logKey to UPDATE_DATE and
     * logValue to UPDATE_CONTENT, and fromCursor reads them back the same way.
     */
    private ContentValues toValues(LogEntry log) {
        ContentValues values = new ContentValues();
        values.put(LOG_ID, log.user);
        values.put(DESCRIPTION, log.description);
        values.put(STATUS, log.status);
        values.put(IP_ADDRESS, log.ipAddress);
        values.put(CREATE_DATE, log.createDate);
        values.put(UPDATE_DATE, log.logKey);
        values.put(CONTENT, log.content);
        values.put(UPDATE_CONTENT, log.logValue);
        values.put(LEVEL, log.level);
        values.put(EXTRA, log.extra);
        values.put(CATEGORY, log.category);
        values.put(DETAIL, log.detail);
        return values;
    }

    /**
     * LEVEL and CATEGORY are read as ints, every other column as a string; a row read here carries
     * table name LOG.
     */
    private static LogEntry fromCursor(Cursor c) {
        LogEntry log = new LogEntry();
        log.setTableName(BaseEntity.TableName.LOG);
        log.user = CursorUtils.getString(c, LOG_ID);
        log.description = CursorUtils.getString(c, DESCRIPTION);
        log.status = CursorUtils.getString(c, STATUS);
        log.ipAddress = CursorUtils.getString(c, IP_ADDRESS);
        log.createDate = CursorUtils.getString(c, CREATE_DATE);
        log.logKey = CursorUtils.getString(c, UPDATE_DATE);
        log.content = CursorUtils.getString(c, CONTENT);
        log.logValue = CursorUtils.getString(c, UPDATE_CONTENT);
        log.level = CursorUtils.getInt(c, LEVEL);
        log.extra = CursorUtils.getString(c, EXTRA);
        log.category = CursorUtils.getInt(c, CATEGORY);
        log.detail = CursorUtils.getString(c, DETAIL);
        return log;
    }

    @Override
    protected long insert(BaseEntity entity) {
        // Every column is written, taken from the entry as toValues maps it.
        return insert(null, toValues((LogEntry) entity));
    }

    /** Status, update time and content of the row with the entry's log id. */
    @Override
    protected long update(BaseEntity entity) {
        // The entity must be a LogEntry; any other BaseEntity fails this cast with a
        // ClassCastException.
        LogEntry log = (LogEntry) entity;
        ContentValues values = new ContentValues();
        values.put(STATUS, log.status);
        values.put(UPDATE_DATE, log.logKey);
        values.put(UPDATE_CONTENT, log.logValue);
        // The row is matched on LOG_ID against the entry's user field, the same field toValues
        // stored as LOG_ID.
        return update(values, LOG_ID + " = ?", new String[] { log.user });
    }

    /**
     * As update, for an order's row (category 3): extra is its SALE_ORDER_ID, whose SYN_STATE takes
     * the row's status (2 sent), as the order list reads it.
     */
    public long updateWithExtra(LogEntry log, String extra) {
        ContentValues values = new ContentValues();
        values.put(STATUS, log.status);
        values.put(UPDATE_DATE, log.logKey);
        values.put(UPDATE_CONTENT, log.logValue);
        // Unlike update, EXTRA is also overwritten, with the same value used to find the order.
        values.put(EXTRA, extra);
        ContentValues order = new ContentValues();
        order.put("SYN_STATE", log.status);
        // The order row is changed first and this call's result is not checked, so it changes even
        // when no LOG row matches.
        database.update("SALE_ORDER", order, "SALE_ORDER_ID = ?", new String[] { extra });
        return update(values, LOG_ID + " = ?", new String[] { log.user });
    }

    /** Closes the rows of the entries: they are not sent any more. */
    public void closeLogs(List<LogEntry> logs) {
        for (LogEntry log : logs) {
            // The caller's entries are changed too, so afterwards each reads status CLOSED.
            log.status = CLOSED;
            update(log);
        }
    }

    /** Rows with one of the statuses, oldest first. */
    public ArrayList<LogEntry> getLogsByStatus(String... statuses) {
        ArrayList<LogEntry> result = new ArrayList<LogEntry>();
        // One placeholder per status: the four PENDING statuses give "?, ?, ?, ?", bound in the
        // same order.
        StringBuilder in = new StringBuilder();
        for (int i = 0; i < statuses.length; i++) {
            in.append(i == 0 ? "?" : ", ?");
        }
        // rowid breaks ties between rows with the same CREATE_DATE, so those come out in insertion
        // order.
        Cursor c = rawQuery("SELECT * FROM LOG WHERE " + STATUS + " IN (" + in + ") ORDER BY "
                + CREATE_DATE + ", rowid", statuses);
        try {
            while (c.moveToNext()) {
                result.add(fromCursor(c));
            }
        } finally {
            // Closed in finally so the cursor is released even when mapping a row throws.
            c.close();
        }
        return result;
    }

    public int countPending() {
        // Loads and maps every pending row just to count them.
        return getLogsByStatus(PENDING).size();
    }
}
