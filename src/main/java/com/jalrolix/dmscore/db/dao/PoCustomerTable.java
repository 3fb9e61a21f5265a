/*
 * Reads and writes sale orders in the PO_CUSTOMER table on a database handed in by the caller.
 * Both insert and updateSaleOrder build their values with toContentValues. That method leaves out
 * ids, numbers and dates that are zero or empty, and it writes an empty string for several text
 * columns that are null. Reads map a row back to a SaleOrder with cursorToSaleOrder, which copies
 * the row id into three id fields. Delete needs both the row id and the sync state to match, while
 * cancelByFromSaleOrderId sets APPROVED to 3 and stamps the current user and time on every order
 * that points to one sale order.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.SaleOrder;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * bang don hang
 */
public class PoCustomerTable extends BaseDao {

    public static final String COL_ORDER_SOURCE = "ORDER_SOURCE";
    public static final String COL_DESCRIPTION = "DESCRIPTION";
    public static final String COL_FROM_SALE_ORDER_ID = "FROM_SALE_ORDER_ID";
    public static final String COL_TOTAL_WEIGHT = "TOTAL_WEIGHT";
    public static final String COL_CREATE_USER = "CREATE_USER";
    public static final String COL_UPDATE_USER = "UPDATE_USER";
    public static final String COL_CREATE_DATE = "CREATE_DATE";
    public static final String COL_UPDATE_DATE = "UPDATE_DATE";
    public static final String COL_IS_VISIT_PLAN = "IS_VISIT_PLAN";
    public static final String COL_PRIORITY = "PRIORITY";
    public static final String COL_DELIVERY_DATE = "DELIVERY_DATE";
    public static final String COL_TIME_PRINT = "TIME_PRINT";
    public static final String COL_DESTROY_CODE = "DESTROY_CODE";
    public static final String COL_TOTAL_DETAIL = "TOTAL_DETAIL";
    public static final String COL_SHOP_CODE = "SHOP_CODE";
    public static final String COL_ROUTING_ID = "ROUTING_ID";
    public static final String COL_ACCOUNT_DATE = "ACCOUNT_DATE";
    public static final String COL_QUANTITY = "QUANTITY";
    public static final String COL_CYCLE_ID = "CYCLE_ID";
    public static final String COL_IS_REWARD_KS = "IS_REWARD_KS";

    /**
     * This constant is the table name, not a column.
     */
    public static final String COL_PO_CUSTOMER = "PO_CUSTOMER";
    public static final String COL_PO_CUSTOMER_ID = "PO_CUSTOMER_ID";
    public static final String COL_SHOP_ID = "SHOP_ID";
    public static final String COL_ORDER_TYPE = "ORDER_TYPE";
    public static final String COL_ORDER_NUMBER = "ORDER_NUMBER";
    public static final String COL_TYPE = "TYPE";
    public static final String COL_APPROVED = "APPROVED";
    public static final String COL_ORDER_DATE = "ORDER_DATE";
    public static final String COL_CUSTOMER_ID = "CUSTOMER_ID";
    public static final String COL_STAFF_ID = "STAFF_ID";
    public static final String COL_DELIVERY_ID = "DELIVERY_ID";
    public static final String COL_CAR_ID = "CAR_ID";
    public static final String COL_CASHIER_ID = "CASHIER_ID";
    public static final String COL_AMOUNT = "AMOUNT";
    public static final String COL_DISCOUNT = "DISCOUNT";
    public static final String COL_TOTAL = "TOTAL";

    public PoCustomerTable(SQLiteDatabase mDB) {
        this.tableName = PoCustomerTable.COL_PO_CUSTOMER;
        // BaseDao is given this column list; SHOP_CODE is not in it, although toContentValues puts
        // a SHOP_CODE value.
        this.columns = new String[]{PoCustomerTable.COL_PO_CUSTOMER_ID, PoCustomerTable.COL_SHOP_ID, PoCustomerTable.COL_ORDER_TYPE, PoCustomerTable.COL_ORDER_NUMBER, PoCustomerTable.COL_TYPE,
        PoCustomerTable.COL_APPROVED, PoCustomerTable.COL_ORDER_DATE, PoCustomerTable.COL_CUSTOMER_ID, PoCustomerTable.COL_STAFF_ID, PoCustomerTable.COL_DELIVERY_ID,
        PoCustomerTable.COL_CAR_ID, PoCustomerTable.COL_CASHIER_ID, PoCustomerTable.COL_AMOUNT, PoCustomerTable.COL_DISCOUNT, PoCustomerTable.COL_TOTAL, PoCustomerTable.COL_ORDER_SOURCE,
        PoCustomerTable.COL_DESCRIPTION, PoCustomerTable.COL_FROM_SALE_ORDER_ID, PoCustomerTable.COL_TOTAL_WEIGHT, PoCustomerTable.COL_CREATE_USER,
        PoCustomerTable.COL_UPDATE_USER, PoCustomerTable.COL_CREATE_DATE, PoCustomerTable.COL_UPDATE_DATE, PoCustomerTable.COL_IS_VISIT_PLAN,
        PoCustomerTable.COL_PRIORITY, PoCustomerTable.COL_DELIVERY_DATE, PoCustomerTable.COL_TIME_PRINT, PoCustomerTable.COL_DESTROY_CODE, "SYN_STATE", PoCustomerTable.COL_TOTAL_DETAIL, PoCustomerTable.COL_ROUTING_ID
        , PoCustomerTable.COL_ACCOUNT_DATE, PoCustomerTable.COL_QUANTITY, PoCustomerTable.COL_CYCLE_ID, PoCustomerTable.COL_IS_REWARD_KS};
        // Appends the table name to the count and delete-all prefixes inherited from BaseDao.
        this.countSql = this.countSql + this.tableName + ";";
        this.deleteSql = this.deleteSql + this.tableName + ";";
        // Uses the handle passed in by the caller rather than looking one up.
        this.database = mDB;
    }


    /**
     * sale order --> content value
     *
     */
    private ContentValues toContentValues(SaleOrder order) {
        // Keys are left out for a zero or negative id and for an empty number or date. On insert
        // those columns get no value from the order, and on update they keep their stored values;
        // for example, an order with poCustomerId 0 yields no PO_CUSTOMER_ID key at all.
        ContentValues contentValues = new ContentValues();
        if (order.poCustomerId > 0) {
            contentValues.put(PoCustomerTable.COL_PO_CUSTOMER_ID, order.poCustomerId);
        }
        if (order.shopId > 0) {
            contentValues.put(PoCustomerTable.COL_SHOP_ID, order.shopId);
        }
        if (!StringUtils.isNullOrEmpty(order.orderNumber)) {
            contentValues.put(PoCustomerTable.COL_ORDER_NUMBER, order.orderNumber);
        }
        if (!StringUtils.isNullOrEmpty(order.orderDate)) {
            contentValues.put(PoCustomerTable.COL_ORDER_DATE, order.orderDate);
        }
        if (order.customerId > 0) {
            contentValues.put(PoCustomerTable.COL_CUSTOMER_ID, order.customerId);
        }
        // The order's saleOrderId is stored as FROM_SALE_ORDER_ID, the column that
        // getPoCustomerIdBySaleOrderId and cancelByFromSaleOrderId search on.
        if (order.saleOrderId > 0) {
            contentValues.put(PoCustomerTable.COL_FROM_SALE_ORDER_ID, order.saleOrderId);
        }

        if (order.staffId > 0) {
            contentValues.put(PoCustomerTable.COL_STAFF_ID, order.staffId);
        }

        // Delivery and cashier are written as a pair. Both keys are put only when deliveryId is
        // non-empty and the cashier value's text is non-empty; otherwise neither is put.
        if (!StringUtils.isNullOrEmpty(order.deliveryId) && !StringUtils.isNullOrEmpty(String.valueOf(order.cashierId))) {
            contentValues.put(PoCustomerTable.COL_DELIVERY_ID, order.deliveryId);
            contentValues.put(PoCustomerTable.COL_CASHIER_ID, order.cashierId);
        }


        // Amount and total are always written, taken from the order's rounded getters rather than
        // its raw fields.
        contentValues.put(PoCustomerTable.COL_AMOUNT, order.getRoundedAmount());
        contentValues.put(PoCustomerTable.COL_TOTAL, order.getRoundedTotal());

        if (!StringUtils.isNullOrEmpty(order.createUser)) {
            contentValues.put(PoCustomerTable.COL_CREATE_USER, order.createUser);
        }
        if (!StringUtils.isNullOrEmpty(order.createDate)) {
            contentValues.put(PoCustomerTable.COL_CREATE_DATE, order.createDate);
        }
        // Unlike the optional fields above, these four text columns (order type, update user,
        // update date and delivery date) are never omitted. A null becomes an empty string, so
        // updating with a null value clears the stored one.
        if (order.orderType != null) {
            contentValues.put(PoCustomerTable.COL_ORDER_TYPE, order.orderType);
        } else {
            contentValues.put(PoCustomerTable.COL_ORDER_TYPE, "");
        }

        if (order.updateUser != null) {
            contentValues.put(PoCustomerTable.COL_UPDATE_USER, order.updateUser);
        } else {
            contentValues.put(PoCustomerTable.COL_UPDATE_USER, "");
        }
        if (order.updateDate != null) {
            contentValues.put(PoCustomerTable.COL_UPDATE_DATE, order.updateDate);
        } else {
            contentValues.put(PoCustomerTable.COL_UPDATE_DATE, "");
        }

        if (order.deliveryDate != null) {
            contentValues.put(PoCustomerTable.COL_DELIVERY_DATE, order.deliveryDate);
        } else {
            contentValues.put(PoCustomerTable.COL_DELIVERY_DATE, "");
        }
        // A priority of 0 is written, but a negative one is left out; for example, priority -1
        // keeps the stored priority on update.
        if (order.priority >= 0) {
            contentValues.put(PoCustomerTable.COL_PRIORITY, order.priority);
        }

        // The remaining fields are written without checks, SYN_STATE among them, so every insert
        // or update takes the sync state from the order.
        contentValues.put(PoCustomerTable.COL_DISCOUNT, order.getRoundedDiscount());
        contentValues.put(PoCustomerTable.COL_TYPE, order.type);
        contentValues.put(PoCustomerTable.COL_IS_VISIT_PLAN, order.isVisitPlan);
        contentValues.put(PoCustomerTable.COL_ORDER_SOURCE, order.orderSource);
        contentValues.put(PoCustomerTable.COL_APPROVED, order.approved);
        contentValues.put("SYN_STATE", order.synState);
        contentValues.put(PoCustomerTable.COL_TOTAL_WEIGHT, order.totalWeight);
        contentValues.put(PoCustomerTable.COL_TOTAL_DETAIL, order.totalDetail);
        contentValues.put(PoCustomerTable.COL_SHOP_CODE, order.shopCode);
        if (!StringUtils.isNullOrEmpty(order.accountDate)) {
            contentValues.put(PoCustomerTable.COL_ACCOUNT_DATE, order.accountDate);
        }

        contentValues.put(PoCustomerTable.COL_QUANTITY, order.quantity);
        contentValues.put(PoCustomerTable.COL_ROUTING_ID, order.routingId);
        contentValues.put(PoCustomerTable.COL_CYCLE_ID, order.cycleId);
        // The boolean is stored as 1 or 0; cursorToSaleOrder reads it back as true only when the
        // value is exactly 1.
        contentValues.put(PoCustomerTable.COL_IS_REWARD_KS, order.isRewardKs ? 1 : 0);
        return contentValues;
    }
    /**
     * Builds the values for a cancel. The update user comes from the user info of GlobalInfo's
     * profile at call time, the update date comes from DateUtils, and APPROVED is set to 3. No
     * other column is changed.
     */
    private ContentValues buildCancelValues() {
        ContentValues cv = new ContentValues();
        cv.put(PoCustomerTable.COL_UPDATE_USER,
                GlobalInfo.getInstance().getProfile().getUserInfo().getUserName());
        cv.put(PoCustomerTable.COL_UPDATE_DATE, DateUtils.getCurrentDateTime());
        cv.put(PoCustomerTable.COL_APPROVED, 3);
        return cv;
    }

    /**
     * PO_CUSTOMER_ID fills poCustomerId, fromPoCustomerId and saleOrderId, so a read order passed
     * back to update or delete matches its own row.
     */
    private SaleOrder cursorToSaleOrder(Cursor c) {
        // Columns are looked up by name through CursorUtils, so the cursor may return them in any
        // order.
        SaleOrder order = new SaleOrder();
        order.setAmount(CursorUtils.getDouble(c, PoCustomerTable.COL_AMOUNT));
        order.fromPoCustomerId = CursorUtils.getLong(c, PoCustomerTable.COL_PO_CUSTOMER_ID);
        order.poCustomerId = CursorUtils.getLong(c, PoCustomerTable.COL_PO_CUSTOMER_ID);
        // The create, order, delivery and update dates pass through DateUtils.convertDateTime,
        // while ACCOUNT_DATE further down is copied as stored.
        order.createDate = DateUtils.convertDateTime(CursorUtils.getString(c, PoCustomerTable.COL_CREATE_DATE));
        order.createUser = CursorUtils.getString(c, PoCustomerTable.COL_CREATE_USER);
        order.customerId = CursorUtils.getLong(c, PoCustomerTable.COL_CUSTOMER_ID);
        order.deliveryId = CursorUtils.getString(c, PoCustomerTable.COL_DELIVERY_ID);
        order.setDiscount(CursorUtils.getDouble(c, PoCustomerTable.COL_DISCOUNT));
        order.isVisitPlan = CursorUtils.getInt(c, PoCustomerTable.COL_IS_VISIT_PLAN);
        order.orderDate = DateUtils.convertDateTime(CursorUtils.getString(c, PoCustomerTable.COL_ORDER_DATE));
        order.orderNumber = CursorUtils.getString(c, PoCustomerTable.COL_ORDER_NUMBER);
        order.orderType = CursorUtils.getString(c, PoCustomerTable.COL_ORDER_TYPE);
        order.saleOrderId = CursorUtils.getLong(c, PoCustomerTable.COL_PO_CUSTOMER_ID);
        order.fromSaleOrderId = CursorUtils.getLong(c, PoCustomerTable.COL_FROM_SALE_ORDER_ID);
        order.shopId = CursorUtils.getInt(c, PoCustomerTable.COL_SHOP_ID);
        order.staffId = CursorUtils.getInt(c, PoCustomerTable.COL_STAFF_ID);
        order.approved = CursorUtils.getInt(c, PoCustomerTable.COL_APPROVED);
        order.totalWeight = CursorUtils.getDouble(c, PoCustomerTable.COL_TOTAL_WEIGHT);
        order.priority = CursorUtils.getLong(c, PoCustomerTable.COL_PRIORITY);
        order.deliveryDate = DateUtils.convertDateTime(CursorUtils.getString(c, PoCustomerTable.COL_DELIVERY_DATE));
        order.setTotal(CursorUtils.getDouble(c, PoCustomerTable.COL_TOTAL));
        order.updateDate = DateUtils.convertDateTime(CursorUtils.getString(c, PoCustomerTable.COL_UPDATE_DATE));
        order.updateUser = CursorUtils.getString(c, PoCustomerTable.COL_UPDATE_USER);
        order.synState = CursorUtils.getInt(c, "SYN_STATE");
        order.orderSource = CursorUtils.getInt(c, PoCustomerTable.COL_ORDER_SOURCE);
        order.totalDetail = CursorUtils.getInt(c, PoCustomerTable.COL_TOTAL_DETAIL);
        order.quantity = CursorUtils.getLong(c, PoCustomerTable.COL_QUANTITY);
        order.routingId = CursorUtils.getInt(c, PoCustomerTable.COL_ROUTING_ID);
        order.accountDate = CursorUtils.getString(c, PoCustomerTable.COL_ACCOUNT_DATE);
        order.isRewardKs = CursorUtils.getInt(c, PoCustomerTable.COL_IS_REWARD_KS) == 1;
        return order;
    }

    /**
     * them 1 don
     */
    @Override
    protected long insert(BaseEntity row) {
        // The cast requires a SaleOrder; any other BaseEntity throws ClassCastException here.
        ContentValues value = toContentValues((SaleOrder) row);
        return insert(null, value);
    }

    @Override
    public long delete(BaseEntity data) {
        SaleOrder saleOrder = (SaleOrder) data;
        // Both the id and the sync state must match, so a row whose SYN_STATE changed after the
        // order was read is not deleted. For example, id 42 with synState 0 binds the arguments 42
        // and 0.
        return delete(PoCustomerTable.COL_PO_CUSTOMER_ID
                        + " = ? AND "
                        + "SYN_STATE"
                        + " = ?",
                new String[]{"" + saleOrder.poCustomerId,
                        "" + saleOrder.synState});
    }

    /**
     * lay ra1 don
     */
    public SaleOrder getSaleById(long id) {
        // Returns null when no row matches; when several rows match, only the first is mapped.
        SaleOrder order = null;
        Cursor c = null;
        try {
            c = query("PO_CUSTOMER_ID"
                            + " = " + id, null,
                    null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    order = cursorToSaleOrder(c);
                }
            }
        } catch (Exception e) {
            // Query errors are logged and rethrown to the caller, while an error closing the
            // cursor is only logged, so it cannot replace the result or the original exception.
            DebugLog.errorWithThrowable("getSaleById", "fail", e);
            throw e;
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                DebugLog.errorWithThrowable("getSaleById", "fail", e);
            }
        }

        return order;
    }

    /**
     * Lay id don hang cua khach hang
     */
    public long getPoCustomerIdBySaleOrderId(long id) throws Exception {
        // Finds the PO_CUSTOMER row created from the given sale order through FROM_SALE_ORDER_ID
        // and returns its id. It returns -1 when there is none, and only the first match counts
        // when there are several.
        StringBuffer sql = new StringBuffer();
        ArrayList<String> params = new ArrayList<String>();
        sql.append("\tSELECT\t");
        // The alias fixes the result column name to PO_CUSTOMER_ID, the name the read below looks
        // up.
        sql.append("\t    po_customer_id as PO_CUSTOMER_ID ");
        sql.append("\tFROM\t");
        sql.append("\t    po_customer\t");
        sql.append("\tWHERE\t");
        sql.append("\t    FROM_SALE_ORDER_ID = ?\t");
        params.add(String.valueOf(id));
        Cursor c = null;
        try {
            c = rawQuery(sql.toString(), params);
            // Returning from inside try still runs the finally block, so the cursor is closed on
            // this path as well.
            if (c != null && c.moveToFirst()) {
                return CursorUtils.getLong(c, PoCustomerTable.COL_PO_CUSTOMER_ID);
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
                DebugLog.errorStackTrace("", e);
            }
        }
        return -1;
    }

    /**
     * update 1 don
     */
    public long updateSaleOrder(SaleOrder order) {
        // Uses the same mapping as insert, so fields that toContentValues leaves out keep their
        // stored values, and the null-to-empty columns are overwritten.
        ContentValues cv = this.toContentValues(order);
        String whereClause = PoCustomerTable.COL_PO_CUSTOMER_ID + " = ? ";
        // Matches on poCustomerId alone, unlike delete, which also requires the sync state to
        // match.
        String[] whereArgs = {"" + order.poCustomerId};
        return update(cv, whereClause, whereArgs);
    }

    @Override
    protected long update(BaseEntity object) {
        // Returns 0 without writing; updateSaleOrder is the method that changes a row.
        return 0;
    }
    /**
     * Sets APPROVED = 3 on the orders created from the given sale order
     */
    public long cancelByFromSaleOrderId(long saleOrderId) {
        // Every row whose FROM_SALE_ORDER_ID equals the argument is changed, so several derived
        // orders can be cancelled in one call. The result is whatever BaseDao's update returns.
        ContentValues cv = buildCancelValues();
        String whereClause = PoCustomerTable.COL_FROM_SALE_ORDER_ID + " = ? ";
        String[] whereArgs = {"" + saleOrderId};
        return update(cv, whereClause, whereArgs);
    }
}
