/*
 * Reads and writes display-program rows on an SQLCipher database and runs the paged search queries
 * behind lists and reports of those programs and of ks items. Writes turn a DisplayProgram into
 * ContentValues through initDataRow and find rows by program code. Reads map cursor rows back
 * through one of three mappers, each matching the column set of the queries that use it. Most
 * search methods take their filters from a Bundle and build one SQL text with a parameter list
 * kept in placeholder order. They wrap that text in a COUNT(*) subquery for the total before ORDER
 * BY and the page clause are added, skip the count when "check_pggging" is true, then run the row
 * query. Shop scope comes from ShopDao id lists that are joined with commas and written into IN
 * lists.
 */
package com.jalrolix.dmscore.db.dao;

import com.jalrolix.dmscore.data.db.dao.ShopDao;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.DisplayProgram;
import com.jalrolix.dmscore.model.report.ComboboxData;
import com.jalrolix.dmscore.model.report.DisplayProgramPage;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.OrderByBuilder;
import com.jalrolix.dmscore.view.control.table.SortState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds no state of its own; the constructor fills the inherited tableName, columns, sqlDrop,
 * sqlDelete and database fields, and every method works through them or through DAOs built on the
 * same database.
 */
public class DisplayProgramDao extends BaseDao {

    // ma chuong trinh trung bay
    public static final String DISPLAY_PROGRAM_CODE = "DISPLAY_PROGRAM_CODE";
    // id chuong trinh trung bay
    public static final String DISPLAY_PROGRAM_ID = "DISPLAY_PROGRAM_ID";
    // ten chuong trinh trung bay
    public static final String DISPLAY_PROGRAM_NAME = "DISPLAY_PROGRAM_NAME";
    /**
     * Column-name constants double as ContentValues keys in initDataRow and as cursor column names
     * in the mappers. TYPE is not read or written by any method here, and DESCRIPTION is only read
     * from search-query aliases.
     */
    public static final String TYPE = "TYPE";
    public static final String STATUS = "STATUS";
    public static final String FROM_DATE = "FROM_DATE";
    public static final String TO_DATE = "TO_DATE";
    public static final String OBJTARGET = "OBJTARGET";
    public static final String RELATION = "RELATION";
    public static final String CREATE_DATE = "CREATE_DATE";
    public static final String UPDATE_DATE = "UPDATE_DATE";
    public static final String CREATE_USER = "CREATE_USER";
    public static final String UPDATE_USER = "UPDATE_USER";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String CAT = "CAT";
    public static final String PERCENT_FINO = "PERCENT_FINO";
    /**
     * Only findByCode and the inherited tableName use this name; the search queries name their
     * tables in literal SQL.
     */
    private static final String TABLE_NAME = "DISPLAY_PROGRAME";

    /**
     * The database passed in is kept and also handed to the ShopDao and ExceptionDayDao instances
     * that the search methods create, so it must stay open for this DAO's lifetime.
     */
    public DisplayProgramDao(SQLiteDatabase mDB) {
        this.tableName = TABLE_NAME;
        // SYN_STATE is listed here, but initDataRow puts no value for it.
        this.columns = new String[]{DISPLAY_PROGRAM_ID, DISPLAY_PROGRAM_CODE, DISPLAY_PROGRAM_NAME, STATUS, FROM_DATE, TO_DATE, OBJTARGET,
                RELATION, CREATE_DATE, UPDATE_DATE, CREATE_USER, UPDATE_USER, CAT, PERCENT_FINO, "SYN_STATE"};
        // Both statements are built by appending to whatever prefix the base class already holds,
        // so this must run after tableName has been set.
        this.sqlDrop += tableName + ";";
        this.sqlDelete += tableName + ";";
        this.database = mDB;
    }

    /**
     * Ham khoi tao contenValues
     */
    private ContentValues initDataRow(DisplayProgram obj) {
        // Puts fourteen fields under the column constants. DESCRIPTION and SYN_STATE are never
        // put, so an insert leaves them to the table default and an update leaves their stored
        // values unchanged.
        ContentValues editedValues = new ContentValues();
        editedValues.put(DISPLAY_PROGRAM_ID, obj.displayProgramId);
        editedValues.put(DISPLAY_PROGRAM_CODE, obj.displayProgramCode);
        editedValues.put(DISPLAY_PROGRAM_NAME, obj.displayProgramName);
        editedValues.put(STATUS, obj.status);
        editedValues.put(FROM_DATE, obj.fromDate);
        editedValues.put(TO_DATE, obj.toDate);
        editedValues.put(OBJTARGET, obj.objTarget);
        editedValues.put(RELATION, obj.relation);
        editedValues.put(CREATE_DATE, obj.createDate);
        editedValues.put(UPDATE_DATE, obj.updateDate);
        editedValues.put(CREATE_USER, obj.createUser);
        editedValues.put(UPDATE_USER, obj.updateUser);
        editedValues.put(CAT, obj.cat);
        editedValues.put(PERCENT_FINO, obj.percentFino);
        return editedValues;
    }

    /**
     * Inverse of initDataRow for the same fourteen columns, used by findByCode and getAll. Dates
     * stay as the stored strings, objTarget and percentFino are read as floats, and the id is read
     * as an int, while the two report mappers below read it as a long.
     */
    private DisplayProgram initProgramObjectFromCursor(Cursor c) {
        DisplayProgram program = new DisplayProgram();
        program.displayProgramId = CursorUtils.getInt(c, DISPLAY_PROGRAM_ID);
        program.displayProgramCode = CursorUtils.getString(c, DISPLAY_PROGRAM_CODE);
        program.displayProgramName = CursorUtils.getString(c, DISPLAY_PROGRAM_NAME);
        program.status = CursorUtils.getInt(c, STATUS);
        program.fromDate = CursorUtils.getString(c, FROM_DATE);
        program.toDate = CursorUtils.getString(c, TO_DATE);
        program.objTarget = CursorUtils.getFloat(c, OBJTARGET);
        program.relation = CursorUtils.getInt(c, RELATION);
        program.createDate = CursorUtils.getString(c, CREATE_DATE);
        program.updateDate = CursorUtils.getString(c, UPDATE_DATE);
        program.createUser = CursorUtils.getString(c, CREATE_USER);
        program.updateUser = CursorUtils.getString(c, UPDATE_USER);
        program.cat = CursorUtils.getString(c, CAT);
        program.percentFino = CursorUtils.getFloat(c, PERCENT_FINO);
        return program;
    }
    /**
     * Maps rows from searchProgramReports and searchProgramsGrouped, and neither query selects
     * DISPLAY_PROGRAM_ID. searchProgramReports supplies TG, KD and DESCRIPTION but no CAT.
     * searchProgramsGrouped supplies CAT but not TG, KD or DESCRIPTION. How a column the cursor
     * lacks is read is up to CursorUtils.
     */
    private  DisplayProgram initProgramDetailObjectFromCursor(Cursor c) {
        DisplayProgram program = new DisplayProgram();
        program.displayProgramId = CursorUtils.getLong(c, DISPLAY_PROGRAM_ID);
        program.displayProgramCode = CursorUtils.getString(c, DISPLAY_PROGRAM_CODE);
        program.displayProgramName = CursorUtils.getString(c, DISPLAY_PROGRAM_NAME);

        // Both callers already format FROM_DATE and TO_DATE with strftime('%d/%m/%Y'), and the
        // strings pass through DateUtils.convertDate again here before they are stored.
        program.fromDate = DateUtils.convertDate(CursorUtils.getString(c, FROM_DATE));
        program.toDate = DateUtils.convertDate(CursorUtils.getString(c, TO_DATE));

        // TG fills quantity and KD fills failedCount. In searchProgramReports these are the two
        // correlated counts over rpt_display_program for the current month.
        program.quantity = CursorUtils.getInt(c, "TG");
        program.failedCount = CursorUtils.getInt(c, "KD");
        program.description = (CursorUtils.getString(c, DESCRIPTION));
        program.cat = CursorUtils.getString(c,CAT);
        return program;
    }
    /**
     * Maps rows from searchProgramsByStaff. That query selects no DISPLAY_PROGRAM_ID, and quantity
     * comes from its SOSUAT alias, which is DSTM.quantity_received.
     */
    private  DisplayProgram initProgramSummaryObjectFromCursor(Cursor c) {
        DisplayProgram program = new DisplayProgram();
        program.displayProgramId = CursorUtils.getLong(c, DISPLAY_PROGRAM_ID);
        program.displayProgramCode = CursorUtils.getString(c, DISPLAY_PROGRAM_CODE);
        program.displayProgramName = CursorUtils.getString(c, DISPLAY_PROGRAM_NAME);

        program.fromDate = DateUtils.convertDate(CursorUtils.getString(c, FROM_DATE));
        program.toDate = DateUtils.convertDate(CursorUtils.getString(c, TO_DATE));

        program.quantity = CursorUtils.getInt(c, "SOSUAT");
        program.description = (CursorUtils.getString(c, DESCRIPTION));
        return program;
    }

    /**
     * Tim Chuong Trinh Trung Bay bang ma
     *
     * @param mDisplayProgramCode
     * @return DisplayProgram
     */
    public DisplayProgram findByCode(String mDisplayProgramCode) {
        // Returns null when nothing matches. When several rows match, only the first row the
        // cursor returns is mapped.
        DisplayProgram ds = null;
        Cursor c = null;
        try {
            // The code is bound to LIKE, so any % or _ inside it acts as a wildcard. A value
            // without wildcards matches as equality, ignoring ASCII case under SQLite's default
            // LIKE.
            String sqlQuery = "SELECT * FROM " + TABLE_NAME
                    + " WHERE DISPLAY_PROGRAME_CODE like ?";
            c = rawQuery(sqlQuery,
                    new String[]{mDisplayProgramCode});
            if (c != null && c.moveToFirst()) {
                ds = initProgramObjectFromCursor(c);
            }
        } catch (Exception e) {
            // The error is logged and rethrown; the finally block still closes the cursor, and a
            // failure while closing is only logged so it cannot hide the first exception.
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
        return ds;
    }

    /**
     * them mot chuong trinh trung bay vao CSDL: insert 1 dong
     */
    public long insertProgram(DisplayProgram disP) {
        // Typed entry point with the same effect as insert(BaseEntity): the row is built by
        // initDataRow and null is passed as the base insert's first argument.
        ContentValues contentValues = initDataRow(disP);
        return insert(null, contentValues);
    }

    @Override
    public long delete(BaseEntity dto) {
        // Rows are deleted by program code, not by id.
        String whereClause = DISPLAY_PROGRAM_CODE + " = ?";
        // The "" + concatenation converts the code to text. A null code becomes the four letters
        // null and matches only a row whose code is that text.
        String[] whereArgs = {"" + ((DisplayProgram) dto).displayProgramCode};
        return delete(whereClause, whereArgs);
    }

    @Override
    public long insert(BaseEntity dto) {
        // The cast requires a DisplayProgram; any other BaseEntity subtype throws
        // ClassCastException here.
        ContentValues value = initDataRow((DisplayProgram) dto);
        return insert(null, value);
    }

    @Override
    public long update(BaseEntity dto) {
        // Rewrites all fourteen mapped columns of every row whose code equals the object's code.
        // If the object's code was changed before this call, the row stored under the old code is
        // not touched.
        DisplayProgram good = (DisplayProgram) dto;
        ContentValues value = initDataRow(good);
        String whereClause = DISPLAY_PROGRAM_CODE + " = ?";
        String[] whereArgs = {"" + good.displayProgramCode};
        return update(value, whereClause, whereArgs);
    }

    /**
     * delete DisplayProgram theo ma
     */
    public int deleteByCode(String code) {
        // The code is bound exactly as given, without the string conversion that
        // delete(BaseEntity) applies.
        String where = DISPLAY_PROGRAM_CODE + " = ?";
        return delete(where, new String[]{code});
    }

    /**
     * Lay toan bo chuong trinh trung bay
     */
    public Vector<DisplayProgram> getAll() {
        // A failing query is logged and swallowed here, so the caller gets an empty Vector. The
        // other readers in this class instead let the exception reach the caller.
        Vector<DisplayProgram> result = new Vector<DisplayProgram>();
        Cursor cDisplayProgram = null;
        try {
            cDisplayProgram = query(null, null, null, null, null);
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
        }

        if (cDisplayProgram != null) {

            // moveToFirst is false on an empty result, so the do-while body runs only when at
            // least one row exists and never maps a row before the first.
            if (cDisplayProgram.moveToFirst()) {
                do {
                    DisplayProgram model = initProgramObjectFromCursor(cDisplayProgram);
                    result.addElement(model);
                } while (cDisplayProgram.moveToNext());
            }

        }

        // The cursor is closed on the normal path after the loop, and a close failure is only
        // logged.
        if (cDisplayProgram != null) {
            try {
                cDisplayProgram.close();
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }

        return result;
    }

    /**
     * dem so nganh hang ban cua nhan vien
     */
    public int countStaffSaleCats(String staffId) throws Exception {
        // Counts this staff's staff_sale_cat rows whose cat_id points to a product_info row with
        // status 1. COUNT always yields exactly one row, so the loop reads VALUE once, and 0 means
        // the staff has no such category.
        Cursor c = null;
        int t = 0;
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT count(cat_id) as VALUE ");
        sql.append("            FROM ");
        sql.append("            staff_sale_cat ssc, product_info pi ");
        sql.append("            WHERE ssc.cat_id = pi.product_info_id and pi.status = 1 and  ssc.staff_id ");
        sql.append("            = ? ");
        String[] params = new String[]{staffId};
        try {
            c = rawQuery(sql.toString(), params);
            if (c != null && c.moveToFirst()) {
                do {
                    t = CursorUtils.getInt(c, "VALUE");
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
            // Rethrown after logging so the caller sees the failure; the finally block closes the
            // cursor either way.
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

        return t;
    }

    /**
     * Lay danh sach chuong trinh trung bay co nganh hang tham gia theo user
     */
    public ComboboxData searchProgramsByStaff(Bundle data) throws Exception {
        // One SQL text serves two queries: wrapped in COUNT(*) it gives the total, and with ORDER
        // BY and the page clause added it gives the rows. The placeholders are the same in both,
        // so the one params list fits each.
        ComboboxData db = null;
        List<DisplayProgram> models = null;
        ShopDao shopDao = new ShopDao(database);
        String shopId = data.getString("shopId");
        // The ancestor ids of shopId and its child ids are joined into comma lists that are
        // written into the SQL as text, not bound. For example, ancestors [1, 5] and children [9,
        // 12] give "1,5,9,12".
        String listALLShopIdOfStaffId = TextUtils.join(",", shopDao.collectAncestorShopIds(shopId));
        String listShopIdChildOfStaff = TextUtils.join(",", shopDao.collectChildShopIds(shopId));
        // Children are appended only when that list is non-empty, so no trailing comma is produced
        // when a shop has no children.
        if (!StringUtils.isNullOrEmpty(listShopIdChildOfStaff)) {
            listALLShopIdOfStaffId += "," + listShopIdChildOfStaff;
        }
        String typeDisplay = data.getString("typeDisplay");

        // page is appended as raw text after ORDER BY, so the caller passes a whole clause such as
        // LIMIT 10 OFFSET 20.
        String page = data.getString("page");
        String departDisplay = data.getString("departDisplay");
        // staffId is read with getInt here, so a missing key gives 0. searchKsByCustomerAndStaff
        // reads the same key with getString.
        int staffId = data.getInt("staffId");
        boolean isDisplayDepartCode = !StringUtils.isNullOrEmpty(departDisplay);
        boolean isDisplayType = !StringUtils.isNullOrEmpty(typeDisplay);
        // When check_pggging is true the COUNT query is skipped and setTotal is never called, so
        // the total keeps whatever default ComboboxData gives it.
        boolean isCountOnly = data.getBoolean("check_pggging", false);
        // The SortState from the table is turned into an ORDER BY clause by OrderByBuilder further
        // down.
        SortState state = (SortState) data.getSerializable("sortData");
        ArrayList<String> params = new ArrayList<String>();

        // select all
        StringBuffer sql = new StringBuffer();
        // DISTINCT removes the duplicate rows caused by the LEFT JOINs to product groups, group
        // details, products and product_info. None of their columns are selected; they serve only
        // the optional departDisplay filter on product_info codes.
        sql.append("SELECT DISTINCT D.display_program_code            DISPLAY_PROGRAM_CODE, ");
        sql.append("                D.display_program_name            DISPLAY_PROGRAM_NAME, ");
        sql.append("                Strftime('%d/%m/%Y', D.from_date) AS FROM_DATE, ");
        sql.append("                Strftime('%d/%m/%Y', D.to_date)   AS TO_DATE, ");
        sql.append("                ap.description                    DESCRIPTION, ");
        // SOSUAT is the quantity_received of this staff's mapping for the current month, which
        // initProgramSummaryObjectFromCursor stores in quantity.
        sql.append("                DSTM.quantity_received            SOSUAT ");
        sql.append("FROM   display_program D ");
        sql.append("       JOIN ap_param ap ");
        // The join on ap.value = d.type, limited below to the DISPLAY_PROGR_TYPE code, supplies
        // the type's description for each program.
        sql.append("         ON ap.value = d.type ");
        sql.append("       JOIN display_shop_map DSM ");
        sql.append("         ON DSM.display_program_id = D.display_program_id ");
        sql.append("            AND DSM.status = 1 ");
        sql.append("            AND DSM.shop_id in (");
        // The inlined id list restricts results to programs mapped, with status 1, to a shop in
        // the collected scope.
        sql.append(listALLShopIdOfStaffId);
        sql.append(")");
        sql.append("       JOIN display_staff_map DSTM ");
        sql.append("              ON D.display_program_id = DSTM.display_program_id ");
        sql.append("                 AND DSTM.status = 1 ");
        // Both sides are cut to the first day of their month, so any mapping dated within the
        // current local month matches and every other month is excluded.
        sql.append("                 AND Date(DSTM.month, 'start of month') = Date('now', 'localtime', ");
        sql.append("                                         'start of month') ");
        sql.append("                 AND DSTM.staff_id = ? ");
        // Each placeholder's value is added right where the placeholder is written, so params
        // stays in text order: the staff id first, then shopId.
        params.add(String.valueOf(staffId));
        sql.append("                 AND DSTM.shop_id = ? ");
        params.add(shopId);
        sql.append("       LEFT JOIN display_product_group DDG ");
        sql.append("              ON DDG.display_program_id = D.display_program_id ");
        // Only product groups of types 1 to 4 with status 1 are joined, and the product and
        // category joins below depend on them.
        sql.append("                 AND DDG.type IN ( 1, 2, 3, 4 ) ");
        sql.append("                 AND DDG.status = 1 ");
        sql.append("       LEFT JOIN display_product_group_dtl DDGD ");
        sql.append("              ON DDGD.display_product_group_id = DDG.display_product_group_id ");
        sql.append("                 AND DDGD.status = 1 ");
        sql.append("       LEFT JOIN product p ");
        sql.append("              ON DDGD.product_id = p.product_id ");
        sql.append("                 AND p.status = 1 ");
        sql.append("       LEFT JOIN product_info PI ");
        sql.append("              ON PI.product_info_id = P.cat_id ");
        sql.append("              AND PI.type = 1 ");
        sql.append("              AND PI.status = 1 ");
        // 1 = 1 lets every later condition, fixed or optional, start with AND.
        sql.append("WHERE  1 = 1 ");
        sql.append("       AND D.status = 1 ");
        // Keeps programs ending today or later. A null to_date makes the comparison null, and
        // Ifnull turns that into 1, so a program with no end date is kept.
        sql.append("       AND Ifnull(Date(D.to_date) >= Date('now', 'localtime'), 1) ");
        sql.append("       AND ap.status = 1 ");
        sql.append("       AND ap.ap_param_code = 'DISPLAY_PROGR_TYPE' ");
        // Each optional filter adds its SQL and its parameter together, and only when the Bundle
        // value is non-empty.
        if (isDisplayType) {
            sql.append("\tand d.type = ? ");
            params.add(typeDisplay);
        }
        if (isDisplayDepartCode) {
            // departDisplay matches any part of a product_info code; for example, "AB" is bound as
            // "%AB%". Because product_info comes from a LEFT JOIN, this condition also drops
            // programs that have no matching category.
            sql.append("\tand pi.product_info_code like ( ? ) ");
            params.add("%" + departDisplay + "%");
        }

        // The count is taken before ORDER BY and page are appended, so the total covers every
        // matching row and not just the current page.
        String countStrSQL = " SELECT COUNT(*) AS TOTAL_ROW FROM (" + sql.toString() + ") ";
        // Maps the sort keys carried by SortState to the output columns they sort on; defaultOrder
        // is handed to the builder as the clause it falls back to.
        OrderByBuilder sqlAdd = new OrderByBuilder();
        sqlAdd.putColumnName(1, "DISPLAY_PROGRAM_CODE");
        sqlAdd.putColumnName(2, "DISPLAY_PROGRAM_NAME");
        sqlAdd.putColumnName(27, "SOSUAT");
        String defaultOrder = "   ORDER BY Date(FROM_DATE) DESC, Date(TO_DATE), DISPLAY_PROGRAM_CODE, DISPLAY_PROGRAM_NAME ";
        sql.append(sqlAdd.setDefaultOrder(defaultOrder).buildOrderBy(state));
        String stringQuery = sql.toString() + " " + page;
        Cursor c = null;
        Cursor cTmp = null;
        // The items list is attached first and filled in place by the loop below.
        db = new ComboboxData();
        models = new ArrayList<DisplayProgram>();
        db.setItems(models);
        try {
            if (!isCountOnly) {
                // cTmp keeps the count cursor so the finally block can still close it after c is
                // reassigned to the row query.
                cTmp = c = rawQuery(countStrSQL, params);
                int temp = 0;
                if (c != null) {
                    // COUNT(*) always returns one row, so moveToFirst's result is not checked
                    // before reading column 0.
                    c.moveToFirst();
                    temp = c.getInt(0);
                }
                db.setTotal(temp);

            } else {
                cTmp = c;
            }
            // ORDER BY and page add no placeholders, so the same params list binds the row query
            // too.
            c = rawQuery(stringQuery, params);
            if (c != null && c.moveToFirst()) {
                do {
                    DisplayProgram model = initProgramSummaryObjectFromCursor(c);
                    models.add(model);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
            throw ex;
        } finally {
            // Both cursors are closed in one try, and a close failure is logged rather than
            // thrown.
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

        return db;
    }

    /**
     * Lay danh sach khoan hang trung bay theo khach hang
     */
    public ComboboxData searchKsByCustomer(Bundle data) throws Exception {
        // Lists ks rows, aliased as DISPLAY_PROGRAM_ID, CODE and NAME, that are valid today and
        // mapped to a shop in shopId's descendant list. When cusID is set, each row must also be
        // linked to that customer in that shop.
        ComboboxData db = null;
        List<DisplayProgram> models = null;
        boolean isCountOnly = data.getBoolean("check_pggging", false);

        String customerId = data.getString("cusID");
        String shopId = data.getString("shopId");
        List<String> params = new ArrayList<String>();
        // master query

        ShopDao shopDao = new ShopDao(database);
        // The descendant ids of shopId are joined into a comma list that is written into the IN
        // clause as text.
        String listShopId = TextUtils.join(",", shopDao.collectDescendantShopIds(shopId));

        // Today as yyyy-MM-dd text is compared as a string with the first ten characters of the
        // stored dates. That works because this layout sorts in date order.
        String currentDate = DateUtils.getCurrentDate("yyyy-MM-dd");

        StringBuilder sql = new StringBuilder();
        sql.append("select ");
        sql.append("       DISTINCT ks.KS_ID      DISPLAY_PROGRAM_ID, ");
        sql.append("                ks.KS_CODE    DISPLAY_PROGRAM_CODE, ");
        sql.append("                ks.NAME       DISPLAY_PROGRAM_NAME ");
        sql.append("from ks ks ");
        // The customer join is added only when a customer id is given. shopId and customerId go
        // into params right after their placeholders, ahead of the two date values, which matches
        // their position in the text.
        if (!StringUtils.isNullOrEmpty(customerId)) {
            sql.append("JOIN   ks_customer kscm ");
            sql.append("         ON kscm.ks_id = ks.ks_id ");
            sql.append("            AND kscm.SHOP_ID = ? ");
            params.add(shopId);
            sql.append("            AND kscm.customer_id = ? ");
            params.add(customerId);
            sql.append("            AND kscm.status = 1 ");
        }
        // ks_shop_map is joined by comma after the optional JOIN and tied to ks in the WHERE
        // clause.
        sql.append("       , ks_shop_map ksm ");
        sql.append("where 1 = 1 ");
        // Only the shop mapping's status is checked here; searchKsByCustomerAndStaff also requires
        // ks.status = 1.
        sql.append("      and ksm.status = 1 ");
        // A null TO_DATE means the ks has no end. Both bounds are inclusive, so a ks that starts
        // or ends today is listed.
        sql.append("      AND (? <= SUBSTR(ks.TO_DATE,1,10) OR ks.TO_DATE IS NULL) ");
        params.add(currentDate);
        sql.append("      AND (SUBSTR(ks.FROM_DATE,1,10) <= ?) ");
        params.add(currentDate);
        sql.append("      and ks.KS_ID = ksm.KS_ID ");
        sql.append(" \t  and ksm.SHOP_ID IN (");
        sql.append(listShopId);
        sql.append(")");

        // The count wraps the text before ORDER BY is added, so it counts all matches.
        String countStrSQL = " SELECT COUNT(*) AS TOTAL_ROW FROM (" + sql.toString() + ") ";
        int temp;
        Cursor c = null;
        Cursor cTmp = null;
        db = new ComboboxData();
        models = new ArrayList<DisplayProgram>();
        // The params are fixed into an array before ORDER BY is appended; ORDER BY adds no
        // placeholders, so this one array binds both queries.
        String countStringPara[] = params.toArray(new String[]{});
        // them sort
        sql.append(" ORDER BY ks.KS_CODE");

        try {
            if (!isCountOnly) {
                cTmp = c = rawQuery(countStrSQL, countStringPara);
                temp = 0;
                if (c != null) {
                    c.moveToFirst();
                    temp = c.getInt(0);
                }
                db.setTotal(temp);

            } else {
                cTmp = c;

            }
            c = rawQuery(sql.toString(), countStringPara);
            if (c != null && c.moveToFirst()) {
                do {
                    DisplayProgram model = new DisplayProgram();
                    // Rows are mapped by DisplayProgram.initFromCursor rather than by this DAO's
                    // own mappers.
                    model.initFromCursor(c);
                    models.add(model);
                } while (c.moveToNext());

            }
            // The items are set only after every row is read, unlike searchProgramsByStaff, which
            // attaches the list before querying.
            db.setItems(models);
        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
            throw ex;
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
        return db;
    }

    /**
     * lay cac chuong trinh cua shop parent
     */
    public ComboboxData searchProgramsByShopParent(Bundle data) throws Exception {
        // Lists active programs with an active shop mapping. With a shopId, the mapping's shop
        // must be a direct child of it. Without one, the shop condition is dropped and every
        // active, mapped program is listed.
        ComboboxData db = null;
        List<DisplayProgram> models = null;
        boolean isCountOnly = data.getBoolean("check_pggging", false);
        String shopId = data.getString("shopId");
        List<String> params = new ArrayList<String>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT DISTINCT sdp.display_program_id   DISPLAY_PROGRAM_ID, ");
        sql.append("                sdp.display_program_code DISPLAY_PROGRAM_CODE, ");
        sql.append("                sdp.display_program_name DISPLAY_PROGRAM_NAME ");
        sql.append("FROM   display_program sdp ");
        sql.append("       JOIN display_shop_map sdshm ");
        // These status conditions sit in the ON clause of an inner join, which filters the same as
        // putting them in WHERE.
        sql.append("         ON sdp.status = 1 ");
        sql.append("            AND sdshm.status = 1 ");
        sql.append("            AND sdshm.display_program_id = sdp.display_program_id ");
        if (!StringUtils.isNullOrEmpty(shopId)) {
            // Only shops whose parent_shop_id equals shopId are matched, so shopId's own mappings
            // and deeper descendants are left out.
            sql.append("            AND sdshm.shop_id in (select shop_id from shop where parent_shop_id = ?) ");
            params.add("" + shopId);
        }

        // The count is taken before ORDER BY is appended; the same parameter array binds both
        // queries.
        String countStrSQL = " SELECT COUNT(*) AS TOTAL_ROW FROM (" + sql.toString() + ") ";
        int temp;
        Cursor c = null;
        Cursor cTmp = null;
        db = new ComboboxData();
        models = new ArrayList<DisplayProgram>();

        String countStringPara[] = params.toArray(new String[]{});
        // them sort

        sql.append(" ORDER BY sdp.display_program_code");

        try {
            if (!isCountOnly) {
                cTmp = c = rawQuery(countStrSQL, countStringPara);
                temp = 0;
                if (c != null) {
                    c.moveToFirst();
                    temp = c.getInt(0);
                }
                db.setTotal(temp);
            } else {
                cTmp = c;
            }
            // Row query with the sort added, mapped below through DisplayProgram.initFromCursor.
            c = rawQuery(sql.toString(), countStringPara);
            if (c != null && c.moveToFirst()) {
                do {
                    DisplayProgram model = new DisplayProgram();
                    model.initFromCursor(c);

                    models.add(model);

                } while (c.moveToNext());

            }
            db.setItems(models);
        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
            throw ex;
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

        return db;
    }

    /**
     * Lay danh sach khoan hang trung bay theo khach hang va theo nhan vien
     */
    public ComboboxData searchKsByCustomerAndStaff(Bundle data) throws Exception {
        // Returns the union of two ks sets. The first is the same today-valid, shop-scoped list as
        // searchKsByCustomer, optionally tied to the customer, and is kept only when the staff has
        // no active sale category. The second holds ks linked to the customer in shopId that
        // contain an active product whose sub_cat_id is one of the staff's active sale categories.
        ComboboxData db = null;
        List<DisplayProgram> models = null;
        boolean isCountOnly = data.getBoolean("check_pggging", false);

        String customerId = data.getString("cusID");
        String shopId = data.getString("shopId");
        String staffId = data.getString("staffId");
        String currentDate = DateUtils.getCurrentDate("yyyy-MM-dd");
        List<String> params = new ArrayList<String>();
        ShopDao shopDao = new ShopDao(database);
        // Same descendant-shop scope as searchKsByCustomer, written into the first branch's IN
        // list.
        String listShopId = TextUtils.join(",", shopDao.collectDescendantShopIds(shopId));

        ExceptionDayDao exceptionDayDao = new ExceptionDayDao(database);
        exceptionDayDao.getCycleId(new Date(), 0);

        StringBuilder _sqlKSCustomer = new StringBuilder();
        _sqlKSCustomer.append("\tSELECT\t");
        _sqlKSCustomer.append("\t    *\t");
        _sqlKSCustomer.append("\tFROM\t");
        _sqlKSCustomer.append("\t    (SELECT\t");
        // The CASE yields ks_id only when the staff's active category count is 0, and otherwise
        // yields null. The outer "is not null" test then drops those rows, so a count of 3 removes
        // every first-branch row, while a count of 0 keeps them all.
        _sqlKSCustomer.append("\t        case (SELECT\t");
        _sqlKSCustomer.append("\t                count(*)\t");
        _sqlKSCustomer.append("\t            FROM\t");
        _sqlKSCustomer.append("\t                staff_sale_cat ssc,\t");
        _sqlKSCustomer.append("\t                product_info pi\t");
        _sqlKSCustomer.append("\t            WHERE\t");
        _sqlKSCustomer.append("\t                ssc.cat_id = pi.product_info_id\t");
        _sqlKSCustomer.append("\t                AND pi.status = 1\t");
        _sqlKSCustomer.append("\t                AND ssc.staff_id = ? )\t");
        // This placeholder comes first in the text, so staffId is the first parameter.
        params.add(staffId);
        _sqlKSCustomer.append("\t            WHEN 0 then KS.ks_id\t");
        _sqlKSCustomer.append("\t        END as DISPLAY_PROGRAM_ID,\t");
        _sqlKSCustomer.append("                ks.KS_CODE    DISPLAY_PROGRAM_CODE, ");
        _sqlKSCustomer.append("                ks.NAME       DISPLAY_PROGRAM_NAME ");
        _sqlKSCustomer.append("from ks ks ");
        // The customer join follows the same rule as in searchKsByCustomer: it is added only with
        // a customer id, and shopId then customerId are pushed after the staff id.
        if (!StringUtils.isNullOrEmpty(customerId)) {
            _sqlKSCustomer.append("JOIN   ks_customer kscm ");
            _sqlKSCustomer.append("         ON kscm.ks_id = ks.ks_id ");
            _sqlKSCustomer.append("            AND kscm.SHOP_ID = ? ");
            params.add(shopId);
            _sqlKSCustomer.append("            AND kscm.customer_id = ? ");
            params.add(customerId);
            _sqlKSCustomer.append("            AND kscm.status = 1 ");
        }
        _sqlKSCustomer.append("       , ks_shop_map ksm ");
        _sqlKSCustomer.append("where 1 = 1 ");
        _sqlKSCustomer.append("      and ks.status = 1 ");
        _sqlKSCustomer.append("      AND (? <= SUBSTR(ks.TO_DATE,1,10) OR ks.TO_DATE IS NULL) ");
        params.add(currentDate);
        _sqlKSCustomer.append("      AND (SUBSTR(ks.FROM_DATE,1,10) <= ?) ");
        params.add(currentDate);
        _sqlKSCustomer.append("      and ksm.status = 1 ");
        _sqlKSCustomer.append("      and ks.KS_ID = ksm.KS_ID ");
        _sqlKSCustomer.append(" \t   and ksm.SHOP_ID IN ");
        _sqlKSCustomer.append("       (");
        _sqlKSCustomer.append(listShopId);
        _sqlKSCustomer.append(")");
        _sqlKSCustomer.append("\t    )\t");
        _sqlKSCustomer.append("\tWHERE\t");
        _sqlKSCustomer.append("\t    1=1\t");
        _sqlKSCustomer.append("\t    AND DISPLAY_PROGRAM_ID is not null\t");

        // UNION removes duplicate rows across both branches, so a ks found by both appears once.
        _sqlKSCustomer.append("UNION ");
        // lay cac khoan muc dang ap dung cua khach hang - khoan muc dk chung
        _sqlKSCustomer.append("SELECT ks.KS_ID\t\tDISPLAY_PROGRAM_ID, ");
        _sqlKSCustomer.append("       KS_CODE\tDISPLAY_PROGRAM_CODE, ");
        _sqlKSCustomer.append("       NAME\t\tDISPLAY_PROGRAM_NAME ");
        _sqlKSCustomer.append("\t FROM   ks ks,\t");
        _sqlKSCustomer.append("\t    KS_CUSTOMER KSC\t");
        _sqlKSCustomer.append("\tWHERE\t");
        _sqlKSCustomer.append("\t    KSC.CUSTOMER_ID = ?\t");
        params.add(customerId);
        _sqlKSCustomer.append("\t    AND KSC.SHOP_ID = ?\t");
        params.add(shopId);
        _sqlKSCustomer.append("\t    AND KS.STATUS = 1\t");
        _sqlKSCustomer.append("\t    AND KSC.KS_ID = KS.KS_ID\t");
        _sqlKSCustomer.append("\t    AND KSC.STATUS = 1\t");
        // Nested IN chain: ks_product rows with status 1, of products with status 1, whose
        // sub_cat_id is a cat_id in the staff's active sale categories.
        _sqlKSCustomer.append("\t\tAND ks.ks_id IN (SELECT ks_id ");
        _sqlKSCustomer.append("                 FROM   ks_product ");
        _sqlKSCustomer.append("                 WHERE  status = 1 and product_id IN (SELECT product_id ");
        _sqlKSCustomer.append("                                       FROM   product ");
        _sqlKSCustomer.append("                                       WHERE  status = 1 ");
        _sqlKSCustomer.append("                                              AND sub_cat_id IN (SELECT cat_id ");
        _sqlKSCustomer.append("                                                                 FROM ");
        _sqlKSCustomer.append("                                                  staff_sale_cat ssc, product_info pi ");
        _sqlKSCustomer.append("                                                                 WHERE ssc.cat_id = pi.product_info_id and pi.status = 1 and ssc.staff_id ");
        _sqlKSCustomer.append("                                                                = ?))) ");
        // Last placeholder. The full parameter order is staffId, then shopId and customerId only
        // if cusID is set, date, date, customerId, shopId, staffId.
        params.add(String.valueOf(staffId));
        // The count wraps the union before the sort is appended, so it counts rows after UNION has
        // removed duplicates.
        String countStrSQL = " SELECT COUNT(*) AS TOTAL_ROW FROM (" + _sqlKSCustomer.toString() + ") ";
        int temp;
        Cursor c = null;
        Cursor cTmp = null;
        db = new ComboboxData();

        models = new ArrayList<DisplayProgram>();

        // The array is built before ORDER BY is appended; the sort adds no placeholders, so the
        // same array binds both queries.
        String countStringPara[] = params.toArray(new String[]{});
        // them sort
        _sqlKSCustomer.append(" ORDER BY ks.KS_CODE ");

        try {
            if (!isCountOnly) {
                cTmp = c = rawQuery(countStrSQL, countStringPara);
                temp = 0;
                if (c != null) {
                    c.moveToFirst();
                    temp = c.getInt(0);
                }
                db.setTotal(temp);

            } else {
                cTmp = c;

            }

            c = rawQuery(_sqlKSCustomer.toString(), countStringPara);
            if (c != null && c.moveToFirst()) {
                do {
                    DisplayProgram model = new DisplayProgram();
                    model.initFromCursor(c);
                    models.add(model);
                } while (c.moveToNext());

            }
            db.setItems(models);
        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
            throw ex;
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

        return db;
    }

    /**
     * Lay danh sach chuong trinh trung bay kem so lieu bao cao
     */
    public ComboboxData searchProgramReports(Bundle data) throws Exception {
        // Uses the same program filters and shop scope as searchProgramsByStaff, without the staff
        // mapping join. It adds two correlated counts per program over rpt_display_program rows
        // with status 1 in the current local month: TG counts them all, and KD counts those with
        // result = 0.
        String page = data.getString("page");
        String departDisplay = data.getString("departDisplay");
        String typeDisplay = data.getString("typeDisplay");

        boolean isDisplayDepartCode = !StringUtils.isNullOrEmpty(departDisplay);
        boolean isDisplayType = !StringUtils.isNullOrEmpty(typeDisplay);
        boolean isCountOnly = data.getBoolean("check_pggging", false);
        // Despite its name, this holds the Bundle's shopId, which is the root of the ancestor and
        // child shop lists.
        String staffId_shopId = data.getString("shopId");
        SortState state = (SortState) data.getSerializable("sortData");
        ShopDao shopDao = new ShopDao(database);
        // The ancestor and child lists are merged as in searchProgramsByStaff. The same inlined
        // list is written three times: in both count subqueries and in the shop-map join.
        String listALLShopIdOfStaffId = TextUtils.join(",", shopDao.collectAncestorShopIds(staffId_shopId));
        String listShopIdChildOfStaff = TextUtils.join(",", shopDao.collectChildShopIds(staffId_shopId));
        if (!StringUtils.isNullOrEmpty(listShopIdChildOfStaff)) {
            listALLShopIdOfStaffId += "," + listShopIdChildOfStaff;
        }
        ArrayList<String> params = new ArrayList<String>();

        // select all
        StringBuffer sql = new StringBuffer();

        sql.append("SELECT DISTINCT D.display_program_code ");
        sql.append("                DISPLAY_PROGRAM_CODE, ");
        sql.append("                D.display_program_name ");
        sql.append("                DISPLAY_PROGRAM_NAME, ");
        sql.append("                Strftime('%d/%m/%Y', D.from_date)                      AS ");
        sql.append("                FROM_DATE, ");
        sql.append("                Strftime('%d/%m/%Y', D.to_date)                        AS ");
        sql.append("                TO_DATE, ");
        sql.append("                ap.description ");
        sql.append("                DESCRIPTION, ");
        sql.append("                (SELECT Count(*) ");
        sql.append("                 FROM   rpt_display_program ");
        sql.append("                 WHERE  1 = 1 ");
        sql.append("                        AND shop_id IN ( ");
        sql.append(listALLShopIdOfStaffId);
        sql.append(" )");
        sql.append("                        AND status = 1 ");
        sql.append("                        AND display_program_id = d.display_program_id ");
        sql.append("                        AND Date(month, 'start of month') = ");
        sql.append("                            Date('now', 'localtime', 'start of month') ");
        // KD is limited to rows whose result is 0 and is otherwise built the same as TG, so KD is
        // never larger than TG.
        sql.append("                        AND result = 0)                                KD, ");
        sql.append("                (SELECT Count(*) ");
        sql.append("                 FROM   rpt_display_program ");
        sql.append("                 WHERE  1 = 1 ");
        sql.append("                        AND shop_id IN ( ");
        sql.append(listALLShopIdOfStaffId);
        sql.append(" )");
        sql.append("                        AND status = 1 ");
        sql.append("                        AND display_program_id = d.display_program_id ");
        sql.append("                        AND Date(month, 'start of month') = ");
        // TG counts every report row for this program in the shop scope with status 1 and a month
        // in the current local month.
        sql.append("                            Date('now', 'localtime', 'start of month'))TG ");
        sql.append("FROM   display_program D ");
        sql.append("       JOIN ap_param ap ");
        sql.append("         ON ap.value = d.type ");
        sql.append("       JOIN display_shop_map DSM ");
        sql.append("         ON DSM.display_program_id = D.display_program_id ");
        sql.append("            AND DSM.status = 1 ");
        sql.append("            AND DSM.shop_id IN ( ");
        sql.append(listALLShopIdOfStaffId);
        sql.append(" )");
        sql.append("       LEFT JOIN display_product_group DDG ");
        sql.append("              ON DDG.display_program_id = D.display_program_id ");
        sql.append("                 AND DDG.type IN ( 1, 2, 3, 4 ) ");
        sql.append("                 AND DDG.status = 1 ");
        sql.append("       LEFT JOIN display_product_group_dtl DDGD ");
        sql.append("              ON DDGD.display_product_group_id = DDG.display_product_group_id ");
        sql.append("                 AND DDGD.status = 1 ");
        sql.append("       LEFT JOIN product p ");
        sql.append("              ON DDGD.product_id = p.product_id ");
        sql.append("                 AND p.status = 1 ");
        sql.append("       LEFT JOIN product_info pi ");
        sql.append("              ON p.cat_id = pi.product_info_id ");
        sql.append("                 AND pi.status = 1 ");
        sql.append("                 AND pi.type = 1 ");
        sql.append("WHERE  1 = 1 ");
        sql.append("       AND D.status = 1 ");
        sql.append("       AND Ifnull(Date(D.to_date) >= Date('now', 'localtime'), 1) ");
        sql.append("       AND ap.status = 1 ");
        sql.append("       AND ap.ap_param_code = 'DISPLAY_PROGR_TYPE' ");
        if (isDisplayType) {
            sql.append("\tand d.type = ? ");
            params.add(typeDisplay);
        }
        if (isDisplayDepartCode) {
            sql.append("\tand pi.product_info_code like ( ? ) ");
            params.add("%" + departDisplay + "%");
        }
        // GROUP BY collapses the product-join fan-out to one row per program code, name, dates and
        // description.
        sql.append("GROUP  BY D.display_program_code, ");
        sql.append("          D.display_program_name, ");
        sql.append("          D.from_date, ");
        sql.append("          D.to_date, ");
        sql.append("          ap.description ");
        // The count wraps the grouped query, so the total is the number of programs, not the
        // number of joined product rows.
        String countStrSQL = " SELECT COUNT(*) AS TOTAL_ROW FROM (" + sql.toString() + ") ";

        StringBuffer defaultOrderClause = new StringBuffer();
        // Default order is newest start date first, then earliest end date, then code.
        defaultOrderClause.append("ORDER  BY d.from_date DESC, ");
        defaultOrderClause.append("          d.to_date ASC, ");
        defaultOrderClause.append("          display_program_code ");
        // Maps the sort keys carried by SortState to the columns they sort on; the default clause
        // above is handed to the builder as its fallback.
        OrderByBuilder sqlAdd = new OrderByBuilder();
        sqlAdd.putColumnName(1, "display_program_code");
        sqlAdd.putColumnName(2, "display_program_name");
        sqlAdd.putColumnName(34, "d.from_date");
        sqlAdd.putColumnName(35, "d.to_date");
        sqlAdd.putColumnName(27, "ap.description");
        sql.append(sqlAdd.setDefaultOrder(defaultOrderClause.toString()).buildOrderBy(state));
        String stringQuery = sql.toString() + " " + page;
        Cursor c = null;
        Cursor cTmp = null;
        ComboboxData result = new ComboboxData();
        List<DisplayProgram> models = new ArrayList<DisplayProgram>();
        result.setItems(models);
        try {
            // There is no else branch here, so in count-skipping mode cTmp stays null and only the
            // row cursor is closed.
            if (!isCountOnly) {
                int total = 0;
                cTmp = c = rawQuery(countStrSQL, params);

                if (c != null) {
                    c.moveToFirst();
                    total = c.getInt(0);
                }
                result.setTotal(total);
            }
            c = rawQuery(stringQuery, params);

            if (c != null && c.moveToFirst()) {
                do {
                    // Rows go through initProgramDetailObjectFromCursor, which reads TG into
                    // quantity and KD into failedCount.
                    DisplayProgram model = this.initProgramDetailObjectFromCursor(c);
                    models.add(model);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
            throw ex;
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

        return result;
    }

    /**
     * lay cac chuong trinh trung bay theo don vi
     */
    public DisplayProgramPage searchProgramsGrouped(Bundle data) throws Exception {
        // Returns one row per program in the shop scope that has not ended, with its product
        // category codes merged into CAT. The inner DISTINCT select gives one row per program and
        // category code, and the outer GROUP BY folds those rows together.
        String staffId_shopId = data.getString("shopId");
        String page = data.getString("page");
        String departDisplay = data.getString("departDisplay");
        boolean isDisplayDepartCode = !StringUtils.isNullOrEmpty(departDisplay);

        boolean isCountOnly = data.getBoolean("check_pggging", false);
        List<String> params = new ArrayList<String>();
        ShopDao shopDao = new ShopDao(database);
        // The ancestor and child shop lists are merged as in the other program searches and
        // written into the join as text.
        String listALLShopIdOfStaffId = TextUtils.join(",", shopDao.collectAncestorShopIds(staffId_shopId));
        String listShopIdChildOfStaff = TextUtils.join(",", shopDao.collectChildShopIds(staffId_shopId));
        if (!StringUtils.isNullOrEmpty(listShopIdChildOfStaff)) {
            listALLShopIdOfStaffId += "," + listShopIdChildOfStaff;
        }

        // select all
        StringBuffer sql = new StringBuffer();

        sql.append("SELECT display_program_code, ");
        sql.append("       display_program_name, ");
        sql.append("       Strftime('%d/%m/%Y',from_date) FROM_DATE, ");
        sql.append("       Strftime('%d/%m/%Y',to_date) TO_DATE, ");
        // GROUP_CONCAT(DISTINCT ...) joins each program's distinct codes with commas and skips
        // nulls, so category rows A, B, A give "A,B", and a program with no category gets a null
        // CAT.
        sql.append("       Group_concat(DISTINCT product_info_code) CAT ");
        sql.append("FROM   (SELECT DISTINCT D.display_program_code            DISPLAY_PROGRAM_CODE, ");
        sql.append("                        D.display_program_name            DISPLAY_PROGRAM_NAME, ");
        sql.append("                        D.from_date AS FROM_DATE, ");
        sql.append("                        D.to_date AS TO_DATE, ");
        sql.append("                        D.from_date                       AS FROM_DATE_SORT, ");
        sql.append("                        D.to_date                         AS TO_DATE_SORT, ");
        sql.append("                        PI.product_info_code ");
        sql.append("        FROM   display_program D ");
        sql.append("               JOIN display_shop_map DSM ");
        sql.append("                 ON DSM.display_program_id = D.display_program_id ");
        sql.append("                    AND DSM.status = 1 ");
        sql.append("               and DSM.shop_id in (  ");
        sql.append(listALLShopIdOfStaffId + " )");
        sql.append("               LEFT JOIN display_product_group DDG ");
        sql.append("                      ON DDG.display_program_id = D.display_program_id ");
        // Product group types 1, 2 and 3 are joined here, while the other two program searches use
        // 1 to 4.
        sql.append("                         AND DDG.type IN ( 1, 2, 3 ) ");
        sql.append("                         AND DDG.status = 1 ");
        sql.append("               LEFT JOIN display_product_group_dtl DDGD ");
        sql.append("                      ON DDGD.display_product_group_id = ");
        sql.append("                         DDG.display_product_group_id ");
        sql.append("                         AND DDGD.status = 1 ");
        sql.append("               LEFT JOIN product pr ");
        sql.append("                      ON DDGD.product_id = pr.product_id ");
        sql.append("                         AND pr.status = 1 ");
        sql.append("               LEFT JOIN product_info PI ");
        sql.append("                      ON PR.cat_id = PI.product_info_id ");
        sql.append("                      AND PI.status = 1 ");
        sql.append("                      AND PI.type = 1 ");
        sql.append("        WHERE  1 = 1 ");
        sql.append("               AND D.status = 1 ");
        sql.append("               AND Ifnull(Date(D.to_date) >= Date('now', 'localtime'), 1) ");
        // departDisplay is bound as given, with no % added as in the other searches, so a plain
        // value must equal the whole code. The filter sits in the inner query, so CAT then lists
        // only the matching codes.
        if (isDisplayDepartCode) {
            sql.append(" AND PI.product_info_code LIKE (?)");
            params.add("" + departDisplay);
        }
        sql.append("       ) ");
        sql.append("GROUP  BY display_program_code, ");
        sql.append("          display_program_name, ");
        sql.append("          from_date, ");
        sql.append("          to_date ");
        // ORDER BY is part of the text that the count query wraps.
        sql.append("        ORDER  BY datetime(from_date) desc, ");
        sql.append("                  datetime(to_date),  ");
        sql.append("       \t\t\tdisplay_program_code, ");
        sql.append("       \t\t\tdisplay_program_name ");

        String countStrSQL = " SELECT COUNT(*) AS TOTAL_ROW FROM (" + sql.toString() + ") ";

        // The page clause is appended after ORDER BY as raw text, as in the other searches.
        String stringQuery = sql.toString() + " " + page;
        Cursor c = null;
        Cursor cTmp = null;
        DisplayProgramPage result = new DisplayProgramPage();
        List<DisplayProgram> models = new ArrayList<DisplayProgram>();
        result.setRows(models);
        try {
            if (!isCountOnly) {
                int total = 0;
                // Both queries bind the same parameters, converted from the list each time.
                cTmp = c = rawQuery(countStrSQL, params.toArray(new String[params
                        .size()]));
                if (c != null) {
                    c.moveToFirst();
                    total = c.getInt(0);
                }
                result.setTotal(total);
            }
            c = rawQuery(stringQuery, params
                    .toArray(new String[params.size()]));
            if (c != null && c.moveToFirst()) {
                do {
                    // initProgramDetailObjectFromCursor fills CAT from the grouped codes; this
                    // query supplies no TG, KD or description columns.
                    DisplayProgram model = this
                            .initProgramDetailObjectFromCursor(c);
                    models.add(model);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
            throw ex;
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

        return result;
    }

    /**
     * dem so luong chuong trinh trung bay o thoi diem hien tai
     */
    public int countActivePrograms() {
        // Counts groups of DISPLAY_PROGRAME rows with STATUS 1 that have started by today's local
        // date and have either no end date or an end of today or later. Each code and name pair
        // counts once, even when several rows share it.
        int numberOfActiveProgram = 0;
        // select all
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT DP.DISPLAY_PROGRAME_ID, DP.DISPLAY_PROGRAME_CODE, DP.DISPLAY_PROGRAME_NAME, StrfTime('%d/%m/%Y', DP.FROM_DATE) as FROM_DATE, StrfTime('%d/%m/%Y', DP.TO_DATE) as TO_DATE, GROUP_CONCAT(distinct DP.CAT) as CAT FROM DISPLAY_PROGRAME DP");
        sql.append(" WHERE DP.STATUS=1 ");
        sql.append(" AND ");
        // (SELECT date('now','localtime')) yields today's local date, and both comparisons are
        // inclusive, so a program starting or ending today is counted.
        sql.append("date(DP.FROM_DATE) <= (SELECT date('now'");
        sql.append(",'localtime'");
        sql.append("))");
        sql.append(" AND ");
        sql.append("ifnull(date(DP.TO_DATE) >= (SELECT date('now'");
        sql.append(",'localtime'");
        // Ifnull turns the null comparison from a missing TO_DATE into 1, so programs without an
        // end date are counted.
        sql.append(")),1)");
        sql.append(" GROUP BY DP.DISPLAY_PROGRAME_CODE, DP.DISPLAY_PROGRAME_NAME");
        // Only this count is run; the selected columns and GROUP_CONCAT just shape the subquery
        // whose rows are counted.
        String countStrSQL = " SELECT COUNT(*) AS TOTAL_ROW FROM (" + sql.toString() + ") ";
        // The query has no placeholders, so no argument array is passed.
        String[] params = null;
        Cursor c = null;
        try {
            c = rawQuery(countStrSQL, params);
            if (c != null) {
                c.moveToFirst();
                numberOfActiveProgram = c.getInt(0);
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

        return numberOfActiveProgram;

    }

    /**
     * A page (pageClause, a limit clause) of the active display programmes whose code contains
     * programCode (any when empty), only displayProgramId when above 0, by code; total counts
     * them all. DISPLAY_PROGRAM keeps no customer or staff, so no filter on those is made.
     */
    public com.jalrolix.dmscore.model.report.DisplayProgramList getProgramPage(String pageClause, String programCode,
            long displayProgramId) {
        // The filter is built once and run twice: first wrapped in COUNT(*) for total, then with
        // pageClause appended for the rows.
        ArrayList<String> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT DISPLAY_PROGRAM_ID, DISPLAY_PROGRAM_CODE, DISPLAY_PROGRAM_NAME"
                + " FROM DISPLAY_PROGRAM WHERE STATUS = 1");
        if (!StringUtils.isNullOrEmpty(programCode)) {
            // upper() on both sides ignores ASCII case. The code is trimmed and wrapped in %, so "
            // ab " is bound as "%ab%" and matches any code containing AB.
            sql.append(" AND upper(DISPLAY_PROGRAM_CODE) LIKE upper(?)");
            params.add("%" + programCode.trim() + "%");
        }
        // An id of 0 or less adds no id condition.
        if (displayProgramId > 0) {
            sql.append(" AND DISPLAY_PROGRAM_ID = ?");
            params.add(String.valueOf(displayProgramId));
        }
        sql.append(" ORDER BY DISPLAY_PROGRAM_CODE");
        com.jalrolix.dmscore.model.report.DisplayProgramList result = new com.jalrolix.dmscore.model.report.DisplayProgramList();
        // The count wraps the text including ORDER BY, and the sort does not change the count. An
        // empty cursor gives 0, and the finally block closes the cursor before the second query
        // opens.
        Cursor c = rawQuery("SELECT COUNT(*) FROM (" + sql + ")", params);
        try {
            result.total = c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
        // A null pageClause appends nothing, so every matching row is returned.
        c = rawQuery(sql + (pageClause == null ? "" : " " + pageClause), params);
        try {
            // A new cursor starts before its first row, so moveToNext visits every row and skips
            // the loop entirely on an empty result.
            while (c.moveToNext()) {
                // After addProgram, the last element of programs gets its id set from column 0 as
                // text. Column 1, DISPLAY_PROGRAM_CODE, is appended to names, which keeps names in
                // the same order as the rows read.
                result.addProgram(c);
                result.programs.get(result.programs.size() - 1).id = c.getString(0);
                result.names.add(c.getString(1));
            }
        } finally {
            c.close();
        }
        return result;
    }
}
