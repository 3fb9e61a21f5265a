/*
 * Declares the promotion product convert table for the base DAO: its name, its column names and
 * the extra SYN_STATE column. It adds no query of its own, so reads and writes go through
 * inherited BaseDao behaviour set up by the constructor.
 */
package com.jalrolix.dmscore.db.dao;

import net.sqlcipher.database.SQLiteDatabase;

import com.jalrolix.dmscore.model.BaseEntity;

public class PromotionProductConvertDao extends BaseDao {
    // columns
    public static final String CONVERT_ID_COLUMN = "PROMOTION_PRODUCT_CONVERT_ID";
    public static final String CONV_DTL_ID_COLUMN = "PROMOTION_PRODUCT_CONV_DTL_ID";
    public static final String PRODUCT_ID_COLUMN = "PRODUCT_ID";
    public static final String IS_SOURCE_PRODUCT_COLUMN = "IS_SOURCE_PRODUCT";
    public static final String FACTOR_COLUMN = "FACTOR";
    public static final String CREATE_DATE_COLUMN = "CREATE_DATE";
    public static final String CREATE_USER_COLUMN = "CREATE_USER";
    public static final String UPDATE_DATE_COLUMN = "UPDATE_DATE";
    public static final String UPDATE_USER_COLUMN = "UPDATE_USER";
    public static final String STATUS_COLUMN = "STATUS";
    // table name
    public static final String TABLE_NAME = "PROMOTION_PRODUCT_CONVERT";

    /**
     * Records the table name and column order, appends the table name and a semicolon to the
     * inherited CREATE_TABLE and DROP_TABLE text, and keeps the database handle for later queries.
     */
    public PromotionProductConvertDao(SQLiteDatabase mDB) {
        tableName = "PROMOTION_PRODUCT_CONVERT";
        columns = new String[]{CONVERT_ID_COLUMN, CONV_DTL_ID_COLUMN, PRODUCT_ID_COLUMN, IS_SOURCE_PRODUCT_COLUMN,
                FACTOR_COLUMN, CREATE_DATE_COLUMN, CREATE_USER_COLUMN, UPDATE_DATE_COLUMN, UPDATE_USER_COLUMN,
                STATUS_COLUMN, "SYN_STATE"};

        CREATE_TABLE = CREATE_TABLE + tableName + ";";
        DROP_TABLE = DROP_TABLE + tableName + ";";

        this.database = mDB;
    }

    /**
     * Each of the three getMax methods ignores the item and returns 0.
     */
    protected long getMaxUpdateDate(BaseEntity item) {
        return 0;
    }

    protected long getMaxId(BaseEntity item) {
        return 0;
    }

    protected long getMaxVersion(BaseEntity item) {
        return 0;
    }
}
