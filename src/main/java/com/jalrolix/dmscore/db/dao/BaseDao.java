/*
 * Gives each DAO a SQLCipher database handle plus the table name and columns its constructor sets,
 * and routes plain queries, inserts, updates, deletes and counts to that table. The two SqlRequest
 * methods replay statements described for the server. execute reads the type and builds a WHERE
 * from listWhereParam. It then either deletes, inserts through insert(SqlRequest), or builds and
 * runs an UPDATE. After an UPDATE it reads changes() to decide whether INSERTORUPDATE falls back
 * to an insert. getCurrentCycle is a shared lookup that subclasses can call.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.util.DateUtils;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Parent of the DAOs: the database handle, the DAO's table and columns, and the query, insert,
 * update and delete helpers that run on that table.
 */
public abstract class BaseDao {
    /** Statement prefixes; each DAO completes the ones it uses with its table name. */
    protected static String createTableSql = "CREATE TABLE IF NOT EXISTS ";
    protected static String dropTableSql = "DROP TABLE IF EXISTS ";
    protected String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";
    protected String createSql = "CREATE TABLE IF NOT EXISTS ";
    protected String sqlCreateTable = "CREATE TABLE IF NOT EXISTS ";
    protected String CREATE_INDEX = "CREATE INDEX IF NOT EXISTS ";
    protected String DROP_TABLE = "DROP TABLE IF EXISTS ";
    protected String dropSql = "DROP TABLE IF EXISTS ";
    protected String sqlDrop = "DROP TABLE IF EXISTS ";
    protected String sqlDropTable = "DROP TABLE IF EXISTS ";
    protected String deleteSql = "DELETE FROM ";
    protected String deleteAllSql = "DELETE FROM ";
    protected String clearTableSql = "DELETE FROM ";
    protected String truncateSql = "DELETE FROM ";
    protected String sqlDelete = "DELETE FROM ";
    protected String countSql = "SELECT COUNT(*) FROM ";
    protected String selectSql = "SELECT * FROM ";
    protected String firstTableSql = "SELECT * FROM ";
    protected String secondTableSql = "SELECT COUNT(*) FROM ";
    protected String tableQuery = "SELECT * FROM ";
    protected String tableStatement = "DELETE FROM ";
    protected String keyColumn;
    protected String selectPrefix = "SELECT * FROM ";
    protected String groupPrefix = "SELECT COUNT(*) FROM ";

    /**
     * Each subclass constructor sets these, and every helper here dereferences them, so they must
     * be assigned before any call.
     */
    protected SQLiteDatabase database;
    protected String tableName;
    protected String[] columns;

    public BaseDao() {
    }

    /** Change hooks: write one entity of this DAO's table. */
    protected long insert(BaseEntity entity) {
        // Here these hooks write nothing and return 0.
        return 0;
    }

    protected long update(BaseEntity entity) {
        return 0;
    }

    protected long delete(BaseEntity entity) {
        return 0;
    }

    protected static String[] toArray(List<String> params) {
        // A null list stays null, which rawQuery treats as having no bound arguments.
        return params == null ? null : params.toArray(new String[0]);
    }

    public Cursor rawQuery(String sql, String[] params) {
        return database.rawQuery(sql, params);
    }

    public Cursor rawQuery(String sql, List<String> params) {
        return database.rawQuery(sql, toArray(params));
    }

    /** Query on this DAO's table and columns. */
    public Cursor query(String selection, String[] selectionArgs, String groupBy, String having,
            String orderBy) {
        return database.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public long insert(String nullColumnHack, ContentValues values) {
        return database.insert(tableName, nullColumnHack, values);
    }

    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(tableName, values, whereClause, whereArgs);
    }

    public int delete(String whereClause, String[] whereArgs) {
        return database.delete(tableName, whereClause, whereArgs);
    }

    /** Number of rows of this DAO's table that match the where clause. */
    public int count(String whereClause, String[] whereArgs) {
        // whereClause is placed after WHERE as it stands, so it must be non-empty. whereArgs fill
        // its ? marks in order.
        Cursor c = database.rawQuery("SELECT COUNT(*) FROM " + tableName + " WHERE " + whereClause, whereArgs);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Inserts the row of an insert built for the server ("tableName", "listParam" of
     * DialogUtils.createParam values) into this database: the same row the server stores.
     */
    public long insert(SqlRequest request) throws SqlException {
        ContentValues values = new ContentValues();
        ParamList params = request.getParamList("listParam");
        for (int i = 0; i < params.size(); i++) {
            SqlRequest param = params.get(i);
            String column = param.getString("column");
            // The function entry decides how the value is stored. SYSDATE takes the device's
            // current date-time from DateUtils and ignores value.
            if (BaseEntity.SqlFunction.SYSDATE.toString().equals(param.optString("function"))) {
                values.put(column, DateUtils.getCurrentDateTime());
            } else if (BaseEntity.SqlFunction.OPERATION.toString().equals(param.optString("function"))) {
                String operation = param.get("value").toString();
                // OPERATION values have the form "*+n" or "*-n": the second character is the sign
                // and the rest is the number. So "*-5" stores -5 and "*+3" stores 3, since a new
                // row has no old value to add to.
                values.put(column, (operation.charAt(1) == '-' ? "-" : "") + operation.substring(2));
            } else if (param.isNull("value")) {
                values.putNull(column);
            } else {
                values.put(column, param.get("value").toString());
            }
        }
        // The table comes from the request, not from this DAO's tableName, so any DAO can replay a
        // request for any table.
        return database.insert(request.getString("tableName"), null, values);
    }

    /**
     * Applies a statement built for the server ("type" INSERT, UPDATE, DELETE or INSERTORUPDATE on
     * "tableName", "listParam" values, "listWhereParam" equalities) to this database, as the
     * server applies it: SYSDATE is now, NULL and a null value are NULL, OPERATION "*+n"/"*-n"
     * adds to the stored value. The rows changed or the new row id, -1 when it failed.
     */
    public long execute(SqlRequest request) throws SqlException {
        String type = request.getString("type");
        // INSERT needs no WHERE, so it goes straight to insert(SqlRequest).
        if (BaseEntity.ActionType.INSERT.toString().equals(type)) {
            return insert(request);
        }
        String table = request.getString("tableName");
        StringBuilder where = new StringBuilder();
        ArrayList<String> args = new ArrayList<>();
        if (request.has("listWhereParam")) {
            ParamList whereParams = request.getParamList("listWhereParam");
            for (int i = 0; i < whereParams.size(); i++) {
                SqlRequest param = whereParams.get(i);
                where.append(i == 0 ? "" : " AND ").append(param.getString("column"));
                // A null where value becomes IS NULL with no bound argument, because "= NULL"
                // never matches in SQL.
                if (param.isNull("value")) {
                    where.append(" IS NULL");
                } else {
                    where.append(" = ?");
                    args.add(param.get("value").toString());
                }
            }
        }
        // With no where parameters the clause is null, so DELETE and UPDATE then touch every row
        // of the table.
        String whereClause = where.length() == 0 ? null : where.toString();
        String[] whereArgs = args.toArray(new String[0]);
        if (BaseEntity.ActionType.DELETE.toString().equals(type)) {
            return database.delete(table, whereClause, whereArgs);
        }
        StringBuilder set = new StringBuilder();
        ArrayList<String> setArgs = new ArrayList<>();
        ParamList params = request.getParamList("listParam");
        for (int i = 0; i < params.size(); i++) {
            SqlRequest param = params.get(i);
            String column = param.getString("column");
            String function = param.optString("function");
            set.append(i == 0 ? "" : ", ").append(column).append(" = ");
            if (BaseEntity.SqlFunction.SYSDATE.toString().equals(function)) {
                set.append("?");
                setArgs.add(DateUtils.getCurrentDateTime());
            } else if (BaseEntity.SqlFunction.OPERATION.toString().equals(function)) {
                String operation = param.get("value").toString();
                // For "*+3" on column QTY this builds QTY = IFNULL(QTY, 0) + ? with "3" bound.
                // IFNULL makes a NULL column count as 0, so the sum does not become NULL.
                set.append("IFNULL(").append(column).append(", 0) ").append(operation.charAt(1)).append(" ?");
                setArgs.add(operation.substring(2));
            } else if (BaseEntity.SqlFunction.NULL.toString().equals(function) || param.isNull("value")) {
                set.append("NULL");
            } else {
                set.append("?");
                setArgs.add(param.get("value").toString());
            }
        }
        // SET arguments come first and WHERE arguments after them, matching the order of the ?
        // marks in the statement built below.
        setArgs.addAll(args);
        database.execSQL("UPDATE " + table + " SET " + set + (whereClause == null ? "" : " WHERE " + whereClause),
                setArgs.toArray());
        // execSQL returns no count, so changes() reads the rows touched by the UPDATE just run on
        // this connection. It must run before any other write.
        Cursor c = database.rawQuery("SELECT changes()", null);
        long changed;
        try {
            changed = c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
        // INSERTORUPDATE inserts only when the UPDATE matched no row. The insert then uses the
        // listParam values, with any OPERATION turned into the signed number.
        if (changed == 0 && BaseEntity.ActionType.INSERTORUPDATE.toString().equals(type)) {
            return insert(request);
        }
        return changed;
    }

    /** The active cycle (CYCLE) that holds today, or null when none does. */
    protected com.jalrolix.dmscore.model.CycleInfo getCurrentCycle() {
        // Dates are compared as date() of the stored text against the device's local date, so a
        // cycle whose end date is today still counts. When several cycles match, the first row
        // returned is used.
        Cursor c = rawQuery("SELECT * FROM CYCLE WHERE STATUS = 1 AND date(BEGIN_DATE) <= date('now', 'localtime')"
                + " AND date(END_DATE) >= date('now', 'localtime')", new String[0]);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            com.jalrolix.dmscore.model.CycleInfo cycle = new com.jalrolix.dmscore.model.CycleInfo();
            cycle.fillFromCursor(c);
            return cycle;
        } finally {
            c.close();
        }
    }
}
