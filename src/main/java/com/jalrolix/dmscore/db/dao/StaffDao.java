/*
 * Answers manager-side questions about staff: who reports to a manager, directly or through any
 * chain of PARENT_STAFF_MAP; who a staff reports to; and what those staff did on a day. The
 * id-list methods return group_concat strings, and getStaffItems splits such a string back into
 * one placeholder per id. Every query opens a cursor through rawQuery and closes it in finally.
 * The report methods all filter on an active STAFF row joined to an active PARENT_STAFF_MAP link.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import com.jalrolix.dmscore.model.report.ReportFilterLists;
import com.jalrolix.dmscore.util.StringUtils;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Queries on STAFF and the staff a manager looks after (PARENT_STAFF_MAP).
 */
public class StaffDao extends BaseDao {

    public StaffDao(SQLiteDatabase database) {
        this.tableName = "STAFF";
        this.columns = new String[] { "STAFF_ID", "STAFF_CODE", "STAFF_NAME", "SHOP_ID", "STATUS" };
        this.database = database;
    }

    /**
     * Comma separated ids of the active staff of the shop (every shop when shopId is empty) that
     * parentStaffId manages, leaving out those excluded in EXCEPTION_USER_ACCESS; "" when none.
     */
    public String getStaffIdList(String parentStaffId, String shopId) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT group_concat(ST.STAFF_ID) FROM STAFF ST ");
        sql.append("WHERE ST.STATUS = 1 ");
        // Only direct reports are taken here, one level of PARENT_STAFF_MAP, while
        // getSupervisedStaffIds walks the whole tree.
        sql.append("  AND ST.STAFF_ID IN (SELECT PS.STAFF_ID FROM PARENT_STAFF_MAP PS ");
        sql.append("        WHERE PS.PARENT_STAFF_ID = ? AND PS.STATUS = 1 ");
        // An active EXCEPTION_USER_ACCESS row hides the staff from this one manager only; other
        // managers of the same staff still see them.
        sql.append("        AND NOT EXISTS (SELECT * FROM EXCEPTION_USER_ACCESS EUA WHERE EUA.STAFF_ID = PS.STAFF_ID ");
        sql.append("             AND EUA.PARENT_STAFF_ID = PS.PARENT_STAFF_ID AND EUA.STATUS = 1)) ");
        String[] params;
        if (StringUtils.isNullOrEmpty(shopId)) {
            params = new String[] { parentStaffId };
        } else {
            // The shop condition is appended after the subquery, so its placeholder comes second,
            // matching the order of params.
            sql.append("  AND ST.SHOP_ID = ? ");
            params = new String[] { parentStaffId, shopId };
        }
        Cursor c = rawQuery(sql.toString(), params);
        try {
            // group_concat over no matching rows still returns one row holding NULL; the isNull
            // check turns that into "" so callers never get null.
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    /** Code of the shop the staff works in, null when the staff is unknown. */
    public String getShopCode(String staffId) {
        // Because of the inner join, the result is also null when the staff's SHOP_ID has no SHOP
        // row.
        Cursor c = rawQuery("SELECT SH.SHOP_CODE FROM STAFF ST JOIN SHOP SH ON SH.SHOP_ID = ST.SHOP_ID "
                + "WHERE ST.STAFF_ID = ?", new String[] { staffId });
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Comma separated ids of the active staff that manage staffId; "" when none. */
    public String getSupervisorStaffIds(String staffId) {
        // The join keeps only managers whose own STAFF row is active, so a link to an inactive
        // manager is dropped.
        Cursor c = rawQuery("SELECT group_concat(PS.PARENT_STAFF_ID) FROM PARENT_STAFF_MAP PS "
                + "JOIN STAFF ST ON ST.STAFF_ID = PS.PARENT_STAFF_ID AND ST.STATUS = 1 "
                + "WHERE PS.STAFF_ID = ? AND PS.STATUS = 1", new String[] { staffId });
        try {
            // Same NULL-to-"" rule as getStaffIdList when no active manager is found.
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    /**
     * Comma separated ids of the active staff under parentStaffId at any depth of
     * PARENT_STAFF_MAP, of the shop when shopId is given; "" when none.
     */
    public String getSupervisedStaffIds(String parentStaffId, String shopId) {
        StringBuilder sql = new StringBuilder();
        // The recursive CTE starts from the direct reports and adds the reports of each staff it
        // finds. UNION discards rows already found, so a loop in PARENT_STAFF_MAP ends instead of
        // recursing forever.
        sql.append("WITH RECURSIVE SUB(STAFF_ID) AS (SELECT STAFF_ID FROM PARENT_STAFF_MAP ");
        sql.append("    WHERE PARENT_STAFF_ID = ? AND STATUS = 1 ");
        sql.append("  UNION SELECT PS.STAFF_ID FROM PARENT_STAFF_MAP PS JOIN SUB ON PS.PARENT_STAFF_ID = SUB.STAFF_ID ");
        sql.append("    WHERE PS.STATUS = 1) ");
        // STAFF status is checked only here, after the walk. An inactive middle manager is left
        // out of the result, but their own reports are still reached through them.
        sql.append("SELECT group_concat(ST.STAFF_ID) FROM STAFF ST WHERE ST.STATUS = 1 ");
        sql.append("  AND ST.STAFF_ID IN (SELECT STAFF_ID FROM SUB) ");
        String[] params;
        if (StringUtils.isNullOrEmpty(shopId)) {
            params = new String[] { parentStaffId };
        } else {
            sql.append("  AND ST.SHOP_ID = ? ");
            params = new String[] { parentStaffId, shopId };
        }
        Cursor c = rawQuery(sql.toString(), params);
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    /** Id, code and name of each staff of the comma separated id list, by name. */
    public ArrayList<ReportFilterLists.DashboardItem> getStaffItems(String staffIds) {
        ArrayList<ReportFilterLists.DashboardItem> items = new ArrayList<>();
        // A null or empty list returns an empty list without running any query.
        if (StringUtils.isNullOrEmpty(staffIds)) {
            return items;
        }
        // Each id gets its own placeholder: "3, 7" gives marks "?,?" and params {"3","7"}.
        // Trimming lets ids followed by spaces after the commas still match.
        String[] ids = staffIds.split(",");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            marks.append(i == 0 ? "?" : ",?");
            ids[i] = ids[i].trim();
        }
        Cursor c = rawQuery("SELECT STAFF_ID, STAFF_CODE, STAFF_NAME FROM STAFF WHERE STAFF_ID IN ("
                + marks + ") ORDER BY STAFF_NAME", ids);
        try {
            // Ids with no STAFF row are simply absent, and an id listed twice still returns one
            // row, since IN matches each row once.
            while (c.moveToNext()) {
                ReportFilterLists.DashboardItem item = new ReportFilterLists.DashboardItem();
                // setData receives the id, then the name, then the code, so columns 2 and 1 are
                // read out of their select order.
                item.setData(c.getLong(0), c.getString(2), c.getString(1));
                // the filter lists keep the items of this type as staff
                item.type = com.jalrolix.dmscore.constant.AppConstants.CODE_1044;
                items.add(item);
            }
        } finally {
            c.close();
        }
        return items;
    }

    /**
     * The active staff of the shop that staffId manages, with their last position of the day
     * (yyyy-MM-dd): the place and time of their latest action that day, lat/lng 0 without one.
     */
    public com.jalrolix.dmscore.model.report.ShopListResponse getStaffPositions(int staffId, String shopId,
            String day) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ST.STAFF_ID, ST.STAFF_CODE, ST.STAFF_NAME, ST.SHOP_ID, AL.LAT, AL.LNG, AL.START_TIME ");
        // For each staff, the correlated subquery picks the one ACTION_LOG id with the latest
        // START_TIME of the day among rows whose LAT and LNG are both positive. The LEFT JOIN
        // keeps staff who have none, with null position columns.
        sql.append("FROM STAFF ST LEFT JOIN ACTION_LOG AL ON AL.ACTION_LOG_ID = (SELECT A.ACTION_LOG_ID ");
        // The day is compared with the first ten characters of START_TIME, so it must be in the
        // same yyyy-MM-dd form that the column starts with.
        sql.append("      FROM ACTION_LOG A WHERE A.STAFF_ID = ST.STAFF_ID AND substr(A.START_TIME, 1, 10) = ? ");
        sql.append("      AND A.LAT > 0 AND A.LNG > 0 ORDER BY A.START_TIME DESC LIMIT 1) ");
        sql.append("WHERE ST.STATUS = 1 AND ST.SHOP_ID = ? ");
        sql.append("  AND ST.STAFF_ID IN (SELECT PS.STAFF_ID FROM PARENT_STAFF_MAP PS ");
        sql.append("        WHERE PS.PARENT_STAFF_ID = ? AND PS.STATUS = 1) ");
        sql.append("ORDER BY ST.STAFF_CODE");
        com.jalrolix.dmscore.model.report.ShopListResponse result = new com.jalrolix.dmscore.model.report.ShopListResponse();
        // Params follow placeholder order: the day inside the join, then the shop, then the
        // manager id.
        Cursor c = rawQuery(sql.toString(), new String[] { day, shopId, String.valueOf(staffId) });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.ShopItem item = new com.jalrolix.dmscore.model.report.ShopItem();
                item.staff = new com.jalrolix.dmscore.model.StaffDTO();
                item.staff.staffId = c.getInt(0);
                item.staff.staffCode = c.getString(1);
                item.staff.staffName = c.getString(2);
                item.staff.shopId = c.getInt(3);
                // Null coordinates from the LEFT JOIN become 0, while time stays null for staff
                // with no position that day.
                item.lat = c.isNull(4) ? 0 : c.getDouble(4);
                item.lng = c.isNull(5) ? 0 : c.getDouble(5);
                item.time = c.getString(6);
                result.items.add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** The staff's last action of today in the shop (a visit in progress has no end time), or null. */
    public com.jalrolix.dmscore.model.ActionLog getLastActionLog(String staffId, String shopId) {
        // The LEFT JOIN returns an action even when it has no customer or an unknown one.
        // CUSTOMER_LAT and CUSTOMER_LNG are selected a second time under AL_ aliases, and 'now',
        // 'localtime' takes today from the device's local clock.
        Cursor c = rawQuery("SELECT AL.*, AL.CUSTOMER_LAT AS AL_CUSTOMER_LAT, AL.CUSTOMER_LNG AS AL_CUSTOMER_LNG,"
                + " C.CUSTOMER_CODE, C.CUSTOMER_NAME, C.ADDRESS, C.STREET, C.CHANNEL_TYPE_ID"
                + " FROM ACTION_LOG AL LEFT JOIN CUSTOMER C ON C.CUSTOMER_ID = AL.CUSTOMER_ID"
                + " WHERE AL.STAFF_ID = ? AND AL.SHOP_ID = ? AND date(AL.START_TIME) = date('now', 'localtime')"
                + " ORDER BY AL.START_TIME DESC LIMIT 1", new String[]{staffId, shopId});
        try {
            if (c.moveToFirst()) {
                com.jalrolix.dmscore.model.ActionLog action = new com.jalrolix.dmscore.model.ActionLog();
                action.loadFromCursor(c);
                return action;
            }
            return null;
        } finally {
            c.close();
        }
    }

    /**
     * The month's sales progress of the active staff of the shop that staffId manages, from
     * their RPT_STAFF_SALE_DETAIL rows of the day (object type 1, one a customer) summed: amount
     * planned, sold and approved, quantity (packs) planned, sold and approved, by staff code; with their sums.
     */
    public com.jalrolix.dmscore.model.report.AccSaleProgReport getAccSaleProgress(String staffId, String shopId,
            String day) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ST.STAFF_ID, ST.STAFF_CODE, ST.STAFF_NAME, ");
        sql.append("       ifnull(SUM(R.AMOUNT_PLAN), 0), ifnull(SUM(R.AMOUNT), 0), ifnull(SUM(R.AMOUNT_APPROVED), 0), ");
        sql.append("       ifnull(SUM(R.MONTH_QUANTITY_PLAN_PACK), 0), ifnull(SUM(R.MONTH_QUANTITY_PACK), 0), ");
        sql.append("       ifnull(SUM(R.MONTH_QUANTITY_APPROVED_PACK), 0) ");
        // The day, shop and object conditions sit in the ON clause, so staff with no report rows
        // stay in the result; their SUMs are NULL and ifnull turns them into 0.
        sql.append("FROM STAFF ST LEFT JOIN RPT_STAFF_SALE_DETAIL R ON R.OBJECT_TYPE = 1 AND R.OBJECT_ID = ST.STAFF_ID ");
        sql.append("     AND R.SHOP_ID = ST.SHOP_ID AND substr(R.SALE_DATE, 1, 10) = ? ");
        sql.append("WHERE ST.STATUS = 1 AND ST.SHOP_ID = ? ");
        sql.append("  AND ST.STAFF_ID IN (SELECT PS.STAFF_ID FROM PARENT_STAFF_MAP PS ");
        sql.append("        WHERE PS.PARENT_STAFF_ID = ? AND PS.STATUS = 1) ");
        // Grouping by staff collapses each staff's per-customer rows into one line.
        sql.append("GROUP BY ST.STAFF_ID ORDER BY ST.STAFF_CODE");
        com.jalrolix.dmscore.model.report.AccSaleProgReport report = new com.jalrolix.dmscore.model.report.AccSaleProgReport();
        Cursor c = rawQuery(sql.toString(), new String[] { day, shopId, staffId });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.progress.AccSaleProgItem item =
                        new com.jalrolix.dmscore.model.report.progress.AccSaleProgItem();
                item.staffId = c.getLong(0);
                item.staffCode = c.getString(1);
                item.staffName = c.getString(2);
                // repCode and repName repeat staffCode and staffName.
                item.repCode = item.staffCode;
                item.repName = item.staffName;
                item.moneyPlan = c.getDouble(3);
                item.moneySold = c.getDouble(4);
                item.approval = c.getDouble(5);
                // Remain and percent are measured against the approved amount, not the sold
                // amount. Plan 1000 and approved 250 give remain 750 and percent 25; a zero plan
                // gives percent 0 instead of a division by zero.
                item.moneyRemain = Math.max(item.moneyPlan - item.approval, 0);
                item.percent = item.moneyPlan > 0 ? item.approval * 100 / item.moneyPlan : 0;
                double quantityPlan = c.getDouble(6);
                double quantityApproved = c.getDouble(8);
                // Quantities are shown as whole numbers read with getLong, while the doubles keep
                // any fraction for remain, percent and the totals.
                item.quantityPlan = String.valueOf(c.getLong(6));
                item.quantitySold = String.valueOf(c.getLong(7));
                item.quantityApproval = String.valueOf(c.getLong(8));
                item.quantityRemain = String.valueOf((long) Math.max(quantityPlan - quantityApproved, 0));
                item.quantityPercent = quantityPlan > 0 ? quantityApproved * 100 / quantityPlan : 0;
                item.quantityProgress = item.quantityPercent;
                report.items.add(item);
                report.amountPlan += item.moneyPlan;
                report.amountDone += item.moneySold;
                report.amountApproved += item.approval;
                report.quantityPlan += quantityPlan;
                // The report's quantityDone total is summed from the double column, not from the
                // whole-number string.
                report.quantityDone += c.getDouble(7);
                report.quantityApproved += quantityApproved;
            }
        } finally {
            c.close();
        }
        // Report totals are derived only after every staff has been added, using the same
        // approved-based rule as each item.
        report.amountRemain = Math.max(report.amountPlan - report.amountApproved, 0);
        report.amountProgress = report.amountPlan > 0 ? report.amountApproved * 100 / report.amountPlan : 0;
        return report;
    }
}
