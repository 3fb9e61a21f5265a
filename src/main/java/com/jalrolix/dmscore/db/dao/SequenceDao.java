/*
 * Hands out ids for new device rows by reading a table's last id from TABLE_ID, adding one and
 * writing the sum back. The first request for a table seeds its TABLE_ID row from the largest id
 * the table already holds, so later calls count up from there.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Id generator for rows made on the device: TABLE_ID keeps the last id given out for each table.
 * A table with no TABLE_ID row starts after the largest {@code <TABLE>_ID} it already holds.
 */
public class SequenceDao extends BaseDao {
    public static final String TABLE_NAME_COLUMN = "TABLE_NAME";
    public static final String MAX_ID_COLUMN = "MAX_ID";

    public SequenceDao(SQLiteDatabase database) {
        this.tableName = "TABLE_ID";
        this.columns = new String[] { "TABLE_ID", TABLE_NAME_COLUMN, MAX_ID_COLUMN };
        this.database = database;
    }

    /** The next id of table, stored as its last id. */
    public long getNextId(String table) {
        // -1 stands for no TABLE_ID row or a NULL MAX_ID, and it triggers seeding.
        long last = -1;
        Cursor c = rawQuery("SELECT MAX_ID FROM TABLE_ID WHERE TABLE_NAME = ?", new String[] { table });
        try {
            if (c.moveToFirst() && !c.isNull(0)) {
                last = c.getLong(0);
            }
        } finally {
            c.close();
        }
        long next;
        ContentValues values = new ContentValues();
        // Example: with no row and table ids reaching 57, the call returns 58 and inserts it; the
        // next call reads 58 and updates the row to 59.
        if (last < 0) {
            next = largestId(table) + 1;
            values.put(TABLE_NAME_COLUMN, table);
            values.put(MAX_ID_COLUMN, next);
            insert(null, values);
        } else {
            next = last + 1;
            values.put(MAX_ID_COLUMN, next);
            update(values, TABLE_NAME_COLUMN + " = ?", new String[] { table });
        }
        return next;
    }

    private long largestId(String table) {
        try {
            // The id column name is built from the table name, so table SALE_ORDER reads
            // MAX(SALE_ORDER_ID) FROM SALE_ORDER.
            Cursor c = rawQuery("SELECT MAX(" + table + "_ID) FROM " + table, (String[]) null);
            try {
                // With no result row this gives 0, so the first id handed out is 1.
                return c.moveToFirst() ? c.getLong(0) : 0;
            } finally {
                c.close();
            }
        } catch (RuntimeException e) {
            // the table has no <TABLE>_ID column
            return 0;
        }
    }
}
