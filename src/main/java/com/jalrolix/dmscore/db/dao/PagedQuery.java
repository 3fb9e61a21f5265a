/*
 * Runs SQL built by the caller against the database from SqlUtils, with string parameters. count
 * wraps the query to count its rows, query adds LIMIT and OFFSET to fetch one page, and queryAll
 * walks every row and hands one shared CursorReader to the callback.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorReader;

import java.util.List;

/**
 * Runs a query on the shared database (SqlUtils), one page or all rows at a time, and hands each
 * row to a callback.
 */
public class PagedQuery {

    private PagedQuery() {
    }

    /** Number of rows the query gives. */
    public static int count(String sql, List<String> params) {
        Cursor c = SqlUtils.getInstance().getDatabase().rawQuery(
                "SELECT COUNT(*) FROM (" + sql + ")", BaseDao.toArray(params));
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Rows of page {@code page} (from 1, as the screens' paging controls count) of {@code pageSize} rows. */
    public static void query(String sql, List<String> params, int page, int pageSize,
            RowCallback callback) throws Exception {
        // For example, page 3 with pageSize 20 gives LIMIT 20 OFFSET 40, and any page of 0 or less
        // is clamped to OFFSET 0.
        queryAll(sql + " LIMIT " + pageSize + " OFFSET " + Math.max(page - 1, 0) * pageSize, params, callback);
    }

    public static void queryAll(String sql, List<String> params, RowCallback callback) throws Exception {
        Cursor c = SqlUtils.getInstance().getDatabase().rawQuery(sql, BaseDao.toArray(params));
        CursorReader reader = new CursorReader(c, null);
        try {
            while (c.moveToNext()) {
                // The same reader is passed for every row, so a callback must read its values
                // before it returns; the cursor is closed even if the callback throws.
                callback.onRow(reader);
            }
        } finally {
            c.close();
        }
    }
}
