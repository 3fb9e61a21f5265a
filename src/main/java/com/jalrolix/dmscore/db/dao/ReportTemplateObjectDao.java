/*
 * Builds and runs SQLite queries, through an SQLCipher database, that list the products, product
 * categories, staff, shops and customers chosen for a report template, each limited to a given ID
 * list, filtered by status and search text, sorted and split into pages of 10 rows. Each search
 * method reads its criteria from a Bundle and pastes the ID list and fixed clauses into one SQL
 * string. LIKE filters go in either as inline escaped literals or as ? values in a parameter list,
 * and the string runs through the inherited rawQuery. Where a total is requested, the count is
 * built from the filtered SQL before ordering and paging are added, so it counts all matches
 * rather than one page. The constructor sets the inherited table metadata for
 * REPORT_TEMPLATE_OBJECT, while the searches read other tables.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.report.CategoryItem;
import com.jalrolix.dmscore.model.report.EntryList;
import com.jalrolix.dmscore.model.report.OrderTransfer;
import com.jalrolix.dmscore.model.report.ProductGroup;
import com.jalrolix.dmscore.model.report.ProductItem;
import com.jalrolix.dmscore.model.report.ShopInfoList;
import com.jalrolix.dmscore.model.report.StaffInfo;
import com.jalrolix.dmscore.model.report.StaffShopInfo;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;

public class ReportTemplateObjectDao extends BaseDao {
    public static final String COL_REPORT_TEMPLATE_OBJECT_ID = "REPORT_TEMPLATE_OBJECT_ID";
    public static final String COL_REPORT_TEMPLATE_ID = "REPORT_TEMPLATE_ID";
    public static final String COL_TYPE = "TYPE";
    public static final String COL_OBJECT_ID = "OBJECT_ID";
    public static final String COL_VALUE = "VALUE";
    public static final String COL_CREATE_DATE = "CREATE_DATE";
    public static final String COL_UPDATE_DATE = "UPDATE_DATE";
    public static final String COL_CREATE_USER = "CREATE_USER";
    public static final String COL_UPDATE_USER = "UPDATE_USER";

    public static final String REPORT_TEMPLATE_OBJECT_TABLE = "REPORT_TEMPLATE_OBJECT";

    public ReportTemplateObjectDao(SQLiteDatabase mDB) {
        this.tableName = REPORT_TEMPLATE_OBJECT_TABLE;
        // SYN_STATE is the tenth column and has no constant of its own, so it appears here as a
        // literal.
        this.columns = new String[] {COL_REPORT_TEMPLATE_OBJECT_ID, COL_REPORT_TEMPLATE_ID, COL_TYPE, COL_OBJECT_ID, COL_VALUE, COL_CREATE_DATE, COL_UPDATE_DATE, COL_CREATE_USER, COL_UPDATE_USER, "SYN_STATE"};
        // Appends the table name to the inherited createSql and dropSql prefixes, so each ends
        // with REPORT_TEMPLATE_OBJECT followed by a semicolon.
        createSql += this.tableName + ";";
        dropSql += this.tableName + ";";
        this.database = mDB;
    }
    /**
     * tim kiem mat hang trong bao cao
     *
     * @param data tham so tim kiem
     * @return danh sach nganh hang va tong so dong
     */
    public OrderTransfer searchProductInfos(Bundle data) {
        // The IDs are joined into a comma list and pasted into the IN clause, so only rows with
        // these product_info_id values can come back.
        ArrayList<Integer> ids = data.getIntegerArrayList("array string list");
        boolean getTotalPage = data.getBoolean("getTotalPage", false);
        // The page arrives as a String that defaults to "1"; a non-numeric value makes parseInt
        // throw NumberFormatException before any query runs.
        int page = Integer.parseInt(data.getString("page", "1"));
        // The "product cat" text filters product_info_code and the "productCode" text filters
        // product_info_name below.
        String search = data.getString("product cat", "");
        String productCode = data.getString("productCode", "");
        boolean leaveJob = data.getBoolean("leaveJob", false);
        String sort = data.getString("order", "");
        boolean ascOrder = data.getBoolean("ORDER_TYPE", true);
        String strList = TextUtils.join(",", ids);
        Cursor c = null;
        Cursor cTotal = null;
        // listParams stays empty in this method because every value is inlined into the SQL, so
        // rawQuery gets no bind arguments.
        ArrayList<String> listParams = new ArrayList<String>();
        StringBuffer paramsGetTotal = new StringBuffer();
        paramsGetTotal.append("SELECT product_info_id as PRODUCT_INFO_ID, ");
        paramsGetTotal.append("       product_info_name as PRODUCT_INFO_NAME, ");
        paramsGetTotal.append("       status as STATUS, ");
        paramsGetTotal.append("       product_info_code as PRODUCT_INFO_CODE ");
        paramsGetTotal.append("FROM   product_info ");
        paramsGetTotal.append("WHERE  product_info_id IN ( ");
        paramsGetTotal.append(strList);
        paramsGetTotal.append(" ) ");

        // Without leaveJob only categories with status 1 are listed; with it, rows of any status
        // pass.
        if (!leaveJob) {
            paramsGetTotal.append(" and status = 1 ");
        }
        if (!StringUtils.isEmpty(search)) {
            // The text is normalized and its wildcards are escaped to pair with the escape '^'
            // clause. It is then wrapped in % for a contains match and quoted by sqlEscapeString,
            // so it enters the SQL as a string literal.
            search = DatabaseUtils.sqlEscapeString("%"
                    + StringUtils.escapeWildcards(StringUtils.normalizeText(search)) + "%");
            paramsGetTotal.append(" and\tupper(product_info_code) like upper(");
            paramsGetTotal.append(search);
            paramsGetTotal.append(") escape '^' ");
        }
        if (!StringUtils.isEmpty(productCode)) {
            // Same treatment as the code filter: a contains match written inline as an escaped
            // literal.
            productCode = DatabaseUtils.sqlEscapeString("%"
                    + StringUtils.escapeWildcards(StringUtils.normalizeText(productCode)) + "%");
            paramsGetTotal.append(" and\tupper(product_info_name) like upper(");
            paramsGetTotal.append(productCode);
            paramsGetTotal.append(") escape '^' ");
        }

        OrderTransfer result = new OrderTransfer();
        // The count runs on the filtered SQL before the order and page clauses are appended, so
        // totalRows counts every match; without getTotalPage, totalRows keeps its initial value.
        if (getTotalPage) {
            try {
                String countSql = StringUtils.buildCountQuery(paramsGetTotal.toString());
                cTotal = rawQuery(countSql, listParams);

                if (cTotal != null) {
                    if (cTotal.moveToFirst()) {
                        result.totalRows = cTotal.getInt(0);
                    }
                }
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
                // Failures are logged and rethrown so the caller sees the original exception; the
                // finally block still closes the cursor and only logs a failure to close it.
                throw ex;
            } finally {
                try {
                    if (cTotal != null) {
                        cTotal.close();
                    }
                } catch (Exception e) {
                    DebugLog.errorStackTrace("", e);
                }
            }
        }
     // Create order clause
        String orderClause = StringUtils.buildOrderClause(sort, ascOrder);
        // append returns the same buffer, so params and paramsGetTotal are one object; the count
        // above must already be built, because the order and page clauses now change that shared
        // SQL.
        StringBuffer params = paramsGetTotal.append(orderClause);
        // Create page clause, 10 rows per page
        String pageClause = StringUtils.buildPageClause(10, page);
        params = paramsGetTotal.append(pageClause);
        try {
            c = rawQuery(params.toString(), listParams);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        // Each row, holding PRODUCT_INFO_ID, PRODUCT_INFO_NAME, STATUS and
                        // PRODUCT_INFO_CODE, becomes a CategoryItem in result.items, in query
                        // order.
                        CategoryItem categoryItem = new CategoryItem();
                        categoryItem.loadFromCursor(c);
                        result.items.add(categoryItem);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
            throw ex;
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
     * search nhan vien
     *
     * @param data tham so tim kiem
     * @return danh sach nhan vien va tong so dong
     * @throws Exception
     */
    public EntryList searchStaffs(Bundle data) throws Exception {
        EntryList result = new EntryList();
        Cursor c = null;
        Cursor cTotal = null;
        // page is read as an int here, so a missing key gives 0, which turns off both paging and
        // counting below.
        int page = data.getInt("page");
        boolean getTotalPage = data.getBoolean("getTotalPage");
        String search = data.getString("search");
        // lstIDRowChoose must be stored as an Integer[]; the cast fails for any other serialized
        // type.
        Integer[] lstIDRowChoose = (Integer[]) data.getSerializable("lstIDRowChoose");
        boolean leaveJob = data.getBoolean("leaveJob");
        String strList = TextUtils.join(",", lstIDRowChoose);
        StringBuffer sqlCount = new StringBuffer();
        StringBuffer sqlGetRawData = new StringBuffer();
        ArrayList<String> listParams = new ArrayList<String>();
        sqlGetRawData
                .append("\tSELECT\t");
        sqlGetRawData
                .append("\t    st.staff_id AS STAFF_ID,\t");
        sqlGetRawData
                .append("\t    st.staff_code AS STAFF_CODE,\t");
        sqlGetRawData
                .append("\t    st.staff_name AS STAFF_NAME,\t");
        sqlGetRawData
                .append("\t    st.status AS STATUS,\t");
        sqlGetRawData
                .append("\t    st.NAME_TEXT AS NAME_TEXT,\t");
        sqlGetRawData
                .append("\t    sh.SHOP_ID     AS SHOP_ID,\t");
        sqlGetRawData
                .append("\t    sh.SHOP_CODE AS SHOP_CODE,\t");
        sqlGetRawData
                .append("\t\tsh.SHOP_NAME AS SHOP_NAME\t");
        sqlGetRawData
                .append("\tFROM\t");
        sqlGetRawData
                .append("\t    staff st\t");
        // LEFT JOIN keeps staff whose shop_id has no shop row; their shop columns come back null,
        // and the search can still match them by code or NAME_TEXT.
        sqlGetRawData
                .append("\t    LEFT JOIN shop sh\t");
        sqlGetRawData
                .append("\t    \t ON st.shop_id = sh.shop_id\t\t");
        sqlGetRawData
                .append("\tWHERE\t");
        sqlGetRawData
                .append("\t    st.staff_id IN (\t");
        sqlGetRawData
                .append(strList);
        sqlGetRawData.append("\t        )\t");

        // Without leaveJob only staff with status 1 are listed.
        if (!leaveJob) {
            sqlGetRawData
                    .append("\tAND ST.status = 1\t");
        }

        if (!StringUtils.isEmpty(search)) {
            search = StringUtils.escapeWildcards(StringUtils
                    .normalizeText(search));
            // The three placeholders are bound in order to the same %text% pattern, so a row
            // matches when its staff code, NAME_TEXT or shop name contains the search text.
            sqlGetRawData
                    .append("\tand (upper(st.STAFF_CODE) like upper(?) escape '^' or upper(st.NAME_TEXT) like upper(?) escape '^' or upper(sh.SHOP_NAME) like upper(?) escape '^')  ");
            listParams.add("%" + search + "%");
            listParams.add("%" + search + "%");
            listParams.add("%" + search + "%");
        }

        // The order is fixed to staff code, then shop code; no sort key from the Bundle is used in
        // this method.
        sqlGetRawData
                .append("\torder by STAFF_CODE asc ")
                .append(",SHOP_CODE asc")
                .append("\t");
        // Paging and counting happen only when page > 0. With page 0 or less, every matching staff
        // row is returned, and count stays unset even if getTotalPage is true.
        if (page > 0) {
            if (getTotalPage) {
                // Concatenation takes a snapshot of the SQL before LIMIT and OFFSET are added, so
                // the count covers every match; it has the same placeholders, so the same
                // listParams are bound to it later.
                sqlCount.append("select count(*) as TOTAL_ROW from (" + sqlGetRawData + ")");
            }
            // 10 rows per page
            String spGetOneLimit = " limit " + Integer.toString(10);
            sqlGetRawData.append(spGetOneLimit);
            // The offset is (page - 1) * 10; for example, page 3 skips 20 rows and returns rows 21
            // to 30.
            String spOffset = " offset " + Integer.toString((page - 1) * 10);
            sqlGetRawData.append(spOffset);
        }
        try {
            c = rawQuery(sqlGetRawData.toString(), listParams);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        StaffInfo staffInfo = new StaffInfo();
                        staffInfo.loadFromCursor(c);
                        result.entries.add(staffInfo);
                    } while (c.moveToNext());
                }
            }
            // The count runs after the page query inside the same try, so a failure in either one
            // is logged and rethrown, and both cursors are still closed.
            if (page > 0 && getTotalPage) {
                cTotal = rawQuery(sqlCount.toString(), listParams);
                if (cTotal != null) {
                    if (cTotal.moveToFirst()) {
                        result.count = cTotal.getInt(0);
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
            throw ex;
        } finally {
            // Each cursor is closed in its own try, so a failure closing one still lets the other
            // close.
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    DebugLog.errorStackTrace("", e);
                }
            }
            if (cTotal != null) {
                try {
                    cTotal.close();
                } catch (Exception e) {
                    DebugLog.errorStackTrace("", e);
                }
            }
        }
        return result;
    }

    /**
     * search shops
     * @param data tham so tim kiem
     * @return danh sach don vi va tong so dong
     */
    @SuppressWarnings("CPD-START")
    public ShopInfoList searchShops(Bundle data) throws Exception {
        Cursor cur = null;
        Cursor cTotal = null;
        ShopInfoList result = new ShopInfoList();
        boolean getTotalPage = data.getBoolean("getTotalPage");
        // page defaults to 0 when missing, which turns off paging and counting as in searchStaffs.
        final int page = data.getInt("page");
        boolean leaveJob = data.getBoolean("leaveJob");
        String sort = data.getString("order", "");
        boolean ascOrder = data.getBoolean("ORDER_TYPE", true);
        String search = data.getString("search");
        Integer[] lstIDRowChoose = (Integer[]) data.getSerializable("lstIDRowChoose");
        String strList = TextUtils.join(",", lstIDRowChoose);
        StringBuffer countSql = new StringBuffer();
        StringBuffer sqlGetRawData = new StringBuffer();
        ArrayList<String> listParams = new ArrayList<String>();
        // The WHERE opens with 1=1 so the ID filter and every later condition can start with AND;
        // the ID list goes in as literals.
        sqlGetRawData.append("\tSELECT\t")
                .append("\t    sh.SHOP_ID     AS SHOP_ID,\t")
                .append("\t    sh.SHOP_CODE AS SHOP_CODE,\t")
                .append("\t    sh.STATUS AS STATUS,\t")
                .append("\t    sh.SHOP_NAME AS SHOP_NAME\t")
                .append("\tFROM\t")
                .append("\t     SHOP sh\t")
                .append("\tWHERE\t")
                .append("\t      1=1\t")
                .append("\t      AND sh.shop_id IN (\t")
                .append(strList)
                .append("\t        )\t");
        if (!leaveJob) {
            sqlGetRawData.append("\tAND sh.status = 1\t");
        }
        if (!StringUtils.isEmpty(search)) {
            search = StringUtils.escapeWildcards(StringUtils.normalizeText(search));
            // Both placeholders take the %text% pattern, so a shop matches when its code or
            // NAME_TEXT contains the search text.
            sqlGetRawData.append("\tand (upper(SH.SHOP_CODE) like upper(?) escape '^' or upper(SH.NAME_TEXT) like upper(?) escape '^' )  ");
            listParams.add("%" + search + "%");
            listParams.add("%" + search + "%");
        }
        // With no "order" key, shops are sorted by code, then name; otherwise buildOrderClause
        // builds the clause from that key and ORDER_TYPE, which defaults to true.
        if (StringUtils.isEmpty(sort)) {
            sqlGetRawData.append("\torder by sh.shop_code asc, sh.SHOP_NAME asc\t");
        } else {
            sqlGetRawData.append(StringUtils.buildOrderClause(sort, ascOrder));
        }
        if (page > 0) {
            if (getTotalPage) {
                // Built before LIMIT and OFFSET are appended, so count covers all matching shops
                // and reuses the same two bind values.
                countSql.append("select count(*) as TOTAL_ROW from (" + sqlGetRawData + ")");
            }
            // 10 rows per page
            String spGetOneLimit = " limit " + Integer.toString(10);
            sqlGetRawData.append(spGetOneLimit);
            String spOffset = " offset " + Integer.toString((page - 1) * 10);
            sqlGetRawData.append(spOffset);
        }
        try {
            cur = rawQuery(sqlGetRawData.toString(), listParams);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        // Rows fill StaffShopInfo objects through fillFromCursor rather than
                        // loadFromCursor as in the other searches.
                        StaffShopInfo staffShopinfo = new StaffShopInfo();
                        staffShopinfo.fillFromCursor(cur);
                        result.entries.add(staffShopinfo);
                    } while (cur.moveToNext());
                }
            }
            if (page > 0 && getTotalPage) {
                cTotal = rawQuery(countSql.toString(), listParams);
                if (cTotal != null) {
                    if (cTotal.moveToFirst()) {
                        result.count = cTotal.getInt(0);
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
            throw ex;
        } finally {
            try {
                if (cur != null) {
                    cur.close();
                }
                if (cTotal != null) {
                    cTotal.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return result;
    }
    /**
     * This annotation applies to searchProducts, the next declaration, and with the CPD-START on
     * searchShops it brackets a region for a copy-paste detector.
     */
    @SuppressWarnings("CPD-END")
    /**
     * search item của product
     * @param bundle tham số tìm kiếm
     * @return danh sach san pham va tong so dong
     */
    public ProductGroup searchProducts(Bundle bundle) {
        // The product IDs are pasted into the subquery's IN clause, so only these products can be
        // returned.
        ArrayList<Integer> ids = bundle.getIntegerArrayList("array string list");
        boolean getTotalPage = bundle.getBoolean("getTotalPage", false);
        int page = Integer.parseInt(bundle.getString("page", "1"));
        String sort = bundle.getString("order", "");
        boolean ascOrder = bundle.getBoolean("ORDER_TYPE", true);
        // data carries criteria by position: [0] code text, [1] name text, [2] category id, [3]
        // sub-category id and [5] a status switch; index 4 is not read here.
        String[] data = bundle.getStringArray("data");
        String params = TextUtils.join(",", ids);
        ProductGroup result = new ProductGroup();
        ArrayList<String> listParams = new ArrayList<String>();
        Cursor c = null;
        Cursor cTotal = null;
        StringBuffer paramsGetTotal = new StringBuffer();
        paramsGetTotal.append("SELECT p.product_code as PRODUCT_CODE, ");
        paramsGetTotal.append("       p.product_name as PRODUCT_NAME, ");
        paramsGetTotal.append("       p.product_id as PRODUCT_ID, ");
        paramsGetTotal.append("       pi.[product_info_name] as PRODUCT_INFO_NAME, ");
        paramsGetTotal.append("       pi.[product_info_code] as PRODUCT_INFO_CODE, ");
        paramsGetTotal.append("       p.[cat_id] as PRODUCT_INFO_ID, ");
        paramsGetTotal.append("       p.[sub_cat_id] as SUB_CAT_ID, ");
        paramsGetTotal.append("       subpi.[product_info_name] as SUB_CAT_NAME ");
        paramsGetTotal.append("       ,subpi.[product_info_code] as SUB_CAT_CODE ");
        paramsGetTotal.append("       ,p.status as STATUS ");
        paramsGetTotal.append(" FROM   (SELECT product_code, ");
        paramsGetTotal.append("               product_name, ");
        paramsGetTotal.append("               product_id, ");
        paramsGetTotal.append("               cat_id, ");
        paramsGetTotal.append("               NAME_TEXT, ");
        paramsGetTotal.append("               status, ");
        paramsGetTotal.append("               sub_cat_id ");
        paramsGetTotal.append("        FROM   product ");
        paramsGetTotal.append("        WHERE  product_id IN (  ");
        paramsGetTotal.append(params);
        paramsGetTotal.append(" ) ");
        // Inactive products are left out only when data[5] is exactly "0"; any other value, or a
        // missing or shorter array, lets status 1 and status 0 through.
        if (data != null && data.length > 5 && "0".equals(data[5])) {
            paramsGetTotal.append(" and status = 1 ");
        } else {
            paramsGetTotal.append(" and (status = 1 or status = 0) ");
        }
        paramsGetTotal.append(" ) p");
        // Both joins to product_info are inner joins, one on cat_id for the category and one on
        // sub_cat_id for the sub-category, so a product lacking either match is dropped.
        paramsGetTotal.append("       JOIN (SELECT product_info_id, ");
        paramsGetTotal.append("                    product_info_code, ");
        paramsGetTotal.append("                    product_info_name ");
        paramsGetTotal.append("             FROM   product_info) pi ");
        paramsGetTotal.append("         ON p.cat_id = pi.product_info_id ");
        paramsGetTotal.append("       JOIN (SELECT product_info_id, ");
        paramsGetTotal.append("                    product_info_code, ");
        paramsGetTotal.append("                    product_info_name ");
        paramsGetTotal.append("             FROM   product_info) subpi ");
        paramsGetTotal.append("         ON p.[sub_cat_id] = subpi.product_info_id");
        // WHERE 1=1 lets the filters appended further down each start with and.
        paramsGetTotal.append(" WHERE 1=1 ");
        try {
            // This query runs before any code, name or category filter is appended, so the
            // CategoryItem rows added to result reflect only the ID list and the status rule.
            c = rawQuery(paramsGetTotal.toString(), listParams);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        CategoryItem categoryItem = new CategoryItem();
                        categoryItem.loadFromCursor(c);
                        result.add(categoryItem);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
            throw ex;
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        // A non-null, non-empty data must hold at least four entries, with data[2] and data[3]
        // parseable as integers; otherwise indexing or parseInt throws here, after the first query
        // has already run.
        if (data != null && data.length > 0) {
            if (!StringUtils.isEmpty(data[0])) {
                // The code text is normalized, escaped for escape '^', wrapped in % and quoted as
                // a SQL literal, and the result replaces the original value in data[0].
                data[0] = StringUtils.normalizeText(data[0]);
                data[0] = StringUtils.escapeWildcards(data[0]);
                data[0] = DatabaseUtils.sqlEscapeString("%" + data[0] + "%");
                paramsGetTotal.append(" and\tupper(p.product_code) like upper(");
                paramsGetTotal.append(data[0]);
                paramsGetTotal.append(") escape '^' ");
            }
            // The name filter matches NAME_TEXT rather than product_name and uses the same inline
            // literal treatment.
            if (!StringUtils.isEmpty(data[1])) {
                data[1] = StringUtils.normalizeText(data[1]);
                data[1] = StringUtils.escapeWildcards(data[1]);
                data[1] = DatabaseUtils.sqlEscapeString("%" + data[1] + "%");
                paramsGetTotal.append(" and\tupper(p.NAME_TEXT) LIKE upper(");
                paramsGetTotal.append(data[1]);
                paramsGetTotal.append(") escape '^' ");
            }
            // A category id above 0 filters through a bound parameter, while 0 or less means any
            // category; for example, "12" adds pi.product_info_id = ? with "12" bound.
            if (Integer.parseInt(data[2]) > 0) {
                paramsGetTotal.append(" and\tpi.product_info_id = ? ");
                listParams.add(data[2]);
            }
            // The sub-category id works the same way against subpi; it is added to listParams
            // after the category id, matching the order of the placeholders.
            if (Integer.parseInt(data[3]) > 0) {
                paramsGetTotal.append(" and\tsubpi.product_info_id = ? ");
                listParams.add(data[3]);
            }
        }
        if (getTotalPage) {
            try {
                // The count is built before order and page clauses, so totalCount counts every
                // filtered product.
                String countSql = StringUtils.buildCountQuery(paramsGetTotal.toString());
                cTotal = rawQuery(countSql, listParams);

                if (cTotal != null) {
                    if (cTotal.moveToFirst()) {
                        result.totalCount = cTotal.getInt(0);
                    }
                }
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
                throw ex;
            } finally {
                try {
                    if (cTotal != null) {
                        cTotal.close();
                    }
                } catch (Exception e) {
                    DebugLog.errorStackTrace("", e);
                }
            }
        }
        // Create order clause
        String orderClause = StringUtils.buildOrderClause(sort, ascOrder);
        // pagedSql is the same buffer as paramsGetTotal; order must come before the page clause.
        StringBuffer pagedSql = paramsGetTotal.append(orderClause);

        // Create page clause, 10 rows per page
        String pageClause = StringUtils.buildPageClause(10, page);
        pagedSql = paramsGetTotal.append(pageClause);
        try {
            c = rawQuery(pagedSql.toString(), listParams);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        // Each row of the filtered, ordered page becomes a ProductItem in
                        // result.products, separate from the category rows added by the first
                        // query.
                        ProductItem productItem = new ProductItem();
                        productItem.loadFromCursor(c);
                        result.products.add(productItem);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
            throw ex;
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
     * Returns 0 for every entity, and getMaxId and getMinId below do the same, so none of the
     * three reads the table.
     */
    protected long getRowCount(BaseEntity entity) {
        return 0;
    }

    protected long getMaxId(BaseEntity entity) {
        return 0;
    }

    protected long getMinId(BaseEntity entity) {
        return 0;
    }

    /**
     * A page ("page", from 1, 10 rows) of the template's chosen customers ("lstIDRowChoose") that
     * match "search" (code or name), normal ("statusCustomer", STATUS 1) and/or stopped
     * ("statusCustomerOfLine", STATUS 0) ones, by code unless "order" is given; allCustomers
     * holds every match and, with "getTotalPage", totalRows their number.
     */
    public com.jalrolix.dmscore.model.report.CustomerListData searchCustomers(Bundle data) {
        com.jalrolix.dmscore.model.report.CustomerListData result = new com.jalrolix.dmscore.model.report.CustomerListData();
        // The chosen IDs are pasted into the IN clause as literals; the array must be stored as an
        // Integer[] for the cast to succeed.
        Integer[] lstIDRowChoose = (Integer[]) data.getSerializable("lstIDRowChoose");
        ArrayList<String> params = new ArrayList<String>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT C.CUSTOMER_ID, C.SHORT_CODE, C.CUSTOMER_NAME, C.ADDRESS FROM CUSTOMER C WHERE C.CUSTOMER_ID IN (");
        sql.append(TextUtils.join(",", lstIDRowChoose)).append(") ");
        ArrayList<String> statuses = new ArrayList<String>();
        // The two flags build the STATUS list: statusCustomer alone gives IN (1),
        // statusCustomerOfLine alone gives IN (0) and both give IN (1,0); with neither flag, no
        // status condition is added and any status matches.
        if (data.getBoolean("statusCustomer")) {
            statuses.add("1");
        }
        if (data.getBoolean("statusCustomerOfLine")) {
            statuses.add("0");
        }
        if (!statuses.isEmpty()) {
            sql.append("AND C.STATUS IN (").append(TextUtils.join(",", statuses)).append(") ");
        }
        String search = data.getString("search");
        if (!StringUtils.isEmpty(search)) {
            search = StringUtils.escapeWildcards(StringUtils.normalizeText(search));
            // Both placeholders take the same %text% pattern, which is bound through params rather
            // than inlined.
            sql.append("AND (upper(C.SHORT_CODE) like upper(?) escape '^' or upper(C.NAME_TEXT) like upper(?) escape '^') ");
            params.add("%" + search + "%");
            params.add("%" + search + "%");
        }
        String sort = data.getString("order", "");
        if (StringUtils.isEmpty(sort)) {
            sql.append("ORDER BY C.SHORT_CODE ASC, C.CUSTOMER_NAME ASC");
        } else {
            sql.append(StringUtils.buildOrderClause(sort, data.getBoolean("ORDER_TYPE", true)));
        }
        int page = data.getInt("page");
        // All matches are read in one query without LIMIT, and paging is done in memory below, so
        // allCustomers holds every matching row.
        Cursor c = rawQuery(sql.toString(), params);
        try {
            int index = 0;
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.CustomerItem item = new com.jalrolix.dmscore.model.report.CustomerItem();
                // Columns are read by position, so they must stay in the SELECT order: id, short
                // code, name, address.
                item.customerId = c.getLong(0);
                item.customerCode = c.getString(1);
                item.customerName = c.getString(2);
                item.address = c.getString(3);
                result.allCustomers.add(item);
                // A row goes to pageCustomers when its 0-based index lies in [(page - 1) * 10,
                // page * 10); for example, page 2 keeps indexes 10 to 19. A page of 0 or less,
                // including a missing key, puts every row on the page.
                if (page <= 0 || (index >= (page - 1) * 10 && index < page * 10)) {
                    result.pageCustomers.add(item);
                }
                index++;
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            c.close();
        }
        // totalRows is set only when getTotalPage is true; it equals the full match count because
        // allCustomers is not paged.
        if (data.getBoolean("getTotalPage")) {
            result.totalRows = result.allCustomers.size();
        }
        return result;
    }
}
