/*
 * Reads report templates for the current staff member from an SQLCipher database and returns
 * either a page of matching templates or one template's full detail. Both query methods build one
 * long SQL string with positional '?' placeholders and add each bind value to a parallel list at
 * the moment its placeholder is written, so the list order must follow the text order. A template
 * is visible when an active staff-map row for it is open to everyone, names this staff id, or
 * names an active staff type of the user's specific type, and that row's shop is in the id list
 * ShopDao collects for the given shop, and no matching exception row exists. getReportTemplatePage
 * adds search, sorting, an optional total count and 10-row paging, while getReportTemplateDetail
 * expands one template into its row and column objects with display strings. Every query error is
 * logged and rethrown, and cursors are closed in finally blocks.
 */
package com.jalrolix.dmscore.db.dao;

import com.jalrolix.dmscore.data.db.dao.ShopDao;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.report.KpiItem;
import com.jalrolix.dmscore.model.report.KpiListResponse;
import com.jalrolix.dmscore.model.report.KpiReportCriteria;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.OrderByBuilder;
import com.jalrolix.dmscore.view.control.table.SortState;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Access to the REPORT_TEMPLATE table
 */
public class ReportTemplateDao extends BaseDao {

    // user create
    public static final String CREATE_USER_COLUMN = "CREATE_USER";

    // user_update
    public static final String UPDATE_USER_COLUMN = "UPDATE_USER";

    /**
     * The constant holds the column name PARENT_PERIOD_TYPE_ID even though its own name omits the
     * suffix; both queries below read this column and the next one back under aliases with these
     * exact names.
     */
    public static final String PARENT_PERIOD_TYPE_COLUMN = "PARENT_PERIOD_TYPE_ID";
    public static final String NUM_RECENT_PARENT_PERIOD_COLUMN = "NUM_RECENT_PARENT_PERIOD";
    
    // REPORT TEMPLATE table
    public static final String REPORT_TEMPLATE_TABLE = "REPORT_TEMPLATE";

    // REPORT_TEMPLATE_ID
    public static final String REPORT_TEMPLATE_ID_COLUMN = "REPORT_TEMPLATE_ID";

    // NAME
    public static final String NAME_COLUMN = "NAME";
    
    // KPI_ID
    public static final String KPI_ID_COLUMN = "KPI_ID";
    
    // IS_SHOW_PLAN
    public static final String IS_SHOW_PLAN_COLUMN = "IS_SHOW_PLAN";
    
    // IS_SHOW_REALITY
    public static final String IS_SHOW_REALITY_COLUMN = "IS_SHOW_REALITY";
    
    // IS_SHOW_COLUMN_TOTAL
    public static final String IS_SHOW_COLUMN_TOTAL_COLUMN = "IS_SHOW_COLUMN_TOTAL";
    
    // IS_SHOW_ROW_TOTAL
    public static final String IS_SHOW_ROW_TOTAL_COLUMN = "IS_SHOW_ROW_TOTAL";
    
    // CRI_ROW_ID
    public static final String CRI_ROW_ID_COLUMN = "CRI_ROW_ID";
    
    // CRI_SUB_ROW_ID
    public static final String CRI_SUB_ROW_ID_COLUMN = "CRI_SUB_ROW_ID";
    
    // CRI_COLUMN_ID
    public static final String CRI_COLUMN_ID_COLUMN = "CRI_COLUMN_ID";
    
    // PERIOD_TYPE_ID
    public static final String PERIOD_TYPE_ID_COLUMN = "PERIOD_TYPE_ID";
    
    // PERIOD_CYCLE_TYPE
    public static final String PERIOD_CYCLE_TYPE_COLUMN = "PERIOD_CYCLE_TYPE";
    
    // FROM_DATE
    public static final String FROM_DATE_COLUMN = "FROM_DATE";
    
    // TO_DATE
    public static final String TO_DATE_COLUMN = "TO_DATE";
    
    // CREATE_DATE
    public static final String CREATE_DATE_COLUMN = "CREATE_DATE";
    
    // UPDATE_DATE
    public static final String UPDATE_DATE_COLUMN = "UPDATE_DATE";

    /**
     * The column array lists every column constant of this class plus SYN_STATE, which has no
     * constant here. tableName is assigned before it is appended to the inherited countSql and
     * deleteSql strings, so moving that assignment later would append null instead of the table
     * name.
     */
    public ReportTemplateDao(SQLiteDatabase mDB) {
        this.tableName = REPORT_TEMPLATE_TABLE;
        this.columns = new String[] {
                REPORT_TEMPLATE_ID_COLUMN, NAME_COLUMN, KPI_ID_COLUMN,
                IS_SHOW_PLAN_COLUMN, IS_SHOW_REALITY_COLUMN,
                IS_SHOW_COLUMN_TOTAL_COLUMN, IS_SHOW_ROW_TOTAL_COLUMN,
                CRI_ROW_ID_COLUMN, CRI_SUB_ROW_ID_COLUMN, CRI_COLUMN_ID_COLUMN,
                PERIOD_TYPE_ID_COLUMN, PERIOD_CYCLE_TYPE_COLUMN, FROM_DATE_COLUMN, 
                TO_DATE_COLUMN, CREATE_DATE_COLUMN, UPDATE_DATE_COLUMN, CREATE_USER_COLUMN, 
                UPDATE_USER_COLUMN, 
                PARENT_PERIOD_TYPE_COLUMN, NUM_RECENT_PARENT_PERIOD_COLUMN,
                "SYN_STATE"};
        countSql = countSql + tableName + ";";
        deleteSql = deleteSql + tableName + ";";
        this.database = mDB;
    }

    /**
     * This override and the two after it return 0 for any entity, including null, because the
     * argument is never read.
     */
    protected long countUpdates(BaseEntity dto) {
        return 0;
    }

    protected long countInserts(BaseEntity dto) {
        return 0;
    }

    protected long countDeletes(BaseEntity dto) {
        return 0;
    }

    /**
     * Page of report templates (kpi) available to the staff
     * 
     * @param bundle
     * @return KpiListResponse
     * @throws Exception
     */
    public KpiListResponse getReportTemplatePage(Bundle bundle) throws Exception {
        // One cursor variable serves both the optional count query and the page query; each use
        // closes it in its own finally block before the next query reassigns it.
        Cursor c = null;
        // Every bundle value has a default, so a missing key yields no total, page 1 and staff id
        // 0 rather than an exception.
        boolean getTotalPage = bundle.getBoolean("getTotalPage", false);
        int page = bundle.getInt("page", 1);
        int staffId = bundle.getInt("staffId", 0);
        String shopId = bundle.getString("shopId", "");
        String search = bundle.getString("search", "");
        // The specific type comes from the global user profile, not the bundle. It is bound into
        // both staff-type subqueries and picks which cri_row_id values the template filter
        // accepts.
        int specificType = GlobalInfo.getInstance().getProfile().getUserData().getSpecificType();
        // getSerializable returns null when sortData is absent, and that value goes unchanged to
        // buildOrderBy.
        SortState sortData = (SortState) bundle
                .getSerializable("sortData");
        KpiListResponse result = new KpiListResponse();
        // Bind values in the order their '?' marks appear. This method adds four: staff id,
        // specific type, staff id, specific type.
        ArrayList<String> lstParam = new ArrayList<String>();
        
        ShopDao shopDao = new ShopDao(database);
        // The shop ids are joined with commas and pasted straight into the IN list as text rather
        // than bound, so they add nothing to lstParam.
        List<String> lstShopId = shopDao.collectAncestorShopIds(shopId);
        String ids = TextUtils.join(",", lstShopId);
        
        // select
        StringBuffer sql = new StringBuffer();
        // The outer SELECT renames columns for KpiItem.loadFromCursor. PERIOD_TYPE_ID here is the
        // ap_param value found through the template's period_type_id, not the raw id, and the
        // criterion name is exposed under the alias CRITIAL_NAME exactly as spelled.
        sql.append("\tSELECT\t");
        sql.append("\t    rt.report_template_id AS REPORT_TEMPLATE_ID,\t");
        sql.append("\t    rt.cri_column_id      AS CRI_COLUMN_ID, \t");
        sql.append("\t    rt.name               AS NAME,\t");
        sql.append("\t    rt.from_date          AS FROM_DATE,\t");
        sql.append("\t    rt.to_date            AS TO_DATE,\t");
        sql.append("\t    rt.KPI_ID             AS KPI_ID,\t");
        sql.append("\t    rt.period_cycle_type  AS PERIOD_CYCLE_TYPE,\t");
        sql.append("\t    rt.parent_period_type_id  AS PARENT_PERIOD_TYPE_ID,\t");
        sql.append("\t    rt.num_recent_parent_period  AS NUM_RECENT_PARENT_PERIOD,\t");
        sql.append("\t    rtc.criterial_name    AS CRITIAL_NAME,\t");
        sql.append("\t    ap.value              AS PERIOD_TYPE_ID,\t");
        sql.append("\t    rtc.report_template_criterion_id              AS REPORT_TEMPLATE_CRITERION_ID\t");
        sql.append("\tFROM\t");
        // The derived table uses DISTINCT because joining report_template with
        // report_template_staff_map gives one row per matching map row. For example, a template
        // mapped both to this staff id and to an open-to-all row would otherwise appear twice.
        // name_text is carried only so the search below can filter on it.
        sql.append("\t    (SELECT\t");
        sql.append("\t        distinct  rt.report_template_id,\t");
        sql.append("\t        rt.cri_column_id,\t");
        sql.append("\t        rt.name,\t");
        sql.append("\t        rt.from_date,\t");
        sql.append("\t        rt.to_date,\t");
        sql.append("\t        rt.name_text,\t");
        sql.append("\t        rt.KPI_ID,\t");
        sql.append("\t        rt.period_type_id,\t");
        sql.append("\t        rt.period_cycle_type,\t");
        sql.append("\t   \t\trt.parent_period_type_id,\t");
        sql.append("\t    \trt.num_recent_parent_period ");
        sql.append("\t    FROM\t");
        sql.append("\t        report_template rt,\t");
        sql.append("\t        report_template_staff_map rtsm\t");
        sql.append("\t    WHERE\t");
        sql.append("\t        1 = 1\t");
        sql.append("\t        AND      (\t");
        // The CASE returns 1 or 0 and acts as a boolean inside the AND chain. The first branch
        // accepts map rows with neither a staff id nor a staff type, the second accepts an exact
        // staff id, and the third accepts a row with no staff id whose staff type is active and
        // has the user's specific type.
        sql.append("\t            CASE\t");
        sql.append("\t                WHEN rtsm.staff_id is null\t");
        sql.append("\t                AND rtsm.staff_type_id is null THEN 1\t");
        sql.append("\t                WHEN rtsm.staff_id = ? THEN 1\t");
        // Added here, right after its '?' is written, so it binds to the rtsm.staff_id comparison.
        lstParam.add(String.valueOf(staffId));
        sql.append("\t                WHEN rtsm.staff_id is null\t");
        sql.append("\t                AND  exists       (\t");
        sql.append("\t                    SELECT\t");
        sql.append("\t                        1\t");
        sql.append("\t                    FROM\t");
        sql.append("\t                        STAFF_TYPE CT\t");
        sql.append("\t                    WHERE\t");
        sql.append("\t                        1 = 1\t");
        sql.append("\t                        AND CT.specific_type = ?\t");
        lstParam.add("" + specificType);
        sql.append("\t                        AND rtsm.staff_type_id = CT.staff_type_id\t");
        sql.append("\t                        AND CT.STATUS = 1\t");
        sql.append("\t                )   THEN 1\t");
        sql.append("\t                ELSE 0\t");
        sql.append("\t            END\t");
        sql.append("\t        )\t");
        // The shop filter applies to the staff-map row, so a template counts as available when any
        // of its active map rows falls in the collected shop list.
        sql.append("\t        AND rtsm.shop_id IN (\t");
        sql.append(ids);
        sql.append("\t        )\t");
        // A template is dropped when any exception row for it matches this user by the same
        // three-way rule used for the staff map: open to all, exact staff id, or the user's
        // specific type.
        sql.append("\t        AND  not exists    (\t");
        sql.append("\t            SELECT\t");
        sql.append("\t                1\t");
        sql.append("\t            FROM\t");
        sql.append("\t                report_template_exception rte\t");
        sql.append("\t            WHERE\t");
        sql.append("\t                1 = 1\t");
        sql.append("\t            \tAND rte.report_template_id = rt.report_template_id\t");
        sql.append("\t                AND      (\t");
        sql.append("\t                    CASE\t");
        sql.append("\t                        WHEN rte.staff_id is null\t");
        sql.append("\t                        AND rte.staff_type_id is null THEN 1\t");
        sql.append("\t                        WHEN rte.staff_id = ? THEN 1\t");
        lstParam.add(String.valueOf(staffId));
        sql.append("\t                        WHEN rte.staff_id is null\t");
        sql.append("\t                        AND exists       (\t");
        sql.append("\t                            SELECT\t");
        sql.append("\t                                1\t");
        sql.append("\t                            FROM\t");
        sql.append("\t                                STAFF_TYPE CT\t");
        sql.append("\t                            WHERE\t");
        sql.append("\t                                1 = 1\t");
        sql.append("\t                                AND rte.staff_type_id = CT.staff_type_id\t");
        sql.append("\t                                AND CT.specific_type = ?\t");
        lstParam.add("" + specificType);
        sql.append("\t                                AND CT.STATUS = 1\t");
        sql.append("\t                        )   THEN 1\t");
        sql.append("\t                        ELSE 0\t");
        sql.append("\t                    END\t");
        sql.append("\t                )\t");
        sql.append("\t            )\t");
        // The NOT EXISTS subquery is closed just before this, so the status and join conditions
        // filter the template and staff-map pairs, not the exception rows.
        sql.append("\t            AND rtsm.status = 1\t");
        sql.append("\t            AND rtsm.report_template_id = rt.report_template_id\t");
        // allowed row criteria depend on the user's specific type
        if (specificType == 1) {
            // With specific type 1, only templates whose cri_row_id is 7, 8 or 9 are kept. Type 2
            // keeps only 8 or 9, and any other value, including the default 0, keeps only 11.
            sql.append("\t     AND (CASE\t");
            sql.append("\t          WHEN rt.cri_row_id IN ( ");
            sql.append("7,8,9");
            sql.append("\t   \t\t\t\t\t\t\t\t\t\t\t ) THEN 1\t");
            sql.append("\t      ELSE 0   END )\t");
        } else if (specificType == 2) {
            sql.append("\t     AND (CASE\t");
            sql.append("\t          WHEN rt.cri_row_id IN ( ");
            sql.append("8,9");
            sql.append("\t   \t\t\t\t\t\t\t\t\t\t\t ) THEN 1\t");
            sql.append("\t      ELSE 0   END )\t");
        } else {
            sql.append("\t     AND (CASE\t");
            sql.append("\t          WHEN rt.cri_row_id IN ( ");
            // StringBuffer.append(int) writes the digits 11, so this branch produces the same kind
            // of SQL text as the string literals in the branches above.
            sql.append(11);
            sql.append("\t   \t\t\t\t\t\t\t\t\t\t\t ) THEN 1\t");
            sql.append("\t      ELSE 0   END )\t");
        }
        // Closing the derived table under the alias rt shadows the base-table alias, so every rt.*
        // reference after this point reads the derived columns.
        sql.append("\t    ) rt\t");
        // The LEFT JOIN keeps templates whose kpi_id matches no criterion; their criterion name
        // and criterion id come back null.
        sql.append("\tLEFT    JOIN\t");
        sql.append("\t    (\t");
        sql.append("\t        SELECT\t");
        sql.append("\t            criterial_name,\t");
        sql.append("\t            report_template_criterion_id\t");
        sql.append("\t        FROM\t");
        sql.append("\t            report_template_criterion rtc\t");
        sql.append("\t        WHERE\t");
        sql.append("\t            1=1\t");
        sql.append("\t    ) AS rtc\t");
        sql.append("\t        ON rt.kpi_id = rtc.report_template_criterion_id\t");
        // Only ap_param rows of type RPT_TEMP_PERIOD are joined, matched on the template's
        // period_type_id. A template with no such row still appears with a null PERIOD_TYPE_ID.
        sql.append("\tLEFT    JOIN\t");
        sql.append("\t    (\t");
        sql.append("\t        SELECT\t");
        sql.append("\t            ap_param_id,\t");
        sql.append("\t            value                     ,\t");
        sql.append("\t            ap_param_name\t");
        sql.append("\t        FROM\t");
        sql.append("\t            ap_param\t");
        sql.append("\t        WHERE\t");
        sql.append("\t            TYPE = 'RPT_TEMP_PERIOD'\t");
        sql.append("\t    )ap\t");
        sql.append("\t        ON ap.ap_param_id = rt.period_type_id\t");
        
        // search
        if (!StringUtils.isNullOrEmpty(search)) {
            // The text is normalized, LIKE wildcards are escaped, and the result is wrapped in '%'
            // and passed through sqlEscapeString. That last step quotes the value and doubles any
            // single quote, so it can be pasted in as a literal instead of being bound. For
            // example, if normalization yields ab, the appended literal is '%ab%'.
            search = StringUtils.escapeLikePattern(StringUtils.normalizeSearchText(search));
            search = "%" + search + "%";
            search = DatabaseUtils.sqlEscapeString(search);
            // The outer query has no WHERE clause of its own, so this opens one. The three ORs
            // need no parentheses because no other condition follows them.
            sql.append(" WHERE ");
            // escape '^' makes '^' the LIKE escape character, so whatever escaping is applied to
            // the search text must use that same character. Both sides are uppercased, which makes
            // the match ignore letter case.
            sql.append("\tupper(rt.name_text) like upper(").append(search).append(") escape '^' ");
            sql.append("\tor upper(ap.ap_param_name) LIKE upper(").append(search).append(") escape '^' ");
            sql.append("\tor upper(rtc.criterial_name) like upper(").append(search).append(") escape '^' ");
        }

        // default Order
        OrderByBuilder orB = new OrderByBuilder();
        // The builder maps sort keys 2, 31 and 32 from sortData to output aliases and falls back
        // to ordering by REPORT_TEMPLATE_ID. The ORDER BY is appended before counting and paging,
        // so both queries see the same statement.
        String orderString = orB.putColumnName(2, "NAME")
           .putColumnName(31, "PERIOD_TYPE_ID")
           .putColumnName(32, "REPORT_TEMPLATE_CRITERION_ID")
           .setDefaultOrder("   ORDER BY REPORT_TEMPLATE_ID ")
           .buildOrderBy(sortData);
        sql.append(orderString);

        // The count runs before the paging clause is appended, so the total covers every matching
        // template rather than one page. It reuses lstParam unchanged, which means the rewritten
        // count query must keep the same placeholders in the same order.
        if (getTotalPage) {
            try {
                // get count
                String replaceStr = StringUtils.toCountQuery(sql.toString());
                c = rawQuery(replaceStr, lstParam);
                if (c != null && c.moveToFirst()) {
                    // The value is the first column of the count query's first row, stored as the
                    // total even though the local variable is named totalPage. When getTotalPage
                    // is false, setTotal is never called.
                    int totalPage = c.getInt(0);
                    result.setTotal(totalPage);
                }
            } catch (Exception e) {
                // Query failures are logged and rethrown so the caller sees them. Only failures
                // while closing the cursor are logged and swallowed.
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
        }
        // StringBuffer.append returns the same buffer, so paging and sql are one object and sql
        // now ends with the clause for page size 10 and the requested page.
        StringBuffer paging = sql.append(StringUtils.buildPaging(10, page));

        try {
            c = rawQuery(paging.toString(), lstParam);
            if (c != null && c.moveToFirst()) {
                do {
                    // Each row becomes a new KpiItem filled from the cursor and added to the
                    // result's item list in query order.
                    KpiItem kpi = new KpiItem();
                    kpi.loadFromCursor(c);

                    result.getItems().add(kpi);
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
        // The result is never null. When no row matches, its item list is simply left without new
        // entries.
        return result;
    }
    
    
    /**
     * Report template detail (kpi criteria)
     * 
     * @param bundle
     * @return KpiReportCriteria
     * @throws Exception
     */
    public KpiReportCriteria getReportTemplateDetail(Bundle bundle) throws Exception {
        Cursor c = null;

        // An id of 0 is used when the bundle has none, and it is bound as the final parameter that
        // selects the template.
        int staffId = bundle.getInt("staffId", 0);
        int id = bundle.getInt("id", 0);
        String shopId = bundle.getString("shopId", "");
        // The yyyy-MM-dd string is compared against substr(...,1,10) of the stored dates. Dates in
        // that format sort as text in date order, so for example '2020-01-05' <= '2020-02-01'
        // holds.
        String nowDate = DateUtils.getCurrentDateString("yyyy-MM-dd");
        // Stays null only if rawQuery returns no cursor. Otherwise an object is created even when
        // no rows match.
        KpiReportCriteria result = null;
        // The 17 bind values must be added in this order: 7, staff id, shop id, today three times,
        // 8, 9, staff id, 11, 4, 5, staff id, specific type, staff id, specific type, template id.
        ArrayList<String> lstParam = new ArrayList<String>();
        
        ShopDao shopDao = new ShopDao(database);
        List<String> lstShopId = shopDao.collectAncestorShopIds(shopId);
        String ids = TextUtils.join(",", lstShopId);
        StringBuffer sql = new StringBuffer();
        sql.append("\tSELECT\t");
        // DISTINCT removes the duplicates produced when several staff-map rows make the same
        // template visible, since the derived table below has no DISTINCT of its own.
        sql.append("\t    distinct rt.report_template_id   AS report_template_id,\t");
        sql.append("\t    rt.name                 AS NAME,\t");
        sql.append("\t    rt.kpi_id               AS KPI_ID,\t");
        sql.append("\t    rt.is_show_plan         AS IS_SHOW_PLAN,\t");
        sql.append("\t    rt.is_show_reality      AS IS_SHOW_REALITY,\t");
        sql.append("\t    rt.is_show_column_total AS IS_SHOW_COLUMN_TOTAL,\t");
        sql.append("\t    rt.is_show_row_total    AS IS_SHOW_ROW_TOTAL,\t");
        sql.append("\t    rt.row_id               AS CRI_ROW_ID,\t");
        sql.append("\t    rt.sub_row_id           AS CRI_SUB_ROW_ID,\t");
        sql.append("\t    rt.column_id            AS CRI_COLUMN_ID,\t");
        sql.append("\t    rt.cri_row_name         AS CRI_ROW_NAME,\t");
        sql.append("\t    rt.cri_sub_row_name     AS CRI_SUB_ROW_NAME,\t");
        sql.append("\t    rt.cri_column_name      AS CRI_COLUMN_NAME,\t");
        sql.append("\t    rt.period_type_id       AS PERIOD_TYPE_ID,\t");
        sql.append("\t    rt.parent_period_type_id       AS PARENT_PERIOD_TYPE_ID,\t");
        sql.append("\t    rt.num_recent_parent_period    AS NUM_RECENT_PARENT_PERIOD,\t");
        sql.append("\t    rt.period_cycle_type    AS PERIOD_CYCLE_TYPE,\t");
        sql.append("\t    rt.from_date            AS FROM_DATE,\t");
        sql.append("\t    rt.to_date              AS TO_DATE,\t");
        
        // ROW_NAME depends on the object's TYPE. Type 1 looks up the object by the template's
        // row_id, type 2 by its column_id, and any other type, or a null TYPE from the left join,
        // gives null because the inner CASE has no ELSE.
        sql.append("\t    ( CASE\t");
        sql.append("\t        WHEN TYPE = 1 THEN ( CASE\t");
        sql.append("\t            WHEN rt.row_id = ? THEN \t");
        lstParam.add("7");
        // Each match is packed as code, shop id, status and name joined by '___', and group_concat
        // joins the matches with its default comma. For example, a customer with short code A1,
        // shop 5, status 1 and name X yields A1___5___1___X.
        sql.append(" \t(select Group_concat(ct.short_code ||'___'|| ct.shop_id ||'___'|| ct.status ||'___'|| ct.customer_name) ");
        // Inside this subquery, rt and rtc name the routing tables and shadow the outer aliases.
        // The bindings that follow are staff id, shop id and today's date three times.
        sql.append("   from visit_plan vp, ");
        sql.append("     \t  routing rt, ");
        sql.append("        routing_customer rtc, ");
        sql.append("        customer ct ");
        sql.append("   where 1=1 ");
        sql.append("         and vp.status = 1 ");
        sql.append("         and rt.status = 1 ");
        sql.append("         and vp.staff_id = ? ");
        lstParam.add("" + staffId);
        sql.append("         and vp.shop_id = ? ");
        lstParam.add("" + shopId);
        sql.append("         and vp.routing_id = rt.routing_id ");
        sql.append("         and rtc.routing_id = rt.routing_id ");
        sql.append("         and rtc.customer_id = ct.customer_id ");
        // A visit plan counts when it started on or before today and either ends today or later or
        // has no end date.
        sql.append("         and substr(vp.from_date,1,10) <= ? ");
        lstParam.add(nowDate);
        sql.append("         and (substr(vp.to_date,1,10) >= ? ");
        lstParam.add(nowDate);
        sql.append("            OR substr(vp.to_date,1,10) IS NULL ) ");
        sql.append("         and substr(start_date,1,10) <= ? ");
        lstParam.add(nowDate);
        sql.append("         and ct.customer_id = object_id ");
        sql.append("\t order by ct.CUSTOMER_CODE asc )\t");
        // The staff id list is fetched while the SQL is being built and pasted as text into the IN
        // list below, so it adds no bind value.
        StaffDao staffDao = new StaffDao(database);
        String staffIds = staffDao.getStaffIdList(String.valueOf(staffId), shopId);
        sql.append("\t            WHEN rt.row_id = ? THEN                                    \t");
        lstParam.add("8");
        sql.append("\t(SELECT\t");
        sql.append("\t    Group_concat(staff_code ||'___'|| shop_id ||'___'|| status ||'___'|| staff_name)\t");
        sql.append("\tFROM\t");
        sql.append("\t    (  SELECT\t");
        sql.append("\t        distinct st.staff_id,\t");
        sql.append("\t        st.staff_code,\t");
        sql.append("\t        st.staff_name,\t");
        sql.append("\t        st.shop_id,\t");
        sql.append("\t        st.status\t");
        sql.append("\t    FROM\t");
        sql.append("\t        staff st\t");
        sql.append("\t    WHERE\t");
        sql.append("\t        st.staff_id in ( \t");

        sql.append(staffIds);
        sql.append("\t        \t) and st.staff_id = object_id )ST WHERE 1 = 1)");

        // This branch lists staff whose active parent_staff_map row names this staff id as parent,
        // who have no active exception_user_access row for that parent, and whose staff type has
        // specific type 2.
        sql.append("\t            WHEN rt.row_id = ? THEN                                    \t");
        lstParam.add("9");
        sql.append("\t(SELECT\t");
        sql.append("\t    Group_concat(staff_code ||'___'|| shop_id ||'___'|| status ||'___'|| staff_name)\t");
        sql.append("\tFROM\t");
        sql.append("\t    (  SELECT\t");
        sql.append("\t        distinct st.staff_id,\t");
        sql.append("\t        st.staff_code,\t");
        sql.append("\t        st.staff_name,\t");
        sql.append("\t        st.shop_id,\t");
        sql.append("\t        st.status\t");
        sql.append("\t    FROM\t");
        sql.append("\t        staff st\t");
        sql.append("\t    JOIN\t");
        sql.append("\t        parent_staff_map psm\t");
        sql.append("\t            ON st.staff_id = psm.staff_id\t");
        sql.append("\t            AND psm.parent_staff_id = ?\t");
        lstParam.add("" + staffId);
        // The NOT EXISTS sits inside the JOIN's ON condition, so excluded staff are removed at
        // join time together with the parent match.
        sql.append("\t            AND NOT EXISTS (\t");
        sql.append("\t                SELECT\t");
        sql.append("\t                    *\t");
        sql.append("\t            FROM\t");
        sql.append("\t                exception_user_access eua\t");
        sql.append("\t            WHERE\t");
        sql.append("\t                eua.staff_id = st.staff_id\t");
        sql.append("\t                AND eua.parent_staff_id = psm.parent_staff_id\t");
        sql.append("\t                AND eua.status = 1\t");
        sql.append(")");
        sql.append("\t    JOIN\t");
        sql.append("\t        (\t");
        sql.append("\t            SELECT\t");
        sql.append("\t                staff_type_id\t");
        sql.append("\t            FROM\t");
        sql.append("\t                STAFF_TYPE CT\t");
        sql.append("\t            WHERE\t");
        sql.append("\t                1 = 1\t");
        sql.append("\t    \t\t\tAND CT.SPECIFIC_TYPE IN (\t");
        sql.append("2");
        sql.append("\t    \t\t\t)\t");
        sql.append("\t        ) CT\t");
        sql.append("\t            ON CT.staff_type_id = st.staff_type_id\t");
        sql.append("\t   WHERE\t");
        sql.append("\t        st.staff_id = psm.staff_id and st.staff_id  = object_id");
        sql.append("\tand psm.status = 1) )");

        sql.append("\t            WHEN rt.row_id = ? THEN  ");
        lstParam.add("11");
        // Shops are restricted to the comma-separated list from ViewAccessController, pasted in as
        // text. Here group_concat gets an explicit ',' separator, which gives the same result as
        // its default.
        sql.append("\t\t\t\t\t  (\tSELECT  Group_concat(sh.shop_code || '___' || sh.shop_id || '___' || sh.status || '___' || sh.shop_name ,',') AS SHOP_CODE ");
        sql.append("\t\t\t\t\t\tFROM shop sh  ");
        sql.append("\t\t\t\t\t\tWHERE sh.shop_id IN  ");
        sql.append("\t\t\t\t\t\t(  ");
        sql.append(ViewAccessController.getInstance().getOrgCodesCsv());
        sql.append("\t\t\t\t\t\t)  ");
        sql.append("       \t\t\t\tAND sh.shop_id = object_id) ");
        sql.append("\t            END )\t");
        
        sql.append("\t     ELSE (\t");
        sql.append("\t            CASE\t");
        sql.append("\t            WHEN TYPE = 2 THEN ");
        sql.append("\t            ( CASE\t");
        // Column id 4 resolves product objects and 5 resolves product_info rows of type 1. Each
        // packs its fields with '___' in the same way as the row branches.
        sql.append("\t            WHEN rt.column_id = ? THEN ");
        lstParam.add("4");
        sql.append("\t\t\t\t\t\t(SELECT Group_concat(product_code || '___' || status || '___' || product_name,',') ");
        sql.append("\t\t\t\t\t\t FROM   product ");
        sql.append("\t\t\t\t\t\t WHERE  product_id = object_id) ");
        sql.append("\t            WHEN rt.column_id = ? THEN\t");
        lstParam.add("5");
        sql.append("\t\t\t\t\t\t(SELECT Group_concat(pi.product_info_name || '___' || pi.status || '___' || pi.product_info_name,',') ");
        sql.append("\t\t\t\t\t\t FROM   product_info pi ");
        sql.append("\t\t\t\t\t\t WHERE  pi.[product_info_id] = object_id ");
        sql.append("       \t\t\t\t AND type = 1)");
        // This branch compares with the literal 6 instead of a placeholder, so nothing is added to
        // lstParam for it, and it returns the number 6 rather than a looked-up name.
        sql.append("\t             WHEN rt.column_id = 6 THEN 6\t");

        sql.append("\t                    END )\t");
        sql.append("\t                END\t");
        sql.append("\t            )\t");
        sql.append("\t        END\t");
        sql.append("\t    )                 AS ROW_NAME, \t");
        // TYPE, OBJECT_ID, REPORT_TEMPLATE_OBJECT_ID and VALUE come from the left-joined object
        // row, so all of them are null for a template that has no objects.
        sql.append("\t     rto.TYPE         AS TYPE,");
        sql.append("\t     rto.object_id as OBJECT_ID,");
        sql.append("\t     rto.report_template_object_id as REPORT_TEMPLATE_OBJECT_ID,");
        sql.append("\t     rt.row_id as ROWID,");
        sql.append("\t     rt.column_id as COLUMNID,");
        sql.append("\t     rto.value as VALUE ");
        
        sql.append("\tFROM\t");
        // The derived table RT replaces criterion ids with names. The column aliased KPI_ID holds
        // a criterial_name, not rt.kpi_id, and the outer query reads that name back as KPI_ID.
        // Each scalar subquery also checks the criterial_type (4, 1, 3 or 2 as written), so an id
        // stored under another type yields null.
        sql.append("\t    (SELECT\t");
        sql.append("\t        rt.report_template_id,\t");
        sql.append("\t        rt.name,\t");
        sql.append("\t        rt.period_cycle_type,\t");
        sql.append("\t        rt.parent_period_type_id,\t");
        sql.append("\t    \trt.num_recent_parent_period    AS NUM_RECENT_PARENT_PERIOD,\t");
        sql.append("\t        rt.from_date,\t");
        sql.append("\t        rt.to_date,\t");
        sql.append("\t        (SELECT\t");
        sql.append("\t            criterial_name\t");
        sql.append("\t        FROM\t");
        sql.append("\t            report_template_criterion\t");
        sql.append("\t        WHERE\t");
        sql.append("\t            report_template_criterion_id = rt.kpi_id\t");
        sql.append("\t            AND criterial_type = 4)                 AS KPI_ID,\t");
        sql.append("\t        rt.is_show_plan,\t");
        sql.append("\t        rt.is_show_reality,\t");
        sql.append("\t        rt.is_show_column_total,\t");
        sql.append("\t        rt.is_show_row_total,\t");
        sql.append("\t        (SELECT\t");
        sql.append("\t            criterial_name\t");
        sql.append("\t        FROM\t");
        sql.append("\t            report_template_criterion\t");
        sql.append("\t        WHERE\t");
        sql.append("\t            report_template_criterion_id = rt.cri_row_id\t");
        sql.append("\t            AND criterial_type = 1)                 AS CRI_ROW_NAME,\t");
        sql.append("\t        (SELECT\t");
        sql.append("\t            criterial_name\t");
        sql.append("\t        FROM\t");
        sql.append("\t            report_template_criterion\t");
        sql.append("\t        WHERE\t");
        sql.append("\t            report_template_criterion_id = rt.cri_sub_row_id\t");
        sql.append("\t            AND criterial_type = 3)                 AS CRI_SUB_ROW_NAME                ,\t");
        sql.append("\t        (SELECT\t");
        sql.append("\t            criterial_name\t");
        sql.append("\t        FROM\t");
        sql.append("\t            report_template_criterion\t");
        sql.append("\t        WHERE\t");
        sql.append("\t            report_template_criterion_id = rt.cri_column_id\t");
        sql.append("\t            AND criterial_type = 2)                 AS CRI_COLUMN_NAME,\t");
        sql.append("\t        (SELECT\t");
        sql.append("\t            value\t");
        sql.append("\t        FROM\t");
        sql.append("\t            ap_param ap\t");
        sql.append("\t        WHERE\t");
        sql.append("\t            TYPE = 'RPT_TEMP_PERIOD'\t");
        sql.append("\t            AND ap.ap_param_id = rt.period_type_id) AS PERIOD_TYPE_ID                ,\t");
        // The renames to row_id, sub_row_id and column_id are what the outer CASE and SELECT refer
        // to, so changing them here requires changing those references too.
        sql.append("\t        rt.cri_row_id                AS row_id,\t");
        sql.append("\t        rt.cri_sub_row_id            AS sub_row_id,\t");
        sql.append("\t        rt.cri_column_id                                AS column_id\t");
        sql.append("\t    FROM\t");
        sql.append("\t        report_template rt,\t");
        sql.append("\t        report_template_staff_map rtsm\t");
        sql.append("\t    WHERE\t");
        sql.append("\t        1 = 1\t");
        // The visibility rules match getReportTemplatePage, but the specific type is read from the
        // global profile again at each use instead of being held in a local variable.
        sql.append("\t        AND      (\t");
        sql.append("\t            CASE\t");
        sql.append("\t                WHEN rtsm.staff_id is null\t");
        sql.append("\t                AND rtsm.staff_type_id is null THEN 1\t");
        sql.append("\t                WHEN rtsm.staff_id = ? THEN 1\t");
        lstParam.add(String.valueOf(staffId));
        sql.append("\t                WHEN rtsm.staff_id is null\t");
        sql.append("\t                AND  exists       (\t");
        sql.append("\t                    SELECT\t");
        sql.append("\t                        1\t");
        sql.append("\t                    FROM\t");
        sql.append("\t                        STAFF_TYPE CT\t");
        sql.append("\t                    WHERE\t");
        sql.append("\t                        1 = 1 AND CT.SPECIFIC_TYPE = ?\t");
        lstParam.add("" + GlobalInfo.getInstance().getProfile().getUserData().getSpecificType());
        sql.append("\t                        AND rtsm.staff_type_id = CT.staff_type_id\t");
        sql.append("\t                        AND CT.STATUS = 1\t");
        sql.append("\t                )   THEN 1\t");
        sql.append("\t                ELSE 0\t");
        sql.append("\t            END\t");
        sql.append("\t        )\t");
        sql.append("\t        AND rtsm.shop_id IN (\t");
        sql.append(ids);
        sql.append("\t        )\t");
        sql.append("\t        AND  not exists    (\t");
        sql.append("\t            SELECT\t");
        sql.append("\t                1\t");
        sql.append("\t            FROM\t");
        sql.append("\t                report_template_exception rte\t");
        sql.append("\t            WHERE\t");
        sql.append("\t                1 = 1\t");
        sql.append("\t            \tAND rte.report_template_id = rt.report_template_id\t");
        sql.append("\t                AND      (\t");
        sql.append("\t                    CASE\t");
        sql.append("\t                        WHEN rte.staff_id is null\t");
        sql.append("\t                        AND rte.staff_type_id is null THEN 1\t");
        sql.append("\t                        WHEN rte.staff_id = ? THEN 1\t");
        lstParam.add(String.valueOf(staffId));
        sql.append("\t                        WHEN rte.staff_id is null\t");
        sql.append("\t                        AND exists       (\t");
        sql.append("\t                            SELECT\t");
        sql.append("\t                                1\t");
        sql.append("\t                            FROM\t");
        sql.append("\t                                STAFF_TYPE CT\t");
        sql.append("\t                            WHERE\t");
        sql.append("\t                                1 = 1\t");
        sql.append("\t                                AND rte.staff_type_id = CT.staff_type_id\t");
        sql.append("\t                                AND CT.SPECIFIC_TYPE = ?\t");
        lstParam.add("" + GlobalInfo.getInstance().getProfile().getUserData().getSpecificType());
        sql.append("\t                                AND CT.STATUS = 1\t");
        sql.append("\t                        )   THEN 1\t");
        sql.append("\t                        ELSE 0\t");
        sql.append("\t                    END\t");
        sql.append("\t                )\t");
        sql.append("\t            )\t");
        sql.append("\t        AND rtsm.status = 1\t");
        sql.append("\t        AND rtsm.report_template_id = rt.report_template_id\t");
        // The requested id is the last bind value, and it limits the derived table to a single
        // template.
        sql.append("\t        AND rt.report_template_id = ?\t");
        lstParam.add(String.valueOf(id));
        sql.append("\t    ) RT\t");
        // The LEFT JOIN yields one output row per object of the template, or a single row with
        // null object columns when it has none.
        sql.append("\tLEFT JOIN\t");
        sql.append("\t    (\t");
        sql.append("\t        SELECT\t");
        sql.append("\t            report_template_id,\t");
        sql.append("\t            report_template_object_id,\t");
        sql.append("\t            TYPE,\t");
        sql.append("\t            object_id,\t");
        sql.append("\t            value\t");
        sql.append("\t        FROM\t");
        sql.append("\t            report_template_object\t");
        sql.append("\t        WHERE\t");
        sql.append("\t            1 = 1\t");
        sql.append("\t    ) rto\t");
        sql.append("\t        ON rto.report_template_id = RT.report_template_id\t");
        sql.append("\tWHERE\t");
        sql.append("\t    1 = 1\t");
        // Rows are sorted by the computed ROW_NAME text. Under SQLite ordering, rows with a null
        // name come first.
        sql.append("\torder by row_name asc\t");
        
        try {
            c = rawQuery(sql.toString(), lstParam);

            if (c != null) {
                // Every row is loaded into the same KpiReportCriteria, so loadFromCursor
                // accumulates objects across rows. rowCount receives the requested template id,
                // the same value on every pass.
                result = new KpiReportCriteria();
                if (c.moveToFirst()) {
                    do {
                        result.rowCount = id;
                        result.loadFromCursor(c);
                    } while (c.moveToNext());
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
                DebugLog.errorStackTrace("", e);
            }
        }
        // The result is null only when rawQuery returns no cursor. An empty result set gives a
        // criteria object with nothing loaded into it.
        return result;
    }

}
