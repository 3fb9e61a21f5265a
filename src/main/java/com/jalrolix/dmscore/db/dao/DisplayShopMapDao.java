/*
 * Stores and reads rows that link display programs to shops, and builds the display program lists
 * for a shop and its descendant shops. Single rows move between the database and DisplayShopMapDto
 * through toContentValues and toDto, and the generic insert, update, delete and query calls run
 * them against the table set in the constructor. The list methods instead build raw UNION queries
 * over ks, ks_shop_map, ks_product, product and staff sale categories, and turn each row into a
 * DisplayProgram. In every raw query the bound values are added to one params list in the same
 * order as the ? marks in the text, so the two must always be changed together.
 */
package com.jalrolix.dmscore.db.dao;

import com.jalrolix.dmscore.data.db.dao.ShopDao;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Vector;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.DisplayProgram;
import com.jalrolix.dmscore.model.DisplayShopMapDto;
import com.jalrolix.dmscore.model.report.ComboboxData;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds no state besides the table name, column list and database handle set in the constructor,
 * so one instance can serve all of the queries below.
 */
public class DisplayShopMapDao extends BaseDao {
    public static final String COLUMN_DISPLAY_PROGRAM_ID = "DISPLAY_PROGRAM_ID";
    public static final String COLUMN_DISPLAY_PROGRAM_CODE = "DISPLAY_PROGRAM_CODE";
    public static final String COLUMN_SHOP_ID = "SHOP_ID";
    public static final String COLUMN_STATUS = "STATUS";
    public static final String COLUMN_DISPLAY_SHOP_MAP_ID = "DISPLAY_SHOP_MAP_ID";
    public static final String COLUMN_CREATE_DATE = "CREATE_DATE";
    public static final String COLUMN_CREATE_USER = "CREATE_USER";
    public static final String COLUMN_UPDATE_DATE = "UPDATE_DATE";
    public static final String COLUMN_UPDATE_USER = "UPDATE_USER";
    public static final String COLUMN_FROM_DATE = "FROM_DATE";
    public static final String COLUMN_TO_DATE = "TO_DATE";

    // TABLE_DISPLAY_SHOP_MAP
    private static final String TABLE_NAME = "TABLE_DISPLAY_SHOP_MAP";


    public DisplayShopMapDao(SQLiteDatabase mDB) {
        this.tableName = TABLE_NAME;
        // The column list also names SYN_STATE, which neither toContentValues nor toDto reads or
        // writes.
        this.columns = new String[]{COLUMN_DISPLAY_PROGRAM_ID, COLUMN_DISPLAY_PROGRAM_CODE, COLUMN_SHOP_ID,
                COLUMN_STATUS, COLUMN_DISPLAY_SHOP_MAP_ID, COLUMN_CREATE_DATE, COLUMN_CREATE_USER,
                COLUMN_UPDATE_DATE, COLUMN_UPDATE_USER, "SYN_STATE", COLUMN_FROM_DATE, COLUMN_TO_DATE};
        // Uses this.tableName, so the table name must be assigned before these two appends; each
        // one adds the name and a semicolon to the inherited createSql and dropSql strings.
        createSql += this.tableName + ";";
        dropSql += this.tableName + ";";
        this.database = mDB;
    }

    /**
     * Includes FROM_DATE and TO_DATE, which the columns array used by queries also lists.
     */
    private ContentValues toContentValues(DisplayShopMapDto dto) {
        ContentValues value = new ContentValues();
        value.put(COLUMN_DISPLAY_PROGRAM_ID, dto.displayProgramId);
        value.put(COLUMN_DISPLAY_PROGRAM_CODE, dto.displayProgramCode);
        value.put(COLUMN_SHOP_ID, dto.shopId);
        value.put(COLUMN_STATUS, dto.status);
        value.put(COLUMN_DISPLAY_SHOP_MAP_ID, dto.displayShopMapId);
        value.put(COLUMN_CREATE_DATE, dto.createDate);
        value.put(COLUMN_CREATE_USER, dto.createUser);
        value.put(COLUMN_UPDATE_DATE, dto.updateDate);
        value.put(COLUMN_UPDATE_USER, dto.updateUser);
        value.put(COLUMN_FROM_DATE, dto.fromDate);
        value.put(COLUMN_TO_DATE, dto.toDate);
        return value;
    }

    /**
     * Reads each field by column name, so the cursor has to select these columns; the ids and
     * status come back as ints and the dates and users as strings.
     */
    private DisplayShopMapDto toDto(Cursor c) {
        DisplayShopMapDto dto = new DisplayShopMapDto();
        dto.displayProgramId = CursorUtils.getInt(c, COLUMN_DISPLAY_PROGRAM_ID);
        dto.displayProgramCode = CursorUtils.getString(c, COLUMN_DISPLAY_PROGRAM_CODE);
        dto.shopId = CursorUtils.getInt(c, COLUMN_SHOP_ID);
        dto.status = CursorUtils.getInt(c, COLUMN_STATUS);
        dto.displayShopMapId = CursorUtils.getInt(c, COLUMN_DISPLAY_SHOP_MAP_ID);
        dto.createDate = CursorUtils.getString(c, COLUMN_CREATE_DATE);
        dto.createUser = CursorUtils.getString(c, COLUMN_CREATE_USER);
        dto.updateDate = CursorUtils.getString(c, COLUMN_UPDATE_DATE);
        dto.updateUser = CursorUtils.getString(c, COLUMN_UPDATE_USER);
        dto.fromDate = CursorUtils.getString(c, COLUMN_FROM_DATE);
        dto.toDate = CursorUtils.getString(c, COLUMN_TO_DATE);
        return dto;
    }

    /**
     * delete
     *
     * @param model
     */
    @Override
    public long delete(BaseEntity model) {
        // The WHERE uses DISPLAY_PROGRAM_ID and not DISPLAY_SHOP_MAP_ID, so every shop mapping of
        // that program is removed, not just the row of this one mapping.
        DisplayShopMapDto obj = (DisplayShopMapDto) model;
        String[] params = {"" + obj.displayProgramId};
        return delete(
                DisplayShopMapDao.COLUMN_DISPLAY_PROGRAM_ID + " = ?", params);
    }

    /**
     * insert
     *
     * @param model
     */
    @Override
    public long insert(BaseEntity model) {
        // Writes every mapped field, including the DISPLAY_SHOP_MAP_ID taken from the dto; the
        // result is the value returned by the inherited insert.
        ContentValues value = toContentValues((DisplayShopMapDto) model);
        return insert(null, value);
    }

    /**
     * update
     *
     * @param model
     */
    @Override
    public long update(BaseEntity model) {
        // The WHERE uses DISPLAY_SHOP_MAP_ID, so only the row of that one mapping is overwritten.
        DisplayShopMapDto obj = (DisplayShopMapDto) model;
        ContentValues value = toContentValues(obj);
        String[] params = {"" + obj.displayShopMapId};
        return update(value,
                DisplayShopMapDao.COLUMN_DISPLAY_SHOP_MAP_ID + " = ?",
                params);
    }

    /**
     * xoa theo DISPLAY_PROGRAM_ID
     *
     * @param programId
     */
    public int deleteByProgramId(String programId) {
        // Has the same effect as delete(BaseEntity), but takes the id as text and binds it
        // directly; it returns the inherited delete's result.
        return delete(DisplayShopMapDao.COLUMN_DISPLAY_PROGRAM_ID + " = ?",
                new String[]{programId});
    }

    /**
     * lay tat ca dong cua bang
     */
    public Vector<DisplayShopMapDto> getAllRows() {
        Cursor c = null;
        Vector<DisplayShopMapDto> vt = new Vector<DisplayShopMapDto>();
        try {
            // Passes no selection, arguments or other clauses, so every row of the table is read
            // into the vector.
            c = query(null, null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        DisplayShopMapDto viDTO = this.toDto(c);
                        vt.addElement(viDTO);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            // Logs the error and throws it again, so callers still see it; the finally block
            // closes the cursor on both paths.
            DebugLog.errorStackTrace("getAllRow DisplayShopMapDTO", e);
            throw e;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return vt;
    }

    /**
     * lay ds chuong trinh trung bay cua cac shop thuoc shopId
     * <p>
     * - neu check_pggging = true thi khong dem tong so dong
     *
     * @param bundle
     * @return
     * @throws Exception
     */
    public ComboboxData getDisplayProgramList(Bundle bundle) throws Exception {
        new DisplayProgram();
        // When the flag is true the COUNT query is skipped and no total size is set; only the list
        // is filled.
        boolean checkPgging = bundle.getBoolean("check_pggging", false);

        String strShopIds = bundle.getString("shopId");

        ArrayList<String> params = new ArrayList<String>();

        ShopDao shopDao = new ShopDao(database);
        ArrayList<String> listShopId = shopDao.collectDescendantShopIds(strShopIds);

        int staffId = bundle.getInt("staffId");
        // The descendant shop ids are joined with commas and written straight into the SQL text,
        // so they add nothing to params.
        String listShop = TextUtils.join(",", listShopId);
        // Today is written as yyyy-MM-dd, and each stored date is cut to its first ten characters
        // by SUBSTR, so the plain text comparisons below order dates by calendar day.
        String date_now = DateUtils.formatNow("yyyy-MM-dd");
        StringBuffer sbStrCount = new StringBuffer();
        // First branch: programs that are open today, mapped with active status to one of the
        // shops, and that have no active ks_product rows.
        sbStrCount.append("SELECT DISTINCT ks.ks_id   DISPLAY_PROGRAM_ID, ");
        sbStrCount.append("                ks.ks_code DISPLAY_PROGRAM_CODE, ");
        sbStrCount.append("                ks.NAME    DISPLAY_PROGRAM_NAME ");
        sbStrCount.append("FROM   ks ks, ");
        sbStrCount.append("       ks_shop_map ksm ");
        sbStrCount.append("WHERE  1 = 1 ");
        // A program with no TO_DATE counts as open without end; one whose TO_DATE day is today
        // still counts as open.
        sbStrCount.append("       AND (? <= SUBSTR(ks.TO_DATE,1,10) OR ks.TO_DATE IS NULL) ");
        params.add(date_now);
        sbStrCount.append("       AND SUBSTR(ks.FROM_DATE,1,10) <= ? ");
        params.add(date_now);
        sbStrCount.append("       AND ksm.status = 1 ");
        sbStrCount.append("       AND ks.ks_id = ksm.ks_id ");
        sbStrCount.append("       AND ksm.shop_id IN (" + listShop + ")");
        sbStrCount.append("       AND ks.ks_id NOT IN (SELECT ks_id ");
        sbStrCount.append("                            FROM   ks_product ");
        sbStrCount.append("                            WHERE  status = 1) ");
        sbStrCount.append("UNION ");
        sbStrCount.append(" ");
        sbStrCount.append(" ");
        sbStrCount.append("select * from  ");
        sbStrCount.append("(select ");
        // The CASE has no ELSE, so when the staff member has one or more active sale categories it
        // gives NULL, and the outer WHERE drops those rows; this branch adds the shop's open
        // programs only when that count is 0.
        sbStrCount.append("\tcase (select count (*) from staff_sale_cat ssc, product_info pi where ssc.staff_id = ? and ssc.cat_id = pi.product_info_id and pi.status = 1) ");
        params.add((String.valueOf(staffId)));
        sbStrCount.append("when 0 then ks.ks_id end as DISPLAY_PROGRAM_ID, ");
        sbStrCount.append("\tks_code DISPLAY_PROGRAM_CODE, ");
        sbStrCount.append("\tname DISPLAY_PROGRAM_NAME ");
        sbStrCount.append("from ks ks, ks_shop_map ksm ");
        sbStrCount.append("\twhere 1=1 ");
        sbStrCount.append("   AND (? <= SUBSTR(ks.TO_DATE,1,10) OR ks.TO_DATE IS NULL) ");
        params.add(date_now);
        sbStrCount.append("   AND SUBSTR(ks.FROM_DATE,1,10) <= ? ");
        params.add(date_now);
        sbStrCount.append("\tand ksm.status = 1 ");
        sbStrCount.append("\tand ks.ks_id = ksm.ks_id ");
        sbStrCount.append("\tand ksm.shop_id in (" + listShop + ")");
        sbStrCount.append(") where  DISPLAY_PROGRAM_ID is not null ");
        sbStrCount.append("Union ");
        // Third branch: every open program mapped to one of the shops, with no product or category
        // condition, so it also covers the rows of the first two branches.
        sbStrCount.append("SELECT ks_id   DISPLAY_PROGRAM_ID, ");
        sbStrCount.append("       ks_code DISPLAY_PROGRAM_CODE, ");
        sbStrCount.append("       NAME    DISPLAY_PROGRAM_NAME ");
        sbStrCount.append("FROM   ks ");
        sbStrCount.append("WHERE  1 = 1 ");
        sbStrCount.append("                        AND ks_id IN (SELECT DISTINCT ks.ks_id KS_ID ");
        sbStrCount.append("                                      FROM   ks ks, ");
        sbStrCount.append("                                             ks_shop_map ksm ");
        sbStrCount.append("                                      WHERE  1 = 1 ");
        sbStrCount.append("   AND (? <= SUBSTR(ks.TO_DATE,1,10) OR ks.TO_DATE IS NULL) ");
        params.add(date_now);
        sbStrCount.append("   AND SUBSTR(ks.FROM_DATE,1,10) <= ? ");
        params.add(date_now);
        sbStrCount.append("                                             AND ksm.status = 1 ");
        sbStrCount.append("                                             AND ks.ks_id = ksm.ks_id ");
        sbStrCount.append("                                             AND ksm.shop_id IN (" + listShop + ")) ");
        sbStrCount.append("UNION ");
        // Fourth branch: programs with an active product whose sub category is one of the staff
        // member's active sale categories, with no shop or date condition; UNION removes rows that
        // more than one branch returns.
        sbStrCount.append("SELECT KS_ID\t\tDISPLAY_PROGRAM_ID, ");
        sbStrCount.append("       KS_CODE\t\tDISPLAY_PROGRAM_CODE, ");
        sbStrCount.append("       NAME\t\tDISPLAY_PROGRAM_NAME ");
        sbStrCount.append("FROM   ks ");
        sbStrCount.append("WHERE  ks_id IN (SELECT ks_id ");
        sbStrCount.append("                 FROM   ks_product ");
        sbStrCount.append("                 WHERE  status = 1 and product_id IN (SELECT product_id ");
        sbStrCount.append("                                       FROM   product ");
        sbStrCount.append("                                       WHERE  status = 1 ");
        sbStrCount.append("                                              AND sub_cat_id IN (SELECT cat_id ");
        sbStrCount.append("                                                                 FROM ");
        sbStrCount.append("                                                  staff_sale_cat ssc, product_info pi ");
        sbStrCount.append("                                                                 WHERE ssc.cat_id = pi.product_info_id and pi.status = 1 and ssc.staff_id ");
        sbStrCount.append("                                                                = ?)) ");
        params.add(String.valueOf(staffId));
        sbStrCount.append("                                             ) ");
        // The COUNT wrapper is built before ORDER BY is added, so both queries hold the same eight
        // ? marks and share the same params: two dates, staffId, four dates, staffId.
        String sql = " SELECT COUNT(*) AS TOTAL_ROW FROM (" + sbStrCount.toString() + ") ";
        sbStrCount.append(" ORDER BY display_program_code");
        ComboboxData result = new ComboboxData();
        ArrayList<DisplayProgram> lstDisplayProgram = new ArrayList<DisplayProgram>();
        Cursor c = null;
        Cursor cAll = null;

        try {
            if (!checkPgging) {
                c = rawQuery(sql, params.toArray(new String[params.size()]));
                // A null or empty count cursor gives a total of 0.
                result.setTotalSize(c != null && c.moveToFirst() ? c.getInt(0) : 0);
            }

            // The list query gets the same params array as the count query; its ORDER BY sorts the
            // whole union by program code.
            cAll = rawQuery(sbStrCount.toString(),
                    params.toArray(new String[params.size()]));

            if (cAll != null) {
                if (cAll.moveToFirst()) {
                    do {
                        DisplayProgram n = new DisplayProgram();
                        n.initFromCursor(cAll);
                        lstDisplayProgram.add(n);
                    } while (cAll.moveToNext());
                }
            }
            result.setList(lstDisplayProgram);

        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
            throw ex;
        } finally {
            // Closes both cursors; a failure while closing is only logged, so it cannot hide an
            // exception that is already being thrown.
            try {
                if (cAll != null) {
                    cAll.close();
                }
                if (c != null) {
                    c.close();
                }
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
            }
        }

        return result;
    }

    /**
     * lấy DS CTTB của ĐV
     *
     * @param shopId
     * @param staffOwnerIds
     * @return
     * @throws Exception
     */
    public ArrayList<DisplayProgram> getProgramsByShop(String shopId,
                                                       String staffOwnerIds) throws Exception {
        Cursor c = null;
        ArrayList<DisplayProgram> lstDisplayProgram = new ArrayList<DisplayProgram>();
        ArrayList<String> params = new ArrayList<String>();
        ShopDao shopDao = new ShopDao(database);
        ArrayList<String> shopIds = shopDao
                .collectDescendantShopIds(shopId);
        // As in getDisplayProgramList, the shop ids are written into the text and not bound.
        String listShop = TextUtils.join(",", shopIds);
        String date_now = DateUtils.formatNow("yyyy-MM-dd");

        StringBuffer sql = new StringBuffer();
        sql.append("SELECT DISTINCT ks.ks_id   DISPLAY_PROGRAM_ID, ");
        sql.append("                ks.ks_code DISPLAY_PROGRAM_CODE, ");
        sql.append("                ks.NAME    DISPLAY_PROGRAM_NAME ");
        sql.append("FROM   ks ks, ");
        sql.append("       ks_shop_map ksm ");
        sql.append("WHERE  1 = 1 ");
        sql.append("       AND (? <= SUBSTR(ks.TO_DATE,1,10) OR ks.TO_DATE IS NULL) ");
        params.add(date_now);
        sql.append("       AND SUBSTR(ks.FROM_DATE,1,10) <= ? ");
        params.add(date_now);
        sql.append("       AND ksm.status = 1 ");
        sql.append("       AND ks.ks_id = ksm.ks_id ");
        sql.append("       AND ksm.shop_id IN (" + listShop + ")");
        sql.append("       AND ks.ks_id NOT IN (SELECT ks_id ");
        sql.append("                            FROM   ks_product ");
        sql.append("                            WHERE  status = 1) ");
        sql.append("UNION ");
        sql.append(" ");
        sql.append(" ");
        sql.append("select * from  ");
        sql.append("(select ");
        // appendInParams runs while this line is built, so the staff ids go into params after the
        // first two dates and before the next two, in the same order as their ? marks. For
        // staffOwnerIds "5, 7" it returns "?,?" and adds "5" and "7"; for null it returns NULL, IN
        // (NULL) matches nothing, the count is 0, and so this branch lists all open programs of
        // the shops.
        sql.append("\tcase (select count (*) from staff_sale_cat ssc, product_info pi where ssc.cat_id = pi.product_info_id and pi.status = 1 and ssc.staff_id in ("
                + appendInParams(staffOwnerIds, params) + ") ) ");
        sql.append("   when 0 then ks.ks_id end as DISPLAY_PROGRAM_ID, ");
        sql.append("\tks_code DISPLAY_PROGRAM_CODE, ");
        sql.append("\tname DISPLAY_PROGRAM_NAME ");
        sql.append("from ks ks, ks_shop_map ksm ");
        sql.append("\twhere 1=1 ");
        sql.append("   AND (? <= SUBSTR(ks.TO_DATE,1,10) OR ks.TO_DATE IS NULL) ");
        params.add(date_now);
        sql.append("   AND SUBSTR(ks.FROM_DATE,1,10) <= ? ");
        params.add(date_now);
        sql.append("\tand ksm.status = 1 ");
        sql.append("\tand ks.ks_id = ksm.ks_id ");
        sql.append("\tand ksm.shop_id in (" + listShop + ")");
        sql.append(") where  DISPLAY_PROGRAM_ID is not null ");
        sql.append("Union ");
        // Unlike the fourth branch of getDisplayProgramList, this branch requires both conditions:
        // an active product in one of the staff's categories, and an open, active mapping to one
        // of the shops.
        sql.append("SELECT ks_id   DISPLAY_PROGRAM_ID, ");
        sql.append("       ks_code DISPLAY_PROGRAM_CODE, ");
        sql.append("       NAME    DISPLAY_PROGRAM_NAME ");
        sql.append("FROM   ks ");
        sql.append("WHERE  ks_id IN (SELECT ks_id ");
        sql.append("                 FROM   ks_product ");
        sql.append("                 WHERE  status = 1 and product_id IN (SELECT product_id ");
        sql.append("                                       FROM   product ");
        sql.append("                                       WHERE  status = 1 ");
        sql.append("                                              AND sub_cat_id IN (SELECT cat_id ");
        sql.append("                                                                 FROM ");
        sql.append("                                                  staff_sale_cat ssc, product_info pi ");
        sql.append("                                                                 WHERE ssc.cat_id = pi.product_info_id and pi.status = 1 and  ssc.staff_id ");
        // The second call adds the staff ids to params again, so the list holds two dates, the
        // ids, two dates, the ids again, and two more dates.
        sql.append("                                                                in (" + appendInParams(staffOwnerIds, params) + "))) ");
        sql.append("                        AND ks_id IN (SELECT DISTINCT ks.ks_id KS_ID ");
        sql.append("                                      FROM   ks ks, ");
        sql.append("                                             ks_shop_map ksm ");
        sql.append("                                      WHERE  1 = 1 ");
        sql.append("                                             AND (? <= SUBSTR(ks.TO_DATE,1,10) OR ks.TO_DATE IS NULL) ");
        params.add(date_now);
        sql.append("                                             AND SUBSTR(ks.FROM_DATE,1,10) <= ? ");
        params.add(date_now);
        sql.append("                                             AND ksm.status = 1 ");
        sql.append("                                             AND ks.ks_id = ksm.ks_id ");
        sql.append("                                             AND ksm.shop_id IN (" + listShop + "))) ");
        sql.append(" ORDER BY display_program_code");
        try {
            // The params list is passed here as an ArrayList and not as an array.
            c = rawQuery(sql.toString(), params);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        DisplayProgram n = new DisplayProgram();
                        n.initFromCursor(c);
                        lstDisplayProgram.add(n);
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
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
            }
        }
        return lstDisplayProgram;
    }

    /**
     * lay CTTB cua shop theo ngay bat dau va ngay ket thuc
     *
     * @param shopId
     * @param staffOwnerIds
     * @return
     * @throws Exception
     */
    public ArrayList<DisplayProgram> getProgramsByShopWithDates(String shopId,
                                                                String staffOwnerIds) throws Exception {
        Cursor c = null;
        ArrayList<DisplayProgram> lstDisplayProgram = new ArrayList<DisplayProgram>();
        ArrayList<String> params = new ArrayList<String>();
        ShopDao shopDao = new ShopDao(database);
        ArrayList<String> shopIds = shopDao
                .collectDescendantShopIds(shopId);
        String listShop = TextUtils.join(",", shopIds);

        DateUtils.now();
        StringBuilder sb = new StringBuilder();
        String date_now = DateUtils
                .formatNow("yyyy-MM-dd");
        // Unlike the methods above, both branches here also require ks.STATUS = 1 and put no
        // condition on ks_product.
        sb.append(" SELECT DISTINCT")
                .append(" \tks.KS_ID\tDISPLAY_PROGRAM_ID,")
                .append(" \tks.KS_CODE\tDISPLAY_PROGRAM_CODE,")
                .append(" \tks.NAME\t\tDISPLAY_PROGRAM_NAME")
                .append(" FROM ks ks, ks_shop_map ksm")
                .append(" WHERE 1 = 1")
                .append(" \tAND ks.STATUS = 1")
                .append(" \t   AND SUBSTR(ks.FROM_DATE, 1, 10) <= ?");
        params.add(date_now);
        sb.append(" \t   AND (ks.TO_DATE IS NULL OR  ? <= SUBSTR(ks.TO_DATE, 1, 10))");
        params.add(date_now);
        sb.append(" \tAND ksm.STATUS = 1 ")
                .append(" \tAND ks.KS_ID = ksm.KS_ID ")
                .append(" \tAND ksm.SHOP_ID IN (" + listShop + ")")
                .append(" UNION SELECT * FROM (")
                .append(" \tSELECT")
                .append(" \t\tCASE (")
                .append(" \t\t\tSELECT COUNT(*) FROM staff_sale_cat ssc, product_info pi")
                .append(" \t\t\tWHERE ssc.cat_id = pi.product_info_id AND pi.status = 1 AND ssc.staff_id IN ("
                        + appendInParams(staffOwnerIds, params) + ")) WHEN 0 THEN ks.ks_id END AS DISPLAY_PROGRAM_ID,")
                .append(" \t\tks.KS_CODE\tDISPLAY_PROGRAM_CODE,")
                .append(" \t\tks.NAME\t\tDISPLAY_PROGRAM_NAME")
                .append(" FROM ks ks, ks_shop_map ksm")
                .append(" WHERE 1 = 1")
                .append(" \tAND ks.STATUS = 1")
                .append(" \t   AND SUBSTR(ks.FROM_DATE, 1, 10) <= ?");
        params.add(date_now);
        sb.append(" \t   AND (ks.TO_DATE IS NULL OR  ? <= SUBSTR(ks.TO_DATE, 1, 10))");
        params.add(date_now);
        sb.append(" \tAND ksm.STATUS = 1 ")
                .append(" \tAND ks.KS_ID = ksm.KS_ID ")
                .append(" \tAND ksm.SHOP_ID IN (" + listShop + "))");
        try {
            // Params order: two dates, the staff ids, then two more dates, in the same order as
            // the ? marks in the text.
            c = rawQuery(sb.toString(), params);
            if (c != null && c.moveToFirst()) {
                do {
                    DisplayProgram n = new DisplayProgram();
                    n.initFromCursor(c);
                    lstDisplayProgram.add(n);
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
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
            }
        }
        return lstDisplayProgram;
    }

    /**
     * lay CTTB cua shop theo trang thai
     *
     * @param shopId
     * @param staffOwnerIds
     * @param expiredStatus: 1 : ks.STATUS = 0; khac 1 : ks.STATUS = 1;
     *                       lon hon 0 : TO_DATE da qua; con lai : TO_DATE chua qua
     * @return
     * @throws Exception
     */
    public ArrayList<DisplayProgram> getProgramsByShopAndStatus(String shopId,
                                                                String staffOwnerIds, int expiredStatus) throws Exception {
        Cursor c = null;
        ArrayList<DisplayProgram> lstDisplayProgram = new ArrayList<DisplayProgram>();
        ArrayList<String> params = new ArrayList<String>();
        ShopDao shopDao = new ShopDao(database);
        ArrayList<String> shopIds = shopDao
                .collectDescendantShopIds(shopId);
        String listShop = TextUtils.join(",", shopIds);

        DateUtils.now();
        StringBuilder sb = new StringBuilder();
        String date_now = DateUtils
                .formatNow("yyyy-MM-dd");
        sb.append(" SELECT DISTINCT")
                .append(" \tks.KS_ID\tDISPLAY_PROGRAM_ID,")
                .append(" \tks.KS_CODE\tDISPLAY_PROGRAM_CODE,")
                .append(" \tks.NAME\t\tDISPLAY_PROGRAM_NAME")
                .append(" FROM ks ks, ks_shop_map ksm")
                .append(" WHERE 1 = 1");
        // Any value other than 1 selects active programs, so 0, 2 and negative values all use
        // STATUS = 1.
        if (expiredStatus == 1) {
            sb.append(" \tAND ks.STATUS = 0");
        } else {
            sb.append(" \tAND ks.STATUS = 1");
        }
        sb.append(" \t   AND SUBSTR(ks.FROM_DATE, 1, 10) <= ?");
        params.add(date_now);
        // The date test and the status test use different conditions. For 1: STATUS 0 and TO_DATE
        // null or on or before today. For 2: STATUS 1 and the same date test. For 0 or less:
        // STATUS 1 and TO_DATE null or on or after today. A null TO_DATE passes in every case.
        if (expiredStatus > 0) {
            sb.append(" \t   AND (ks.TO_DATE IS NULL OR  ? >= SUBSTR(ks.TO_DATE, 1, 10))");
            params.add(date_now);
        } else {
            sb.append(" \t   AND (ks.TO_DATE IS NULL OR  ? <= SUBSTR(ks.TO_DATE, 1, 10))");
            params.add(date_now);
        }
        sb.append(" \tAND ksm.STATUS = 1 ")
                .append(" \tAND ks.KS_ID = ksm.KS_ID ")
                .append(" \tAND ksm.SHOP_ID IN (" + listShop + ")")
                .append(" UNION SELECT * FROM (")
                .append(" \tSELECT")
                .append(" \t\tCASE (")
                .append(" \t\t\tSELECT COUNT(*) FROM staff_sale_cat ssc, product_info pi")
                .append(" \t\t\tWHERE ssc.cat_id = pi.product_info_id AND pi.status = 1 AND ssc.staff_id IN ("
                        + appendInParams(staffOwnerIds, params) + ")) WHEN 0 THEN ks.ks_id END AS DISPLAY_PROGRAM_ID,")
                .append(" \t\tks.KS_CODE\tDISPLAY_PROGRAM_CODE,")
                .append(" \t\tks.NAME\t\tDISPLAY_PROGRAM_NAME")
                .append(" FROM ks ks, ks_shop_map ksm")
                .append(" WHERE 1 = 1");
        // The second branch must repeat the same two choices, or the ? marks and params would
        // describe different filters.
        if (expiredStatus == 1) {
            sb.append(" \tAND ks.STATUS = 0");
        } else {
            sb.append(" \tAND ks.STATUS = 1");
        }
        sb.append(" \t   AND SUBSTR(ks.FROM_DATE, 1, 10) <= ?");
        params.add(date_now);
        if (expiredStatus > 0) {
            sb.append(" \t   AND (ks.TO_DATE IS NULL OR  ? >= SUBSTR(ks.TO_DATE, 1, 10))");
            params.add(date_now);
        } else {
            sb.append(" \t   AND (ks.TO_DATE IS NULL OR  ? <= SUBSTR(ks.TO_DATE, 1, 10))");
            params.add(date_now);
        }
        sb.append(" \tAND ksm.STATUS = 1 ")
                .append(" \tAND ks.KS_ID = ksm.KS_ID ")
                .append(" \tAND ksm.SHOP_ID IN (" + listShop + "))");
        try {
            // Params order: two dates, the staff ids, then two more dates, matching the ? marks
            // whatever the value of expiredStatus.
            c = rawQuery(sb.toString(), params);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        DisplayProgram n = new DisplayProgram();
                        n.initFromCursor(c);
                        lstDisplayProgram.add(n);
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
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
            }
        }
        return lstDisplayProgram;
    }

    /**
     * lay dong theo DISPLAY_PROGRAM_ID
     *
     * @param programId
     * @return dong dau tien tim thay, null neu khong co
     */
    public DisplayShopMapDto getByProgramId(String programId) {
        // When the query throws, the error is logged and not thrown again, c stays null and the
        // method returns null, so callers cannot tell a failure from a missing row.
        String[] params = new String[]{programId};
        Cursor c = null;
        DisplayShopMapDto info = null;
        try {
            c = query(
                    DisplayShopMapDao.COLUMN_DISPLAY_PROGRAM_ID + " = ?",
                    params, null, null, null);
        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
        }
        if (c != null) {
            // Only the first matching row is converted; other shops mapped to the same program are
            // not read.
            if (c.moveToFirst()) {
                info = this.toDto(c);
            }
        }
        if (c != null) {
            c.close();
        }
        return info;
    }

    /**
     * Does the same as insert(BaseEntity), but takes the dto type directly and needs no cast.
     */
    public long insertRecord(DisplayShopMapDto item) {
        ContentValues initialValues = toContentValues(item);
        return insert(null, initialValues);
    }

    /**
     * Turns a comma-separated id list into "?" marks and appends each trimmed id to params in the
     * same order. Because it writes into the list it is given, a caller must call it at the point
     * in the SQL where its marks appear.
     */
    private static String appendInParams(String ids, ArrayList<String> params) {
        // A null list returns the SQL literal NULL and adds no params, so an IN (NULL) test built
        // from it matches no rows.
        if (ids == null) {
            return "NULL";
        }
        StringBuilder placeholders = new StringBuilder();
        // Each element gets its own mark; for example "3,8 ,9" gives "?,?,?" and adds "3", "8" and
        // "9".
        for (String id : ids.split(",")) {
            if (placeholders.length() > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
            params.add(id.trim());
        }
        return placeholders.toString();
    }

}
