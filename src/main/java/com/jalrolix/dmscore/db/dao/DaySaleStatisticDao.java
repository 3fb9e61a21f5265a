/*
 * Builds one staff member's statistics for today as a list of CustomerProductItem, one per
 * product, from a single SQL statement. getDaySales builds the query text and its parameter list
 * side by side, so every placeholder it appends must be followed by its value in the same order.
 * Sales come from a grouped subquery over today's orders. For a van the STOCK_TOTAL subquery is
 * joined too, and the start-of-day stock is then worked out in Java from the stock left plus the
 * quantity sold.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;
import android.os.Bundle;

import com.jalrolix.dmscore.model.Product;
import com.jalrolix.dmscore.model.report.CustomerProductItem;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The staff's sales of today by product (SALE_ORDER, SALE_ORDER_DETAIL), for the pre-sales and
 * van-sales statistics screens; a van's stock comes from its STOCK_TOTAL rows (object type 2).
 */
public class DaySaleStatisticDao extends BaseDao {

    /**
     * Sets the inherited fields. getDaySales writes its table names into the SQL itself, so
     * tableName plays no part in it.
     */
    public DaySaleStatisticDao(SQLiteDatabase database) {
        this.tableName = "SALE_ORDER_DETAIL";
        this.database = database;
    }

    /**
     * The products "staffId" sold in "shopId" today (sold items only), by code, filtered by
     * "productCode", "productName" and "industry" (the category code) when given: quantity and
     * amount, and the approved part. For a van (vanSale) the products it carries come too, with
     * the stock left now, the stock of the start of the day (left plus sold) and what it sold.
     */
    public ArrayList<CustomerProductItem> getDaySales(Bundle data, boolean vanSale) {
        String staffId = data.getString("staffId");
        ArrayList<String> params = new ArrayList<String>();
        StringBuilder sql = new StringBuilder();
        // The loop below reads columns 0 to 9 by position, so this select list must keep its order
        // unless the c.get calls change with it.
        sql.append("SELECT P.PRODUCT_ID, P.PRODUCT_CODE, P.PRODUCT_NAME, P.CONVFACT, PI.PRODUCT_INFO_CODE, ");
        sql.append("       IFNULL(S.QUANTITY, 0) AS QUANTITY, IFNULL(S.AMOUNT, 0) AS AMOUNT, ");
        sql.append("       IFNULL(S.APPROVED_QUANTITY, 0) AS APPROVED_QUANTITY, IFNULL(S.APPROVED_AMOUNT, 0) AS APPROVED_AMOUNT, ");
        // A non-van query still returns a STOCK column of 0, so the row always has ten columns.
        // Index 9 is only read when vanSale is true.
        sql.append(vanSale ? "       IFNULL(ST.QUANTITY, 0) AS STOCK " : "       0 AS STOCK ");
        sql.append("FROM   PRODUCT P ");
        sql.append("       LEFT JOIN PRODUCT_INFO PI ON PI.PRODUCT_INFO_ID = P.CAT_ID ");
        sql.append("       LEFT JOIN (SELECT SOD.PRODUCT_ID, SUM(SOD.QUANTITY) AS QUANTITY, SUM(SOD.AMOUNT) AS AMOUNT, ");
        sql.append("                  SUM(CASE WHEN SO.APPROVED = 1 THEN SOD.QUANTITY ELSE 0 END) AS APPROVED_QUANTITY, ");
        sql.append("                  SUM(CASE WHEN SO.APPROVED = 1 THEN SOD.AMOUNT ELSE 0 END) AS APPROVED_AMOUNT ");
        sql.append("                  FROM SALE_ORDER SO JOIN SALE_ORDER_DETAIL SOD ON SOD.SALE_ORDER_ID = SO.SALE_ORDER_ID ");
        // date() drops any time part of ORDER_DATE, so every order of the calendar day matches the
        // yyyy-MM-dd value bound below.
        sql.append("                  WHERE SO.STAFF_ID = ? AND SO.SHOP_ID = ? AND date(SO.ORDER_DATE) = date(?) ");
        // A null IS_FREE_ITEM counts as a sold item. Free items are left out of every quantity and
        // amount.
        sql.append("                  AND IFNULL(SOD.IS_FREE_ITEM, 0) = 0 GROUP BY SOD.PRODUCT_ID) S ON S.PRODUCT_ID = P.PRODUCT_ID ");
        // These three values bind the three placeholders of the sales subquery, in this order.
        params.add(staffId);
        params.add(data.getString("shopId"));
        params.add(DateUtils.getCurrentDate("yyyy-MM-dd"));
        if (vanSale) {
            sql.append("       LEFT JOIN (SELECT PRODUCT_ID, SUM(QUANTITY) AS QUANTITY FROM STOCK_TOTAL ");
            // Sums the active rows of the staff's own stock. The staff id doubles as the stock
            // OBJECT_ID and is bound right after the sales values.
            sql.append("                  WHERE OBJECT_TYPE = 2 AND OBJECT_ID = ? AND STATUS = 1 GROUP BY PRODUCT_ID) ST ");
            sql.append("                  ON ST.PRODUCT_ID = P.PRODUCT_ID ");
            params.add(staffId);
            // A product the van carries but did not sell today is kept, with zero sales.
            sql.append("WHERE  (S.PRODUCT_ID IS NOT NULL OR ST.PRODUCT_ID IS NOT NULL) ");
        } else {
            sql.append("WHERE  S.PRODUCT_ID IS NOT NULL ");
        }
        String productCode = data.getString("productCode");
        if (!StringUtils.isNullOrEmpty(productCode)) {
            sql.append("       AND upper(P.PRODUCT_CODE) LIKE upper(?) ");
            // The % on both sides lets the text match anywhere in the code, and upper() on both
            // sides makes the match case-insensitive.
            params.add("%" + productCode + "%");
        }
        String productName = data.getString("productName");
        if (!StringUtils.isNullOrEmpty(productName)) {
            // Matches P.NAME_TEXT, not the PRODUCT_NAME column that is returned.
            sql.append("       AND upper(P.NAME_TEXT) LIKE upper(?) ");
            params.add("%" + productName + "%");
        }
        String industry = data.getString("industry");
        if (!StringUtils.isNullOrEmpty(industry)) {
            // An exact match. A product with no PRODUCT_INFO row has a null code, so it drops out
            // once this filter is set.
            sql.append("       AND PI.PRODUCT_INFO_CODE = ? ");
            params.add(industry);
        }
        sql.append("ORDER BY P.PRODUCT_CODE");
        ArrayList<CustomerProductItem> items = new ArrayList<CustomerProductItem>();
        Cursor c = rawQuery(sql.toString(), params);
        try {
            while (c.moveToNext()) {
                CustomerProductItem item = new CustomerProductItem();
                item.product = new Product();
                item.product.productId = c.getInt(0);
                item.product.productCode = c.getString(1);
                item.product.productName = c.getString(2);
                item.product.convFact = c.getInt(3);
                item.product.categoryCode = c.getString(4);
                int convFact = item.product.convFact;
                item.number = c.getInt(5);
                item.totalAmount = c.getInt(6);
                item.numberApproved = c.getInt(7);
                item.approvedTotalAmount = c.getDouble(8);
                item.quantity = StringUtils.formatQuantity(item.number, convFact);
                item.approvedQuantity = StringUtils.formatQuantity(item.numberApproved, convFact);
                if (vanSale) {
                    item.numberRemainOld = c.getInt(9);
                    // Example: 30 left now and 12 sold today give 42 at the start of the day.
                    item.numberStart = item.numberRemainOld + item.number;
                    item.earlyDay = StringUtils.formatQuantity(item.numberStart, convFact);
                    // sold reuses the same formatted sales quantity string.
                    item.sold = item.quantity;
                    item.remain = StringUtils.formatQuantity(item.numberRemainOld, convFact);
                }
                items.add(item);
            }
        } finally {
            // The cursor is closed in finally, so a failure while mapping a row does not leave it
            // open.
            c.close();
        }
        return items;
    }
}
