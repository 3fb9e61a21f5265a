/*
 * Static helpers that read a named column of a cursor's current row without throwing when the
 * column is absent. Every getter looks up the index with getColumnIndex, which answers -1 for an
 * unknown name, and in that case returns a default instead of calling the cursor. The WithDefault
 * variants tell a missing column apart from a null value.
 */
package com.jalrolix.dmscore.util;

import android.database.Cursor;

/**
 * Reads a column of a cursor's current row by name. A column the cursor lacks, or a null value,
 * gives the default: 0, null for text, or the one passed.
 */
public class CursorUtils {

    /**
     * Static methods only; the class is never instantiated.
     */
    private CursorUtils() {
    }

    private static int index(Cursor c, String column) {
        return c.getColumnIndex(column);
    }

    public static String getString(Cursor c, String column) {
        return getString(c, column, null);
    }

    public static String getString(Cursor c, String column, String defaultValue) {
        int i = index(c, column);
        // The short-circuit keeps isNull from ever being called with -1.
        return i < 0 || c.isNull(i) ? defaultValue : c.getString(i);
    }

    public static int getInt(Cursor c, String column) {
        return getInt(c, column, 0);
    }

    public static int getInt(Cursor c, String column, int defaultValue) {
        int i = index(c, column);
        // For example, getInt(c, "QTY", 1) gives 1 both when QTY is absent and when it is null.
        return i < 0 || c.isNull(i) ? defaultValue : c.getInt(i);
    }

    /** missingValue when the cursor lacks the column, nullValue when its value is null. */
    public static int getIntWithDefault(Cursor c, String column, int missingValue, int nullValue) {
        int i = index(c, column);
        // For example, getIntWithDefault(c, "TYPE", -1, 0) gives -1 when the query has no TYPE
        // column and 0 when the row holds null there.
        return i < 0 ? missingValue : c.isNull(i) ? nullValue : c.getInt(i);
    }

    public static long getLong(Cursor c, String column) {
        return getLong(c, column, 0L);
    }

    public static long getLong(Cursor c, String column, long defaultValue) {
        int i = index(c, column);
        return i < 0 || c.isNull(i) ? defaultValue : c.getLong(i);
    }

    /** missingValue when the cursor lacks the column, nullValue when its value is null. */
    public static long getLongWithDefault(Cursor c, String column, long missingValue, long nullValue) {
        int i = index(c, column);
        return i < 0 ? missingValue : c.isNull(i) ? nullValue : c.getLong(i);
    }

    public static double getDouble(Cursor c, String column) {
        return getDouble(c, column, 0d);
    }

    public static double getDouble(Cursor c, String column, double defaultValue) {
        int i = index(c, column);
        return i < 0 || c.isNull(i) ? defaultValue : c.getDouble(i);
    }

    /**
     * There is no overload with a default; an absent or null value always gives 0.
     */
    public static float getFloat(Cursor c, String column) {
        int i = index(c, column);
        return i < 0 || c.isNull(i) ? 0f : c.getFloat(i);
    }
}
