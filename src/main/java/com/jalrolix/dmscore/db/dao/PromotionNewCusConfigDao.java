/*
 * Reads the new-customer promotion configuration (PROMOTION_NEWCUS_CONFIG) for one promotion
 * program, holding its category, subcategory and brand id columns. The row hooks write nothing and
 * return 0, so the table is only queried here.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.training.entity.PromotionNewCusConfig;
import com.jalrolix.dmscore.util.DebugLog;

/**
 * main config for newcus
 */
public class PromotionNewCusConfigDao extends BaseDao {
    public static final String TABLE_NAME = "PROMOTION_NEWCUS_CONFIG";
    public static final String ID_COLUMN = "PROMOTION_NEWCUS_CONFIG_ID";
    public static final String PROGRAM_ID_COLUMN = "PROMOTION_PROGRAM_ID";
    public static final String CAT_IDS_COLUMN = "CAT_IDS";
    public static final String SUBCAT_IDS_COLUMN = "SUBCAT_IDS";
    public static final String BRAND_IDS_COLUMN = "BRAND_IDS";

    public PromotionNewCusConfigDao(SQLiteDatabase mDB) {
        tableName = TABLE_NAME;
        columns = new String[]{ID_COLUMN, PROGRAM_ID_COLUMN, CAT_IDS_COLUMN, SUBCAT_IDS_COLUMN,
                BRAND_IDS_COLUMN};
        // These append tableName to prefixes inherited from BaseDao, which is why it is assigned
        // first.
        dropTableSql += tableName + ";";
        clearTableSql += tableName + ";";
        this.database = mDB;
    }

    /**
     * None of the three hooks changes the table; each returns 0.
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
     * Returns a new PromotionNewCusConfig that stays default-constructed when no row matches. When
     * several rows share the program id, only the first the cursor yields is loaded. Errors are
     * logged and rethrown.
     */
    public PromotionNewCusConfig getConfigByProgram(long promotionId) {
        Cursor c = null;
        PromotionNewCusConfig result = new PromotionNewCusConfig();
        ArrayList<String> listParams = new ArrayList<String>();
        StringBuilder sqlCount = new StringBuilder();

        sqlCount.append(" SELECT ")
                .append("   PROMOTION_NEWCUS_CONFIG_ID ")
                .append("   ,PROMOTION_PROGRAM_ID ")
                .append("   ,CAT_IDS ")
                .append("   ,SUBCAT_IDS ")
                .append("   ,BRAND_IDS ")
                .append(" FROM PROMOTION_NEWCUS_CONFIG ")
                .append(" WHERE 1 = 1 AND PROMOTION_PROGRAM_ID = ? ");
        // The long is bound as its decimal text, for example 42 becomes "42".
        listParams.add(promotionId + "");

        try {
            c = rawQuery(sqlCount.toString(), listParams);
            if (c != null) {
                if (c.moveToFirst()) {
                    result.loadFromCursor(c);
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
                // A failure to close is only logged, so it cannot hide the loaded result.
                DebugLog.errorStackTrace("", e);
            }
        }
        return result;
    }
}
