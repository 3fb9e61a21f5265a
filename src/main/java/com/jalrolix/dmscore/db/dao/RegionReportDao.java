package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;
import android.os.Bundle;

import com.jalrolix.dmscore.model.ItemBundle;
import com.jalrolix.dmscore.model.Product;
import com.jalrolix.dmscore.model.report.NppMonthSummary;
import com.jalrolix.dmscore.model.report.ShopDayReport;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.StringUtils;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The regional head's catalogue and progress reports: the products (PRODUCT with PRODUCT_INFO and
 * PRICE) and today's sales of the staff under a manager (RPT_STAFF_SALE_DETAIL through
 * PARENT_STAFF_MAP), by distributor.
 */
public class RegionReportDao extends BaseDao {

    public RegionReportDao(SQLiteDatabase database) {
        this.tableName = "RPT_STAFF_SALE_DETAIL";
        this.database = database;
    }

    /**
     * Code 197: a page ("page", a " limit" clause) of the active products whose code and name
     * contain "productCode" / "productName" (when given), with their category and the price that
     * applies to the shop "shopId"; the count of all of them too when "getTotalPage" is 1.
     */
    public ItemBundle getProductPage(Bundle bundle) {
        ItemBundle result = new ItemBundle();
        ArrayList<String> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT P.PRODUCT_ID, P.PRODUCT_CODE, P.PRODUCT_NAME, P.UOM1, P.CONVFACT, ");
        sql.append("PI.PRODUCT_INFO_CODE AS CATEGORY_CODE, SPI.PRODUCT_INFO_CODE AS SUB_CATEGORY_CODE, ");
        sql.append("(SELECT PR.PRICE FROM PRICE PR WHERE PR.PRODUCT_ID = P.PRODUCT_ID AND PR.STATUS = 1 ");
        sql.append("AND PR.CUSTOMER_ID IS NULL AND (PR.SHOP_ID IS NULL OR PR.SHOP_ID = ?) ");
        sql.append("AND IFNULL(DATE(PR.FROM_DATE) <= DATE('NOW', 'LOCALTIME'), 1) ");
        sql.append("AND IFNULL(DATE(PR.TO_DATE) >= DATE('NOW', 'LOCALTIME'), 1) ");
        sql.append("ORDER BY PR.SHOP_ID IS NULL, PR.FROM_DATE DESC LIMIT 1) AS PRICE ");
        params.add(bundle.getString("shopId"));
        sql.append("FROM PRODUCT P LEFT JOIN PRODUCT_INFO PI ON PI.PRODUCT_INFO_ID = P.CAT_ID ");
        sql.append("LEFT JOIN PRODUCT_INFO SPI ON SPI.PRODUCT_INFO_ID = P.SUB_CAT_ID ");
        sql.append("WHERE P.STATUS = 1 ");
        String productCode = bundle.getString("productCode");
        if (!StringUtils.isNullOrEmpty(productCode)) {
            sql.append("AND UPPER(P.PRODUCT_CODE) LIKE UPPER(?) ");
            params.add("%" + productCode + "%");
        }
        String productName = bundle.getString("productName");
        if (!StringUtils.isNullOrEmpty(productName)) {
            sql.append("AND (UPPER(P.PRODUCT_NAME) LIKE UPPER(?) OR P.NAME_TEXT LIKE LOWER(?)) ");
            params.add("%" + productName + "%");
            params.add("%" + productName + "%");
        }
        String countSql = "SELECT COUNT(*) FROM (" + sql + ")";
        sql.append("ORDER BY P.PRODUCT_CODE");
        String page = bundle.getString("page");
        if (page != null) {
            sql.append(page);
        }
        Cursor c = rawQuery(sql.toString(), params);
        try {
            while (c.moveToNext()) {
                Product product = new Product();
                product.loadFromCursor(c);
                result.items.add(product);
            }
        } finally {
            c.close();
        }
        if (bundle.getInt("getTotalPage") == 1) {
            Cursor total = rawQuery(countSql, params);
            try {
                if (total.moveToFirst()) {
                    result.count = total.getInt(0);
                }
            } finally {
                total.close();
            }
        }
        return result;
    }

    /**
     * Code 195: today's progress of each staff directly under "staffId", one row for each
     * distributor (the shop "shopId" or one below it) where that staff or the staff under them
     * sell: the plan, done, approved and pending amounts and quantities of their customers
     * (RPT_STAFF_SALE_DETAIL rows of object type 1) summed.
     */
    public ShopDayReport getDayProgress(String shopId, String staffId, String today) {
        StringBuilder sql = new StringBuilder();
        sql.append("WITH RECURSIVE SUB(SHOP_ID) AS (SELECT ? ");
        sql.append("  UNION SELECT S.SHOP_ID FROM SHOP S JOIN SUB ON S.PARENT_SHOP_ID = SUB.SHOP_ID), ");
        sql.append("MEMBER(CHILD_ID, STAFF_ID) AS (SELECT PS.STAFF_ID, PS.STAFF_ID FROM PARENT_STAFF_MAP PS ");
        sql.append("  WHERE PS.PARENT_STAFF_ID = ? AND PS.STATUS = 1 ");
        sql.append("  UNION SELECT PS.STAFF_ID, CS.STAFF_ID FROM PARENT_STAFF_MAP PS ");
        sql.append("  JOIN PARENT_STAFF_MAP CS ON CS.PARENT_STAFF_ID = PS.STAFF_ID AND CS.STATUS = 1 ");
        sql.append("  WHERE PS.PARENT_STAFF_ID = ? AND PS.STATUS = 1) ");
        sql.append("SELECT SH.SHOP_ID AS ID_NPP, SH.SHOP_CODE AS MA_NPP, SH.SHOP_NAME AS TEN_NPP, ");
        sql.append("  CH.STAFF_ID AS ID_GSNPP, CH.STAFF_CODE AS MA_GSNPP, CH.STAFF_NAME AS TEN_GSNPP, ");
        sql.append("  ST.SPECIFIC_TYPE AS SHOP_SPECIFIC_TYPE, ");
        sql.append("  SUM(IFNULL(R.DAY_AMOUNT_PLAN, 0)) AS DAY_AMOUNT_PLAN, ");
        sql.append("  SUM(IFNULL(R.DAY_AMOUNT, 0)) AS DAY_AMOUNT, ");
        sql.append("  SUM(IFNULL(R.DAY_AMOUNT_APPROVED, 0)) AS DAY_AMOUNT_APPROVED, ");
        sql.append("  SUM(IFNULL(R.DAY_AMOUNT_PENDING, 0)) AS DAY_AMOUNT_PENDING, ");
        sql.append("  SUM(IFNULL(R.DAY_QUANTITY_PLAN, 0)) AS DAY_QUANTITY_PLAN, ");
        sql.append("  SUM(IFNULL(R.DAY_QUANTITY, 0)) AS DAY_QUANTITY, ");
        sql.append("  SUM(IFNULL(R.DAY_QUANTITY_APPROVED, 0)) AS DAY_QUANTITY_APPROVED, ");
        sql.append("  SUM(IFNULL(R.DAY_QUANTITY_PENDING, 0)) AS DAY_QUANTITY_PENDING ");
        sql.append("FROM MEMBER M JOIN STAFF CH ON CH.STAFF_ID = M.CHILD_ID AND CH.STATUS = 1 ");
        sql.append("JOIN STAFF MS ON MS.STAFF_ID = M.STAFF_ID AND MS.STATUS = 1 ");
        sql.append("JOIN SHOP SH ON SH.SHOP_ID = MS.SHOP_ID AND SH.STATUS = 1 ");
        sql.append("LEFT JOIN SHOP_TYPE ST ON ST.SHOP_TYPE_ID = SH.SHOP_TYPE_ID ");
        sql.append("LEFT JOIN RPT_STAFF_SALE_DETAIL R ON R.OBJECT_TYPE = 1 AND R.OBJECT_ID = M.STAFF_ID ");
        sql.append("  AND R.SHOP_ID = SH.SHOP_ID AND SUBSTR(R.SALE_DATE, 1, 10) = ? ");
        sql.append("WHERE SH.SHOP_ID IN (SELECT SHOP_ID FROM SUB) ");
        sql.append("GROUP BY SH.SHOP_ID, CH.STAFF_ID ");
        sql.append("ORDER BY SH.SHOP_CODE, CH.STAFF_CODE");
        ShopDayReport report = new ShopDayReport();
        Cursor c = rawQuery(sql.toString(), new String[] { shopId, staffId, staffId, today });
        try {
            while (c.moveToNext()) {
                report.addRow(c, 0);
            }
        } finally {
            c.close();
        }
        report.total = report.rows.size();
        return report;
    }

    /**
     * Code 201: the month's progress so far of each staff directly under "staffId", one row for
     * each distributor (the shop "shopId" or one below it) where that staff or the staff under
     * them sell: the month's plan, done and approved amounts and quantities of their customers as
     * today's RPT_STAFF_SALE_DETAIL rows (object type 1) hold them, summed.
     */
    public ArrayList<NppMonthSummary> getMonthProgress(String shopId, String staffId, String today) {
        StringBuilder sql = new StringBuilder();
        sql.append("WITH RECURSIVE SUB(SHOP_ID) AS (SELECT ? ");
        sql.append("  UNION SELECT S.SHOP_ID FROM SHOP S JOIN SUB ON S.PARENT_SHOP_ID = SUB.SHOP_ID), ");
        sql.append("MEMBER(CHILD_ID, STAFF_ID) AS (SELECT PS.STAFF_ID, PS.STAFF_ID FROM PARENT_STAFF_MAP PS ");
        sql.append("  WHERE PS.PARENT_STAFF_ID = ? AND PS.STATUS = 1 ");
        sql.append("  UNION SELECT PS.STAFF_ID, CS.STAFF_ID FROM PARENT_STAFF_MAP PS ");
        sql.append("  JOIN PARENT_STAFF_MAP CS ON CS.PARENT_STAFF_ID = PS.STAFF_ID AND CS.STATUS = 1 ");
        sql.append("  WHERE PS.PARENT_STAFF_ID = ? AND PS.STATUS = 1) ");
        sql.append("SELECT SH.SHOP_ID, SH.SHOP_CODE, SH.SHOP_NAME, CH.STAFF_ID, CH.STAFF_NAME, ");
        sql.append("  SUM(IFNULL(R.AMOUNT_PLAN, 0)) AS AMOUNT_PLAN, SUM(IFNULL(R.AMOUNT, 0)) AS AMOUNT, ");
        sql.append("  SUM(IFNULL(R.AMOUNT_APPROVED, 0)) AS AMOUNT_APPROVED, ");
        sql.append("  SUM(IFNULL(R.MONTH_QUANTITY_PLAN_PACK, 0)) AS QUANTITY_PLAN, ");
        sql.append("  SUM(IFNULL(R.MONTH_QUANTITY_PACK, 0)) AS QUANTITY, ");
        sql.append("  SUM(IFNULL(R.MONTH_QUANTITY_APPROVED_PACK, 0)) AS QUANTITY_APPROVED ");
        sql.append("FROM MEMBER M JOIN STAFF CH ON CH.STAFF_ID = M.CHILD_ID AND CH.STATUS = 1 ");
        sql.append("JOIN STAFF MS ON MS.STAFF_ID = M.STAFF_ID AND MS.STATUS = 1 ");
        sql.append("JOIN SHOP SH ON SH.SHOP_ID = MS.SHOP_ID AND SH.STATUS = 1 ");
        sql.append("LEFT JOIN RPT_STAFF_SALE_DETAIL R ON R.OBJECT_TYPE = 1 AND R.OBJECT_ID = M.STAFF_ID ");
        sql.append("  AND R.SHOP_ID = SH.SHOP_ID AND SUBSTR(R.SALE_DATE, 1, 10) = ? ");
        sql.append("WHERE SH.SHOP_ID IN (SELECT SHOP_ID FROM SUB) ");
        sql.append("GROUP BY SH.SHOP_ID, CH.STAFF_ID ");
        sql.append("ORDER BY SH.SHOP_CODE, CH.STAFF_CODE");
        ArrayList<NppMonthSummary> rows = new ArrayList<>();
        Cursor c = rawQuery(sql.toString(), new String[] { shopId, staffId, staffId, today });
        try {
            while (c.moveToNext()) {
                NppMonthSummary row = new NppMonthSummary();
                row.shopId = CursorUtils.getLong(c, "SHOP_ID");
                row.shortName = CursorUtils.getString(c, "SHOP_CODE");
                row.fullName = CursorUtils.getString(c, "SHOP_NAME");
                row.shopName = row.fullName;
                row.nppCodes = row.shortName;
                row.staffId = CursorUtils.getLong(c, "STAFF_ID");
                row.staffIds = String.valueOf(row.staffId);
                row.supervisorName = CursorUtils.getString(c, "STAFF_NAME");
                row.nppNames = row.supervisorName;
                row.planAmount = CursorUtils.getDouble(c, "AMOUNT_PLAN");
                row.doneAmount = CursorUtils.getDouble(c, "AMOUNT");
                row.approvedAmount = CursorUtils.getDouble(c, "AMOUNT_APPROVED");
                row.remainAmount = Math.max(0, row.planAmount - row.doneAmount);
                row.progressAmount = row.planAmount > 0 ? row.doneAmount * 100 / row.planAmount : 0;
                row.planQuantity = CursorUtils.getLong(c, "QUANTITY_PLAN");
                row.doneQuantity = CursorUtils.getLong(c, "QUANTITY");
                row.approvedQuantity = CursorUtils.getLong(c, "QUANTITY_APPROVED");
                row.remainQuantity = Math.max(0, row.planQuantity - row.doneQuantity);
                row.progressQuantity = row.planQuantity > 0 ? row.doneQuantity * 100.0 / row.planQuantity : 0;
                // the screen sums its total row from these
                row.amountPlan = (int) row.planAmount;
                row.amountDone = (int) row.doneAmount;
                row.amountApproved = (int) row.approvedAmount;
                row.amountRemain = row.remainAmount;
                row.amountProgress = (int) row.progressAmount;
                row.quantityPlan = (int) row.planQuantity;
                row.quantityDone = (int) row.doneQuantity;
                row.quantityApproved = (int) row.approvedQuantity;
                row.quantityRemain = row.remainQuantity;
                row.quantityProgress = (int) row.progressQuantity;
                rows.add(row);
            }
        } finally {
            c.close();
        }
        return rows;
    }
}
