package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import com.jalrolix.dmscore.model.report.AddressRecord;
import com.jalrolix.dmscore.util.StringUtils;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The staff's sales of the current cycle (CYCLE) by product: the plan (SALE_PLAN) against the
 * orders (SALE_ORDER, SALE_ORDER_DETAIL).
 */
public class StaffSaleReportDao extends BaseDao {

    public StaffSaleReportDao(SQLiteDatabase database) {
        this.tableName = "SALE_ORDER";
        this.database = database;
    }

    /**
     * Code 248: a page of 10 of the products with a plan or sales of the staff in the current
     * cycle, filtered by product code, name and industry (the product's PRODUCT_INFO code); the
     * cycle's name and dates and the product count.
     */
    public AddressRecord getAccumulatedSales(String shopId, String staffId, String productCode, String productName,
            String industry, int page) {
        AddressRecord result = new AddressRecord();
        String cycleId = null;
        Cursor c = rawQuery("SELECT CYCLE_ID, CYCLE_NAME, BEGIN_DATE, END_DATE FROM CYCLE WHERE STATUS = 1"
                + " AND date(BEGIN_DATE) <= date('now', 'localtime') AND date(END_DATE) >= date('now', 'localtime')",
                new String[0]);
        try {
            if (c.moveToFirst()) {
                cycleId = c.getString(0);
                result.periodName = c.getString(1);
                result.fromDate = c.getString(2);
                result.toDate = c.getString(3);
            }
        } finally {
            c.close();
        }
        if (cycleId == null) {
            return result;
        }
        ArrayList<String> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT P.PRODUCT_CODE, P.PRODUCT_NAME, PI.PRODUCT_INFO_CODE,");
        sql.append(" IFNULL((SELECT SUM(SP.AMOUNT) FROM SALE_PLAN SP WHERE SP.CYCLE_ID = ? AND SP.OBJECT_ID = ? AND SP.PRODUCT_ID = P.PRODUCT_ID), 0) AS PLAN_AMOUNT,");
        sql.append(" IFNULL((SELECT SUM(SP.QUANTITY) FROM SALE_PLAN SP WHERE SP.CYCLE_ID = ? AND SP.OBJECT_ID = ? AND SP.PRODUCT_ID = P.PRODUCT_ID), 0) AS PLAN_QUANTITY,");
        sql.append(" IFNULL(SUM(SOD.AMOUNT), 0), IFNULL(SUM(SOD.QUANTITY), 0),");
        sql.append(" IFNULL(SUM(CASE WHEN SO.APPROVED = 1 THEN SOD.AMOUNT ELSE 0 END), 0),");
        sql.append(" IFNULL(SUM(CASE WHEN SO.APPROVED = 1 THEN SOD.QUANTITY ELSE 0 END), 0)");
        sql.append(" FROM PRODUCT P LEFT JOIN PRODUCT_INFO PI ON PI.PRODUCT_INFO_ID = P.CAT_ID");
        sql.append(" LEFT JOIN SALE_ORDER_DETAIL SOD ON SOD.PRODUCT_ID = P.PRODUCT_ID AND IFNULL(SOD.IS_FREE_ITEM, 0) = 0");
        sql.append("   AND SOD.SALE_ORDER_ID IN (SELECT SO2.SALE_ORDER_ID FROM SALE_ORDER SO2 WHERE SO2.STAFF_ID = ? AND SO2.SHOP_ID = ?");
        sql.append("   AND date(SO2.ORDER_DATE) >= date(?) AND date(SO2.ORDER_DATE) <= date(?))");
        sql.append(" LEFT JOIN SALE_ORDER SO ON SO.SALE_ORDER_ID = SOD.SALE_ORDER_ID");
        sql.append(" WHERE P.STATUS = 1");
        params.add(cycleId);
        params.add(staffId);
        params.add(cycleId);
        params.add(staffId);
        params.add(staffId);
        params.add(shopId);
        params.add(result.fromDate);
        params.add(result.toDate);
        if (!StringUtils.isNullOrEmpty(productCode)) {
            sql.append(" AND upper(P.PRODUCT_CODE) LIKE upper(?)");
            params.add("%" + productCode + "%");
        }
        if (!StringUtils.isNullOrEmpty(productName)) {
            sql.append(" AND upper(P.NAME_TEXT) LIKE upper(?)");
            params.add("%" + StringUtils.getEngStringFromUnicodeString(productName) + "%");
        }
        if (!StringUtils.isNullOrEmpty(industry)) {
            sql.append(" AND PI.PRODUCT_INFO_CODE = ?");
            params.add(industry);
        }
        sql.append(" GROUP BY P.PRODUCT_ID HAVING PLAN_AMOUNT > 0 OR PLAN_QUANTITY > 0 OR COUNT(SOD.SALE_ORDER_DETAIL_ID) > 0");
        c = rawQuery("SELECT COUNT(*) FROM (" + sql + ")", params);
        try {
            result.totalItem = c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
        sql.append(" ORDER BY P.PRODUCT_CODE LIMIT 10 OFFSET ?");
        params.add(String.valueOf(Math.max(0, page - 1) * 10));
        c = rawQuery(sql.toString(), params);
        try {
            while (c.moveToNext()) {
                AddressRecord.Summary item = new AddressRecord.Summary();
                item.productCode = c.getString(0);
                item.productName = c.getString(1);
                item.industry = c.getString(2);
                item.planAmount = c.getDouble(3);
                item.planQuantity = c.getDouble(4);
                item.doneAmount = c.getDouble(5);
                item.doneQuantity = c.getDouble(6);
                item.approvedAmount = c.getDouble(7);
                item.approvedQuantity = c.getDouble(8);
                item.remainAmount = Math.max(0, item.planAmount - item.doneAmount);
                item.remainQuantity = Math.max(0, item.planQuantity - item.doneQuantity);
                item.progressAmount = item.planAmount > 0 ? item.doneAmount * 100 / item.planAmount : 0;
                item.progressQuantity = item.planQuantity > 0 ? item.doneQuantity * 100 / item.planQuantity : 0;
                result.productList.add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }
}
