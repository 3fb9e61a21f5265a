/*
 * Gives each entity a table and an action type, and toSqlRequest sends the action to the matching
 * builder. The three builders return null here, so a subclass sends a change only for the builders
 * it overrides. setActionType must be called before toSqlRequest, because with no action the
 * result is null.
 */
package com.jalrolix.dmscore.model;

import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;

import java.io.Serializable;

/**
 * Parent of the entities stored in the local database: the table an entity belongs to, the change
 * it carries (insert, update, delete) and the statement row {type, tableName, listParam,
 * listWhereParam} that sends that change to the server.
 */
public class BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Tables an entity can belong to, with the table's name in the database. */
    public enum TableName {
        LOG("LOG"),
        ACTION_LOG("ACTION_LOG"),
        AREA_TABLE("AREA"),
        CHANNEL_TYPE_TABLE("CHANNEL_TYPE"),
        CUSTOMER("CUSTOMER"),
        CUSTOMER_CATEGORY_LEVEL_TABLE("CUSTOMER_CAT_LEVEL"),
        CUSTOMER_DISPLAY_PROGRAME("CUSTOMER_DISPLAY_PROGRAME"),
        CUSTOMER_DISPLAY_PROGRAME_SCORE("CUSTOMER_DISPLAY_PROGR_SCORE"),
        DEBIT_TABLE("DEBIT"),
        DEBIT_DETAIL_TEMP_TABLE("DEBIT_DETAIL_TEMP"),
        DISPLAY_TOOLS_TABLE("DISPLAY_TOOLS"),
        EQUIPMENT_TABLE("EQUIPMENT"),
        FEEDBACK_TABLE("FEEDBACK"),
        INVENTORY_PROGRAM_PRODUCT_MAP_TABLE("INVENTORY_PROGRAM_PRODUCT_MAP"),
        INVENTORY_PROGRAM_SHOP_MAP_TABLE("INVENTORY_PROGRAM_SHOP_MAP"),
        PRODUCT("PRODUCT"),
        PROMOTION_CUSTOMER_MAP_TABLE("PROMOTION_CUSTOMER_MAP"),
        PROMOTION_NEWCUS_CONFIG("PROMOTION_NEWCUS_CONFIG"),
        PROMOTION_PROGRAME_DETAIL_TABLE("PROMOTION_PROGRAM_DETAIL"),
        PROMOTION_PROGRAME_TABLE("PROMOTION_PROGRAM"),
        ROLE_TABLE("ROLE"),
        SALE_ORDER("SALE_ORDER"),
        SALE_ORDER_DETAIL("SALE_ORDER_DETAIL"),
        SALE_ORDER_PROMO_DETAIL_TABLE("SALE_ORDER_PROMO_DETAIL"),
        SALE_ORDER_PROMO_LOT_TABLE("SALE_ORDER_PROMO_LOT"),
        SHOP_LOCK_TABLE("SHOP_LOCK"),
        SHOP_PARAM_TABLE("SHOP_PARAM"),
        SHOP_TABLE("SHOP"),
        STAFF_CUSTOMER_TABLE("STAFF_CUSTOMER"),
        STOCK_LOCK_TABLE("STOCK_LOCK"),
        SYN_TABLEDATA_LOG_TABLE("SYN_TABLEDATA_LOG"),
        TABLE_ID_TABLE("TABLE_ID"),
        TRAINING_PLAN_DETAIL_TABLE("TRAINING_PLAN_DETAIL"),
        TRAINING_PLAN_TABLE("TRAINING_PLAN"),
        TRAINING_RESULT_TABLE("TRAINING_RESULT"),
        WAREHOUSE_TABLE("WAREHOUSE");

        /**
         * This is the name in the database, which can differ from the constant's name.
         */
        private final String name;

        TableName(String name) {
            this.name = name;
        }

        /**
         * toString returns the database name, so CUSTOMER_CATEGORY_LEVEL_TABLE prints as
         * CUSTOMER_CAT_LEVEL in string concatenation and logs.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /** The change a statement row makes. */
    public enum ActionType {
        /**
         * In toSqlRequest, INSERTORUPDATE uses the same insert builder as INSERT.
         */
        INSERT, UPDATE, DELETE, INSERTORUPDATE
    }

    /** How the server computes a parameter's value instead of taking it as given. */
    public enum SqlFunction {
        NULL, OPERATION, SEQUENCE, SYSDATE, TRUNC
    }

    public enum EntityType {
        LOG
    }

    /**
     * This stays null until the constructor or setTableName sets it; the error log in toSqlRequest
     * then prints null.
     */
    private TableName tableName;
    private ActionType actionType;
    private EntityType entityType;

    public BaseEntity() {
    }

    public BaseEntity(TableName tableName) {
        this.tableName = tableName;
    }

    public TableName getTableName() {
        return tableName;
    }

    public void setTableName(TableName tableName) {
        this.tableName = tableName;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public void setType(EntityType entityType) {
        this.entityType = entityType;
    }

    /**
     * The statement row that sends this entity's change (its action type) to the server, or null
     * when the entity has none.
     */
    public SqlRequest toSqlRequest() {
        try {
            // Any action outside these branches, including null, falls through to the null result.
            if (actionType == ActionType.INSERT || actionType == ActionType.INSERTORUPDATE) {
                return toInsertRequest();
            } else if (actionType == ActionType.UPDATE) {
                return toUpdateRequest();
            } else if (actionType == ActionType.DELETE) {
                return toDeleteRequest();
            }
        } catch (SqlException e) {
            // A builder failure is logged with the table name and ends in null, the same result as
            // having no action.
            android.util.Log.e("BaseEntity", "cannot build the row of " + tableName, e);
        }
        return null;
    }

    /** Row {type, tableName, listParam} inserting this entity; null when the entity sends none. */
    public SqlRequest toInsertRequest() throws SqlException {
        // This default makes an entity that does not override it send no insert.
        return null;
    }

    /** Row {type, tableName, listParam, listWhereParam} updating this entity. */
    public SqlRequest toUpdateRequest() throws SqlException {
        return null;
    }

    /** Row {type, tableName, listWhereParam} deleting this entity. */
    public SqlRequest toDeleteRequest() throws SqlException {
        return null;
    }
}
