/*
 * Stores and queries equipment lost or destroyed report records in an SQLCipher database through
 * the helpers inherited from BaseDao. insertNewRecord takes the next id from SequenceDao, derives
 * the record code and passes the entity to insert, which maps its fields to columns. searchRecords
 * builds a filtered, ordered and optionally paged join over customers, staff, shops and equipment,
 * and can run a matching count query. getRecordDetail fills equipment and delivery details into a
 * DTO taken from a Bundle. updateStatus and markDeleted rewrite RECORD_STATUS on the row matched
 * by EQUIP_LOST_MOBILE_REC_ID.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.EquipLostDto;
import com.jalrolix.dmscore.model.EquipLostMobileRec;
import com.jalrolix.dmscore.model.EquipLostRecordList;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class EquipLostMobileRecDao extends BaseDao {

    /**
     * Ly do bao mat/Huy (kiem ke)
     */
    public final static String REASON = "REASON";

    /**
     * Ghi chu bao mat/Huy (kiem ke)
     */
    public final static String ADDITION_INFO = "ADDITION_INFO";

    public static final String TABLE_NAME = "EQUIP_LOST_MOBILE_REC";
    public static final String EQUIP_LOST_MOBILE_REC_ID = "EQUIP_LOST_MOBILE_REC_ID";
    public static final String CODE = "CODE";
    public static final String EQUIP_ID = "EQUIP_ID";
    public static final String STOCK_ID = "STOCK_ID";
    public static final String STOCK_CODE = "STOCK_CODE";
    public static final String RECORD_STATUS = "RECORD_STATUS";
    public static final String REPORT_STAFF_ID = "REPORT_STAFF_ID";
    public static final String LAST_ARISING_SALES_DATE = "LAST_ARISING_SALES_DATE";
    public static final String LOST_DATE = "LOST_DATE";
    public static final String EQUIP_LOST_REC_ID = "EQUIP_LOST_REC_ID";
    public static final String CREATE_DATE = "CREATE_DATE";
    public static final String CREATE_USER = "CREATE_USER";
    public static final String UPDATE_DATE = "UPDATE_DATE";
    public static final String UPDATE_USER = "UPDATE_USER";
    public static final String STOCK_NAME = "STOCK_NAME";
    public static final String ADDRESS = "ADDRESS";

    public EquipLostMobileRecDao(SQLiteDatabase mDB) {
        this.tableName = TABLE_NAME;
        // Column list handed to BaseDao; SYN_STATE has no constant in this class and insert never
        // sets it.
        this.columns = new String[]{EQUIP_LOST_MOBILE_REC_ID, CODE, EQUIP_ID, STOCK_ID,
                STOCK_CODE, RECORD_STATUS, REPORT_STAFF_ID, LAST_ARISING_SALES_DATE,
                LOST_DATE, EQUIP_LOST_REC_ID, CREATE_DATE, CREATE_USER, UPDATE_USER, UPDATE_DATE, "SYN_STATE"};
        // Completes the drop and truncate statements inherited from BaseDao by appending this
        // table's name and a terminator.
        this.dropSql = this.dropSql + this.tableName + ";";
        this.truncateSql = this.truncateSql + this.tableName + ";";
        this.database = mDB;
    }

    @Override
    protected long delete(BaseEntity row) {
        return 0;
    }

    @Override
    protected long update(BaseEntity row) {
        return 0;
    }

    @Override
    protected long insert(BaseEntity row) {
        // Only EquipLostMobileRec rows are accepted; any other BaseEntity fails the cast with a
        // ClassCastException.
        EquipLostMobileRec obj = (EquipLostMobileRec) row;
        ContentValues value = new ContentValues();
        value.put(EQUIP_LOST_MOBILE_REC_ID, obj.id);
        value.put(CODE, obj.code);
        value.put(EQUIP_ID, obj.equipId);
        value.put(STOCK_ID, obj.stockId);
        value.put(STOCK_CODE, obj.stockCode);
        value.put(RECORD_STATUS, obj.recordStatus);
        value.put(REPORT_STAFF_ID, obj.reportStaffId);
        value.put(LAST_ARISING_SALES_DATE, obj.lastArisingSalesDate);
        value.put(LOST_DATE, obj.lostDate);
        value.put(EQUIP_LOST_REC_ID, obj.equipLostRecId);
        value.put(CREATE_USER, obj.createUser);
        value.put(CREATE_DATE, obj.createDate);
        value.put(STOCK_NAME, obj.stockName);
        value.put(ADDRESS, obj.address);
        // The reason is always put, even when null, but the note below is put only when non-empty,
        // so an empty note leaves ADDITION_INFO out of the insert entirely.
        value.put(REASON, obj.getReason());
        if (!StringUtils.isEmpty(obj.getAdditionInfo())) {
            value.put(ADDITION_INFO, obj.getAdditionInfo());
        }
        return insert(null, value);
    }


    /**
     * Reads its filters from the Bundle; a missing int or long key reads as 0 and a missing string
     * as null, so an empty Bundle means no shop or staff filter, record status 0 and no paging.
     * Returns null when no row matches, otherwise a list whose count is set only when the count
     * query runs.
     */
    public EquipLostRecordList searchRecords(Bundle bundle) {
        EquipLostRecordList result = null;
        EquipLostDto dto;

        int page = bundle.getInt("page");
        // The "getTotalPage" value acts as a flag: only the value 1 makes the method build and run
        // the count query.
        int totalPage = bundle.getInt("getTotalPage");
        long staffId = bundle.getLong("staffId");
        int shopId = bundle.getInt("shopId");
        int recordStatus = bundle.getInt("recordStatus");
        String cusName = bundle.getString("cusName");
        StringBuffer countSql = new StringBuffer();
        ArrayList<String> countParams = new ArrayList<String>();
        StringBuffer sql = new StringBuffer();
        ArrayList<String> params = new ArrayList<String>();
        sql.append("	SELECT	");
        sql.append("	    ELMR.EQUIP_LOST_MOBILE_REC_ID AS EQUIP_LOST_MOBILE_REC_ID,	");
        sql.append("	    ELMR.LOST_DATE                     AS LOST_DATE,	");
        sql.append("	    ELMR.EQUIP_LOST_REC_ID AS EQUIP_LOST_REC_ID,	");
        sql.append("	    ELMR.RECORD_STATUS     AS RECORD_STATUS,	");
        sql.append("	    ELMR.EQUIP_ID          AS EQUIP_ID,	");
        sql.append("	    E.CODE             AS EQUIP_CODE,	");
        sql.append("	    SH.SHOP_ID		   AS SHOP_ID,	");
        sql.append("	    SH.SHOP_CODE	   AS SHOP_CODE,	");
        sql.append("	    SH.SHOP_NAME 	   AS SHOP_NAME,	");
        sql.append("	    C.CUSTOMER_ID      AS CUSTOMER_ID,	");
        sql.append("	    C.CUSTOMER_CODE    AS SHORT_CODE,	");
        sql.append("	    C.CUSTOMER_NAME    AS CUSTOMER_NAME,	");
        sql.append("	    C.ADDRESS          AS CUSTOMER_ADDRESS,	");
        sql.append("	    C.MOBIPHONE			   AS CUSTOMER_PHONE,	");
        sql.append("	    ST.STAFF_ID      AS STAFF_ID,	");
        sql.append("	    ST.STAFF_CODE      AS STAFF_CODE,	");
        sql.append("	    st.staff_name      AS STAFF_NAME	");
        sql.append("	FROM	");
        sql.append("	    EQUIP_LOST_MOBILE_REC ELMR	");
        sql.append("	LEFT JOIN	");
        sql.append("	    CUSTOMER C	");
        // STOCK_ID holds the customer id, so the customer is joined on it.
        sql.append("	        ON C.CUSTOMER_ID = ELMR.STOCK_ID	");
        sql.append("	LEFT JOIN	");
        sql.append("	    STAFF ST	");
        sql.append("	        ON ST.STAFF_ID = ELMR.REPORT_STAFF_ID	");
        // Only staff with STATUS 1 are joined; a record whose reporter is inactive still appears,
        // with null staff and shop columns, unless a staff or shop filter is set, which then drops
        // it.
        sql.append("	        AND ST.STATUS  = 1	");
        sql.append("	LEFT JOIN	");
        sql.append("	    SHOP SH	");
        sql.append("	        ON SH.SHOP_ID = ST.SHOP_ID	");
        sql.append("	LEFT JOIN	");
        sql.append("	    EQUIPMENT E	");
        sql.append("	        ON ELMR.EQUIP_ID = E.EQUIP_ID	");
        sql.append("	WHERE	");
        // An always-true condition, so every optional filter below can start with AND.
        sql.append("	    1        = 1	");
        // A shop or staff id of 0 or below, which includes a missing key, skips that filter. Every
        // bound value is added to both params and countParams so the count query, which wraps this
        // same SQL, gets the same arguments in the same order.
        if (shopId > 0) {
            sql.append("	    AND SH.SHOP_ID = ?	");
            params.add(String.valueOf(shopId));
            countParams.add(String.valueOf(shopId));
        }
        if (staffId > 0) {
            sql.append("	    AND ST.STAFF_ID = ?	");
            params.add(String.valueOf(staffId));
            countParams.add(String.valueOf(staffId));
        }
        // The record status filter is always applied; with no value in the Bundle it matches
        // status 0.
        sql.append("	    AND ELMR.RECORD_STATUS = ?	");
        params.add(String.valueOf(recordStatus));
        countParams.add(String.valueOf(recordStatus));

        if (!StringUtils.isEmpty(cusName)) {
            // The same "%keyword%" pattern is bound once for each of the four OR branches, so both
            // lists gain four equal entries in placeholder order. upper() on both sides makes the
            // match case-insensitive, and '^' is the LIKE escape character.
            String temp = StringUtils.toSearchKeyword(StringUtils.collapseSpaces(cusName));
            sql.append("	and ( upper(C.SHORT_CODE) like upper(?) escape '^'");
            params.add("%" + temp + "%");
            countParams.add("%" + temp + "%");
            sql.append("	or upper(C.NAME_TEXT) like upper(?) escape '^'");
            params.add("%" + temp + "%");
            countParams.add("%" + temp + "%");
            sql.append("	or upper(C.CUSTOMER_NAME) like upper(?) escape '^'");
            params.add("%" + temp + "%");
            countParams.add("%" + temp + "%");
            sql.append("	or upper(C.ADDRESS) like upper(?) escape '^') ");
            params.add("%" + temp + "%");
            countParams.add("%" + temp + "%");
        }
        sql.append("	ORDER BY	");
        sql.append("	    ELMR.RECORD_STATUS,	");
        sql.append("	    ELMR.LOST_DATE DESC,	");
        sql.append("	    SH.SHOP_CODE,	");
        sql.append("	    ST.STAFF_CODE,	");
        sql.append("	    C.CUSTOMER_CODE	");
        // A page of 0 or below returns every matching row with no limit.
        if (page > 0) {
            if (totalPage == 1) {
                // The count query wraps the SQL before limit and offset are appended, so it counts
                // all matching rows rather than one page; moving this after the append would cap
                // the total at 10.
                countSql.append("select count(*) as TOTAL_ROW from (");
                countSql.append(sql);
                countSql.append(")");
            }
            // Pages hold 10 rows: page 3 gives offset (3 - 1) * 10 = 20, which returns rows 21 to
            // 30.
            sql.append(" limit " + Integer.toString(10));
            sql.append(" offset " + Integer.toString((page - 1) * 10));
        }
        Cursor c = null;
        Cursor cTotal = null;

        try {
            c = rawQuery(sql.toString(), params);
            // The result object is created only when at least one row comes back, so an empty page
            // returns null and the total below is not stored.
            if (c != null && c.moveToFirst()) {
                result = new EquipLostRecordList();
                do {
                    dto = new EquipLostDto();
                    dto.readFromCursor(c);
                    result.getEquipLostRecords().add(dto);
                } while (c.moveToNext());
            }
            if (page > 0 && totalPage == 1) {
                cTotal = rawQuery(countSql.toString(), countParams);
                if (cTotal != null && result != null && cTotal.moveToFirst()) {
                    result.setCount(cTotal.getInt(0));
                }
            }
        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
            // The failure is logged and passed on to the caller; the finally block still closes
            // both cursors.
            throw ex;
        } finally {
            // Each cursor is closed in its own try so that a failure closing the first still lets
            // the second close.
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
            }
            try {
                if (cTotal != null) {
                    cTotal.close();
                }
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
            }
        }
        return result;
    }

    /**
     * Lay chi tiet bien ban mat/huy
     *
     * @param bundle
     * @return: EquipLostDto
     */
    public EquipLostDto getRecordDetail(Bundle bundle) {
        // The DTO and its equip field must be non-null, since the equipment id is read from them;
        // the same object is filled in and returned.
        EquipLostDto dto = (EquipLostDto) bundle
                .getSerializable("equipLostMobileDto");
        //Xac dinh thong tin thiet bi bao mat
        String sql;
        StringBuffer sqlObj = new StringBuffer();
        ArrayList<String> paramsObj = new ArrayList<String>();
        sqlObj.append("	SELECT	");
        sqlObj.append("	    EDR.EQUIP_DELIVERY_RECORD_ID AS EQUIP_DELIVERY_RECORD_ID,	");
        sqlObj.append("	    EDR.CONTRACT_NUMBER AS CONTRACT_NUMBER,	");
        sqlObj.append("	    EC.CODE AS EQUIP_CATEGORY_CODE,	");
        sqlObj.append("	    EG.CODE as EQUIP_GROUP_CODE,	");
        sqlObj.append("	    E.SERIAL AS EQUIP_SERIAL,	");
        sqlObj.append("	    E.MANUFACTURING_YEAR AS MANUFACTURING_YEAR,	");
        sqlObj.append("	    E.PRICE AS ORGINAL_PRICE,	");
        sqlObj.append("	    E.STATUS AS STATUS,	");
        sqlObj.append("	    E.USAGE_STATUS AS USAGE_STATUS,	");
        sqlObj.append("	    E.HEALTH_STATUS AS HEALTH_STATUS,	");
        sqlObj.append("	    E.TRADE_STATUS AS TRADE_STATUS,	");
        sqlObj.append("	    E.TRADE_TYPE AS TRADE_TYPE,	");
        sqlObj.append("	    E.LIQUIDATION_STATUS AS LIQUIDATION_STATUS	");
        sqlObj.append("	FROM	");
        // Equipment, group and category are joined through the WHERE conditions below, so
        // equipment without a matching group and category gives no row. Delivery data is
        // left-joined and may be null.
        sqlObj.append("	    EQUIPMENT E,	");
        sqlObj.append("	    EQUIP_GROUP EG,	");
        sqlObj.append("	    EQUIP_CATEGORY EC	");
        sqlObj.append("	    LEFT JOIN EQUIP_DELIVERY_REC_DTL EDRD	");
        sqlObj.append("	    ON EDRD.EQUIP_ID = E.EQUIP_ID	");
        sqlObj.append("	    LEFT JOIN EQUIP_DELIVERY_RECORD EDR	");
        sqlObj.append("	    ON EDR.EQUIP_DELIVERY_RECORD_ID = EDRD.EQUIP_DELIVERY_RECORD_ID	");
        sqlObj.append("	WHERE	");
        sqlObj.append("	    E.EQUIP_ID = ?	");
        paramsObj.add(String.valueOf(dto.equip.equipId));
        sqlObj.append("	    AND E.EQUIP_GROUP_ID = EG.EQUIP_GROUP_ID	");
        sqlObj.append("	    AND EG.equip_category_id = EC.equip_category_id	");
        sql = sqlObj.toString();
        Cursor c = null;
        try {
            c = rawQuery(sql, paramsObj);
            // Only the first row is read; when nothing matches, the DTO comes back with the values
            // it already had.
            if (c != null && c.moveToFirst()) {
                dto.readEquipFromCursor(c);
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    DebugLog.errorStackTrace("", e);
                }
            }
        }
        return dto;
    }

    /**
     * Them vao bien ban moi vao table
     *
     * @param row
     * @return: long
     */
    public long insertNewRecord(EquipLostMobileRec row) throws Exception {
        // The id comes from the sequence kept for this table, and the code is built from it, e.g.
        // id 57 gives "ELMR_57". Both values are written back into the caller's row before the
        // insert, whose result is returned.
        SequenceDao seq = new SequenceDao(database);
        long tmp = seq.getNextId(TABLE_NAME);
        row.id = tmp;
        row.code = ("ELMR_" + row.id);
        long rowId = insert(row);
        return rowId;
    }

    /**
     * Cap nhat trang thai
     *
     * @param dto
     * @return: int
     */
    public int updateStatus(EquipLostDto dto) {
        //update bang EQUIP_LOST_MOBILE_REC
        ContentValues value = new ContentValues();
        //RECORD_STATUS
        value.put(RECORD_STATUS, dto.recordStatus);
        //EQUIP_LOST_REC_ID
        value.put(EQUIP_LOST_REC_ID, dto.equipLostRecId);
        //UPDATE_USER
        value.put(UPDATE_USER, GlobalInfo.getInstance().getProfile().getStaff().getStaffCode());
        //UPDATE_DATE
        value.put(UPDATE_DATE,
                DateUtils.getCurrentDateTime());
        // The id is turned into a string only to serve as the bound argument for the WHERE
        // placeholder.
        return update(value, EQUIP_LOST_MOBILE_REC_ID + " = ?",
                new String[]{dto.equipLostMobileRecId + ""});
    }

    /**
     * Marks the record by setting RECORD_STATUS to 3 and keeps the row. The update user and date
     * are left unchanged. Any exception is logged and swallowed, and -1 is returned in that case.
     */
    public long markDeleted(String strId) {
        long success = -1;
        try {
            ContentValues value = new ContentValues();
            value.put(RECORD_STATUS, 3);
            success = update(value, EQUIP_LOST_MOBILE_REC_ID + " = ?",
                    new String[]{strId});
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
        }
        return success;
    }

}
