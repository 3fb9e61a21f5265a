/*
 * Looks up in GROUP_MAPPING which promotion group and level a reached sale group level unlocks. A
 * single query returns the mapping, or null when no active row exists.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * GROUP_MAPPING: which promotion (reward) group and level a reached sale level gives.
 */
public class PromotionLimitDao extends BaseDao {

    /** The reward group and level of a sale level. */
    public static class PromotionLimit {
        /**
         * productGroupId is filled from PROMO_GROUP_ID and groupLevelId from PROMO_GROUP_LEVEL_ID.
         */
        public long productGroupId;
        public long groupLevelId;
    }

    public PromotionLimitDao(SQLiteDatabase database) {
        this.tableName = "GROUP_MAPPING";
        this.columns = new String[] { "GROUP_MAPPING_ID", "SALE_GROUP_ID", "SALE_GROUP_LEVEL_ID",
                "PROMO_GROUP_ID", "PROMO_GROUP_LEVEL_ID", "STATUS" };
        this.database = database;
    }

    /** The active mapping of sale group saleGroupId's level saleGroupLevelId, or null. */
    public PromotionLimit getPromotionLimit(long saleGroupId, long saleGroupLevelId) {
        Cursor c = rawQuery("SELECT PROMO_GROUP_ID, PROMO_GROUP_LEVEL_ID FROM GROUP_MAPPING "
                + "WHERE SALE_GROUP_ID = ? AND SALE_GROUP_LEVEL_ID = ? AND STATUS = 1",
                new String[] { String.valueOf(saleGroupId), String.valueOf(saleGroupLevelId) });
        try {
            // Only the first row is read if several active rows match. The finally block closes
            // the cursor on both return paths.
            if (!c.moveToFirst()) {
                return null;
            }
            PromotionLimit limit = new PromotionLimit();
            limit.productGroupId = CursorUtils.getLong(c, "PROMO_GROUP_ID");
            limit.groupLevelId = CursorUtils.getLong(c, "PROMO_GROUP_LEVEL_ID");
            return limit;
        } finally {
            c.close();
        }
    }
}
