/*
 * Reads application settings from AP_PARAM through BaseDao's rawQuery, keeping only rows with
 * STATUS 1. Each method opens a cursor and closes it in a finally block before returning.
 * getDocumentTypes and getTypesOf share readTypes and differ only in how they sort.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Queries on AP_PARAM, the application's settings: a code and its value, grouped by type.
 */
public class ApParamDao extends BaseDao {

    /**
     * Sets the table and column list that BaseDao's query, insert, update and delete helpers use
     * with this database.
     */
    public ApParamDao(SQLiteDatabase database) {
        this.tableName = "AP_PARAM";
        this.columns = new String[] { "AP_PARAM_ID", "AP_PARAM_CODE", "AP_PARAM_NAME", "TYPE", "VALUE",
                "STATUS" };
        this.database = database;
    }

    /** Value of the active setting of this type and code, null when there is none. */
    public String getValue(String type, String code) {
        Cursor c = rawQuery("SELECT VALUE FROM AP_PARAM WHERE TYPE = ? AND AP_PARAM_CODE = ? AND STATUS = 1",
                new String[] { type, code });
        try {
            // When several active rows share the type and code, the first row the query returns
            // wins.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Number of active settings with this code. */
    public int countByCode(String code) {
        Cursor c = rawQuery("SELECT COUNT(*) FROM AP_PARAM WHERE AP_PARAM_CODE = ? AND STATUS = 1",
                new String[] { code });
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * The active office document types (settings of type OFFICE_DOCUMENT_TYPE): code, the
     * OFFICE_DOCUMENT.TYPE number, and name.
     */
    public java.util.ArrayList<com.jalrolix.dmscore.model.DocumentType> getDocumentTypes() {
        // Casting the code to an integer sorts numerically, so code 10 comes after 9 rather than
        // before 2, as it would in the text order getTypesOf uses.
        return readTypes("OFFICE_DOCUMENT_TYPE", "CAST(AP_PARAM_CODE AS INTEGER)");
    }

    /** The active settings of the type (code and name), by code: e.g. the feedback types. */
    public java.util.ArrayList<com.jalrolix.dmscore.model.DocumentType> getTypesOf(String type) {
        return readTypes(type, "AP_PARAM_CODE");
    }

    /**
     * orderBy is appended to the SQL text as it stands, so it must be a column expression. An
     * empty list comes back when no active row has the type.
     */
    private java.util.ArrayList<com.jalrolix.dmscore.model.DocumentType> readTypes(String type, String orderBy) {
        java.util.ArrayList<com.jalrolix.dmscore.model.DocumentType> result = new java.util.ArrayList<>();
        Cursor c = rawQuery("SELECT AP_PARAM_CODE, AP_PARAM_NAME FROM AP_PARAM WHERE TYPE = ? AND STATUS = 1"
                + " ORDER BY " + orderBy, new String[] { type });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.DocumentType item = new com.jalrolix.dmscore.model.DocumentType();
                item.setCode(c.getString(0));
                item.setName(c.getString(1));
                result.add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }
}
