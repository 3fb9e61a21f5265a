/*
 * Reads a distributor's active SHOP_PARAM rows through the inherited query helper and maps each
 * row with ShopParam.loadFromCursor. getVisitTimes returns the visit-day time settings, while
 * findFirst returns a single active setting. Both close their cursor before returning, even when
 * mapping throws.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import com.jalrolix.dmscore.model.ShopParam;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * SHOP_PARAM: the settings of a distributor, such as the times that split a visit day.
 */
public class ShopParamDao extends BaseDao {

    public ShopParamDao(SQLiteDatabase database) {
        this.tableName = "SHOP_PARAM";
        this.columns = new String[] { "SHOP_PARAM_ID", "SHOP_ID", "TYPE", "CODE", "NAME", "DESCRIPTION", "STATUS",
                "VALUE", "CREATE_DATE", "CREATE_USER", "UPDATE_DATE", "UPDATE_USER", "SYN_STATE" };
        this.database = database;
    }

    /** The shop's active start, middle and end times of the visit day (types DT_START, DT_MIDDLE, DT_END). */
    public ArrayList<ShopParam> getVisitTimes(String shopId) {
        ArrayList<ShopParam> result = new ArrayList<>();
        // Sorted by TYPE as text, so the list comes back as DT_END, DT_MIDDLE, DT_START rather
        // than in day order; a missing type is simply absent, and no match gives an empty list.
        Cursor c = query("SHOP_ID = ? AND STATUS = 1 AND TYPE IN ('DT_START', 'DT_MIDDLE', 'DT_END')",
                new String[] { shopId }, null, null, "TYPE");
        try {
            while (c.moveToNext()) {
                ShopParam param = new ShopParam();
                param.loadFromCursor(c);
                result.add(param);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** The shop's first active setting (by type and code), null when it has none. */
    public ShopParam findFirst(String shopId) {
        // Picks the row lowest by type, then by code, among the shop's active settings; only that
        // first row is mapped.
        Cursor c = query("SHOP_ID = ? AND STATUS = 1", new String[] { shopId }, null, null, "TYPE, CODE");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            ShopParam param = new ShopParam();
            param.loadFromCursor(c);
            return param;
        } finally {
            c.close();
        }
    }
}
