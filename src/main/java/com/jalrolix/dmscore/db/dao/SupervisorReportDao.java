/*
 * Builds read-only report data for a supervisor's screens from a local SQLCipher database: each
 * public method runs one or more SELECT queries through BaseDao.rawQuery and copies cursor rows
 * into report model objects. The staff in scope are usually the PARENT_STAFF_MAP rows with status
 * 1 under the supervisor id, limited to active staff of the given shop. "Today" and "this month"
 * are worked out inside SQLite from the device's local date. Shared SQL fragments (todayRouteSql,
 * cabinetSql, STAFF_AND_STAFF_UNDER) and helpers (todayColumn, dayColumn, newStaffRow, groupItem)
 * keep the queries and row building consistent. Paged methods run a count query and then a list
 * query over the same conditions and parameter list, so the two must stay in step. Every cursor is
 * closed in a finally block, and the class keeps no state beyond the database handle set in the
 * constructor.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import com.jalrolix.dmscore.model.ShopParam;
import com.jalrolix.dmscore.model.report.AttendanceItem;
import com.jalrolix.dmscore.model.report.AttendanceResponse;
import com.jalrolix.dmscore.model.report.CabinetStaffResponse;
import com.jalrolix.dmscore.model.report.CustomerVisit;

import java.util.ArrayList;
import java.util.Calendar;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The supervisor's monitoring reports on the staff he manages (PARENT_STAFF_MAP): today's visits
 * on the route (VISIT_PLAN, ROUTING_CUSTOMER, ACTION_LOG), attendance and equipment checks.
 */
public class SupervisorReportDao extends BaseDao {

    /**
     * Ordered Sunday first so that two lookups can index it directly: Calendar.DAY_OF_WEEK minus
     * Calendar.SUNDAY (0 for Sunday up to 6 for Saturday), and the position in dayColumn's code
     * list. Each entry is a ROUTING_CUSTOMER column name spliced into SQL text, so it must match
     * the table's columns exactly.
     */
    private static final String[] DAY_COLUMNS = { "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY",
            "FRIDAY", "SATURDAY" };

    /**
     * A staff and the active staff of the shop directly under him (parameters: the staff id, the
     * shop id, the staff id again): a supervisor's figures are his staff's, as the regional head's
     * day report sums them.
     */
    static final String STAFF_AND_STAFF_UNDER = "(SELECT ? UNION SELECT PS.STAFF_ID FROM PARENT_STAFF_MAP PS"
            + " JOIN STAFF MS ON MS.STAFF_ID = PS.STAFF_ID AND MS.STATUS = 1 AND MS.SHOP_ID = ? WHERE PS.PARENT_STAFF_ID = ? AND PS.STATUS = 1)";

    /**
     * Only the table name and the database handle are stored. Every report method reads through
     * this handle and the DAO holds nothing else between calls, so one instance can serve every
     * report.
     */
    public SupervisorReportDao(SQLiteDatabase database) {
        this.tableName = "STAFF";
        this.database = database;
    }

    /** ROUTING_CUSTOMER's column of today's weekday. */
    static String todayColumn() {
        // Calendar.DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so subtracting SUNDAY gives
        // 0..6; on a Wednesday it is 4 - 1 = 3, which picks "WEDNESDAY". The weekday comes from
        // the JVM's default time zone, while the SQL date checks use SQLite's 'localtime'.
        return DAY_COLUMNS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
    }

    /** Customers on the staff's route today (alias RTC, joined to its VISIT_PLAN VP). */
    private static String todayRouteSql() {
        // The fragment opens the FROM clause and already contains a WHERE, so callers may append
        // only " AND ..." conditions; every caller adds VP.STAFF_ID. A customer is on today's
        // route when its routing row is active, has 1 in today's weekday column and today falls
        // inside START_DATE..END_DATE, and its visit plan is active and current. A null END_DATE
        // or TO_DATE means open-ended.
        return " FROM VISIT_PLAN VP JOIN ROUTING_CUSTOMER RTC ON RTC.ROUTING_ID = VP.ROUTING_ID AND RTC.STATUS = 1"
                + " AND RTC." + todayColumn() + " = 1"
                + " AND date(RTC.START_DATE) <= date('now', 'localtime')"
                + " AND (RTC.END_DATE IS NULL OR date(RTC.END_DATE) >= date('now', 'localtime'))"
                + " WHERE VP.STATUS = 1 AND date(VP.FROM_DATE) <= date('now', 'localtime')"
                + " AND (VP.TO_DATE IS NULL OR date(VP.TO_DATE) >= date('now', 'localtime')) ";
    }

    /**
     * Code 467: for each active staff of the shop the supervisor manages, the customers on today's
     * route and those visited (ACTION_LOG, OBJECT_TYPE 0) before the middle and end times given
     * as "HH:mm", and in all.
     */
    public ArrayList<CustomerVisit> getVisitOnPlan(String shopId, String parentStaffId, String middleTime,
            String endTime) {
        // Shared correlated count of the distinct customers the row's staff visited today with
        // OBJECT_TYPE 0. It refers to ST.STAFF_ID, so it only works inside a query that aliases
        // STAFF as ST. The two time-bounded copies each append one more condition.
        String visited = "SELECT COUNT(DISTINCT AL.CUSTOMER_ID) FROM ACTION_LOG AL WHERE AL.STAFF_ID = ST.STAFF_ID"
                + " AND AL.OBJECT_TYPE = 0 AND date(AL.START_TIME) = date('now', 'localtime')";
        // Bind order follows the order of the ? marks in the text: the middle and end times in the
        // select list come before the shop id and supervisor id in the WHERE clause.
        // strftime('%H:%M', ...) gives zero-padded "HH:MM", so a text <= against "HH:mm" input
        // orders correctly: a visit at 11:05 counts for a middle time of "12:00", and one at 12:30
        // does not.
        String sql = "SELECT ST.STAFF_ID, ST.STAFF_CODE, ST.STAFF_NAME,"
                + " (SELECT COUNT(DISTINCT RTC.CUSTOMER_ID)" + todayRouteSql() + " AND VP.STAFF_ID = ST.STAFF_ID) AS PLANNED,"
                + " (" + visited + " AND strftime('%H:%M', AL.START_TIME) <= ?) AS MIDDLE_DONE,"
                + " (" + visited + " AND strftime('%H:%M', AL.START_TIME) <= ?) AS END_DONE,"
                + " (" + visited + ") AS DONE"
                + " FROM STAFF ST WHERE ST.STATUS = 1 AND ST.SHOP_ID = ?"
                + " AND ST.STAFF_ID IN (SELECT PS.STAFF_ID FROM PARENT_STAFF_MAP PS WHERE PS.PARENT_STAFF_ID = ? AND PS.STATUS = 1)"
                + " ORDER BY ST.STAFF_CODE";
        ArrayList<CustomerVisit> result = new ArrayList<>();
        Cursor c = rawQuery(sql, new String[] { middleTime == null ? "" : middleTime, endTime == null ? "" : endTime,
                shopId, parentStaffId });
        try {
            while (c.moveToNext()) {
                CustomerVisit item = new CustomerVisit();
                item.staffId = c.getInt(0);
                item.staffCode = c.getString(1);
                item.staffName = c.getString(2);
                item.totalCount = c.getInt(3);
                item.middleDone = c.getInt(4);
                item.endDone = c.getInt(5);
                item.doneCount = c.getInt(6);
                // The String fields repeat the same numeric columns for display; the total at
                // every point, and the planned count at the end and current points, all use the
                // full planned count from column 3.
                item.middleTotal = String.valueOf(c.getInt(3));
                // The target by the middle time is half the planned customers, rounded up: 7
                // planned gives ceil(3.5) = 4, 6 gives 3 and 0 gives 0.
                item.middlePlanned = String.valueOf((int) Math.ceil(c.getInt(3) / 2.0));
                item.middleVisited = String.valueOf(c.getInt(4));
                item.endTotal = String.valueOf(c.getInt(3));
                item.endPlanned = String.valueOf(c.getInt(3));
                item.endVisited = String.valueOf(c.getInt(5));
                item.currentTotal = String.valueOf(c.getInt(3));
                item.currentPlanned = String.valueOf(c.getInt(3));
                // This done count has no time bound, so visits after the end time also count here.
                item.currentVisited = c.getInt(6);
                result.add(item);
            }
        } finally {
            // Closed in finally so the cursor is released even when reading a column throws.
            c.close();
        }
        return result;
    }

    /**
     * Code 468: the shop's attendance settings (type CC: the from and to times, then CC_DISTANCE),
     * its position, and today's visits (ACTION_LOG) of the staff the supervisor manages, a page of them.
     */
    public AttendanceResponse getAttendance(String shopId, String parentStaffId, String page) {
        // Three separate queries fill one response: the settings, the shop position, then the
        // staff visit rows. Only the shop id links them, so their order does not change the
        // result.
        AttendanceResponse result = new AttendanceResponse();
        // CODE LIKE 'CC%' selects the attendance settings. Sorting by the boolean (CODE LIKE
        // '%CC_DISTANCE%') puts every non-distance setting (0) before the distance setting (1).
        // Within each group VALUE sorts as text, so "HH:mm" times come out earliest first, e.g.
        // "07:30" before "17:00".
        Cursor c = rawQuery("SELECT SHOP_PARAM_ID, SHOP_ID, CODE, NAME, DESCRIPTION, STATUS, TYPE, VALUE FROM SHOP_PARAM"
                + " WHERE SHOP_ID = ? AND STATUS = 1 AND CODE LIKE 'CC%'"
                + " ORDER BY (CODE LIKE '%CC_DISTANCE%'), VALUE", new String[] { shopId });
        try {
            while (c.moveToNext()) {
                ShopParam param = new ShopParam();
                param.shopParamId = c.getInt(0);
                param.shopId = c.getInt(1);
                param.code = c.getString(2);
                param.name = c.getString(3);
                param.description = c.getString(4);
                param.status = c.getInt(5);
                param.type = c.getString(6);
                param.value = c.getString(7);
                result.params.add(param);
            }
        } finally {
            c.close();
        }
        // Reuses the cursor variable; the previous cursor was already closed in its finally block.
        // When the shop has no row, the location keeps the values AttendanceResponse starts with.
        c = rawQuery("SELECT LAT, LNG FROM SHOP WHERE SHOP_ID = ?", new String[] { shopId });
        try {
            if (c.moveToFirst()) {
                result.location.latitude = c.getDouble(0);
                result.location.longitude = c.getDouble(1);
            }
        } finally {
            c.close();
        }
        // The LEFT JOIN keeps every managed staff, even one with no visit today, as a single row
        // with null visit columns. A staff with several visits gives one row per visit, ordered by
        // staff code then time. The page text (e.g. " limit 0,20") is appended after ORDER BY as
        // text, not as a bound parameter; null means no limit.
        String sql = "SELECT ST.STAFF_ID, ST.STAFF_CODE, ST.STAFF_NAME, AL.START_TIME, AL.LAT, AL.LNG, AL.DISTANCE"
                + " FROM STAFF ST LEFT JOIN ACTION_LOG AL ON AL.STAFF_ID = ST.STAFF_ID"
                + " AND date(AL.START_TIME) = date('now', 'localtime')"
                + " WHERE ST.STATUS = 1 AND ST.SHOP_ID = ? AND ST.STAFF_ID IN (SELECT PS.STAFF_ID FROM PARENT_STAFF_MAP PS WHERE PS.PARENT_STAFF_ID = ? AND PS.STATUS = 1)"
                + " ORDER BY ST.STAFF_CODE, AL.START_TIME " + (page == null ? "" : page);
        // Binds the shop id, then the supervisor id; the page text is already part of sql.
        c = rawQuery(sql, new String[] { shopId, parentStaffId });
        try {
            while (c.moveToNext()) {
                AttendanceItem item = new AttendanceItem();
                item.staffId = c.getInt(0);
                item.staffCode = c.getString(1);
                item.staffName = c.getString(2);
                item.time = c.getString(3);
                // Each row gets its own GeoPoint built from the visit's LAT and LNG columns.
                item.position = new com.jalrolix.dmscore.util.GeoPoint(c.getDouble(4), c.getDouble(5));
                item.distance = c.getInt(6);
                result.items.add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Equipment check (EQUIP_STATISTIC_*) of the customers with equipment on the staff's routes:
     * the checks planned for the customer in the open records and those the staff made.
     */
    private static String cabinetSql(boolean onlyOpen) {
        // The inner SELECT names PLANNED and DONE; wrapping it in SELECT * FROM (...) lets the
        // optional outer WHERE compare those aliases. PLANNED sums QUANTITY over the check records
        // open today that list the customer, with IFNULL turning no record into 0. DONE counts the
        // detail rows for the customer by the given staff in records open today. Only active shop
        // customers with STOCK_TYPE 2 equipment on one of the staff's active routes (any weekday)
        // are listed. The three ? marks bind staff id, shop id and staff id, in that order.
        return "SELECT * FROM (SELECT CT.SHORT_CODE, CT.CUSTOMER_NAME, CT.ADDRESS,"
                + " (SELECT IFNULL(SUM(ESR.QUANTITY), 0) FROM EQUIP_STATISTIC_RECORD ESR JOIN EQUIP_STATISTIC_CUSTOMER ESC"
                + "   ON ESC.EQUIP_STATISTIC_RECORD_ID = ESR.EQUIP_STATISTIC_RECORD_ID AND ESC.STATUS = 1"
                + "   WHERE ESC.CUSTOMER_ID = CT.CUSTOMER_ID AND date(ESR.FROM_DATE) <= date('now', 'localtime')"
                + "   AND date(ESR.TO_DATE) >= date('now', 'localtime')) AS PLANNED,"
                + " (SELECT COUNT(*) FROM EQUIP_STATISTIC_REC_DTL ESD JOIN EQUIP_STATISTIC_RECORD ESR"
                + "   ON ESR.EQUIP_STATISTIC_RECORD_ID = ESD.EQUIP_STATISTIC_RECORD_ID"
                + "   WHERE ESD.OBJECT_STOCK_ID = CT.CUSTOMER_ID AND ESD.STAFF_ID = ?"
                + "   AND date(ESR.FROM_DATE) <= date('now', 'localtime') AND date(ESR.TO_DATE) >= date('now', 'localtime')) AS DONE"
                + " FROM CUSTOMER CT WHERE CT.STATUS = 1 AND CT.SHOP_ID = ?"
                + " AND EXISTS (SELECT 1 FROM EQUIPMENT EQ WHERE EQ.STOCK_TYPE = 2 AND EQ.STOCK_ID = CT.CUSTOMER_ID)"
                + " AND CT.CUSTOMER_ID IN (SELECT RTC.CUSTOMER_ID FROM VISIT_PLAN VP JOIN ROUTING_CUSTOMER RTC"
                + "   ON RTC.ROUTING_ID = VP.ROUTING_ID AND RTC.STATUS = 1 WHERE VP.STATUS = 1 AND VP.STAFF_ID = ?))"
                + (onlyOpen ? " WHERE DONE < PLANNED" : "") + " ORDER BY SHORT_CODE";
    }

    /** Code 139: how many customers code 137 lists (isAll 0: only those with checks left). */
    public int countCabinetCustomers(int shopId, int staffId, int isAll) {
        // Both cabinet methods pass the same three parameters in the same order, so this count and
        // the page in getCabinetCustomers cover the same rows.
        String staff = String.valueOf(staffId);
        // Wrapping the listing in SELECT COUNT(*) FROM (...) counts exactly the rows code 137
        // would list. isAll 0 adds the DONE < PLANNED filter; any other value lists every
        // customer. A count query returns one row even when nothing matches, and the 0 fallback
        // covers a cursor with no row.
        Cursor c = rawQuery("SELECT COUNT(*) FROM (" + cabinetSql(isAll == 0) + ")",
                new String[] { staff, String.valueOf(shopId), staff });
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Code 137: a page (" limit a,b") of the customers of code 139. */
    public CabinetStaffResponse getCabinetCustomers(int shopId, int staffId, int isAll, String page) {
        String staff = String.valueOf(staffId);
        CabinetStaffResponse result = new CabinetStaffResponse();
        // The page clause is appended after ORDER BY SHORT_CODE as raw text; null lists every row.
        Cursor c = rawQuery(cabinetSql(isAll == 0) + (page == null ? "" : page),
                new String[] { staff, String.valueOf(shopId), staff });
        try {
            while (c.moveToNext()) {
                CabinetStaffResponse.TrackingCabinetStaffItem item = new CabinetStaffResponse.TrackingCabinetStaffItem();
                item.customerCode = c.getString(0);
                item.customerName = c.getString(1);
                item.address = c.getString(2);
                item.planned = String.valueOf(c.getInt(3));
                item.done = String.valueOf(c.getInt(4));
                // Remaining is clamped at zero: 3 planned and 5 done gives 0 rather than -2, and 5
                // planned and 2 done gives 3.
                item.remaining = Math.max(0, c.getInt(3) - c.getInt(4));
                // The count fields repeat planned, done and remaining under a second set of names.
                item.planCount = item.planned;
                item.doneCount = item.done;
                item.remainingCount = item.remaining;
                result.items.add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Code 103: the staff the supervisor manages in the shop, each with the customers on today's
     * route, those visited today, the visits on the route, the visit minutes, the first and last
     * visit time and the visits shorter than 2 and longer than 30 minutes ("2/30").
     */
    public com.jalrolix.dmscore.model.report.ShopListResponse getRoadmap(int parentStaffId, String shopId) {
        // Shared tail of each per-staff visit subquery: today's visits (OBJECT_TYPE 0) of the
        // row's ST staff. Each subquery puts its own aggregate in front and may append conditions.
        String visits = " FROM ACTION_LOG AL WHERE AL.STAFF_ID = ST.STAFF_ID AND AL.OBJECT_TYPE = 0"
                + " AND date(AL.START_TIME) = date('now', 'localtime')";
        // Columns 3 to 10 are read by index below, so they must keep this order: route customers,
        // visited customers, visited with IS_OR null or 0, total minutes, first start, last end,
        // short visits, long visits. Minutes come from julianday differences times 1440: a visit
        // from 10:00 to 10:45 is 0.03125 days, i.e. 45 minutes. A visit with no END_TIME gives a
        // null difference, which SUM skips and neither the < 2 nor the > 30 test counts.
        String sql = "SELECT ST.STAFF_ID, ST.STAFF_CODE, ST.STAFF_NAME,"
                + " (SELECT COUNT(DISTINCT RTC.CUSTOMER_ID)" + todayRouteSql() + " AND VP.STAFF_ID = ST.STAFF_ID),"
                + " (SELECT COUNT(DISTINCT AL.CUSTOMER_ID)" + visits + "),"
                + " (SELECT COUNT(DISTINCT AL.CUSTOMER_ID)" + visits + " AND IFNULL(AL.IS_OR, 0) = 0),"
                + " (SELECT IFNULL(SUM((julianday(AL.END_TIME) - julianday(AL.START_TIME)) * 1440), 0)" + visits + "),"
                + " (SELECT MIN(AL.START_TIME)" + visits + "), (SELECT MAX(AL.END_TIME)" + visits + "),"
                + " (SELECT COUNT(*)" + visits + " AND (julianday(AL.END_TIME) - julianday(AL.START_TIME)) * 1440 < 2),"
                + " (SELECT COUNT(*)" + visits + " AND (julianday(AL.END_TIME) - julianday(AL.START_TIME)) * 1440 > 30)"
                + " FROM STAFF ST WHERE ST.STATUS = 1 AND ST.SHOP_ID = ?"
                + " AND ST.STAFF_ID IN (SELECT PS.STAFF_ID FROM PARENT_STAFF_MAP PS WHERE PS.PARENT_STAFF_ID = ? AND PS.STATUS = 1)"
                + " ORDER BY ST.STAFF_CODE";
        com.jalrolix.dmscore.model.report.ShopListResponse result = new com.jalrolix.dmscore.model.report.ShopListResponse();
        // The shop id binds first and the supervisor id second, matching the two ? marks in the
        // WHERE clause.
        Cursor c = rawQuery(sql, new String[] { shopId, String.valueOf(parentStaffId) });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.ShopItem item = new com.jalrolix.dmscore.model.report.ShopItem();
                com.jalrolix.dmscore.model.StaffDTO staff = new com.jalrolix.dmscore.model.StaffDTO();
                staff.staffId = c.getInt(0);
                staff.staffCode = c.getString(1);
                staff.staffName = c.getString(2);
                // shopId must be a decimal integer string; Integer.parseInt throws
                // NumberFormatException otherwise. It is parsed again for each row.
                staff.shopId = Integer.parseInt(shopId);
                item.staff = staff;
                item.numCustomers = String.valueOf(c.getInt(3));
                item.numVisited = c.getInt(4);
                item.visitCount = c.getInt(4);
                item.numRightRoute = String.valueOf(c.getInt(5));
                item.routeMatchCount = c.getInt(5);
                // Math.round turns fractional minutes into a whole number: 44.6 becomes 45.
                item.totalMinutes = String.valueOf(Math.round(c.getDouble(6)));
                item.startTime = c.getString(7);
                item.endTime = c.getString(8);
                // Built as "short/long": 3 visits under two minutes and 1 over thirty give "3/1".
                item.minutes230 = c.getInt(9) + "/" + c.getInt(10);
                result.items.add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** Code 318: the customers the staff visited today, in visit order. */
    public com.jalrolix.dmscore.model.report.ShopPage getVisitedCustomers(int staffId) {
        com.jalrolix.dmscore.model.report.ShopPage result = new com.jalrolix.dmscore.model.report.ShopPage();
        // One row per visit, not per customer: a customer visited twice today appears twice, in
        // start-time order. The inner join drops visits whose customer row is missing.
        Cursor c = rawQuery("SELECT CT.CUSTOMER_ID, CT.SHORT_CODE, CT.CUSTOMER_NAME, CT.ADDRESS, AL.START_TIME, AL.END_TIME"
                + " FROM ACTION_LOG AL JOIN CUSTOMER CT ON CT.CUSTOMER_ID = AL.CUSTOMER_ID"
                + " WHERE AL.STAFF_ID = ? AND AL.OBJECT_TYPE = 0 AND date(AL.START_TIME) = date('now', 'localtime')"
                + " ORDER BY AL.START_TIME", new String[] { String.valueOf(staffId) });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.ShopPage.VisitedCustomer item = new com.jalrolix.dmscore.model.report.ShopPage.VisitedCustomer();
                item.customer = new com.jalrolix.dmscore.model.Customer();
                item.customer.customerId = c.getLong(0);
                item.customer.customerCode = c.getString(1);
                item.customer.customerName = c.getString(2);
                item.customer.address = c.getString(3);
                item.customerName = c.getString(2);
                item.startTime = c.getString(4);
                item.endTime = c.getString(5);
                item.visitTime = c.getString(4);
                result.customers.add(item);
                // Both lists receive the same item objects, so a change to an item through one
                // list shows in the other.
                result.visitedList.add(item);
            }
        } finally {
            c.close();
        }
        // totalItem counts visit rows, which can exceed the number of distinct customers.
        result.totalItem = result.customers.size();
        return result;
    }

    /**
     * Code 140: the staff's sales (SALE_ORDER) of the last three months when loadSaleInMonth is 1,
     * and a page of 10 of the customers on the staff's routes with no order this month, each with
     * the last order; the page count when getTotalPage is 1.
     */
    public com.jalrolix.dmscore.model.report.SaleInfo getStaffSaleInfo(String staffId, int page, int getTotalPage,
            int loadSaleInMonth, String shopId) {
        com.jalrolix.dmscore.model.report.SaleInfo result = new com.jalrolix.dmscore.model.report.SaleInfo();
        Cursor c;
        // The monthly block runs only when loadSaleInMonth is 1; otherwise monthlySales stays as
        // SaleInfo creates it, and only the no-order customer list is filled.
        if (loadSaleInMonth == 1) {
            // the staff's route customers, and those of them with no order in the month
            String route = "SELECT RTC.CUSTOMER_ID FROM VISIT_PLAN VP JOIN ROUTING_CUSTOMER RTC ON RTC.ROUTING_ID = VP.ROUTING_ID"
                    + " AND RTC.STATUS = 1 WHERE VP.STATUS = 1 AND VP.STAFF_ID = ?";
            // Four values bind in text order: the staff id for the route-size subquery, the staff
            // id for the route test inside COUNT(DISTINCT ...), then the staff id and shop id for
            // the WHERE. 'start of month', '-2 months' reaches back to the first day of the month
            // two months earlier, covering the current month and the two before it. Rows group by
            // "%Y-%m", so they sort by calendar month, newest first, while the label is "%m/%Y". A
            // month with no order by the staff yields no row. Column 1 is the same route size on
            // every row.
            c = rawQuery("SELECT strftime('%m/%Y', ORDER_DATE), (SELECT COUNT(DISTINCT R.CUSTOMER_ID) FROM (" + route + ") R),"
                    + " IFNULL(SUM(AMOUNT), 0),"
                    + " IFNULL(SUM(CASE WHEN APPROVED = 1 THEN AMOUNT ELSE 0 END), 0),"
                    + " IFNULL(SUM(CASE WHEN APPROVED = 1 THEN 0 ELSE AMOUNT END), 0),"
                    + " COUNT(DISTINCT CASE WHEN CUSTOMER_ID IN (" + route + ") THEN CUSTOMER_ID END)"
                    + " FROM SALE_ORDER WHERE STAFF_ID = ? AND SHOP_ID = ?"
                    + " AND date(ORDER_DATE) >= date('now', 'localtime', 'start of month', '-2 months')"
                    + " GROUP BY strftime('%Y-%m', ORDER_DATE) ORDER BY strftime('%Y-%m', ORDER_DATE) DESC",
                    new String[] { staffId, staffId, staffId, shopId });
            try {
                while (c.moveToNext()) {
                    com.jalrolix.dmscore.model.report.MonthProgressItem item = new com.jalrolix.dmscore.model.report.MonthProgressItem();
                    item.month = c.getString(0);
                    item.totalCustomer = String.valueOf(c.getInt(1));
                    // Route customers minus the route customers with an order in that month: 40 on
                    // the route with 25 of them ordering gives 15. Orders from customers off the
                    // route add to the amounts but not to column 5.
                    item.customerNotPsds = String.valueOf(c.getInt(1) - c.getInt(5));
                    item.amount = c.getDouble(2);
                    item.approvedAmount = c.getDouble(3);
                    item.unapprovedAmount = c.getDouble(4);
                    result.monthlySales.add(item);
                }
            } finally {
                c.close();
            }
        }
        // Shared FROM/WHERE tail for the count and the page: active shop customers on any active
        // route of the staff, with no order by anyone since the first day of the current month. It
        // binds the shop id, then the staff id.
        String lost = " FROM CUSTOMER CT WHERE CT.STATUS = 1 AND CT.SHOP_ID = ?"
                + " AND CT.CUSTOMER_ID IN (SELECT RTC.CUSTOMER_ID FROM VISIT_PLAN VP JOIN ROUTING_CUSTOMER RTC"
                + "   ON RTC.ROUTING_ID = VP.ROUTING_ID AND RTC.STATUS = 1 WHERE VP.STATUS = 1 AND VP.STAFF_ID = ?)"
                + " AND NOT EXISTS (SELECT 1 FROM SALE_ORDER SO WHERE SO.CUSTOMER_ID = CT.CUSTOMER_ID"
                + "   AND date(SO.ORDER_DATE) >= date('now', 'localtime', 'start of month'))";
        if (getTotalPage == 1) {
            // Runs only when getTotalPage is 1, so later pages can skip the count; otherwise
            // totalPages keeps its initial value.
            c = rawQuery("SELECT COUNT(*)" + lost, new String[] { shopId, staffId });
            try {
                // the screen's pager takes the count of rows (DMSTableView.updatePaging)
                result.totalPages = c.moveToFirst() ? c.getInt(0) : 0;
            } finally {
                c.close();
            }
        }
        // The last order date and number come from all of the customer's orders, whoever took
        // them. The ORDER BY ... LIMIT 1 subquery picks the newest order's number, and both values
        // are null for a customer who never ordered. Pages hold 10 rows: page 3 gives OFFSET 20,
        // and page 0 or 1 both give OFFSET 0 because of the Math.max clamp.
        c = rawQuery("SELECT CT.SHORT_CODE, CT.CUSTOMER_NAME, CT.ADDRESS,"
                + " (SELECT MAX(SO.ORDER_DATE) FROM SALE_ORDER SO WHERE SO.CUSTOMER_ID = CT.CUSTOMER_ID),"
                + " (SELECT SO.ORDER_NUMBER FROM SALE_ORDER SO WHERE SO.CUSTOMER_ID = CT.CUSTOMER_ID ORDER BY SO.ORDER_DATE DESC LIMIT 1)"
                + lost + " ORDER BY CT.SHORT_CODE LIMIT ? OFFSET ?",
                new String[] { shopId, staffId, "10", String.valueOf(Math.max(0, page - 1) * 10) });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.LostCustomer item = new com.jalrolix.dmscore.model.report.LostCustomer();
                item.cusCode = c.getString(0);
                item.cusName = c.getString(1);
                item.cusAddress = c.getString(2);
                item.lastOrderDate = c.getString(3);
                item.lastOrderCode = c.getString(4);
                result.lostCustomers.add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** Code 215: the positions of the staff at their visits (ACTION_LOG) to the customer, newest first. */
    public ArrayList<com.jalrolix.dmscore.model.report.CustomerRouteItem> getCustomerVisitPositions(String customerId) {
        ArrayList<com.jalrolix.dmscore.model.report.CustomerRouteItem> result = new ArrayList<>();
        // Only visits with both LAT and LNG above zero are listed, so rows logged with a zero
        // position are left out. Every staff's visits to the customer on every date are included,
        // newest first.
        Cursor c = rawQuery("SELECT AL.STAFF_ID, ST.STAFF_CODE, ST.STAFF_NAME, AL.LAT, AL.LNG, AL.START_TIME, CT.ADDRESS"
                + " FROM ACTION_LOG AL JOIN STAFF ST ON ST.STAFF_ID = AL.STAFF_ID"
                + " JOIN CUSTOMER CT ON CT.CUSTOMER_ID = AL.CUSTOMER_ID"
                + " WHERE AL.CUSTOMER_ID = ? AND AL.LAT > 0 AND AL.LNG > 0 ORDER BY AL.START_TIME DESC",
                new String[] { customerId });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.CustomerRouteItem item = new com.jalrolix.dmscore.model.report.CustomerRouteItem();
                item.salesman.staffId = c.getInt(0);
                item.salesman.staffCode = c.getString(1);
                item.salesman.staffName = c.getString(2);
                // The staff id and code go into both the salesman and the position objects, and
                // START_TIME fills both logTime and logDate. The nested objects are used as
                // CustomerRouteItem creates them.
                item.position.staffId = c.getInt(0);
                item.position.staffCode = c.getString(1);
                item.position.latitude = c.getDouble(3);
                item.position.longitude = c.getDouble(4);
                item.position.logTime = c.getString(5);
                item.position.logDate = c.getString(5);
                item.position.address = c.getString(6);
                // customerId must parse as a long; Long.parseLong throws NumberFormatException on
                // other text, and it is parsed again for each row.
                item.position.customerId = Long.parseLong(customerId);
                result.add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** ROUTING_CUSTOMER's column of a route day code (T2..T7, CN), null for any other code. */
    static String dayColumn(String line) {
        // The codes sit in the same order as DAY_COLUMNS, so a matched index maps straight across:
        // "T2" at index 1 gives "MONDAY", and "CN" at index 0 gives "SUNDAY". Matching trims the
        // input and ignores case, so " t3 " works. Null, empty or any other text returns null,
        // which callers treat as no weekday filter.
        String[] codes = { "CN", "T2", "T3", "T4", "T5", "T6", "T7" };
        for (int i = 0; i < codes.length; i++) {
            // Because of the null check inside the loop, a null line falls through every code to
            // the final return null.
            if (line != null && codes[i].equalsIgnoreCase(line.trim())) {
                return DAY_COLUMNS[i];
            }
        }
        return null;
    }

    /**
     * Code 117: a page of 10 of the customers on the routes of the staff (staffId, or every staff
     * of lstStaffId when staffId is empty) on the route day "line" (any day when empty) who have
     * no order this month (no approved order unless sysCalUnApproved is 1), with their orders of
     * last month and the last order date, the staff of their route, that staff's visits of this
     * month (as code 126 lists them) and the month's first day and today; the count.
     */
    public com.jalrolix.dmscore.model.report.CustomerList getCustomersNotOrdered(int shopId, String line,
            String staffId, int page, String staffIds, int sysCalUnApproved) {
        // A non-empty staffId takes precedence over the comma-separated staffIds list.
        String staffs = com.jalrolix.dmscore.util.StringUtils.isNullOrEmpty(staffId) ? staffIds : staffId;
        String day = dayColumn(line);
        // Staff matching wraps both sides in commas: the list "5,12" becomes ",5,12,", which
        // matches VP.STAFF_ID 5 or 12 but not 1 or 2. Entries must have no spaces around the
        // commas to match. The day column is spliced in only when dayColumn found one. The flag
        // binds as text: "1" lets any order this month exclude the customer; any other value only
        // an approved order.
        String from = " FROM CUSTOMER CT WHERE CT.STATUS = 1 AND CT.SHOP_ID = ?"
                + " AND CT.CUSTOMER_ID IN (SELECT RTC.CUSTOMER_ID FROM VISIT_PLAN VP JOIN ROUTING_CUSTOMER RTC"
                + "   ON RTC.ROUTING_ID = VP.ROUTING_ID AND RTC.STATUS = 1" + (day == null ? "" : " AND RTC." + day + " = 1")
                + "   WHERE VP.STATUS = 1 AND (',' || ? || ',') LIKE ('%,' || VP.STAFF_ID || ',%'))"
                + " AND NOT EXISTS (SELECT 1 FROM SALE_ORDER SO WHERE SO.CUSTOMER_ID = CT.CUSTOMER_ID"
                + "   AND (? = '1' OR SO.APPROVED = 1) AND date(SO.ORDER_DATE) >= date('now', 'localtime', 'start of month'))";
        // The array's order is the ? order of the from fragment: shop id, staff list, then the
        // unapproved flag.
        String[] params = { String.valueOf(shopId), staffs == null ? "" : staffs, String.valueOf(sysCalUnApproved) };
        com.jalrolix.dmscore.model.report.CustomerList result = new com.jalrolix.dmscore.model.report.CustomerList();
        Cursor c = rawQuery("SELECT COUNT(*)" + from, params);
        try {
            result.totalCount = c.moveToFirst() ? c.getInt(0) : 0;
            result.totalItem = result.totalCount;
            // Ten rows per page, rounded up: 25 customers give 3 pages, 20 give 2 and 0 give 0.
            result.totalPage = (result.totalCount + 9) / 10;
        } finally {
            c.close();
        }
        // Last calendar month only: from its first day up to, but not including, the first day of
        // the current month.
        String lastMonth = " FROM SALE_ORDER SO WHERE SO.CUSTOMER_ID = CT.CUSTOMER_ID"
                + " AND date(SO.ORDER_DATE) >= date('now', 'localtime', 'start of month', '-1 month')"
                + " AND date(SO.ORDER_DATE) < date('now', 'localtime', 'start of month')";
        // The select list has one ? of its own, the staff list in the route-staff subquery, placed
        // before the from fragment's three, so the binding is list, shop, list, flag.
        // MIN(VP.STAFF_ID) picks the lowest matching staff id when the customer is on routes of
        // several listed staff. The offset is concatenated as a number: page 2 gives OFFSET 10.
        c = rawQuery("SELECT CT.SHORT_CODE, CT.CUSTOMER_NAME, CT.ADDRESS, (SELECT COUNT(*)" + lastMonth + "),"
                + " (SELECT IFNULL(SUM(SO.AMOUNT), 0)" + lastMonth + "),"
                + " (SELECT IFNULL(MAX(SO.ORDER_DATE), '') FROM SALE_ORDER SO WHERE SO.CUSTOMER_ID = CT.CUSTOMER_ID), CT.STATUS,"
                + " CT.CUSTOMER_ID, (SELECT MIN(VP.STAFF_ID) FROM VISIT_PLAN VP JOIN ROUTING_CUSTOMER RTC ON RTC.ROUTING_ID = VP.ROUTING_ID"
                + "   AND RTC.STATUS = 1 WHERE RTC.CUSTOMER_ID = CT.CUSTOMER_ID AND VP.STATUS = 1 AND (',' || ? || ',') LIKE ('%,' || VP.STAFF_ID || ',%')),"
                + " strftime('%d/%m/%Y', 'now', 'localtime', 'start of month'), strftime('%d/%m/%Y', 'now', 'localtime')"
                + from + " ORDER BY CT.SHORT_CODE LIMIT 10 OFFSET " + Math.max(0, page - 1) * 10,
                new String[] { params[1], params[0], params[1], params[2] });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.CustomerList.CusItem item = new com.jalrolix.dmscore.model.report.CustomerList.CusItem();
                item.customerCode = c.getString(0);
                item.customerName = c.getString(1);
                item.address = c.getString(2);
                item.orderCount = String.valueOf(c.getInt(3));
                // getLong drops any fraction of the summed amount before it becomes text.
                item.lastMonthAmount = String.valueOf(c.getLong(4));
                item.lastOrderDate = c.getString(5);
                item.status = c.getInt(6);
                item.customerId = c.getString(7);
                item.staffId = c.getString(8);
                item.startDate = c.getString(9);
                item.endDate = c.getString(10);
                // Runs one extra query per listed row, at most ten, counting this month's visits
                // to the customer by the route staff found above, through getCustomerVisits.
                item.visitCount = getCustomerVisits(item.staffId, item.customerId).customers.size();
                result.visits.add(item);
            }
        } finally {
            c.close();
        }
        // customers and visits end up as the same list object.
        result.customers = result.visits;
        return result;
    }

    /** Code 126: the staff's visits (ACTION_LOG) to the customer this month, oldest first. */
    public com.jalrolix.dmscore.model.report.CustomerListResponse getCustomerVisits(String staffId, String customerId) {
        com.jalrolix.dmscore.model.report.CustomerListResponse result = new com.jalrolix.dmscore.model.report.CustomerListResponse();
        // Visits of OBJECT_TYPE 0 since the first day of the current month, oldest first; the
        // month boundary uses the device's local date.
        Cursor c = rawQuery("SELECT START_TIME, END_TIME FROM ACTION_LOG WHERE STAFF_ID = ? AND CUSTOMER_ID = ?"
                + " AND OBJECT_TYPE = 0 AND date(START_TIME) >= date('now', 'localtime', 'start of month')"
                + " ORDER BY START_TIME", new String[] { staffId, customerId });
        try {
            int i = 0;
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.CustomerListResponse.CustomerItem item = new com.jalrolix.dmscore.model.report.CustomerListResponse.CustomerItem();
                // Row numbers start at 1 and follow visit order: the third visit is "3".
                item.stt = String.valueOf(++i);
                item.rowNumber = item.stt;
                item.visitTime = c.getString(0);
                // A visit with no END_TIME shows an empty visitStatus rather than null.
                item.visitStatus = c.isNull(1) ? "" : c.getString(1);
                result.customers.add(item);
            }
        } finally {
            c.close();
        }
        // All three list fields point to the same list.
        result.items = result.customers;
        result.visits = result.customers;
        return result;
    }

    /** Code 608: the distance from the customer within which the shop allows work (SHOP.DISTANCE_ORDER). */
    public double getShopDistance(String shopId) {
        Cursor c = rawQuery("SELECT DISTANCE_ORDER FROM SHOP WHERE SHOP_ID = ?", new String[] { shopId });
        try {
            // A shop with no row gives 0.
            return c.moveToFirst() ? c.getDouble(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Code 119: the display programmes of the shop (DISPLAY_SHOP_MAP) running today, each with its
     * customers' results (RPT_DISPLAY_PROGRAM) by level: achieved (RESULT 1) of all; the level
     * codes (names), the totals of all programmes (selected) and the percent achieved (total).
     */
    public com.jalrolix.dmscore.model.report.DisplayProgramList getShopDisplayPrograms(String shopId) {
        com.jalrolix.dmscore.model.report.DisplayProgramList result = new com.jalrolix.dmscore.model.report.DisplayProgramList();
        // DISTINCT keeps one row per programme even when several active DISPLAY_SHOP_MAP rows link
        // it to the shop. Programmes must be active and current today (open-ended when TO_DATE is
        // null), and they are sorted by code.
        Cursor c = rawQuery("SELECT DISTINCT DP.DISPLAY_PROGRAM_ID, DP.DISPLAY_PROGRAM_CODE, DP.DISPLAY_PROGRAM_NAME"
                + " FROM DISPLAY_PROGRAM DP JOIN DISPLAY_SHOP_MAP DSM ON DSM.DISPLAY_PROGRAM_ID = DP.DISPLAY_PROGRAM_ID"
                + " AND DSM.STATUS = 1 WHERE DP.STATUS = 1 AND DSM.SHOP_ID = ?"
                + " AND date(DP.FROM_DATE) <= date('now', 'localtime')"
                + " AND (DP.TO_DATE IS NULL OR date(DP.TO_DATE) >= date('now', 'localtime'))"
                + " ORDER BY DP.DISPLAY_PROGRAM_CODE", new String[] { shopId });
        try {
            while (c.moveToNext()) {
                result.addProgram(c);
                // The id from column 0 is written to the last entry of programs, and the level
                // queries below bind that id.
                result.programs.get(result.programs.size() - 1).id = c.getString(0);
            }
        } finally {
            c.close();
        }
        // Level names come from all of the shop's result rows, not only those of today's
        // programmes, and are sorted. Index i refers to the same level in names, in
        // selected.levels and in each program.levels.
        c = rawQuery("SELECT DISTINCT DISPLAY_PROGRAME_LEVEL_CODE FROM RPT_DISPLAY_PROGRAM WHERE SHOP_ID = ?"
                + " AND DISPLAY_PROGRAME_LEVEL_CODE IS NOT NULL ORDER BY DISPLAY_PROGRAME_LEVEL_CODE", new String[] { shopId });
        try {
            while (c.moveToNext()) {
                result.names.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        // One empty total per level is created first, so the loop below can add into
        // selected.levels by index.
        for (String name : result.names) {
            result.selected.levels.add(new com.jalrolix.dmscore.model.report.ReportItemData());
        }
        for (com.jalrolix.dmscore.model.report.DisplayProgramInfo program : result.programs) {
            program.levels = new ArrayList<>();
            program.level = new com.jalrolix.dmscore.model.report.ReportItemData();
            // One count query runs per programme and level, so the number of queries is programmes
            // times levels.
            for (int i = 0; i < result.names.size(); i++) {
                com.jalrolix.dmscore.model.report.ReportItemData level = new com.jalrolix.dmscore.model.report.ReportItemData();
                // COUNT(*) gives all results and the SUM over CASE gives the achieved ones (RESULT
                // 1) for this programme, shop and level.
                c = rawQuery("SELECT COUNT(*), SUM(CASE WHEN RESULT = 1 THEN 1 ELSE 0 END) FROM RPT_DISPLAY_PROGRAM"
                        + " WHERE DISPLAY_PROGRAM_ID = ? AND SHOP_ID = ? AND DISPLAY_PROGRAME_LEVEL_CODE = ?",
                        new String[] { program.id, shopId, result.names.get(i) });
                try {
                    if (c.moveToFirst()) {
                        level.total = c.getInt(0);
                        level.achieved = c.getInt(1);
                    }
                } finally {
                    c.close();
                }
                program.levels.add(level);
                // Each level's counts are added three ways: into the programme's own total, into
                // that level's total across programmes, and, after the inner loop, into the grand
                // total.
                program.level.total += level.total;
                program.level.achieved += level.achieved;
                result.selected.levels.get(i).total += level.total;
                result.selected.levels.get(i).achieved += level.achieved;
            }
            result.selected.level.total += program.level.total;
            result.selected.level.achieved += program.level.achieved;
        }
        // Percent achieved over every level and programme: 30 achieved of 120 gives 25.0. With no
        // results the total is 0 rather than a division by zero.
        result.total = result.selected.level.total > 0
                ? result.selected.level.achieved * 100.0 / result.selected.level.total : 0;
        return result;
    }

    /**
     * Code 155: a page ("page", a limit clause) of the problems the supervisor ("staffId") gave to
     * his staff (FEEDBACK, FEEDBACK_STAFF), newest first, filtered by staff ("staff_id"), result
     * ("state"), customer code ("cusCode"), type ("typeProblem") and remind dates ("FROM_DATE",
     * "TO_DATE", yyyy-MM-dd), each with its type's name; with the number of all matching problems,
     * which the paging takes.
     */
    public com.jalrolix.dmscore.model.report.ProblemListData getStaffProblems(android.os.Bundle bundle) {
        ArrayList<String> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        // the type's name (F.TYPE holds its code, as the post writes it and the type filter reads it)
        sql.append("SELECT F.FEEDBACK_ID, IFNULL((SELECT AP.AP_PARAM_NAME FROM AP_PARAM AP WHERE AP.TYPE = ?");
        // When no active AP_PARAM of the bound type has the code, IFNULL falls back to the raw
        // F.TYPE code.
        sql.append(" AND AP.AP_PARAM_CODE = F.TYPE AND AP.STATUS = 1), F.TYPE), F.CONTENT, F.CREATE_DATE, F.REMIND_DATE, FS.DONE_DATE, FS.RESULT,");
        sql.append(" FS.STAFF_ID, ST.STAFF_CODE, ST.STAFF_NAME, C.CUSTOMER_ID, C.CUSTOMER_NAME, FS.NUM_RETURN");
        // Bound first because the AP.TYPE ? sits in the select list, ahead of every WHERE
        // placeholder; the conditions below must keep appending in the same order as their values.
        params.add(com.jalrolix.dmscore.model.Feedback.FEEDBACK_TYPE_GSNPP);
        // Each FEEDBACK_STAFF row and each of its customers gives its own row, so a problem given
        // to two staff, or to one staff for two customers, appears more than once. The LEFT JOINs
        // keep rows that have no staff or customer record.
        sql.append(" FROM FEEDBACK F JOIN FEEDBACK_STAFF FS ON FS.FEEDBACK_ID = F.FEEDBACK_ID");
        sql.append(" LEFT JOIN STAFF ST ON ST.STAFF_ID = FS.STAFF_ID");
        sql.append(" LEFT JOIN FEEDBACK_STAFF_CUSTOMER FSC ON FSC.FEEDBACK_STAFF_ID = FS.FEEDBACK_STAFF_ID");
        sql.append(" LEFT JOIN CUSTOMER C ON C.CUSTOMER_ID = FSC.CUSTOMER_ID");
        // Only problems created by the supervisor in "staffId" and not flagged deleted (IS_DELETED
        // null or 0) are listed.
        sql.append(" WHERE F.CREATE_USER_ID = ? AND IFNULL(F.IS_DELETED, 0) = 0");
        params.add(bundle.getString("staffId"));
        // Each filter pairs a Bundle key with its SQL condition. A condition and its value are
        // added together, and only when the value is non-empty, so the ? count always matches the
        // parameter list. The date filters compare the first ten characters as text, which works
        // because yyyy-MM-dd sorts in date order.
        String[][] filters = { { "staff_id", " AND FS.STAFF_ID = ?" }, { "state", " AND FS.RESULT = ?" },
                { "cusCode", " AND C.SHORT_CODE LIKE ?" }, { "typeProblem", " AND F.TYPE = ?" },
                { "FROM_DATE", " AND substr(F.REMIND_DATE, 1, 10) >= ?" },
                { "TO_DATE", " AND substr(F.REMIND_DATE, 1, 10) <= ?" } };
        for (String[] filter : filters) {
            String value = bundle.getString(filter[0]);
            if (!com.jalrolix.dmscore.util.StringUtils.isNullOrEmpty(value)) {
                sql.append(filter[1]);
                // The customer code is trimmed and wrapped in % so it matches anywhere in
                // SHORT_CODE: "AB" finds "XAB1".
                params.add("cusCode".equals(filter[0]) ? "%" + value.trim() + "%" : value);
            }
        }
        sql.append(" ORDER BY F.CREATE_DATE DESC");
        com.jalrolix.dmscore.model.report.ProblemListData result = new com.jalrolix.dmscore.model.report.ProblemListData();
        // Counting over the whole built query, ORDER BY included, gives the number of rows the
        // list returns before paging; totalPages holds this row count.
        Cursor c = rawQuery("SELECT COUNT(*) FROM (" + sql + ")", params);
        try {
            result.totalPages = c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
        String page = bundle.getString("page");
        // The page clause is added only after the count, so the count stays unpaged; null means
        // the whole list.
        c = rawQuery(sql + (page == null ? "" : " " + page), params);
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.ProblemItem item = new com.jalrolix.dmscore.model.report.ProblemItem();
                item.problemId = c.getString(0);
                item.type = c.getString(1);
                item.content = c.getString(2);
                item.createDate = c.getString(3);
                item.remindDate = c.getString(4);
                item.doneDate = c.getString(5);
                item.status = c.getInt(6);
                item.staffId = c.getString(7);
                item.staffCode = c.getString(8);
                item.staffName = c.getString(9);
                item.customerId = c.getString(10);
                item.customerName = c.getString(11);
                item.followCount = c.getInt(12);
                result.problems.add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Code 301: a page of 10 of the customers' results (RPT_DISPLAY_PROGRAM) in the display
     * programme "displayProgramId" (every programme when absent) in the shop, of the staff "staffId" (all when absent), the
     * count when "getTotalPage", and the staff with results as the staff picker's entries.
     */
    public com.jalrolix.dmscore.model.report.DisplayAccumulator getDisplayProgramResults(android.os.Bundle bundle) {
        com.jalrolix.dmscore.model.report.DisplayAccumulator result = new com.jalrolix.dmscore.model.report.DisplayAccumulator();
        ArrayList<String> params = new ArrayList<>();
        // The shop id is always the first parameter; the optional programme id and staff id are
        // appended in the same order as their conditions join the from fragment.
        params.add(bundle.getString("shopId"));
        String staffId = bundle.getString("staffId");
        String from = " FROM RPT_DISPLAY_PROGRAM RDP JOIN DISPLAY_PROGRAM DP ON DP.DISPLAY_PROGRAM_ID = RDP.DISPLAY_PROGRAM_ID"
                + " LEFT JOIN CUSTOMER CT ON CT.CUSTOMER_ID = RDP.CUSTOMER_ID"
                + " WHERE RDP.SHOP_ID = ?";
        // the sales person's day progress asks for every programme
        if (!com.jalrolix.dmscore.util.StringUtils.isNullOrEmpty(bundle.getString("displayProgramId"))) {
            from += " AND RDP.DISPLAY_PROGRAM_ID = ?";
            params.add(bundle.getString("displayProgramId"));
        }
        // The staff picker query runs before the staff filter is added, so it lists every staff
        // with results in the shop and programme, not just the chosen one. replace changes the
        // fragment's single " WHERE" to splice in the STAFF join ahead of it.
        Cursor c = rawQuery("SELECT DISTINCT ST.STAFF_ID, ST.STAFF_CODE, ST.STAFF_NAME" + from.replace(" WHERE",
                " JOIN STAFF ST ON ST.STAFF_ID = RDP.STAFF_ID WHERE") + " ORDER BY ST.STAFF_CODE", params);
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.StaffDto staff = new com.jalrolix.dmscore.model.report.StaffDto();
                staff.id = c.getLong(0);
                staff.staffId = c.getLong(0);
                staff.code = c.getString(1);
                staff.name = c.getString(2);
                result.products.add(staff);
            }
        } finally {
            c.close();
        }
        // From here on, both the count and the page carry the staff condition when a staff id is
        // given.
        if (!com.jalrolix.dmscore.util.StringUtils.isNullOrEmpty(staffId)) {
            from += " AND RDP.STAFF_ID = ?";
            params.add(staffId);
        }
        // The count runs only when the Bundle's getTotalPage flag is true; otherwise count keeps
        // its initial value.
        if (bundle.getBoolean("getTotalPage")) {
            c = rawQuery("SELECT COUNT(*)" + from, params);
            try {
                result.count = c.moveToFirst() ? c.getInt(0) : 0;
            } finally {
                c.close();
            }
        }
        // The offset goes last because its ? is the last mark in the page query: page 4 gives
        // OFFSET 30. A missing page reads as 0 through Bundle.getInt's default, and the clamp
        // turns it into OFFSET 0.
        params.add(String.valueOf(Math.max(0, bundle.getInt("page") - 1) * 10));
        // RDP.* plus the aliased customer and programme columns are handed to item.load through
        // the cursor. Rows sort by customer code, and the LEFT JOIN keeps a result whose customer
        // row is missing.
        c = rawQuery("SELECT RDP.*, CT.SHORT_CODE AS CUSTOMER_CODE, CT.CUSTOMER_NAME, CT.ADDRESS AS CUSTOMER_ADDRESS,"
                + " DP.DISPLAY_PROGRAM_CODE, DP.DISPLAY_PROGRAM_NAME, DP.TYPE AS DISPLAY_PROGRAM_TYPE" + from
                + " ORDER BY CT.SHORT_CODE LIMIT 10 OFFSET ?", params);
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.DisplayProgramItem item = new com.jalrolix.dmscore.model.report.DisplayProgramItem();
                item.load(c);
                result.add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Code 125: the customers of the staff "staffId" (int) in the display programme "programCode",
     * a page ("page", a " limit a,b" clause) of them: with "id" 0 only those still short of their
     * planned amount, with 1 all of them; the count of the list and the amount still to sell over
     * it in thousands.
     */
    public com.jalrolix.dmscore.model.report.SaleReportData getProgramSaleDetail(android.os.Bundle bundle) {
        com.jalrolix.dmscore.model.report.SaleReportData result = new com.jalrolix.dmscore.model.report.SaleReportData();
        ArrayList<String> params = new ArrayList<>();
        // The staff id is read with getInt, so it must be stored in the Bundle as an int; a
        // missing key binds "0".
        params.add(String.valueOf(bundle.getInt("staffId")));
        params.add(bundle.getString("programCode"));
        String from = " FROM RPT_DISPLAY_PROGRAM RDP JOIN DISPLAY_PROGRAM DP ON DP.DISPLAY_PROGRAM_ID = RDP.DISPLAY_PROGRAM_ID"
                + " LEFT JOIN CUSTOMER CT ON CT.CUSTOMER_ID = RDP.CUSTOMER_ID"
                + " WHERE RDP.STAFF_ID = ? AND DP.DISPLAY_PROGRAM_CODE = ?";
        // id 0 keeps only rows whose AMOUNT is below AMOUNT_PLAN, with nulls counted as 0. Any
        // other id keeps every row, including rows already over plan.
        if (bundle.getInt("id") == 0) {
            from += " AND IFNULL(RDP.AMOUNT, 0) < IFNULL(RDP.AMOUNT_PLAN, 0)";
        }
        // The count and the sum use the same fragment as the list, unpaged. The sum of plan minus
        // sold is shown in thousands, rounded: 2,499,500 left gives 2499.5, which rounds to 2500.
        // With id 1, rows over plan add negative amounts to this sum.
        Cursor c = rawQuery("SELECT COUNT(*), SUM(IFNULL(RDP.AMOUNT_PLAN, 0) - IFNULL(RDP.AMOUNT, 0))" + from, params);
        try {
            if (c.moveToFirst()) {
                result.totalCount = c.getInt(0);
                result.total = Math.round(c.getDouble(1) / 1000.0);
            }
        } finally {
            c.close();
        }
        String sql = "SELECT CT.SHORT_CODE, CT.CUSTOMER_NAME, CT.ADDRESS, IFNULL(RDP.AMOUNT_PLAN, 0) - IFNULL(RDP.AMOUNT, 0),"
                + " RDP.DISPLAY_PROGRAME_LEVEL_CODE, RDP.AMOUNT_PLAN, RDP.RESULT" + from + " ORDER BY CT.SHORT_CODE";
        String page = bundle.getString("page");
        // The page is appended only when it has exactly the form "limit a,b", with optional
        // spaces; any other text, or null, leaves the list unpaged.
        if (page != null && page.matches("\\s*limit\\s+\\d+\\s*,\\s*\\d+\\s*")) {
            sql += page;
        }
        c = rawQuery(sql, params);
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.ProgressSaleRowDto row = new com.jalrolix.dmscore.model.report.ProgressSaleRowDto();
                row.customerCode = c.getString(0);
                row.customerName = c.getString(1);
                row.customerAddress = c.getString(2);
                // remainSale is plan minus sold with no clamp, so it is negative for a customer
                // over plan.
                row.remainSale = c.getDouble(3);
                row.customerLevel = c.getString(4);
                row.amountPlan = c.getDouble(5);
                row.status = c.getInt(6);
                result.items.add(row);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Code 293: a page of 10 of the customers with active images (MEDIA_ITEM) in the shop, each
     * with its image count, of the staff "staffId" (or one of "lstStaffId"), the customer code
     * "cusCode" (in part), programme "displayProgramId", route day "line" and the yyyy-MM-dd
     * dates "FROM_DATE".."TO_DATE" when given; the customer count.
     */
    public com.jalrolix.dmscore.model.report.ImageListData getCustomerAlbums(android.os.Bundle bundle) {
        ArrayList<String> params = new ArrayList<>();
        // Only items with MEDIA_TYPE 0 and STATUS 1 in the shop count, each joined to the customer
        // whose id is the item's OBJECT_ID.
        StringBuilder where = new StringBuilder(" FROM MEDIA_ITEM MI JOIN CUSTOMER C ON C.CUSTOMER_ID = MI.OBJECT_ID"
                + " WHERE MI.MEDIA_TYPE = 0 AND MI.STATUS = 1 AND MI.SHOP_ID = ?");
        params.add(bundle.getString("shopId"));
        String staffId = bundle.getString("staffId");
        // A single staff id takes precedence. The list is used only when no staff id is given, and
        // with neither, images from every staff are counted.
        if (!com.jalrolix.dmscore.util.StringUtils.isNullOrEmpty(staffId)) {
            where.append(" AND MI.STAFF_ID = ?");
            params.add(staffId);
        } else if (!com.jalrolix.dmscore.util.StringUtils.isNullOrEmpty(bundle.getString("lstStaffId"))) {
            where.append(" AND instr(',' || ? || ',', ',' || MI.STAFF_ID || ',') > 0");
            params.add(bundle.getString("lstStaffId").replace(" ", ""));
        }
        // Filters run in array order and append each condition together with its value, keeping
        // the parameters in step with the ? marks. The customer code matches anywhere in the code
        // and ignores case, because upper is applied to both sides.
        String[][] filters = { { "cusCode", " AND upper(C.SHORT_CODE) LIKE upper(?)" },
                { "displayProgramId", " AND MI.DISPLAY_PROGRAM_ID = ?" },
                { "FROM_DATE", " AND substr(MI.CREATE_DATE, 1, 10) >= ?" },
                { "TO_DATE", " AND substr(MI.CREATE_DATE, 1, 10) <= ?" } };
        for (String[] filter : filters) {
            String value = bundle.getString(filter[0]);
            if (!com.jalrolix.dmscore.util.StringUtils.isNullOrEmpty(value)) {
                where.append(filter[1]);
                params.add("cusCode".equals(filter[0]) ? "%" + value.trim() + "%" : value);
            }
        }
        // A known route day adds an EXISTS over the customer's active routing rows with that
        // weekday flag set. It binds no parameter, so the parameter list is unchanged; an unknown
        // or empty line adds nothing.
        String day = dayColumn(bundle.getString("line"));
        if (day != null) {
            where.append(" AND EXISTS (SELECT 1 FROM ROUTING_CUSTOMER RTC WHERE RTC.CUSTOMER_ID = C.CUSTOMER_ID")
                    .append(" AND RTC.STATUS = 1 AND RTC.").append(day).append(" = 1)");
        }
        com.jalrolix.dmscore.model.report.ImageListData result = new com.jalrolix.dmscore.model.report.ImageListData();
        // Counts distinct customers, not images, to match the one-row-per-customer grouping of the
        // page query.
        Cursor c = rawQuery("SELECT COUNT(DISTINCT C.CUSTOMER_ID)" + where, params);
        try {
            result.total = c.moveToFirst() ? c.getInt(0) : 0;
            result.totalSize = String.valueOf(result.total);
        } finally {
            c.close();
        }
        // The offset is the last ? of the page query: page 2 gives OFFSET 10.
        params.add(String.valueOf(Math.max(0, bundle.getInt("page") - 1) * 10));
        // GROUP BY customer gives one row per customer. COUNT(*) is its number of matching images,
        // and MAX(MI.STAFF_ID) reports the highest staff id among them when several staff took
        // images.
        c = rawQuery("SELECT C.CUSTOMER_ID, C.SHORT_CODE, C.CUSTOMER_NAME, C.ADDRESS, C.LAT, C.LNG, C.HOUSENUMBER,"
                + " C.STREET, COUNT(*), MAX(MI.STAFF_ID)" + where
                + " GROUP BY C.CUSTOMER_ID ORDER BY C.SHORT_CODE LIMIT 10 OFFSET ?", params);
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.ImageItem item = new com.jalrolix.dmscore.model.report.ImageItem();
                item.customerId = c.getLong(0);
                item.customerCode = c.getString(1);
                item.shortCode = c.getString(1);
                item.customerName = c.getString(2);
                item.address = c.getString(3);
                item.lat = c.getDouble(4);
                item.lng = c.getDouble(5);
                item.houseNumber = c.getString(6);
                item.street = c.getString(7);
                item.imageCount = c.getInt(8);
                item.staffId = c.getString(9);
                result.items.add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Code 123: the shop's focus programmes running today (FOCUS_PROGRAM, FOCUS_SHOP_MAP) as the
     * titles, and for each active staff the supervisor manages in the shop, the sales this month
     * (SALE_ORDER, SALE_ORDER_DETAIL) and plan of the current cycle (SALE_PLAN) of him and of his
     * staff in the shop (STAFF_AND_STAFF_UNDER) of each programme's products for the seller's sale
     * type (FOCUS_CHANNEL_MAP, FOCUS_CHANNEL_MAP_PRODUCT); the totals by programme.
     */
    public com.jalrolix.dmscore.model.report.SalesFocusReport getSalesFocus(String parentStaffId, String shopId) {
        com.jalrolix.dmscore.model.report.SalesFocusReport result = new com.jalrolix.dmscore.model.report.SalesFocusReport();
        ArrayList<String> programIds = new ArrayList<>();
        // Programmes must be active, current today and mapped to the shop. programIds,
        // headerTitles and totalList are filled together, so index i refers to the same programme
        // in all three.
        Cursor c = rawQuery("SELECT DISTINCT FP.FOCUS_PROGRAM_ID, FP.FOCUS_PROGRAM_CODE FROM FOCUS_PROGRAM FP"
                + " JOIN FOCUS_SHOP_MAP FSM ON FSM.FOCUS_PROGRAM_ID = FP.FOCUS_PROGRAM_ID AND FSM.STATUS = 1"
                + " WHERE FP.STATUS = 1 AND FSM.SHOP_ID = ? AND date(FP.FROM_DATE) <= date('now', 'localtime')"
                + " AND (FP.TO_DATE IS NULL OR date(FP.TO_DATE) >= date('now', 'localtime'))"
                + " ORDER BY FP.FOCUS_PROGRAM_CODE", new String[] { shopId });
        try {
            while (c.moveToNext()) {
                programIds.add(c.getString(0));
                result.headerTitles.add(c.getString(1));
                result.totalList.add(new com.jalrolix.dmscore.model.report.SalesFocusReport.SalesFocusDetailItem());
            }
        } finally {
            c.close();
        }
        // headerItems holds the active staff the supervisor manages in the shop, in code order;
        // below, each gets one focus item per programme, in programme order.
        c = rawQuery("SELECT ST.STAFF_ID, ST.STAFF_CODE, ST.STAFF_NAME, ST.SALE_TYPE_CODE FROM STAFF ST"
                + " WHERE ST.STATUS = 1 AND ST.SHOP_ID = ? AND ST.STAFF_ID IN (SELECT PS.STAFF_ID FROM PARENT_STAFF_MAP PS"
                + " WHERE PS.PARENT_STAFF_ID = ? AND PS.STATUS = 1) ORDER BY ST.STAFF_CODE", new String[] { shopId, parentStaffId });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.SalesFocusReport.SalesFocusHeaderItem staff = new com.jalrolix.dmscore.model.report.SalesFocusReport.SalesFocusHeaderItem();
                staff.staffId = c.getString(0);
                staff.staffCode = c.getString(1);
                staff.staffName = c.getString(2);
                staff.saleTypeCode = c.getString(3);
                result.headerItems.add(staff);
            }
        } finally {
            c.close();
        }
        // The current cycle is looked up once and used for every staff and programme.
        com.jalrolix.dmscore.model.CycleInfo cycle = getCurrentCycle();
        String cycleId = cycle == null ? "" : String.valueOf(cycle.cycleId);
        // Two queries run per staff and programme, so the work grows with staff times programmes.
        for (com.jalrolix.dmscore.model.report.SalesFocusReport.SalesFocusHeaderItem staff : result.headerItems) {
            for (int i = 0; i < programIds.size(); i++) {
                com.jalrolix.dmscore.model.report.SalesFocusReport.SalesFocusDetailItem item = new com.jalrolix.dmscore.model.report.SalesFocusReport.SalesFocusDetailItem();
                // STAFF_AND_STAFF_UNDER binds staff id, shop id and staff id, and the programme id
                // follows. Sales are this month's order lines of the staff and of the active shop
                // staff under him. Each line counts only for the programme's products mapped to
                // the SALE_TYPE_CODE of that order's own seller, so a seller does not add products
                // mapped only to another sale type.
                c = rawQuery("SELECT IFNULL(SUM(SOD.AMOUNT), 0), IFNULL(SUM(SOD.QUANTITY), 0)"
                        + " FROM SALE_ORDER_DETAIL SOD JOIN SALE_ORDER SO ON SO.SALE_ORDER_ID = SOD.SALE_ORDER_ID"
                        + " WHERE SO.STAFF_ID IN " + STAFF_AND_STAFF_UNDER + " AND date(SO.ORDER_DATE) >= date('now', 'localtime', 'start of month')"
                        + " AND SOD.PRODUCT_ID IN (SELECT FCP.PRODUCT_ID FROM FOCUS_CHANNEL_MAP FCM"
                        + "   JOIN FOCUS_CHANNEL_MAP_PRODUCT FCP ON FCP.FOCUS_CHANNEL_MAP_ID = FCM.FOCUS_CHANNEL_MAP_ID"
                        + "   WHERE FCM.FOCUS_PROGRAM_ID = ? AND FCM.STATUS = 1"
                        + "   AND FCM.SALE_TYPE_CODE = (SELECT OS.SALE_TYPE_CODE FROM STAFF OS WHERE OS.STAFF_ID = SO.STAFF_ID))",
                        new String[] { staff.staffId, shopId, staff.staffId, programIds.get(i) });
                try {
                    if (c.moveToFirst()) {
                        item.amountDone = c.getDouble(0);
                        item.quantityDone = c.getDouble(1);
                        item.amountValue = item.amountDone;
                    }
                } finally {
                    c.close();
                }
                // The plan binds the cycle id first, then the three STAFF_AND_STAFF_UNDER values,
                // then the programme id. Each plan row's products are filtered by the sale type of
                // the staff the row belongs to (PST), the same per-seller filter used for sales.
                c = rawQuery("SELECT IFNULL(SUM(SP.AMOUNT), 0), IFNULL(SUM(SP.QUANTITY), 0) FROM SALE_PLAN SP"
                        + " JOIN STAFF PST ON PST.STAFF_ID = SP.OBJECT_ID"
                        + " WHERE SP.CYCLE_ID = ? AND SP.OBJECT_ID IN " + STAFF_AND_STAFF_UNDER + " AND SP.PRODUCT_ID IN (SELECT FCP.PRODUCT_ID FROM FOCUS_CHANNEL_MAP FCM"
                        + "   JOIN FOCUS_CHANNEL_MAP_PRODUCT FCP ON FCP.FOCUS_CHANNEL_MAP_ID = FCM.FOCUS_CHANNEL_MAP_ID"
                        + "   WHERE FCM.FOCUS_PROGRAM_ID = ? AND FCM.STATUS = 1 AND FCM.SALE_TYPE_CODE = PST.SALE_TYPE_CODE)",
                        new String[] { cycleId, staff.staffId, shopId, staff.staffId, programIds.get(i) });
                try {
                    if (c.moveToFirst()) {
                        item.amountPlan = c.getInt(0);
                        item.quantityPlan = c.getInt(1);
                        item.amountProgress = com.jalrolix.dmscore.util.StringUtils.calculateProgress(item.amountPlan, item.amountDone);
                        item.quantityProgress = com.jalrolix.dmscore.util.StringUtils.calculateProgress(item.quantityPlan, item.quantityDone);
                    }
                } finally {
                    c.close();
                }
                // After the staff's item is stored, its numbers are added into the programme's
                // total at the same index, so totalList sums every staff's plan and sales per
                // programme.
                staff.focusItems.add(item);
                result.totalList.get(i).amountPlan += item.amountPlan;
                result.totalList.get(i).quantityPlan += item.quantityPlan;
                result.totalList.get(i).amountDone += item.amountDone;
                result.totalList.get(i).quantityDone += item.quantityDone;
                result.totalList.get(i).amountValue += item.amountValue;
            }
        }
        return result;
    }

    /**
     * Code 122: today's plan, sales and approved sales (RPT_STAFF_SALE_DETAIL) of each active
     * staff the supervisor manages in the shop, in amount and quantity, with what remains and the
     * progress in percent.
     */
    public com.jalrolix.dmscore.model.report.ProgressData getDayProgress(String parentStaffId, String shopId) {
        com.jalrolix.dmscore.model.report.ProgressData result = new com.jalrolix.dmscore.model.report.ProgressData();
        // The LEFT JOIN keeps managed staff with no report row today, and IFNULL turns their sums
        // into 0. The shop id and supervisor id bind in that order, and GROUP BY sums several of
        // today's report rows for one staff.
        Cursor c = rawQuery("SELECT ST.STAFF_ID, ST.STAFF_CODE, ST.STAFF_NAME, IFNULL(SUM(R.DAY_AMOUNT_PLAN), 0),"
                + " IFNULL(SUM(R.DAY_AMOUNT), 0), IFNULL(SUM(R.DAY_AMOUNT_APPROVED), 0), IFNULL(SUM(R.DAY_QUANTITY_PLAN), 0),"
                + " IFNULL(SUM(R.DAY_QUANTITY), 0), IFNULL(SUM(R.DAY_QUANTITY_APPROVED), 0)"
                + " FROM STAFF ST LEFT JOIN RPT_STAFF_SALE_DETAIL R ON R.STAFF_ID = ST.STAFF_ID AND R.SHOP_ID = ST.SHOP_ID"
                + " AND date(R.SALE_DATE) = date('now', 'localtime')"
                + " WHERE ST.STATUS = 1 AND ST.SHOP_ID = ? AND ST.STAFF_ID IN (SELECT PS.STAFF_ID FROM PARENT_STAFF_MAP PS"
                + " WHERE PS.PARENT_STAFF_ID = ? AND PS.STATUS = 1) GROUP BY ST.STAFF_ID ORDER BY ST.STAFF_CODE",
                new String[] { shopId, parentStaffId });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.ProgressData.ProgressDateItem item = result.new ProgressDateItem();
                item.staffId = c.getLong(0);
                item.staffCode = c.getString(1);
                item.staffName = c.getString(2);
                item.amountPlan = c.getDouble(3);
                item.amountDone = (int) c.getLong(4);
                item.amountApproved = (int) c.getLong(5);
                // Remaining amount is clamped at zero: a plan of 1000 with 1200 sold gives 0.
                item.amountRemain = Math.max(0, item.amountPlan - item.amountDone);
                // Percent of plan: a plan of 2000 with 1500 sold gives 75. A zero plan gives 0
                // rather than a division by zero.
                item.amountProgress = item.amountPlan > 0 ? item.amountDone * 100 / item.amountPlan : 0;
                long quantityPlan = c.getLong(6);
                item.quantityPlan = String.valueOf(quantityPlan);
                item.quantityDone = c.getInt(7);
                item.quantityApproved = c.getInt(8);
                // Quantity remaining is clamped the same way: a plan of 50 with 20 sold gives
                // "30".
                item.quantityRemain = String.valueOf(Math.max(0, quantityPlan - item.quantityDone));
                // The 100.0 keeps the quantity percent fractional: 1 of 3 gives 33.33...
                item.quantityProgress = quantityPlan > 0 ? item.quantityDone * 100.0 / quantityPlan : 0;
                result.items.add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Code 251: the current cycle (CYCLE) and the training days in it (TRAINING_PLAN_DETAIL with its
     * RPT_STAFF_SALE_DETAIL rows, as code 218 reads them) that the supervisor staffId gave his staff, in the
     * shop when shopId is given, keyed by the date as dd/MM/yyyy.
     */
    public com.jalrolix.dmscore.model.CustomerProperties getTrainingDays(int staffId, String shopId) {
        com.jalrolix.dmscore.model.CustomerProperties result = new com.jalrolix.dmscore.model.CustomerProperties();
        // dayStatuses is set to an empty map before the cycle check, so the result always carries
        // a non-null map.
        result.dayStatuses = new java.util.HashMap<>();
        result.cycleInfo = getCurrentCycle();
        // Without a current cycle, the result carries only the empty map and the null cycle.
        if (result.cycleInfo == null) {
            return result;
        }
        // Parameters follow the ? order: supervisor id, cycle begin date, cycle end date, then the
        // shop id only when the shop filter is added.
        ArrayList<String> params = new ArrayList<>();
        params.add(String.valueOf(staffId));
        params.add(result.cycleInfo.beginDate);
        params.add(result.cycleInfo.endDate);
        String shopFilter = "";
        if (!com.jalrolix.dmscore.util.StringUtils.isNullOrEmpty(shopId)) {
            shopFilter = " AND RSSD.SHOP_ID = ?";
            params.add(shopId);
        }
        // One row per training plan detail: its RPT_STAFF_SALE_DETAIL rows are grouped, and the
        // latest SALE_DATE is its day, given as yyyy-MM-dd for parsing and as dd/MM/yyyy for the
        // map key. A detail must have STATUS 0 or 1 and its plan STATUS 1. The staff comes from
        // STAFF_ID and the trainer's name from PARENT_STAFF_ID. Rows sort by that day, so each
        // day's list stays in date order.
        Cursor c = rawQuery("SELECT TPD.TRAINING_PLAN_ID, TPD.TRAINING_PLAN_DETAIL_ID, ST.STAFF_ID, ST.STAFF_NAME, ST.SALE_TYPE_CODE,"
                + " RSSD.SHOP_ID, SH.SHOP_CODE, SH.SHOP_NAME, date(max(RSSD.SALE_DATE)), GS.STAFF_NAME, ifnull(TPD.SCORE, 0),"
                + " strftime('%d/%m/%Y', max(RSSD.SALE_DATE))"
                + " FROM RPT_STAFF_SALE_DETAIL RSSD"
                + " JOIN TRAINING_PLAN_DETAIL TPD ON TPD.TRAINING_PLAN_DETAIL_ID = RSSD.TRAINING_PLAN_DETAIL_ID AND TPD.STATUS IN (0, 1)"
                + " JOIN TRAINING_PLAN TP ON TP.TRAINING_PLAN_ID = TPD.TRAINING_PLAN_ID AND TP.STATUS = 1"
                + " JOIN STAFF ST ON ST.STAFF_ID = RSSD.STAFF_ID JOIN STAFF GS ON GS.STAFF_ID = RSSD.PARENT_STAFF_ID"
                + " LEFT JOIN SHOP SH ON SH.SHOP_ID = RSSD.SHOP_ID"
                + " WHERE RSSD.PARENT_STAFF_ID = ? AND date(RSSD.SALE_DATE) >= date(?) AND date(RSSD.SALE_DATE) <= date(?)"
                + shopFilter + " GROUP BY TPD.TRAINING_PLAN_DETAIL_ID ORDER BY max(RSSD.SALE_DATE)", params);
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.CustomerProperties.DayStatus day = new com.jalrolix.dmscore.model.CustomerProperties.DayStatus();
                day.trainPlanId = c.getLong(0);
                day.trainingDetailId = c.getInt(1);
                day.staffTrainId = day.trainingDetailId;
                day.staffId = c.getInt(2);
                day.staffName = c.getString(3);
                day.name = c.getString(3);
                day.saleTypeCode = c.getString(4);
                day.shopId = c.getInt(5);
                day.shopCode = c.getString(6);
                day.shopName = c.getString(7);
                day.staffTrainDate = c.getString(8);
                // The yyyy-MM-dd column is parsed with the matching pattern; the raw text is also
                // kept in staffTrainDate.
                day.date = com.jalrolix.dmscore.util.DateUtils.parseDate(c.getString(8), "yyyy-MM-dd");
                day.trainerName = c.getString(9);
                day.staffTrainScore = c.getDouble(10);
                day.score = String.valueOf(c.getDouble(10));
                // Several training details on the same day share one list under the same
                // dd/MM/yyyy key; the HashMap keeps no order of its keys.
                ArrayList<com.jalrolix.dmscore.model.CustomerProperties.DayStatus> days = result.dayStatuses.get(c.getString(11));
                if (days == null) {
                    days = new ArrayList<>();
                    result.dayStatuses.put(c.getString(11), days);
                }
                days.add(day);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * The display programme results (RPT_DISPLAY_PROGRAM) of the active staff of the shop that
     * staffId manages, in the programme displayProgramId (every programme when empty): for each
     * level code of the results the customers registered and those whose result is reached
     * (RESULT 1), for each staff and in total.
     */
    public com.jalrolix.dmscore.model.report.ProgramStaffData getProgramLevelProgress(String staffId, String shopId,
            String displayProgramId) {
        ArrayList<String> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        // Grouping by staff and level gives, per level, the distinct customers with results and
        // the distinct customers with RESULT 1; a customer with several rows in one level still
        // counts once.
        sql.append("SELECT ST.STAFF_ID, ST.STAFF_CODE, ST.STAFF_NAME, RDP.DISPLAY_PROGRAME_LEVEL_CODE, ");
        sql.append("       COUNT(DISTINCT RDP.CUSTOMER_ID), COUNT(DISTINCT CASE WHEN RDP.RESULT = 1 THEN RDP.CUSTOMER_ID END) ");
        sql.append("FROM RPT_DISPLAY_PROGRAM RDP JOIN STAFF ST ON ST.STAFF_ID = RDP.STAFF_ID ");
        sql.append("WHERE ST.STATUS = 1 AND RDP.SHOP_ID = ? ");
        params.add(shopId);
        sql.append("  AND ST.STAFF_ID IN (SELECT PS.STAFF_ID FROM PARENT_STAFF_MAP PS WHERE PS.PARENT_STAFF_ID = ? ");
        sql.append("      AND PS.STATUS = 1) ");
        params.add(staffId);
        // A null or empty programme id keeps every programme, and a level code's counts then add
        // up over the programmes.
        if (displayProgramId != null && displayProgramId.length() > 0) {
            sql.append("  AND RDP.DISPLAY_PROGRAM_ID = ? ");
            params.add(displayProgramId);
        }
        sql.append("GROUP BY ST.STAFF_ID, ST.STAFF_CODE, ST.STAFF_NAME, RDP.DISPLAY_PROGRAME_LEVEL_CODE ");
        sql.append("ORDER BY ST.STAFF_CODE, RDP.DISPLAY_PROGRAME_LEVEL_CODE");
        // Rows are first copied into parallel lists, where keys k and counts k belong together,
        // because every level code must be known before any row can be sized.
        ArrayList<long[]> counts = new ArrayList<>();
        ArrayList<String[]> keys = new ArrayList<>();
        java.util.TreeSet<String> levelCodes = new java.util.TreeSet<>();
        Cursor c = rawQuery(sql.toString(), params);
        try {
            while (c.moveToNext()) {
                // A null level code becomes "", so it gets its own column and the indexOf lookup
                // still finds it.
                String level = c.isNull(3) ? "" : c.getString(3);
                // The TreeSet drops repeats and sorts the codes, so "B", "A", "B" becomes "A",
                // "B"; this sorted order is the column order of every row.
                levelCodes.add(level);
                keys.add(new String[] { c.getString(0), c.getString(1), c.getString(2), level });
                counts.add(new long[] { c.getLong(4), c.getLong(5) });
            }
        } finally {
            c.close();
        }
        com.jalrolix.dmscore.model.report.ProgramStaffData data = new com.jalrolix.dmscore.model.report.ProgramStaffData();
        data.levels.addAll(levelCodes);
        data.total = newStaffRow(data.levels.size());
        com.jalrolix.dmscore.model.report.StaffDto staff = null;
        for (int k = 0; k < keys.size(); k++) {
            String[] key = keys.get(k);
            // Rows arrive ordered by staff code, so one staff's rows are adjacent; a new staff row
            // starts whenever the staff id differs from the previous row's.
            if (staff == null || staff.staffId != Long.parseLong(key[0])) {
                staff = newStaffRow(data.levels.size());
                staff.staffId = Long.parseLong(key[0]);
                staff.id = staff.staffId;
                staff.code = key[1];
                staff.name = key[2];
                data.staffs.add(staff);
            }
            // indexOf finds the level's column in the sorted list; every key's level is present
            // because both came from the same rows.
            int index = data.levels.indexOf(key[3]);
            int total = (int) counts.get(k)[0];
            int done = (int) counts.get(k)[1];
            // Each count is added to both the staff's row and the grand total: staff A with 8
            // customers and 3 reached in level "L1" adds 8/3 to A's L1 column and to A's total,
            // and the same to data.total.
            for (com.jalrolix.dmscore.model.report.StaffDto row : new com.jalrolix.dmscore.model.report.StaffDto[] {
                    staff, data.total }) {
                row.levels.get(index).total += total;
                row.levels.get(index).done += done;
                row.total.total += total;
                row.total.done += done;
            }
        }
        return data;
    }

    /**
     * Creates a StaffDto with one empty ReportItemData per level code, in the same order as
     * data.levels, plus an empty total, so counts can be added by index without a size check.
     */
    private static com.jalrolix.dmscore.model.report.StaffDto newStaffRow(int levelCount) {
        com.jalrolix.dmscore.model.report.StaffDto row = new com.jalrolix.dmscore.model.report.StaffDto();
        for (int i = 0; i < levelCount; i++) {
            row.levels.add(new com.jalrolix.dmscore.model.report.ReportItemData());
        }
        row.total = new com.jalrolix.dmscore.model.report.ReportItemData();
        return row;
    }

    /**
     * Code 276: today's plan, sales and approved sales (RPT_STAFF_SALE_DETAIL) of the staff in the
     * shop by customer.
     */
    public com.jalrolix.dmscore.model.report.ProgressReport getStaffDayProgress(String staffId, String shopId) {
        com.jalrolix.dmscore.model.report.ProgressReport result = new com.jalrolix.dmscore.model.report.ProgressReport();
        // Only customers with a report row for today appear, one row each, with several rows of
        // the same customer summed. The staff id and shop id bind in that order.
        Cursor c = rawQuery("SELECT CT.SHORT_CODE, CT.CUSTOMER_NAME, CT.ADDRESS, IFNULL(SUM(R.DAY_AMOUNT_PLAN), 0),"
                + " IFNULL(SUM(R.DAY_AMOUNT), 0), IFNULL(SUM(R.DAY_AMOUNT_APPROVED), 0), IFNULL(SUM(R.DAY_QUANTITY_PLAN), 0),"
                + " IFNULL(SUM(R.DAY_QUANTITY), 0), IFNULL(SUM(R.DAY_QUANTITY_APPROVED), 0)"
                + " FROM RPT_STAFF_SALE_DETAIL R JOIN CUSTOMER CT ON CT.CUSTOMER_ID = R.CUSTOMER_ID"
                + " WHERE R.STAFF_ID = ? AND R.SHOP_ID = ? AND date(R.SALE_DATE) = date('now', 'localtime')"
                + " GROUP BY CT.CUSTOMER_ID ORDER BY CT.SHORT_CODE", new String[] { staffId, shopId });
        try {
            int i = 0;
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.ProgressReport.ProgressDetailItem item = new com.jalrolix.dmscore.model.report.ProgressReport.ProgressDetailItem();
                // Row numbers count from 1 in customer code order.
                item.stt = String.valueOf(++i);
                item.rowNumber = item.stt;
                item.customerCode = c.getString(0);
                item.customerName = c.getString(1);
                item.address = c.getString(2);
                item.amountPlan = c.getDouble(3);
                item.amountDone = (int) c.getLong(4);
                item.amountApproved = (int) c.getLong(5);
                item.quantityPlan = String.valueOf(c.getLong(6));
                item.quantityDone = c.getInt(7);
                item.quantityApproved = c.getInt(8);
                result.detailList.add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Code 302: the customer's result in its display programme (the RPT_DISPLAY_PROGRAM row id):
     * the programme's plan and sales as the header, then each product of the programme's product
     * groups with what the customer bought of it this month.
     */
    public com.jalrolix.dmscore.model.report.CustomerProgressDto getCustomerDisplayProgress(String id) {
        com.jalrolix.dmscore.model.report.CustomerProgressDto result = new com.jalrolix.dmscore.model.report.CustomerProgressDto();
        String customerId = null;
        String programId = null;
        // The RPT_DISPLAY_PROGRAM row id selects one customer's result. Besides the header values,
        // it yields the customer id and programme id that the product query needs.
        Cursor c = rawQuery("SELECT DP.DISPLAY_PROGRAM_CODE, DP.DISPLAY_PROGRAM_NAME, IFNULL(RDP.AMOUNT_PLAN, 0), IFNULL(RDP.AMOUNT, 0),"
                + " IFNULL(RDP.QUANTITY_PLAN, 0), IFNULL(RDP.QUANTITY, 0), RDP.CUSTOMER_ID, RDP.DISPLAY_PROGRAM_ID FROM RPT_DISPLAY_PROGRAM RDP"
                + " JOIN DISPLAY_PROGRAM DP ON DP.DISPLAY_PROGRAM_ID = RDP.DISPLAY_PROGRAM_ID WHERE RDP.RPT_DISPLAY_PROGRAM_ID = ?",
                new String[] { id });
        try {
            if (c.moveToFirst()) {
                com.jalrolix.dmscore.model.report.ProductGroupItem header = groupItem(c.getString(0), c.getString(1), c.getDouble(2),
                        c.getDouble(3), c.getLong(4), c.getLong(5));
                header.isHeader = true;
                result.items.add(header);
                customerId = c.getString(6);
                programId = c.getString(7);
            }
        } finally {
            c.close();
        }
        // When no result row matches, programId stays null and the method returns an empty item
        // list without running the product query.
        if (programId == null) {
            return result;
        }
        // Lists each product in the active detail rows of the programme's active groups. The LEFT
        // JOIN keeps products the customer has not bought this month, with 0 amount and quantity.
        // Lines whose IS_FREE_ITEM is non-zero are left out of the sums, and only the customer's
        // orders since the first day of the current month count. GROUP BY product gives one row
        // per product even when it sits in several groups.
        c = rawQuery("SELECT P.PRODUCT_CODE, P.PRODUCT_NAME, IFNULL(SUM(SOD.AMOUNT), 0), IFNULL(SUM(SOD.QUANTITY), 0)"
                + " FROM DISPLAY_PRODUCT_GROUP G JOIN DISPLAY_PRODUCT_GROUP_DTL D ON D.DISPLAY_PRODUCT_GROUP_ID = G.DISPLAY_PRODUCT_GROUP_ID"
                + " AND D.STATUS = 1 JOIN PRODUCT P ON P.PRODUCT_ID = D.PRODUCT_ID"
                + " LEFT JOIN SALE_ORDER_DETAIL SOD ON SOD.PRODUCT_ID = P.PRODUCT_ID AND IFNULL(SOD.IS_FREE_ITEM, 0) = 0"
                + " AND SOD.SALE_ORDER_ID IN (SELECT SO.SALE_ORDER_ID FROM SALE_ORDER SO WHERE SO.CUSTOMER_ID = ?"
                + " AND date(SO.ORDER_DATE) >= date('now', 'localtime', 'start of month'))"
                + " WHERE G.DISPLAY_PROGRAM_ID = ? AND G.STATUS = 1 GROUP BY P.PRODUCT_ID ORDER BY P.PRODUCT_CODE",
                new String[] { customerId, programId });
        try {
            while (c.moveToNext()) {
                // Product rows carry no plan, so their remaining values and progress come out as
                // 0.
                result.items.add(groupItem(c.getString(0), c.getString(1), 0, c.getDouble(2), 0, c.getLong(3)));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** A row of the customer's display progress, shown in money, with what remains and the progress. */
    private static com.jalrolix.dmscore.model.report.ProductGroupItem groupItem(String code, String name, double planAmount,
            double amount, long planQuantity, long quantity) {
        com.jalrolix.dmscore.model.report.ProductGroupItem item = new com.jalrolix.dmscore.model.report.ProductGroupItem();
        item.groupCode = code;
        item.groupName = name;
        // Every row, header or product, gets displayType 1.
        item.displayType = 1;
        item.planAmount = planAmount;
        item.amount = amount;
        // Remaining never drops below zero: a plan of 1000 with 1200 sold gives 0.
        item.remainAmount = Math.max(0, planAmount - amount);
        // Progress is truncated to a whole percent: 750 of 1000 gives 75, 999 of 1000 gives 99,
        // and a zero plan gives 0.
        item.amountProgress = planAmount > 0 ? (int) (amount * 100 / planAmount) : 0;
        item.planQuantity = planQuantity;
        item.quantity = quantity;
        item.remainQuantity = Math.max(0, planQuantity - quantity);
        // quantity * 100 uses long arithmetic and integer division, so 2 of 3 gives 200 / 3 = 66.
        item.quantityProgress = planQuantity > 0 ? (int) (quantity * 100 / planQuantity) : 0;
        return item;
    }
}
