/*
 * Builds the regional head's reports from the local database: product pages, day and month sales
 * progress, staff and distributor lists, attendance, route supervision, visit plans, display
 * programmes and training. Most staff queries start with STAFF_UNDER, which binds the shop and
 * then the manager twice, and join STAFF_SHOPS. Any statement built on them must pass those three
 * values first and keep the aliases M, CH, MS and SH. Several list methods read the same rows from
 * queryStaffShops in different shapes. Figures pass through addDayRow, fillMonthFigures and
 * copyMonthFigures, and every cursor is closed in a finally block.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;
import android.os.Bundle;

import com.jalrolix.dmscore.model.ItemBundle;
import com.jalrolix.dmscore.model.ShopParam;
import com.jalrolix.dmscore.model.Product;
import com.jalrolix.dmscore.model.report.AttendanceItem;
import com.jalrolix.dmscore.model.report.AttendanceResponse;
import com.jalrolix.dmscore.model.report.DisplayProgramItem;
import com.jalrolix.dmscore.model.report.GsnppContainer;
import com.jalrolix.dmscore.model.report.MonthProgressReport;
import com.jalrolix.dmscore.model.report.NppMonthSummary;
import com.jalrolix.dmscore.model.report.ProgramDetailResponse;
import com.jalrolix.dmscore.model.report.RouteData;
import com.jalrolix.dmscore.model.report.ShopDayReport;
import com.jalrolix.dmscore.model.report.ShopItem;
import com.jalrolix.dmscore.model.report.ShopListResponse;
import com.jalrolix.dmscore.model.report.ShopStaffList;
import com.jalrolix.dmscore.model.report.SpinnerItem;
import com.jalrolix.dmscore.model.report.StaffShopInfo;
import com.jalrolix.dmscore.model.report.TakeAttendReport;
import com.jalrolix.dmscore.model.report.VisitCusNotiResponse;
import com.jalrolix.dmscore.model.report.VisitListData;
import com.jalrolix.dmscore.training.entity.TrainingIssue;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.GeoPoint;
import com.jalrolix.dmscore.util.StringUtils;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The regional head's catalogue and progress reports: the products (PRODUCT with PRODUCT_INFO and
 * PRICE) and today's sales of the staff under a manager (RPT_STAFF_SALE_DETAIL through
 * PARENT_STAFF_MAP), by distributor.
 */
public class RegionReportDao extends BaseDao {

    /**
     * The shops under the shop of the first parameter (SUB) and each staff directly under the
     * manager of the second and third parameters with that staff and the staff under them
     * (MEMBER: CHILD_ID, STAFF_ID).
     */
    /** The route day columns of ROUTING_CUSTOMER, Monday first (their order columns are SEQ2 to SEQ8). */
    private static final String[] DAY_COLUMNS = { "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY",
            "SATURDAY", "SUNDAY" };

    /** The day's sums of the RPT_STAFF_SALE_DETAIL rows R, under the names ShopDayReport.addRow reads. */
    private static final String DAY_SUMS = "  SUM(IFNULL(R.DAY_AMOUNT_PLAN, 0)) AS DAY_AMOUNT_PLAN, "
            + "  SUM(IFNULL(R.DAY_AMOUNT, 0)) AS DAY_AMOUNT, "
            + "  SUM(IFNULL(R.DAY_AMOUNT_APPROVED, 0)) AS DAY_AMOUNT_APPROVED, "
            + "  SUM(IFNULL(R.DAY_AMOUNT_PENDING, 0)) AS DAY_AMOUNT_PENDING, "
            + "  SUM(IFNULL(R.DAY_QUANTITY_PLAN, 0)) AS DAY_QUANTITY_PLAN, "
            + "  SUM(IFNULL(R.DAY_QUANTITY, 0)) AS DAY_QUANTITY, "
            + "  SUM(IFNULL(R.DAY_QUANTITY_APPROVED, 0)) AS DAY_QUANTITY_APPROVED, "
            + "  SUM(IFNULL(R.DAY_QUANTITY_PENDING, 0)) AS DAY_QUANTITY_PENDING ";

    /** The month's sums so far of the RPT_STAFF_SALE_DETAIL rows R, as fillMonthFigures reads them. */
    private static final String MONTH_SUMS = "  SUM(IFNULL(R.AMOUNT_PLAN, 0)) AS AMOUNT_PLAN, SUM(IFNULL(R.AMOUNT, 0)) AS AMOUNT, "
            + "  SUM(IFNULL(R.AMOUNT_APPROVED, 0)) AS AMOUNT_APPROVED, "
            + "  SUM(IFNULL(R.MONTH_QUANTITY_PLAN_PACK, 0)) AS QUANTITY_PLAN, "
            + "  SUM(IFNULL(R.MONTH_QUANTITY_PACK, 0)) AS QUANTITY, "
            + "  SUM(IFNULL(R.MONTH_QUANTITY_APPROVED_PACK, 0)) AS QUANTITY_APPROVED ";

    /**
     * SUB starts from the bound shop and adds the child shops level by level; UNION drops repeats,
     * so the recursion ends once no new shop is found. MEMBER pairs each active staff directly
     * under the manager with themselves and with each of their own active staff, two levels deep
     * and no further. For example, a manager over A, with A over B and C, gives the pairs (A,A),
     * (A,B) and (A,C).
     */
    private static final String STAFF_UNDER = "WITH RECURSIVE SUB(SHOP_ID) AS (SELECT ? "
            + "  UNION SELECT S.SHOP_ID FROM SHOP S JOIN SUB ON S.PARENT_SHOP_ID = SUB.SHOP_ID), "
            + "MEMBER(CHILD_ID, STAFF_ID) AS (SELECT PS.STAFF_ID, PS.STAFF_ID FROM PARENT_STAFF_MAP PS "
            + "  WHERE PS.PARENT_STAFF_ID = ? AND PS.STATUS = 1 "
            + "  UNION SELECT PS.STAFF_ID, CS.STAFF_ID FROM PARENT_STAFF_MAP PS "
            + "  JOIN PARENT_STAFF_MAP CS ON CS.PARENT_STAFF_ID = PS.STAFF_ID AND CS.STATUS = 1 "
            + "  WHERE PS.PARENT_STAFF_ID = ? AND PS.STATUS = 1) ";

    /** Each staff under the manager (CH) with the shops where they or their staff (MS) work (SH). */
    private static final String STAFF_SHOPS = "FROM MEMBER M JOIN STAFF CH ON CH.STAFF_ID = M.CHILD_ID AND CH.STATUS = 1 "
            + "JOIN STAFF MS ON MS.STAFF_ID = M.STAFF_ID AND MS.STATUS = 1 "
            + "JOIN SHOP SH ON SH.SHOP_ID = MS.SHOP_ID AND SH.STATUS = 1 ";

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
        // Only prices with no customer apply. A shop price sorts ahead of a general one, and the
        // latest start date wins among the rest.
        sql.append("AND PR.CUSTOMER_ID IS NULL AND (PR.SHOP_ID IS NULL OR PR.SHOP_ID = ?) ");
        // Comparing a NULL date yields NULL, which IFNULL turns into 1. A missing FROM_DATE or
        // TO_DATE therefore counts as an open end.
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
            // Two placeholders take two values: the name is matched case-blind against
            // PRODUCT_NAME and, through a lowercased pattern, against NAME_TEXT.
            sql.append("AND (UPPER(P.PRODUCT_NAME) LIKE UPPER(?) OR P.NAME_TEXT LIKE LOWER(?)) ");
            params.add("%" + productName + "%");
            params.add("%" + productName + "%");
        }
        // The count text is taken before ORDER BY and the page clause, so it counts every match.
        // Both queries can share params because no placeholder is added after this point.
        String countSql = "SELECT COUNT(*) FROM (" + sql + ")";
        sql.append("ORDER BY P.PRODUCT_CODE");
        String page = bundle.getString("page");
        // The page clause is appended straight after P.PRODUCT_CODE with nothing between them, so
        // it has to begin with a space.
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
        // The count runs after the page rows and only on request. If the count query returns no
        // row, count keeps the ItemBundle's default.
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
        sql.append(STAFF_UNDER);
        // These aliases are the names addDayRow and ShopDayReport.addRow read from the cursor, so
        // they must keep these names.
        sql.append("SELECT SH.SHOP_ID AS ID_NPP, SH.SHOP_CODE AS MA_NPP, SH.SHOP_NAME AS TEN_NPP, ");
        sql.append("  CH.STAFF_ID AS ID_GSNPP, CH.STAFF_CODE AS MA_GSNPP, CH.STAFF_NAME AS TEN_GSNPP, ");
        sql.append("  ST.SPECIFIC_TYPE AS SHOP_SPECIFIC_TYPE, ");
        sql.append(DAY_SUMS);
        sql.append(STAFF_SHOPS);
        sql.append("LEFT JOIN SHOP_TYPE ST ON ST.SHOP_TYPE_ID = SH.SHOP_TYPE_ID ");
        // The LEFT JOIN keeps a staff with no report rows that day, and the IFNULL inside each SUM
        // turns that case into zeros instead of NULL.
        sql.append("LEFT JOIN RPT_STAFF_SALE_DETAIL R ON R.OBJECT_TYPE = 1 AND R.OBJECT_ID = M.STAFF_ID ");
        // The first ten characters of SALE_DATE must equal today as text, so today has to be
        // passed in the same yyyy-MM-dd form.
        sql.append("  AND R.SHOP_ID = SH.SHOP_ID AND SUBSTR(R.SALE_DATE, 1, 10) = ? ");
        sql.append("WHERE SH.SHOP_ID IN (SELECT SHOP_ID FROM SUB) ");
        // Grouping by shop and direct staff adds that staff's own rows to their staff's rows at
        // the same distributor.
        sql.append("GROUP BY SH.SHOP_ID, CH.STAFF_ID ");
        sql.append("ORDER BY SH.SHOP_CODE, CH.STAFF_CODE");
        ShopDayReport report = new ShopDayReport();
        // The binding order is: the shop for SUB, the manager twice for MEMBER, then the date used
        // in the join.
        Cursor c = rawQuery(sql.toString(), new String[] { shopId, staffId, staffId, today });
        try {
            while (c.moveToNext()) {
                addDayRow(report, c);
            }
        } finally {
            c.close();
        }
        // total is the number of rows, not a sum of figures.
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
        sql.append(STAFF_UNDER);
        sql.append("SELECT SH.SHOP_ID, SH.SHOP_CODE, SH.SHOP_NAME, CH.STAFF_ID, CH.STAFF_NAME, ");
        sql.append(MONTH_SUMS);
        sql.append(STAFF_SHOPS);
        sql.append("LEFT JOIN RPT_STAFF_SALE_DETAIL R ON R.OBJECT_TYPE = 1 AND R.OBJECT_ID = M.STAFF_ID ");
        // The month figures come from the rows of this one day; a day with no rows gives zeros.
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
                // The shop and staff values are copied into the extra fields that other columns of
                // the month screens read.
                row.shopName = row.fullName;
                row.nppCodes = row.shortName;
                row.staffId = CursorUtils.getLong(c, "STAFF_ID");
                row.staffIds = String.valueOf(row.staffId);
                row.supervisorName = CursorUtils.getString(c, "STAFF_NAME");
                row.nppNames = row.supervisorName;
                fillMonthFigures(row, c);
                rows.add(row);
            }
        } finally {
            c.close();
        }
        return rows;
    }

    /**
     * Code 473: the staff directly under "staffId" with each distributor (the shop "shopId" or one
     * below it) where they or the staff under them work.
     */
    public VisitCusNotiResponse getStaffShops(String shopId, String staffId) {
        VisitCusNotiResponse result = new VisitCusNotiResponse();
        // Rows arrive ordered by shop code and then staff code, one for each distinct pair of
        // staff and distributor.
        Cursor c = queryStaffShops(shopId, staffId);
        try {
            while (c.moveToNext()) {
                VisitCusNotiResponse.VisitCusNotiItem item = new VisitCusNotiResponse.VisitCusNotiItem();
                item.shopId = CursorUtils.getString(c, "SHOP_ID");
                item.shopName = CursorUtils.getString(c, "SHOP_NAME");
                item.staffId = CursorUtils.getString(c, "STAFF_ID");
                item.staffName = CursorUtils.getString(c, "STAFF_NAME");
                item.staffType = CursorUtils.getString(c, "SPECIFIC_TYPE");
                result.items.add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** The rows of getStaffShops: SHOP_ID, SHOP_CODE, SHOP_NAME, STAFF_ID, STAFF_CODE, STAFF_NAME, SPECIFIC_TYPE. */
    private Cursor queryStaffShops(String shopId, String staffId) {
        StringBuilder sql = new StringBuilder();
        sql.append(STAFF_UNDER);
        // DISTINCT collapses the repeats MEMBER produces when a staff and several of their own
        // staff work at the same distributor. The caller owns the returned cursor and must close
        // it.
        sql.append("SELECT DISTINCT SH.SHOP_ID, SH.SHOP_CODE, SH.SHOP_NAME, CH.STAFF_ID, CH.STAFF_CODE, CH.STAFF_NAME, ");
        sql.append("  STY.SPECIFIC_TYPE ");
        sql.append(STAFF_SHOPS);
        sql.append("LEFT JOIN STAFF_TYPE STY ON STY.STAFF_TYPE_ID = CH.STAFF_TYPE_ID ");
        sql.append("WHERE SH.SHOP_ID IN (SELECT SHOP_ID FROM SUB) ");
        sql.append("ORDER BY SH.SHOP_CODE, CH.STAFF_CODE");
        return rawQuery(sql.toString(), new String[] { shopId, staffId, staffId });
    }

    /**
     * Code 438: the same staff and distributors as getStaffShops, as the rows of the attendance
     * screen.
     */
    public TakeAttendReport getAttendanceStaffShops(String shopId, String staffId) {
        TakeAttendReport result = new TakeAttendReport();
        Cursor c = queryStaffShops(shopId, staffId);
        try {
            while (c.moveToNext()) {
                TakeAttendReport.Item item = new TakeAttendReport.Item();
                item.shopId = CursorUtils.getInt(c, "SHOP_ID");
                item.distributorCode = CursorUtils.getString(c, "SHOP_CODE");
                item.distributorName = CursorUtils.getString(c, "SHOP_NAME");
                item.staffId = CursorUtils.getInt(c, "STAFF_ID");
                // supervisorId holds the same STAFF_ID as staffId, read as text instead of as an
                // int.
                item.supervisorId = CursorUtils.getString(c, "STAFF_ID");
                item.supervisorCode = CursorUtils.getString(c, "STAFF_CODE");
                item.supervisorName = CursorUtils.getString(c, "STAFF_NAME");
                item.staffName = item.supervisorName;
                item.staffType = CursorUtils.getString(c, "SPECIFIC_TYPE");
                result.items.add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** Code 440: the same staff and distributors as getStaffShops, for the attendance list's choice. */
    public ShopStaffList getShopStaffChoices(String shopId, String staffId) {
        ShopStaffList result = new ShopStaffList();
        Cursor c = queryStaffShops(shopId, staffId);
        try {
            while (c.moveToNext()) {
                ShopStaffList.StaffShopItem item = result.newItem();
                item.shopId = CursorUtils.getInt(c, "SHOP_ID");
                item.distributorCode = CursorUtils.getString(c, "SHOP_CODE");
                item.distributorName = CursorUtils.getString(c, "SHOP_NAME");
                item.staffId = CursorUtils.getInt(c, "STAFF_ID");
                item.supervisorId = CursorUtils.getString(c, "STAFF_ID");
                item.supervisorCode = CursorUtils.getString(c, "STAFF_CODE");
                item.supervisorName = CursorUtils.getString(c, "STAFF_NAME");
                item.staffName = item.supervisorName;
                item.staffType = CursorUtils.getString(c, "SPECIFIC_TYPE");
                result.items.add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Code 262: the staff directly under "staffId" with each distributor (the shop "shopId" or one
     * below it) where they or their staff work, and the staff's last position of the day "day"
     * (yyyy-MM-dd) with the address of the customer they were at.
     */
    public RouteData getStaffRoutePositions(String shopId, String staffId, String day) {
        StringBuilder sql = new StringBuilder();
        sql.append(STAFF_UNDER);
        sql.append("SELECT DISTINCT SH.SHOP_ID, SH.SHOP_CODE, CH.STAFF_ID, CH.STAFF_CODE, CH.STAFF_NAME, ");
        sql.append("  AL.LAT, AL.LNG, AL.START_TIME, IFNULL(C.ADDRESS, C.STREET) AS ADDRESS ");
        sql.append(STAFF_SHOPS);
        // The subquery picks one ACTION_LOG row per staff: the latest of that day whose latitude
        // and longitude are both above zero. Logs with zero or negative coordinates are skipped,
        // and the LEFT JOIN keeps staff with none, whose position and time are then NULL.
        sql.append("LEFT JOIN ACTION_LOG AL ON AL.ACTION_LOG_ID = (SELECT A.ACTION_LOG_ID FROM ACTION_LOG A ");
        sql.append("  WHERE A.STAFF_ID = CH.STAFF_ID AND SUBSTR(A.START_TIME, 1, 10) = ? ");
        sql.append("  AND A.LAT > 0 AND A.LNG > 0 ORDER BY A.START_TIME DESC LIMIT 1) ");
        sql.append("LEFT JOIN CUSTOMER C ON C.CUSTOMER_ID = AL.CUSTOMER_ID ");
        sql.append("WHERE SH.SHOP_ID IN (SELECT SHOP_ID FROM SUB) ");
        sql.append("ORDER BY SH.SHOP_CODE, CH.STAFF_CODE");
        RouteData result = new RouteData();
        // The day is bound fourth, after the three values STAFF_UNDER takes.
        Cursor c = rawQuery(sql.toString(), new String[] { shopId, staffId, staffId, day });
        try {
            while (c.moveToNext()) {
                RouteData.RouteItem item = new RouteData.RouteItem();
                item.shopId = CursorUtils.getString(c, "SHOP_ID");
                item.shopCode = CursorUtils.getString(c, "SHOP_CODE");
                item.staffId = CursorUtils.getString(c, "STAFF_ID");
                item.staffCode = CursorUtils.getString(c, "STAFF_CODE");
                item.staffName = CursorUtils.getString(c, "STAFF_NAME");
                item.latitude = CursorUtils.getDouble(c, "LAT");
                item.longitude = CursorUtils.getDouble(c, "LNG");
                item.address = CursorUtils.getString(c, "ADDRESS");
                String time = CursorUtils.getString(c, "START_TIME");
                item.updateTime = time;
                // For a time shaped yyyy-MM-dd HH:mm:ss, characters 11 to 15 are HH:mm. Shorter or
                // null values pass through unchanged.
                item.updatedTime = time != null && time.length() >= 16 ? time.substring(11, 16) : time;
                result.items.add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Code 264: the customers of the visit plan of "staffId" in the shop "shopId" on the route day
     * of "day" (yyyy-MM-dd), in route order, with the position and the time of the staff's first
     * visit there that day.
     */
    public ShopListResponse getStaffPlanVisits(String shopId, String staffId, String day) {
        // If day cannot be parsed, the calendar stays at the current time, so the route day falls
        // back to the current weekday.
        Calendar calendar = Calendar.getInstance();
        Date date = DateUtils.parseDate(day, "yyyy-MM-dd");
        if (date != null) {
            calendar.setTime(date);
        }
        // Calendar numbers Sunday as 1 and Saturday as 7, and adding 5 modulo 7 maps them onto
        // DAY_COLUMNS. Monday, which is 2, becomes (2+5)%7 = 0, and Sunday, which is 1, becomes 6.
        int dayIndex = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        String dayColumn = DAY_COLUMNS[dayIndex];
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT C.CUSTOMER_ID, C.SHORT_CODE, C.CUSTOMER_CODE, C.CUSTOMER_NAME, ");
        sql.append("  IFNULL(C.ADDRESS, C.STREET) AS ADDRESS, C.LAT, C.LNG, AL.START_TIME, AL.END_TIME ");
        sql.append("FROM VISIT_PLAN VP JOIN ROUTING R ON R.ROUTING_ID = VP.ROUTING_ID AND R.STATUS = 1 ");
        sql.append("JOIN ROUTING_CUSTOMER RC ON RC.ROUTING_ID = VP.ROUTING_ID AND RC.STATUS = 1 ");
        // The column name is spliced into the text because a column name cannot be a bound
        // parameter. It comes from the fixed DAY_COLUMNS array.
        sql.append("  AND RC.").append(dayColumn).append(" = 1 ");
        // A routing row counts when it has started by the day and either has no end or ends on or
        // after the day.
        sql.append("  AND DATE(RC.START_DATE) <= DATE(?) AND IFNULL(DATE(RC.END_DATE) >= DATE(?), 1) ");
        sql.append("JOIN CUSTOMER C ON C.CUSTOMER_ID = RC.CUSTOMER_ID AND C.STATUS = 1 ");
        // The subquery takes the staff's earliest log of object type 0 or 1 at that customer on
        // the day. With no such log, START_TIME is NULL and the customer shows as not visited.
        sql.append("LEFT JOIN ACTION_LOG AL ON AL.ACTION_LOG_ID = (SELECT A.ACTION_LOG_ID FROM ACTION_LOG A ");
        sql.append("  WHERE A.STAFF_ID = VP.STAFF_ID AND A.CUSTOMER_ID = C.CUSTOMER_ID ");
        sql.append("  AND A.OBJECT_TYPE IN (0, 1) AND SUBSTR(A.START_TIME, 1, 10) = ? ");
        sql.append("  ORDER BY A.START_TIME LIMIT 1) ");
        sql.append("WHERE VP.STAFF_ID = ? AND VP.SHOP_ID = ? AND VP.STATUS = 1 ");
        sql.append("  AND DATE(VP.FROM_DATE) <= DATE(?) AND IFNULL(DATE(VP.TO_DATE) >= DATE(?), 1) ");
        // The order column follows the day: Monday sorts by SEQ2 and Sunday by SEQ8, dayIndex plus
        // 2.
        sql.append("ORDER BY RC.SEQ").append(dayIndex + 2).append(", C.CUSTOMER_NAME");
        ShopListResponse result = new ShopListResponse();
        // Values follow the placeholders in the text: two for the routing dates, one for the log
        // day, the staff and shop, then two for the plan dates.
        Cursor c = rawQuery(sql.toString(), new String[] { day, day, day, staffId, shopId, day, day });
        try {
            while (c.moveToNext()) {
                ShopItem item = new ShopItem();
                String code = CursorUtils.getString(c, "SHORT_CODE");
                item.customer.customerCode = StringUtils.isNullOrEmpty(code)
                        ? CursorUtils.getString(c, "CUSTOMER_CODE") : code;
                item.customer.customerName = CursorUtils.getString(c, "CUSTOMER_NAME");
                item.customer.address = CursorUtils.getString(c, "ADDRESS");
                // staffId and shopId must be decimal numbers here, or Long.parseLong throws
                // NumberFormatException; the finally block still closes the cursor.
                item.customer.staffId = Long.parseLong(staffId);
                item.customer.shopId = Long.parseLong(shopId);
                item.latitude = CursorUtils.getDouble(c, "LAT");
                item.longitude = CursorUtils.getDouble(c, "LNG");
                String start = CursorUtils.getString(c, "START_TIME");
                String end = CursorUtils.getString(c, "END_TIME");
                item.visited = start != null;
                item.visitedTime = start;
                item.startTime = start != null && start.length() >= 16 ? start.substring(11, 16) : start;
                item.endTime = end != null && end.length() >= 16 ? end.substring(11, 16) : end;
                result.items.add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** Adds the cursor's row to the report; the rows show the supervisor's code too. */
    private static void addDayRow(ShopDayReport report, Cursor c) {
        report.addRow(c, 0);
        // The code is set on the list's last row, so it lands on this cursor's row only if addRow
        // has just appended exactly one row.
        report.rows.get(report.rows.size() - 1).supervisorCode = CursorUtils.getString(c, "MA_GSNPP");
    }

    /**
     * Code 205: the staff directly under "staffId" who work in the shop "shopId" or whose staff
     * do, by code.
     */
    public GsnppContainer getShopSupervisors(String shopId, String staffId) {
        GsnppContainer result = new GsnppContainer();
        // Rows come one per staff and distributor, ordered by shop code, so a staff who works at
        // several distributors appears several times.
        Cursor c = queryStaffShops(shopId, staffId);
        try {
            while (c.moveToNext()) {
                GsnppContainer.Gsnpp staff = result.newItem();
                staff.staffId = CursorUtils.getString(c, "STAFF_ID");
                staff.staffCode = CursorUtils.getString(c, "STAFF_CODE");
                staff.staffName = CursorUtils.getString(c, "STAFF_NAME");
                staff.shopId = CursorUtils.getString(c, "SHOP_ID");
                staff.id = staff.staffId;
                staff.code = staff.staffCode;
                staff.name = staff.staffName;
                // Each staff is kept once, with the first distributor met. The inner loop checks
                // every listed staff without stopping early, so the cost grows with the square of
                // the list size.
                boolean listed = false;
                for (GsnppContainer.Gsnpp other : result.staffs) {
                    listed |= other.staffId.equals(staff.staffId);
                }
                if (!listed) {
                    result.staffs.add(staff);
                }
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Code 206: today's progress of each staff of the shop "shopId" under the managers in the comma
     * separated list staffOwnerIds: the plan, done, approved and pending amounts and quantities of
     * their customers (RPT_STAFF_SALE_DETAIL rows of object type 1) summed.
     */
    public ShopDayReport getStaffDayProgress(String shopId, String staffOwnerIds, String today) {
        ArrayList<String> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT SH.SHOP_ID AS ID_NPP, SH.SHOP_CODE AS MA_NPP, SH.SHOP_NAME AS TEN_NPP, ");
        sql.append("  GS.STAFF_ID AS ID_GSNPP, GS.STAFF_CODE AS MA_GSNPP, GS.STAFF_NAME AS TEN_GSNPP, ");
        sql.append("  NV.STAFF_ID AS ID_NV, NV.STAFF_CODE AS MA_NV, NV.STAFF_NAME AS TEN_NV, ");
        sql.append(DAY_SUMS);
        // Rows start from the parent map, so a staff appears once for each listed manager they sit
        // under. Grouping by manager and staff keeps those rows apart.
        sql.append("FROM PARENT_STAFF_MAP PS JOIN STAFF GS ON GS.STAFF_ID = PS.PARENT_STAFF_ID ");
        // The shop is bound first, then the date, then the manager ids, in the order their
        // placeholders appear in the text.
        sql.append("JOIN STAFF NV ON NV.STAFF_ID = PS.STAFF_ID AND NV.STATUS = 1 AND NV.SHOP_ID = ? ");
        params.add(shopId);
        sql.append("JOIN SHOP SH ON SH.SHOP_ID = NV.SHOP_ID ");
        sql.append("LEFT JOIN RPT_STAFF_SALE_DETAIL R ON R.OBJECT_TYPE = 1 AND R.OBJECT_ID = NV.STAFF_ID ");
        sql.append("  AND R.SHOP_ID = NV.SHOP_ID AND SUBSTR(R.SALE_DATE, 1, 10) = ? ");
        params.add(today);
        // appendOwnerStaffFilter writes the WHERE, GROUP BY and ORDER BY clauses, so it must be
        // the last thing appended.
        appendOwnerStaffFilter(sql, params, staffOwnerIds);
        ShopDayReport report = new ShopDayReport();
        Cursor c = rawQuery(sql.toString(), params);
        try {
            while (c.moveToNext()) {
                addDayRow(report, c);
            }
        } finally {
            c.close();
        }
        report.total = report.rows.size();
        return report;
    }

    /** The month's figures of the row (MONTH_SUMS), with the share done and what remains. */
    private static void fillMonthFigures(NppMonthSummary row, Cursor c) {
        row.planAmount = CursorUtils.getDouble(c, "AMOUNT_PLAN");
        row.doneAmount = CursorUtils.getDouble(c, "AMOUNT");
        row.approvedAmount = CursorUtils.getDouble(c, "AMOUNT_APPROVED");
        // Remaining work never drops below zero, and progress is a percentage that is 0 when there
        // is no plan. For example, plan 200 and done 50 give remain 150 and progress 25.
        row.remainAmount = Math.max(0, row.planAmount - row.doneAmount);
        row.progressAmount = row.planAmount > 0 ? row.doneAmount * 100 / row.planAmount : 0;
        row.planQuantity = CursorUtils.getLong(c, "QUANTITY_PLAN");
        row.doneQuantity = CursorUtils.getLong(c, "QUANTITY");
        row.approvedQuantity = CursorUtils.getLong(c, "QUANTITY_APPROVED");
        row.remainQuantity = Math.max(0, row.planQuantity - row.doneQuantity);
        // Multiplying by 100.0 forces floating division of the long counts: done 1 of plan 3 gives
        // 33.33 and not 0.
        row.progressQuantity = row.planQuantity > 0 ? row.doneQuantity * 100.0 / row.planQuantity : 0;
        copyMonthFigures(row);
    }

    /** The figures again under the names the tables' rows and totals read. */
    private static void copyMonthFigures(NppMonthSummary row) {
        // The int casts drop the fraction, so 33.9 becomes 33, and a double above the int range
        // becomes Integer.MAX_VALUE.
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
    }

    /**
     * Code 213: the month's progress so far of each staff of the shop "shopId" under the managers
     * in the comma separated list staffOwnerIds (the manager in fullName, the staff in nppNames),
     * and their total.
     */
    public MonthProgressReport getStaffMonthProgress(String shopId, String staffOwnerIds, String today) {
        ArrayList<String> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT SH.SHOP_ID, SH.SHOP_CODE, SH.SHOP_NAME, GS.STAFF_NAME AS MANAGER_NAME, ");
        sql.append("  NV.STAFF_ID, NV.STAFF_CODE, NV.STAFF_NAME, ");
        sql.append(MONTH_SUMS);
        sql.append("FROM PARENT_STAFF_MAP PS JOIN STAFF GS ON GS.STAFF_ID = PS.PARENT_STAFF_ID ");
        sql.append("JOIN STAFF NV ON NV.STAFF_ID = PS.STAFF_ID AND NV.STATUS = 1 AND NV.SHOP_ID = ? ");
        params.add(shopId);
        sql.append("JOIN SHOP SH ON SH.SHOP_ID = NV.SHOP_ID ");
        sql.append("LEFT JOIN RPT_STAFF_SALE_DETAIL R ON R.OBJECT_TYPE = 1 AND R.OBJECT_ID = NV.STAFF_ID ");
        sql.append("  AND R.SHOP_ID = NV.SHOP_ID AND SUBSTR(R.SALE_DATE, 1, 10) = ? ");
        params.add(today);
        appendOwnerStaffFilter(sql, params, staffOwnerIds);
        MonthProgressReport report = new MonthProgressReport();
        Cursor c = rawQuery(sql.toString(), params);
        try {
            while (c.moveToNext()) {
                NppMonthSummary row = new NppMonthSummary();
                row.shopId = CursorUtils.getLong(c, "SHOP_ID");
                row.shortName = CursorUtils.getString(c, "SHOP_CODE");
                // the detail table's columns are the manager (shopName) and the staff (supervisorName)
                row.fullName = CursorUtils.getString(c, "MANAGER_NAME");
                row.shopName = row.fullName;
                row.staffId = CursorUtils.getLong(c, "STAFF_ID");
                row.staffIds = String.valueOf(row.staffId);
                row.nppNames = CursorUtils.getString(c, "STAFF_NAME");
                row.supervisorName = row.nppNames;
                fillMonthFigures(row, c);
                report.rows.add(row);
            }
        } finally {
            c.close();
        }
        // The total sums the raw figures and then works out remain and progress from those sums,
        // not from the rows. Rows of plan 100 with done 150 and plan 100 with done 0 give a total
        // remain of 50 and a progress of 75, although the rows' own remains add up to 100.
        NppMonthSummary total = new NppMonthSummary();
        for (NppMonthSummary row : report.rows) {
            total.planAmount += row.planAmount;
            total.doneAmount += row.doneAmount;
            total.approvedAmount += row.approvedAmount;
            total.planQuantity += row.planQuantity;
            total.doneQuantity += row.doneQuantity;
            total.approvedQuantity += row.approvedQuantity;
        }
        total.remainAmount = Math.max(0, total.planAmount - total.doneAmount);
        total.progressAmount = total.planAmount > 0 ? total.doneAmount * 100 / total.planAmount : 0;
        total.remainQuantity = Math.max(0, total.planQuantity - total.doneQuantity);
        total.progressQuantity = total.planQuantity > 0 ? total.doneQuantity * 100.0 / total.planQuantity : 0;
        copyMonthFigures(total);
        report.total = total;
        return report;
    }

    /**
     * Code 233: a page of 10 (the page number "page", 0 for the first) of the customers of the
     * staff "staffId" in the display programme "displayProgramId", with their level and results
     * (RPT_DISPLAY_PROGRAM), and the count of all of them.
     */
    public ProgramDetailResponse getProgramCustomers(String displayProgramId, int staffId, int page) {
        // The FROM and WHERE text is shared by the count and the page query, so both see the same
        // rows.
        String from = " FROM RPT_DISPLAY_PROGRAM RDP JOIN DISPLAY_PROGRAM DP ON DP.DISPLAY_PROGRAM_ID = RDP.DISPLAY_PROGRAM_ID"
                + " LEFT JOIN CUSTOMER CT ON CT.CUSTOMER_ID = RDP.CUSTOMER_ID"
                + " WHERE RDP.DISPLAY_PROGRAM_ID = ? AND RDP.STAFF_ID = ?";
        ArrayList<String> params = new ArrayList<>();
        params.add(displayProgramId);
        params.add(String.valueOf(staffId));
        ProgramDetailResponse result = new ProgramDetailResponse();
        // The count runs first with two params. The offset is appended to the same list
        // afterwards, so the page query binds three.
        Cursor c = rawQuery("SELECT COUNT(*)" + from, params);
        try {
            result.total = c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
        // The offset comes from the page number: page 0 and page 1 both give 0, and page 3 gives
        // 20.
        params.add(String.valueOf(Math.max(0, page - 1) * 10));
        c = rawQuery("SELECT RDP.*, CT.SHORT_CODE AS CUSTOMER_CODE, CT.CUSTOMER_NAME, IFNULL(CT.ADDRESS, CT.STREET) AS CUSTOMER_ADDRESS,"
                + " DP.DISPLAY_PROGRAM_CODE, DP.DISPLAY_PROGRAM_NAME, DP.TYPE AS DISPLAY_PROGRAM_TYPE" + from
                + " ORDER BY CT.SHORT_CODE, CT.CUSTOMER_NAME LIMIT 10 OFFSET ?", params);
        try {
            while (c.moveToNext()) {
                DisplayProgramItem item = new DisplayProgramItem();
                item.load(c);
                result.items.add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Code 380: a page of 10 ("page", from 1) of the things to do (SUP_TRAINING_ISSUE) of the
     * training plan "supTrainingPlanId", newest first, and their count when "getTotalPage".
     */
    public VisitListData getTrainingIssues(long planId, int page, boolean getTotalPage) {
        VisitListData result = new VisitListData();
        String[] plan = { String.valueOf(planId) };
        if (getTotalPage) {
            Cursor total = rawQuery("SELECT COUNT(*) FROM SUP_TRAINING_ISSUE WHERE SUP_TRAINING_PLAN_ID = ?", plan);
            try {
                result.setTotal(total.moveToFirst() ? total.getInt(0) : 0);
            } finally {
                total.close();
            }
        }
        // Ties on CREATE_DATE are broken by id, so each row keeps one place across pages.
        // DUE_DATE_VIEW shows the due date as dd/MM/yyyy, and the offset follows the same rule as
        // above: page 2 gives 10.
        Cursor c = rawQuery("SELECT SUP_TRAINING_ISSUE_ID, ISSUE, JOB_CONTENT, EXECUTE_STAFF_ID, EXECUTE_ROLE, DUE_DATE, "
                + "STRFTIME('%d/%m/%Y', DUE_DATE) AS DUE_DATE_VIEW, COMPLETE_DATE, STATUS FROM SUP_TRAINING_ISSUE "
                + "WHERE SUP_TRAINING_PLAN_ID = ? ORDER BY CREATE_DATE DESC, SUP_TRAINING_ISSUE_ID DESC LIMIT 10 OFFSET ?",
                new String[] { plan[0], String.valueOf(Math.max(0, page - 1) * 10) });
        try {
            while (c.moveToNext()) {
                TrainingIssue issue = new TrainingIssue();
                issue.loadFromCursor(c);
                // Each issue takes the plan id from the argument, not from the row.
                issue.setPlanId(planId);
                result.getRows().add(issue);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** Code 254: the active staff directly under "staffId", by code (id, code and "code - name"). */
    public ArrayList<SpinnerItem> getDirectStaff(String staffId) {
        ArrayList<SpinnerItem> result = new ArrayList<>();
        Cursor c = rawQuery("SELECT ST.STAFF_ID, ST.STAFF_CODE, ST.STAFF_NAME, ST.SHOP_ID FROM PARENT_STAFF_MAP PS "
                + "JOIN STAFF ST ON ST.STAFF_ID = PS.STAFF_ID AND ST.STATUS = 1 "
                + "WHERE PS.PARENT_STAFF_ID = ? AND PS.STATUS = 1 ORDER BY ST.STAFF_CODE", new String[] { staffId });
        try {
            while (c.moveToNext()) {
                SpinnerItem staff = new SpinnerItem();
                // The id column is read as text for id and value, and as an int for staffId.
                staff.id = c.getString(0);
                staff.staffId = c.getInt(0);
                staff.value = staff.id;
                staff.code = c.getString(1);
                staff.fullName = c.getString(2);
                staff.name = staff.code + " - " + staff.fullName;
                staff.shopId = c.getString(3);
                result.add(staff);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Code 474: the attendance of the staff of the shop "shopId" under the supervisor "staffId":
     * the shop's attendance settings (SHOP_PARAM codes CC*: the from and to times, then
     * CC_DISTANCE), the shop's position, and each staff's positions of the day "today"
     * (ACTION_LOG, "yyyy-MM-dd HH:mm") with their distance from the shop in metres; a staff with
     * none gets one row without a time. pairs fills the choice of supervisors and shops.
     */
    public AttendanceResponse getStaffAttendance(String shopId, String staffId, String today,
            ArrayList<StaffShopInfo> pairs) {
        AttendanceResponse result = new AttendanceResponse();
        // The list passed in is stored as it is, without a copy.
        result.staffList = pairs;
        // CODE LIKE '%CC_DISTANCE%' evaluates to 0 or 1, so the distance setting sorts after the
        // others, which sort by VALUE as text.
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
        c = rawQuery("SELECT LAT, LNG FROM SHOP WHERE SHOP_ID = ?", new String[] { shopId });
        try {
            // Without a shop row, the shop position keeps its defaults and location stays unset.
            // Distances below are then measured from those defaults.
            if (c.moveToFirst()) {
                result.shopPosition.lat = c.getDouble(0);
                result.shopPosition.lng = c.getDouble(1);
                result.location = new GeoPoint(result.shopPosition.lat, result.shopPosition.lng);
            }
        } finally {
            c.close();
        }
        // The LEFT JOIN gives one row for each positioned log of the day, so a staff appears once
        // per position. A staff with no such log appears once with a NULL time, and START_TIME is
        // cut to yyyy-MM-dd HH:mm.
        c = rawQuery("SELECT ST.STAFF_ID, ST.STAFF_CODE, ST.STAFF_NAME, ST.SHOP_ID, SUBSTR(AL.START_TIME, 1, 16), AL.LAT, AL.LNG"
                + " FROM PARENT_STAFF_MAP PS JOIN STAFF ST ON ST.STAFF_ID = PS.STAFF_ID AND ST.STATUS = 1 AND ST.SHOP_ID = ?"
                + " LEFT JOIN ACTION_LOG AL ON AL.STAFF_ID = ST.STAFF_ID AND SUBSTR(AL.START_TIME, 1, 10) = ?"
                + " AND AL.LAT > 0 AND AL.LNG > 0"
                + " WHERE PS.PARENT_STAFF_ID = ? AND PS.STATUS = 1 ORDER BY ST.STAFF_CODE, AL.START_TIME",
                new String[] { shopId, today, staffId });
        try {
            while (c.moveToNext()) {
                AttendanceItem item = new AttendanceItem();
                item.staffId = c.getInt(0);
                item.staffCode = c.getString(1);
                item.staffName = c.getString(2);
                item.shopId = c.getInt(3);
                // A NULL time becomes an empty string. Only a row with a time gets a position and
                // a distance.
                item.attendanceTime = c.isNull(4) ? "" : c.getString(4);
                if (!c.isNull(4)) {
                    item.attendancePosition.lat = c.getDouble(5);
                    item.attendancePosition.lng = c.getDouble(6);
                    // The distance to the shop is rounded to whole metres and stored as an int.
                    item.distance = (int) Math.round(DialogUtils.distanceBetween(
                            new GeoPoint(item.attendancePosition.lat, item.attendancePosition.lng),
                            new GeoPoint(result.shopPosition.lat, result.shopPosition.lng)));
                }
                result.items.add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** Code 474: the supervisors under "staffId" with the distributors under "shopId", as the choice of the attendance list. */
    public ArrayList<StaffShopInfo> getStaffShopInfos(String shopId, String staffId) {
        ArrayList<StaffShopInfo> result = new ArrayList<>();
        Cursor c = queryStaffShops(shopId, staffId);
        try {
            while (c.moveToNext()) {
                StaffShopInfo info = new StaffShopInfo();
                info.fillFromCursor(c);
                info.status = 1;
                result.add(info);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * The active staff of the shop shopId, those directly under staffOwnerId (PARENT_STAFF_MAP,
     * one id or a comma list) unless staffOwnerId is null, with their manager; by code when byCode.
     */
    public GsnppContainer getShopStaffOf(String shopId, String staffOwnerId, boolean byCode) {
        ArrayList<String> params = new ArrayList<>();
        // The LEFT JOINs keep staff with no active parent map, whose owner columns are then NULL.
        // A staff with several active parents appears once for each parent.
        StringBuilder sql = new StringBuilder("SELECT ST.STAFF_ID, ST.STAFF_CODE, ST.STAFF_NAME, ST.SHOP_ID,"
                + " PS.PARENT_STAFF_ID, OW.STAFF_CODE, OW.STAFF_NAME FROM STAFF ST"
                + " LEFT JOIN PARENT_STAFF_MAP PS ON PS.STAFF_ID = ST.STAFF_ID AND PS.STATUS = 1"
                + " LEFT JOIN STAFF OW ON OW.STAFF_ID = PS.PARENT_STAFF_ID"
                + " WHERE ST.SHOP_ID = ? AND ST.STATUS = 1");
        params.add(shopId);
        // The owner condition is in WHERE and tests PS, so when a list is given, staff without a
        // matching parent row drop out of the result.
        if (staffOwnerId != null) {
            sql.append(" AND PS.PARENT_STAFF_ID IN (");
            String[] owners = staffOwnerId.split(",");
            for (int i = 0; i < owners.length; i++) {
                sql.append(i == 0 ? "?" : ", ?");
                params.add(owners[i].trim());
            }
            sql.append(")");
        }
        // Without byCode no ORDER BY is added, so the row order is whatever SQLite returns.
        sql.append(byCode ? " ORDER BY ST.STAFF_CODE" : "");
        GsnppContainer result = new GsnppContainer();
        Cursor c = rawQuery(sql.toString(), params);
        try {
            while (c.moveToNext()) {
                GsnppContainer.Gsnpp staff = result.newItem();
                staff.staffId = c.getString(0);
                staff.staffCode = c.getString(1);
                staff.staffName = c.getString(2);
                staff.shopId = c.getString(3);
                staff.staffOwnerId = c.getString(4);
                staff.staffOwnerCode = c.getString(5);
                staff.staffOwnerName = c.getString(6);
                staff.ownerCode = staff.staffOwnerCode;
                staff.id = staff.staffId;
                staff.code = staff.staffCode;
                staff.name = staff.staffName;
                result.items.add(staff);
            }
        } finally {
            c.close();
        }
        // staffs ends up holding the same objects as items.
        result.staffs.addAll(result.items);
        return result;
    }

    /**
     * Code 222: for each staff directly under "staffId" and each distributor where they or their
     * staff sell (any shop: SUB is not used), the active customers of that shop on the routes of
     * their staff (VISIT_PLAN, ROUTING_CUSTOMER), those with an order this month
     * (SALE_ORDER) and those without. The shop's code stands as its name: the detail screen lists
     * the shops by it.
     */
    public com.jalrolix.dmscore.model.report.NotPsdsReport getNotPsdsReport(String staffId) {
        StringBuilder sql = new StringBuilder();
        sql.append(STAFF_UNDER);
        sql.append("SELECT SH.SHOP_ID, SH.SHOP_CODE, SH.SHOP_NAME, CH.STAFF_ID, CH.STAFF_CODE, CH.STAFF_NAME, ");
        // The visit plan and routing joins repeat a customer once for each route or plan, so both
        // counts use DISTINCT. A customer of another shop is left NULL by the join and is not
        // counted.
        sql.append("  COUNT(DISTINCT CT.CUSTOMER_ID) AS CUSTOMER_COUNT, ");
        sql.append("  COUNT(DISTINCT CASE WHEN EXISTS (SELECT 1 FROM SALE_ORDER SO WHERE SO.CUSTOMER_ID = CT.CUSTOMER_ID ");
        // A customer counts as ordering when any of their SALE_ORDER rows is dated on or after the
        // first day of the current local month.
        sql.append("    AND date(SO.ORDER_DATE) >= date('now', 'localtime', 'start of month')) THEN CT.CUSTOMER_ID END) AS PSDS_COUNT ");
        sql.append(STAFF_SHOPS);
        sql.append("LEFT JOIN VISIT_PLAN VP ON VP.STAFF_ID = MS.STAFF_ID AND VP.STATUS = 1 ");
        sql.append("LEFT JOIN ROUTING_CUSTOMER RTC ON RTC.ROUTING_ID = VP.ROUTING_ID AND RTC.STATUS = 1 ");
        sql.append("LEFT JOIN CUSTOMER CT ON CT.CUSTOMER_ID = RTC.CUSTOMER_ID AND CT.STATUS = 1 AND CT.SHOP_ID = SH.SHOP_ID ");
        sql.append("GROUP BY SH.SHOP_ID, CH.STAFF_ID ORDER BY SH.SHOP_CODE, CH.STAFF_CODE");
        com.jalrolix.dmscore.model.report.NotPsdsReport report = new com.jalrolix.dmscore.model.report.NotPsdsReport();
        Cursor c = rawQuery(sql.toString(), new String[] { "", staffId, staffId });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.NotPsdsReport.NotPsdsReportItem item = new com.jalrolix.dmscore.model.report.NotPsdsReport.NotPsdsReportItem();
                item.shopId = CursorUtils.getString(c, "SHOP_ID");
                item.shopCode = CursorUtils.getString(c, "SHOP_CODE");
                item.shopName = item.shopCode;
                item.nppName = CursorUtils.getString(c, "SHOP_NAME");
                item.id = CursorUtils.getString(c, "STAFF_ID");
                item.code = CursorUtils.getString(c, "STAFF_CODE");
                item.name = CursorUtils.getString(c, "STAFF_NAME");
                item.staffName = item.name;
                item.supervisorName = item.name;
                int customers = CursorUtils.getInt(c, "CUSTOMER_COUNT");
                int psds = CursorUtils.getInt(c, "PSDS_COUNT");
                item.customerCount = String.valueOf(customers);
                item.psdsCount = String.valueOf(psds);
                // The non-ordering count is the difference: 12 customers with 5 ordering give 7.
                item.nonPsdsCount = String.valueOf(customers - psds);
                report.items.add(item);
            }
        } finally {
            c.close();
        }
        // shops refers to the same list as items.
        report.shops = report.items;
        return report;
    }

    /**
     * Code 185: each sales person under each staff directly under "staffId", by distributor (the
     * shop "shopId" or one below it), with the sales person's visits of the day "today"
     * (ACTION_LOG, yyyy-MM-dd) and the supervisor's that day at the customers of the sales
     * person's routes or visits. A supervisor's visit where the sales person was not is
     * GSNPP_VISITED_BUT_NVBH, one off the sales person's route of the day (dayOfWeek: Monday 2 to
     * Sunday 8) WRONG_PLAN; a sales person's visit without the supervisor NVBH_VISITED_BUT_GSNPP.
     * The counts are those of the popups: the supervisor's visits, all rows, the differing rows.
     */
    public RouteData getRouteSupervision(String shopId, String staffId, int dayOfWeek, String today) {
        StringBuilder sql = new StringBuilder();
        sql.append(STAFF_UNDER);
        sql.append("SELECT DISTINCT SH.SHOP_ID, SH.SHOP_CODE, CH.STAFF_ID AS GS_ID, CH.STAFF_CODE AS GS_CODE, ");
        sql.append("  CH.STAFF_NAME AS GS_NAME, MS.STAFF_ID, MS.STAFF_CODE, MS.STAFF_NAME ");
        sql.append(STAFF_SHOPS);
        // Dropping the rows where STAFF_ID equals CHILD_ID removes MEMBER's self pairs. What
        // remains is the staff one level below each direct staff.
        sql.append("WHERE SH.SHOP_ID IN (SELECT SHOP_ID FROM SUB) AND M.STAFF_ID <> M.CHILD_ID ");
        sql.append("ORDER BY SH.SHOP_CODE, CH.STAFF_CODE, MS.STAFF_CODE");
        RouteData result = new RouteData();
        // Each output row runs the two visit queries below, so the work grows with the number of
        // sales persons listed.
        Cursor c = rawQuery(sql.toString(), new String[] { shopId, staffId, staffId });
        try {
            while (c.moveToNext()) {
                RouteData.RouteItem item = new RouteData.RouteItem();
                item.shopId = CursorUtils.getString(c, "SHOP_ID");
                item.shopCode = CursorUtils.getString(c, "SHOP_CODE");
                item.npCode = item.shopCode;
                item.gsnppCode = CursorUtils.getString(c, "GS_CODE");
                item.gsnppName = CursorUtils.getString(c, "GS_NAME");
                item.staffId = CursorUtils.getString(c, "STAFF_ID");
                item.staffCode = CursorUtils.getString(c, "STAFF_CODE");
                item.staffName = CursorUtils.getString(c, "STAFF_NAME");
                item.nvbhCode = item.staffCode;
                item.nvbhName = item.staffName;
                // dayOfWeek 2 picks MONDAY and 8 picks SUNDAY. Outside 2 to 8 no day column is
                // added, and a customer on any route day counts as on plan.
                String routeDay = dayOfWeek >= 2 && dayOfWeek <= 8 ? DAY_COLUMNS[dayOfWeek - 2] : null;
                // The last column is 1 when the customer is on the sales person's routes, limited
                // to that day when a day is given. The template binds the route owner, the
                // visiting staff and the day, in that order.
                String visits = "SELECT AL.CUSTOMER_ID, C.CUSTOMER_NAME, IFNULL(C.ADDRESS, C.STREET), AL.START_TIME, AL.END_TIME, "
                        + "  EXISTS (SELECT 1 FROM VISIT_PLAN VP JOIN ROUTING_CUSTOMER RC ON RC.ROUTING_ID = VP.ROUTING_ID "
                        + "    AND RC.STATUS = 1" + (routeDay == null ? "" : " AND RC." + routeDay + " = 1")
                        + "    WHERE VP.STAFF_ID = ? AND VP.STATUS = 1 AND RC.CUSTOMER_ID = AL.CUSTOMER_ID) "
                        + "FROM ACTION_LOG AL JOIN CUSTOMER C ON C.CUSTOMER_ID = AL.CUSTOMER_ID "
                        + "WHERE AL.STAFF_ID = ? AND AL.OBJECT_TYPE = 0 AND SUBSTR(AL.START_TIME, 1, 10) = ? ";
                // For the sales person's own visits, the route owner and the visitor are the same
                // staff.
                readVisits(item.nvbhVisits, rawQuery(visits + "ORDER BY AL.START_TIME",
                        new String[] { item.staffId, item.staffId, today }));
                // The supervisor's visits are limited to customers on the sales person's routes or
                // visited by them that day. The six values are the template's three, then the
                // route owner for the first IN list, then the sales person and the day for the
                // second.
                readVisits(item.gsnppVisits, rawQuery(visits + "AND (AL.CUSTOMER_ID IN (SELECT RC.CUSTOMER_ID "
                        + "  FROM VISIT_PLAN VP JOIN ROUTING_CUSTOMER RC ON RC.ROUTING_ID = VP.ROUTING_ID AND RC.STATUS = 1 "
                        + "  WHERE VP.STAFF_ID = ? AND VP.STATUS = 1) OR AL.CUSTOMER_ID IN (SELECT A.CUSTOMER_ID "
                        + "  FROM ACTION_LOG A WHERE A.STAFF_ID = ? AND A.OBJECT_TYPE = 0 AND SUBSTR(A.START_TIME, 1, 10) = ?)) "
                        + "ORDER BY AL.START_TIME", new String[] { item.staffId, CursorUtils.getString(c, "GS_ID"), today,
                        item.staffId, item.staffId, today }));
                // Each of the sales person's visits adds 1 to timekeepingCount, and 1 to
                // visitCount when indexOfCustomer does not return above 0 for the supervisor's
                // list. Either way the visit's status is replaced here, including a WRONG_PLAN set
                // by readVisits.
                for (RouteData.RouteItem.RouteVisitInfo visit : item.nvbhVisits) {
                    boolean together = item.indexOfCustomer(visit.customerId, item.gsnppVisits) > 0;
                    visit.status = together ? 0 : RouteData.RouteStatus.NVBH_VISITED_BUT_GSNPP;
                    item.timekeepingCount++;
                    item.visitCount += together ? 0 : 1;
                }
                // A supervisor visit for which indexOfCustomer returns 0 in the sales person's
                // list adds to both counts. Any other visit keeps its status and adds to
                // visitCount only when readVisits marked it WRONG_PLAN.
                for (RouteData.RouteItem.RouteVisitInfo visit : item.gsnppVisits) {
                    if (item.indexOfCustomer(visit.customerId, item.nvbhVisits) == 0) {
                        visit.status = RouteData.RouteStatus.GSNPP_VISITED_BUT_NVBH;
                        item.timekeepingCount++;
                        item.visitCount++;
                    } else if (visit.status == RouteData.RouteStatus.WRONG_PLAN) {
                        item.visitCount++;
                    }
                }
                // onRouteCount is the number of supervisor visits.
                item.onRouteCount = item.gsnppVisits.size();
                result.items.add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** Reads the visits of getRouteSupervision's query; a visit off the route of the day is WRONG_PLAN. */
    private static void readVisits(ArrayList<RouteData.RouteItem.RouteVisitInfo> visits, Cursor c) {
        // The method owns the cursor it is given and always closes it, so callers pass rawQuery's
        // result straight in.
        try {
            while (c.moveToNext()) {
                RouteData.RouteItem.RouteVisitInfo visit = new RouteData.RouteItem.RouteVisitInfo();
                visit.customerId = c.getLong(0);
                visit.customerName = c.getString(1);
                visit.address = c.getString(2);
                visit.startTime = c.getString(3) != null && c.getString(3).length() >= 16 ? c.getString(3).substring(11, 16) : c.getString(3);
                visit.endTime = c.getString(4) != null && c.getString(4).length() >= 16 ? c.getString(4).substring(11, 16) : c.getString(4);
                // Column 5 is the EXISTS flag: 1 gives status 0, and anything else gives
                // WRONG_PLAN.
                visit.status = c.getInt(5) == 1 ? 0 : RouteData.RouteStatus.WRONG_PLAN;
                visits.add(visit);
            }
        } finally {
            c.close();
        }
    }

    /**
     * Code 208: the staff directly under "staffId" (getShopSupervisors) for the training plan, each
     * with today's date as planDate when "staffId" plans to train one of their staff today
     * (SUP_TRAINING_PLAN), and the plans of this month by date (yyyy-MM-dd) with that supervisor.
     */
    public com.jalrolix.dmscore.model.report.GsnppPlanListResponse getTrainingPlanStaff(String shopId, String staffId) {
        com.jalrolix.dmscore.model.report.GsnppPlanListResponse result = new com.jalrolix.dmscore.model.report.GsnppPlanListResponse();
        result.dayInfos = new java.util.HashMap<>();
        // The joins keep only plans whose trainee has an active manager who is in turn directly
        // under the planning staff; GS is that manager. The date window is the current local
        // month.
        Cursor c = rawQuery("SELECT substr(STP.TRAINING_DATE, 1, 10), GS.STAFF_ID, ST.STAFF_NAME, GS.STAFF_NAME"
                + " FROM SUP_TRAINING_PLAN STP JOIN STAFF ST ON ST.STAFF_ID = STP.STAFF_ID"
                + " JOIN PARENT_STAFF_MAP PS ON PS.STAFF_ID = STP.STAFF_ID AND PS.STATUS = 1"
                + " JOIN PARENT_STAFF_MAP PG ON PG.STAFF_ID = PS.PARENT_STAFF_ID AND PG.PARENT_STAFF_ID = STP.SUP_STAFF_ID"
                + "   AND PG.STATUS = 1 JOIN STAFF GS ON GS.STAFF_ID = PS.PARENT_STAFF_ID WHERE STP.SUP_STAFF_ID = ?"
                + " AND date(STP.TRAINING_DATE) >= date('now', 'localtime', 'start of month')"
                + " AND date(STP.TRAINING_DATE) < date('now', 'localtime', 'start of month', '+1 month')"
                + " ORDER BY STP.TRAINING_DATE", new String[] { staffId });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.GsnppPlanListResponse.DayInfo day = new com.jalrolix.dmscore.model.report.GsnppPlanListResponse.DayInfo();
                day.date = c.getString(0);
                day.staffId = c.getInt(1);
                day.name = c.getString(2);
                day.label = day.name;
                day.supervisorName = c.getString(3);
                // Entries are keyed by date and read in date order, so with several plans on one
                // day, the last row read replaces the others.
                result.dayInfos.put(day.date, day);
            }
        } finally {
            c.close();
        }
        // The lookup below finds today's plan only when getTodayString gives the same yyyy-MM-dd
        // text as the map's keys.
        String today = DateUtils.getTodayString();
        // getShopSupervisors lists each direct staff once, with the first distributor met for
        // them.
        for (GsnppContainer.Gsnpp staff : getShopSupervisors(shopId, staffId).staffs) {
            staff.staffOwnerId = staff.staffId;
            staff.staffOwnerCode = staff.staffCode;
            staff.staffOwnerName = staff.staffName;
            staff.planCode = staff.staffCode;
            com.jalrolix.dmscore.model.report.GsnppPlanListResponse.DayInfo day = result.dayInfos.get(today);
            // planDate is set only when today's plan belongs to this supervisor. The ids are
            // compared as text.
            staff.planDate = day != null && String.valueOf(day.staffId).equals(staff.staffId) ? day.date : null;
            result.container.gsnppList.add(staff);
        }
        return result;
    }

    /**
     * Code 218: one row per training day (TRAINING_PLAN_DETAIL with its RPT_STAFF_SALE_DETAIL rows, as
     * code 143 reads them) of each supervisor directly under the regional head "staffId", or of
     * gsnppStaffId alone when above 0, in the shop shopId or one below it when given; the
     * supervisors (getTrainingPlanStaff's list) too when getListGS.
     */
    public com.jalrolix.dmscore.model.report.TrainingPlanReport getTrainingPlanReport(int staffId, int gsnppStaffId, String shopId, boolean getListGS) {
        com.jalrolix.dmscore.model.report.TrainingPlanReport report = new com.jalrolix.dmscore.model.report.TrainingPlanReport();
        ArrayList<String> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        // There is one row per training day. It shows the latest sale date as dd/MM/yyyy and the
        // summed plan and sales. The customer counts rely on CASE giving NULL for customers that
        // don't qualify, and COUNT skips NULLs.
        sql.append("SELECT SH.SHOP_CODE, SH.SHOP_NAME, ST.STAFF_NAME, strftime('%d/%m/%Y', max(RSSD.SALE_DATE)), ");
        sql.append("  ifnull(SUM(RSSD.DAY_AMOUNT_PLAN), 0), ifnull(SUM(RSSD.DAY_AMOUNT), 0), COUNT(DISTINCT RSSD.CUSTOMER_ID), ");
        sql.append("  COUNT(DISTINCT CASE WHEN RSSD.DAY_AMOUNT > 0 THEN RSSD.CUSTOMER_ID END), ");
        sql.append("  COUNT(DISTINCT CASE WHEN RSSD.IS_NEW = 1 THEN RSSD.CUSTOMER_ID END), ");
        sql.append("  COUNT(DISTINCT CASE WHEN RSSD.IS_ON = 1 THEN RSSD.CUSTOMER_ID END), ");
        sql.append("  COUNT(DISTINCT CASE WHEN RSSD.IS_OR = 1 THEN RSSD.CUSTOMER_ID END), ");
        sql.append("  ifnull(TPD.SCORE, 0), GS.STAFF_ID, GS.STAFF_CODE, GS.STAFF_NAME ");
        sql.append("FROM RPT_STAFF_SALE_DETAIL RSSD ");
        sql.append("JOIN TRAINING_PLAN_DETAIL TPD ON TPD.TRAINING_PLAN_DETAIL_ID = RSSD.TRAINING_PLAN_DETAIL_ID AND TPD.STATUS IN (0, 1) ");
        sql.append("JOIN TRAINING_PLAN TP ON TP.TRAINING_PLAN_ID = TPD.TRAINING_PLAN_ID AND TP.STATUS = 1 ");
        // Only details whose supervisor is actively and directly under staffId are kept.
        sql.append("JOIN PARENT_STAFF_MAP PG ON PG.STAFF_ID = RSSD.PARENT_STAFF_ID AND PG.PARENT_STAFF_ID = ? AND PG.STATUS = 1 ");
        params.add(String.valueOf(staffId));
        sql.append("JOIN STAFF GS ON GS.STAFF_ID = RSSD.PARENT_STAFF_ID JOIN STAFF ST ON ST.STAFF_ID = RSSD.STAFF_ID ");
        sql.append("LEFT JOIN SHOP SH ON SH.SHOP_ID = RSSD.SHOP_ID WHERE 1 = 1 ");
        // A gsnppStaffId of 0 or below adds no supervisor condition.
        if (gsnppStaffId > 0) {
            sql.append("AND RSSD.PARENT_STAFF_ID = ? ");
            params.add(String.valueOf(gsnppStaffId));
        }
        if (shopId != null) {
            // The shop subtree is built inline, so its placeholder is bound after the
            // supervisor's. A null shopId adds no shop condition at all.
            sql.append("AND RSSD.SHOP_ID IN (WITH RECURSIVE SUB(SHOP_ID) AS (SELECT ? UNION SELECT S.SHOP_ID FROM SHOP S ");
            sql.append("  JOIN SUB ON S.PARENT_SHOP_ID = SUB.SHOP_ID) SELECT SHOP_ID FROM SUB) ");
            params.add(shopId);
        }
        sql.append("GROUP BY TPD.TRAINING_PLAN_DETAIL_ID ORDER BY max(RSSD.SALE_DATE) DESC, GS.STAFF_CODE");
        Cursor c = rawQuery(sql.toString(), params);
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.TrainingPlanReport.TrainingPlanReportRow row = new com.jalrolix.dmscore.model.report.TrainingPlanReport.TrainingPlanReportRow();
                row.code = c.getString(0);
                row.name = c.getString(1);
                row.salesmanName = c.getString(2);
                row.date = c.getString(3);
                row.planAmount = c.getDouble(4);
                row.amount = c.getDouble(5);
                row.kh = c.getInt(6);
                row.psds = c.getInt(7);
                row.moi = c.getInt(8);
                row.on = c.getInt(9);
                row.nt = c.getInt(10);
                row.point = c.getDouble(11);
                row.staffId = c.getInt(12);
                row.staffOwnerCode = c.getString(13);
                row.staffOwnerName = c.getString(14);
                report.rows.add(row);
            }
        } finally {
            c.close();
        }
        if (getListGS) {
            // getTrainingPlanStaff runs its own queries, after the report's cursor has been
            // closed.
            report.gsnppContainer = getTrainingPlanStaff(shopId, String.valueOf(staffId)).container;
        }
        return report;
    }

    /** The staff under the comma list of managers, grouped and ordered per manager and staff. */
    private static void appendOwnerStaffFilter(StringBuilder sql, ArrayList<String> params, String staffOwnerIds) {
        sql.append("WHERE PS.STATUS = 1 AND PS.PARENT_STAFF_ID IN (");
        // One placeholder is written per id, and each value is trimmed: "12, 15" gives IN (?, ?)
        // bound to 12 and 15.
        String[] owners = staffOwnerIds == null ? new String[0] : staffOwnerIds.split(",");
        for (int i = 0; i < owners.length; i++) {
            sql.append(i == 0 ? "?" : ", ?");
            params.add(owners[i].trim());
        }
        // With no ids the list reads IN (NULL), which matches no row. The report comes back empty
        // instead of the SQL failing on IN ().
        if (owners.length == 0) {
            sql.append("NULL");
        }
        sql.append(") GROUP BY GS.STAFF_ID, NV.STAFF_ID ORDER BY GS.STAFF_CODE, NV.STAFF_CODE");
    }
}
