/*
 * Builds sales report data from local tables: it finds the CYCLE running today, then compares
 * SALE_PLAN with non-free SALE_ORDER_DETAIL lines, by product or by PRODUCT_INFO category, for one
 * staff, their direct reports or a whole shop. The cycle is looked up by today's local date on
 * every call. Without one, getAccumulatedSales and fillCategorySales return their result empty,
 * and fillCurrentCycle returns false. Percentages divide done by plan only when the plan is
 * positive. The private helpers create and then finish the per-category rows that
 * fillCategorySales fills in between.
 */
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
     * Code 248: a page of 10 of the products with a plan or sales of the staff (with, for a
     * supervisor, the sales staff of the shop they manage) in the current cycle, filtered by product code, name and industry (the product's PRODUCT_INFO code); the
     * cycle's name and dates and the product count.
     */
    public AddressRecord getAccumulatedSales(String shopId, String staffId, String productCode, String productName,
            String industry, int page) {
        AddressRecord result = new AddressRecord();
        String cycleId = null;
        // The cycle query has no ORDER BY, so if several active cycles cover today, the first row
        // returned is used.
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
        // Without a running cycle there are no dates to bound the orders, so the result comes back
        // with no cycle fields and no products.
        if (cycleId == null) {
            return result;
        }
        ArrayList<String> params = new ArrayList<>();
        // The staff set is staffId itself plus their active direct reports, limited to the shop.
        // It holds three placeholders (shop, staff, staff as parent) and is pasted three times
        // below.
        String staffs = "(SELECT ST.STAFF_ID FROM STAFF ST WHERE ST.SHOP_ID = ? AND (ST.STAFF_ID = ? OR ST.STAFF_ID IN"
                + " (SELECT PS.STAFF_ID FROM PARENT_STAFF_MAP PS WHERE PS.PARENT_STAFF_ID = ? AND PS.STATUS = 1)))";
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT P.PRODUCT_CODE, P.PRODUCT_NAME, PI.PRODUCT_INFO_CODE,");
        // As scalar subqueries, the plan sums are counted once per product, even though the order
        // detail join yields several rows per product.
        sql.append(" IFNULL((SELECT SUM(SP.AMOUNT) FROM SALE_PLAN SP WHERE SP.CYCLE_ID = ? AND SP.OBJECT_ID IN " + staffs + " AND SP.PRODUCT_ID = P.PRODUCT_ID), 0) AS PLAN_AMOUNT,");
        sql.append(" IFNULL((SELECT SUM(SP.QUANTITY) FROM SALE_PLAN SP WHERE SP.CYCLE_ID = ? AND SP.OBJECT_ID IN " + staffs + " AND SP.PRODUCT_ID = P.PRODUCT_ID), 0) AS PLAN_QUANTITY,");
        sql.append(" IFNULL(SUM(SOD.AMOUNT), 0), IFNULL(SUM(SOD.QUANTITY), 0),");
        sql.append(" IFNULL(SUM(CASE WHEN SO.APPROVED = 1 THEN SOD.AMOUNT ELSE 0 END), 0),");
        sql.append(" IFNULL(SUM(CASE WHEN SO.APPROVED = 1 THEN SOD.QUANTITY ELSE 0 END), 0)");
        sql.append(" FROM PRODUCT P LEFT JOIN PRODUCT_INFO PI ON PI.PRODUCT_INFO_ID = P.CAT_ID");
        // IFNULL treats a null IS_FREE_ITEM like 0, so only lines whose flag is null or 0 are
        // counted.
        sql.append(" LEFT JOIN SALE_ORDER_DETAIL SOD ON SOD.PRODUCT_ID = P.PRODUCT_ID AND IFNULL(SOD.IS_FREE_ITEM, 0) = 0");
        sql.append("   AND SOD.SALE_ORDER_ID IN (SELECT SO2.SALE_ORDER_ID FROM SALE_ORDER SO2 WHERE SO2.STAFF_ID IN " + staffs + " AND SO2.SHOP_ID = ?");
        sql.append("   AND date(SO2.ORDER_DATE) >= date(?) AND date(SO2.ORDER_DATE) <= date(?))");
        // SALE_ORDER is joined again only to read APPROVED for the approved sums; the staff, shop
        // and date limits are already applied by the IN subquery.
        sql.append(" LEFT JOIN SALE_ORDER SO ON SO.SALE_ORDER_ID = SOD.SALE_ORDER_ID");
        sql.append(" WHERE P.STATUS = 1");
        // Params must follow placeholder order: cycle and staff set for the plan amount, the same
        // for the plan quantity, then the staff set for the orders. The loop therefore adds the
        // cycle only on its first two passes, and the shop and cycle dates follow after it.
        for (int i = 0; i < 3; i++) {
            if (i < 2) {
                params.add(cycleId);
            }
            params.add(shopId);
            params.add(staffId);
            params.add(staffId);
        }
        params.add(shopId);
        params.add(result.fromDate);
        params.add(result.toDate);
        if (!StringUtils.isNullOrEmpty(productCode)) {
            sql.append(" AND upper(P.PRODUCT_CODE) LIKE upper(?)");
            params.add("%" + productCode + "%");
        }
        if (!StringUtils.isNullOrEmpty(productName)) {
            sql.append(" AND upper(P.NAME_TEXT) LIKE upper(?)");
            // The name filter matches NAME_TEXT against the search text passed through
            // getEngStringFromUnicodeString, while the code filter matches PRODUCT_CODE as typed.
            // Both are case-insensitive substring matches.
            params.add("%" + StringUtils.getEngStringFromUnicodeString(productName) + "%");
        }
        if (!StringUtils.isNullOrEmpty(industry)) {
            sql.append(" AND PI.PRODUCT_INFO_CODE = ?");
            params.add(industry);
        }
        // HAVING drops products with neither a plan nor any order line. COUNT of the detail id
        // counts only joined lines, since a product without orders has NULL there.
        sql.append(" GROUP BY P.PRODUCT_ID HAVING PLAN_AMOUNT > 0 OR PLAN_QUANTITY > 0 OR COUNT(SOD.SALE_ORDER_DETAIL_ID) > 0");
        // The count wraps the grouped query before ORDER BY and LIMIT are added and uses the same
        // params, so it counts every matching product, not just the page.
        c = rawQuery("SELECT COUNT(*) FROM (" + sql + ")", params);
        try {
            result.totalItem = c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
        sql.append(" ORDER BY P.PRODUCT_CODE LIMIT 10 OFFSET ?");
        // Pages start at 1: page 3 gives OFFSET 20, and page 0 or below gives the first page.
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
                // Here remain and progress are measured against all ordered lines, approved or
                // not: plan 200 and done 50 give remain 150 and progress 25.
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

    /** The current cycle's name and dates (CYCLE) in the report, false when no cycle runs today. */
    public boolean fillCurrentCycle(com.jalrolix.dmscore.model.report.ReportData report) {
        Cursor c = rawQuery("SELECT CYCLE_NAME, BEGIN_DATE, END_DATE FROM CYCLE WHERE STATUS = 1"
                + " AND date(BEGIN_DATE) <= date('now', 'localtime') AND date(END_DATE) >= date('now', 'localtime')",
                new String[0]);
        try {
            if (!c.moveToFirst()) {
                return false;
            }
            report.cycleName = c.getString(0);
            // cycleName and periodName both receive the cycle name.
            report.periodName = c.getString(0);
            report.fromDate = c.getString(1);
            report.toDate = c.getString(2);
            return true;
        } finally {
            c.close();
        }
    }

    /** The products the staff ordered this month (SALE_ORDER_DETAIL), with the quantity, by code. */
    public com.jalrolix.dmscore.model.report.AdjustmentRecord getMonthProducts(String staffId) {
        com.jalrolix.dmscore.model.report.AdjustmentRecord result = new com.jalrolix.dmscore.model.report.AdjustmentRecord();
        // Only a lower bound is set: orders from the first of the current month by the device's
        // local date, with no shop or cycle limit.
        Cursor c = rawQuery("SELECT P.PRODUCT_CODE, P.PRODUCT_NAME, IFNULL(SUM(SOD.QUANTITY), 0)"
                + " FROM SALE_ORDER_DETAIL SOD JOIN SALE_ORDER SO ON SO.SALE_ORDER_ID = SOD.SALE_ORDER_ID"
                + " JOIN PRODUCT P ON P.PRODUCT_ID = SOD.PRODUCT_ID"
                + " WHERE SO.STAFF_ID = ? AND date(SO.ORDER_DATE) >= date('now', 'localtime', 'start of month')"
                + " GROUP BY P.PRODUCT_ID ORDER BY P.PRODUCT_CODE", new String[] { staffId });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.OrderData item = new com.jalrolix.dmscore.model.report.OrderData();
                item.productCode = c.getString(0);
                item.productName = c.getString(1);
                // The summed quantity is stored in stockQuantity as an int.
                item.stockQuantity = c.getInt(2);
                result.items.add(item);
            }
        } finally {
            c.close();
        }
        // records and items are the same list, so totalCount is the number of products.
        result.records = result.items;
        result.totalCount = result.items.size();
        return result;
    }

    /**
     * The sales of the current cycle (CYCLE) by category for each active staff of the shop, by
     * code: per category (PRODUCT_INFO of type 1, by code, the order of the report's columns) the
     * planned amount (SALE_PLAN) and the amount and quantity ordered (SALE_ORDER_DETAIL without
     * free items), with a total row over all staff. The report is left empty when no cycle runs.
     * With staffType, only the staff of that specific type (STAFF_TYPE) are listed.
     */
    public void fillCategorySales(com.jalrolix.dmscore.model.report.ReportData report, String shopId, String staffType) {
        String cycleId = null;
        Cursor c = rawQuery("SELECT CYCLE_ID, BEGIN_DATE, END_DATE FROM CYCLE WHERE STATUS = 1"
                + " AND date(BEGIN_DATE) <= date('now', 'localtime') AND date(END_DATE) >= date('now', 'localtime')",
                new String[0]);
        String fromDate = null;
        String toDate = null;
        try {
            if (c.moveToFirst()) {
                cycleId = c.getString(0);
                fromDate = c.getString(1);
                toDate = c.getString(2);
            }
        } finally {
            c.close();
        }
        if (cycleId == null) {
            return;
        }
        // A category's position in this list is its column. Every row gets one StaffSaleItem per
        // category in the same order, and indexOf maps a CAT_ID to that position.
        ArrayList<String> categories = new ArrayList<>();
        c = rawQuery("SELECT PRODUCT_INFO_ID FROM PRODUCT_INFO WHERE TYPE = ? AND STATUS = 1 ORDER BY PRODUCT_INFO_CODE",
                new String[] { "1" });
        try {
            while (c.moveToNext()) {
                categories.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        java.util.HashMap<String, com.jalrolix.dmscore.model.report.ObjectInfo> staffs = new java.util.HashMap<>();
        // Rows are created here in staff code order and shared by reference with the map, so sums
        // written through staffs land in report.reportItems.
        c = rawQuery("SELECT ST.STAFF_ID, ST.STAFF_CODE, ST.STAFF_NAME, SH.SHOP_CODE FROM STAFF ST"
                + " LEFT JOIN SHOP SH ON SH.SHOP_ID = ST.SHOP_ID WHERE ST.SHOP_ID = ? AND ST.STATUS = 1"
                // only the staff of the specific type asked for (1: the pre-sales and van-sales staff)
                + (staffType == null ? "" : " AND ST.STAFF_TYPE_ID IN (SELECT STT.STAFF_TYPE_ID FROM STAFF_TYPE STT"
                        + " WHERE STT.SPECIFIC_TYPE = ?)")
                + " ORDER BY ST.STAFF_CODE",
                staffType == null ? new String[] { shopId } : new String[] { shopId, staffType });
        try {
            while (c.moveToNext()) {
                report.reportItems.add(newCategoryRow(c.getString(0), c.getString(1), c.getString(2), categories.size()));
                staffs.put(c.getString(0), report.reportItems.get(report.reportItems.size() - 1));
                // the staff's shop, for the staff's own report a row opens
                staffs.get(c.getString(0)).shopId = shopId;
                staffs.get(c.getString(0)).shopCode = c.getString(3);
            }
        } finally {
            c.close();
        }
        // The total row has no staff, so newCategoryRow gives it objectId 0. Its quantities are
        // summed as doubles and formatted only at the end, because quantityDone is a String.
        com.jalrolix.dmscore.model.report.ObjectInfo total = newCategoryRow(null, null, null, categories.size());
        double[] totalQuantity = new double[categories.size()];
        // SALE_PLAN is read for the whole cycle across all shops. Plans of staff not in the map,
        // or of products outside the type 1 categories, are skipped by the index and row checks.
        c = rawQuery("SELECT SP.OBJECT_ID, P.CAT_ID, IFNULL(SUM(SP.AMOUNT), 0) FROM SALE_PLAN SP"
                + " JOIN PRODUCT P ON P.PRODUCT_ID = SP.PRODUCT_ID WHERE SP.CYCLE_ID = ? GROUP BY SP.OBJECT_ID, P.CAT_ID",
                new String[] { cycleId });
        try {
            while (c.moveToNext()) {
                // indexOf compares CAT_ID read as a string with the PRODUCT_INFO_ID values that
                // were read the same way.
                int index = categories.indexOf(c.getString(1));
                com.jalrolix.dmscore.model.report.ObjectInfo row = staffs.get(c.getString(0));
                if (index >= 0 && row != null) {
                    row.catList.get(index).amountPlan += c.getDouble(2);
                    total.catList.get(index).amountPlan += c.getDouble(2);
                }
            }
        } finally {
            c.close();
        }
        c = rawQuery("SELECT SO.STAFF_ID, P.CAT_ID, IFNULL(SUM(SOD.AMOUNT), 0), IFNULL(SUM(SOD.QUANTITY), 0)"
                + " FROM SALE_ORDER SO JOIN SALE_ORDER_DETAIL SOD ON SOD.SALE_ORDER_ID = SO.SALE_ORDER_ID"
                + "   AND IFNULL(SOD.IS_FREE_ITEM, 0) = 0 JOIN PRODUCT P ON P.PRODUCT_ID = SOD.PRODUCT_ID"
                + " WHERE SO.SHOP_ID = ? AND date(SO.ORDER_DATE) >= date(?) AND date(SO.ORDER_DATE) <= date(?)"
                + " GROUP BY SO.STAFF_ID, P.CAT_ID", new String[] { shopId, fromDate, toDate });
        try {
            while (c.moveToNext()) {
                int index = categories.indexOf(c.getString(1));
                com.jalrolix.dmscore.model.report.ObjectInfo row = staffs.get(c.getString(0));
                if (index >= 0 && row != null) {
                    row.catList.get(index).amountDone += c.getDouble(2);
                    // GROUP BY yields one row per staff and category, so assigning the formatted
                    // quantity instead of adding still gives the full value.
                    row.catList.get(index).quantityDone = StringUtils.formatDouble(c.getDouble(3));
                    total.catList.get(index).amountDone += c.getDouble(2);
                    totalQuantity[index] += c.getDouble(3);
                }
            }
        } finally {
            c.close();
        }
        // Progress is filled in only now, once both the plan sums and the order sums are complete.
        for (com.jalrolix.dmscore.model.report.ObjectInfo row : report.reportItems) {
            finishCategoryRow(row);
        }
        finishCategoryRow(total);
        for (int i = 0; i < totalQuantity.length; i++) {
            total.catList.get(i).quantityDone = StringUtils.formatDouble(totalQuantity[i]);
        }
        // The same list and the same total object are set on several report fields, so a change
        // made through one field shows in the others.
        report.staffList = report.reportItems;
        report.rows = report.reportItems;
        report.totalItem = total;
        report.totalInfo = total;
        report.totalRow = total;
    }

    /**
     * Code 68: the sales person's general statistics in the shop: the shop's attendance settings
     * (SHOP_PARAM of code CC...: the from and to times, then CC_DISTANCE) and position, today's
     * visits (ACTION_LOG) as the check-in history with the first as the day's attendance (valid
     * within the distance), today's and the month's sales so far (today's RPT_STAFF_SALE_DETAIL)
     * in amount ("DS", "Doanh số") and quantity ("SL", "Sản lượng"), the titles the rows match,
     * and the current cycle's sales by category (SALE_PLAN, SALE_ORDER) with the row of the route
     * customers who ordered nothing in the cycle.
     */
    public com.jalrolix.dmscore.model.report.StaffOrderInfo getStaffStatistics(String staffId, String shopId) {
        com.jalrolix.dmscore.model.report.StaffOrderInfo info = new com.jalrolix.dmscore.model.report.StaffOrderInfo();
        // The ordering puts codes containing CC_DISTANCE after the rest and sorts each group by
        // VALUE as text. With the two time params present, the distance is therefore the third
        // entry, read at index 2 below.
        Cursor c = rawQuery("SELECT CODE, NAME, VALUE FROM SHOP_PARAM WHERE SHOP_ID = ? AND STATUS = 1 AND CODE LIKE 'CC%'"
                + " ORDER BY (CODE LIKE '%CC_DISTANCE%'), VALUE", new String[] { shopId });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.DocumentType type = new com.jalrolix.dmscore.model.DocumentType();
                type.code = c.getString(0);
                type.name = c.getString(1);
                type.value = c.getString(2);
                type.displayValue = c.getString(2);
                info.documentTypes.add(type);
            }
        } finally {
            c.close();
        }
        c = rawQuery("SELECT LAT, LNG FROM SHOP WHERE SHOP_ID = ?", new String[] { shopId });
        try {
            if (c.moveToFirst()) {
                info.location = new com.jalrolix.dmscore.util.GeoPoint(c.getDouble(0), c.getDouble(1));
            }
        } finally {
            c.close();
        }
        c = rawQuery("SELECT START_TIME, LAT, LNG, DISTANCE FROM ACTION_LOG WHERE STAFF_ID = ? AND SHOP_ID = ?"
                + " AND date(START_TIME) = date('now', 'localtime') ORDER BY START_TIME", new String[] { staffId, shopId });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.AttendanceItem item = new com.jalrolix.dmscore.model.report.AttendanceItem();
                item.startTime = c.getString(0);
                item.startLocation = new com.jalrolix.dmscore.util.GeoPoint(c.getDouble(1), c.getDouble(2));
                item.startDistance = c.getInt(3);
                info.historyItems.add(item);
            }
        } finally {
            c.close();
        }
        // The day's first visit stands for the attendance. It is valid only when the shop has at
        // least three CC params and the visit's distance is within the third param's value:
        // distance 150 against "200" is valid.
        if (!info.historyItems.isEmpty()) {
            com.jalrolix.dmscore.model.report.AttendanceItem first = info.historyItems.get(0);
            info.actionLog.startTime = first.startTime;
            info.actionLog.startLocation = first.startLocation;
            info.actionLog.startDistance = first.startDistance;
            info.actionLog.isValid = info.documentTypes.size() >= 3
                    && first.startDistance <= StringUtils.parseDouble(info.documentTypes.get(2).value);
        }
        c = rawQuery("SELECT IFNULL(SUM(DAY_AMOUNT_PLAN), 0), IFNULL(SUM(DAY_AMOUNT), 0), IFNULL(SUM(DAY_AMOUNT_APPROVED), 0),"
                + " IFNULL(SUM(DAY_QUANTITY_PLAN), 0), IFNULL(SUM(DAY_QUANTITY), 0), IFNULL(SUM(DAY_QUANTITY_APPROVED), 0),"
                + " IFNULL(SUM(AMOUNT_PLAN), 0), IFNULL(SUM(AMOUNT), 0), IFNULL(SUM(AMOUNT_APPROVED), 0),"
                + " IFNULL(SUM(MONTH_QUANTITY_PLAN_PACK), 0), IFNULL(SUM(MONTH_QUANTITY_PACK), 0),"
                + " IFNULL(SUM(MONTH_QUANTITY_APPROVED_PACK), 0) FROM RPT_STAFF_SALE_DETAIL WHERE STAFF_ID = ? AND SHOP_ID = ?"
                + " AND date(SALE_DATE) = date('now', 'localtime')", new String[] { staffId, shopId });
        try {
            // An aggregate without GROUP BY always returns exactly one row, so moveToFirst needs
            // no check; IFNULL makes the sums 0 when the staff has no report row for today.
            c.moveToFirst();
            info.dayRows.add(saleRow("Doanh số", "DS", c.getDouble(0), c.getDouble(1), c.getDouble(2)));
            info.dayRows.add(saleRow("Sản lượng", "SL", c.getDouble(3), c.getDouble(4), c.getDouble(5)));
            info.monthRows.add(saleRow("Doanh số", "DS", c.getDouble(6), c.getDouble(7), c.getDouble(8)));
            info.monthRows.add(saleRow("Sản lượng", "SL", c.getDouble(9), c.getDouble(10), c.getDouble(11)));
        } finally {
            c.close();
        }
        // A scalar subquery template for the running cycle, with %s filled by BEGIN_DATE, END_DATE
        // or CYCLE_ID. Without a running cycle it yields NULL, every date and cycle comparison
        // fails, and the plan and order sums fall to 0.
        String cycle = "(SELECT CY.%s FROM CYCLE CY WHERE CY.STATUS = 1 AND date(CY.BEGIN_DATE) <= date('now', 'localtime')"
                + " AND date(CY.END_DATE) >= date('now', 'localtime') LIMIT 1)";
        String orders = " FROM SALE_ORDER SO JOIN SALE_ORDER_DETAIL SOD ON SOD.SALE_ORDER_ID = SO.SALE_ORDER_ID"
                + " AND IFNULL(SOD.IS_FREE_ITEM, 0) = 0 JOIN PRODUCT P ON P.PRODUCT_ID = SOD.PRODUCT_ID"
                + " WHERE SO.STAFF_ID = ? AND P.CAT_ID = PI.PRODUCT_INFO_ID AND date(SO.ORDER_DATE) >= date("
                + String.format(cycle, "BEGIN_DATE") + ") AND date(SO.ORDER_DATE) <= date(" + String.format(cycle, "END_DATE") + ")";
        String plan = " FROM SALE_PLAN SP JOIN PRODUCT P ON P.PRODUCT_ID = SP.PRODUCT_ID WHERE SP.OBJECT_ID = ?"
                + " AND P.CAT_ID = PI.PRODUCT_INFO_ID AND SP.CYCLE_ID = " + String.format(cycle, "CYCLE_ID");
        // Each of the six subqueries has one placeholder, the staff id, which is why staffId is
        // passed six times; the cycle subqueries take none.
        c = rawQuery("SELECT PI.PRODUCT_INFO_NAME, (SELECT IFNULL(SUM(SP.AMOUNT), 0)" + plan + "),"
                + " (SELECT IFNULL(SUM(SP.QUANTITY), 0)" + plan + "), (SELECT IFNULL(SUM(SOD.AMOUNT), 0)" + orders + "),"
                + " (SELECT IFNULL(SUM(SOD.AMOUNT), 0)" + orders + " AND SO.APPROVED = 1),"
                + " (SELECT IFNULL(SUM(SOD.QUANTITY), 0)" + orders + "),"
                + " (SELECT IFNULL(SUM(SOD.QUANTITY), 0)" + orders + " AND SO.APPROVED = 1)"
                + " FROM PRODUCT_INFO PI WHERE PI.TYPE = '1' AND PI.STATUS = 1 ORDER BY PI.PRODUCT_INFO_CODE",
                new String[] { staffId, staffId, staffId, staffId, staffId, staffId });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.StatisticRowData row = new com.jalrolix.dmscore.model.report.StatisticRowData();
                row.content = c.getString(0);
                // Plan values are truncated to int here, while the done and approved values keep
                // their fractions.
                row.amountPlan = (int) c.getDouble(1);
                row.quantityPlan = (int) c.getDouble(2);
                row.amount = c.getDouble(3);
                row.amountAll = row.amount;
                row.amountApproved = c.getDouble(4);
                row.quantity = c.getDouble(5);
                row.quantityAll = row.quantity;
                row.quantityApproved = c.getDouble(6);
                info.categoryRows.add(row);
            }
        } finally {
            c.close();
        }
        // The CASE yields NULL for route customers this staff has ordered from since the cycle
        // began, and COUNT skips NULLs, so the second count is the customers without an order.
        // With no running cycle the date comparison is NULL, no order matches, and every route
        // customer counts as not ordered.
        c = rawQuery("SELECT COUNT(DISTINCT RTC.CUSTOMER_ID), COUNT(DISTINCT CASE WHEN NOT EXISTS (SELECT 1 FROM SALE_ORDER SO"
                + " WHERE SO.STAFF_ID = VP.STAFF_ID AND SO.CUSTOMER_ID = RTC.CUSTOMER_ID AND date(SO.ORDER_DATE) >= date("
                + String.format(cycle, "BEGIN_DATE") + ")) THEN RTC.CUSTOMER_ID END) FROM VISIT_PLAN VP"
                + " JOIN ROUTING_CUSTOMER RTC ON RTC.ROUTING_ID = VP.ROUTING_ID AND RTC.STATUS = 1"
                + " WHERE VP.STATUS = 1 AND VP.STAFF_ID = ? AND VP.SHOP_ID = ?", new String[] { staffId, shopId });
        try {
            // Like the sums above, this aggregate always returns one row, with counts of 0 when
            // the staff has no active visit plan.
            c.moveToFirst();
            com.jalrolix.dmscore.model.report.StatisticRowData row = new com.jalrolix.dmscore.model.report.StatisticRowData();
            // rowType 1 sets this summary row apart from the category rows before it in the same
            // list.
            row.rowType = 1;
            row.totalCustomers = c.getString(0);
            row.notOrderCustomers = c.getString(1);
            info.categoryRows.add(row);
        } finally {
            c.close();
        }
        return info;
    }

    /** A day or month row of statistics: amount fields for "DS", quantity fields otherwise. */
    private static com.jalrolix.dmscore.model.report.StatisticRowData saleRow(String title, String typeCode, double plan,
            double done, double approved) {
        com.jalrolix.dmscore.model.report.StatisticRowData row = new com.jalrolix.dmscore.model.report.StatisticRowData();
        row.title = title;
        row.typeCode = typeCode;
        // Progress is done over plan as a percentage: plan 200 and done 50 give 25, with remain
        // 150. The int casts drop any fraction of plan, done and remain.
        double progress = plan > 0 ? done * 100 / plan : 0;
        if ("DS".equals(typeCode)) {
            row.amountPlan = (int) plan;
            row.amountDone = (int) done;
            row.amountApproved = approved;
            row.amountRemain = (int) Math.max(0, plan - done);
            row.amountProgress = progress;
        } else {
            row.quantityPlan = (int) plan;
            row.quantityDone = (int) done;
            row.quantityApproved = approved;
            row.quantityRemain = (int) Math.max(0, plan - done);
            row.quantityProgress = progress;
        }
        return row;
    }

    /**
     * Creates an empty row with one StaffSaleItem per category, each with quantityDone "0", so its
     * indexes line up with the category list. A null staffId gives objectId 0; any other id must
     * parse as a long.
     */
    private static com.jalrolix.dmscore.model.report.ObjectInfo newCategoryRow(String staffId, String code, String name,
            int categoryCount) {
        com.jalrolix.dmscore.model.report.ObjectInfo row = new com.jalrolix.dmscore.model.report.ObjectInfo();
        row.staffId = staffId;
        row.objectId = staffId == null ? 0 : Long.parseLong(staffId);
        row.code = code;
        row.objectCode = code;
        row.name = name;
        row.objectName = name;
        row.staffName = name;
        for (int i = 0; i < categoryCount; i++) {
            com.jalrolix.dmscore.model.report.StaffSaleItem item = new com.jalrolix.dmscore.model.report.StaffSaleItem();
            item.quantityDone = "0";
            row.catList.add(item);
        }
        row.items = row.catList;
        return row;
    }

    /**
     * Derives each category's progress from its plan and done amounts and copies the three values
     * into the value fields; it must run only after all sums are in.
     */
    private static void finishCategoryRow(com.jalrolix.dmscore.model.report.ObjectInfo row) {
        for (com.jalrolix.dmscore.model.report.StaffSaleItem item : row.catList) {
            item.amountProgress = item.amountPlan > 0 ? item.amountDone * 100 / item.amountPlan : 0;
            item.planValue = item.amountPlan;
            item.doneValue = item.amountDone;
            item.progressValue = item.amountProgress;
        }
    }
}
