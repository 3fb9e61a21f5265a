/*
 * Reads the RPT_KPI_IN_DATE report table and turns its rows into report models for KPI screens,
 * joining DIM_DATE, CYCLE and the staff, shop, customer and product lookups. The grid reports work
 * in two steps on one Bundle. A getKpiTotal* method first pages the row objects ten at a time,
 * counts them if asked, and writes the page's ids back into "dynamicObjectRowString". The matching
 * get*KpiReport method then reads that key and fetches the per-column values for just those rows,
 * grouping cursor rows into one list per shop or object. getShopKpiReport and getStaffKpiSummary
 * are separate single-query reports that sum today's and the current cycle's plan and done values
 * per KPI, and every query runs on the database handle given to the constructor.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;
import android.os.Bundle;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.ChartPoint;
import com.jalrolix.dmscore.model.ReportRowItem;
import com.jalrolix.dmscore.model.report.GroupReport;
import com.jalrolix.dmscore.model.report.MultiItemList;
import com.jalrolix.dmscore.model.report.ObjectKpiReport;
import com.jalrolix.dmscore.model.report.ReportItemList;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * DAO bound to RPT_KPI_IN_DATE: the constructor fills in the base-class table description, while
 * the report methods build and run their own SQL.
 */
public class KpiInDateDao extends BaseDao {

    /**
     * Column names of RPT_KPI_IN_DATE used in the column list below; the report queries spell the
     * names directly in their SQL text instead.
     */
    public static final String TABLE_NAME = "RPT_KPI_IN_DATE";
    public static final String COL_RPT_KPI_IN_DATE_ID = "RPT_KPI_IN_DATE_ID";
    public static final String COL_OBJECT_ID = "OBJECT_ID";
    public static final String COL_OBJECT_TYPE_ID = "OBJECT_TYPE_ID";
    public static final String COL_SHOP_ID = "SHOP_ID";
    public static final String COL_KPI_ID = "KPI_ID";
    public static final String COL_RPT_IN_DATE = "RPT_IN_DATE";
    public static final String COL_COLUMN_CRI_TYPE_ID = "COLUMN_CRI_TYPE_ID";
    public static final String COL_COLUMN_CRI_ID = "COLUMN_CRI_ID";
    public static final String COL_VALUE_PLAN = "VALUE_PLAN";
    public static final String COL_VALUE = "VALUE";
    public static final String COL_PERCENT_COMPLETE = "PERCENT_COMPLETE";
    public static final String COL_CREATE_USER = "CREATE_USER";
    public static final String COL_UPDATE_USER = "UPDATE_USER";
    public static final String COL_CREATE_DATE = "CREATE_DATE";
    public static final String COL_UPDATE_DATE = "UPDATE_DATE";
    public static final String COL_STAFF_ID = "STAFF_ID";

    /**
     * Sets the BaseDao fields that describe the table (name, column list, select and delete
     * statements) and the database that every later query in this class uses.
     */
    public KpiInDateDao(SQLiteDatabase db) {
        this.tableName = TABLE_NAME;
        // SYN_STATE is listed as a raw name because it has no constant in this class.
        this.columns = new String[]{
                COL_RPT_KPI_IN_DATE_ID,//RPT_KPI_IN_DATE_ID
                COL_OBJECT_ID,//OBJECT_ID
                COL_OBJECT_TYPE_ID,//OBJECT_TYPE_ID
                COL_SHOP_ID,//SHOP_ID
                COL_KPI_ID,//KPI_ID
                COL_RPT_IN_DATE,//RPT_IN_DATE
                COL_COLUMN_CRI_TYPE_ID,//COLUMN_CRI_TYPE_ID
                COL_COLUMN_CRI_ID,//COLUMN_CRI_ID
                COL_VALUE_PLAN,//VALUE_PLAN
                COL_VALUE,//VALUE
                COL_PERCENT_COMPLETE,//PERCENT_COMPLETE
                COL_CREATE_USER,//CREATE_USER
                COL_UPDATE_USER,//UPDATE_USER
                COL_CREATE_DATE,//CREATE_DATE
                COL_UPDATE_DATE,//UPDATE_DATE
                COL_STAFF_ID,//STAFF_ID
                "SYN_STATE",//SYN_STATE
        };

        // Completes the statement prefixes held by the base class with the table name and a
        // closing semicolon.
        this.selectSql += tableName + ";";

        this.deleteSql += tableName + ";";

        this.database = db;
    }

    /**
     * Returns 0 for every entity, as do getObjectId and getShopId below.
     */
    protected long getRecordId(BaseEntity entity) {
        return 0;
    }

    protected long getObjectId(BaseEntity entity) {
        return 0;
    }

    protected long getShopId(BaseEntity entity) {
        return 0;
    }

    /**
     * Builds the object-by-column grid for one page. Rows are shops, staff or customers picked by
     * typeRowId, and columns are the column_cri_id values listed in "dynamicObjectColumnString".
     * Each cell sums VALUE and VALUE_PLAN over the from/to date range. When the query fails, it
     * returns an empty report, not null.
     */
    public ObjectKpiReport getObjectKpiReport(int reportTemplateId, Bundle bundle) {
        // Must run before the bundle is read below: it replaces "dynamicObjectRowString" with the
        // quoted ids of the requested page's rows, so the IN lists here only cover that page.
        int total = getKpiTotalByObject(reportTemplateId, bundle);
        // row type: 11 shop, 8/9 staff, 7 customer
        int typeRowId = bundle.getInt("typeRowId", 0);
        // Both strings are pasted into the SQL as IN-list text, not bound as parameters, so they
        // must already be comma-separated literals such as '12', '15'.
        String values = bundle.getString("dynamicObjectRowString", "");
        String dynamic = bundle.getString("dynamicObjectColumnString", "");
        // column type: 4 product, 5 product info
        int typeColumnId = bundle.getInt("typeColumnId");
        // Only a value of 1 copies the count into the result; any other value leaves totalCount as
        // the model sets it.
        int getTotalPage = bundle.getInt("getTotalPage");
        String fromDate = bundle.getString("fromDateSQL", "");
        String toDate = bundle.getString("toDateSQL", "");
        // quantityOrder and the "order" text go to StringUtils.buildOrderBy, whose result is
        // appended after the GROUP BY clause.
        boolean quantityOrder = bundle.getBoolean("quantityOrder", true);
        int idKpi = bundle.getInt("kpiId");
        int typeKpiID = bundle.getInt("typeKpiID");
        String orderby = bundle.getString("order", "");
        ObjectKpiReport info = new ObjectKpiReport();
        StringBuffer sql = new StringBuffer();
        ArrayList<String> params = new ArrayList<>();
        // SELECT * beside SUM uses SQLite's bare-column rule: non-aggregated columns such as
        // OBJECT_ID, SHOP_ID and STAFF_ID come from one row of each group.
        sql.append("	SELECT	");
        sql.append("	    *,	");
        sql.append("	    Sum(value) AS VALUE_SUM, ");
        sql.append("	    Sum(value_plan) AS VALUE_PLAN_SUM ");
        // COLUMN_NAME is selected only for product (4) and product_info (5) columns; any other
        // column type gets no label column.
        if (typeColumnId == 4) {
            sql.append("		, (SELECT product_code ");
            sql.append("					FROM   product ");
            sql.append("					WHERE  product_id = column_cri_id) as COLUMN_NAME ");
        } else if (typeColumnId == 5) {
            sql.append("		, (SELECT product_info_name ");
            sql.append("					FROM   product_info ");
            sql.append("					WHERE  product_info_id = column_cri_id) as COLUMN_NAME ");
        }
        // ROW_NAME is the staff code for 8/9, the shop code for 11, the customer short code for 7,
        // and the constant 1 for any other row type.
        if (typeRowId == 8 || typeRowId == 9) {
            sql.append("		, (SELECT staff_code ");
            sql.append("					FROM   staff ");
            sql.append("					WHERE  staff_id = rkid.object_id) as ROW_NAME ");
        } else if (typeRowId == 11) {
            sql.append("		, (SELECT shop_code ");
            sql.append("					FROM   shop ");
            sql.append("					WHERE  shop_id = rkid.shop_id) as ROW_NAME ");
        } else if (typeRowId == 7) {
            sql.append("		, (SELECT   short_code  ");
            sql.append("					FROM   customer ");
            sql.append("					WHERE  customer_id = rkid.object_id) as ROW_NAME ");
        } else {
            sql.append("		,1	as ROW_NAME ");
        }
        sql.append("	FROM	");
        sql.append("	    rpt_kpi_in_date rkid	");
        sql.append("	    JOIN DIM_DATE DD	");
        // Each ? is bound from params in the order the values are appended, so any new placeholder
        // must add its value at the matching point; date_type is fixed to '1' here.
        sql.append("	    	 ON DD.date_key = rkid.date_key AND dd.date_type = ?	");
        params.add("1");
        sql.append("	WHERE	");
        sql.append("	    KPI_ID       = ?	");
        params.add("" + idKpi);
        // Dates are compared by their first 10 characters as text, so fromDate and toDate must
        // sort the same way as DIM_DATE.from_date in that form.
        sql.append("	    AND substr(?,1,10) <= substr(DD.from_date,1,10)	");
        params.add(fromDate);
        // ifnull turns a NULL result of the comparison into 1, so such a row passes the upper
        // bound.
        sql.append("	    AND ifnull(substr(?,1,10) >= substr(DD.from_date,1,10),1)	");
        params.add(toDate);// neu toDate null thi khong can check ket thuc tong hop
        sql.append("	    AND column_cri_type_id = ?	");
        params.add("" + typeColumnId);
        sql.append("	    AND column_cri_id in (	");
        sql.append(dynamic);
        sql.append("	    )	");
        sql.append("	    AND object_type_id = ?	");
        // object_type_id is matched against reportTemplateId, not against typeRowId.
        params.add("" + reportTemplateId);
        // Shop rows require both object_id and shop_id to be in the same id list.
        if (typeRowId == 11) {
            sql.append("	    AND object_id in (	");
            sql.append(values);
            sql.append("	    )	");
            sql.append("	    AND shop_id in (	");
            sql.append(values);
            sql.append("	    )	");
        } else if (typeRowId == 8 || typeRowId == 9) {
            sql.append("	AND EXISTS (SELECT	");
            sql.append("	    *	");
            sql.append("	FROM	");
            sql.append("	    STAFF ST,	");
            sql.append("	    CHANNEL_TYPE CT	");
            sql.append("	WHERE	");
            sql.append("	    ST.STAFF_ID = OBJECT_ID	");
            sql.append("	    AND ST.STAFF_TYPE_ID = CT.CHANNEL_TYPE_ID	");
            sql.append("	    AND CT.TYPE = 2	");
            sql.append("	    AND CT.OBJECT_TYPE IN (	");
            if (typeRowId == 8) {
                sql.append("1");
            } else {
                sql.append("2");
            }
            sql.append("	    ))	");
            sql.append("	    AND object_id in (	");
            sql.append(values);
            sql.append("	    )	");
        } else if (typeRowId == 7) {
            sql.append("	    AND object_id in (	");
            sql.append(values);
            sql.append("	    )	");
            sql.append("	    AND shop_id = ?	");
            params.add(""
                    + GlobalInfo.getInstance().getProfile().getUserData().getShopId());
        }
        // One result row per (object, column) pair, so an object with values in three columns
        // yields three cursor rows that are merged into one group below.
        sql.append(" group by object_id, column_cri_id");

        sql.append(StringUtils.buildOrderBy(orderby, quantityOrder));
        Cursor c = null;
        try {
            // Any failure from here on is logged and swallowed, and the caller gets whatever
            // groups were built before it.
            c = rawQuery(sql.toString(), params);
            if (c != null && c.moveToFirst()) {
                do {
                    GroupReport d = new GroupReport();
                    // The local names are crossed: shopId holds OBJECT_ID and objectId holds
                    // SHOP_ID. The assignments further down cross them back, so each group's
                    // shopId is SHOP_ID and its objectId is OBJECT_ID.
                    int shopId = CursorUtils.getInt(c, "OBJECT_ID");// object_id
                    int staffId = CursorUtils.getInt(c, "STAFF_ID");
                    int objectId = CursorUtils.getInt(c, "SHOP_ID");
                    ReportRowItem item = new ReportRowItem();
                    item.initFromCursor(c, typeKpiID);
                    boolean newItem = true;
                    // Linear search for this row's group: shop rows (11) match on SHOP_ID, and
                    // staff and customer rows (8, 9, 7) match on OBJECT_ID. For any other row type
                    // nothing matches, so each cursor row becomes its own group.
                    for (GroupReport gd : info.items) {
                        if (typeRowId == 11 && gd.shopId == objectId) {
                            d = gd;
                            newItem = false;
                            break;
                        } else if ((typeRowId == 8 || typeRowId == 9 || typeRowId == 7) && gd.objectId == shopId) {
                            d = gd;
                            newItem = false;
                            break;
                        }
                    }
                    // These also run when an existing group is found, so the group keeps the ids
                    // and STAFF_ID of its latest cursor row.
                    d.shopId = objectId;
                    d.objectId = shopId;
                    d.staffId = staffId;
                    d.items.add(item);
                    // A group is added only on its first row, so info.items keeps the order in
                    // which each object first appears in the sorted cursor.
                    if (newItem) {
                        info.items.add(d);
                    }
                } while (c.moveToNext());
            }
            if (getTotalPage == 1) {
                info.totalCount = total;
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
        } finally {
            // Closing sits in its own try, so a failure there is logged rather than thrown over
            // the built result.
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return info;
    }

    /**
     * Same two-step grid as getObjectKpiReport, but the columns are dates. A row is kept only when
     * the first 10 characters of its DIM_DATE.from_date are in "dynamicObjectColumnString" and its
     * column_cri_id equals that date's key. Cells are summed per object and date into ChartPoint
     * items, and there is no from/to range: the listed dates alone pick the columns.
     */
    public MultiItemList getDateKpiReport(int reportTemplateId, Bundle bundle) {
        // Runs first for the same reason as in getObjectKpiReport: it narrows
        // "dynamicObjectRowString" to the requested page's ids before that key is read.
        int total = getKpiTotalByDate(reportTemplateId, bundle);
        int typeRowId = bundle.getInt("typeRowId", 0);
        String values = bundle.getString("dynamicObjectRowString", "");
        String dynamicValues = bundle.getString("dynamicObjectColumnString", "");
        int typeColumnId = bundle.getInt("typeColumnId");
        int getTotalPage = bundle.getInt("getTotalPage");
        boolean quantityOrder = bundle.getBoolean("quantityOrder", true);
        int idKpi = bundle.getInt("kpiId");
        int typeKpiID = bundle.getInt("typeKpiID");
        String orderby = bundle.getString("order", "");
        MultiItemList info = new MultiItemList();
        StringBuffer sql = new StringBuffer();
        ArrayList<String> params = new ArrayList<>();
        sql.append("	SELECT	");
        sql.append("	    *,	");
        sql.append("	    Sum(value) AS VALUE_SUM, ");
        sql.append("	    Sum(value_plan) AS VALUE_PLAN_SUM ");
        if (typeColumnId == 4) {
            sql.append("		, (SELECT product_code ");
            sql.append("					FROM   product ");
            sql.append("					WHERE  product_id = column_cri_id) as COLUMN_NAME ");
        } else if (typeColumnId == 5) {
            sql.append("		, (SELECT product_info_name ");
            sql.append("					FROM   product_info ");
            sql.append("					WHERE  product_info_id = column_cri_id) as COLUMN_NAME ");
        }
        if (typeRowId == 8 || typeRowId == 9) {
            sql.append("		, (SELECT staff_code ");
            sql.append("					FROM   staff ");
            sql.append("					WHERE  staff_id = rkid.object_id) as ROW_NAME ");
        } else if (typeRowId == 11) {
            sql.append("		, (SELECT shop_code ");
            sql.append("					FROM   shop ");
            sql.append("					WHERE  shop_id = rkid.shop_id) as ROW_NAME ");
        } else if (typeRowId == 7) {
            sql.append("		, (SELECT   short_code  ");
            sql.append("					FROM   customer ");
            sql.append("					WHERE  customer_id = rkid.object_id) as ROW_NAME ");
        } else {
            sql.append("		,1	as ROW_NAME ");
        }
        sql.append("	FROM	");
        sql.append("	    RPT_KPI_IN_DATE rkid	");
        sql.append("	    JOIN DIM_DATE DD	");
        sql.append("	    	 ON DD.date_key = rkid.date_key AND dd.date_type = ?	");
        params.add("1");
        sql.append("	WHERE	");
        sql.append("	    KPI_ID       = ?	");
        params.add("" + idKpi);

        // The CASE yields 1 or 0 and is used as the condition itself, so it acts as an IN test on
        // the date text; the list is the bundle string pasted in verbatim.
        sql.append("	     AND (CASE	");
        sql.append("	          WHEN substr(dd.from_date,1,10) IN ( ");
        sql.append(dynamicValues);
        sql.append("	   									 ) THEN 1	");
        sql.append("	      ELSE 0   END )	");

        sql.append("	    AND object_type_id = ?	");
        params.add("" + reportTemplateId);

        sql.append("	    AND column_cri_type_id = ?	");
        params.add("" + typeColumnId);

        // Ties the row's column criterion to the joined date row, so only figures recorded against
        // that date key are summed.
        sql.append("	    AND column_cri_id = DD.date_key	");

        if (typeRowId == 11) {
            sql.append("	    AND object_id in (	");
            sql.append(values);
            sql.append("	    )	");
            sql.append("	    AND shop_id in (	");
            sql.append(values);
            sql.append("	    )	");
        } else if (typeRowId == 8 || typeRowId == 9) {
            sql.append("	AND EXISTS (SELECT	");
            sql.append("	    *	");
            sql.append("	FROM	");
            sql.append("	    STAFF ST,	");
            sql.append("	    STAFF_TYPE CT	");
            sql.append("	WHERE	");
            sql.append("	    ST.STAFF_ID = OBJECT_ID	");
            sql.append("	    AND ST.STAFF_TYPE_ID = CT. STAFF_TYPE_ID	");
            sql.append("	    AND CT.SPECIFIC_TYPE IN (	");
            if (typeRowId == 8) {
                sql.append("1");
            } else {
                sql.append("2");
            }
            sql.append("	    ))	");
            sql.append("	    AND object_id in (	");
            sql.append(values);
            sql.append("	    )	");
        } else {
            sql.append("	    AND object_id in (	");
            sql.append(values);
            sql.append("	    )	");
            sql.append("	    AND shop_id = ?	");
            params.add(""
                    + GlobalInfo.getInstance().getProfile().getUserData().getShopId());
        }

        // Grouping by object and from_date gives one cursor row per object per listed date.
        sql.append(" group by object_id,dd.from_date");
        sql.append(StringUtils.buildOrderBy(orderby, quantityOrder));
        Cursor c = null;
        try {
            c = rawQuery(sql.toString(), params);
            if (c != null && c.moveToFirst()) {
                do {

                    ReportItemList d = new ReportItemList();
                    int shopId = CursorUtils.getInt(c, "OBJECT_ID");// object_id
                    int staffId = CursorUtils.getInt(c, "STAFF_ID");
                    int objectId = CursorUtils.getInt(c, "SHOP_ID");
                    ChartPoint item = new ChartPoint();
                    item.initFromCursor(c, typeKpiID);
                    boolean newItem = true;
                    // Same grouping as in getObjectKpiReport: SHOP_ID match for type 11, OBJECT_ID
                    // match for 8, 9 and 7, and one group per row for other types.
                    for (ReportItemList gd : info.items) {
                        if (typeRowId == 11 && gd.shopId == objectId) {
                            d = gd;
                            newItem = false;
                            break;
                        } else if ((typeRowId == 8 || typeRowId == 9 || typeRowId == 7) && gd.objectId == shopId) {
                            d = gd;
                            newItem = false;
                            break;
                        }
                    }
                    d.shopId = objectId;
                    d.objectId = shopId;
                    d.staffId = staffId;
                    d.items.add(item);
                    if (newItem) {
                        info.items.add(d);
                    }
                } while (c.moveToNext());
            }

            if (getTotalPage == 1) {
                info.totalCount = total;
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return info;
    }

    /**
     * Fetches one page of row objects (ten per page, one result row per object_id) for the
     * by-object grid. It returns their total count when getTotalPage is 1, otherwise the model's
     * default. As a side effect it overwrites "dynamicObjectRowString" in the bundle with that
     * page's ids, which getObjectKpiReport then reads.
     */
    public int getKpiTotalByObject(int reportTemplateId, Bundle bundle) {
        int typeRowId = bundle.getInt("typeRowId", 0);
        String values = bundle.getString("dynamicObjectRowString", "");
        String dynamic = bundle.getString("dynamicObjectColumnString", "");
        int typeColumnId = bundle.getInt("typeColumnId");
        int page = bundle.getInt("page");
        String fromDate = bundle.getString("fromDateSQL", "");
        String toDate = bundle.getString("toDateSQL", "");
        int getTotalPage = bundle.getInt("getTotalPage");
        int idKpi = bundle.getInt("kpiId");
        String orderby = bundle.getString("order", "");
        boolean quantityOrder = bundle.getBoolean("quantityOrder", true);
        // Only the count and the ids of this report leave the method; the grouped items exist to
        // derive the id list.
        ObjectKpiReport info = new ObjectKpiReport();
        StringBuffer countSql = new StringBuffer();
        StringBuffer sql = new StringBuffer();
        ArrayList<String> params = new ArrayList<>();
        sql.append("	SELECT	");
        sql.append("	    *,	");
        sql.append("	    Sum(value) AS VALUE_SUM, ");
        sql.append("	    Sum(value_plan) AS VALUE_PLAN_SUM ");
        if (typeRowId == 8 || typeRowId == 9) {
            sql.append("		, (SELECT staff_code ");
            sql.append("					FROM   staff ");
            sql.append("					WHERE  staff_id = rkid.object_id) as ROW_NAME ");
        } else if (typeRowId == 11) {
            sql.append("		, (SELECT shop_code ");
            sql.append("					FROM   shop ");
            sql.append("					WHERE  shop_id = rkid.shop_id) as ROW_NAME ");
        } else if (typeRowId == 7) {
            sql.append("		, (SELECT   short_code  ");
            sql.append("					FROM   customer ");
            sql.append("					WHERE  customer_id = rkid.object_id) as ROW_NAME ");
        } else {
            sql.append("		,1	as ROW_NAME ");
        }
        sql.append("	FROM	");
        sql.append("	    rpt_kpi_in_date rkid	");
        sql.append("	    JOIN DIM_DATE DD	");
        sql.append("	    	 ON DD.date_key = rkid.date_key AND dd.date_type = ?	");
        params.add("1");
        sql.append("	WHERE	");
        sql.append("	    KPI_ID       = ?	");
        params.add("" + idKpi);
        // Here toDate is compared without ifnull, so a row must satisfy both bounds as plain
        // comparisons.
        sql.append("	    AND substr(?,1,10) <= substr(DD.from_date,1,10)	");
        params.add(fromDate);
        sql.append("	    AND substr(?,1,10) >= substr(DD.from_date,1,10)	");
        params.add(toDate);
        sql.append("	    AND column_cri_type_id = ?	");
        params.add("" + typeColumnId);
        sql.append("	    AND column_cri_id in (	");
        sql.append(dynamic);
        sql.append("	    )	");
        sql.append("	    AND object_type_id = ?	");
        params.add("" + reportTemplateId);
        if (typeRowId == 11) {
            sql.append("	    AND object_id in (	");
            sql.append(values);
            sql.append("	    )	");
            sql.append("	    AND shop_id in (	");
            sql.append(values);
            sql.append("	    )	");
        } else if (typeRowId == 8 || typeRowId == 9) {
            sql.append("	AND EXISTS (SELECT	");
            sql.append("	    *	");
            sql.append("	FROM	");
            sql.append("	    STAFF ST,	");
            sql.append("	    CHANNEL_TYPE CT	");
            sql.append("	WHERE	");
            sql.append("	    ST.STAFF_ID = OBJECT_ID	");
            sql.append("	    AND ST.STAFF_TYPE_ID = CT.CHANNEL_TYPE_ID	");
            sql.append("	    AND CT.TYPE = 2	");
            sql.append("	    AND CT.OBJECT_TYPE IN (	");
            if (typeRowId == 8) {
                sql.append("1");
            } else {
                sql.append("2");
            }
            sql.append("	    ))	");
            sql.append("	    AND object_id in (	");
            sql.append(values);
            sql.append("	    )	");
        } else if (typeRowId == 7) {
            sql.append("	    AND object_id in (	");
            sql.append(values);
            sql.append("	    )	");
            sql.append("	    AND shop_id = ?	");
            params.add(""
                    + GlobalInfo.getInstance().getProfile().getUserData().getShopId());
        }
        // Grouping by object_id alone makes each result row one row object, which is what the page
        // size and the count refer to.
        sql.append(" group by object_id");
        sql.append(StringUtils.buildOrderBy(orderby, quantityOrder));
        // The count wraps the query before LIMIT and OFFSET are added, so it counts every matching
        // object, not just this page. It can reuse params because its placeholders are the same
        // ones.
        if (getTotalPage == 1) {
            countSql.append("select count(*) as TOTAL_ROW from (" + sql + ")");
        }
        // Pages are 1-based and hold ten objects: page 3 gives LIMIT 10 OFFSET 20, which is
        // objects 21 to 30 in the chosen order.
        sql.append(" limit " + Integer.toString(10));
        sql.append(" offset "
                + Integer
                .toString((page - 1) * 10));
        Cursor cTmp = null;
        Cursor c = null;
        try {
            c = rawQuery(sql.toString(), params);
            if (c != null && c.moveToFirst()) {
                do {
                    GroupReport d = new GroupReport();
                    int shopId = CursorUtils.getInt(c, "OBJECT_ID");// object_id
                    int staffId = CursorUtils.getInt(c, "STAFF_ID");
                    int objectId = CursorUtils.getInt(c, "SHOP_ID");
                    ReportRowItem item = new ReportRowItem();
                    item.initFromCursor(c, idKpi);
                    boolean newItem = true;
                    // && binds tighter than ||, so this is the same two-way match as in the report
                    // methods.
                    for (GroupReport gd : info.items) {
                        if ((typeRowId == 11 && gd.shopId == objectId)
                                || (typeRowId == 8 || typeRowId == 9 || typeRowId == 7) && gd.objectId == shopId) {
                            d = gd;
                            newItem = false;
                            break;
                        }
                    }
                    d.shopId = objectId;
                    d.objectId = shopId;
                    d.staffId = staffId;
                    d.items.add(item);
                    if (newItem) {
                        info.items.add(d);
                    }
                } while (c.moveToNext());
            }

            if (getTotalPage == 1) {
                // The count query runs only after the page query has been read; if the page query
                // throws, the count is skipped and totalCount keeps its default.
                cTmp = rawQuery(countSql.toString(), params);

                if (cTmp != null && cTmp.moveToFirst()) {
                    info.totalCount = cTmp.getInt(0);
                }
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
                if (cTmp != null) {
                    cTmp.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        // Builds the page's id list as quoted literals joined by ", ". Type 11 lists SHOP_ID and
        // all others list OBJECT_ID. For example, ids 12 and 15 give "'12', '15', ", and the trim
        // below drops the trailing two characters, leaving "'12', '15'".
        StringBuilder strShop = new StringBuilder();
        for (GroupReport item : info.items) {
            if (typeRowId == 11) {
                strShop.append("'" + item.shopId + "'");
            } else {
                strShop.append("'" + item.objectId + "'");
            }
            strShop.append(",");
            strShop.append(" ");
        }
        // With no groups the builder stays empty, so the bundle gets an empty string and the
        // following report query gets an empty IN list.
        if (strShop.length() > 1) {
            strShop.setLength(strShop.length() - 2);
        }
        // This overwrites the caller's list, so a second call on the same bundle starts from the
        // narrowed list, not the original one.
        bundle.putString("dynamicObjectRowString", strShop.toString());

        return info.totalCount;
    }

    /**
     * By-date counterpart of getKpiTotalByObject: same paging by object_id, same count and same
     * bundle rewrite. Rows are selected by the listed dates as in getDateKpiReport and read into
     * ChartPoint items.
     */
    public int getKpiTotalByDate(int reportTemplateId, Bundle bundle) {
        int typeRowId = bundle.getInt("typeRowId", 0);
        String values = bundle.getString("dynamicObjectRowString", "");
        String dynamicValues = bundle.getString("dynamicObjectColumnString", "");
        int typeColumnId = bundle.getInt("typeColumnId");
        int getTotalPage = bundle.getInt("getTotalPage");
        int page = bundle.getInt("page");
        boolean quantityOrder = bundle.getBoolean("quantityOrder", true);
        int idKpi = bundle.getInt("kpiId");
        int typeKpiID = bundle.getInt("typeKpiID");
        String orderby = bundle.getString("order", "");
        MultiItemList info = new MultiItemList();
        StringBuffer sql = new StringBuffer();
        StringBuffer countSql = new StringBuffer();
        ArrayList<String> params = new ArrayList<>();
        sql.append("	SELECT	");
        sql.append("	    *,	");
        sql.append("	    Sum(value) AS VALUE_SUM, ");
        sql.append("	    Sum(value_plan) AS VALUE_PLAN_SUM ");
        if (typeColumnId == 4) {
            sql.append("		, (SELECT product_code ");
            sql.append("					FROM   product ");
            sql.append("					WHERE  product_id = column_cri_id) as COLUMN_NAME ");
        } else if (typeColumnId == 5) {
            sql.append("		, (SELECT product_info_name ");
            sql.append("					FROM   product_info ");
            sql.append("					WHERE  product_info_id = column_cri_id) as COLUMN_NAME ");
        }
        if (typeRowId == 8 || typeRowId == 9) {
            sql.append("		, (SELECT staff_code ");
            sql.append("					FROM   staff ");
            sql.append("					WHERE  staff_id = rkid.object_id) as ROW_NAME ");
        } else if (typeRowId == 11) {
            sql.append("		, (SELECT shop_code ");
            sql.append("					FROM   shop ");
            sql.append("					WHERE  shop_id = rkid.shop_id) as ROW_NAME ");
        } else if (typeRowId == 7) {
            sql.append("		, (SELECT   short_code  ");
            sql.append("					FROM   customer ");
            sql.append("					WHERE  customer_id = rkid.object_id) as ROW_NAME ");
        } else {
            sql.append("		,1	as ROW_NAME ");
        }
        sql.append("	FROM	");
        sql.append("	    RPT_KPI_IN_DATE rkid	");
        sql.append("	    JOIN DIM_DATE DD	");
        sql.append("	    	 ON DD.date_key = rkid.date_key AND dd.date_type = ?	");
        params.add("1");
        sql.append("	WHERE	");
        sql.append("	    KPI_ID       = ?	");
        params.add("" + idKpi);

        sql.append("	     AND (CASE	");
        sql.append("	          WHEN substr(dd.from_date,1,10) IN ( ");
        sql.append(dynamicValues);
        sql.append("	   									 ) THEN 1	");
        sql.append("	      ELSE 0   END )	");

        sql.append("	    AND object_type_id = ?	");
        params.add("" + reportTemplateId);

        sql.append("	    AND column_cri_type_id = ?	");
        params.add("" + typeColumnId);

        sql.append("	    AND column_cri_id = DD.date_key	");

        // Row filters follow getKpiTotalByObject's pattern (STAFF_TYPE for 8/9, the user's shop
        // only for 7). A type outside 11, 8, 9 and 7 gets no row filter here, while
        // getDateKpiReport does filter it by shop.
        if (typeRowId == 11) {
            sql.append("	    AND object_id in (	");
            sql.append(values);
            sql.append("	    )	");
            sql.append("	    AND shop_id in (	");
            sql.append(values);
            sql.append("	    )	");
        } else if (typeRowId == 8 || typeRowId == 9) {
            sql.append("	AND EXISTS (SELECT	");
            sql.append("	    *	");
            sql.append("	FROM	");
            sql.append("	    STAFF ST,	");
            sql.append("	    STAFF_TYPE CT	");
            sql.append("	WHERE	");
            sql.append("	    ST.STAFF_ID = OBJECT_ID	");
            sql.append("	    AND ST.STAFF_TYPE_ID = CT.STAFF_TYPE_ID	");
            sql.append("	    AND CT.SPECIFIC_TYPE IN (	");
            if (typeRowId == 8) {
                sql.append("1");
            } else {
                sql.append("2");
            }
            sql.append("	    ))	");
            sql.append("	    AND object_id in (	");
            sql.append(values);
            sql.append("	    )	");
        } else if (typeRowId == 7) {
            sql.append("	    AND object_id in (	");
            sql.append(values);
            sql.append("	    )	");
            sql.append("	    AND shop_id = ?	");
            params.add(""
                    + GlobalInfo.getInstance().getProfile().getUserData().getShopId());
        }

        sql.append(" group by object_id");
        sql.append(StringUtils.buildOrderBy(orderby, quantityOrder));

        if (getTotalPage == 1) {
            countSql.append("select count(*) as TOTAL_ROW from (" + sql + ")");
        }
        // Same 1-based paging of ten objects: page 1 gives OFFSET 0 and page 2 gives OFFSET 10.
        sql.append(" limit " + Integer.toString(10));
        sql.append(" offset "
                + Integer
                .toString((page - 1) * 10));
        Cursor cTmp = null;
        Cursor c = null;
        try {
            c = rawQuery(sql.toString(), params);
            if (c != null && c.moveToFirst()) {
                do {
                    ReportItemList d = new ReportItemList();
                    int shopId = CursorUtils.getInt(c, "OBJECT_ID");// object_id
                    int staffId = CursorUtils.getInt(c, "STAFF_ID");
                    int objectId = CursorUtils.getInt(c, "SHOP_ID");
                    ChartPoint item = new ChartPoint();
                    item.initFromCursor(c, typeKpiID);
                    boolean newItem = true;
                    for (ReportItemList gd : info.items) {
                        if ((typeRowId == 11 && gd.shopId == objectId)
                                || (typeRowId == 8 || typeRowId == 9 || typeRowId == 7) && gd.objectId == shopId) {
                            d = gd;
                            newItem = false;
                            break;
                        }
                    }

                    d.shopId = objectId;
                    d.objectId = shopId;
                    d.staffId = staffId;
                    d.items.add(item);
                    if (newItem) {
                        info.items.add(d);
                    }
                } while (c.moveToNext());
            }

            if (getTotalPage == 1) {
                cTmp = rawQuery(countSql.toString(), params);

                if (cTmp != null && cTmp.moveToFirst()) {
                    info.totalCount = cTmp.getInt(0);
                }
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
                if (cTmp != null) {
                    cTmp.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        // Same quoted id list as in getKpiTotalByObject, written back for getDateKpiReport to
        // read.
        StringBuilder strShop = new StringBuilder();
        for (ReportItemList item : info.items) {
            if (typeRowId == 11) {
                strShop.append("'" + item.shopId + "'");
            } else {
                strShop.append("'" + item.objectId + "'");
            }
            strShop.append(",");
            strShop.append(" ");
        }
        if (strShop.length() > 1) {
            strShop.setLength(strShop.length() - 2);
        }
        bundle.putString("dynamicObjectRowString", strShop.toString());

        return info.totalCount;
    }

    /**
     * The KPI results (RPT_KPI_IN_DATE) of the staff of the shop, by staff code: for each KPI
     * (named by its report template) today's plan and done value and those summed from the start
     * of the current cycle (CYCLE) to today, with the KPIs as the report's criteria (totals over
     * all staff). Items carry their criterion's own id string, which the screen compares by ==.
     * The value type and the whole cycle's figures are not kept apart in the table and stay 0.
     */
    public com.jalrolix.dmscore.model.report.KpiReport getShopKpiReport(String shopId) {
        // Columns by index: 0 KPI id, 1 first report template name for that KPI, 2 to 4 staff id,
        // code and name, 5 and 6 today's plan and done, 7 and 8 plan and done summed over the
        // range. The range runs from the earliest BEGIN_DATE of active (STATUS 1) cycles
        // containing today up to today; with no such cycle the lower bound is NULL and no row
        // passes. IFNULL turns a KPI with no rows today into 0.
        String sql = "SELECT R.KPI_ID, (SELECT RT.NAME FROM REPORT_TEMPLATE RT WHERE RT.KPI_ID = R.KPI_ID"
                + "   ORDER BY RT.REPORT_TEMPLATE_ID LIMIT 1), ST.STAFF_ID, ST.STAFF_CODE, ST.STAFF_NAME,"
                + " IFNULL(SUM(CASE WHEN date(R.RPT_IN_DATE) = date('now', 'localtime') THEN R.VALUE_PLAN END), 0),"
                + " IFNULL(SUM(CASE WHEN date(R.RPT_IN_DATE) = date('now', 'localtime') THEN R.\"VALUE\" END), 0),"
                + " IFNULL(SUM(R.VALUE_PLAN), 0), IFNULL(SUM(R.\"VALUE\"), 0)"
                + " FROM RPT_KPI_IN_DATE R JOIN STAFF ST ON ST.STAFF_ID = R.STAFF_ID"
                + " WHERE R.SHOP_ID = ? AND date(R.RPT_IN_DATE) <= date('now', 'localtime')"
                + "   AND date(R.RPT_IN_DATE) >= (SELECT date(MIN(C.BEGIN_DATE)) FROM CYCLE C WHERE C.STATUS = 1"
                + "     AND date(C.BEGIN_DATE) <= date('now', 'localtime') AND date(C.END_DATE) >= date('now', 'localtime'))"
                + " GROUP BY R.KPI_ID, ST.STAFF_ID, ST.STAFF_CODE, ST.STAFF_NAME ORDER BY ST.STAFF_CODE, R.KPI_ID";
        com.jalrolix.dmscore.model.report.KpiReport report = new com.jalrolix.dmscore.model.report.KpiReport();
        // The two maps key the shared column objects by KPI id and the staff entries by STAFF_ID,
        // so each appears once in the report's lists, in order of first appearance.
        java.util.HashMap<String, com.jalrolix.dmscore.model.report.KpiReportItem> criteria = new java.util.HashMap<>();
        java.util.HashMap<String, com.jalrolix.dmscore.model.report.KpiStaffReport> staffs = new java.util.HashMap<>();
        // The cursor is closed in finally, but errors are not caught here, so a failing query or
        // read reaches the caller, unlike in the grid methods.
        Cursor c = rawQuery(sql, new String[] { shopId });
        try {
            while (c.moveToNext()) {
                // Rows are ordered by staff code then KPI id, so criteria follow the order of the
                // first staff's KPIs, and KPIs that staff lacks are appended when a later staff
                // has them.
                com.jalrolix.dmscore.model.report.KpiReportItem column = criteria.get(c.getString(0));
                if (column == null) {
                    column = new com.jalrolix.dmscore.model.report.KpiReportItem();
                    column.criteriaId = c.getString(0);
                    column.criteriaName = c.getString(1);
                    column.criteria = column.criteriaName;
                    criteria.put(column.criteriaId, column);
                    report.criteria.add(column);
                }
                com.jalrolix.dmscore.model.report.KpiStaffReport staff = staffs.get(c.getString(2));
                if (staff == null) {
                    staff = new com.jalrolix.dmscore.model.report.KpiStaffReport();
                    staff.staffCode = c.getString(3);
                    staff.staffName = c.getString(4);
                    staffs.put(c.getString(2), staff);
                    report.staffReports.add(staff);
                }
                // One item per (staff, KPI) row, reusing the column's id and name strings.
                com.jalrolix.dmscore.model.report.KpiReportItem item = new com.jalrolix.dmscore.model.report.KpiReportItem();
                item.criteriaId = column.criteriaId;
                item.criteriaName = column.criteriaName;
                item.criteria = column.criteria;
                item.dayPlan = c.getDouble(5);
                item.dayDone = c.getDouble(6);
                item.accumulatePlan = c.getDouble(7);
                item.accumulateDone = c.getDouble(8);
                // Column totals add up every staff's figures. For example, plans 100 and 100 with
                // done 50 and 100 give 200 and 150, hence 75 percent once the loop below runs.
                column.dayPlan += item.dayPlan;
                column.dayDone += item.dayDone;
                column.accumulatePlan += item.accumulatePlan;
                column.accumulateDone += item.accumulateDone;
                setKpiProgress(item);
                staff.items.add(item);
            }
        } finally {
            c.close();
        }
        // Column progress is set only after all rows are read, since it depends on the finished
        // totals.
        for (com.jalrolix.dmscore.model.report.KpiReportItem column : report.criteria) {
            setKpiProgress(column);
        }
        return report;
    }

    /**
     * Code 500: the KPI results (RPT_KPI_IN_DATE) of the staff in the shop: for each KPI (named by
     * its report template) today's plan and done value and those of the current cycle (CYCLE) up to
     * today, with their progress in percent. The value type is not kept in the table and stays 0.
     */
    public com.jalrolix.dmscore.model.report.KpiSaleSummary getStaffKpiSummary(String staffId, String shopId) {
        // Same ranges as getShopKpiReport for one staff in one shop, one row per KPI. Columns: 0
        // template name, 1 KPI id, 2 and 3 today's plan and done, 4 and 5 cycle-to-date plan and
        // done.
        String sql = "SELECT (SELECT RT.NAME FROM REPORT_TEMPLATE RT WHERE RT.KPI_ID = R.KPI_ID"
                + "   ORDER BY RT.REPORT_TEMPLATE_ID LIMIT 1), R.KPI_ID,"
                + " IFNULL(SUM(CASE WHEN date(R.RPT_IN_DATE) = date('now', 'localtime') THEN R.VALUE_PLAN END), 0),"
                + " IFNULL(SUM(CASE WHEN date(R.RPT_IN_DATE) = date('now', 'localtime') THEN R.\"VALUE\" END), 0),"
                + " IFNULL(SUM(R.VALUE_PLAN), 0), IFNULL(SUM(R.\"VALUE\"), 0)"
                + " FROM RPT_KPI_IN_DATE R WHERE R.STAFF_ID = ? AND R.SHOP_ID = ?"
                + "   AND date(R.RPT_IN_DATE) <= date('now', 'localtime')"
                + "   AND date(R.RPT_IN_DATE) >= (SELECT date(MIN(C.BEGIN_DATE)) FROM CYCLE C WHERE C.STATUS = 1"
                + "     AND date(C.BEGIN_DATE) <= date('now', 'localtime') AND date(C.END_DATE) >= date('now', 'localtime'))"
                + " GROUP BY R.KPI_ID ORDER BY R.KPI_ID";
        com.jalrolix.dmscore.model.report.KpiSaleSummary summary = new com.jalrolix.dmscore.model.report.KpiSaleSummary();
        Cursor c = rawQuery(sql, new String[] { staffId, shopId });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.KpiReportItem item = new com.jalrolix.dmscore.model.report.KpiReportItem();
                item.criteriaName = c.getString(0);
                item.criteria = item.criteriaName;
                item.criteriaId = c.getString(1);
                item.dayPlan = c.getDouble(2);
                item.dayDone = c.getDouble(3);
                // Cycle sums go to cyclePlan and cycleDone here, not to the accumulate fields that
                // setKpiProgress reads, so progress is worked out inline below.
                item.cyclePlan = c.getDouble(4);
                item.cycleDone = c.getDouble(5);
                // Percent of plan as a double: plan 40 and done 30 give 75.0, and a plan of 0 or
                // less gives 0 instead of dividing by it.
                item.dayProgress = item.dayPlan > 0 ? item.dayDone * 100 / item.dayPlan : 0;
                item.cycleProgress = item.cyclePlan > 0 ? item.cycleDone * 100 / item.cyclePlan : 0;
                summary.items.add(item);
            }
        } finally {
            c.close();
        }
        return summary;
    }

    /**
     * Sets day and accumulated progress in percent from the item's plan and done values; for
     * example, plan 200 and done 150 give 75.0. A plan not above 0 gives 0, so there is no
     * division by zero, and the cycle fields are left unchanged.
     */
    private static void setKpiProgress(com.jalrolix.dmscore.model.report.KpiReportItem item) {
        item.dayProgress = item.dayPlan > 0 ? item.dayDone * 100 / item.dayPlan : 0;
        item.accumulateProgress = item.accumulatePlan > 0 ? item.accumulateDone * 100 / item.accumulatePlan : 0;
    }
}
