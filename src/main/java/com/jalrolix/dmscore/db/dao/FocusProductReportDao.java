/*
 * Builds the focus product report for a staff member in a shop over the cycle that contains today.
 * It first finds the active cycle, then the shop's ancestor ids through ShopDao. Next it runs one
 * grouped query, whose parameter list is appended in exactly the order the SQL text uses its
 * placeholders; this includes three values for each use of
 * SupervisorReportDao.STAFF_AND_STAFF_UNDER. The rows become ProductSales items, and a second pass
 * folds them into one total per focus type.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import com.jalrolix.dmscore.data.db.dao.ShopDao;
import com.jalrolix.dmscore.model.report.ComparisonData;
import com.jalrolix.dmscore.model.report.ProductSales;
import com.jalrolix.dmscore.view.control.table.OrderByBuilder;
import com.jalrolix.dmscore.view.control.table.SortState;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The focus products (FOCUS_PROGRAM, FOCUS_CHANNEL_MAP, FOCUS_CHANNEL_MAP_PRODUCT, FOCUS_SHOP_MAP)
 * of a sale type in the current cycle, with the staff's plan (SALE_PLAN) and sales of the cycle.
 */
public class FocusProductReportDao extends BaseDao {

    public FocusProductReportDao(SQLiteDatabase database) {
        this.tableName = "FOCUS_PROGRAM";
        this.database = database;
    }

    /**
     * The focus products of the sale type saleTypeCode (or of the staff under the staff in the
     * shop, a supervisor's) given to the shop or a shop above it in the current cycle, each with the
     * plan, sales, approved and pending amount and quantity of the cycle of the staff and the staff
     * under him in the shop (SupervisorReportDao.STAFF_AND_STAFF_UNDER) (leftItems, by focus type
     * then product code unless sorted), and one total per focus type (rightItems).
     */
    public ComparisonData getFocusReport(String shopId, String staffId, String saleTypeCode, SortState sort)
            throws Exception {
        ComparisonData report = new ComparisonData();
        String cycleId = null;
        String beginDate = null;
        String endDate = null;
        Cursor c = rawQuery("SELECT CYCLE_ID, BEGIN_DATE, END_DATE FROM CYCLE WHERE STATUS = 1"
                + " AND date(BEGIN_DATE) <= date('now', 'localtime') AND date(END_DATE) >= date('now', 'localtime')",
                new String[0]);
        try {
            // Only the first row is used if several active cycles cover today.
            if (c.moveToFirst()) {
                cycleId = c.getString(0);
                beginDate = c.getString(1);
                endDate = c.getString(2);
            }
        } finally {
            c.close();
        }
        if (cycleId == null) {
            // With no current cycle the empty report is returned and no product query runs.
            return report;
        }
        ArrayList<String> shopIds = new ShopDao(database).collectAncestorShopIds(shopId);
        StringBuilder shopMarks = new StringBuilder();
        // Each ancestor id gets its own placeholder, so three ids give "?, ?, ?" for the
        // FS.SHOP_ID IN list.
        for (int i = 0; i < shopIds.size(); i++) {
            shopMarks.append(i == 0 ? "?" : ", ?");
        }
        ArrayList<String> params = new ArrayList<String>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT P.PRODUCT_ID, P.PRODUCT_CODE, P.PRODUCT_NAME, PI.PRODUCT_INFO_CODE, PI.PRODUCT_INFO_NAME, ");
        sql.append("       F.TYPE AS TYPE_PRODUCT_FOCUS, ");
        sql.append("       IFNULL((SELECT SUM(SP.AMOUNT) FROM SALE_PLAN SP WHERE SP.CYCLE_ID = ? AND SP.OBJECT_ID IN ");
        sql.append(SupervisorReportDao.STAFF_AND_STAFF_UNDER).append(" AND SP.PRODUCT_ID = P.PRODUCT_ID), 0) AS AMOUNT_PLAN, ");
        sql.append("       IFNULL((SELECT SUM(SP.QUANTITY) FROM SALE_PLAN SP WHERE SP.CYCLE_ID = ? AND SP.OBJECT_ID IN ");
        sql.append(SupervisorReportDao.STAFF_AND_STAFF_UNDER).append(" AND SP.PRODUCT_ID = P.PRODUCT_ID), 0) AS QUANTITY_PLAN, ");
        // The two plan subqueries come first in the SQL text, so their cycle id and staff values
        // are added first; moving a subquery means moving its adds with it.
        params.add(cycleId);
        addStaff(params, staffId, shopId);
        params.add(cycleId);
        addStaff(params, staffId, shopId);
        sql.append("       IFNULL(SUM(SOD.AMOUNT), 0) AS AMOUNT, IFNULL(SUM(SOD.QUANTITY), 0) AS QUANTITY, ");
        sql.append("       IFNULL(SUM(CASE WHEN SO.APPROVED = 1 THEN SOD.AMOUNT ELSE 0 END), 0) AS AMOUNT_APPROVED, ");
        sql.append("       IFNULL(SUM(CASE WHEN SO.APPROVED = 1 THEN 0 ELSE SOD.AMOUNT END), 0) AS AMOUNT_PENDING, ");
        sql.append("       IFNULL(SUM(CASE WHEN SO.APPROVED = 1 THEN SOD.QUANTITY ELSE 0 END), 0) AS QUANTITY_APPROVED, ");
        sql.append("       IFNULL(SUM(CASE WHEN SO.APPROVED = 1 THEN 0 ELSE SOD.QUANTITY END), 0) AS QUANTITY_PENDING ");
        sql.append("FROM   (SELECT DISTINCT FCP.PRODUCT_ID, FCP.TYPE FROM FOCUS_PROGRAM FP ");
        sql.append("        JOIN FOCUS_CHANNEL_MAP FC ON FC.FOCUS_PROGRAM_ID = FP.FOCUS_PROGRAM_ID AND FC.STATUS = 1 ");
        sql.append("        JOIN FOCUS_CHANNEL_MAP_PRODUCT FCP ON FCP.FOCUS_CHANNEL_MAP_ID = FC.FOCUS_CHANNEL_MAP_ID ");
        sql.append("        JOIN FOCUS_SHOP_MAP FS ON FS.FOCUS_PROGRAM_ID = FP.FOCUS_PROGRAM_ID AND FS.STATUS = 1 ");
        // A product qualifies when its channel map's sale type is saleTypeCode or the sale type of
        // any staff covered, and its programme is mapped to one of the shop ids.
        sql.append("        WHERE FP.STATUS = 1 AND FC.SALE_TYPE_CODE IN (SELECT ? UNION SELECT SALE_TYPE_CODE FROM STAFF WHERE STAFF_ID IN ")
                .append(SupervisorReportDao.STAFF_AND_STAFF_UNDER).append(") AND FS.SHOP_ID IN (").append(shopMarks).append(") ");
        // Keeps programmes that overlap the cycle: started by its end date and not ended before
        // its begin date, which is why endDate is added before beginDate.
        sql.append("        AND date(FP.FROM_DATE) <= date(?) AND (FP.TO_DATE IS NULL OR date(FP.TO_DATE) >= date(?))) F ");
        params.add(saleTypeCode);
        addStaff(params, staffId, shopId);
        params.addAll(shopIds);
        params.add(endDate);
        params.add(beginDate);
        sql.append("       JOIN PRODUCT P ON P.PRODUCT_ID = F.PRODUCT_ID ");
        sql.append("       LEFT JOIN PRODUCT_INFO PI ON PI.PRODUCT_INFO_ID = P.CAT_ID ");
        // Free items are excluded from sales; the LEFT JOIN keeps focus products with no sales,
        // whose sums become 0 through IFNULL.
        sql.append("       LEFT JOIN SALE_ORDER_DETAIL SOD ON SOD.PRODUCT_ID = P.PRODUCT_ID AND IFNULL(SOD.IS_FREE_ITEM, 0) = 0 ");
        sql.append("            AND SOD.SALE_ORDER_ID IN (SELECT SALE_ORDER_ID FROM SALE_ORDER WHERE STAFF_ID IN ");
        sql.append(SupervisorReportDao.STAFF_AND_STAFF_UNDER).append(" AND SHOP_ID = ? ");
        sql.append("            AND date(ORDER_DATE) >= date(?) AND date(ORDER_DATE) <= date(?)) ");
        // These fill the order subquery: its staff fragment, then the shop, then the cycle's begin
        // and end dates, in the order they appear in the text.
        addStaff(params, staffId, shopId);
        params.add(shopId);
        params.add(beginDate);
        params.add(endDate);
        sql.append("       LEFT JOIN SALE_ORDER SO ON SO.SALE_ORDER_ID = SOD.SALE_ORDER_ID ");
        // One row per product and focus type, so a product listed under two focus types appears
        // twice.
        sql.append("GROUP BY P.PRODUCT_ID, F.TYPE");
        // Sort columns 1 and 2 map to product code and name; with no sort, rows are ordered by
        // focus type, then product code.
        sql.append(new OrderByBuilder().putColumnName(1, "P.PRODUCT_CODE").putColumnName(2, "P.PRODUCT_NAME")
                .setDefaultOrder(" ORDER BY F.TYPE, P.PRODUCT_CODE").buildOrderBy(sort));
        c = rawQuery(sql.toString(), params);
        try {
            while (c.moveToNext()) {
                ProductSales item = new ProductSales();
                item.load(c);
                report.leftItems.add(item);
            }
        } finally {
            c.close();
        }
        for (ProductSales item : report.leftItems) {
            ProductSales total = null;
            for (ProductSales t : report.rightItems) {
                // The null-aware comparison lets all products without a focus type share one
                // total.
                if (t.focusType == null ? item.focusType == null : t.focusType.equals(item.focusType)) {
                    total = t;
                }
            }
            if (total == null) {
                total = new ProductSales();
                total.focusType = item.focusType;
                report.rightItems.add(total);
            }
            // Only plan and actual amount and quantity are summed, so the approved and pending
            // fields of a total keep their defaults.
            total.amountPlan += item.amountPlan;
            total.amount += item.amount;
            total.quantityPlan += item.quantityPlan;
            total.quantity += item.quantity;
        }
        return report;
    }

    /** The parameters of SupervisorReportDao.STAFF_AND_STAFF_UNDER. */
    private static void addStaff(ArrayList<String> params, String staffId, String shopId) {
        // Every use of the fragment takes these three values in this order: staff, shop, staff.
        params.add(staffId);
        params.add(shopId);
        params.add(staffId);
    }
}
