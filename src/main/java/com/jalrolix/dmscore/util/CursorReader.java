/*
 * Wraps a cursor and an optional name map, so callers read typed values by name with defaults of
 * their own. index resolves the name, finds the column, and folds both a missing column and a SQL
 * null into -1, which each getter turns into its default.
 */
package com.jalrolix.dmscore.util;

import android.database.Cursor;

/**
 * Reads the current row of a cursor by column name; an AliasMap, when given, maps the names asked
 * for to the cursor's column names. A missing column or a null value gives the default.
 */
public class CursorReader {
    public final Cursor cursor;
    /**
     * May be null, in which case names are used as given.
     */
    private final AliasMap aliasMap;

    public CursorReader(Cursor cursor, AliasMap aliasMap) {
        this.cursor = cursor;
        this.aliasMap = aliasMap;
    }

    private int index(String column) {
        String name = aliasMap == null ? column : aliasMap.resolve(column);
        int i = cursor.getColumnIndex(name);
        // -1 stands for both cases, so a caller cannot tell a missing column from a null value.
        return i >= 0 && !cursor.isNull(i) ? i : -1;
    }

    public long getLong(String column, long defaultValue) {
        int i = index(column);
        // For example, getLong("ID", -1) on a row where ID is null gives -1.
        return i < 0 ? defaultValue : cursor.getLong(i);
    }

    public int getInt(String column, int defaultValue) {
        int i = index(column);
        return i < 0 ? defaultValue : cursor.getInt(i);
    }

    public double getDouble(String column, double defaultValue) {
        int i = index(column);
        return i < 0 ? defaultValue : cursor.getDouble(i);
    }

    public String getString(String column, String defaultValue) {
        int i = index(column);
        return i < 0 ? defaultValue : cursor.getString(i);
    }
}
