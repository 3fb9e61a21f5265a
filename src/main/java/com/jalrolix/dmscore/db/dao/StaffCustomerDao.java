/*
 * Keeps one STAFF_CUSTOMER row per customer, staff and shop by writing the exception order date:
 * it tries an update first and inserts a new row only when nothing matched. The other columns of
 * an existing row are left as they are.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.StaffCustomer;
import com.jalrolix.dmscore.util.StringUtils;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * STAFF_CUSTOMER: what a staff keeps per customer (last order, the date until which an order is
 * allowed as an exception).
 */
public class StaffCustomerDao extends BaseDao {

    public StaffCustomerDao(SQLiteDatabase database) {
        this.tableName = "STAFF_CUSTOMER";
        this.columns = new String[] { "STAFF_CUSTOMER_ID", "STAFF_ID", "CUSTOMER_ID", "SHOP_ID",
                "LAST_ORDER", "EXCEPTION_ORDER_DATE", "SYN_STATE" };
        this.database = database;
    }

    /**
     * Writes the exception order date of the staff, customer and shop: the row is updated, or made
     * with a new id (given to the entity) when there is none, as the server's upsert does. Returns
     * the number of rows updated or the new row's id, -1 on failure.
     */
    @Override
    protected long insert(BaseEntity entity) {
        StaffCustomer dto = (StaffCustomer) entity;
        ContentValues values = new ContentValues();
        // A null or empty date is stored as NULL, so clearing the date removes the exception
        // instead of storing an empty string.
        if (StringUtils.isNullOrEmpty(dto.exceptionOrderDate)) {
            values.putNull("EXCEPTION_ORDER_DATE");
        } else {
            values.put("EXCEPTION_ORDER_DATE", dto.exceptionOrderDate);
        }
        String[] where = { String.valueOf(dto.customerId), String.valueOf(dto.staffId), dto.shopId };
        int updated = update(values, "CUSTOMER_ID = ? AND STAFF_ID = ? AND SHOP_ID = ?", where);
        // A positive count means the row already existed and only EXCEPTION_ORDER_DATE changed;
        // the caller then gets the row count, not an id.
        if (updated > 0) {
            return updated;
        }
        // A sequence value is drawn only when no row matched, so an update never takes an id from
        // SequenceDao.
        dto.staffCustomerId = new SequenceDao(database).getNextId(tableName);
        values.put("STAFF_CUSTOMER_ID", dto.staffCustomerId);
        values.put("CUSTOMER_ID", dto.customerId);
        values.put("STAFF_ID", dto.staffId);
        values.put("SHOP_ID", dto.shopId);
        return insert(null, values);
    }
}
