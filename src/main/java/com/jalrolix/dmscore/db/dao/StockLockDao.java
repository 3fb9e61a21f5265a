/*
 * Stores and looks up one stock lock flag (VAN_LOCK) per staff and shop pair in the STOCK_LOCK
 * table. findByShopAndStaff loads the pair's row from ids passed in a Bundle. insertNew takes a
 * fresh id from SequenceDao before inserting. Rows can be updated either by lock id, which
 * rewrites the whole row, or by staff and shop, which changes only the flag and the update audit
 * columns. Both write paths share the same rule: audit strings that are null or empty are left out
 * of the write, so they never blank a stored value.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.StockLock;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;

public class StockLockDao extends BaseDao {

    public static final String TABLE_STOCK_LOCK = "STOCK_LOCK";
    public static final String COL_STOCK_LOCK_ID = "STOCK_LOCK_ID";
    public static final String COL_VAN_LOCK = "VAN_LOCK";
    public static final String COL_STAFF_ID = "STAFF_ID";
    public static final String COL_SHOP_ID = "SHOP_ID";
    public static final String COL_CREATE_DATE = "CREATE_DATE";
    public static final String COL_CREATE_USER = "CREATE_USER";
    public static final String COL_UPDATE_DATE = "UPDATE_DATE";
    public static final String COL_UPDATE_USER = "UPDATE_USER";
    public static final String COL_SYN_STATE = "SYN_STATE";

    public StockLockDao(SQLiteDatabase mDB) {
        tableName = "STOCK_LOCK";
        columns = new String[]{COL_STOCK_LOCK_ID, COL_VAN_LOCK, COL_STAFF_ID,
                COL_SHOP_ID, COL_CREATE_DATE, COL_CREATE_USER, COL_UPDATE_DATE, COL_UPDATE_USER, COL_SYN_STATE};
        CREATE_TABLE += tableName + ";";
        CREATE_INDEX += tableName + ";";
        this.database = mDB;
    }

    /**
     * Id, lock flag, staff and shop are always included. Each audit string is added only when it
     * is non-empty.
     */
    private ContentValues toValues(StockLock obj) {
        ContentValues editedValues = new ContentValues();
        editedValues.put(COL_STOCK_LOCK_ID, obj.stockLockId);
        editedValues.put(COL_VAN_LOCK, obj.vanLock);
        editedValues.put(COL_STAFF_ID, obj.staffId);
        editedValues.put(COL_SHOP_ID, obj.shopId);
        if (!StringUtils.isNullOrEmpty(obj.createDate)) {
            editedValues.put(COL_CREATE_DATE, obj.createDate);
        }
        if (!StringUtils.isNullOrEmpty(obj.createUser)) {
            editedValues.put(COL_CREATE_USER, obj.createUser);
        }
        if (!StringUtils.isNullOrEmpty(obj.updateDate)) {
            editedValues.put(COL_UPDATE_DATE, obj.updateDate);
        }
        if (!StringUtils.isNullOrEmpty(obj.updateUser)) {
            editedValues.put(COL_UPDATE_USER, obj.updateUser);
        }
        return editedValues;
    }

    /**
     * Leaves out id, staff and shop, because updateByStaffAndShop uses those values to find the
     * rows.
     */
    private ContentValues toUpdateValues(StockLock obj) {
        ContentValues editedValues = new ContentValues();
        editedValues.put(COL_VAN_LOCK, obj.vanLock);
        if (!StringUtils.isNullOrEmpty(obj.updateDate)) {
            editedValues.put(COL_UPDATE_DATE, obj.updateDate);
        }
        if (!StringUtils.isNullOrEmpty(obj.updateUser)) {
            editedValues.put(COL_UPDATE_USER, obj.updateUser);
        }
        return editedValues;
    }

    @Override
    protected long update(BaseEntity entity) {
        StockLock obj = (StockLock) entity;
        ContentValues value = toValues (obj);
        String[] params = new String[] { obj.stockLockId + "" };
        return update(value, COL_STOCK_LOCK_ID + " = ?", params);
    }

    /**
     * Expects the ids as strings under the keys "shopId" and "staffId". When no row matches, it
     * returns a new, unfilled StockLock instead of null. Only the first matching row is loaded.
     */
    public StockLock findByShopAndStaff(Bundle bundle) throws Exception {
        StockLock result = new StockLock();
        //init params
        final String shopId = bundle.getString("shopId");
        final String staffId = bundle.getString("staffId");

        //query param
        StringBuilder sqlObject = new StringBuilder();
        ArrayList<String> params = new ArrayList<>();
        Cursor c = null;
        sqlObject.append("SELECT * ")
                .append("FROM   STOCK_LOCK sl ")
                .append("WHERE  1 = 1 ")
                .append("       AND sl.staff_id = ? ");
        params.add(staffId);
        sqlObject.append("       AND sl.shop_id = ? ");
        params.add(shopId);
        try {
            c = rawQuery(sqlObject.toString(), params);
            if (c != null) {
                if (c.moveToFirst()) {
                    result.loadFromCursor(c);
                }
            }
        } catch (Exception ex) {
            // Unlike the lookup in StatisticDao, the error is logged and then rethrown to the
            // caller.
            DebugLog.errorStackTrace("", ex);
            throw ex;
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
            }
        }
        return result;
    }

    /**
     * The id is written back onto obj before the insert, so the caller can read it afterwards.
     */
    protected long insertNew(StockLock obj) {
        // the new id is taken from the sequence kept for this table
        SequenceDao sdao = new SequenceDao(database);
        obj.stockLockId = sdao.getNextId(TABLE_STOCK_LOCK);
        return insert(null, toValues(obj));
    }

    /**
     * Every row with this staff and shop pair is updated. The ids are turned into strings with +
     * "" so they can be bound.
     */
    protected long updateByStaffAndShop(StockLock obj) {
        String[] params = new String[]{obj.staffId + "", obj.shopId + ""};
        return update(toUpdateValues(obj), COL_STAFF_ID + " = ? AND " + COL_SHOP_ID + " = ? ", params);
    }

    @Override
    protected long delete(BaseEntity obj) {
        return 0;
    }

    protected long deleteAll(BaseEntity obj) {
        return 0;
    }

}
