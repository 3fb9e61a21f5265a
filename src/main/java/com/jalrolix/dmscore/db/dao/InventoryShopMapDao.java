/*
 * Maps InventoryProgramShopMap entities to rows of the table set in the constructor and inserts,
 * updates and deletes them through the base class helpers. Every write goes through
 * toContentValues, so the entity getters and the column constants must stay aligned. Update and
 * delete match rows by the shop map id.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.InventoryProgramShopMap;
import net.sqlcipher.database.SQLiteDatabase;

public class InventoryShopMapDao extends BaseDao {
    public static final String INVENTORY_SHOP_MAP_ID_COLUMN = "INVENTORY_SHOP_MAP_ID";
    public static final String INVENTORY_PROGRAM_ID_COLUMN = "INVENTORY_PROGRAM_ID";
    public static final String SHOP_ID_COLUMN = "SHOP_ID";
    public static final String FROM_DATE_COLUMN = "FROM_DATE";
    public static final String TO_DATE_COLUMN = "TO_DATE";
    public static final String CREATE_DATE_COLUMN = "CREATE_DATE";
    public static final String UPDATE_DATE_COLUMN = "UPDATE_DATE";
    public static final String CREATE_USER_COLUMN = "CREATE_USER";
    public static final String UPDATE_USER_COLUMN = "UPDATE_USER";
    public static final String STATUS_COLUMN = "STATUS";
    private static final String TABLE_NAME = "INVENTORY_CUST_ATTR";

    public InventoryShopMapDao(SQLiteDatabase mDB) {
        tableName = "INVENTORY_CUST_ATTR";
        columns = new String[]{INVENTORY_SHOP_MAP_ID_COLUMN, INVENTORY_PROGRAM_ID_COLUMN, SHOP_ID_COLUMN, FROM_DATE_COLUMN, TO_DATE_COLUMN,
                CREATE_DATE_COLUMN, UPDATE_DATE_COLUMN, CREATE_USER_COLUMN, UPDATE_USER_COLUMN, STATUS_COLUMN, "SYN_STATE"};
        firstTableSql += tableName + ";";
        secondTableSql += tableName + ";";
        this.database = mDB;

    }

    /**
     * Copies all ten entity fields, the shop map id included, into ContentValues keyed by the
     * column constants. SYN_STATE is not set, so an insert leaves it to the table default and an
     * update leaves it unchanged.
     */
    private ContentValues toContentValues(InventoryProgramShopMap entity) {
        ContentValues values = new ContentValues();
        values.put(INVENTORY_PROGRAM_ID_COLUMN, entity.getProgramId());
        values.put(INVENTORY_SHOP_MAP_ID_COLUMN, entity.getInventoryShopMapId());
        values.put(SHOP_ID_COLUMN, entity.getShopId());
        values.put(STATUS_COLUMN, entity.getStatus());
        values.put(FROM_DATE_COLUMN, entity.getFromDate());
        values.put(TO_DATE_COLUMN, entity.getToDate());
        values.put(CREATE_USER_COLUMN, entity.getCreateUser());
        values.put(UPDATE_USER_COLUMN, entity.getUpdateUser());
        values.put(CREATE_DATE_COLUMN, entity.getCreateDate());
        values.put(UPDATE_DATE_COLUMN, entity.getUpdateDate());
        return values;
    }

    public long deleteEntity(BaseEntity baseEntity) {
        // The entity is cast to InventoryProgramShopMap, so any other entity type throws
        // ClassCastException. String concatenation turns the id into the text bound to the ?
        // placeholder.
        return delete(INVENTORY_SHOP_MAP_ID_COLUMN + " = ?", new String[]{"" + ((InventoryProgramShopMap) baseEntity).getInventoryShopMapId()});
    }

    protected long insertEntity(BaseEntity baseEntity) {
        // Inserts a row built from every mapped field; insertShopMap does the same for callers
        // that already hold the concrete type.
        return insert(null, toContentValues((InventoryProgramShopMap) baseEntity));
    }

    public long updateEntity(BaseEntity baseEntity) {
        InventoryProgramShopMap entity = (InventoryProgramShopMap) baseEntity;
        // The id is also among the new values, so the matched row is rewritten with the same key.
        return update(toContentValues(entity), INVENTORY_SHOP_MAP_ID_COLUMN + " = ?", new String[]{"" + entity.getInventoryShopMapId()});
    }

    /**
     * The id arrives as a string and is bound unchanged into the WHERE clause.
     */
    public int deleteByShopMapId(String shopMapId) {
        return delete(INVENTORY_SHOP_MAP_ID_COLUMN + " = ?", new String[]{shopMapId});
    }

    public long insertShopMap(InventoryProgramShopMap entity) {
        return insert(null, toContentValues(entity));
    }
}
