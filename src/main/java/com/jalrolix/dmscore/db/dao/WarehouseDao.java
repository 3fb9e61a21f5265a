/*
 * Maps the WAREHOUSE table and deletes warehouses by id, taken either from a WarehouseTable entity
 * or from an id string. The insert and update hooks write nothing and return 0.
 */
package com.jalrolix.dmscore.db.dao;

import net.sqlcipher.database.SQLiteDatabase;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.WarehouseTable;

public class WarehouseDao extends BaseDao {

    public static final String TABLE_NAME = "WAREHOUSE";
    public static final String ID_COLUMN = "WAREHOUSE_ID";
    public static final String CODE_COLUMN = "WAREHOUSE_CODE";
    public static final String NAME_COLUMN = "WAREHOUSE_NAME";
    public static final String SHOP_ID_COLUMN = "SHOP_ID";
    public static final String DESCRIPTION_COLUMN = "DESCRIPTION";
    public static final String STATUS_COLUMN = "STATUS";
    public static final String TYPE_COLUMN = "WAREHOUSE_TYPE";
    public static final String SEQ_COLUMN = "SEQ";
    public static final String CREATE_DATE_COLUMN = "CREATE_DATE";
    public static final String CREATE_USER_COLUMN = "CREATE_USER";
    public static final String UPDATE_DATE_COLUMN = "UPDATE_DATE";
    public static final String UPDATE_USER_COLUMN = "UPDATE_USER";
    public static final String NAME_TEXT_COLUMN = "WAREHOUSE_NAME_TEXT";
    public static final String SYNC_STATE_COLUMN = "SYN_STATE";

    public WarehouseDao(SQLiteDatabase mDB) {
        tableName = TABLE_NAME;
        columns = new String[]{ID_COLUMN, CODE_COLUMN, NAME_COLUMN, SHOP_ID_COLUMN, DESCRIPTION_COLUMN,
                STATUS_COLUMN, TYPE_COLUMN, SEQ_COLUMN, CREATE_DATE_COLUMN, CREATE_USER_COLUMN,
                UPDATE_DATE_COLUMN, UPDATE_USER_COLUMN, NAME_TEXT_COLUMN, SYNC_STATE_COLUMN};
        dropTableSql += tableName + ";";
        clearTableSql += tableName + ";";
        this.database = mDB;
    }

    /**
     * Expects a WarehouseTable; any other BaseEntity fails the cast with ClassCastException.
     * Returns the number of rows deleted by warehouseId.
     */
    public long deleteRow(BaseEntity row) {
        WarehouseTable warehouse = (WarehouseTable) row;
        // The numeric id is bound as text through the placeholder, for example 17 becomes "17".
        return delete(ID_COLUMN + " = ?", new String[]{String.valueOf(warehouse.warehouseId)});
    }

    /**
     * The id is bound unchanged as a parameter, so the caller's text is matched as a value and
     * never becomes part of the SQL.
     */
    public int deleteByWarehouseId(String id) {
        return delete(ID_COLUMN + " = ?", new String[]{id});
    }

    /**
     * Insert and update write nothing and return 0; only the delete paths above change this table.
     */
    protected long insertRow(BaseEntity row) {
        return 0;
    }

    protected long updateRow(BaseEntity row) {
        return 0;
    }
}
