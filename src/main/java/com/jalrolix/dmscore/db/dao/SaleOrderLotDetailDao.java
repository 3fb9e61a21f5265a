/*
 * Stores and reads sale-order lot detail rows in the SALE_ORDER_LOT_DETAIL table of a SQLCipher
 * database, building on BaseDao. The constructor fills the BaseDao fields for table name, column
 * list and the delete-all and drop statements. insert turns a SaleOrderLotDetail into
 * ContentValues and hands them to the inherited insert. Every read is scoped to one sale order id,
 * bound as a single string parameter through rawQuery: a row count, the full rows, rows joined
 * with product and order-detail data, and an existence check.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.SaleOrderLotDetail;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SaleOrderLotDetailDao extends BaseDao {

    public static final String TABLE_NAME = "SALE_ORDER_LOT_DETAIL";
    // Table columns
    public static final String COL_SALE_ORDER_LOT_DETAIL_ID = "SALE_ORDER_LOT_DETAIL_ID";
    public static final String COL_SALE_ORDER_ID = "SALE_ORDER_ID";
    public static final String COL_SALE_ORDER_DETAIL_ID = "SALE_ORDER_DETAIL_ID";
    public static final String COL_SALE_ORDER_LOT_ID = "SALE_ORDER_LOT_ID";
    public static final String COL_SHOP_ID = "SHOP_ID";
    public static final String COL_STAFF_ID = "STAFF_ID";
    public static final String COL_WAREHOUSE_ID = "WAREHOUSE_ID";
    public static final String COL_STOCK_TOTAL_ID = "STOCK_TOTAL_ID";
    public static final String COL_PRODUCT_ID = "PRODUCT_ID";
    public static final String COL_ORDER_DATE = "ORDER_DATE";
    public static final String COL_QUANTITY = "QUANTITY";
    public static final String COL_QUANTITY_RETAIL = "QUANTITY_RETAIL";
    public static final String COL_QUANTITY_PACKAGE = "QUANTITY_PACKAGE";
    public static final String COL_PRICE_ID = "PRICE_ID";
    public static final String COL_PRICE = "PRICE";
    public static final String COL_PACKAGE_PRICE = "PACKAGE_PRICE";
    public static final String COL_DISCOUNT_PERCENT = "DISCOUNT_PERCENT";
    public static final String COL_DISCOUNT_AMOUNT = "DISCOUNT_AMOUNT";
    public static final String COL_STOCK_TOTAL_LOT_ID = "STOCK_TOTAL_LOT_ID";
    public static final String COL_LOT = "LOT";
    public static final String COL_EXPIRY_DATE = "EXPIRY_DATE";
    public static final String COL_CREATE_DATE = "CREATE_DATE";
    public static final String COL_UPDATE_DATE = "UPDATE_DATE";
    public static final String COL_CREATE_USER = "CREATE_USER";
    public static final String COL_UPDATE_USER = "UPDATE_USER";

    /**
     * Appends the table name and a closing semicolon to whatever prefix BaseDao already holds in
     * deleteAllSql and dropTableSql, so each statement is only complete after this constructor
     * runs.
     */
    public SaleOrderLotDetailDao(SQLiteDatabase mDB) {
        this.database = mDB;
        this.tableName = TABLE_NAME;

        // Holds all 25 column constants above, in the same order as they are declared.
        this.columns = new String[] { COL_SALE_ORDER_LOT_DETAIL_ID, COL_SALE_ORDER_ID, COL_SALE_ORDER_DETAIL_ID,
                COL_SALE_ORDER_LOT_ID, COL_SHOP_ID, COL_STAFF_ID, COL_WAREHOUSE_ID, COL_STOCK_TOTAL_ID, COL_PRODUCT_ID,
                COL_ORDER_DATE, COL_QUANTITY, COL_QUANTITY_RETAIL, COL_QUANTITY_PACKAGE, COL_PRICE_ID, COL_PRICE,
                COL_PACKAGE_PRICE, COL_DISCOUNT_PERCENT, COL_DISCOUNT_AMOUNT, COL_STOCK_TOTAL_LOT_ID, COL_LOT,
                COL_EXPIRY_DATE, COL_CREATE_DATE, COL_UPDATE_DATE, COL_CREATE_USER, COL_UPDATE_USER };
        this.deleteAllSql += this.tableName + ";";
        this.dropTableSql += this.tableName + ";";
    }

    /**
     * Builds the insert values. Keys, quantity, price and product are always written, while
     * optional numbers are written only when greater than 0 and optional strings only when neither
     * null nor empty. An omitted key leaves that column to the table's default on insert. For
     * example, a detail with warehouseId 0 and discountAmount 0 produces no WAREHOUSE_ID or
     * DISCOUNT_AMOUNT entry, so those columns never hold an explicit 0 from this code.
     */
    private ContentValues toContentValues(SaleOrderLotDetail detail) {
        ContentValues value = new ContentValues();
        value.put(COL_SALE_ORDER_LOT_DETAIL_ID, detail.saleOrderLotDetailId);
        value.put(COL_SALE_ORDER_ID, detail.saleOrderId);
        value.put(COL_SALE_ORDER_DETAIL_ID, detail.saleOrderDetailId);
        value.put(COL_SALE_ORDER_LOT_ID, detail.saleOrderLotId);
        value.put(COL_SHOP_ID, detail.shopId);
        value.put(COL_STAFF_ID, detail.staffId);
        if (detail.warehouseId > 0) {
            value.put(COL_WAREHOUSE_ID, detail.warehouseId);
        }
        if (detail.stockTotalId > 0) {
            value.put(COL_STOCK_TOTAL_ID, detail.stockTotalId);
        }
        if (detail.stockTotalLotId > 0) {
            value.put(COL_STOCK_TOTAL_LOT_ID, detail.stockTotalLotId);
        }
        value.put(COL_PRODUCT_ID, detail.productId);
        if (!StringUtils.isNullOrEmpty(detail.orderDate)) {
            value.put(COL_ORDER_DATE, detail.orderDate);
        }
        value.put(COL_QUANTITY, detail.quantity);
        if (detail.quantityRetail > 0) {
            value.put(COL_QUANTITY_RETAIL, detail.quantityRetail);
        }
        if (detail.quantityPackage > 0) {
            value.put(COL_QUANTITY_PACKAGE, detail.quantityPackage);
        }
        if (detail.priceId > 0) {
            value.put(COL_PRICE_ID, detail.priceId);
        }
        value.put(COL_PRICE, detail.price);
        if (detail.packagePrice > 0) {
            value.put(COL_PACKAGE_PRICE, detail.packagePrice);
        }
        if (detail.discountPercent > 0) {
            value.put(COL_DISCOUNT_PERCENT, detail.discountPercent);
        }
        if (detail.discountAmount > 0) {
            value.put(COL_DISCOUNT_AMOUNT, detail.discountAmount);
        }
        if (!StringUtils.isNullOrEmpty(detail.lot)) {
            value.put(COL_LOT, detail.lot);
        }
        if (!StringUtils.isNullOrEmpty(detail.expiryDate)) {
            value.put(COL_EXPIRY_DATE, detail.expiryDate);
        }
        if (!StringUtils.isNullOrEmpty(detail.updateDate)) {
            value.put(COL_UPDATE_DATE, detail.updateDate);
        }
        if (!StringUtils.isNullOrEmpty(detail.createDate)) {
            value.put(COL_CREATE_DATE, detail.createDate);
        }
        if (!StringUtils.isNullOrEmpty(detail.createUser)) {
            value.put(COL_CREATE_USER, detail.createUser);
        }
        if (!StringUtils.isNullOrEmpty(detail.updateUser)) {
            value.put(COL_UPDATE_USER, detail.updateUser);
        }
        return value;
    }

    @Override
    protected long insert(BaseEntity model) {
        // The cast requires a SaleOrderLotDetail; any other BaseEntity throws ClassCastException
        // here. The converted values go to the inherited two-argument insert with null as its
        // first argument.
        return insert(null, toContentValues((SaleOrderLotDetail) model));
    }

    /**
     * Counts the rows for one sale order; for id 42 the bound argument is the string "42".
     * COUNT(*) yields a single row, so only the first column of the first row is read, and the
     * result stays 0 if rawQuery returns null.
     */
    public int countBySaleOrderId(long saleOrderId) {
        ArrayList<String> args = new ArrayList<>();
        String repr = COL_SALE_ORDER_ID + " = ? ";
        args.add(String.valueOf(saleOrderId));
        Cursor c = rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + repr, args);
        int count = 0;
        try {
            if (c != null && c.moveToFirst()) {
                count = c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * Joins each lot row to PRODUCT and SALE_ORDER_DETAIL with plain inner-join conditions. A lot
     * row whose product or order detail has no match is therefore left out of the result. Only
     * seven columns are selected, which is why rows are mapped with fromProductCursor rather than
     * fromCursor. With no ORDER BY, the row order is whatever the database returns.
     */
    public List<SaleOrderLotDetail> getLotDetailsWithProduct(long saleOrderId)
            throws Exception {
        List<SaleOrderLotDetail> details = new ArrayList<>();
        Cursor c = null;
        StringBuffer buffer = new StringBuffer();
        ArrayList<String> params = new ArrayList<>();
        // The tabs only separate SQL tokens, and "1 = 1" lets every real condition begin with AND.
        buffer.append("\tSELECT\t").append("\t    P.PRODUCT_CODE,\t")
                .append("\t    P.PRODUCT_NAME,\t").append("\t    P.CONVFACT,\t").append("\t    SOLD.LOT,\t")
                .append("\t    SOLD.QUANTITY,\t").append("\t    SOLD.EXPIRY_DATE,\t")
                .append("\t    SOD.IS_FREE_ITEM\t").append("\tFROM\t")
                .append("\t    SALE_ORDER_LOT_DETAIL SOLD,\t").append("\t    PRODUCT P,\t")
                .append("\t    SALE_ORDER_DETAIL SOD\t")
                .append("\tWHERE\t").append("\t    1 = 1\t")
                .append("\t    AND SOLD.PRODUCT_ID = P.PRODUCT_ID\t")
                .append("\t    AND SOLD.SALE_ORDER_DETAIL_ID = SOD.SALE_ORDER_DETAIL_ID\t")
                .append("\t    AND SOLD.SALE_ORDER_ID = ?\t");
        params.add(String.valueOf(saleOrderId));
        c = rawQuery(buffer.toString(), params);
        // A null cursor yields an empty list; otherwise each row is mapped in turn and the cursor
        // is closed after the loop.
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    SaleOrderLotDetail detail = SaleOrderLotDetail.fromProductCursor(c);
                    details.add(detail);
                } while (c.moveToNext());
            }
            c.close();
        }

        return details;
    }

    /**
     * Selects every column so that fromCursor can fill a complete SaleOrderLotDetail for each lot
     * row of the order; no other table is joined.
     */
    public List<SaleOrderLotDetail> getLotDetailsBySaleOrderId(long saleOrderId)
            throws Exception {
        List<SaleOrderLotDetail> details = new ArrayList<>();
        Cursor c = null;
        StringBuffer buffer = new StringBuffer();
        ArrayList<String> params = new ArrayList<>();
        buffer.append("\tSELECT *\t").append("\tFROM\t")
                .append("\t    SALE_ORDER_LOT_DETAIL SOLD\t")
                .append("\tWHERE\t").append("\t    1 = 1\t")
                .append("\t    AND SOLD.SALE_ORDER_ID = ?\t");
        params.add(String.valueOf(saleOrderId));
        c = rawQuery(buffer.toString(), params);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    SaleOrderLotDetail detail = SaleOrderLotDetail.fromCursor(c);
                    details.add(detail);
                } while (c.moveToNext());
            }
            c.close();
        }

        return details;
    }

    /**
     * Kiem tra co lot nao khong
     */
    public boolean hasLotDetails(long saleOrderId) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        Cursor c = null;
        StringBuffer buffer = new StringBuffer();
        ArrayList<String> params = new ArrayList<String>();
        buffer.append("\tSELECT\t").append("\t    *\t")
                .append("\tFROM\t").append("\t    SALE_ORDER_LOT_DETAIL\t")
                .append("\tWHERE\t").append("\t    SALE_ORDER_ID = ?\t");
        params.add("" + saleOrderId);
        try {
            c = rawQuery(buffer.toString(), params);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        list.add(0);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            // A failure from rawQuery or cursor movement is passed on to the caller after the
            // finally block runs.
            throw e;
        } finally {
            // A failure while closing is only logged, so it does not hide the query result or
            // replace an exception already being thrown.
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        if (list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 for every model and reads no id from the entity.
     */
    protected long getDeleteId(BaseEntity model) {
        return 0;
    }

    /**
     * Like getDeleteId, returns 0 regardless of the model passed in.
     */
    protected long getUpdateId(BaseEntity model) {
        return 0;
    }

}
