/*
 * Reads key shop programmes and their customer registrations for list, report and detail screens.
 * Programme lists are filtered by a shop mapping (KS_SHOP_MAP) or a staff mapping (KS_STAFF_MAP).
 * The report methods aggregate or page KS_CUSTOMER rows joined to staff or customers. The detail
 * method gathers a programme, its levels and its product codes in three successive queries. Every
 * query binds values through "?" placeholders, with the parameter list in the same order as the
 * SQL text. Paged methods count over the same SQL before adding the limit.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import com.jalrolix.dmscore.model.DisplayProgram;
import com.jalrolix.dmscore.util.StringUtils;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Queries on the key shop programmes (KS) and the shops and staff they are given to.
 */
public class KsDao extends BaseDao {

    public KsDao(SQLiteDatabase database) {
        this.tableName = "KS";
        // The queries below select their own columns rather than this list.
        this.columns = new String[] { "KS_ID", "KS_CODE", "NAME", "FROM_DATE", "TO_DATE", "STATUS" };
        this.database = database;
    }

    /**
     * The programmes given to the shop or to one of the staff of the comma separated id list, by
     * code: the active ones, or when status is not null those running (0), paused (1) or expired (2).
     */
    public ArrayList<DisplayProgram> getPrograms(String shopId, String staffIds, Integer status) {
        ArrayList<String> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT KS.KS_ID, KS.KS_CODE, KS.NAME, KS.FROM_DATE, KS.TO_DATE FROM KS ");
        // The first placeholder is KS.STATUS: it is bound to "0" only when status is 1, and to "1"
        // otherwise, so running, expired and unfiltered lists all read STATUS 1.
        sql.append("WHERE KS.STATUS = ? AND (KS.KS_ID IN (SELECT KS_ID FROM KS_SHOP_MAP ");
        // the report's status filter (its spinner's position): 0 running, 1 paused, 2 expired
        params.add(status != null && status == 1 ? "0" : "1");
        sql.append("    WHERE SHOP_ID = ? AND STATUS = 1) ");
        params.add(shopId);
        if (!StringUtils.isNullOrEmpty(staffIds)) {
            // Ids are split on commas and trimmed, with one placeholder each, so "5, 7" becomes
            // "?,?" bound to "5" and "7".
            String[] ids = staffIds.split(",");
            sql.append("  OR KS.KS_ID IN (SELECT KS_ID FROM KS_STAFF_MAP WHERE STATUS = 1 AND STAFF_ID IN (");
            for (int i = 0; i < ids.length; i++) {
                sql.append(i == 0 ? "?" : ",?");
                params.add(ids[i].trim());
            }
            sql.append("))");
        }
        // Closes the parenthesis opened after the status test, so the shop and staff alternatives
        // are ORed together and then ANDed with the status condition.
        sql.append(") ");
        // Status 2 keeps programmes whose end date has passed; 0 and 1 keep those with no end date
        // or one not yet passed; null adds no date filter.
        if (status != null && status == 2) {
            sql.append("AND date(KS.TO_DATE) < date('now', 'localtime') ");
        } else if (status != null) {
            sql.append("AND (KS.TO_DATE IS NULL OR date(KS.TO_DATE) >= date('now', 'localtime')) ");
        }
        sql.append("ORDER BY KS.KS_CODE");
        ArrayList<DisplayProgram> programs = new ArrayList<>();
        Cursor c = rawQuery(sql.toString(), params);
        try {
            while (c.moveToNext()) {
                DisplayProgram program = new DisplayProgram();
                program.setData(c.getLong(0), c.getString(2), c.getString(1));
                program.fromDate = c.getString(3);
                program.toDate = c.getString(4);
                programs.add(program);
            }
        } finally {
            c.close();
        }
        return programs;
    }

    /**
     * The key shop report of the staff of the comma separated id list staffIds in the shop: for
     * each staff and active programme (ksId when given) the customers the staff registered, those
     * whose reward is reached (done money at least the registered money) and the money registered
     * and done, by staff code and programme code.
     */
    public com.jalrolix.dmscore.model.report.KeyShopData getStaffProgramReport(String shopId, String staffIds,
            String ksId) {
        ArrayList<String> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ST.STAFF_ID, ST.STAFF_CODE, ST.STAFF_NAME, ST.SHOP_ID, KS.KS_ID, KS.KS_CODE, KS.NAME, ");
        sql.append("       COUNT(DISTINCT KC.CUSTOMER_ID), ");
        // A customer counts as passed when done money is at least registered money, with nulls
        // read as 0, so a customer with neither value set counts as passed.
        sql.append("       COUNT(DISTINCT CASE WHEN ifnull(KC.TOTAL_REWARD_MONEY_DONE, 0) >= ifnull(KC.TOTAL_REWARD_MONEY, 0) ");
        sql.append("             THEN KC.CUSTOMER_ID END), ");
        sql.append("       ifnull(SUM(KC.TOTAL_REWARD_MONEY), 0), ifnull(SUM(KC.TOTAL_REWARD_MONEY_DONE), 0) ");
        sql.append("FROM KS_CUSTOMER KC JOIN KS ON KS.KS_ID = KC.KS_ID AND KS.STATUS = 1 ");
        sql.append("     JOIN STAFF ST ON ST.STAFF_ID = KC.CREATE_USER_ID ");
        sql.append("WHERE KC.STATUS = 1 AND KC.SHOP_ID = ? ");
        params.add(shopId);
        // The id list is matched with a single placeholder: spaces are removed and both sides are
        // wrapped in commas, so "3, 12" becomes ",3,12,", which contains ",12," but not ",1,". A
        // null list becomes "", which matches no staff.
        sql.append("  AND instr(',' || ? || ',', ',' || ST.STAFF_ID || ',') > 0 ");
        params.add(staffIds == null ? "" : staffIds.replace(" ", ""));
        if (!StringUtils.isNullOrEmpty(ksId)) {
            sql.append("  AND KS.KS_ID = ? ");
            params.add(ksId);
        }
        // Grouping by staff and programme gives one row per pair, with counts and sums over that
        // pair's registrations.
        sql.append("GROUP BY ST.STAFF_ID, ST.STAFF_CODE, ST.STAFF_NAME, ST.SHOP_ID, KS.KS_ID, KS.KS_CODE, KS.NAME ");
        sql.append("ORDER BY ST.STAFF_CODE, KS.KS_CODE");
        com.jalrolix.dmscore.model.report.KeyShopData result = new com.jalrolix.dmscore.model.report.KeyShopData();
        Cursor c = rawQuery(sql.toString(), params);
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.KeyShopProgramData item = new com.jalrolix.dmscore.model.report.KeyShopProgramData();
                item.staff = new com.jalrolix.dmscore.model.report.ObjectInfo();
                item.staff.staffId = c.getString(0);
                item.staff.objectId = c.getLong(0);
                item.staff.code = c.getString(1);
                item.staff.name = c.getString(2);
                item.staff.staffName = c.getString(2);
                item.staff.shopId = c.getString(3);
                item.keyShop = new com.jalrolix.dmscore.model.DataRecord();
                item.keyShop.ksId = c.getLong(4);
                item.program = new com.jalrolix.dmscore.model.report.ObjectInfo();
                item.program.objectId = c.getLong(4);
                item.program.code = c.getString(5);
                item.program.name = c.getString(6);
                item.registeredCount = c.getInt(7);
                item.customerRegister = String.valueOf(item.registeredCount);
                item.passedCount = c.getInt(8);
                item.customerPass = String.valueOf(item.passedCount);
                // Failed is derived as registered minus passed, e.g. 8 registered and 5 passed
                // give 3.
                item.failedCount = item.registeredCount - item.passedCount;
                item.amountRegister = c.getDouble(9);
                item.amountDone = c.getDouble(10);
                // The money is cast to int for the target and achieved fields, dropping the
                // fraction, while percent uses the full doubles: 1500 done of 2000 registered
                // gives 75, and zero registered gives 0 instead of a division by zero.
                item.targetAmount = (int) item.amountRegister;
                item.achievedAmount = (int) item.amountDone;
                item.percent = item.amountRegister > 0 ? item.amountDone * 100 / item.amountRegister : 0;
                result.items.add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * A page (pageClause, a limit clause) of the active programmes given to the shop or to the
     * staff, by code; with withCount, count is the number of all of them.
     */
    public com.jalrolix.dmscore.model.ItemListRecord getKeyShopPage(String shopId, int staffId, String pageClause,
            boolean withCount) {
        // The ORDER BY belongs to the SQL text so a page clause can follow it directly, and the
        // count wraps the same text as a subquery.
        String sql = "SELECT KS.KS_ID, KS.KS_CODE, KS.NAME, KS.DESCRIPTION, KS.FROM_DATE, KS.TO_DATE FROM KS "
                + "WHERE KS.STATUS = 1 AND (KS.KS_ID IN (SELECT KS_ID FROM KS_SHOP_MAP WHERE SHOP_ID = ? AND STATUS = 1) "
                + "  OR KS.KS_ID IN (SELECT KS_ID FROM KS_STAFF_MAP WHERE STAFF_ID = ? AND STATUS = 1)) "
                + "ORDER BY KS.KS_CODE ";
        // Both placeholders are in the text once, so the same two values serve the count and the
        // page query.
        String[] params = new String[] { shopId, String.valueOf(staffId) };
        com.jalrolix.dmscore.model.ItemListRecord result = new com.jalrolix.dmscore.model.ItemListRecord();
        if (withCount) {
            Cursor count = rawQuery("SELECT COUNT(*) FROM (" + sql + ")", params);
            try {
                result.count = count.moveToFirst() ? count.getInt(0) : 0;
            } finally {
                count.close();
            }
        }
        // A null pageClause fetches every matching programme.
        Cursor c = rawQuery(sql + (pageClause == null ? "" : pageClause), params);
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.DataRecord keyShop = new com.jalrolix.dmscore.model.DataRecord();
                keyShop.fillFromCursor(c);
                result.items.add(keyShop);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * The programme ksId with its active levels, by code, and the codes of its products (the
     * detail shown from an order line's key shop).
     */
    public com.jalrolix.dmscore.model.DataRecord getKeyShopDetail(String ksId) {
        com.jalrolix.dmscore.model.DataRecord keyShop = null;
        Cursor c = rawQuery("SELECT KS.KS_ID, KS.KS_CODE, KS.NAME, KS.DESCRIPTION, KS.FROM_DATE, KS.TO_DATE FROM KS "
                + "WHERE KS.KS_ID = ?", new String[] { ksId });
        try {
            if (c.moveToFirst()) {
                keyShop = new com.jalrolix.dmscore.model.DataRecord();
                keyShop.fillFromCursor(c);
            }
        } finally {
            c.close();
        }
        if (keyShop == null) {
            // A missing programme returns null before the level and product queries run.
            return null;
        }
        c = rawQuery("SELECT KS_ID, KS_LEVEL_ID, KS_LEVEL_CODE, NAME, AMOUNT, QUANTITY FROM KS_LEVEL "
                + "WHERE KS_ID = ? AND STATUS = 1 ORDER BY KS_LEVEL_CODE", new String[] { ksId });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.PromotionLevel level = new com.jalrolix.dmscore.model.PromotionLevel();
                level.loadLevel(c);
                keyShop.items.add(level);
            }
        } finally {
            c.close();
        }
        // Active product codes are joined into one string with ", ", e.g. "A1, B2"; with no
        // products the single row is NULL and productInfo keeps its default.
        c = rawQuery("SELECT group_concat(P.PRODUCT_CODE, ', ') FROM (SELECT P.PRODUCT_CODE FROM KS_PRODUCT KP "
                + "JOIN PRODUCT P ON P.PRODUCT_ID = KP.PRODUCT_ID WHERE KP.KS_ID = ? AND KP.STATUS = 1 "
                + "ORDER BY P.PRODUCT_CODE) P", new String[] { ksId });
        try {
            if (c.moveToFirst() && !c.isNull(0)) {
                keyShop.productInfo = c.getString(0);
            }
        } finally {
            c.close();
        }
        return keyShop;
    }

    /**
     * A page (10 rows, page from 1) of the customers registered in the active programmes of the
     * shop (ksId when given) by the staff staffId (when given), whose code or name contains
     * customer (when given), by programme and customer code; result 6 keeps those whose done money
     * reached the registered money, 5 the others. The register level, quantities and award are not
     * kept in KS_CUSTOMER and stay at their defaults; total counts all the rows.
     */
    public com.jalrolix.dmscore.model.report.AttendanceRecord getCustomerReport(String shopId, String staffId,
            String ksId, String customer, int result, int page) {
        ArrayList<String> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT KS.KS_ID, KS.KS_CODE, KS.NAME, CU.SHORT_CODE, CU.CUSTOMER_NAME, CU.ADDRESS, ");
        sql.append("       ifnull(KC.TOTAL_REWARD_MONEY, 0) AS REGISTER_MONEY, ifnull(KC.TOTAL_REWARD_MONEY_DONE, 0) AS DONE_MONEY ");
        sql.append("FROM KS_CUSTOMER KC JOIN KS ON KS.KS_ID = KC.KS_ID AND KS.STATUS = 1 ");
        sql.append("     JOIN CUSTOMER CU ON CU.CUSTOMER_ID = KC.CUSTOMER_ID ");
        sql.append("WHERE KC.STATUS = 1 AND KC.SHOP_ID = ? ");
        params.add(shopId);
        if (!StringUtils.isNullOrEmpty(staffId)) {
            sql.append("  AND KC.CREATE_USER_ID = ? ");
            params.add(staffId);
        }
        // ksId "-1" is treated like no programme filter.
        if (!StringUtils.isNullOrEmpty(ksId) && !"-1".equals(ksId)) {
            sql.append("  AND KS.KS_ID = ? ");
            params.add(ksId);
        }
        if (!StringUtils.isNullOrEmpty(customer)) {
            // The same trimmed text is bound twice, once for the code and once for the name.
            sql.append("  AND (upper(CU.SHORT_CODE) LIKE upper(?) OR upper(CU.CUSTOMER_NAME) LIKE upper(?)) ");
            params.add("%" + customer.trim() + "%");
            params.add("%" + customer.trim() + "%");
        }
        // Any result value other than 5 or 6 adds no filter.
        if (result == 6) {
            sql.append("  AND ifnull(KC.TOTAL_REWARD_MONEY_DONE, 0) >= ifnull(KC.TOTAL_REWARD_MONEY, 0) ");
        } else if (result == 5) {
            sql.append("  AND ifnull(KC.TOTAL_REWARD_MONEY_DONE, 0) < ifnull(KC.TOTAL_REWARD_MONEY, 0) ");
        }
        sql.append("ORDER BY KS.KS_CODE, CU.SHORT_CODE");
        com.jalrolix.dmscore.model.report.AttendanceRecord report = new com.jalrolix.dmscore.model.report.AttendanceRecord();
        // The count runs before the offset is added, because the offset placeholder exists only in
        // the paged query.
        Cursor count = rawQuery("SELECT COUNT(*) FROM (" + sql + ")", params);
        try {
            report.total = count.moveToFirst() ? count.getInt(0) : 0;
        } finally {
            count.close();
        }
        // Page 1 or lower gives offset 0; page 3 gives 20.
        params.add(String.valueOf((Math.max(page, 1) - 1) * 10));
        Cursor c = rawQuery(sql + " LIMIT 10 OFFSET ?", params);
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.AccumulationItem item = new com.jalrolix.dmscore.model.report.AccumulationItem();
                item.keyShop = new com.jalrolix.dmscore.model.DataRecord();
                item.keyShop.ksId = c.getLong(0);
                item.keyShop.ksCode = c.getString(1);
                item.keyShop.name = c.getString(2);
                item.customerCode = c.getString(3);
                item.customerName = c.getString(4);
                item.address = c.getString(5);
                item.amountRegister = c.getDouble(6);
                item.amountDone = c.getDouble(7);
                // Each row's result uses the same rule as the filter, so every row reads 6 or 5
                // whichever filter was chosen.
                item.result = item.amountDone >= item.amountRegister ? 6 : 5;
                report.items.add(item);
            }
        } finally {
            c.close();
        }
        // customers is set to the same list object as items.
        report.customers = report.items;
        return report;
    }
}
