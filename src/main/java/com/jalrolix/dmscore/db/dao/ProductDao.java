/*
 * Stores and queries sale order lot rows in the SALE_ORDER_LOT table, and builds a per-product
 * purchase history for a customer from the sale order tables. Inserts go through insertRecord,
 * which casts the entity to AttachmentLine and maps its fields to columns in buildContentValues,
 * leaving optional fields out when they are zero or empty; updateRecord and getRowId return 0. The
 * lot queries all filter by SALE_ORDER_ID and return every lot, a yes-or-no existence answer, or
 * the delete result. getCustomerProductHistory sums SALE_ORDER_DETAIL amounts and quantities over
 * three time windows. Cursors are closed in finally blocks.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalrolix.dmscore.model.AttachmentLine;
import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * dao bảng SALE_ORDER_LOT
 */
public class ProductDao extends BaseDao {

    public static final String COL_UPDATE_USER = "UPDATE_USER";
    public static final String COL_DISCOUNT_PERCENT = "DISCOUNT_PERCENT";
    public static final String COL_DISCOUNT_AMOUNT = "DISCOUNT_AMOUNT";
    public static final String COL_PRICE_ID = "PRICE_ID";
    public static final String COL_QUANTITY_RETAIL = "QUANTITY_RETAIL";
    public static final String COL_QUANTITY_PACKAGE = "QUANTITY_PACKAGE";
    public static final String COL_PACKAGE_PRICE = "PACKAGE_PRICE";
    public static final String COL_SALE_ORDER_LOT = "SALE_ORDER_LOT";
    public static final String COL_SALE_ORDER_LOT_ID = "SALE_ORDER_LOT_ID";
    public static final String COL_SALE_ORDER_ID = "SALE_ORDER_ID";
    public static final String COL_SALE_ORDER_DETAIL_ID = "SALE_ORDER_DETAIL_ID";
    public static final String COL_WAREHOUSE_ID = "WAREHOUSE_ID";
    public static final String COL_STOCK_TOTAL_ID = "STOCK_TOTAL_ID";
    public static final String COL_LOT = "LOT";
    public static final String COL_PRODUCT_ID = "PRODUCT_ID";
    public static final String COL_PRICE = "PRICE";
    public static final String COL_SHOP_ID = "SHOP_ID";
    public static final String COL_STAFF_ID = "STAFF_ID";
    public static final String COL_QUANTITY = "QUANTITY";
    public static final String COL_EXPIRATION_DATE = "EXPIRATION_DATE";
    public static final String COL_ORDER_DATE = "ORDER_DATE";
    public static final String COL_CREATE_DATE = "CREATE_DATE";
    public static final String COL_UPDATE_DATE = "UPDATE_DATE";
    public static final String COL_CREATE_USER = "CREATE_USER";

    public ProductDao(SQLiteDatabase db) {
        // The table name comes from COL_SALE_ORDER_LOT, whose value SALE_ORDER_LOT is also the
        // table the queries below name directly.
        tableName = COL_SALE_ORDER_LOT;
        // SYN_STATE is listed by its literal name, as this class declares no constant for it, and
        // buildContentValues never sets it.
        columns = new String[]{COL_SALE_ORDER_LOT_ID, COL_SALE_ORDER_ID,
                COL_SALE_ORDER_DETAIL_ID, COL_WAREHOUSE_ID, COL_STOCK_TOTAL_ID,
                COL_LOT, COL_PRODUCT_ID, COL_PRICE, COL_SHOP_ID, COL_STAFF_ID,
                COL_QUANTITY, COL_EXPIRATION_DATE, COL_ORDER_DATE,
                COL_CREATE_DATE, COL_UPDATE_DATE, COL_CREATE_USER,
                COL_UPDATE_USER, COL_DISCOUNT_PERCENT, COL_DISCOUNT_AMOUNT,
                "SYN_STATE", COL_PRICE_ID, COL_QUANTITY_RETAIL, COL_QUANTITY_PACKAGE,
                COL_PACKAGE_PRICE
        };

        dropTableSql += tableName + ";";
        deleteAllSql += tableName + ";";

        this.database = db;
    }

    protected long insertRecord(BaseEntity e) {
        // The cast throws ClassCastException for any entity that is not an AttachmentLine.
        AttachmentLine orderLot = (AttachmentLine) e;
        ContentValues value = buildContentValues(orderLot);
        return insert(null, value);
    }

    /**
     * Ids, product, price, shop, staff, quantity and the retail and package quantities are always
     * written, even when 0. The other fields are written only when positive or non-empty, so a
     * discountPercent of 0 puts no DISCOUNT_PERCENT key and the insert leaves that column to its
     * default.
     */
    private ContentValues buildContentValues(AttachmentLine orderLot) {
        ContentValues value = new ContentValues();
        value.put(COL_SALE_ORDER_LOT_ID, orderLot.saleOrderLotId);
        value.put(COL_SALE_ORDER_ID, orderLot.saleOrderId);
        value.put(COL_SALE_ORDER_DETAIL_ID, orderLot.saleOrderDetailId);
        // A warehouse or stock total id of 0 or less counts as not set.
        if (orderLot.warehouseId > 0) {
            value.put(COL_WAREHOUSE_ID, orderLot.warehouseId);
        }

        if (orderLot.stockTotalId > 0) {
            value.put(COL_STOCK_TOTAL_ID, orderLot.stockTotalId);
        }

        if (!StringUtils.isNullOrEmpty(orderLot.lot)) {
            value.put(COL_LOT, orderLot.lot);
        }

        value.put(COL_PRODUCT_ID, orderLot.productId);
        value.put(COL_PRICE, orderLot.price);
        value.put(COL_SHOP_ID, orderLot.shopId);
        value.put(COL_STAFF_ID, orderLot.staffId);
        value.put(COL_QUANTITY, orderLot.quantity);

        // Dates and users are held as strings, so a null or empty string means not set.
        if (!StringUtils.isNullOrEmpty(orderLot.expirationDate)) {
            value.put(COL_EXPIRATION_DATE, orderLot.expirationDate);
        }

        if (!StringUtils.isNullOrEmpty(orderLot.orderDate)) {
            value.put(COL_ORDER_DATE, orderLot.orderDate);
        }

        if (!StringUtils.isNullOrEmpty(orderLot.updateDate)) {
            value.put(COL_UPDATE_DATE, orderLot.updateDate);
        }

        if (!StringUtils.isNullOrEmpty(orderLot.createDate)) {
            value.put(COL_CREATE_DATE, orderLot.createDate);
        }

        if (!StringUtils.isNullOrEmpty(orderLot.createUser)) {
            value.put(COL_CREATE_USER, orderLot.createUser);
        }

        if (!StringUtils.isNullOrEmpty(orderLot.updateUser)) {
            value.put(COL_UPDATE_USER, orderLot.updateUser);
        }

        if (orderLot.discountPercent > 0) {
            value.put(COL_DISCOUNT_PERCENT, orderLot.discountPercent);
        }

        if (orderLot.discountAmount > 0) {
            value.put(COL_DISCOUNT_AMOUNT, orderLot.discountAmount);
        }

        if (orderLot.priceId > 0) {
            value.put(COL_PRICE_ID, orderLot.priceId);
        }

        value.put(COL_QUANTITY_RETAIL, orderLot.quantityRetail);
        value.put(COL_QUANTITY_PACKAGE, orderLot.quantityPackage);
        if (orderLot.packagePrice > 0) {
            value.put(COL_PACKAGE_PRICE, orderLot.packagePrice);
        }

        return value;
    }

    protected long getRowId(BaseEntity e) {
        return 0;
    }

    protected long updateRecord(BaseEntity e) {
        return 0;
    }


    public List<AttachmentLine> findBySaleOrderId(long saleOrderId)
            throws Exception {
        // Stays empty when the order has no lots.
        List<AttachmentLine> ret = new ArrayList<AttachmentLine>();

        Cursor c = null;
        StringBuffer sql = new StringBuffer();
        ArrayList<String> listStringParam = new ArrayList<String>();

        sql.append("	SELECT	");
        sql.append("	    *	");
        sql.append("	FROM	");
        sql.append("	    SALE_ORDER_LOT	");
        sql.append("	WHERE	");
        sql.append("	    1=1	");
        sql.append("	    AND SALE_ORDER_ID = ?	");
        // The id is bound as text through the ? placeholder; 1=1 lets every real condition start
        // with AND.
        listStringParam.add("" + saleOrderId);

        try {
            c = this.rawQuery(sql.toString(), listStringParam);

            if (c != null && c.moveToFirst()) {
                do {
                    AttachmentLine imgLst = new AttachmentLine();
                    // Each row fills a new AttachmentLine from the current cursor position, so the
                    // list keeps the cursor's row order.
                    imgLst.initFromCursor(c);
                    ret.add(imgLst);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            // Rethrown unchanged; the finally below still closes the cursor.
            throw ex;
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
            }
        }
        return ret;
    }

    public boolean existsBySaleOrderId(long saleOrderId) throws Exception {
        boolean ret = false;

        Cursor c = null;
        StringBuffer sql = new StringBuffer();
        ArrayList<String> listStringParam = new ArrayList<String>();

        sql.append("	SELECT	");
        sql.append("	    SALE_ORDER_LOT_ID	");
        sql.append("	FROM	");
        sql.append("	    SALE_ORDER_LOT	");
        sql.append("	WHERE	");
        sql.append("	    1=1	");
        // limit 1 stops after the first lot found, since only existence matters.
        sql.append("	    AND SALE_ORDER_ID = ? limit 1	");
        listStringParam.add("" + saleOrderId);

        try {
            c = this.rawQuery(sql.toString(), listStringParam);

            if (c != null && c.moveToFirst()) {
                // A first row whose id is 0 or less is treated as no lot, so the method falls
                // through to return false.
                long id = CursorUtils.getLong(c, COL_SALE_ORDER_LOT_ID);
                if (id > 0) {
                    // Returning here still runs the finally, so the cursor is closed.
                    return true;
                }
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
            }
        }
        return ret;
    }

    /**
     * xoa sale_order_lot theo sale_order_id
     *
     * @param orderId id don hang
     * @return ket qua xoa
     */
    public int deleteBySaleOrderId(long orderId) {
        ArrayList<String> paramsClause = new ArrayList<String>();
        // The id goes in as text to fill the single placeholder of the where clause, so every lot
        // of the order is removed in one call.
        paramsClause.add(String.valueOf(orderId));
        String[] params = new String[paramsClause.size()];
        params = paramsClause.toArray(params);
        return delete("SALE_ORDER_ID = ? ", params);
    }

    /**
     * What the customer bought of the products of the comma separated id list productIds (sold
     * by staffId and in shopId when given): for each product its code, and the amount and
     * quantity of the last month, of the last three months and of all its orders.
     */
    public java.util.Vector<com.jalrolix.dmscore.model.report.ProblemHistory> getCustomerProductHistory(String staffId,
            String customerId, String productIds, String shopId) {
        ArrayList<String> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT P.PRODUCT_CODE, ");
        // CASE has no ELSE, so older orders give NULL, which SUM skips, and ifnull turns an
        // all-NULL sum into 0. With orders of amount 100 ten days ago and 50 two months ago, the
        // one-month amount is 100, the three-month amount 150 and the total 150.
        sql.append("  ifnull(SUM(CASE WHEN date(SOD.ORDER_DATE) >= date('now', 'localtime', '-1 month') THEN SOD.AMOUNT END), 0), ");
        // Windows count back from today's local date: date('now', 'localtime', '-1 month') is the
        // same day one month earlier, and an order on that very day is included because the test
        // is >=.
        sql.append("  ifnull(SUM(CASE WHEN date(SOD.ORDER_DATE) >= date('now', 'localtime', '-1 month') THEN SOD.QUANTITY END), 0), ");
        sql.append("  ifnull(SUM(CASE WHEN date(SOD.ORDER_DATE) >= date('now', 'localtime', '-3 month') THEN SOD.AMOUNT END), 0), ");
        sql.append("  ifnull(SUM(CASE WHEN date(SOD.ORDER_DATE) >= date('now', 'localtime', '-3 month') THEN SOD.QUANTITY END), 0), ");
        sql.append("  ifnull(SUM(SOD.AMOUNT), 0), ifnull(SUM(SOD.QUANTITY), 0) ");
        sql.append("FROM SALE_ORDER_DETAIL SOD JOIN SALE_ORDER SO ON SO.SALE_ORDER_ID = SOD.SALE_ORDER_ID ");
        sql.append("     JOIN PRODUCT P ON P.PRODUCT_ID = SOD.PRODUCT_ID ");
        // Wrapping both the list and the id in commas makes instr match whole ids only. With
        // productIds '3,15', the text ',3,15,' contains ',15,' but not ',5,', so product 15
        // matches and product 5 does not.
        sql.append("WHERE SO.CUSTOMER_ID = ? AND instr(',' || ? || ',', ',' || SOD.PRODUCT_ID || ',') > 0 ");
        params.add(customerId);
        // Spaces are removed so '3, 15' matches like '3,15'; a null list becomes empty, which
        // matches no product.
        params.add(productIds == null ? "" : productIds.replace(" ", ""));
        // Staff and shop filters are appended only when given, each with its value added in
        // placeholder order.
        if (!StringUtils.isNullOrEmpty(staffId)) {
            sql.append("AND SO.STAFF_ID = ? ");
            params.add(staffId);
        }
        if (!StringUtils.isNullOrEmpty(shopId)) {
            sql.append("AND SO.SHOP_ID = ? ");
            params.add(shopId);
        }
        // One row per product the customer bought, sorted by code; a listed product with no orders
        // for this customer returns no row at all.
        sql.append("GROUP BY P.PRODUCT_ID, P.PRODUCT_CODE ORDER BY P.PRODUCT_CODE");
        java.util.Vector<com.jalrolix.dmscore.model.report.ProblemHistory> result = new java.util.Vector<>();
        Cursor c = rawQuery(sql.toString(), params);
        try {
            // Calling moveToNext from before the first row reads every row, and an empty result
            // leaves the vector empty.
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.ProblemHistory history = new com.jalrolix.dmscore.model.report.ProblemHistory();
                // Columns are read by position, so the select list must keep its order: code,
                // one-month amount and quantity, three-month amount and quantity, then totals.
                history.sku = c.getString(0);
                history.amountOne = c.getDouble(1);
                history.quantityOne = c.getLong(2);
                history.amountThree = c.getDouble(3);
                history.quantityThree = c.getLong(4);
                history.amount = c.getDouble(5);
                history.quantity = c.getLong(6);
                result.add(history);
            }
        } finally {
            c.close();
        }
        return result;
    }
}
