/*
 * Reads a shop's day-lock record from the SHOP_LOCK table. The BaseDao insert, update and delete
 * hooks all return 0, so nothing is written through this class. getShopLockByShopId looks for the
 * row whose LOCK_DATE is the day before the device's current date. It exposes that next day as
 * LOCK_DATE_1, and the model object fills itself from the cursor.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class ShopLockTable extends BaseDao {

    public static final String COL_LOCK_DATE_1 = "LOCK_DATE_1";
    public static final String COL_LOCK_DATE = "LOCK_DATE";
    public static final String COL_CREATE_DATE = "CREATE_DATE";
    public static final String COL_CREATE_USER = "CREATE_USER";
    public static final String COL_SHOP_ID = "SHOP_ID";
    public static final String COL_STAFF_LOCK = "STAFF_LOCK";
    public static final String COL_SHOP_LOCK = "SHOP_LOCK";
    public static final String COL_SHOP_LOCK_ID = "SHOP_LOCK_ID";
    public static final String COL_SYN_STATE = "SYN_STATE";

    /**
     * This is the table name, and it is the same string as the SHOP_LOCK column constant above.
     */
    public static final String COL_SHOP_LOCK_NAME = "SHOP_LOCK";

    public ShopLockTable(SQLiteDatabase mDB) {
        this.tableName = ShopLockTable.COL_SHOP_LOCK_NAME;
        // LOCK_DATE is not in this list, while LOCK_DATE_1 is; in the query below, LOCK_DATE_1
        // exists only as a computed alias.
        this.columns = new String[]{COL_SHOP_LOCK_ID, COL_LOCK_DATE_1, COL_CREATE_DATE, COL_CREATE_USER, COL_SHOP_ID, COL_STAFF_LOCK, COL_SHOP_LOCK, ShopLockTable.COL_SYN_STATE};
        this.countSql = this.countSql + this.tableName + ";";
        this.deleteSql = this.deleteSql + this.tableName + ";";
        this.database = mDB;
    }

    @Override
    protected long insert(BaseEntity object) {
        return 0;
    }

    @Override
    protected long delete(BaseEntity data) {
        return 0;
    }

    @Override
    protected long update(BaseEntity object) {
        return 0;
    }

    /**
     * Lay thong tin chot ngay cua shop
     */
    public com.jalrolix.dmscore.model.ShopLockTable getShopLockByShopId(String shopId) {
        // An empty shop lock is returned, never null, when no row matches or the query fails;
        // errors are logged and not rethrown.
        com.jalrolix.dmscore.model.ShopLockTable shopLockSaler = new com.jalrolix.dmscore.model.ShopLockTable();
        // Today's date from the device clock, formatted as yyyy-MM-dd so that SQLite's DATE() can
        // compare it.
        String toDate = DateUtils.getCurrentDate("yyyy-MM-dd");
        StringBuilder sqlQuery = new StringBuilder();
        ArrayList<String> params = new ArrayList<>();
        // SELECT * keeps every stored column and adds LOCK_DATE_1, the lock date plus one day.
        // WHERE 1=1 lets each filter that follows begin with AND.
        sqlQuery.append("SELECT * "
                + ", DATE(sl." + ShopLockTable.COL_LOCK_DATE + ", '+1 day') " + ShopLockTable.COL_LOCK_DATE_1 + " "
                + "FROM   " + ShopLockTable.COL_SHOP_LOCK_NAME + " sl "
                + "WHERE  1=1 "
                + "       AND sl.shop_id = ? ");
        params.add(shopId);
        // Matches a lock whose next day is today, that is, a shop locked yesterday. A lock dated
        // today, or earlier than yesterday, is not found.
        sqlQuery.append("       AND DATE(sl." + ShopLockTable.COL_LOCK_DATE + ", '+1 day') = DATE(?) ");
        params.add(toDate);

        Cursor cursor = null;
        try {
            cursor = rawQuery(sqlQuery.toString(), params);
            // Only the first matching row fills the result.
            if (cursor != null && cursor.moveToFirst()) {
                shopLockSaler.fillFromCursor(cursor);
            }
        } catch (Exception e) {
            DebugLog.errorWithThrowable("getShopLock", "fail", e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                DebugLog.errorWithThrowable("getShopLock", "fail", e);
            }
        }
        return shopLockSaler;
    }
}
