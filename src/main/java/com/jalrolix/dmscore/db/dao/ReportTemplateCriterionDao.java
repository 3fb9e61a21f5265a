/*
 * Describes the REPORT_TEMPLATE_CRITERION table to the shared DAO base: its column names, its
 * table name and the drop and delete-all statements completed with that name, plus the database
 * handle the inherited helpers use. Its insert, update and row-id hooks write nothing and return
 * 0.
 */
package com.jalrolix.dmscore.db.dao;

import com.jalrolix.dmscore.model.BaseEntity;

import net.sqlcipher.database.SQLiteDatabase;

public class ReportTemplateCriterionDao extends BaseDao{

    //declare column name
    public static final String COL_REPORT_TEMPLATE_CRITERION_ID = "REPORT_TEMPLATE_CRITERION_ID";
    public static final String COL_CRITERIAL_TYPE = "CRITERIAL_TYPE";
    public static final String COL_CRITERIAL_ID = "CRITERIAL_ID";
    public static final String COL_PARENT_CRITERION_ID = "PARENT_CRITERION_ID";
    public static final String COL_CRITERIAL_NAME = "CRITERIAL_NAME";
    public static final String COL_CREATE_DATE = "CREATE_DATE";
    public static final String COL_UPDATE_DATE = "UPDATE_DATE";
    public static final String COL_CREATE_USER = "CREATE_USER";
    public static final String COL_UPDATE_USER = "UPDATE_USER";
    public static final String TABLE_NAME = "REPORT_TEMPLATE_CRITERION";

    public ReportTemplateCriterionDao(SQLiteDatabase db) {
        tableName = TABLE_NAME;
        // SYN_STATE is listed by its literal name, as this class declares no constant for it.
        columns = new String[] {COL_REPORT_TEMPLATE_CRITERION_ID, COL_CRITERIAL_TYPE,
                COL_CRITERIAL_ID, COL_PARENT_CRITERION_ID, COL_CRITERIAL_NAME,
                COL_CREATE_DATE, COL_UPDATE_DATE, COL_CREATE_USER,
                COL_UPDATE_USER, "SYN_STATE" };

        dropTableSql += tableName + ";";
        deleteAllSql += tableName + ";";

        this.database = db;
    }

    /**
     * Returns 0 without writing; updateRecord and getRowId below do the same.
     */
    protected long insertRecord(BaseEntity e) {
        return 0;
    }

    protected long updateRecord(BaseEntity e) {
        return 0;
    }

    protected long getRowId(BaseEntity e) {
        return 0;
    }
}
