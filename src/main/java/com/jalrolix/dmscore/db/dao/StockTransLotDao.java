/*
 * Reads stock transfer lot rows (STOCK_TRANS_LOT). getLastTransDate is its only query, and the row
 * hooks return 0 without writing.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DebugLog;

public class StockTransLotDao extends BaseDao {

    public static final String ID_COLUMN = "STOCK_TRANS_LOT_ID";
    public static final String TRANS_ID_COLUMN = "STOCK_TRANS_ID";
    public static final String DETAIL_ID_COLUMN = "STOCK_TRANS_DETAIL_ID";
    public static final String TRANS_DATE_COLUMN = "STOCK_TRANS_DATE";
    public static final String PRODUCT_ID_COLUMN = "PRODUCT_ID";
    public static final String LOT_COLUMN = "LOT";
    public static final String QUANTITY_COLUMN = "QUANTITY";
    public static final String FROM_OWNER_ID_COLUMN = "FROM_OWNER_ID";
    public static final String TO_OWNER_ID_COLUMN = "TO_OWNER_ID";
    public static final String FROM_OWNER_TYPE_COLUMN = "FROM_OWNER_TYPE";
    public static final String TO_OWNER_TYPE_COLUMN = "TO_OWNER_TYPE";
    public static final String CREATE_USER_COLUMN = "CREATE_USER";
    public static final String CREATE_DATE_COLUMN = "CREATE_DATE";
    public static final String TABLE_NAME = "STOCK_TRANS_LOT";

    public StockTransLotDao(SQLiteDatabase mDB) {
        tableName = TABLE_NAME;
        columns = new String[]{ID_COLUMN, TRANS_ID_COLUMN, DETAIL_ID_COLUMN, TRANS_DATE_COLUMN,
                PRODUCT_ID_COLUMN, LOT_COLUMN, QUANTITY_COLUMN, FROM_OWNER_ID_COLUMN,
                TO_OWNER_ID_COLUMN, FROM_OWNER_TYPE_COLUMN, TO_OWNER_TYPE_COLUMN,
                CREATE_USER_COLUMN, CREATE_DATE_COLUMN, "SYN_STATE"};
        // tableName must be set before these lines, since both append it to inherited statement
        // prefixes.
        dropTableSql += tableName + ";";
        clearTableSql += tableName + ";";
        this.database = mDB;
    }

    /**
     * Write hooks are inert and each returns 0.
     */
    protected long insertRow(BaseEntity row) {
        return 0;
    }

    protected long updateRow(BaseEntity row) {
        return 0;
    }

    protected long deleteRow(BaseEntity row) {
        return 0;
    }
    /**
     * Returns STOCK_TRANS_DATE from one STOCK_TRANS_LOT row whose TO_OWNER_ID equals the bundle's
     * "staffId". It returns an empty string when no row matches, and it logs and rethrows query
     * errors.
     */
    public String getLastTransDate(Bundle bunder) throws Exception {
        Cursor c = null;
        // The empty default means callers get "" rather than null when the cursor has no row.
        String lastDate = new String();
        ArrayList<String> listParams = new ArrayList<String>();

        String staffId = bunder.getString("staffId");
        StringBuilder sqlRequest = new StringBuilder();
        sqlRequest.append("SELECT STOCK_TRANS_DATE ");
        sqlRequest.append(" from STOCK_TRANS_LOT ");
        sqlRequest.append(" where ");
        sqlRequest.append("\t\tTO_OWNER_ID = ? ");
        listParams.add(staffId);
        // There is no ORDER BY, so LIMIT 1 keeps whichever matching row SQLite yields first.
        sqlRequest.append("\t\tlimit 1 ");

        try {
            c = rawQuery(sqlRequest.toString(), listParams);
            if (c != null) {
                if (c.moveToFirst()) {
                    lastDate = CursorUtils.getString(c, "STOCK_TRANS_DATE");
                }
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                // A failure to close is only logged, so the date already read is still returned.
                DebugLog.errorStackTrace("", e);
            }
        }
        return lastDate;
    }
}
