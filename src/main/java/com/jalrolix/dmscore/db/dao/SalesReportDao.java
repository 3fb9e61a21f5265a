/*
 * Builds and runs the read-only report queries for sales, customer visits, supervisor training and
 * ASO targets against the SQLCipher database, and turns each result row into report model objects.
 * Each public query method reads its inputs from an Android Bundle. It appends SQL text to a
 * buffer and adds bind values to a parallel list in the same order as the ? markers, then runs the
 * query. The paged ASO, month and plan reports first count the unsorted SQL through PagedQuery,
 * then append an ORDER BY built from a SortState and fetch ten rows per page. Each ASO report row
 * triggers its own countAsoItems and product-map queries, and methods that open a cursor
 * themselves close it in a finally block.
 */
package com.jalrolix.dmscore.db.dao;

import com.jalrolix.dmscore.data.db.dao.ShopDao;
import android.annotation.TargetApi;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.CycleInfo;
import com.jalrolix.dmscore.training.entity.TrainingPlan;
import com.jalrolix.dmscore.training.model.CustomerVisitReport;
import com.jalrolix.dmscore.training.model.TrainingHistoryData;
import com.jalrolix.dmscore.model.report.AsoProduct;
import com.jalrolix.dmscore.model.report.AsoReport;
import com.jalrolix.dmscore.model.report.AsoReportItem;
import com.jalrolix.dmscore.model.report.CustomerMonthItem;
import com.jalrolix.dmscore.model.report.CustomerMonthReport;
import com.jalrolix.dmscore.model.report.CustomerSaleDetailItem;
import com.jalrolix.dmscore.model.report.CustomerSaleDetailList;
import com.jalrolix.dmscore.model.report.PlanItem;
import com.jalrolix.dmscore.model.report.PlanSummary;
import com.jalrolix.dmscore.util.CursorReader;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.OrderByBuilder;
import com.jalrolix.dmscore.view.control.table.SortState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Report DAO over the inherited tableName, columns, delete and drop SQL, database and rawQuery.
 * The constructor only fills in that inherited state, and the entity write hooks at the end do
 * nothing, so this class is used for reading.
 */
public class SalesReportDao extends BaseDao {
    /**
     * Day and month amount column names, each as total, PLAN, APPROVED and PENDING. The same names
     * appear as literal column names in getCustomerSaleDetails, which chooses between the
     * day-level total, approved and pending columns by its sysCalUnApproved flag.
     */
    public static final String DAY_AMOUNT = "DAY_AMOUNT";
    public static final String DAY_AMOUNT_PLAN = "DAY_AMOUNT_PLAN";
    public static final String DAY_AMOUNT_APPROVED = "DAY_AMOUNT_APPROVED";
    public static final String DAY_AMOUNT_PENDING = "DAY_AMOUNT_PENDING";
    public static final String MONTH_AMOUNT = "MONTH_AMOUNT";
    public static final String MONTH_AMOUNT_PLAN = "MONTH_AMOUNT_PLAN";
    public static final String MONTH_AMOUNT_APPROVED = "MONTH_AMOUNT_APPROVED";
    public static final String MONTH_AMOUNT_PENDING = "MONTH_AMOUNT_PENDING";

    public static final String DAY_QUANTITY = "DAY_QUANTITY";
    public static final String DAY_QUANTITY_PLAN = "DAY_QUANTITY_PLAN";
    public static final String DAY_QUANTITY_APPROVED = "DAY_QUANTITY_APPROVED";
    public static final String DAY_QUANTITY_PENDING = "DAY_QUANTITY_PENDING";
    public static final String MONTH_QUANTITY = "MONTH_QUANTITY";
    public static final String MONTH_QUANTITY_PLAN = "MONTH_QUANTITY_PLAN";
    public static final String MONTH_QUANTITY_APPROVED = "MONTH_QUANTITY_APPROVED";
    public static final String MONTH_QUANTITY_PENDING = "MONTH_QUANTITY_PENDING";

    /**
     * The _PACK quantity names are the only day and month names that the constructor places in the
     * columns array; the amount and plain quantity names above are not in it.
     */
    public static final String DAY_QUANTITY_PACK = "DAY_QUANTITY_PACK";
    public static final String DAY_QUANTITY_PLAN_PACK = "DAY_QUANTITY_PLAN_PACK";
    public static final String DAY_QUANTITY_APPROVED_PACK = "DAY_QUANTITY_APPROVED_PACK";
    public static final String DAY_QUANTITY_PENDING_PACK = "DAY_QUANTITY_PENDING_PACK";
    public static final String MONTH_QUANTITY_PACK = "MONTH_QUANTITY_PACK";
    public static final String MONTH_QUANTITY_PLAN_PACK = "MONTH_QUANTITY_PLAN_PACK";
    public static final String MONTH_QUANTITY_APPROVED_PACK = "MONTH_QUANTITY_APPROVED_PACK";
    public static final String MONTH_QUANTITY_PENDING_PACK = "MONTH_QUANTITY_PENDING_PACK";

    /**
     * Column names of RPT_STAFF_SALE_DETAIL. All of them except OBJECT_TYPE, OBJECT_ID and the
     * table name itself also appear in the constructor's columns array.
     */
    public static final String OBJECT_TYPE = "OBJECT_TYPE";
    public static final String OBJECT_ID = "OBJECT_ID";
    public static final String ID = "ID";
    public static final String STAFF_ID = "STAFF_ID";
    public static final String CUSTOMER_ID = "CUSTOMER_ID";
    public static final String SHOP_ID = "SHOP_ID";
    public static final String SALE_DATE = "SALE_DATE";
    public static final String AMOUNT_PLAN = "AMOUNT_PLAN";
    public static final String AMOUNT = "AMOUNT";
    public static final String AMOUNT_APPROVED = "AMOUNT_APPROVED";
    public static final String SCORE = "SCORE";
    public static final String IS_NEW = "IS_NEW";
    public static final String IS_ON = "IS_ON";
    public static final String IS_OR = "IS_OR";
    public static final String CREATE_DATE = "CREATE_DATE";
    public static final String UPDATE_DATE = "UPDATE_DATE";
    public static final String PARENT_STAFF_ID = "PARENT_STAFF_ID";
    public static final String WW_AMOUNT_PLAN = "WW_AMOUNT_PLAN";
    public static final String IS_KA = "IS_KA";
    /**
     * Table name. The constructor assigns the same literal to tableName instead of this constant,
     * so renaming one does not rename the other.
     */
    public static final String RPT_STAFF_SALE_DETAIL = "RPT_STAFF_SALE_DETAIL";

    /**
     * Binds the DAO to the database returned by SqlUtils.getInstance().getDatabase() and then runs
     * the same setup as the other constructor.
     */
    public SalesReportDao() {
        this(SqlUtils.getInstance().getDatabase());
    }

    public SalesReportDao(SQLiteDatabase database) {
        tableName = "RPT_STAFF_SALE_DETAIL";
        columns = new String[]{"ID", "STAFF_ID", "CUSTOMER_ID", "SHOP_ID", "SALE_DATE", "AMOUNT_PLAN", "AMOUNT",
                "AMOUNT_APPROVED", "SCORE", "IS_NEW", "IS_ON", "IS_OR", "DAY_QUANTITY_PACK", "DAY_QUANTITY_PLAN_PACK",
                "DAY_QUANTITY_APPROVED_PACK", "DAY_QUANTITY_PENDING_PACK", "MONTH_QUANTITY_PACK",
                "MONTH_QUANTITY_PLAN_PACK", "MONTH_QUANTITY_APPROVED_PACK", "MONTH_QUANTITY_PENDING_PACK",
                "CREATE_DATE", "UPDATE_DATE", "PARENT_STAFF_ID", "WW_AMOUNT_PLAN", "IS_KA"};
        // deleteAllSql and dropTableSql already hold text from the base class, and these lines
        // complete them by appending the table name and a semicolon. The appends happen once per
        // instance because they run only in this constructor.
        deleteAllSql = deleteAllSql + tableName + ";";
        dropTableSql = dropTableSql + tableName + ";";
        // The ShopDao, StaffDao and ExceptionDayDao instances that the report methods create
        // receive this same database, so their lookups and the report SQL read the same data.
        this.database = database;
    }

    /**
     * Dispatches on the int stored under getReportAsoType to one of four report builders and
     * passes the whole Bundle on. Any other value returns null, including the 0 that Bundle.getInt
     * gives for a missing key.
     */
    public AsoReport getAsoReport(Bundle data) throws Exception {
        int c = data.getInt("getReportAsoType");
        switch (c) {
            case 656:
                return getAsoReportType1(data);
            case 657:
                return getAsoReportType2(data);
            case 658:
                return getAsoReportType4(data);
            case 659:
                return getAsoReportType5(data);
            default:
                return null;

        }
    }

    /**
     * Builds one page of the per-route ASO report for ASO_IMPLEMENT rows of object type 5. For
     * each route and staff pair it counts how many items have a positive plan (PLAN) and how many
     * reached it (DONE). It reads page, getTotalPage, staffId, shopId, intentGetShopData, cycleId
     * and sortData from the Bundle. Each result row then runs three countAsoItems calls and one
     * getProductInfoAsoMap call with product type 3.
     */
    public AsoReport getAsoReportType5(Bundle data) throws Exception {
        AsoReport view = new AsoReport();
        int page = data.getInt("page");
        boolean getTotalPage = data.getBoolean("getTotalPage");
        String staffId = data.getString("staffId");
        String shopId = data.getString("shopId");
        boolean intentGetShopData = data.getBoolean("intentGetShopData");

        final ShopDao sDao = new ShopDao(database);
        // When intentGetShopData is set, the shops for shopId are loaded into view.shops and the
        // report switches to the first shop returned. If the list is empty, "-1" is bound as the
        // shop id in every shop condition below.
        if (intentGetShopData) {
            view.shops = sDao.getSpecificTypeShops(shopId);
            if (view.shops.isEmpty()) {
                shopId = "-1";
            } else {
                shopId = String.valueOf(view.shops.get(0).shopId);
            }
        }
        StaffDao staffDao = new StaffDao(database);
        // listStaffId is pasted into the SQL text of two IN clauses instead of being bound, so it
        // adds nothing to params. The text it holds must form a valid SQL IN list, or the
        // statement fails to parse.
        String listStaffId = staffDao.getStaffIdList(String.valueOf(staffId), shopId);

        // today, formatted as yyyy-MM-dd, is compared with the first ten characters of the
        // VISIT_PLAN dates, so only visit plans that cover today select the routes.
        String today = DateUtils.formatNow("yyyy-MM-dd");
        String cycleId = data.getString("cycleId");
        int kpiType = GlobalInfo.getInstance().getKpiType();
        // column holding the achieved value for the configured KPI type
        String kpiStr = "DONE_IR";
        // KPI types 2 and 3 select other columns, and any other value keeps DONE_IR. The chosen
        // name is pasted into the SQL twice: once as the per-item DONE and once inside the summed
        // TOTAL_DONE.
        switch (kpiType) {
            case 2:
                kpiStr = "DONE_OR";
                break;
            case 3:
                kpiStr = "DONE";
                break;
        }

        StringBuffer var = new StringBuffer();
        ArrayList<String> params = new ArrayList<>();
        // The innermost level selects the active routes of active staff in listStaffId whose visit
        // plan for shopId has status 0 or 1 and covers today. The middle level LEFT JOINs their
        // ASO rows and product_info names. The outer level groups by shop, route and staff and
        // turns item rows into counts. Example: items with PLAN 10 and 5 and DONE 12 and 3 give
        // PLAN 2 and DONE 1, because only 12 >= 10.
        var.append("\tSELECT\t")
                .append("\t    *\t")
                .append("\tFROM\t")
                .append("\t    (SELECT\t")
                .append("\t        SHOP_ID,\t")
                .append("\t        ROUTING_ID,\t")
                .append("\t        ROUTING_CODE,\t")
                .append("\t        ROUTING_NAME,\t")
                .append("\t        STAFF_ID,\t")
                .append("\t        STAFF_CODE,\t")
                .append("\t        STAFF_NAME,\t")
                .append("\t        OBJECT_TYPE,\t")
                .append("\t        SUM(CASE\t")
                .append("\t            WHEN PLAN > 0 THEN 1\t")
                .append("\t            ELSE 0\t")
                .append("\t        END) as PLAN,\t")
                .append("\t        SUM(CASE\t")
                .append("\t            WHEN PLAN > 0 AND DONE > 0\t")
                .append("\t            \tAND DONE >= PLAN THEN 1\t")
                .append("\t            ELSE 0\t")
                .append("\t        END) as DONE\t")
                .append("\t    FROM\t")
                .append("\t        ( SELECT\t")
                .append("\t            OBJECT_ID as OBJECT_ID,\t")
                .append("\t            OBJECT_TYPE as OBJECT_TYPE,\t")
                .append("\t            PLAN as PLAN,\t")
                .append("\t            DONE as DONE,\t")
                .append("\t            PRODUCT_INFO_CODE as CODE,\t")
                .append("\t            PRODUCT_INFO_NAME as NAME,\t")
                .append("\t            ROUTING_ID as ROUTING_ID,\t")
                .append("\t            ROUTING_CODE as ROUTING_CODE,\t")
                .append("\t            ROUTING_NAME as ROUTING_NAME,\t")
                .append("\t            SHOP_ID as SHOP_ID,\t")
                .append("\t            STAFF_ID as STAFF_ID,\t")
                .append("\t            STAFF_CODE as STAFF_CODE,\t")
                .append("\t            STAFF_NAME as STAFF_NAME\t")
                .append("\t        FROM\t")
                .append("\t            (     SELECT\t")
                .append("\t                aso.OBJECT_ID,\t")
                .append("\t                aso.OBJECT_TYPE ,\t")
                .append("\t                aso.PLAN ,\t")
                .append("\t                aso." + kpiStr + " DONE,\t")
                .append("\t                pdinfo.PRODUCT_INFO_ID,\t")
                .append("\t                pdinfo.PRODUCT_INFO_CODE,\t")
                .append("\t                pdinfo.PRODUCT_INFO_NAME,\t")
                .append("\t                RT.ROUTING_ID,\t")
                .append("\t                RT.ROUTING_CODE,\t")
                .append("\t                RT.ROUTING_NAME,\t")
                .append("\t                RT.SHOP_ID,\t")
                .append("\t                RT.STAFF_ID,\t")
                .append("\t                RT.STAFF_CODE,\t")
                .append("\t                RT.STAFF_NAME\t")
                .append("\t            FROM\t")
                .append("\t        (    SELECT\t")
                .append("\t                RT.ROUTING_ID,\t")
                .append("\t                RT.ROUTING_CODE,\t")
                .append("\t                RT.ROUTING_NAME,\t")
                .append("\t                st.STAFF_ID,\t")
                .append("\t                st.STAFF_CODE,\t")
                .append("\t                st.STAFF_NAME,\t")
                .append("\t                VP.SHOP_ID\t")
                .append("\t        FROM\t")
                .append("\t            VISIT_PLAN VP,\t")
                .append("\t            ROUTING RT, STAFF st\t")
                .append("\t        WHERE\t")
                .append("\t            VP.ROUTING_ID = RT.ROUTING_ID\t")
                .append("\t            AND VP.STAFF_ID = st.STAFF_ID\t")
                .append("\t            AND st.STATUS = 1\t")
                .append("\t            AND substr(VP.FROM_DATE,1, 10) <= ?\t");
        // Each bind value is added right after the text that holds its ?, which keeps params in
        // marker order. A new condition inserted elsewhere needs its value added at the matching
        // position in params.
        params.add(today);
        var.append("\t            AND (\t").append("\t                substr(VP.TO_DATE, 1, 10) >= ?\t");
        params.add(today);
        // A NULL TO_DATE counts as a visit plan with no end, so it stays active today.
        var.append("\t                OR VP.TO_DATE IS NULL\t").append("\t            )\t")
                .append("\t            AND VP.STAFF_ID IN (");
        var.append(listStaffId);
        var.append(")\t");

        var.append("\t            AND VP.STATUS in (\t").append("\t                0, 1\t")
                .append("\t            )\t").append("\t            AND VP.SHOP_ID = ?\t");
        params.add(shopId);

        // The ASO conditions are in the ON clause, not in WHERE. A route with no type-5 row with a
        // positive plan in this cycle therefore still yields one row with NULL ASO columns, and
        // that row adds 0 to both sums because NULL fails PLAN > 0.
        var.append("\t            AND RT.STATUS = 1) RT\t")
                .append("\t            LEFT JOIN\t")
                .append("\t                ASO_IMPLEMENT aso\t")
                .append("\t                    ON aso.ROUTING_ID = RT.ROUTING_ID AND aso.STAFF_ID = RT.STAFF_ID AND RT.SHOP_ID = aso.SHOP_ID ")
                .append("\t            \t\t\tAND aso.PLAN > 0\t")
                .append("\t                \t\tAND aso.OBJECT_TYPE = 5\t")
                .append("\t                \t\tAND aso.CYCLE_ID = ?\t");
        params.add(cycleId);
        // The WHERE keeps route rows that had no ASO match, plus those whose ASO item resolves to
        // a product_info row of type 3. ASO items without such a product are dropped. A route
        // whose only matches are such items disappears from the report completely.
        var.append("\t            LEFT JOIN\t")
                .append("\t                product_info pdinfo\t")
                .append("\t                    ON aso.object_type = 5\t")
                .append("\t                    AND aso.object_id  = pdinfo.PRODUCT_INFO_ID\t")
                .append("\t                    AND pdinfo.type = 3\t")
                .append("\t            WHERE\t")
                .append("\t                1=1\t")
                .append("\t                AND (aso.ASO_IMPLEMENT_ID IS NULL or (aso.ASO_IMPLEMENT_ID is not null AND (pdinfo.PRODUCT_INFO_ID is not null)))\t")
                .append("\t                   )   )\t");
        // ASO_TOTAL sums the plan and the achieved value of the object-type-3 rows for the same
        // shop, route and staff, as TOTAL_PLAN and TOTAL_DONE. Because it is a LEFT JOIN, routes
        // without such rows get NULL totals. SELECT * passes these columns and the _TOTAL key
        // copies on to the cursor.
        var.append("\t        GROUP BY\t")
                .append("\t            SHOP_ID,\t")
                .append("\t            ROUTING_ID,\t")
                .append("\t            ROUTING_CODE,\t")
                .append("\t            ROUTING_NAME,\t")
                .append("\t            STAFF_ID,\t")
                .append("\t            STAFF_CODE,\t")
                .append("\t            STAFF_NAME,\t")
                .append("\t            OBJECT_TYPE   ) ASO\t")
                .append("\t    LEFT JOIN\t")
                .append("\t        (\t")
                .append("\t            SELECT\t")
                .append("\t                aso.ROUTING_ID ROUTING_ID_TOTAL,\t")
                .append("\t                aso.SHOP_ID SHOP_ID_TOTAL,\t")
                .append("\t                aso.STAFF_ID STAFF_ID_TOTAL,\t")
                .append("\t                SUM(aso.PLAN) TOTAL_PLAN,\t")
                .append("\t                SUM(aso." + kpiStr + ") TOTAL_DONE\t")
                .append("\t            FROM\t")
                .append("\t                ASO_IMPLEMENT aso\t")
                .append("\t            WHERE\t")
                .append("\t                1=1\t")
                .append("\t                AND aso.CYCLE_ID = ?\t");
        params.add(cycleId);
        var.append("\t                AND aso.OBJECT_TYPE IN (3)\t")
                .append("\t                AND aso.staff_id IN (")
                .append(listStaffId).append(")\t")
                .append("\t                AND aso.shop_id IN (?)\t");
        params.add(shopId);
        var.append("\t            GROUP BY\t")
                .append("\t                SHOP_ID,\t")
                .append("\t                ROUTING_ID,\t")
                .append("\t                STAFF_ID\t")
                .append("\t        ) ASO_TOTAL\t")
                .append("\t            ON ASO.STAFF_ID = ASO_TOTAL.STAFF_ID_TOTAL\t")
                .append("\t            AND ASO.ROUTING_ID = ASO_TOTAL.ROUTING_ID_TOTAL\t")
                .append("\t            AND ASO.SHOP_ID = ASO_TOTAL.SHOP_ID_TOTAL\t");
        // The count is taken from the SQL before ORDER BY is appended. The StringBuffer is
        // extended in place afterwards, so this snapshot has to be taken first. The same params
        // list is then reused unchanged for the sorted page query.
        String query = var.toString();

        if (getTotalPage) {
            view.total = PagedQuery.count(query, params);
        }

        // buildOrderBy turns the SortState stored under sortData into ORDER BY text, using the
        // id-to-column pairs registered here and the default string of routing code and name, then
        // staff code and name.
        SortState state = (SortState) data.getSerializable("sortData");
        query = var.append(new OrderByBuilder().putColumnName(44, "STAFF_CODE").putColumnName(45, "STAFF_NAME")
                .putColumnName(46, "ROUTING_CODE").putColumnName(47, "ROUTING_NAME").putColumnName(10, "PLAN")
                .putColumnName(11, "DONE").putColumnName(27, "OBJECT_TYPE")
                .setDefaultOrder("ORDER BY ROUTING_CODE asc, ROUTING_NAME asc, STAFF_CODE asc, STAFF_NAME asc")
                .buildOrderBy(state)).toString();

        // Fetches the requested page with ten rows per page. Each row runs four queries of its own
        // (three range counts and one product map), so a full page runs forty extra queries on top
        // of the page query.
        PagedQuery.query(query, params, page, 10, new RowCallback() {
            @Override
            public void onRow(CursorReader c) throws Exception {
                AsoReportItem item = new AsoReportItem();
                // The item's routingId, staffId and shopId, loaded here from the grouped columns,
                // drive all the follow-up queries for this row.
                item.fillFromCursor(c.cursor);
                // routeIds collects the routes of the rows on this page as decimal strings, which
                // is the form that getProductInfoAsoList and getProductAsoList join into their IN
                // lists.
                view.routeIds.add(Long.toString(item.routingId));
                // Creates a new Bundle for each row. It hides the method's data parameter and is
                // reused for all four follow-up calls, so a key set for one call is still present
                // in the next.
                Bundle data = new Bundle();
                data.putInt("object_type", 5);
                data.putLong("routingId", item.routingId);
                // The same cycleId bound in the main query is passed on, so the range counts and
                // the product map describe the same cycle as the PLAN and DONE figures.
                data.putString("cycleId", cycleId);
                data.putLong("staffId", item.staffId);
                // count items in each of the three achievement ranges
                data.putDouble("asoItemRangeMin", GlobalInfo.getInstance().getAsoItemRangeLow());
                // range1 covers ratios from the low bound up to, but not including, the mid bound.
                data.putDouble("asoItemRangeMax", GlobalInfo.getInstance().getAsoItemRangeMid());
                item.range1 = countAsoItems(data);
                // range2 covers ratios from the mid bound up to, but not including, the high
                // bound.
                data.putDouble("asoItemRangeMin", GlobalInfo.getInstance().getAsoItemRangeMid());
                data.putDouble("asoItemRangeMax", GlobalInfo.getInstance().getAsoItemRangeHigh());
                item.range2 = countAsoItems(data);
                // For range3 only the minimum changes, so asoItemRangeMax still holds the high
                // bound from range2. countAsoItems then sees a maximum that is not above the
                // minimum, drops the upper limit, and counts every item at or above the high
                // bound.
                data.putDouble("asoItemRangeMin", GlobalInfo.getInstance().getAsoItemRangeHigh());
                item.range3 = countAsoItems(data);
                data.putLong("staffId", item.staffId);
                data.putLong("shopId", item.shopId);
                // Product type 3 matches the pdinfo.type = 3 used in the main query for object
                // type 5, so the map lists the same kind of product.
                data.putInt("getReportAsoProductType", 3);
                item.productMap = getProductInfoAsoMap(data);
                view.items.add(item);
            }
        });

        return view;
    }

    /**
     * The same report as getAsoReportType5, for ASO rows of object type 4 whose items match
     * product_info rows of type 1. The per-row calls pass object_type 4 and product type 1. A
     * change to the shared SQL shape has to be made in each of the four builders separately.
     */
    public AsoReport getAsoReportType4(Bundle data) throws Exception {
        AsoReport view = new AsoReport();
        int page = data.getInt("page");
        boolean getTotalPage = data.getBoolean("getTotalPage");
        String staffId = data.getString("staffId");
        String shopId = data.getString("shopId");
        boolean intentGetShopData = data.getBoolean("intentGetShopData");

        final ShopDao sDao = new ShopDao(database);
        if (intentGetShopData) {
            view.shops = sDao.getSpecificTypeShops(shopId);
            if (view.shops.isEmpty()) {
                shopId = "-1";
            } else {
                shopId = String.valueOf(view.shops.get(0).shopId);
            }
        }
        StaffDao staffDao = new StaffDao(database);
        // From here on the steps mirror getAsoReportType5 one for one, including pasting
        // listStaffId into the SQL text and the order in which bind values are added.
        String listStaffId = staffDao.getStaffIdList(String.valueOf(staffId), shopId);
        String today = DateUtils.formatNow("yyyy-MM-dd");
        String cycleId = data.getString("cycleId");
        int kpiType = GlobalInfo.getInstance().getKpiType();
        String kpiStr = "DONE_IR";
        switch (kpiType) {
            case 2:
                kpiStr = "DONE_OR";
                break;
            case 3:
                kpiStr = "DONE";
                break;
        }

        StringBuffer var = new StringBuffer();
        ArrayList<String> params = new ArrayList<>();
        var.append("\tSELECT\t")
                .append("\t    *\t")
                .append("\tFROM\t")
                .append("\t    (SELECT\t")
                .append("\t        SHOP_ID,\t")
                .append("\t        ROUTING_ID,\t")
                .append("\t        ROUTING_CODE,\t")
                .append("\t        ROUTING_NAME,\t")
                .append("\t        STAFF_ID,\t")
                .append("\t        STAFF_CODE,\t")
                .append("\t        STAFF_NAME,\t")
                .append("\t        OBJECT_TYPE,\t")
                .append("\t        SUM(CASE\t")
                .append("\t            WHEN PLAN > 0 THEN 1\t")
                .append("\t            ELSE 0\t")
                .append("\t        END) as PLAN,\t")
                .append("\t        SUM(CASE\t")
                .append("\t            WHEN PLAN > 0 AND DONE > 0\t")
                .append("\t            \tAND DONE >= PLAN THEN 1\t")
                .append("\t            ELSE 0\t")
                .append("\t        END) as DONE\t")
                .append("\t    FROM\t")
                .append("\t        ( SELECT\t")
                .append("\t            OBJECT_ID as OBJECT_ID,\t")
                .append("\t            OBJECT_TYPE as OBJECT_TYPE,\t")
                .append("\t            PLAN as PLAN,\t")
                .append("\t            DONE as DONE,\t")
                .append("\t            PRODUCT_INFO_CODE as CODE,\t")
                .append("\t            PRODUCT_INFO_NAME as NAME,\t")
                .append("\t            ROUTING_ID as ROUTING_ID,\t")
                .append("\t            ROUTING_CODE as ROUTING_CODE,\t")
                .append("\t            ROUTING_NAME as ROUTING_NAME,\t")
                .append("\t            SHOP_ID as SHOP_ID,\t")
                .append("\t            STAFF_ID as STAFF_ID,\t")
                .append("\t            STAFF_CODE as STAFF_CODE,\t")
                .append("\t            STAFF_NAME as STAFF_NAME\t")
                .append("\t        FROM\t")
                .append("\t            (     SELECT\t")
                .append("\t                aso.OBJECT_ID,\t")
                .append("\t                aso.OBJECT_TYPE ,\t")
                .append("\t                aso.PLAN ,\t")
                .append("\t                aso." + kpiStr + " DONE,\t")
                .append("\t                pdinfo.PRODUCT_INFO_ID,\t")
                .append("\t                pdinfo.PRODUCT_INFO_CODE,\t")
                .append("\t                pdinfo.PRODUCT_INFO_NAME,\t")
                .append("\t                RT.ROUTING_ID,\t")
                .append("\t                RT.ROUTING_CODE,\t")
                .append("\t                RT.ROUTING_NAME,\t")
                .append("\t                RT.SHOP_ID,\t")
                .append("\t                RT.STAFF_ID,\t")
                .append("\t                RT.STAFF_CODE,\t")
                .append("\t                RT.STAFF_NAME\t")
                .append("\t            FROM\t")
                .append("\t        (    SELECT\t")
                .append("\t                RT.ROUTING_ID,\t")
                .append("\t                RT.ROUTING_CODE,\t")
                .append("\t                RT.ROUTING_NAME,\t")
                .append("\t                st.STAFF_ID,\t")
                .append("\t                st.STAFF_CODE,\t")
                .append("\t                st.STAFF_NAME,\t")
                .append("\t                VP.SHOP_ID\t")
                .append("\t        FROM\t")
                .append("\t            VISIT_PLAN VP,\t")
                .append("\t            ROUTING RT, STAFF st\t")
                .append("\t        WHERE\t")
                .append("\t            VP.ROUTING_ID = RT.ROUTING_ID\t")
                .append("\t            AND VP.STAFF_ID = st.STAFF_ID\t")
                .append("\t            AND st.STATUS = 1\t")
                .append("\t            AND substr(VP.FROM_DATE,1, 10) <= ?\t");
        params.add(today);
        var.append("\t            AND (\t").append("\t                substr(VP.TO_DATE, 1, 10) >= ?\t");
        params.add(today);
        var.append("\t                OR VP.TO_DATE IS NULL\t").append("\t            )\t")
                .append("\t            AND VP.STAFF_ID IN (");
        var.append(listStaffId);
        var.append(")\t");

        var.append("\t            AND VP.STATUS in (\t").append("\t                0, 1\t")
                .append("\t            )\t").append("\t            AND VP.SHOP_ID = ?\t");
        params.add(shopId);

        // Object type 4 appears twice: in this ON clause and in the product_info join below. Both
        // have to change together, or the items found here get no product names and the WHERE
        // drops them.
        var.append("\t            AND RT.STATUS = 1) RT\t")
                .append("\t            LEFT JOIN\t")
                .append("\t                ASO_IMPLEMENT aso\t")
                .append("\t                    ON aso.ROUTING_ID = RT.ROUTING_ID AND aso.STAFF_ID = RT.STAFF_ID AND RT.SHOP_ID = aso.SHOP_ID ")
                .append("\t            \t\t\tAND aso.PLAN > 0\t")
                .append("\t                \t\tAND aso.OBJECT_TYPE = 4\t")
                .append("\t                \t\tAND aso.CYCLE_ID = ?\t");
        params.add(cycleId);
        // product_info rows of type 1 supply the names for type-4 items. The per-row
        // getReportAsoProductType further down has to keep the same value.
        var.append("\t            LEFT JOIN\t")
                .append("\t                product_info pdinfo\t")
                .append("\t                    ON aso.object_type = 4\t")
                .append("\t                    AND aso.object_id  = pdinfo.PRODUCT_INFO_ID\t")
                .append("\t                    AND pdinfo.type = 1\t")
                .append("\t            WHERE\t")
                .append("\t                1=1\t")
                .append("\t                AND (aso.ASO_IMPLEMENT_ID IS NULL or (aso.ASO_IMPLEMENT_ID is not null AND (pdinfo.PRODUCT_INFO_ID is not null)))\t")
                .append("\t                   )   )\t");
        var.append("\t        GROUP BY\t")
                .append("\t            SHOP_ID,\t")
                .append("\t            ROUTING_ID,\t")
                .append("\t            ROUTING_CODE,\t")
                .append("\t            ROUTING_NAME,\t")
                .append("\t            STAFF_ID,\t")
                .append("\t            STAFF_CODE,\t")
                .append("\t            STAFF_NAME,\t")
                .append("\t            OBJECT_TYPE   ) ASO\t")
                .append("\t    LEFT JOIN\t")
                .append("\t        (\t")
                .append("\t            SELECT\t")
                .append("\t                aso.ROUTING_ID ROUTING_ID_TOTAL,\t")
                .append("\t                aso.SHOP_ID SHOP_ID_TOTAL,\t")
                .append("\t                aso.STAFF_ID STAFF_ID_TOTAL,\t")
                .append("\t                SUM(aso.PLAN) TOTAL_PLAN,\t")
                .append("\t                SUM(aso." + kpiStr + ") TOTAL_DONE\t")
                .append("\t            FROM\t")
                .append("\t                ASO_IMPLEMENT aso\t")
                .append("\t            WHERE\t")
                .append("\t                1=1\t")
                .append("\t                AND aso.CYCLE_ID = ?\t");
        params.add(cycleId);
        var.append("\t                AND aso.OBJECT_TYPE IN (3)\t")
                .append("\t                AND aso.staff_id IN (")
                .append(listStaffId).append(")\t")
                .append("\t                AND aso.shop_id IN (?)\t");
        params.add(shopId);
        var.append("\t            GROUP BY\t")
                .append("\t                SHOP_ID,\t")
                .append("\t                ROUTING_ID,\t")
                .append("\t                STAFF_ID\t")
                .append("\t        ) ASO_TOTAL\t")
                .append("\t            ON ASO.STAFF_ID = ASO_TOTAL.STAFF_ID_TOTAL\t")
                .append("\t            AND ASO.ROUTING_ID = ASO_TOTAL.ROUTING_ID_TOTAL\t")
                .append("\t            AND ASO.SHOP_ID = ASO_TOTAL.SHOP_ID_TOTAL\t");
        String query = var.toString();

        if (getTotalPage) {
            view.total = PagedQuery.count(query, params);
        }

        SortState state = (SortState) data.getSerializable("sortData");
        query = var.append(new OrderByBuilder().putColumnName(44, "STAFF_CODE").putColumnName(45, "STAFF_NAME")
                .putColumnName(46, "ROUTING_CODE").putColumnName(47, "ROUTING_NAME").putColumnName(10, "PLAN")
                .putColumnName(11, "DONE").putColumnName(27, "OBJECT_TYPE")
                .setDefaultOrder("ORDER BY ROUTING_CODE asc, ROUTING_NAME asc, STAFF_CODE asc, STAFF_NAME asc")
                .buildOrderBy(state)).toString();

        PagedQuery.query(query, params, page, 10, new RowCallback() {
            @Override
            public void onRow(CursorReader c) throws Exception {
                AsoReportItem item = new AsoReportItem();
                item.fillFromCursor(c.cursor);
                view.routeIds.add(Long.toString(item.routingId));
                Bundle data = new Bundle();
                data.putInt("object_type", 4);
                data.putLong("routingId", item.routingId);
                data.putString("cycleId", cycleId);
                data.putLong("staffId", item.staffId);
                data.putDouble("asoItemRangeMin", GlobalInfo.getInstance().getAsoItemRangeLow());
                data.putDouble("asoItemRangeMax", GlobalInfo.getInstance().getAsoItemRangeMid());
                item.range1 = countAsoItems(data);
                data.putDouble("asoItemRangeMin", GlobalInfo.getInstance().getAsoItemRangeMid());
                data.putDouble("asoItemRangeMax", GlobalInfo.getInstance().getAsoItemRangeHigh());
                item.range2 = countAsoItems(data);
                data.putDouble("asoItemRangeMin", GlobalInfo.getInstance().getAsoItemRangeHigh());
                item.range3 = countAsoItems(data);
                data.putLong("staffId", item.staffId);
                data.putLong("shopId", item.shopId);
                // Product type 1 matches pdinfo.type = 1 in the main query.
                data.putInt("getReportAsoProductType", 1);
                item.productMap = getProductInfoAsoMap(data);
                view.items.add(item);
            }
        });

        return view;
    }

    /**
     * The variant for object type 1. Its items are joined to the product table by product_id
     * instead of to product_info, and it also carries CYCLE_ID through every level of the query.
     * Per-row product names come from getProductAsoMap, so no product type key is set.
     */
    public AsoReport getAsoReportType1(Bundle data) throws Exception {
        AsoReport view = new AsoReport();
        int page = data.getInt("page");
        boolean getTotalPage = data.getBoolean("getTotalPage");
        String staffId = data.getString("staffId");
        String shopId = data.getString("shopId");
        boolean intentGetShopData = data.getBoolean("intentGetShopData");

        final ShopDao sDao = new ShopDao(database);
        if (intentGetShopData) {
            view.shops = sDao.getSpecificTypeShops(shopId);
            if (view.shops.isEmpty()) {
                shopId = "-1";
            } else {
                shopId = String.valueOf(view.shops.get(0).shopId);
            }
        }
        StaffDao staffDao = new StaffDao(database);
        String listStaffId = staffDao.getStaffIdList(String.valueOf(staffId), shopId);
        String today = DateUtils.formatNow("yyyy-MM-dd");
        String cycleId = data.getString("cycleId");
        int kpiType = GlobalInfo.getInstance().getKpiType();
        String kpiStr = "DONE_IR";
        switch (kpiType) {
            case 2:
                kpiStr = "DONE_OR";
                break;
            case 3:
                kpiStr = "DONE";
                break;
        }

        StringBuffer var = new StringBuffer();
        ArrayList<String> params = new ArrayList<>();
        // CYCLE_ID is selected but not grouped on. SQLite accepts this and takes the value from
        // one row of the group. Since the join binds a single cycleId, every non-NULL value in a
        // group is the same.
        var.append("\tSELECT\t")
                .append("\t    *\t")
                .append("\tFROM\t")
                .append("\t    (SELECT\t")
                .append("\t        SHOP_ID,\t")
                .append("\t        ROUTING_ID,\t")
                .append("\t        ROUTING_CODE,\t")
                .append("\t        ROUTING_NAME,\t")
                .append("\t        STAFF_ID,\t")
                .append("\t        STAFF_CODE,\t")
                .append("\t        STAFF_NAME,\t")
                .append("\t        OBJECT_TYPE,\t")
                .append("\t\t\tCYCLE_ID,")
                .append("\t        SUM(CASE\t")
                .append("\t            WHEN PLAN > 0 THEN 1\t")
                .append("\t            ELSE 0\t")
                .append("\t        END) as PLAN,\t")
                .append("\t        SUM(CASE\t")
                .append("\t            WHEN PLAN > 0 AND DONE > 0\t")
                .append("\t            \tAND DONE >= PLAN THEN 1\t")
                .append("\t            ELSE 0\t")
                .append("\t        END) as DONE\t")
                .append("\t    FROM\t")
                .append("\t        ( SELECT\t")
                .append("\t            OBJECT_ID as OBJECT_ID,\t")
                .append("\t            OBJECT_TYPE as OBJECT_TYPE,\t")
                .append("\t            PLAN as PLAN,\t")
                .append("\t            DONE as DONE,\t")
                .append("\t            PRODUCT_CODE as CODE,\t")
                .append("\t            PRODUCT_NAME as NAME,\t")
                .append("\t            ROUTING_ID as ROUTING_ID,\t")
                .append("\t            ROUTING_CODE as ROUTING_CODE,\t")
                .append("\t            ROUTING_NAME as ROUTING_NAME,\t")
                .append("\t            SHOP_ID as SHOP_ID,\t")
                .append("\t            STAFF_ID as STAFF_ID,\t")
                .append("\t            STAFF_CODE as STAFF_CODE,\t")
                .append("\t            STAFF_NAME as STAFF_NAME,\t")
                .append("\t            CYCLE_ID as CYCLE_ID\t")
                .append("\t        FROM\t")
                .append("\t            (     SELECT\t")
                .append("\t                aso.OBJECT_ID,\t")
                .append("\t                aso.OBJECT_TYPE ,\t")
                .append("\t                aso.PLAN ,\t")
                .append("\t                aso." + kpiStr + " DONE,\t")
                .append("\t\t\t\t\taso.CYCLE_ID,")
                .append("\t                pd.PRODUCT_ID,\t")
                .append("\t                pd.PRODUCT_CODE,\t")
                .append("\t                pd.PRODUCT_NAME,\t")
                .append("\t                RT.ROUTING_ID,\t")
                .append("\t                RT.ROUTING_CODE,\t")
                .append("\t                RT.ROUTING_NAME,\t")
                .append("\t                RT.SHOP_ID,\t")
                .append("\t                RT.STAFF_ID,\t")
                .append("\t                RT.STAFF_CODE,\t")
                .append("\t                RT.STAFF_NAME\t")
                .append("\t            FROM\t")
                .append("\t        (    SELECT\t")
                .append("\t                RT.ROUTING_ID,\t")
                .append("\t                RT.ROUTING_CODE,\t")
                .append("\t                RT.ROUTING_NAME,\t")
                .append("\t                st.STAFF_ID,\t")
                .append("\t                st.STAFF_CODE,\t")
                .append("\t                st.STAFF_NAME,\t")
                .append("\t                VP.SHOP_ID\t")
                .append("\t        FROM\t")
                .append("\t            VISIT_PLAN VP,\t")
                .append("\t            ROUTING RT, STAFF st\t")
                .append("\t        WHERE\t")
                .append("\t            VP.ROUTING_ID = RT.ROUTING_ID\t")
                .append("\t            AND VP.STAFF_ID = st.STAFF_ID\t")
                .append("\t            AND st.STATUS = 1\t")
                .append("\t            AND substr(VP.FROM_DATE,1, 10) <= ?\t");
        params.add(today);
        var.append("\t            AND (\t").append("\t                substr(VP.TO_DATE, 1, 10) >= ?\t");
        params.add(today);
        var.append("\t                OR VP.TO_DATE IS NULL\t").append("\t            )\t")
                .append("\t            AND VP.STAFF_ID IN (");
        var.append(listStaffId);
        var.append(")\t");

        var.append("\t            AND VP.STATUS in (\t").append("\t                0, 1\t")
                .append("\t            )\t").append("\t            AND VP.SHOP_ID = ?\t");
        params.add(shopId);

        var.append("\t            AND RT.STATUS = 1) RT\t")
                .append("\t            LEFT JOIN\t")
                .append("\t                ASO_IMPLEMENT aso\t")
                .append("\t                    ON aso.ROUTING_ID = RT.ROUTING_ID AND aso.STAFF_ID = RT.STAFF_ID AND RT.SHOP_ID = aso.SHOP_ID ")
                .append("\t            \t\t\tAND aso.PLAN > 0\t")
                .append("\t                \t\tAND aso.OBJECT_TYPE = 1\t")
                .append("\t                \t\tAND aso.CYCLE_ID = ?\t");
        params.add(cycleId);
        // Product items must exist in product. As in the other builders, the WHERE below drops ASO
        // items that the join could not match.
        var.append("\t            LEFT JOIN\t")
                .append("\t                product pd\t")
                .append("\t                    ON aso.object_type = 1\t")
                .append("\t                    AND aso.object_id = pd.product_id\t")
                .append("\t            WHERE\t")
                .append("\t                1=1\t")
                .append("\t                AND (aso.ASO_IMPLEMENT_ID IS NULL or (aso.ASO_IMPLEMENT_ID is not null AND (pd.product_id is not null)))\t")
                .append("\t                   )   )\t");
        var.append("\t        GROUP BY\t")
                .append("\t            SHOP_ID,\t")
                .append("\t            ROUTING_ID,\t")
                .append("\t            ROUTING_CODE,\t")
                .append("\t            ROUTING_NAME,\t")
                .append("\t            STAFF_ID,\t")
                .append("\t            STAFF_CODE,\t")
                .append("\t            STAFF_NAME,\t")
                .append("\t            OBJECT_TYPE   ) ASO\t")
                .append("\t    LEFT JOIN\t")
                .append("\t        (\t")
                .append("\t            SELECT\t")
                .append("\t                aso.ROUTING_ID ROUTING_ID_TOTAL,\t")
                .append("\t                aso.SHOP_ID SHOP_ID_TOTAL,\t")
                .append("\t                aso.STAFF_ID STAFF_ID_TOTAL,\t")
                .append("\t                SUM(aso.PLAN) TOTAL_PLAN,\t")
                .append("\t                SUM(aso." + kpiStr + ") TOTAL_DONE\t")
                .append("\t            FROM\t")
                .append("\t                ASO_IMPLEMENT aso\t")
                .append("\t            WHERE\t")
                .append("\t                1=1\t")
                .append("\t                AND aso.CYCLE_ID = ?\t");
        params.add(cycleId);
        var.append("\t                AND aso.OBJECT_TYPE IN (3)\t")
                .append("\t                AND aso.staff_id IN (")
                .append(listStaffId).append(")\t")
                .append("\t                AND aso.shop_id IN (?)\t");
        params.add(shopId);
        var.append("\t            GROUP BY\t")
                .append("\t                SHOP_ID,\t")
                .append("\t                ROUTING_ID,\t")
                .append("\t                STAFF_ID\t")
                .append("\t        ) ASO_TOTAL\t")
                .append("\t            ON ASO.STAFF_ID = ASO_TOTAL.STAFF_ID_TOTAL\t")
                .append("\t            AND ASO.ROUTING_ID = ASO_TOTAL.ROUTING_ID_TOTAL\t")
                .append("\t            AND ASO.SHOP_ID = ASO_TOTAL.SHOP_ID_TOTAL\t");
        String query = var.toString();

        if (getTotalPage) {
            view.total = PagedQuery.count(query, params);
        }

        SortState state = (SortState) data.getSerializable("sortData");
        query = var.append(new OrderByBuilder().putColumnName(44, "STAFF_CODE").putColumnName(45, "STAFF_NAME")
                .putColumnName(46, "ROUTING_CODE").putColumnName(47, "ROUTING_NAME").putColumnName(10, "PLAN")
                .putColumnName(11, "DONE").putColumnName(27, "OBJECT_TYPE")
                .setDefaultOrder("ORDER BY ROUTING_CODE asc, ROUTING_NAME asc, STAFF_CODE asc, STAFF_NAME asc")
                .buildOrderBy(state)).toString();

        PagedQuery.query(query, params, page, 10, new RowCallback() {
            @Override
            public void onRow(CursorReader c) throws Exception {
                AsoReportItem item = new AsoReportItem();
                item.fillFromCursor(c.cursor);
                view.routeIds.add(Long.toString(item.routingId));
                Bundle data = new Bundle();
                data.putInt("object_type", 1);
                data.putLong("routingId", item.routingId);
                data.putString("cycleId", cycleId);
                data.putLong("staffId", item.staffId);
                data.putDouble("asoItemRangeMin", GlobalInfo.getInstance().getAsoItemRangeLow());
                data.putDouble("asoItemRangeMax", GlobalInfo.getInstance().getAsoItemRangeMid());
                item.range1 = countAsoItems(data);
                data.putDouble("asoItemRangeMin", GlobalInfo.getInstance().getAsoItemRangeMid());
                data.putDouble("asoItemRangeMax", GlobalInfo.getInstance().getAsoItemRangeHigh());
                item.range2 = countAsoItems(data);
                data.putDouble("asoItemRangeMin", GlobalInfo.getInstance().getAsoItemRangeHigh());
                item.range3 = countAsoItems(data);
                data.putLong("staffId", item.staffId);
                data.putLong("shopId", item.shopId);
                // getProductAsoMap reads object_type, routingId, staffId, shopId and cycleId from
                // this Bundle; the range keys still stored in it are ignored.
                item.productMap = getProductAsoMap(data);
                view.items.add(item);
            }
        });

        return view;
    }

    /**
     * The variant for object type 2, matched to product_info rows of type 2. Apart from those two
     * numbers it is the same as getAsoReportType5.
     */
    public AsoReport getAsoReportType2(Bundle data) throws Exception {
        AsoReport view = new AsoReport();
        int page = data.getInt("page");
        boolean getTotalPage = data.getBoolean("getTotalPage");
        String staffId = data.getString("staffId");
        String shopId = data.getString("shopId");
        boolean intentGetShopData = data.getBoolean("intentGetShopData");

        final ShopDao sDao = new ShopDao(database);
        if (intentGetShopData) {
            view.shops = sDao.getSpecificTypeShops(shopId);
            if (view.shops.isEmpty()) {
                shopId = "-1";
            } else {
                shopId = String.valueOf(view.shops.get(0).shopId);
            }
        }
        StaffDao staffDao = new StaffDao(database);
        String listStaffId = staffDao.getStaffIdList(String.valueOf(staffId), shopId);
        String today = DateUtils.formatNow("yyyy-MM-dd");
        String cycleId = data.getString("cycleId");
        int kpiType = GlobalInfo.getInstance().getKpiType();
        String kpiStr = "DONE_IR";
        switch (kpiType) {
            case 2:
                kpiStr = "DONE_OR";
                break;
            case 3:
                kpiStr = "DONE";
                break;
        }

        StringBuffer var = new StringBuffer();
        ArrayList<String> params = new ArrayList<>();
        var.append("\tSELECT\t")
                .append("\t    *\t")
                .append("\tFROM\t")
                .append("\t    (SELECT\t")
                .append("\t        SHOP_ID,\t")
                .append("\t        ROUTING_ID,\t")
                .append("\t        ROUTING_CODE,\t")
                .append("\t        ROUTING_NAME,\t")
                .append("\t        STAFF_ID,\t")
                .append("\t        STAFF_CODE,\t")
                .append("\t        STAFF_NAME,\t")
                .append("\t        OBJECT_TYPE,\t")
                .append("\t        SUM(CASE\t")
                .append("\t            WHEN PLAN > 0 THEN 1\t")
                .append("\t            ELSE 0\t")
                .append("\t        END) as PLAN,\t")
                .append("\t        SUM(CASE\t")
                .append("\t            WHEN PLAN > 0 AND DONE > 0\t")
                .append("\t            \tAND DONE >= PLAN THEN 1\t")
                .append("\t            ELSE 0\t")
                .append("\t        END) as DONE\t")
                .append("\t    FROM\t")
                .append("\t        ( SELECT\t")
                .append("\t            OBJECT_ID as OBJECT_ID,\t")
                .append("\t            OBJECT_TYPE as OBJECT_TYPE,\t")
                .append("\t            PLAN as PLAN,\t")
                .append("\t            DONE as DONE,\t")
                .append("\t            PRODUCT_INFO_CODE as CODE,\t")
                .append("\t            PRODUCT_INFO_NAME as NAME,\t")
                .append("\t            ROUTING_ID as ROUTING_ID,\t")
                .append("\t            ROUTING_CODE as ROUTING_CODE,\t")
                .append("\t            ROUTING_NAME as ROUTING_NAME,\t")
                .append("\t            SHOP_ID as SHOP_ID,\t")
                .append("\t            STAFF_ID as STAFF_ID,\t")
                .append("\t            STAFF_CODE as STAFF_CODE,\t")
                .append("\t            STAFF_NAME as STAFF_NAME\t")
                .append("\t        FROM\t")
                .append("\t            (     SELECT\t")
                .append("\t                aso.OBJECT_ID,\t")
                .append("\t                aso.OBJECT_TYPE ,\t")
                .append("\t                aso.PLAN ,\t")
                .append("\t                aso." + kpiStr + " DONE,\t")
                .append("\t                pdinfo.PRODUCT_INFO_ID,\t")
                .append("\t                pdinfo.PRODUCT_INFO_CODE,\t")
                .append("\t                pdinfo.PRODUCT_INFO_NAME,\t")
                .append("\t                RT.ROUTING_ID,\t")
                .append("\t                RT.ROUTING_CODE,\t")
                .append("\t                RT.ROUTING_NAME,\t")
                .append("\t                RT.SHOP_ID,\t")
                .append("\t                RT.STAFF_ID,\t")
                .append("\t                RT.STAFF_CODE,\t")
                .append("\t                RT.STAFF_NAME\t")
                .append("\t            FROM\t")
                .append("\t        (    SELECT\t")
                .append("\t                RT.ROUTING_ID,\t")
                .append("\t                RT.ROUTING_CODE,\t")
                .append("\t                RT.ROUTING_NAME,\t")
                .append("\t                st.STAFF_ID,\t")
                .append("\t                st.STAFF_CODE,\t")
                .append("\t                st.STAFF_NAME,\t")
                .append("\t                VP.SHOP_ID\t")
                .append("\t        FROM\t")
                .append("\t            VISIT_PLAN VP,\t")
                .append("\t            ROUTING RT, STAFF st\t")
                .append("\t        WHERE\t")
                .append("\t            VP.ROUTING_ID = RT.ROUTING_ID\t")
                .append("\t            AND VP.STAFF_ID = st.STAFF_ID\t")
                .append("\t            AND st.STATUS = 1\t")
                .append("\t            AND substr(VP.FROM_DATE,1, 10) <= ?\t");
        params.add(today);
        var.append("\t            AND (\t").append("\t                substr(VP.TO_DATE, 1, 10) >= ?\t");
        params.add(today);
        var.append("\t                OR VP.TO_DATE IS NULL\t").append("\t            )\t")
                .append("\t            AND VP.STAFF_ID IN (");
        var.append(listStaffId);
        var.append(")\t");

        var.append("\t            AND VP.STATUS in (\t").append("\t                0, 1\t")
                .append("\t            )\t").append("\t            AND VP.SHOP_ID = ?\t");
        params.add(shopId);

        // Object type 2 is fixed both in this ON clause and in the product_info join below, and
        // product type 2 has to match the per-row getReportAsoProductType.
        var.append("\t            AND RT.STATUS = 1) RT\t")
                .append("\t            LEFT JOIN\t")
                .append("\t                ASO_IMPLEMENT aso\t")
                .append("\t                    ON aso.ROUTING_ID = RT.ROUTING_ID AND aso.STAFF_ID = RT.STAFF_ID AND RT.SHOP_ID = aso.SHOP_ID ")
                .append("\t            \t\t\tAND aso.PLAN > 0\t")
                .append("\t                \t\tAND aso.OBJECT_TYPE = 2\t")
                .append("\t                \t\tAND aso.CYCLE_ID = ?\t");
        params.add(cycleId);
        var.append("\t            LEFT JOIN\t")
                .append("\t                product_info pdinfo\t")
                .append("\t                    ON aso.object_type = 2\t")
                .append("\t                    AND aso.object_id  = pdinfo.PRODUCT_INFO_ID\t")
                .append("\t                    AND pdinfo.type = 2\t")
                .append("\t            WHERE\t")
                .append("\t                1=1\t")
                .append("\t                AND (aso.ASO_IMPLEMENT_ID IS NULL or (aso.ASO_IMPLEMENT_ID is not null AND (pdinfo.PRODUCT_INFO_ID is not null)))\t")
                .append("\t                   )   )\t");
        var.append("\t        GROUP BY\t")
                .append("\t            SHOP_ID,\t")
                .append("\t            ROUTING_ID,\t")
                .append("\t            ROUTING_CODE,\t")
                .append("\t            ROUTING_NAME,\t")
                .append("\t            STAFF_ID,\t")
                .append("\t            STAFF_CODE,\t")
                .append("\t            STAFF_NAME,\t")
                .append("\t            OBJECT_TYPE   ) ASO\t")
                .append("\t    LEFT JOIN\t")
                .append("\t        (\t")
                .append("\t            SELECT\t")
                .append("\t                aso.ROUTING_ID ROUTING_ID_TOTAL,\t")
                .append("\t                aso.SHOP_ID SHOP_ID_TOTAL,\t")
                .append("\t                aso.STAFF_ID STAFF_ID_TOTAL,\t")
                .append("\t                SUM(aso.PLAN) TOTAL_PLAN,\t")
                .append("\t                SUM(aso." + kpiStr + ") TOTAL_DONE\t")
                .append("\t            FROM\t")
                .append("\t                ASO_IMPLEMENT aso\t")
                .append("\t            WHERE\t")
                .append("\t                1=1\t")
                .append("\t                AND aso.CYCLE_ID = ?\t");
        params.add(cycleId);
        var.append("\t                AND aso.OBJECT_TYPE IN (3)\t")
                .append("\t                AND aso.staff_id IN (")
                .append(listStaffId).append(")\t")
                .append("\t                AND aso.shop_id IN (?)\t");
        params.add(shopId);
        var.append("\t            GROUP BY\t")
                .append("\t                SHOP_ID,\t")
                .append("\t                ROUTING_ID,\t")
                .append("\t                STAFF_ID\t")
                .append("\t        ) ASO_TOTAL\t")
                .append("\t            ON ASO.STAFF_ID = ASO_TOTAL.STAFF_ID_TOTAL\t")
                .append("\t            AND ASO.ROUTING_ID = ASO_TOTAL.ROUTING_ID_TOTAL\t")
                .append("\t            AND ASO.SHOP_ID = ASO_TOTAL.SHOP_ID_TOTAL\t");
        String query = var.toString();
        if (getTotalPage) {
            view.total = PagedQuery.count(query, params);
        }

        SortState state = (SortState) data.getSerializable("sortData");
        query = var.append(new OrderByBuilder().putColumnName(44, "STAFF_CODE").putColumnName(45, "STAFF_NAME")
                .putColumnName(46, "ROUTING_CODE").putColumnName(47, "ROUTING_NAME").putColumnName(10, "PLAN")
                .putColumnName(11, "DONE").putColumnName(27, "OBJECT_TYPE")
                .setDefaultOrder("ORDER BY ROUTING_CODE asc, ROUTING_NAME asc, STAFF_CODE asc, STAFF_NAME asc")
                .buildOrderBy(state)).toString();

        PagedQuery.query(query, params, page, 10, new RowCallback() {
            @Override
            public void onRow(CursorReader c) throws Exception {
                AsoReportItem item = new AsoReportItem();
                item.fillFromCursor(c.cursor);
                view.routeIds.add(Long.toString(item.routingId));
                Bundle data = new Bundle();
                data.putInt("object_type", 2);
                data.putLong("routingId", item.routingId);
                data.putString("cycleId", cycleId);
                data.putLong("staffId", item.staffId);
                data.putDouble("asoItemRangeMin", GlobalInfo.getInstance().getAsoItemRangeLow());
                data.putDouble("asoItemRangeMax", GlobalInfo.getInstance().getAsoItemRangeMid());
                item.range1 = countAsoItems(data);
                data.putDouble("asoItemRangeMin", GlobalInfo.getInstance().getAsoItemRangeMid());
                data.putDouble("asoItemRangeMax", GlobalInfo.getInstance().getAsoItemRangeHigh());
                item.range2 = countAsoItems(data);
                data.putDouble("asoItemRangeMin", GlobalInfo.getInstance().getAsoItemRangeHigh());
                item.range3 = countAsoItems(data);
                data.putLong("staffId", item.staffId);
                data.putLong("shopId", item.shopId);
                // Product type 2 here matches the pdinfo.type = 2 in the main query.
                data.putInt("getReportAsoProductType", 2);
                item.productMap = getProductInfoAsoMap(data);
                view.items.add(item);
            }
        });

        return view;
    }

    /**
     * Counts the ASO_IMPLEMENT items of one object type and cycle whose achieved-to-plan ratio
     * lies in the half-open range [asoItemRangeMin, asoItemRangeMax), optionally narrowed to one
     * route and one staff. The achieved column follows the KPI type, as in the report builders. It
     * returns 0 when no row comes back, and query errors are logged and rethrown.
     */
    public long countAsoItems(Bundle data) throws Exception {
        long result = 0;
        int objectType = data.getInt("object_type");
        long routingId = data.getLong("routingId");
        double minValue = data.getDouble("asoItemRangeMin");
        double maxValue = data.getDouble("asoItemRangeMax");
        String cycleId = data.getString("cycleId");
        long staffId = data.getLong("staffId");
        int kpiType = GlobalInfo.getInstance().getKpiType();
        String kpiType_str = "DONE_IR";
        switch (kpiType) {
            case 2:
                kpiType_str = "DONE_OR";
                break;
            case 3:
                kpiType_str = "DONE";
                break;
        }
        StringBuffer sql = new StringBuffer();
        ArrayList<String> listParams = new ArrayList<>();
        Cursor c = null;
        try {
            // done_value turns a NULL or 0 achievement into 0. plan_value turns a NULL or 0 plan
            // into 1, so the division never divides by zero. Example: PLAN 20 with DONE 15 gives
            // 0.75, and PLAN 0 with DONE 3 gives 3 / 1 = 3.
            sql.append("\tSELECT\t")
                    .append("\t    count (object_id) as Sum_Item\t")
                    .append("\tFROM\t")
                    .append("\t    ( SELECT\t")
                    .append("\t        *        ,\t")
                    .append("\t        CASE\t")
                    .append("\t            WHEN " + kpiType_str + "  is null\t")
                    .append("\t            OR " + kpiType_str + " = 0 then 0\t")
                    .append("\t            ELSE " + kpiType_str)
                    .append("\t        END AS done_value               ,\t")
                    .append("\t        CASE\t")
                    .append("\t            WHEN plan is null\t")
                    .append("\t            OR plan = 0 then 1\t")
                    .append("\t            ELSE plan\t")
                    .append("\t        END AS plan_value\t")
                    .append("\t    FROM\t")
                    .append("\t        ASO_IMPLEMENT\t")
                    .append("\t    WHERE\t")
                    .append("\t        object_type = ?\t");
            listParams.add(objectType + "");
            // The route and staff filters are added only when StringUtils.isNullOrZero returns
            // false for the value. Otherwise that column does not narrow the count, and no bind
            // value is added for it.
            if (!StringUtils.isNullOrZero(routingId)) {
                sql.append("\t    AND ROUTING_ID = ?\t");
                listParams.add(routingId + "");
            }
            if (!StringUtils.isNullOrZero(staffId)) {
                sql.append("\t    AND STAFF_ID = ?\t");
                listParams.add(staffId + "");
            }
            // The cycle filter is always present, so every count is limited to a single cycle.
            sql.append("\t\t\tAND CYCLE_ID =? ");
            listParams.add(cycleId + "");
            // The lower bound is inclusive. Example: with a minimum of 0.8, an item with ratio 0.8
            // is counted, while a range whose maximum is 0.8 leaves that same item out.
            sql.append("\t        AND CAST(done_value AS double) / CAST(plan_value AS double) >= CAST(? AS double)  \t");
            listParams.add(minValue + "");
            // Both branches close the parenthesis of the FROM subquery, so any new condition has
            // to be added before this point. The exclusive upper bound is skipped when
            // isNullOrZero is true for the maximum or when the maximum is not above the minimum.
            // Example: min 1.0 and max 1.0 counts every ratio at or above 1.0.
            if (!StringUtils.isNullOrZero(maxValue) && maxValue > minValue) {
                sql.append("\t    AND CAST(done_value AS double) / CAST(plan_value AS double) < CAST(? AS double)  )\t");
                listParams.add(maxValue + "");
            } else {
                sql.append(")");
            }

            c = this.rawQuery(sql.toString(), listParams.toArray(new String[listParams.size()]));
            // The count query returns one row, so the loop runs once and result takes that row's
            // Sum_Item.
            if (c.moveToFirst()) {
                do {
                    result = CursorUtils.getLong(c, "Sum_Item");
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            // Rethrown after logging, so the caller receives the query error instead of a count of
            // 0.
            throw e;
        } finally {
            // Failures while closing are only logged, so they cannot replace the returned count or
            // the exception already being thrown.
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return result;
    }

    /**
     * Lists today's sale detail rows for one staff in one shop: one row per RPT_STAFF_SALE_DETAIL
     * entry, or one per customer at access level 1. Each row has the customer's code, name and
     * address, the plan and approved values, the day amount and quantity chosen by
     * sysCalUnApproved, and a VISITED flag. Rows come from entries with object_type 1 whose
     * object_id is the staff id.
     */
    public CustomerSaleDetailList getCustomerSaleDetails(Bundle data) throws Exception {
        CustomerSaleDetailList view = new CustomerSaleDetailList();
        Cursor c = null;
        String today = DateUtils.formatNow("yyyy-MM-dd");

        String staffId = data.getString("staffId");
        String shopId = data.getString("shopId");
        int sysCalUnApproved = data.getInt("sysCalUnApproved");

        ArrayList<String> params = new ArrayList<>();
        StringBuffer sqlTmp = new StringBuffer();
        try {
            sqlTmp.append(" SELECT c.short_code CUSTOMER_CODE, c.CUSTOMER_NAME, rssd.CUSTOMER_ID, rssd.IS_OR, c.STREET, c.HOUSENUMBER, ");
            sqlTmp.append(" rssd.DAY_AMOUNT_PLAN, rssd.DAY_AMOUNT_APPROVED, ");
            // sysCalUnApproved chooses the column exposed as DAY_AMOUNT: 1 gives the approved
            // column, 3 the pending column, and 2 or anything else the plain DAY_AMOUNT. A missing
            // key reads as 0 and takes the last branch.
            if (sysCalUnApproved == 1) {
                sqlTmp.append(" \t      rssd.DAY_AMOUNT_APPROVED ");
            } else if (sysCalUnApproved == 3) {
                sqlTmp.append(" \t      rssd.DAY_AMOUNT_PENDING ");
            } else if (sysCalUnApproved == 2) {
                sqlTmp.append(" \t      rssd.DAY_AMOUNT");
            } else {
                sqlTmp.append(" \t      rssd.DAY_AMOUNT\t");
            }

            sqlTmp.append(" as DAY_AMOUNT, rssd.DAY_QUANTITY_PLAN, rssd.DAY_QUANTITY_APPROVED, ");

            // The quantity uses the same mapping, so DAY_AMOUNT and DAY_QUANTITY always describe
            // the same approval state.
            if (sysCalUnApproved == 1) {
                sqlTmp.append(" \t      rssd.DAY_QUANTITY_APPROVED ");
            } else if (sysCalUnApproved == 3) {
                sqlTmp.append(" \t      rssd.DAY_QUANTITY_PENDING\t");
            } else if (sysCalUnApproved == 2) {
                sqlTmp.append(" \t      rssd.DAY_QUANTITY\t");
            } else {
                sqlTmp.append(" \t      rssd.DAY_QUANTITY ");
            }
            // VISITED is 1 when ACTION_LOG has an entry started today by this staff in this shop
            // for the row's customer, with END_TIME set and OBJECT_TYPE 0 or 1. It is NULL
            // otherwise. The correlated subquery runs once for each result row.
            sqlTmp.append("             as DAY_QUANTITY  ,( SELECT 1 ")
                    .append("                          FROM   ACTION_LOG ")
                    .append("                          WHERE  substr(ACTION_LOG.START_TIME, 1, 10) = ? AND ACTION_LOG.END_TIME IS NOT NULL ");
            // These three values bind the VISITED subquery. They have to come before the main
            // WHERE's staffId, shopId and today, because those markers appear later in the text.
            params.add(today);
            sqlTmp
                    .append("                                 AND ACTION_LOG.STAFF_ID = ? ");
            params.add(staffId);
            sqlTmp
                    .append("                                 AND ACTION_LOG.SHOP_ID = ? ");
            params.add(shopId);
            sqlTmp.append("                                 AND rssd.CUSTOMER_ID = ACTION_LOG.CUSTOMER_ID ")
                    .append("                                 AND ACTION_LOG.OBJECT_TYPE IN ( 0, 1 ) ) AS VISITED ")
                    .append(" FROM rpt_staff_sale_detail rssd, customer c")
                    .append(" WHERE rssd.object_type = 1 and rssd.object_id = ? and rssd.shop_id = ? and rssd.customer_id = c.customer_id ");

            params.add(staffId);
            params.add(shopId);
            // Customers whose status is 0 or below are left out.
            sqlTmp.append(" and c.status > 0 ");

            sqlTmp.append(" and substr(rssd.SALE_DATE, 1, 10) = ?");
            params.add(today);

            // At access level 1 the rows are collapsed to one per customer, and SQLite takes the
            // non-aggregated columns from one of the grouped rows.
            if (GlobalInfo.getInstance().getProfile().getSettings().getAccessLevel() == 1) {
                sqlTmp.append(" group by rssd.customer_id ");
            }
            // Sorts by IS_OR first, so rows with the smaller flag lead, then by customer short
            // code and name.
            sqlTmp.append(" ORDER BY rssd.is_or, c.short_code, c.customer_name");

            // params now holds six values in marker order: today, staffId and shopId for VISITED,
            // then staffId, shopId and today for the main WHERE.
            c = this.rawQuery(sqlTmp.toString(), params
                    .toArray(new String[params.size()]));
            if (c.moveToFirst()) {
                do {
                    CustomerSaleDetailItem item = new CustomerSaleDetailItem();
                    item.fillFromCursor(c);
                    view.items.add(item);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return view;
    }

    /**
     * Lists the customers on one staff member's routes for a given day. Each customer comes with
     * that day's non-OR sale figures, visit log times, weekday pattern, and whether a supervisor
     * training result exists for them. Unlike the other readers it declares no exception: errors
     * are logged and the view is returned with whatever rows were read before the failure.
     */
    public CustomerVisitReport getCustomerVisitReport(Bundle data) {

        CustomerVisitReport view = new CustomerVisitReport();
        // The ids are read as ints and the date and route-day filter as strings. staffOwnerId
        // scopes the action log and the training results, while staffId and shopId choose the
        // routes.
        int staffOwnerId = data.getInt("staffOwnerId");
        int staffId = data.getInt("staffId");
        int shopId = data.getInt("shopId");
        String tuyen = data.getString("line");
        String date = data.getString("day");

        ArrayList<String> params = new ArrayList<>();
        StringBuffer sqlTmp = new StringBuffer();

        sqlTmp.append("SELECT CT.CUSTOMER_ID AS CUSTOMER_ID, ");
        sqlTmp.append("          substr(CT.CUSTOMER_CODE, 1, 3) AS CUSTOMER_CODE, ");
        sqlTmp.append("          CT.CUSTOMER_NAME AS CUSTOMER_NAME, ");
        sqlTmp.append("          (CT.HOUSENUMBER || ', ' || CT.STREET) AS STREET, ");
        sqlTmp.append("          RSSD.AMOUNT_PLAN AS AMOUNT_PLAN, ");
        sqlTmp.append("          RSSD.[AMOUNT] AS AMOUNT, ");
        sqlTmp.append("          RSSD.AMOUNT_APPROVED AS AMOUNT_APPROVED, ");
        sqlTmp.append("          CT.LAT AS LAT, ");
        sqlTmp.append("          CT.LNG AS LNG, ");
        sqlTmp.append("          AL.CUSTOMER_ID AS AL_CUSTOMER_ID, ");
        sqlTmp.append("          str.CUSTOMER_ID AS STR_CUSTOMER_ID, ");
        sqlTmp.append("          AL.START_TIME AS START_TIME, ");
        sqlTmp.append("          AL.END_TIME AS END_TIME, ");
        sqlTmp.append("          AL.OBJECT_TYPE AS OBJECT_TYPE, ");
        sqlTmp.append("          sh.distance_order AS distance_order, ");
        // TUYEN joins one code for each weekday the customer is visited. Only Monday's code has no
        // leading comma, so Monday and Thursday give 'T2,T5', while Thursday alone gives ',T5'.
        sqlTmp.append("               ( CASE ");
        sqlTmp.append("                   WHEN VP.MONDAY = 1 THEN 'T2' ");
        sqlTmp.append("                   ELSE '' ");
        sqlTmp.append("                 END ");
        sqlTmp.append("                 || CASE ");
        sqlTmp.append("                      WHEN VP.TUESDAY = 1 THEN ',T3' ");
        sqlTmp.append("                      ELSE '' ");
        sqlTmp.append("                    END ");
        sqlTmp.append("                 || CASE ");
        sqlTmp.append("                      WHEN VP.WEDNESDAY = 1 THEN ',T4' ");
        sqlTmp.append("                      ELSE '' ");
        sqlTmp.append("                    END ");
        sqlTmp.append("                 || CASE ");
        sqlTmp.append("                      WHEN VP.THURSDAY = 1 THEN ',T5' ");
        sqlTmp.append("                      ELSE '' ");
        sqlTmp.append("                    END ");
        sqlTmp.append("                 || CASE ");
        sqlTmp.append("                      WHEN VP.FRIDAY = 1 THEN ',T6' ");
        sqlTmp.append("                      ELSE '' ");
        sqlTmp.append("                    END ");
        sqlTmp.append("                 || CASE ");
        sqlTmp.append("                      WHEN VP.SATURDAY = 1 THEN ',T7' ");
        sqlTmp.append("                      ELSE '' ");
        sqlTmp.append("                    END ");
        sqlTmp.append("                 || CASE ");
        sqlTmp.append("                      WHEN VP.SUNDAY = 1 THEN ',CN' ");
        sqlTmp.append("                      ELSE '' ");
        sqlTmp.append("                    END )              AS TUYEN ");
        // VP lists the customers of active routes for this staff and shop where VISIT_PLAN has
        // status 1 and both the visit plan and the route-customer link cover the day. DATE()
        // reduces the stored values to their date part before comparing, and DATE of a NULL end
        // date is NULL, which the OR treats as open-ended.
        sqlTmp.append("FROM      (SELECT \tRTC.*, VP.STAFF_ID, VP.SHOP_ID  ");
        sqlTmp.append("          \tFROM \tVISIT_PLAN VP, ");
        sqlTmp.append("          \t\t\tROUTING RT, ");
        sqlTmp.append("          \t\t\tROUTING_CUSTOMER RTC ");
        sqlTmp.append("          \tWHERE \t1 = 1 ");
        sqlTmp.append("        \t\t\tAND  VP.ROUTING_ID = RT.ROUTING_ID ");
        sqlTmp.append("               \tAND RTC.ROUTING_ID = RT.ROUTING_ID ");
        sqlTmp.append("               \tAND DATE(VP.FROM_DATE) <= DATE(?) ");
        params.add(date);
        sqlTmp.append("               \tAND (DATE(VP.TO_DATE) >= DATE(?) OR DATE(VP.TO_DATE) IS NULL) ");
        params.add(date);
        sqlTmp.append("               \tAND DATE(RTC.START_DATE) <= DATE(?) ");
        params.add(date);
        sqlTmp.append("               \tAND (DATE(RTC.END_DATE) >= DATE(?) OR DATE(RTC.END_DATE) IS NULL) ");
        params.add(date);
        sqlTmp.append("              \t\tAND VP.STAFF_ID = ? ");
        params.add(String.valueOf(staffId));
        sqlTmp.append("               \tAND VP.STATUS = 1 ");
        sqlTmp.append("               \tAND VP.SHOP_ID = ? ");
        params.add(String.valueOf(shopId));
        sqlTmp.append("               \tAND RT.STATUS = 1 ");
        sqlTmp.append("               \tAND RTC.STATUS = 1) VP ");
        sqlTmp.append("   LEFT JOIN CUSTOMER CT ON VP.CUSTOMER_ID = CT.CUSTOMER_ID ");
        // Sale figures come from RPT_STAFF_SALE_DETAIL rows with IS_OR 0 for the same customer,
        // staff, shop and day. Customers without such a row keep NULL amounts.
        sqlTmp.append("   LEFT JOIN RPT_STAFF_SALE_DETAIL RSSD ON (VP.CUSTOMER_ID = RSSD.CUSTOMER_ID ");
        sqlTmp.append("                                           AND VP.STAFF_ID = RSSD.STAFF_ID ");
        sqlTmp.append("                                           AND RSSD.IS_OR = 0 ");
        sqlTmp.append("                                           AND SUBSTR(RSSD.SALE_DATE,1,10) = ? ");
        params.add(date);
        sqlTmp.append("                                           AND RSSD.SHOP_ID = ? ) ");
        params.add("" + shopId);
        sqlTmp.append("\tLEFT JOIN (SELECT CUSTOMER_ID, START_TIME, END_TIME, OBJECT_TYPE ");
        sqlTmp.append("              FROM   ACTION_LOG  ");
        sqlTmp.append("              WHERE  SUBSTR(ACTION_LOG.START_TIME, 1, 10) = ?  ");
        params.add(date);

        // At access levels 3 and 7 the log is limited to staffOwnerId's own entries. At level 2 it
        // is limited to entries by staffOwnerId's active parents in PARENT_STAFF_MAP that are not
        // listed in EXCEPTION_USER_ACCESS. At any other level no staff filter applies. Each
        // limiting branch adds exactly one bind value.
        if (GlobalInfo.getInstance().getProfile().getSettings().getAccessLevel() == 3 || GlobalInfo.getInstance().getProfile().getSettings().getAccessLevel() == 7) {
            sqlTmp.append("                  \t  AND ACTION_LOG.STAFF_ID = ? ");
            params.add(staffOwnerId + "");

        } else if (GlobalInfo.getInstance().getProfile().getSettings().getAccessLevel() == 2) {
            sqlTmp.append("                  \t  AND ACTION_LOG.STAFF_ID IN ");
            sqlTmp.append("\t\t\t\t\t\t(SELECT PS.parent_staff_id FROM PARENT_STAFF_MAP PS WHERE 1=1\t");
            sqlTmp.append("\t\t\t\t\t\t\t\tAND PS.staff_id = ? AND PS.STATUS = 1 ");
            params.add(staffOwnerId + "");
            sqlTmp.append("\t\t\t\t\t\t\t\tAND not exists (select * from EXCEPTION_USER_ACCESS where STAFF_ID = PS.STAFF_ID and PARENT_STAFF_ID = PS.PARENT_STAFF_ID and status = 1))   ");
        }
        sqlTmp.append("                    \t AND ACTION_LOG.OBJECT_TYPE IN ( 0,1 )) AL ON VP.CUSTOMER_ID = AL.CUSTOMER_ID   ");


        // sh adds the shop's distance_order to every row; it is bound to the same shopId as the
        // routes.
        sqlTmp.append("\tLEFT JOIN (select distance_order, shop_id from shop where shop_id = ?) sh on sh.shop_id = VP.SHOP_ID ");
        params.add("" + shopId);
        // str marks the customers that have a positive training result created by staffOwnerId on
        // the day, where both the training-customer row and the result row were created that day.
        // STR_CUSTOMER_ID is NULL for all other customers.
        sqlTmp.append("\tLEFT JOIN (\tSELECT \tstc.[CUSTOMER_ID], ");
        sqlTmp.append("       \t\t\t\tstr.[SUP_TRAINING_RESULT_ID] ");
        sqlTmp.append("\t\t\t\tFROM   \tsup_training_customer stc, ");
        sqlTmp.append("       \t\t\t\tsup_training_result str ");
        sqlTmp.append("\t\t\t\tWHERE  \tstc.[SUP_TRAINING_CUSTOMER_ID] = str.[SUP_TRAINING_CUSTOMER_ID] ");
        sqlTmp.append("\t\t\t\t\t\tAND    str.result > 0 ");
        sqlTmp.append("\t\t\t\t\t\tAND    stc.[CREATE_STAFF_ID] = ? ");
        params.add(staffOwnerId + "");
        sqlTmp.append("\t\t\t\t\t\tAND    str.[CREATE_STAFF_ID] = stc.[CREATE_STAFF_ID] ");
        sqlTmp.append("\t\t\t\t\t\tAND    Substr(str.[CREATE_DATE], 1, 10) = ? ");
        params.add(date);
        sqlTmp.append(" \t\t\t\t\t\tAND    Substr(stc.[CREATE_DATE], 1, 10) = ?  ");
        params.add(date);
        sqlTmp.append(" \t\t\t\tGROUP BY stc.[CUSTOMER_ID] ");
        sqlTmp.append("\t\t\t) str on VP.CUSTOMER_ID = str.CUSTOMER_ID ");

        sqlTmp.append(" WHERE 1 = 1 ");

        // This condition makes the CUSTOMER join act like an inner join: route customers without
        // an active CUSTOMER row are left out.
        sqlTmp.append("      AND CT.STATUS = 1 ");

        // The route-day text is converted by getEngStringFromUnicodeString and escapeSqlLike and
        // wrapped in % for a contains match. DatabaseUtils.sqlEscapeString then quotes it, and the
        // substring strips the surrounding quotes before the value is bound. LIKE declares ^ as
        // its escape character and compares both sides in upper case.
        if (!StringUtils.isNullOrEmpty(tuyen)) {
            final String value = DatabaseUtils.sqlEscapeString("%"
                    + StringUtils.escapeSqlLike(StringUtils.getEngStringFromUnicodeString(tuyen)) + "%");
            final String senStr = value.substring(1, value.length() - 1);
            sqlTmp.append("      AND upper(TUYEN) LIKE upper(?) escape '^' ");
            params.add(senStr);
        }
        // Produces one row per customer. When a customer has several action log entries, SQLite
        // takes START_TIME, END_TIME and OBJECT_TYPE from one of them.
        sqlTmp.append("GROUP BY CT.customer_id ");
        // SQLite sorts NULL first in ascending order, so customers with no matching log entry come
        // before visited ones. After that come log type, latest start time, customer code and
        // name.
        sqlTmp.append("ORDER BY AL.OBJECT_TYPE asc, AL.START_TIME desc, ");
        sqlTmp.append("         CT.CUSTOMER_CODE ASC, ");
        sqlTmp.append("         CT.CUSTOMER_NAME ASC ");

        Cursor csr = null;
        try {
            csr = this.rawQuery(sqlTmp.toString(), params);
            if (csr != null && csr.moveToFirst()) {
                do {
                    CustomerVisitReport.VisitItem item = new CustomerVisitReport.VisitItem();
                    item.fillFromCursor(csr, view);
                    view.items.add(item);
                } while (csr.moveToNext());
            }

        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
        } finally {
            try {
                if (csr != null) {
                    csr.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return view;
    }

    /**
     * Pages the supervisor training plans whose sup_staff_id is the given staffId, for the month
     * in "month". Each plan is joined with the trained staff's summed daily plan and sale amount
     * on the training date. Shop, staff, month and date limits are bound parameters, and
     * listStaffId from StaffDao is pasted into the text.
     */
    public TrainingHistoryData getTrainingHistory(Bundle data) throws Exception {
        Cursor c = null;
        TrainingHistoryData view = new TrainingHistoryData();
        int page = data.getInt("page");
        // getTotalPage is read as an int here: 1 requests the row count, and any other value skips
        // it.
        int truongNhom = data.getInt("getTotalPage");
        String manthy = data.getString("month", "");
        // The "data" key chooses the cut-off day. Below 2, ngaysuDung - 2 is passed as the offset
        // to DateUtils.formatDaysFromToday (1 gives -1, 0 gives -2). A value of 2, or a missing
        // key, uses today. Above 2, today stays the empty string.
        int ngaysuDung = data.getInt("data", 2);
        String today = "";
        if (ngaysuDung < 2) {
            today = DateUtils.formatDaysFromToday("yyyy-MM-dd", ngaysuDung - 2);
        } else if (ngaysuDung == 2){
            today = DateUtils.formatNow("yyyy-MM-dd");
        }

        String newToday = today;

        // ngayTim holds the staffId value. It is used both to build listStaffId and as the
        // supervisor id matched against sup_training_plan.sup_staff_id.
        int ngayTim = data.getInt("staffId");
        int shopId = data.getInt("shopId");
        // get listStaffId
        StaffDao staffDao = new StaffDao(database);
        String listStaffId = staffDao.getStaffIdList(String.valueOf(ngayTim), String.valueOf(shopId));
        // end get listStaffId
        ArrayList<String> params = new ArrayList<>();
        StringBuffer sqlTmp = new StringBuffer();
        sqlTmp.append("SELECT  stp.sup_training_plan_id AS TRAINING_PLAN_ID, ");
        sqlTmp.append("        stp.[SUP_STAFF_ID] AS SUP_STAFF_ID, ");
        sqlTmp.append("        sh.shop_id AS SHOP_ID, ");
        sqlTmp.append("        sh.shop_code AS SHOP_CODE, ");
        sqlTmp.append("        sh.shop_name AS SHOP_NAME, ");
        sqlTmp.append("        s.staff_id AS STAFF_ID, ");
        sqlTmp.append("        s.staff_code AS STAFF_CODE, ");
        sqlTmp.append("        s.STAFF_NAME AS STAFF_NAME, ");
        sqlTmp.append("        gs.staff_id AS STAFF_ID_GS, ");
        sqlTmp.append("        gs.staff_code AS STAFF_CODE_GS, ");
        sqlTmp.append("        gs.STAFF_NAME AS STAFF_NAME_GS, ");
        sqlTmp.append("        stp.training_month AS MONTH, ");
        sqlTmp.append("        stp.IS_SEND AS IS_SEND, ");
        sqlTmp.append("        stp.training_date AS DATE, ");
        sqlTmp.append("        sl.[amount_plan] AS AMOUNT_PLAN, ");
        sqlTmp.append("        sl.amount AS AMOUNT ");
        sqlTmp.append("FROM  sup_training_plan stp, ");
        sqlTmp.append("      staff gs, ");
        // sh keeps shops whose parent is a child of shopId, together with the children of shopId
        // themselves. That covers the shops one and two levels below shopId, but not shopId
        // itself.
        sqlTmp.append("      (SELECT shop_id, ");
        sqlTmp.append("              shop_code, ");
        sqlTmp.append("              shop_name ");
        sqlTmp.append("      FROM shop ");
        sqlTmp.append("      WHERE [PARENT_SHOP_ID] in (SELECT shop_id ");
        sqlTmp.append("                                FROM shop ");
        sqlTmp.append("                                WHERE [PARENT_SHOP_ID] = ? ) ");
        params.add("" + shopId);
        sqlTmp.append("            OR SHOP_ID  in (SELECT shop_id ");
        sqlTmp.append("                            FROM shop ");
        sqlTmp.append("                            WHERE [PARENT_SHOP_ID] = ?  )) sh, ");
        params.add("" + shopId);
        sqlTmp.append("          staff s ");
        sqlTmp.append(" LEFT JOIN ");
        // SL sums amount_plan and amount per sale date and staff, over non-OR sale rows of
        // customers on active routes in shopId, for staff in listStaffId whose visit plan covers
        // the cut-off day. The test rssd.sale_date not null discards customers without a sale row,
        // so only dates that have sales appear.
        sqlTmp.append("    (SELECT s.staff_id, ");
        sqlTmp.append("            rssd.sale_date, ");
        sqlTmp.append("            VP.FROM_DATE, ");
        sqlTmp.append("            sum(rssd.amount_plan) AS amount_plan, ");
        sqlTmp.append("            sum(rssd.amount) AS amount ");
        sqlTmp.append("        FROM    ");
        sqlTmp.append("               routing R, ");
        sqlTmp.append("               routing_customer RC, ");
        sqlTmp.append("               visit_plan VP, ");
        sqlTmp.append("               staff s, ");
        sqlTmp.append("               customer CT ");
        sqlTmp.append("     \t\t    LEFT JOIN ");
        sqlTmp.append("           \t\t\t rpt_staff_sale_detail rssd ");
        sqlTmp.append("                 ON (rssd.customer_id = ct.customer_id and rssd.shop_id = s.shop_id ");
        sqlTmp.append("                         AND rssd.is_or =0 ) ");
        sqlTmp.append("        WHERE  CT.status = 1 ");
        sqlTmp.append("               AND VP.shop_id = ? ");
        params.add("" + shopId);
        sqlTmp.append("               AND R.status = 1 ");
        sqlTmp.append("               AND RC.status = 1 ");
        sqlTmp.append("               AND R.routing_id = VP.routing_id ");
        sqlTmp.append("               AND VP.status = 1 ");
        sqlTmp.append("               AND R.routing_id = RC.routing_id ");
        sqlTmp.append("               AND CT.customer_id = RC.customer_id ");
        sqlTmp.append("               AND s.status =1 ");
        sqlTmp.append("               AND rssd.sale_date not null ");
        sqlTmp.append("               AND s.staff_id = vp.staff_id ");
        sqlTmp.append("        \t\tAND s.staff_id in ("+listStaffId+")");
        // IFNULL turns a NULL comparison, which happens when FROM_DATE is NULL, into 0. That is
        // false, so visit plans without a start date are excluded.
        sqlTmp.append("               AND IFNULL(Substr(VP.FROM_DATE, 1, 10) <= ?, 0) ");
        params.add("" + newToday);
        sqlTmp.append("               AND ( VP.TO_DATE IS NULL ");
        sqlTmp.append("                   OR Substr(VP.TO_DATE, 1, 10) >= ?  ) ");
        params.add("" + newToday);
        sqlTmp.append("               AND CT.status = 1  ");
        sqlTmp.append("        GROUP BY rssd.sale_date, ");
        sqlTmp.append("                 vp.staff_id  ) SL  ");
        // SL is matched to a plan when its sale_date text equals training_date exactly, the staff
        // is the same, and the visit plan started no later than the training day. Plans without a
        // match keep NULL amounts.
        sqlTmp.append("   on ( sl.sale_date = stp.training_date  ");
        sqlTmp.append("        and s.staff_id = sl.staff_id  ");
        sqlTmp.append("        and IFNULL(Substr(SL.FROM_DATE, 1, 10) <= Substr(stp.training_date,1,10), 0) ) ");

        sqlTmp.append("WHERE  1=1 ");
        sqlTmp.append("       AND s.status =1 ");
        sqlTmp.append("       AND gs.status =1 ");
        // The staff given by staffId has to be the supervisor on the plan.
        sqlTmp.append("       AND stp.sup_staff_id = ? ");
        params.add("" + ngayTim);
        sqlTmp.append("       AND s.staff_id = stp.staff_id ");
        sqlTmp.append("       AND s.[SHOP_ID] = sh.shop_id ");
        // The IN subquery can only return gs.staff_id, so it ties s and gs to the same staff. That
        // staff is kept only when it has an active PARENT_STAFF_MAP entry that is not listed in
        // EXCEPTION_USER_ACCESS, which means the _GS columns repeat the trained staff.
        sqlTmp.append("\t\tAND s.staff_id IN (SELECT PS.staff_id FROM PARENT_STAFF_MAP PS WHERE 1=1\t");
        sqlTmp.append("\t\t\t\tAND PS.staff_id = gs.staff_id AND PS.STATUS = 1 ");
        sqlTmp.append("\t\t\t\tAND not exists (select * from EXCEPTION_USER_ACCESS where STAFF_ID = PS.STAFF_ID and PARENT_STAFF_ID = PS.PARENT_STAFF_ID and status = 1))   ");
        // The month test compares the first seven characters of both sides (yyyy-MM), and training
        // dates after the cut-off day are excluded.
        sqlTmp.append("       AND substr(stp.training_month,1,7) = substr(? ,1,7) ");
        params.add("" + manthy);
        sqlTmp.append("       AND substr(stp.training_date,1,10) <= substr(? ,1,10) ");
        params.add("" + newToday);
        sqlTmp.append("       AND stp.shop_id = sh.shop_id ");
        sqlTmp.append(" ORDER BY stp.training_date DESC ");

        StringBuilder sqlCount = new StringBuilder();

        // The count wraps sqlTmp before LIMIT and OFFSET are appended, so it counts every matching
        // row. It reuses params, which works because the wrapped text holds the same markers in
        // the same order.
        if (truongNhom == 1) {
            sqlCount.append(" select count(*) as TOTAL_ROW from (" + sqlTmp + ")");
        }
        // Page numbers start at 1: page 3 adds limit 10 offset 20. Page 0, or a missing key,
        // returns all rows without paging.
        if (page > 0) {
            sqlTmp.append(" limit " + Integer.toString(10));
            page = page - 1;
            sqlTmp.append(" offset " + Integer.toString(page * 10));
        }

        Cursor csr = null;
        try {
            // The list query runs first, and the count runs afterwards on its own cursor c.
            csr = this.rawQuery(sqlTmp.toString(), params);
            if (csr != null && csr.moveToFirst()) {
                do {
                    TrainingPlan item = new TrainingPlan();
                    item.loadFromCursor(csr);
                    view.items.add(item);
                } while (csr.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (csr != null) {
                    csr.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }

        // The count runs only when truongNhom is 1.
        if (truongNhom == 1) {
            // Count errors are rethrown, just like list errors, but only after the list has
            // already been read. TOTAL_ROW is read by column index 0.
            try {
                c = this.rawQuery(sqlCount.toString(), params);
                if (c != null) {
                    if (c.moveToFirst()) {
                        view.setTotalRows(c.getInt(0));
                    }
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
                throw e;
            } finally {
                try {
                    if (c != null) {
                        c.close();
                    }
                } catch (Exception e) {
                    DebugLog.errorStackTrace("Alex", e);
                }
            }
        }
        return view;
    }

    /**
     * The same paging and cut-off handling as getTrainingHistory, seen from the trained staff's
     * side. gs is fixed to staffId, each plan's supervisor has to be an active, non-excepted
     * parent of that staff, and the trained staff has to be in listStaffId. It also sums
     * AMOUNT_APPROVED.
     */
    public TrainingHistoryData getTrainingHistoryByStaff(Bundle data) throws Exception {
        Cursor c = null;
        TrainingHistoryData view = new TrainingHistoryData();
        int page = data.getInt("page");
        int truongNhom = data.getInt("getTotalPage");
        String manthy = data.getString("month", "");
        int ngaysuDung = data.getInt("data", 2);
        String today = "";
        if (ngaysuDung < 2) {
            today = DateUtils.formatDaysFromToday("yyyy-MM-dd", ngaysuDung - 2);
        } else if (ngaysuDung == 2){
            today = DateUtils.formatNow("yyyy-MM-dd");
        }

        String newToday = today;

        int ngayTim = data.getInt("staffId");
        int shopId   = data.getInt("shopId");
        // get listStaffId
        StaffDao staffDao = new StaffDao(database);
        String listStaffId = staffDao.getStaffIdList(String.valueOf(ngayTim), String.valueOf(shopId));
        // end get listStaffId
        ArrayList<String> params = new ArrayList<String>();
        StringBuffer sqlTmp = new StringBuffer();
        sqlTmp.append(" SELECT  stp.sup_training_plan_id AS TRAINING_PLAN_ID, ");
        sqlTmp.append("         stp.[SUP_STAFF_ID] AS SUP_STAFF_ID, ");
        sqlTmp.append("         sh.shop_id AS SHOP_ID, ");
        sqlTmp.append("         sh.shop_code AS SHOP_CODE, ");
        sqlTmp.append("         sh.shop_name AS SHOP_NAME, ");
        sqlTmp.append("         s.staff_id AS STAFF_ID, ");
        sqlTmp.append("         s.staff_code AS STAFF_CODE, ");
        sqlTmp.append("         s.staff_name AS STAFF_NAME, ");
        sqlTmp.append("         gs.staff_id AS STAFF_ID_GS, ");
        sqlTmp.append("         gs.staff_code AS STAFF_CODE_GS, ");
        sqlTmp.append("         gs.staff_name AS STAFF_NAME_GS, ");
        sqlTmp.append("         stp.training_month AS MONTH, ");
        sqlTmp.append("         stp.IS_SEND AS IS_SEND, ");
        sqlTmp.append("         stp.training_date AS DATE, ");
        sqlTmp.append("         sl.[amount_plan] AS AMOUNT_PLAN, ");
        sqlTmp.append("         sl.amount AS AMOUNT, ");
        sqlTmp.append("         sl.AMOUNT_APPROVED AS AMOUNT_APPROVED ");
        sqlTmp.append(" FROM sup_training_plan stp, ");
        sqlTmp.append("     staff gs, ");
        // Here sh is shopId itself plus its direct children.
        sqlTmp.append("    (SELECT shop_id, ");
        sqlTmp.append("            shop_code, ");
        sqlTmp.append("            shop_name ");
        sqlTmp.append("    FROM ");
        sqlTmp.append("        shop ");
        sqlTmp.append("    WHERE shop_id = ? ");
        params.add("" + shopId);
        sqlTmp.append("         OR SHOP_ID  in (SELECT shop_id ");
        sqlTmp.append("                        FROM shop ");
        sqlTmp.append("                        WHERE [PARENT_SHOP_ID] = ?  ) ) sh, ");
        params.add("" + shopId);
        sqlTmp.append("    staff s ");
        sqlTmp.append(" LEFT JOIN ");
        sqlTmp.append("    (SELECT s.staff_id, ");
        sqlTmp.append("            rssd.sale_date, ");
        sqlTmp.append("            VP.FROM_DATE, ");
        sqlTmp.append("            sum(rssd.amount_plan) AS amount_plan, ");
        sqlTmp.append("            sum(rssd.amount) AS amount, ");
        sqlTmp.append("            sum(rssd.AMOUNT_APPROVED) AS AMOUNT_APPROVED ");
        sqlTmp.append("        FROM    ");
        sqlTmp.append("               routing R, ");
        sqlTmp.append("               routing_customer RC, ");
        sqlTmp.append("               visit_plan VP, ");
        sqlTmp.append("               staff s, ");
        sqlTmp.append("               customer CT ");
        sqlTmp.append("     \t\t    LEFT JOIN ");
        sqlTmp.append("           \t\t\t rpt_staff_sale_detail rssd ");
        sqlTmp.append("                 ON (rssd.customer_id = ct.customer_id and rssd.shop_id = s.shop_id ");
        sqlTmp.append("                         AND rssd.is_or =0 ) ");
        sqlTmp.append("        WHERE  CT.status = 1 ");
        sqlTmp.append("               AND VP.shop_id = ? ");
        params.add("" + shopId);
        sqlTmp.append("               AND R.status = 1 ");
        sqlTmp.append("               AND RC.status = 1 ");
        sqlTmp.append("               AND R.routing_id = VP.routing_id ");
        sqlTmp.append("               AND VP.status = 1 ");
        sqlTmp.append("               AND R.routing_id = RC.routing_id ");
        sqlTmp.append("               AND CT.customer_id = RC.customer_id ");
        sqlTmp.append("               AND s.status =1 ");
        sqlTmp.append("               AND rssd.sale_date not null ");
        sqlTmp.append("               AND s.staff_id = vp.staff_id ");
        sqlTmp.append("        \t\tAND s.staff_id in ("+listStaffId+")");
        sqlTmp.append("               AND IFNULL(Substr(VP.FROM_DATE, 1, 10) <= ?, 0) ");
        params.add("" + newToday);
        sqlTmp.append("               AND ( VP.TO_DATE IS NULL ");
        sqlTmp.append("                   OR Substr(VP.TO_DATE, 1, 10) >= ?  ) ");
        params.add("" + newToday);
        sqlTmp.append("               AND CT.status = 1  ");
        sqlTmp.append("        GROUP BY rssd.sale_date, ");
        sqlTmp.append("                 vp.staff_id  ) SL  ");
        // Unlike getTrainingHistory, the sale date and training date are compared on their first
        // ten characters, so a time part on either side does not prevent a match.
        sqlTmp.append("        ON ( Substr(sl.sale_date,1,10) = Substr(stp.training_date,1,10)  ");
        sqlTmp.append("             and s.staff_id = sl.staff_id  ");
        sqlTmp.append("             and IFNULL(Substr(SL.FROM_DATE, 1, 10) <= Substr(stp.training_date,1,10), 0) ) ");
        sqlTmp.append(" WHERE 1=1 ");
        sqlTmp.append("       AND s.status =1 ");
        sqlTmp.append("       AND gs.status =1 ");
        // gs is the staff given by staffId. The IN subquery that follows limits supervisors to
        // that staff's active, non-excepted parents.
        sqlTmp.append("       AND gs.staff_id = ? ");
        params.add("" + ngayTim);
        sqlTmp.append("       AND stp.sup_staff_id IN ");
        sqlTmp.append("\t\t\t(SELECT PS.parent_staff_id FROM PARENT_STAFF_MAP PS WHERE 1=1\t");
        sqlTmp.append("\t\t\t\tAND PS.staff_id = gs.staff_id AND PS.STATUS = 1 ");
        sqlTmp.append("\t\t\t\tAND not exists (select * from EXCEPTION_USER_ACCESS where STAFF_ID = PS.STAFF_ID and PARENT_STAFF_ID = PS.PARENT_STAFF_ID and status = 1))   ");
        sqlTmp.append("       AND s.staff_id = stp.staff_id ");
        sqlTmp.append("       AND s.[SHOP_ID] = sh.shop_id ");
        // The trained staff on the plan also has to be in listStaffId, the same list used inside
        // SL.
        sqlTmp.append("       AND s.staff_id in ("+listStaffId+")");
        sqlTmp.append("       AND substr(stp.training_month,1,7) = substr(? ,1,7) ");
        params.add("" + manthy);
        sqlTmp.append("       AND substr(stp.training_date,1,10) <= substr(? ,1,10) ");
        params.add("" + newToday);
        sqlTmp.append("       AND stp.shop_id = sh.shop_id ");
        sqlTmp.append(" ORDER BY stp.training_date DESC ");
        StringBuilder sqlCount = new StringBuilder();
        // As in getTrainingHistory, the count wraps the unpaged SQL and shares params with the
        // list query.
        if (truongNhom == 1) {
            sqlCount.append(" select count(*) as TOTAL_ROW from ("
                    + sqlTmp + ")");
        }
        if (page > 0) {
            sqlTmp.append(" limit " + Integer.toString(10));
            page = page - 1;
            sqlTmp.append(" offset " + Integer.toString(page * 10));
        }
        Cursor csr = null;
        try {
            csr = this.rawQuery(sqlTmp.toString(), params);
            if (csr != null && csr.moveToFirst()) {
                do {
                    TrainingPlan item = new TrainingPlan();
                    item.loadFromCursor(csr);
                    view.items.add(item);
                } while (csr.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (csr != null) {
                    csr.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }

        if (truongNhom == 1) {
            try {
                c = this.rawQuery(sqlCount.toString(), params);
                if (c != null) {
                    if (c.moveToFirst()) {
                        view.setTotalRows(c.getInt(0));
                    }
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
                throw e;
            } finally {
                try {
                    if (c != null) {
                        c.close();
                    }
                } catch (Exception e) {
                    DebugLog.errorStackTrace("Alex", e);
                }
            }
        }
        return view;
    }

    /**
     * Loads the product_info items for one route, staff, shop, object type and cycle into a
     * LongSparseArray keyed by AsoProduct.id. The product type chooses which product_info.type to
     * match. android.util.LongSparseArray exists from API 16 on, so on older platforms the rows
     * are read but not stored, and the method returns null.
     */
    @TargetApi(16)
    public LongSparseArray<AsoProduct> getProductInfoAsoMap(Bundle data) throws Exception {
        LongSparseArray<AsoProduct> result = null;
        if (Build.VERSION.SDK_INT >= 16) {
            result = new LongSparseArray<AsoProduct>();
        }

        int objectType = data.getInt("object_type");
        long routingId = data.getLong("routingId");
        long staffId = data.getLong("staffId");
        long shopId = data.getLong("shopId");
        String cycleId = data.getString("cycleId");
        int getReportAsoProductType = data.getInt("getReportAsoProductType");

        int kpiType = GlobalInfo.getInstance().getKpiType();
        String kpiType_str = "DONE_IR";
        switch (kpiType) {
            case 2:
                kpiType_str = "DONE_OR";
                break;
            case 3:
                kpiType_str = "DONE";
                break;
        }

        StringBuffer sql = new StringBuffer();
        ArrayList<String> listParams = new ArrayList<>();
        Cursor c = null;
        try {
            sql.append("\tSELECT\t")
                    .append("\t    OBJECT_ID as OBJECT_ID,\t")
                    .append("\t    OBJECT_TYPE as OBJECT_TYPE,\t")
                    .append("\t    PLAN as PLAN,\t")
                    .append("\t    "+kpiType_str+" as DONE,\t")
                    .append("\t    PRODUCT_INFO_CODE as CODE,\t")
                    .append("\t    PRODUCT_INFO_NAME as NAME\t")
                    .append("\tFROM\t")
                    .append("\t    (     SELECT\t")
                    .append("\t        aso.OBJECT_ID,\t")
                    .append("\t        aso.OBJECT_TYPE ,\t")
                    .append("\t        aso.PLAN ,\t")
                    .append(" \t\t\taso."+kpiType_str+",")
                    .append("\t        pdinfo.PRODUCT_INFO_ID,\t")
                    .append("\t        pdinfo.PRODUCT_INFO_CODE,\t")
                    .append("\t        pdinfo.PRODUCT_INFO_NAME\t")
                    .append("\t    FROM\t")
                    .append("\t        (    SELECT\t")
                    .append("\t            RT.ROUTING_ID\t")
                    .append("\t        FROM\t")
                    .append("\t            VISIT_PLAN VP,\t")
                    .append("\t            ROUTING RT\t")
                    .append("\t        WHERE\t")
                    .append("\t            VP.ROUTING_ID = RT.ROUTING_ID\t")
                    .append("\t            AND ? = RT.ROUTING_ID\t");
            // The route is the bound routingId, and it is kept only if a visit plan of this staff
            // in this shop with status 0 or 1 covers today. Otherwise RT is empty and the map
            // stays empty.
            listParams.add(routingId + "");
            // Today is written into the SQL text as a quoted literal instead of a bind value, so
            // these two date conditions add nothing to listParams.
            sql.append("\t            AND substr(VP.FROM_DATE,1, 10) <= '" + DateUtils.formatNow("yyyy-MM-dd") + "'\t")
                    .append("\t            AND (\t")
                    .append("\t                substr(VP.TO_DATE, 1, 10) >= '" + DateUtils.formatNow("yyyy-MM-dd") + "'\t")
                    .append("\t                OR VP.TO_DATE IS NULL\t")
                    .append("\t            )\t")
                    .append("\t            AND VP.STAFF_ID = ?\t");
            listParams.add(staffId + "");
            sql.append("\t            AND VP.STATUS in (\t")
                    .append("\t                0, 1\t")
                    .append("\t            )\t")
                    .append("\t            AND VP.SHOP_ID = ?\t");
            listParams.add(shopId + "");
            // ASO_IMPLEMENT is joined on the route alone; staff, shop, object type and cycle are
            // filtered in the WHERE.
            sql.append("\t            AND RT.STATUS = 1) RT\t")
                    .append("\t    JOIN\t")
                    .append("\t        ASO_IMPLEMENT aso\t")
                    .append("\t            ON aso.ROUTING_ID = RT.ROUTING_ID\t")
                    .append("\t    LEFT JOIN\t")
                    .append("\t        product_info pdinfo\t")
                    .append("\t            ON aso.object_type = ?\t");
            // The LEFT JOIN combined with the final PRODUCT_INFO_ID is not null test acts as an
            // inner join: items without a product_info row of the requested type are dropped.
            listParams.add(objectType + "");

            sql.append("\t            AND aso.object_id  = pdinfo.PRODUCT_INFO_ID\t")
                    .append("\t            AND pdinfo.type = ?\t");
            listParams.add(getReportAsoProductType + "");
            // Items are kept when they have a positive plan or a positive achieved value in the
            // KPI column, so items that were achieved without being planned are listed too.
            sql.append("\t    WHERE\t")
                    .append("\t        1=1\t")
                    .append("\t        AND ((aso.PLAN is not null AND aso.PLAN > 0) or aso."+kpiType_str+" > 0)\t")
                    .append("\t        AND aso.staff_id = ?\t");
            listParams.add(staffId + "");
            sql.append("\t        AND aso.shop_id = ?\t");
            listParams.add(shopId + "");
            sql.append("\t        AND aso.OBJECT_TYPE = ?\t");
            listParams.add(objectType + "");
            sql.append("\t        AND aso.CYCLE_ID = ?\t");
            listParams.add(cycleId + "");
            sql.append("\t        AND (\t")
                    .append("\t            pdinfo.PRODUCT_INFO_ID is not null\t")
                    .append("\t        )\t")
                    .append("\t    )\t")
                    .append("\tORDER BY\t")
                    .append("\t    OBJECT_TYPE asc,\t")
                    .append("\t    CODE asc\t");

            // LongSparseArray.put replaces an existing key, so a repeated id keeps the row that
            // comes last in the OBJECT_TYPE, CODE order.
            c = rawQuery(sql.toString(), listParams.toArray(new String[listParams.size()]));
            if (c.moveToFirst()) {
                do {
                    AsoProduct sup = new AsoProduct();
                    sup.fillFromCursor(c);
                    if (Build.VERSION.SDK_INT >= 16) {
                        result.put(sup.id, sup);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return result;
    }

    
    /**
     * The product-table twin of getProductInfoAsoMap, used by the object type 1 report. Items are
     * matched to product by product_id with no type key, and the same API 16 rule applies, so the
     * method returns null below that level.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public LongSparseArray<AsoProduct> getProductAsoMap(Bundle data) throws Exception {
        LongSparseArray<AsoProduct> result = null;
        if (Build.VERSION.SDK_INT >= 16) {
            result = new LongSparseArray<AsoProduct>();
        }

        int objectType = data.getInt("object_type");
        long routingId = data.getLong("routingId");
        long staffId = data.getLong("staffId");
        long shopId = data.getLong("shopId");
        String cycleId = data.getString("cycleId");

        int kpiType = GlobalInfo.getInstance().getKpiType();
        String kpiType_str = "DONE_IR";
        switch (kpiType) {
            case 2:
                kpiType_str = "DONE_OR";
                break;
            case 3:
                kpiType_str = "DONE";
                break;
        }

        StringBuffer sql = new StringBuffer();
        ArrayList<String> listParams = new ArrayList<>();
        Cursor c = null;
        try {
            sql.append("\tSELECT\t")
                    .append("\t    OBJECT_ID as OBJECT_ID,\t")
                    .append("\t    OBJECT_TYPE as OBJECT_TYPE,\t")
                    .append("\t    PLAN as PLAN,\t")
                    .append(kpiType_str)
                    .append(" as DONE,\t")
                    .append("\t    PRODUCT_CODE as CODE,\t")
                    .append("\t    PRODUCT_NAME as NAME\t")
                    .append("\tFROM\t")
                    .append("\t    (     SELECT\t")
                    .append("\t        aso.OBJECT_ID,\t")
                    .append("\t        aso.OBJECT_TYPE ,\t")
                    .append("\t        aso.PLAN ,\t")
                    .append(" \t\t\taso."+kpiType_str+",")
                    .append("\t        pd.PRODUCT_ID,\t")
                    .append("\t        pd.PRODUCT_CODE,\t")
                    .append("\t        pd.PRODUCT_NAME\t")
                    .append("\t    FROM\t")
                    .append("\t        (    SELECT\t")
                    .append("\t            RT.ROUTING_ID\t")
                    .append("\t        FROM\t")
                    .append("\t            VISIT_PLAN VP,\t")
                    .append("\t            ROUTING RT\t")
                    .append("\t        WHERE\t")
                    .append("\t            VP.ROUTING_ID = RT.ROUTING_ID\t")
                    .append("\t            AND ? = RT.ROUTING_ID\t");
            listParams.add(routingId + "");
            sql.append("\t            AND substr(VP.FROM_DATE,1, 10) <= '" + DateUtils.formatNow("yyyy-MM-dd") + "'\t")
                    .append("\t            AND (\t")
                    .append("\t                substr(VP.TO_DATE, 1, 10) >= '" + DateUtils.formatNow("yyyy-MM-dd") + "'\t")
                    .append("\t                OR VP.TO_DATE IS NULL\t")
                    .append("\t            )\t")
                    .append("\t            AND VP.STAFF_ID = ?\t");
            listParams.add(staffId + "");
            sql.append("\t            AND VP.STATUS in (\t")
                    .append("\t                0, 1\t")
                    .append("\t            )\t")
                    .append("\t            AND VP.SHOP_ID = ?\t");
            listParams.add(shopId + "");
            sql.append("\t            AND RT.STATUS = 1) RT\t")
                    .append("\t    JOIN\t")
                    .append("\t        ASO_IMPLEMENT aso\t")
                    .append("\t            ON aso.ROUTING_ID = RT.ROUTING_ID\t")
                    .append("\t    LEFT JOIN\t")
                    .append("\t        product pd\t")
                    .append("\t            ON aso.object_type = ?\t");
            listParams.add(objectType + "");

            // The product match needs only aso.object_type to equal the bound objectType and the
            // ids to agree; the product_id test in the WHERE then drops unmatched items.
            sql.append("\t            AND aso.object_id = pd.product_id\t")
                    .append("\t    WHERE\t")
                    .append("\t        1=1\t")
                    .append("\t        AND ((aso.PLAN is not null AND aso.PLAN > 0) or aso."+kpiType_str+" > 0)\t")
                    .append("\t        AND aso.staff_id = ?\t");
            listParams.add(staffId + "");
            sql.append("\t        AND aso.shop_id = ?\t");
            listParams.add(shopId + "");
            sql.append("\t        AND aso.OBJECT_TYPE = ?\t");
            listParams.add(objectType + "");
            sql.append("\t        AND aso.CYCLE_ID = ?\t");
            listParams.add(cycleId + "");
            sql.append("\t        AND (\t")
                    .append("\t            pd.product_id is not null\t")
                    .append("\t        )\t")
                    .append("\t    )\t")
                    .append("\tORDER BY\t")
                    .append("\t    OBJECT_TYPE asc,\t")
                    .append("\t    CODE asc\t");

            c = rawQuery(sql.toString(), listParams.toArray(new String[listParams.size()]));
            if (c.moveToFirst()) {
                do {
                    AsoProduct sup = new AsoProduct();
                    sup.fillFromCursor(c);
                    if (Build.VERSION.SDK_INT >= 16) {
                        result.put(sup.id, sup);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return result;
    }

    /**
     * Lists the distinct product_info items for a set of routes, one shop, one object type and one
     * cycle, without plan or achievement values. Route_Id reports one of the routes that carries
     * each product.
     */
    public ArrayList<AsoProduct> getProductInfoAsoList(Bundle data) throws Exception {
        ArrayList<AsoProduct> result = new ArrayList<>();

        ArrayList<String> arrayRouteId = data.getStringArrayList("arrayRouteId");
        String cycleId = data.getString("cycleId");
        int objectType = data.getInt("object_type");
        String shopId = data.getString("shopId");
        int getReportAsoProductType = data.getInt("getReportAsoProductType");

        // TextUtils.join turns ["12","15"] into "12,15", which is pasted into the IN list as text;
        // the route ids are not bound.
        String strRoute = TextUtils.join(",", arrayRouteId);

        StringBuffer var = new StringBuffer();
        ArrayList<String> params = new ArrayList<>();
        Cursor c = null;
        try {
            var.append("\tSELECT\t")
                    .append("\t    OBJECT_ID as OBJECT_ID,\t")
                    .append("\t    OBJECT_TYPE as OBJECT_TYPE,\t")
                    .append("\t    PRODUCT_INFO_CODE as CODE,\t")
                    .append("\t    PRODUCT_INFO_NAME as NAME ,\t")
                    .append("\t    ROUTING_ID as Route_Id\t")
                    .append("\tFROM\t")
                    .append("\t    (     SELECT\t")
                    .append("\t        aso.OBJECT_ID,\t")
                    .append("\t        aso.OBJECT_TYPE ,\t")
                    .append("\t        pdinfo.PRODUCT_INFO_ID,\t")
                    .append("\t        pdinfo.PRODUCT_INFO_CODE,\t")
                    .append("\t        pdinfo.PRODUCT_INFO_NAME,\t")
                    .append("\t        RT.ROUTING_ID\t")
                    .append("\t    FROM\t")
                    .append("\t        (    SELECT\t")
                    .append("\t            RT.ROUTING_ID\t")
                    .append("\t        FROM\t")
                    .append("\t            ROUTING RT\t")
                    .append("\t        WHERE\t")
                    .append("\t            RT.ROUTING_ID IN (").append(strRoute).append(") ");

            var.append("\t            AND RT.STATUS = 1) RT\t")
                    .append("\t    JOIN\t")
                    .append("\t        ASO_IMPLEMENT aso\t")
                    .append("\t            ON aso.ROUTING_ID = RT.ROUTING_ID\t")
                    .append("\t    LEFT JOIN\t")
                    .append("\t        product_info pdinfo\t")
                    .append("\t            ON aso.object_type = ?\t");
            params.add(objectType + "");

            var.append("\t            AND aso.object_id  = pdinfo.PRODUCT_INFO_ID\t")
                    .append("\t            AND pdinfo.type = ?\t");
            params.add(getReportAsoProductType + "");
            var.append("\t    WHERE\t")
                    .append("\t        1=1\t")
                    .append("\t\t\tAND aso.shop_id = ?\t");
            params.add(shopId);
            var.append("\t        AND aso.OBJECT_TYPE = ?\t");
            params.add(objectType + "");
            var.append("\t        AND aso.CYCLE_ID = ?\t");
            params.add(cycleId + "");
            // GROUP BY OBJECT_ID keeps one row per item even when several routes carry it, and
            // Route_Id, CODE and NAME come from one of those rows. No ORDER BY is applied.
            var.append("\t        AND (\t")
                    .append("\t            pdinfo.PRODUCT_INFO_ID is not null\t")
                    .append("\t        )\t")
                    .append("\t    )\t")
                    .append("\tGROUP BY\t")
                    .append("\t    OBJECT_ID\t");

            c = rawQuery(var.toString(), params.toArray(new String[params.size()]));
            if (c.moveToFirst()) {
                do {
                    AsoProduct sup = new AsoProduct();
                    sup.fillFromCursor(c);
                    result.add(sup);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return result;
    }

    /**
     * The product-table variant of getProductInfoAsoList. It applies the same route, shop, object
     * type and cycle filters, matches items to product by id, groups them by OBJECT_ID and orders
     * them by product code.
     */
    public ArrayList<AsoProduct> getProductAsoList(Bundle data) throws Exception {
        ArrayList<AsoProduct> result = new ArrayList<>();

        ArrayList<String> arrayRouteId = data.getStringArrayList("arrayRouteId");
        String cycleId = data.getString("cycleId");
        int objectType = data.getInt("object_type");
        String shopId = data.getString("shopId");

        String strRoute = TextUtils.join(",", arrayRouteId);

        StringBuffer var = new StringBuffer();
        ArrayList<String> params = new ArrayList<>();
        Cursor c = null;
        try {
            var.append("\tSELECT\t")
                    .append("\t    OBJECT_ID as OBJECT_ID,\t")
                    .append("\t    OBJECT_TYPE as OBJECT_TYPE,\t")
                    .append("\t    PRODUCT_CODE as CODE,\t")
                    .append("\t    PRODUCT_NAME as NAME ,\t")
                    .append("\t    ROUTING_ID as Route_Id\t")
                    .append("\tFROM\t")
                    .append("\t    (     SELECT\t")
                    .append("\t        aso.OBJECT_ID,\t")
                    .append("\t        aso.OBJECT_TYPE,\t")
                    .append("\t        pd.PRODUCT_ID,\t")
                    .append("\t        pd.PRODUCT_CODE,\t")
                    .append("\t        pd.PRODUCT_NAME,\t")
                    .append("\t        RT.ROUTING_ID\t")
                    .append("\t    FROM\t")
                    .append("\t        (    SELECT\t")
                    .append("\t            RT.ROUTING_ID\t")
                    .append("\t        FROM\t")
                    .append("\t            ROUTING RT\t")
                    .append("\t        WHERE\t")
                    .append("\t            RT.ROUTING_ID IN (").append(strRoute).append(") ");

            var.append("\t            AND RT.STATUS = 1) RT\t")
                    .append("\t    JOIN\t")
                    .append("\t        ASO_IMPLEMENT aso\t")
                    .append("\t            ON aso.ROUTING_ID = RT.ROUTING_ID\t")
                    .append("\t    LEFT JOIN\t")
                    .append("\t        product pd\t")
                    .append("\t            ON aso.object_type = ?\t");
            params.add(objectType + "");

            var.append("\t            AND aso.object_id  = pd.PRODUCT_ID\t")
                    .append("\t    WHERE\t")
                    .append("\t        1=1\t")
                    .append("\t\t\tAND aso.shop_id = ?\t");
            params.add(shopId);
            var.append("\t        AND aso.OBJECT_TYPE = ?\t");
            params.add(objectType + "");
            var.append("\t        AND aso.CYCLE_ID = ?\t");
            params.add(cycleId + "");
            var.append("\t        AND (\t")
                    .append("\t            pd.PRODUCT_ID is not null\t")
                    .append("\t        )\t")
                    .append("\t    )\t")
                    .append("\tGROUP BY\t")
                    .append("\t    OBJECT_ID\t")
                    .append("\tORDER BY\t")
                    .append("\t    CODE\t");

            c = rawQuery(var.toString(), params.toArray(new String[params.size()]));
            if (c.moveToFirst()) {
                do {
                    AsoProduct sup = new AsoProduct();
                    sup.fillFromCursor(c);
                    result.add(sup);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return result;
    }

    /**
     * Pages the customers on a staff member's routes that are active today in one shop. Each
     * customer comes with approved amount and approved package quantity for the previous and
     * current cycle, plus the current-cycle amount and package quantity, taken from
     * RPT_SALE_PRIMARY_MONTH. An optional search text filters by short code or name.
     */
    public CustomerMonthReport getCustomerMonthReport(Bundle data) throws Exception {
        CustomerMonthReport view = new CustomerMonthReport();        // lay tat ca khach hang thoa man thang hien tai, thang truoc
        int page = data.getInt("page", 0);
        boolean getTotalPage = data.getBoolean("getTotalPage", false);
        String staffId = data.getString("staffId");
        String shopId = data.getString("shopId");
        String nameOrCode = data.getString("search");
        final String today = DateUtils.formatNow("yyyy-MM-dd");
        final ExceptionDayDao eDao = new ExceptionDayDao(database);
        // currentCycle is the cycle that covers today. Stepping one day back from its beginDate
        // and looking up again gives the previous cycle; for a cycle starting on the first of a
        // month, that is the cycle holding the month's last day before. A cycle covering today is
        // required, because its beginDate is read directly.
        CycleInfo currentCycle = eDao.getFirstCycle(today);
        Date cycleDate = DateUtils.parseDate(currentCycle.beginDate, "yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(cycleDate);
        cal.add(Calendar.DATE, -1);
        cycleDate = cal.getTime();
        CycleInfo beforeCycle = eDao.getFirstCycle(DateUtils.formatDate(cycleDate, "yyyy-MM-dd"));


        ArrayList<String> params = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        // CUS lists the customers of active routes for this staff and shop where both the visit
        // plan and the route-customer link cover today, and the visit plan, route, link and
        // customer all have status 1.
        sb.append("\tSELECT\t* FROM (")
                .append("\tSELECT\t")
                .append("\t    CT.SHORT_CODE AS CUSTOMER_CODE,\t")
                .append("\t    CT.CUSTOMER_ID as CUSTOMER_ID,\t")
                .append("\t    CT.CUSTOMER_NAME AS CUSTOMER_NAME\t")
                .append("\tFROM\t")
                .append("\t    VISIT_PLAN VP,\t")
                .append("\t    ROUTING RT,\t")
                .append("\t    ROUTING_CUSTOMER RTC,\t")
                .append("\t    CUSTOMER CT\t")
                .append("\tWHERE\t")
                .append("\t    VP.ROUTING_ID = RT.ROUTING_ID\t")
                .append("\t    AND rt.routing_Id = rtc.routing_id\t")
                .append("\t    AND rtc.customer_id = ct.customer_id\t")
                .append("\t    AND vp.status = 1\t")
                .append("\t    AND vp.shop_id = ?\t");
        params.add(String.valueOf(shopId));
        sb.append("\t    AND vp.STAFF_ID = ?\t");
        params.add(String.valueOf(staffId));
        sb.append("\t    AND rt.status = 1\t")
                .append("\t    AND rtc.status = 1\t")
                .append("\t    AND ct.status = 1\t")
                .append("\t    AND ct.status = 1\t");
        // The search text is converted by getEngStringFromUnicodeString, escaped for LIKE with ^
        // as the escape character, wrapped in %, and matched case-insensitively against SHORT_CODE
        // or NAME_TEXT. The same value is bound twice, once for each test.
        if (!StringUtils.isNullOrEmpty(nameOrCode)) {
            final String value = StringUtils.escapeSqlLike(StringUtils.getEngStringFromUnicodeString(nameOrCode));
            sb.append("\tAND ( upper(ct.SHORT_CODE) like upper(?) escape '^' ");
            params.add("%" + value + "%");
            sb.append("\tOR upper(ct.NAME_TEXT) like upper(?) escape '^') ");
            params.add("%" + value + "%");
        }
        sb.append("\t    AND substr(VP.FROM_DATE, 1, 10) <= ?\t");
        params.add(today);
        sb.append("\t    AND (\t")
                .append("\t        substr(VP.TO_DATE, 1, 10) >= ?\t");
        params.add(today);
        sb.append("\t        OR VP.TO_DATE IS NULL\t")
                .append("\t    )\t")
                .append("\t    AND substr(RTC.START_DATE, 1, 10) <= ?\t");
        params.add(today);
        sb.append("\t    AND (\t")
                .append("\t        substr(RTC.END_DATE, 1, 10) >= ?\t");
        params.add(today);
        // RPT pivots RPT_SALE_PRIMARY_MONTH per customer: each SUM(CASE) picks one measure for one
        // cycle and adds 0 for the other cycle. Example: rows with approved amount 100 in the
        // previous cycle and 40 in the current one give MONTH_AMOUNT_APPROVED_PRE 100 and
        // MONTH_AMOUNT_APPROVED 40.
        sb.append("\t        OR RTC.END_DATE IS NULL\t")
                .append("\t    ))\tCUS")
                .append("\t    LEFT JOIN")
                .append("\t(SELECT\t")
                .append("\t    RPTSALE.CUSTOMER_ID RPT_CUSTOMER_ID,\t")
                .append("\t    SUM(CASE\t")
                .append("\t        WHEN rptSale.CYCLE_ID = ? THEN AMOUNT_APPROVED\t");
        // The bind order follows the six CASE markers (previous, current, current, previous,
        // current, current), then shop, staff, and the two cycles of the IN list.
        params.add(String.valueOf(beforeCycle.cycleId));
        sb.append("\t        ELSE 0\t")
                .append("\t    END) MONTH_AMOUNT_APPROVED_PRE,\t")
                .append("\t    SUM(CASE\t")
                .append("\t        WHEN rptSale.CYCLE_ID = ? THEN AMOUNT_APPROVED\t");
        params.add(String.valueOf(currentCycle.cycleId));
        sb.append("\t        ELSE 0\t")
                .append("\t    END) MONTH_AMOUNT_APPROVED,\t")
                .append("\t    SUM(CASE\t")
                .append("\t        WHEN rptSale.CYCLE_ID = ? THEN AMOUNT\t");
        params.add(String.valueOf(currentCycle.cycleId));
        sb.append("\t        ELSE 0\t")
                .append("\t    END) MONTH_AMOUNT,\t")
                .append("\t    SUM(CASE\t")
                .append("\t        WHEN rptSale.CYCLE_ID = ? THEN QUANTITY_APPROVED_PACKAGE\t");
        params.add(String.valueOf(beforeCycle.cycleId));
        sb.append("\t        ELSE 0\t")
                .append("\t    END) MONTH_QUANTITY_APPROVED_PRE,\t")
                .append("\t    SUM(CASE\t")
                .append("\t        WHEN rptSale.CYCLE_ID = ? THEN QUANTITY_APPROVED_PACKAGE\t");
        params.add(String.valueOf(currentCycle.cycleId));
        sb.append("\t        ELSE 0\t")
                .append("\t    END) MONTH_QUANTITY_APPROVED,\t")
                .append("\t    SUM(CASE\t")
                .append("\t        WHEN rptSale.CYCLE_ID = ? THEN QUANTITY_PACKAGE\t");
        params.add(String.valueOf(currentCycle.cycleId));
        sb.append("\t        ELSE 0\t")
                .append("\t    END) MONTH_QUANTITY\t")
                .append("\tFROM\t")
                .append("\t    RPT_SALE_PRIMARY_MONTH rptSale\t")
                .append("\tWHERE 1=1\t")
                .append("\t    AND rptSale.SHOP_ID     = ?\t");
        params.add(String.valueOf(shopId));

        sb.append("\t    AND rptSale.STAFF_ID   = ?\t");
        params.add(String.valueOf(staffId));
        sb.append("\t    AND rptSale.CYCLE_ID   IN (\t")
                .append("\t        ?, ?\t");
        params.add(String.valueOf(currentCycle.cycleId));
        params.add(String.valueOf(beforeCycle.cycleId));
        // The LEFT JOIN keeps customers who have no sales in either cycle; their figures are NULL.
        sb.append("\t    )\t")
                .append("\tGROUP BY RPTSALE.CUSTOMER_ID) RPT\t")
                .append("\tON \tCUS.CUSTOMER_ID = RPT.RPT_CUSTOMER_ID ");
        String query = sb.toString();
        // The total count is taken from the unsorted SQL, before ORDER BY is appended to the same
        // buffer.
        if (getTotalPage) {
            view.totalCount = PagedQuery.count(query, params);
        }
        SortState state = (SortState) data.getSerializable("sortData");
        // The default order is customer code ascending. The registered ids map sort states onto
        // the pivoted amount and quantity columns.
        query = sb.append(new OrderByBuilder().putColumnName(1, "CUSTOMER_CODE").putColumnName(2, "CUSTOMER_NAME")
                .putColumnName(42, "MONTH_AMOUNT_APPROVED_PRE").putColumnName(12, "MONTH_AMOUNT_APPROVED").putColumnName(6, "MONTH_AMOUNT")
                .putColumnName(43, "MONTH_QUANTITY_APPROVED_PRE")
                .putColumnName(16, "MONTH_QUANTITY_APPROVED")
                .putColumnName(5, "MONTH_QUANTITY")
                .setDefaultOrder("order by CUSTOMER_CODE asc").buildOrderBy(state)).toString();

        PagedQuery.query(query, params, page, 10, new RowCallback() {
            @Override
            public void onRow(CursorReader c) throws Exception {
                CustomerMonthItem item = new CustomerMonthItem();
                item.fillFromCursor(c.cursor);
                view.items.add(item);
            }
        });

        return view;
    }

    /**
     * Pages the ASO items of object types 1 and 2 for one staff and shop in today's cycle,
     * optionally for one route, taking CODE and NAME from product for type 1 and from product_info
     * type 2 otherwise. When getTotalPage is set, it also fills the item count and the route-level
     * plan, achieved value and percentage from the object-type-3 rows.
     */
    public PlanSummary getPlanSummary(Bundle data) throws Exception {
        PlanSummary view = new PlanSummary();

        int page = data.getInt("page");
        boolean getTotalPage = data.getBoolean("getTotalPage");

        String staffId = data.getString("staffId");
        String shopId = data.getString("shopId");
        String routeId = data.getString("routingId");
        boolean getUnPlan = data.getBoolean("intentGetUnplan");
        String today = DateUtils.formatNow("yyyy-MM-dd");
        // The cycle is the one that covers today, looked up through ExceptionDayDao; no cycleId is
        // read from the Bundle here.
        String cycleId = String.valueOf(new ExceptionDayDao(database).getFirstCycle(today).cycleId);
        int kpiType = GlobalInfo.getInstance().getKpiType();
        String kpiType_str = "DONE_IR";
        switch (kpiType) {
            case 2:
                kpiType_str = "DONE_OR";
                break;
            case 3:
                kpiType_str = "DONE";
                break;
        }

        StringBuffer var = new StringBuffer();
        ArrayList<String> params = new ArrayList<>();
        // CODE and NAME take the product columns for OBJECT_TYPE 1 and the product_info columns
        // for any other type, which the WHERE limits to type 2.
        var.append("\tSELECT\t")
                .append("\t    OBJECT_ID as OBJECT_ID,\t")
                .append("\t    OBJECT_TYPE as OBJECT_TYPE,\t")
                .append("\t    PLAN as PLAN,\t")
                .append("\t    "+kpiType_str+" as DONE,\t")
                .append("\t    (case\t")
                .append("\t        WHEN OBJECT_TYPE = 1 then PRODUCT_CODE\t")
                .append("\t        ELSE PRODUCT_INFO_CODE\t")
                .append("\t    END) CODE,\t")
                .append("\t    (case\t")
                .append("\t        WHEN OBJECT_TYPE = 1 then PRODUCT_NAME\t")
                .append("\t        ELSE PRODUCT_INFO_NAME\t")
                .append("\t    END) NAME\t")
                .append("\tFROM\t")
                .append("\t    (     SELECT\t")
                .append("\t        aso.OBJECT_ID,\t")
                .append("\t        aso.OBJECT_TYPE ,\t")
                .append("\t        aso.PLAN ,\t")
                .append("\t        aso."+kpiType_str+",\t")
                .append("\t        pd.PRODUCT_ID,\t")
                .append("\t        pd.PRODUCT_CODE,\t")
                .append("\t        pd.PRODUCT_NAME,\t")
                .append("\t        pd.ORDER_INDEX,\t")
                .append("\t        pdinfo.PRODUCT_INFO_ID,\t")
                .append("\t        pdinfo.PRODUCT_INFO_CODE,\t")
                .append("\t        pdinfo.PRODUCT_INFO_NAME\t")
                .append("\t    FROM\t")
                .append("\t        (    SELECT\t")
                .append("\t            RT.ROUTING_ID\t")
                .append("\t        FROM\t")
                .append("\t            VISIT_PLAN VP,\t")
                .append("\t            ROUTING RT\t")
                .append("\t        WHERE\t")
                .append("\t            VP.ROUTING_ID = RT.ROUTING_ID\t");
        // routingId narrows the report to one route only when it is not empty. Without it, every
        // route active today for this staff is included.
        if (!StringUtils.isNullOrEmpty(routeId)) {
            var.append("\t        AND ? = RT.ROUTING_ID\t");
            params.add(routeId);
        }

        var.append("\t            AND substr(VP.FROM_DATE,1, 10) <= ?\t");
        params.add(today);
        var.append("\t            AND (\t")
                .append("\t                substr(VP.TO_DATE, 1, 10) >= ?\t");
        params.add(today);
        var.append("\t                OR VP.TO_DATE IS NULL\t")
                .append("\t            )\t")
                .append("\t            AND VP.STAFF_ID = ?\t");
        params.add(staffId);
        var.append("\t            AND VP.STATUS in (\t")
                .append("\t                0, 1\t")
                .append("\t            )\t")
                .append("\t            AND VP.SHOP_ID = ?\t");
        params.add(shopId);
        var.append("\t            AND RT.STATUS = 1) RT\t")
                .append("\t    JOIN\t")
                .append("\t        ASO_IMPLEMENT aso\t")
                .append("\t            ON aso.ROUTING_ID = RT.ROUTING_ID\t")
                .append("\t    LEFT JOIN\t")
                .append("\t        product pd\t")
                .append("\t            ON aso.object_type = 1\t")
                .append("\t            AND aso.object_id = pd.product_id\t")
                .append("\t    LEFT JOIN\t")
                .append("\t        product_info pdinfo\t")
                .append("\t            ON aso.object_type = 2\t")
                .append("\t            AND aso.object_id  = pdinfo.PRODUCT_INFO_ID\t")
                .append("\t            AND pdinfo.type = 2\t")
                .append("\t    WHERE\t")
                .append("\t        1=1\t");
        // intentGetUnplan also keeps items with no positive plan but a positive achieved value;
        // otherwise only items with a positive plan appear.
        if (getUnPlan) {
            var.append("\t        AND ((aso.PLAN is not null AND aso.PLAN > 0) or aso.");
            var.append(kpiType_str);
            var.append(" > 0)\t");
        } else {
            var.append("\t        AND (aso.PLAN is not null AND aso.PLAN > 0)\t");
        }
        var.append("\t        AND aso.staff_id = ?\t");
        params.add(staffId);
        var.append("\t        AND aso.shop_id = ?\t");
        params.add(shopId);

        var.append("\t        AND aso.OBJECT_TYPE IN (1, 2)\t")
                .append("\t        AND aso.CYCLE_ID = ?\t");
        params.add(cycleId);
        // An item is kept when either join found its product, so type-2 items need a product_info
        // row of type 2.
        var.append("\t        AND (\t")
                .append("\t            pd.product_id is not null\t")
                .append("\t            OR pdinfo.PRODUCT_INFO_ID is not null\t")
                .append("\t        )\t")
                .append("\t    )\t");
        // This snapshot feeds the count and is taken before ORDER BY is appended to var.
        String query = var.toString();
        if (getTotalPage) {
            view.totalSize = PagedQuery.count(query, params);

            // overall plan / done of the route ASO (object type 3)
            StringBuffer sql = new StringBuffer();
            ArrayList<String> sqlPram = new ArrayList<String>();

            sql.append("\tSELECT\t")
                    .append("\t    PLAN as PLAN,\t")
                    .append("\t    "+kpiType_str+" as DONE\t")
                    .append("\tFROM\t")
                    .append("\t    (\t")
                    .append("\t\tSELECT\t")
                    .append("\t        aso.PLAN ,\t")
                    .append("\t        aso."+kpiType_str+"\t")
                    .append("\t    FROM\t")
                    .append("\t        (    SELECT\t")
                    .append("\t            RT.ROUTING_ID\t")
                    .append("\t        FROM\t")
                    .append("\t            VISIT_PLAN VP,\t")
                    .append("\t            ROUTING RT\t")
                    .append("\t        WHERE\t")
                    .append("\t            VP.ROUTING_ID = RT.ROUTING_ID\t")
                    .append("\t            AND substr(VP.FROM_DATE,1, 10) <= ?\t");
            sqlPram.add(today);
            sql.append("\t            AND (\t")
                    .append("\t                substr(VP.TO_DATE, 1, 10) >= ?\t");
            sqlPram.add(today);
            sql.append("\t                OR VP.TO_DATE IS NULL\t")
                    .append("\t            )\t")
                    .append("\t            AND VP.STAFF_ID = ?\t");
            sqlPram.add(staffId);
            sql.append("\t            AND VP.STATUS in (\t")
                    .append("\t                0, 1\t")
                    .append("\t            )\t")
                    .append("\t            AND VP.SHOP_ID = ?\t");
            sqlPram.add(shopId);
            sql.append("\t            AND RT.STATUS = 1) RT\t")
                    .append("\t    JOIN\t")
                    .append("\t        ASO_IMPLEMENT aso\t")
                    .append("\t            ON aso.ROUTING_ID = RT.ROUTING_ID\t")
                    .append("\t    WHERE\t")
                    .append("\t        1=1\t")
                    .append("\t        AND aso.staff_id = ?\t");
            sqlPram.add(staffId);
            sql.append("\t        AND aso.shop_id = ?\t");
            sqlPram.add(shopId);
            sql.append("\t        AND aso.OBJECT_TYPE IN (3)\t")
                    .append("\t        AND aso.CYCLE_ID = ?\t");
            sqlPram.add(cycleId);
            sql.append("\t    )\t");
            // queryAll runs the totals query with no page arguments. Each row overwrites
            // planValue, doneValue and percentValue, so when there are several type-3 rows the
            // last row's values remain. percentOf receives the plan first, then the achieved
            // value.
            PagedQuery.queryAll(sql.toString(), sqlPram, new RowCallback() {
                @Override
                public void onRow(CursorReader c) throws Exception {
                    view.planValue = CursorUtils.getLong(c.cursor, "PLAN");
                    view.doneValue = CursorUtils.getLong(c.cursor, "DONE");
                    view.percentValue = StringUtils.percentOf(view.planValue, view.doneValue);
                }
            });
        }

        SortState state = (SortState) data.getSerializable("sortData");
        // The default order uses ORDER_INDEX from the inner select, then type and code. Type-2
        // items have a NULL ORDER_INDEX because the product join only matches type 1, and SQLite
        // sorts NULL first.
        query = var.append(new OrderByBuilder().putColumnName(1, "CODE").putColumnName(2, "NAME")
                .putColumnName(11, "DONE").putColumnName(10, "PLAN").putColumnName(27, "OBJECT_TYPE")
                .setDefaultOrder("order by ORDER_INDEX, OBJECT_TYPE asc, CODE asc").buildOrderBy(state)).toString();

        // Ten rows per page, each loaded into a PlanItem with no further queries.
        PagedQuery.query(query, params, page, 10, new RowCallback() {
            @Override
            public void onRow(CursorReader c) throws Exception {
                PlanItem item = new PlanItem();
                item.fillFromCursor(c.cursor);
                view.items.add(item);
            }
        });

        return view;
    }

    /**
     * Entity writes do nothing here: the insert, update and delete hooks return 0 and never use
     * the entity or the database.
     */
    protected long insertEntity(BaseEntity entity) {
        return 0;
    }

    protected long updateEntity(BaseEntity entity) {
        return 0;
    }

    protected long deleteEntity(BaseEntity entity) {
        return 0;
    }

}
