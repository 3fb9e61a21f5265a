/*
 * Holds a decoded sync answer and replays its change rows as SQL. fromJson fills the fields and
 * supplies defaults for anything absent. applyTo walks data in order and sends each row to a
 * DELETE, to insert or to update. insert, update and whereClause share value and isOperation to
 * turn {column, value, function} entries into bind arguments.
 */
package com.jalrolix.dmscore.dto.syndata;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One data sync (19) answer: the server's changes after the device's lastLogId, each a statement
 * row {type, tableName, listParam, listWhereParam, logId}, with the position reached (lastLogId),
 * the server's newest position (maxLogId) and the status: UPDATE_TO_DATE when both meet, CONTINUE
 * when more changes wait, RESET when the database has to be downloaded again. applyTo writes the
 * changes into the local database.
 */
public class SyncDataResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private String status;
    private long lastLogId;
    private long maxLogId;
    /**
     * Not serialized, so it is null after deserialization, and applyTo treats null as nothing to
     * apply.
     */
    private transient JSONArray data;

    public static SyncDataResponse fromJson(JSONObject json) {
        SyncDataResponse r = new SyncDataResponse();
        // Absent fields default to an empty status, zero positions and an empty data array.
        r.status = json.optString("status", "");
        r.lastLogId = json.optLong("lastLogId");
        r.maxLogId = json.optLong("maxLogId");
        r.data = json.optJSONArray("data");
        if (r.data == null) {
            r.data = new JSONArray();
        }
        return r;
    }

    public String getStatus() {
        return status;
    }

    public long getLastLogId() {
        return lastLogId;
    }

    public long getMaxLogId() {
        return maxLogId;
    }

    /** The changes to apply to the local database, oldest first. */
    public JSONArray getData() {
        return data;
    }

    /**
     * Applies the server's changes to the local database in one transaction: each
     * {type, tableName, listParam, listWhereParam} row becomes its INSERT, UPDATE or DELETE
     * (INSERTORUPDATE inserts when the update finds no row; an OPERATION value "*+n" / "*-n" adds
     * to the stored value).
     */
    public void applyTo(SQLiteDatabase db) throws JSONException {
        JSONArray changes = data;
        // Returns before opening a transaction when there is nothing to apply.
        if (changes == null || changes.length() == 0) {
            return;
        }
        // All rows share one transaction. An exception from any row skips
        // setTransactionSuccessful, so endTransaction rolls back every change from this answer.
        db.beginTransaction();
        try {
            for (int i = 0; i < changes.length(); i++) {
                JSONObject change = changes.getJSONObject(i);
                String type = change.optString("type");
                // tableName is required and throws when absent; type, listParam and listWhereParam
                // may be missing.
                String table = change.getString("tableName");
                JSONArray params = change.optJSONArray("listParam");
                JSONArray where = change.optJSONArray("listWhereParam");
                if ("DELETE".equals(type)) {
                    ArrayList<Object> args = new ArrayList<Object>();
                    db.execSQL("DELETE FROM " + table + whereClause(where, args), args.toArray());
                } else if ("INSERT".equals(type)) {
                    insert(db, table, params, where);
                } else if (!update(db, table, params, where) && "INSERTORUPDATE".equals(type)) {
                    insert(db, table, params, where);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static boolean isOperation(JSONObject p) {
        // Both conditions are needed: an OPERATION entry whose value does not start with * is
        // bound as a plain value.
        return "OPERATION".equals(p.optString("function")) && p.optString("value").startsWith("*");
    }

    private static Object value(JSONObject p) {
        Object v = p.opt("value");
        if (v == null || v == JSONObject.NULL) {
            return null;
        }
        if (isOperation(p)) {
            // Drops the star and a leading plus, so "*+3" gives "3" and "*-3" gives "-3", bound as
            // text.
            String s = p.optString("value").substring(1);
            return s.startsWith("+") ? s.substring(1) : s;
        }
        return v;
    }

    private static void insert(SQLiteDatabase db, String table, JSONArray params, JSONArray where) throws JSONException {
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        ArrayList<Object> args = new ArrayList<Object>();
        ArrayList<String> seen = new ArrayList<String>();
        // listParam columns come before listWhereParam columns, and the first occurrence of a
        // column wins. For example, params [A=1] with where [ID=7, A=2] gives INSERT ... (A,ID)
        // VALUES (1,7).
        for (JSONArray list : new JSONArray[]{params, where}) {
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject p = list.getJSONObject(i);
                String column = p.getString("column");
                if (seen.contains(column)) {
                    continue;
                }
                seen.add(column);
                cols.append(cols.length() == 0 ? "" : ",").append(column);
                marks.append(marks.length() == 0 ? "?" : ",?");
                // An OPERATION value is inserted as its bare number, because there is no stored
                // value to add to.
                args.add(value(p));
            }
        }
        db.execSQL("INSERT INTO " + table + " (" + cols + ") VALUES (" + marks + ")", args.toArray());
    }

    private static boolean update(SQLiteDatabase db, String table, JSONArray params, JSONArray where) throws JSONException {
        // Without listParam nothing can be set, so false is returned and INSERTORUPDATE goes
        // straight to insert.
        if (params == null || params.length() == 0) {
            return false;
        }
        ArrayList<Object> args = new ArrayList<Object>();
        StringBuilder set = new StringBuilder();
        for (int i = 0; i < params.length(); i++) {
            JSONObject p = params.getJSONObject(i);
            String column = p.getString("column");
            set.append(i == 0 ? "" : ",").append(column).append(" = ")
                    .append(isOperation(p) ? "IFNULL(" + column + ", 0) + ?" : "?");
            args.add(value(p));
        }
        // args holds the SET values first and then the where values, matching the order of the ?
        // marks in the UPDATE. The count query binds only the where part, taken with subList. For
        // example, params [QTY "*+2"] with where [ID=7] gives SET QTY = IFNULL(QTY, 0) + ? with
        // args ["2", 7] and a count bound to [7].
        String clause = whereClause(where, args);
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table
                + clause, args.subList(params.length(), args.size()).toArray());
        boolean found;
        try {
            found = c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
        // The row count decides between updating and reporting no match. With an empty where list,
        // both the count and the update cover the whole table.
        if (found) {
            db.execSQL("UPDATE " + table + " SET " + set + clause, args.toArray());
        }
        return found;
    }

    private static String whereClause(JSONArray where, ArrayList<Object> args) throws JSONException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; where != null && i < where.length(); i++) {
            JSONObject p = where.getJSONObject(i);
            Object v = value(p);
            sb.append(i == 0 ? " WHERE " : " AND ");
            // A null value becomes IS NULL and adds no argument, which keeps the ? marks and args
            // aligned.
            if (v == null) {
                sb.append(p.getString("column")).append(" IS NULL");
            } else if ("TRUNC".equals(p.optString("function"))) {
                sb.append("substr(").append(p.getString("column")).append(", 1, 10) = ?");
                args.add(v);
            } else {
                sb.append(p.getString("column")).append(" = ?");
                args.add(v);
            }
        }
        return sb.toString();
    }
}
