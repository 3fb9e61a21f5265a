/*
 * Reads and updates equipment delivery records in an encrypted SQLite database. The constructor
 * fills the table name, column list and statement prefixes kept by BaseDao. updateRecord writes a
 * new delivery status for one record. searchRecords joins records with their customer and shop,
 * applies filters taken from a Bundle, and returns one page of DeliveryContractInfo rows, with a
 * total row count when asked. Insert and delete return 0 without touching the database.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.DeliveryContractInfo;
import com.jalrolix.dmscore.model.RecordPage;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class EquipDeliveryRecordDao extends BaseDao {
    public static final String TABLE_NAME = "EQUIP_DELIVERY_RECORD";

    public static final String COLUMN_ID = "EQUIP_DELIVERY_RECORD_ID";
    public static final String COLUMN_CODE = "CODE";
    public static final String COLUMN_CONTRACT_NUMBER = "CONTRACT_NUMBER";
    public static final String COLUMN_RECORD_STATUS = "RECORD_STATUS";
    public static final String COLUMN_DELIVERY_STATUS = "DELIVERY_STATUS";
    public static final String COLUMN_APPROVE_DATE = "APPROVE_DATE";
    public static final String COLUMN_CONTRACT_CREATE_DATE = "CONTRACT_CREATE_DATE";
    public static final String COLUMN_UPDATE_DATE = "UPDATE_DATE";

    public EquipDeliveryRecordDao(SQLiteDatabase mDatabase) {
        tableName = TABLE_NAME;
        columns = new String[]{
                COLUMN_ID,
                COLUMN_CODE,
                COLUMN_CONTRACT_NUMBER,
                COLUMN_RECORD_STATUS,
                COLUMN_DELIVERY_STATUS,
                COLUMN_APPROVE_DATE,
                COLUMN_CONTRACT_CREATE_DATE,
                "SYN_STATE"
        };
        // Appends the table name and a closing semicolon to the DELETE and SELECT prefixes
        // inherited from BaseDao.
        deleteSql += tableName + ";";
        selectSql += tableName + ";";
        this.database = mDatabase;
    }


    /**
     * Only the delivery status and an UPDATE_DATE stamp from DateUtils.getCurrentDate() are
     * written. The cast throws ClassCastException for any entity that is not a
     * DeliveryContractInfo.
     */
    private ContentValues buildUpdateValues(BaseEntity entity) {
        DeliveryContractInfo deliveryInfo = (DeliveryContractInfo) entity;
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_DELIVERY_STATUS, deliveryInfo.deliveryStatus);
        contentValues.put(COLUMN_UPDATE_DATE, DateUtils.getCurrentDate());
        return contentValues;
    }

    protected long updateRecord(BaseEntity entity) {
        DeliveryContractInfo deliveryInfo = (DeliveryContractInfo) entity;
        ContentValues contentValues = buildUpdateValues(entity);
        // Matches one row by EQUIP_DELIVERY_RECORD_ID, with the id bound as a string argument.
        return update(contentValues, COLUMN_ID + " = ?", new String[]{String.valueOf(deliveryInfo.equipDeliveryRecordId)});
    }

    protected long insertRecord(BaseEntity entity) {
        return 0;
    }

    protected long deleteRecord(BaseEntity entity) {
        return 0;
    }

    public RecordPage searchRecords(Bundle bundle) {
        // Bundle.getInt returns 0 for a missing key, so an absent page, shopId or deliveryStatus
        // turns that feature off. The filters below apply only to values above 0, and page 0
        // returns every matching row unpaged.
        int page = bundle.getInt("page");
        int getTotalPage = bundle.getInt("getTotalPage");
        int shopId = bundle.getInt("shopId");
        int deliveryStatus = bundle.getInt("deliveryStatus");
        String customerName = bundle.getString("cusName");

        StringBuffer var = new StringBuffer();
        ArrayList<String> params = new ArrayList<String>();

        // The count query wraps the whole SELECT with all its placeholders. So every filter below
        // adds the same values to both lists, in the same order.
        StringBuffer varCount = new StringBuffer();
        ArrayList<String> paramsCount = new ArrayList<String>();

        var.append("	SELECT	");
        var.append("	    EDR.EQUIP_DELIVERY_RECORD_ID,	");
        var.append("	    SH.SHOP_CODE,	");
        var.append("	    SH.SHOP_ID,	");
        var.append("	    SH.SHOP_NAME,	");
        var.append("	    SH.DISTANCE_ORDER,	");
        var.append("	    CU.CUSTOMER_ID,	");
        var.append("	    CU.CUSTOMER_CODE,	");
        var.append("	    CU.SHORT_CODE,	");
        var.append("	    CU.CUSTOMER_NAME,	");
        var.append("	    CU.ADDRESS,	");
        var.append("	    CU.LAT,	");
        var.append("	    CU.LNG,	");
        var.append("	    EDR.CONTRACT_NUMBER,	");
        var.append("	    EDR.CONTRACT_CREATE_DATE,	");
        var.append("	    EDR.DELIVERY_STATUS,	");
        var.append("	    EDR.RECORD_STATUS,	");
        var.append("	    EDR.CREATE_FORM_DATE,	");
        var.append("	    EDR.CODE RECORD_CODE	"); // RECORD_CODE
        var.append("	FROM	");
        var.append("	    EQUIP_DELIVERY_RECORD EDR,	");
        var.append("	    CUSTOMER CU,	");
        var.append("	    SHOP SH	");
        var.append("	WHERE	");
        var.append("	    EDR.CUSTOMER_ID = CU.CUSTOMER_ID	");
        var.append("	    AND CU.SHOP_ID = SH.SHOP_ID	");

        //MAN HINH TIM KIEM
        if (shopId > 0) {
            var.append("	    AND CU.SHOP_ID = ?	");
            params.add(String.valueOf(shopId));
            paramsCount.add(String.valueOf(shopId));
        }

        // The text is normalized and passed through escapeLike before use in LIKE with '^' as the
        // escape character. The one pattern, wrapped in % on both sides, is bound four times: once
        // each for short code, name text, customer name and address. A match in any of the four is
        // enough.
        if (!StringUtils.isEmpty(customerName)) {
            customerName = StringUtils.escapeLike(StringUtils.normalize(customerName));
            var.append("	and ( upper(CU.SHORT_CODE) like upper(?) escape '^'");
            params.add("%" + customerName + "%");
            paramsCount.add("%" + customerName + "%");
            var.append("	or upper(CU.NAME_TEXT) like upper(?) escape '^'");
            params.add("%" + customerName + "%");
            paramsCount.add("%" + customerName + "%");
            var.append("	or upper(CU.CUSTOMER_NAME) like upper(?) escape '^'");
            params.add("%" + customerName + "%");
            paramsCount.add("%" + customerName + "%");
            var.append("	or upper(CU.ADDRESS) like upper(?) escape '^') ");
            params.add("%" + customerName + "%");
            paramsCount.add("%" + customerName + "%");
        }


        //CONDITION

        var.append("	    AND EDR.RECORD_STATUS = 2	");
        // Together with the RECORD_STATUS = 2 condition above, only nonzero delivery statuses are
        // listed. A positive deliveryStatus below narrows this to a single status.
        var.append("	    AND EDR.DELIVERY_STATUS <> 0 ");

        if (deliveryStatus > 0) {
            var.append("	    AND EDR.DELIVERY_STATUS = ?	");
            params.add(String.valueOf(deliveryStatus));
            paramsCount.add(String.valueOf(deliveryStatus));
        }

        var.append("	ORDER BY	");
        var.append("	    EDR.DELIVERY_STATUS,	"); //ORDER BY THEO DELIVERY_STATUS
        var.append("	    EDR.CONTRACT_CREATE_DATE DESC,	");
        var.append("	    SH.SHOP_CODE,	");
        var.append("	    CU.CUSTOMER_CODE	");

        if (page > 0) {
            // count query over the unpaged result, built before limit/offset are appended
            if (getTotalPage == 1) {
                // The count runs only when getTotalPage is exactly 1. The unpaged SELECT becomes a
                // subquery, and only its row count is read.
                varCount.append("select count(*) as TOTAL_ROW from (");
                varCount.append(var);
                varCount.append(")");
            }
            // Pages hold 10 rows: page 1 reads from offset 0, and page 3 reads from offset (3 - 1)
            // * 10 = 20.
            var.append(" limit " + Integer.toString(10));
            var.append(" offset " + Integer.toString((page - 1) * 10));
        }

        Cursor c = null;
        Cursor cTmp = null;
        // Stays null when the query returns no rows, so callers get null rather than an empty
        // page.
        RecordPage result = null;

        try {
            c = rawQuery(var.toString(), params);
            if (c != null && c.moveToFirst()) {
                result = new RecordPage();
                do {
                    DeliveryContractInfo deliveryInfo = new DeliveryContractInfo();

                    deliveryInfo.loadFromCursor(c);

                    result.getItems().add(deliveryInfo);
                } while (c.moveToNext());
            }

            if (page > 0 && getTotalPage == 1) {
                cTmp = rawQuery(varCount.toString(), paramsCount);
                // The total is stored only on a non-null result. For example, with 25 matches,
                // page 4 uses offset 30 and gets no rows, so null is returned even though the
                // count is 25.
                if (cTmp != null && result != null && cTmp.moveToFirst()) {
                    result.setTotalRow(cTmp.getInt(0));
                }
            }
        } catch (Exception e) {
            // Errors are logged and rethrown; the cursors are still closed in finally.
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            // Each cursor is closed in its own try, so a failure closing the first still lets the
            // second close.
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
            try {
                if (cTmp != null) {
                    cTmp.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }

        return result;
    }
}
