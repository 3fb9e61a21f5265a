/*
 * Maps the TRAINING_RATE_DEFAULT_DTL table onto the shared DAO base: the constructor sets the
 * table name, the column list and the table-specific delete-all and drop statements, then binds
 * the given database, while entity insert, update and delete each return 0 without issuing SQL.
 */
package com.jalrolix.dmscore.db.dao;

import com.jalrolix.dmscore.model.BaseEntity;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * bang chi tiet ket qua giam sat, cham diem.
 *
 */
public class TrainingRateDefaultDtlDao extends BaseDao {

    public static final String TRAINING_RATE_DEFAULT_DTL_ID = "TRAINING_RATE_DEFAULT_DTL_ID";
    public static final String TRAINING_RATE_ID = "TRAINING_RATE_ID";
    public static final String SHORT_NAME = "SHORT_NAME";
    public static final String FULL_NAME = "FULL_NAME";
    public static final String ORDER_NUMBER = "ORDER_NUMBER";
    public static final String CREATE_USER = "CREATE_USER";
    public static final String UPDATE_USER = "UPDATE_USER";
    /** ngay tao */
    public static final String CREATE_DATE = "CREATE_DATE";
    /** ngay update */
    public static final String UPDATE_DATE = "UPDATE_DATE";
    /** ten bang */
    public static final String TABLE_NAME = "TRAINING_RATE_DEFAULT_DTL";

    public TrainingRateDefaultDtlDao(SQLiteDatabase mDB) {
        super();
        this.tableName = TABLE_NAME;
        // The column list ends with SYN_STATE, which has no constant in this class, so it is
        // written as a literal.
        this.columns = new String[]{TRAINING_RATE_DEFAULT_DTL_ID, TRAINING_RATE_ID, SHORT_NAME, FULL_NAME,
                ORDER_NUMBER, CREATE_USER, UPDATE_USER, CREATE_DATE, UPDATE_DATE, "SYN_STATE"};
        // Appends this table's name and a semicolon to the inherited statement prefixes.
        deleteAllSql = deleteAllSql + tableName + ";";
        dropTableSql = dropTableSql + tableName + ";";
        this.database = mDB;
    }

    /**
     * Returns 0 for any entity and changes no rows; insertEntity and updateEntity below behave the
     * same.
     */
    protected long deleteEntity(BaseEntity obj) {
        return 0L;
    }

    protected long insertEntity(BaseEntity obj) {
        return 0L;
    }

    protected long updateEntity(BaseEntity obj) {
        return 0L;
    }
}
