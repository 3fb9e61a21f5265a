/*
 * Builds and runs paged weekly KPI report queries over RPT_KPI_IN_WEEK joined to DIM_DATE, and
 * groups the cursor rows into per-row-object boxes of chart points. queryKpiRows first calls
 * fillPageAndCount, which runs a query grouped by object and limited to one page of 10 rows. When
 * asked, it also counts all objects, and it always rewrites the bundle's dynamicObjectRowString to
 * the quoted ids of that page. queryKpiRows then reads the rewritten string and runs a per-object,
 * per-week query limited to those ids, so the bundle is shared state and the call order matters.
 * Both methods read the same bundle keys and build the same SELECT, JOIN and WHERE text; they
 * differ in grouping, paging and the extra COLUMN_NAME case for typeColumn 7.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;
import android.os.Bundle;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.ChartPoint;
import com.jalrolix.dmscore.model.report.MultiItemList;
import com.jalrolix.dmscore.model.report.ReportItemList;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data access for the weekly KPI report table, relying on BaseDao for rawQuery and the table-wide
 * select and delete statements.
 */
public class RptKpiInWeekDao extends BaseDao {

    public final static String TABLE_NAME = "RPT_KPI_IN_WEEK";
    public final static String ID_COLUMN = "RPT_KPI_IN_WEEK_ID";
    public final static String OBJECT_ID_COLUMN = "OBJECT_ID";
    public final static String OBJECT_TYPE_COLUMN = "OBJECT_TYPE";
    public final static String SHOP_ID_COLUMN = "SHOP_ID";


    /**
     * The queries below filter on object_type_id, column_cri_type_id and date_key, which are not
     * among these column constants, so changing a constant does not change those queries.
     */
    public final static String KPI_ID_COLUMN = "KPI_ID";
    public final static String RPT_IN_WEEK_COLUMN = "RPT_IN_WEEK";
    public final static String MONTH_COLUMN = "MONTH";
    public final static String YEAR_COLUMN = "YEAR";
    public final static String COLUMN_CRI_TYPE_COLUMN = "COLUMN_CRI_TYPE";
    public final static String COLUMN_CRI_ID_COLUMN = "COLUMN_CRI_ID";
    public final static String VALUE_PLAN_COLUMN = "VALUE_PLAN";
    public final static String VALUE_COLUMN = "VALUE";
    public final static String PERCENT_COMPLETE_COLUMN = "PERCENT_COMPLETE";
    public final static String CREATE_USER_COLUMN = "CREATE_USER";
    public final static String UPDATE_USER_COLUMN = "UPDATE_USER";
    public final static String CREATE_DATE_COLUMN = "CREATE_DATE";
    public final static String UPDATE_DATE_COLUMN = "UPDATE_DATE";


    /**
     * Sets the table name and column list, then completes the inherited selectSql and deleteSql
     * prefixes by appending the table name and a semicolon.
     */
    public RptKpiInWeekDao(SQLiteDatabase mDB) {
        tableName = TABLE_NAME;
        columns = new String[]{
                ID_COLUMN,
                OBJECT_ID_COLUMN,
                OBJECT_TYPE_COLUMN,
                SHOP_ID_COLUMN,
                KPI_ID_COLUMN,
                RPT_IN_WEEK_COLUMN,
                MONTH_COLUMN,
                YEAR_COLUMN,
                COLUMN_CRI_TYPE_COLUMN,
                COLUMN_CRI_ID_COLUMN,
                VALUE_PLAN_COLUMN,
                VALUE_COLUMN,
                PERCENT_COMPLETE_COLUMN,
                CREATE_USER_COLUMN,
                UPDATE_USER_COLUMN,
                CREATE_DATE_COLUMN,
                UPDATE_DATE_COLUMN,
                "SYN_STATE"};
        selectSql += tableName + ";";
        deleteSql += tableName + ";";
        this.database = mDB;
    }

    /**
     * Returns one box per row object for the current page, each holding one chart point per
     * matching week; totalCount is filled only when getTotalPage is 1.
     */
    public MultiItemList queryKpiRows(int typeID, Bundle bundle) {
        // fills the paged row ids into the bundle and returns the total row count
        int countAllItem = fillPageAndCount(typeID, bundle);
        // Read after fillPageAndCount has run, so dynamicObjectRowString here is the id list of
        // the current page, not the value the caller put in.
        int typeRowId = bundle.getInt("typeRowId", 0);
        String dynamicObjectRowString = bundle.getString("dynamicObjectRowString", "");
        String dynamicObjectColumnString = bundle.getString("dynamicObjectColumnString", "");
        // typeColumnId, getTotalPage, kpiId and typeKpiID have no explicit default, so
        // Bundle.getInt gives 0 when a key is missing.
        int typeColumn = bundle.getInt("typeColumnId");
        int getTotalPage = bundle.getInt("getTotalPage");
        boolean quantityOrder = bundle.getBoolean("quantityOrder", true);
        int kpiId = bundle.getInt("kpiId");
        int typeKpiID = bundle.getInt("typeKpiID");
        String order = bundle.getString("order", "");
        MultiItemList itemList = new MultiItemList();
        StringBuffer var = new StringBuffer();
        List<String> params = new ArrayList<String>();
        var.append("\tSELECT\t");
        var.append("\t    *,\t");
        // With SELECT * beside the sums, SQLite takes the bare columns, such as OBJECT_ID and
        // SHOP_ID, from one row of each group.
        var.append("\t    Sum(value) AS VALUE_SUM, ");
        var.append("\t    Sum(value_plan) AS VALUE_PLAN_SUM ");


        // typeColumn picks the COLUMN_NAME lookup: 4 uses the product code and 5 uses the product
        // info name, both keyed on column_cri_id. 7 uses the customer short code keyed on
        // object_id. Any other value adds no COLUMN_NAME.
        if (typeColumn == 4) {
            var.append("\t\t, (SELECT product_code ");
            var.append("\t\t\t\t\tFROM   product ");
            var.append("\t\t\t\t\tWHERE  product_id = column_cri_id) as COLUMN_NAME ");
        } else if (typeColumn == 5) {
            var.append("\t\t, (SELECT product_info_name ");
            var.append("\t\t\t\t\tFROM   product_info ");
            var.append("\t\t\t\t\tWHERE  product_info_id = column_cri_id) as COLUMN_NAME ");
        } else if (typeColumn == 7) {
            var.append("\t\t, (SELECT   short_code  ");
            var.append("\t\t\t\t\tFROM   customer ");
            var.append("\t\t\t\t\tWHERE  customer_id = rkid.object_id) as COLUMN_NAME ");
        }
        // typeRowId picks the ROW_NAME lookup: 8 or 9 gives the staff code and 11 gives the shop
        // code of rkid.shop_id. 7 gives the customer short code.
        if (typeRowId == 8 || typeRowId == 9) {
            var.append("\t\t, (SELECT staff_code ");
            var.append("\t\t\t\t\tFROM   staff ");
            var.append("\t\t\t\t\tWHERE  staff_id = rkid.object_id) as ROW_NAME ");
        } else if (typeRowId == 11){
            var.append("\t\t, (SELECT shop_code ");
            var.append("\t\t\t\t\tFROM   shop ");
            var.append("\t\t\t\t\tWHERE  shop_id = rkid.shop_id) as ROW_NAME ");
        } else if (typeRowId == 7){
            var.append("\t\t, (SELECT   short_code  ");
            var.append("\t\t\t\t\tFROM   customer ");
            var.append("\t\t\t\t\tWHERE  customer_id = rkid.object_id) as ROW_NAME ");
        } else {
            // Row types without a lookup get the constant 1 as ROW_NAME and, further down, no row
            // filter at all.
            var.append("\t\t,1\tas ROW_NAME ");
        }
        var.append("\tFROM\t");
        var.append("\t    RPT_KPI_IN_WEEK rkid\t");
        var.append("\t    JOIN DIM_DATE DD\t");
        var.append("\t    \t ON DD.date_key = rkid.date_key AND dd.date_type = ?\t");
        // Values in params must follow the order of the ? placeholders: date_type 2, kpiId,
        // typeID, typeColumn, and then the shop id for row type 7.
        params.add("2");
        var.append("\tWHERE\t");

        var.append("\t    KPI_ID       = ?\t");
        params.add(kpiId + "");
        var.append("\t     AND (CASE\t");
        // Concatenating the numbers gives unpadded keys such as year-3-1 for month 3, week 1, and
        // the CASE turns set membership into 1 or 0 so that it can be ANDed in the WHERE clause.
        var.append("\t          WHEN DD.YEAR_NUM || '-' || DD.MONTH_IN_YEAR_NUM || '-' || DD.WEEK_IN_MONTH_NUM IN ( ");
        // Inserted as raw SQL text, so the caller must pass a comma-separated list of quoted
        // literals in that same unpadded year-month-week form.
        var.append(dynamicObjectColumnString);
        var.append("\t   \t\t\t\t\t\t\t\t\t\t\t ) THEN 1\t");
        var.append("\t      ELSE 0   END )\t");
        var.append("\t    AND object_type_id = ?\t");
        params.add(typeID + "");
        var.append("\t    AND column_cri_type_id = ?\t");
        params.add(typeColumn + "");
        // Ties each report row to the DIM_DATE row whose date_key equals its column_cri_id, in
        // addition to the join on rkid.date_key.
        var.append("\t    AND column_cri_id = DD.date_key\t");
        // Row type 11 applies the same id list to both object_id and shop_id, so a row must match
        // on both.
        if (typeRowId == 11) {
            var.append("\t    AND object_id in (\t");
            var.append(dynamicObjectRowString);
            var.append("\t    )\t");
            var.append("\t    AND shop_id in (\t");
            var.append(dynamicObjectRowString);
            var.append("\t    )\t");
        } else if (typeRowId == 8 || typeRowId == 9) {
            // For staff rows, keeps only objects whose staff type is a channel type with TYPE 2,
            // and with OBJECT_TYPE 1 for row type 8 or 2 for row type 9.
            var.append("\tAND EXISTS (SELECT\t");
            var.append("\t    *\t");
            var.append("\tFROM\t");
            var.append("\t    STAFF ST,\t");
            var.append("\t    CHANNEL_TYPE CT\t");
            var.append("\tWHERE\t");
            var.append("\t    ST.STAFF_ID = OBJECT_ID\t");
            var.append("\t    AND ST.STAFF_TYPE_ID = CT.CHANNEL_TYPE_ID\t");
            var.append("\t    AND CT.TYPE = 2\t");
            var.append("\t    AND CT.OBJECT_TYPE IN (\t");
            if (typeRowId == 8) {
                var.append("1");
            } else {
                var.append("2");
            }
            var.append("\t    ))\t");
            var.append("\t    AND object_id in (\t");
            var.append(dynamicObjectRowString);
            var.append("\t    )\t");
        } else if (typeRowId == 7){
            var.append("\t    AND object_id in (\t");
            var.append(dynamicObjectRowString);
            var.append("\t    )\t");
            var.append("\t    AND shop_id = ?\t");
            // Row type 7 is limited to the shop of the logged-in user's profile.
            params.add(GlobalInfo.getInstance().getProfile().getUserData().getShopId() + "");
        }
        // Grouping by object plus year, month and week yields one summed row per object per week,
        // where fillPageAndCount yields one per object.
        var.append(" group by object_id,DD.WEEK_IN_MONTH_NUM,DD.MONTH_IN_YEAR_NUM,DD.YEAR_NUM").append(
                StringUtils.getOrderByClause(order, quantityOrder));

        Cursor c = null;
        try {
            c = rawQuery(var.toString(), params);
            if (c != null && c.moveToFirst()) {
                do {
                    //box chua cac item co chung 1 ID
                    ReportItemList item = new ReportItemList();
                    // Stays false unless a box with the same key is found, so a new box is
                    // appended only once per key.
                    boolean itemBoxExisted = false;
                    int objectId = CursorUtils.getInt(c, "OBJECT_ID");
                    int staffId = CursorUtils.getInt(c, "STAFF_ID");
                    int shopId = CursorUtils.getInt(c, "SHOP_ID");

                    //phan tu chua thong tin cua mot item
                    ChartPoint point = new ChartPoint();
                    // typeKpiID is passed through to ChartPoint, which reads the current cursor
                    // row itself.
                    point.initFromCursor(c, typeKpiID);
                    //add vao box item
                    int slen = itemList.items.size();
                    // Linear search over the boxes built so far: row type 11 matches on shopId,
                    // row types 7, 8 and 9 on objectId. Any other row type never matches, so every
                    // cursor row gets its own box.
                    for (int j = 0; j < slen; j++) {
                        ReportItemList existBox = itemList.items.get(j);
                        if (typeRowId == 11
                                && existBox.shopId == shopId) {
                            item = existBox;
                            itemBoxExisted = true;
                            break;
                        } else {
                            if (typeRowId == 8
                                    || typeRowId == 9 || typeRowId == 7) {
                                if (existBox.objectId == objectId) {
                                    item = existBox;
                                    itemBoxExisted = true;
                                    break;
                                }
                            }
                        }
                    }
                    // Written on every row, so a reused box keeps the ids of the last row added to
                    // it.
                    item.shopId = shopId;
                    item.objectId = objectId;
                    item.staffId = staffId;
                    item.items.add(point);
                    if (!itemBoxExisted) {
                        itemList.items.add(item);
                    }
                } while (c.moveToNext());
            }
            // With getTotalPage other than 1, totalCount keeps whatever MultiItemList starts with.
            if (getTotalPage == 1) {

                itemList.totalCount = countAllItem;
            }
        } catch (Exception ex) {
            // Errors are only logged, so the caller receives whatever boxes were built before the
            // failure.
            DebugLog.errorStackTrace("", ex);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
            }
        }
        return itemList;
    }

    /**
     * Runs the per-object page query and returns the total object count, which is filled only when
     * getTotalPage is 1. As a side effect it replaces dynamicObjectRowString in the bundle with
     * the ids found on this page.
     */
    public int fillPageAndCount(int typeID, Bundle bundle) {
        int typeRowId = bundle.getInt("typeRowId", 0);
        String dynamicObjectRowString = bundle.getString("dynamicObjectRowString", "");
        String dynamicObjectColumnString = bundle.getString("dynamicObjectColumnString", "");
        int typeColumn = bundle.getInt("typeColumnId");
        int getTotalPage = bundle.getInt("getTotalPage");
        boolean quantityOrder = bundle.getBoolean("quantityOrder", true);
        int kpiId = bundle.getInt("kpiId");
        int typeKpiID = bundle.getInt("typeKpiID");
        // Pages start at 1: page 1 gives offset 0 and page 3 gives offset 20. A missing key reads
        // as 0.
        int page = bundle.getInt("page");
        String order = bundle.getString("order", "");
        MultiItemList itemList = new MultiItemList();
        StringBuffer var = new StringBuffer();
        StringBuffer countSql = new StringBuffer();
        List<String> params = new ArrayList<String>();
        var.append("\tSELECT\t");
        var.append("\t    *,\t");
        var.append("\t    Sum(value) AS VALUE_SUM, ");
        var.append("\t    Sum(value_plan) AS VALUE_PLAN_SUM ");


        if (typeColumn == 4) {
            var.append("\t\t, (SELECT product_code ");
            var.append("\t\t\t\t\tFROM   product ");
            var.append("\t\t\t\t\tWHERE  product_id = column_cri_id) as COLUMN_NAME ");
        } else if (typeColumn == 5) {
            var.append("\t\t, (SELECT product_info_name ");
            var.append("\t\t\t\t\tFROM   product_info ");
            var.append("\t\t\t\t\tWHERE  product_info_id = column_cri_id) as COLUMN_NAME ");
        }
        if (typeRowId == 8 || typeRowId == 9) {
            var.append("\t\t, (SELECT staff_code ");
            var.append("\t\t\t\t\tFROM   staff ");
            var.append("\t\t\t\t\tWHERE  staff_id = rkid.object_id) as ROW_NAME ");
        } else if (typeRowId == 11){
            var.append("\t\t, (SELECT shop_code ");
            var.append("\t\t\t\t\tFROM   shop ");
            var.append("\t\t\t\t\tWHERE  shop_id = rkid.shop_id) as ROW_NAME ");
        } else if (typeRowId == 7){
            var.append("\t\t, (SELECT   short_code  ");
            var.append("\t\t\t\t\tFROM   customer ");
            var.append("\t\t\t\t\tWHERE  customer_id = rkid.object_id) as ROW_NAME ");
        } else {
            var.append("\t\t,1\tas ROW_NAME ");
        }
        var.append("\tFROM\t");
        var.append("\t    RPT_KPI_IN_WEEK rkid\t");
        var.append("\t    JOIN DIM_DATE DD\t");
        var.append("\t    \t ON DD.date_key = rkid.date_key AND dd.date_type = ?\t");
        params.add("2");
        var.append("\tWHERE\t");

        var.append("\t    KPI_ID       = ?\t");
        params.add(kpiId + "");
        var.append("\t     AND (CASE\t");
        var.append("\t          WHEN DD.YEAR_NUM || '-' || DD.MONTH_IN_YEAR_NUM || '-' || DD.WEEK_IN_MONTH_NUM IN ( ");
        var.append(dynamicObjectColumnString);
        var.append("\t   \t\t\t\t\t\t\t\t\t\t\t ) THEN 1\t");
        var.append("\t      ELSE 0   END )\t");
        var.append("\t    AND object_type_id = ?\t");
        params.add(typeID + "");
        var.append("\t    AND column_cri_type_id = ?\t");
        params.add(typeColumn + "");
        var.append("\t    AND column_cri_id = DD.date_key\t");
        if (typeRowId == 11) {
            var.append("\t    AND object_id in (\t");
            var.append(dynamicObjectRowString);
            var.append("\t    )\t");
            var.append("\t    AND shop_id in (\t");
            var.append(dynamicObjectRowString);
            var.append("\t    )\t");
        } else if (typeRowId == 8 || typeRowId == 9) {
            var.append("\tAND EXISTS (SELECT\t");
            var.append("\t    *\t");
            var.append("\tFROM\t");
            var.append("\t    STAFF ST,\t");
            var.append("\t    CHANNEL_TYPE CT\t");
            var.append("\tWHERE\t");
            var.append("\t    ST.STAFF_ID = OBJECT_ID\t");
            var.append("\t    AND ST.STAFF_TYPE_ID = CT.CHANNEL_TYPE_ID\t");
            var.append("\t    AND CT.TYPE = 2\t");
            var.append("\t    AND CT.OBJECT_TYPE IN (\t");
            if (typeRowId == 8) {
                var.append("1");
            } else {
                var.append("2");
            }
            var.append("\t    ))\t");
            var.append("\t    AND object_id in (\t");
            var.append(dynamicObjectRowString);
            var.append("\t    )\t");
        } else if (typeRowId == 7){
            var.append("\t    AND object_id in (\t");
            var.append(dynamicObjectRowString);
            var.append("\t    )\t");
            var.append("\t    AND shop_id = ?\t");
            params.add(GlobalInfo.getInstance().getProfile().getUserData().getShopId() + "");
        }
        // Grouping by object_id alone makes each result row one report row object, so the limit
        // below counts objects, not weeks.
        var.append(" group by object_id");
        var.append(StringUtils.getOrderByClause(order, quantityOrder));
        if (getTotalPage == 1) {
            // Built before the limit is appended, so it counts every group across all pages and
            // can reuse the same params list unchanged.
            countSql.append("select count(*) as TOTAL_ROW from (" + var + ")");
        }
        // pages of 10 rows
        var.append(" limit " + Integer.toString(10)).append(
                " offset "
                        + Integer.toString(
                        (page - 1) * 10));

        Cursor c = null, cTotalRow = null;
        try {
            c = rawQuery(var.toString(), params);
            if (c != null && c.moveToFirst()) {
                do {
                    //box chua cac item co chung 1 ID
                    ReportItemList item = new ReportItemList();
                    boolean itemBoxExisted = false;
                    int objectId = CursorUtils.getInt(c, "OBJECT_ID");
                    int staffId = CursorUtils.getInt(c, "STAFF_ID");
                    int shopId = CursorUtils.getInt(c, "SHOP_ID");

                    //phan tu chua thong tin cua mot item
                    ChartPoint point = new ChartPoint();
                    point.initFromCursor(c, typeKpiID);
                    //add vao box item
                    int slen = itemList.items.size();
                    for (int j = 0; j < slen; j++) {
                        // Holds the fresh box while item temporarily points at the j-th existing
                        // box.
                        ReportItemList existBox = item;
                        item = itemList.items.get(j);
                        if (typeRowId == 11
                                && item.shopId == shopId) {
                            itemBoxExisted = true;
                            break;
                        } else {
                            if (typeRowId == 8
                                    || typeRowId == 9 || typeRowId == 7) {
                                if (item.objectId == objectId) {
                                    itemBoxExisted = true;
                                    break;
                                }
                            }
                        }
                        // No match at this index, so item goes back to the fresh box; after the
                        // loop it is either the matched box or the new one, as in queryKpiRows.
                        item = existBox;
                    }
                    item.shopId = shopId;
                    item.objectId = objectId;
                    item.staffId = staffId;
                    item.items.add(point);
                    if (!itemBoxExisted) {
                        itemList.items.add(item);
                    }
                } while (c.moveToNext());
            }
            if (getTotalPage == 1) {

                // Runs only when countSql was built, that is when getTotalPage is 1; otherwise
                // countSql is empty.
                cTotalRow = rawQuery(countSql.toString(), params);
                if (cTotalRow != null && cTotalRow.moveToFirst()) {
                    itemList.totalCount = cTotalRow.getInt(0);
                }
            }
        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
                if (cTotalRow != null) {
                    cTotalRow.close();
                }
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
            }
        }
        //loc ra list id
        StringBuilder ids = new StringBuilder();
        // Row type 11 lists shop ids and every other row type lists object ids, matching the
        // column that queryKpiRows filters on.
        for (ReportItemList ri : itemList.items) {
            if (typeRowId == 11) {
                ids.append("'" + ri.shopId + "'");
            } else {
                ids.append("'" + ri.objectId + "'");
            }
            ids.append(",");
            ids.append(" ");
        }
        // Trims the trailing comma and space, so objects 5 and 12 give '5', '12'. An empty page
        // leaves an empty string.
        if (ids.length() > 1) {
            ids.setLength(ids.length() - 2);
        }
        // Overwrites the caller's id list, which is what queryKpiRows relies on when it reads the
        // bundle after this call.
        bundle.putString("dynamicObjectRowString", ids.toString());
        return itemList.totalCount;
    }

    protected long getPlanValue(BaseEntity entity) {
        return 0;
    }

    protected long getActualValue(BaseEntity entity) {
        return 0;
    }

    protected long getPercentValue(BaseEntity entity) {
        return 0;
    }
}
