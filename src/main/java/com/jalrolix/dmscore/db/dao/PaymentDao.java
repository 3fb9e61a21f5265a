/*
 * Stores payment receipts in the PAY_RECEIVED_TEMP table of a SQLCipher database by turning a
 * PaymentRequest into column values and passing them to the insert, update and delete helpers
 * inherited from BaseDao. The constructor must run first, because it fills tableName, columns and
 * the count and delete statements that BaseDao works with. Update and delete match a row by
 * PAY_RECEIVED_ID, and countTodayRecords counts the current user's rows created on the current
 * day.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.PaymentRequest;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class PaymentDao extends BaseDao {

    /**
     * Holds the same name that the constructor assigns to tableName as a literal.
     */
    public static final String TEMP_TABLE_NAME = "PAY_RECEIVED_TEMP";
    public static final String PAY_RECEIVED_ID_COLUMN = "PAY_RECEIVED_ID";
    public static final String PAY_RECEIVED_NUMBER_COLUMN = "PAY_RECEIVED_NUMBER";
    public static final String AMOUNT_COLUMN = "AMOUNT";
    public static final String PAYMENT_TYPE_COLUMN = "PAYMENT_TYPE";
    public static final String SHOP_ID_COLUMN = "SHOP_ID";
    public static final String RECEIPT_TYPE_COLUMN = "RECEIPT_TYPE";
    public static final String CREATE_DATE_COLUMN = "CREATE_DATE";
    public static final String UPDATE_DATE_COLUMN = "UPDATE_DATE";
    public static final String CREATE_USER_COLUMN = "CREATE_USER";
    public static final String UPDATE_USER_COLUMN = "UPDATE_USER";
    public static final String TYPE_COLUMN = "TYPE";
    public static final String PAYMENT_STATUS_COLUMN = "PAYMENT_STATUS";
    public static final String PAYER_NAME_COLUMN = "PAYER_NAME";
    public static final String PAYER_ADDRESS_COLUMN = "PAYER_ADDRESS";
    public static final String PAYMENT_REASON_COLUMN = "PAYMENT_REASON";
    public static final String STAFF_ID_COLUMN = "STAFF_ID";


    /**
     * Appends the table name and a semicolon to whatever prefixes BaseDao put in countSql and
     * deleteSql. The columns array lists eleven names, while toContentValues also writes STAFF_ID,
     * CREATE_USER and CREATE_DATE.
     */
    public PaymentDao(SQLiteDatabase database) {
        tableName = "PAY_RECEIVED_TEMP";
        columns = new String[]{PAY_RECEIVED_ID_COLUMN, PAY_RECEIVED_NUMBER_COLUMN, AMOUNT_COLUMN, PAYMENT_TYPE_COLUMN,
                SHOP_ID_COLUMN, RECEIPT_TYPE_COLUMN, TYPE_COLUMN, PAYMENT_STATUS_COLUMN, PAYER_NAME_COLUMN, PAYER_ADDRESS_COLUMN
                , PAYMENT_REASON_COLUMN};
        countSql = countSql + tableName + ";";
        deleteSql = deleteSql + tableName + ";";
        this.database = database;
    }

    /**
     * Builds the row for both insert and update. Payer name, payer address and payment reason are
     * added only when they are non-null and non-empty. When one is empty, an update built from
     * these values does not name that column, and an insert leaves it at its table default.
     */
    ContentValues toContentValues(PaymentRequest payment) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(PAY_RECEIVED_ID_COLUMN, payment.payReceivedId);
        contentValues.put(PAY_RECEIVED_NUMBER_COLUMN, payment.payReceivedNumber);
        contentValues.put(AMOUNT_COLUMN, payment.amount);
        contentValues.put(PAYMENT_TYPE_COLUMN, payment.paymentType);
        contentValues.put(STAFF_ID_COLUMN, payment.staffId);
        contentValues.put(SHOP_ID_COLUMN, payment.shopId);
        // This puts STAFF_ID a second time with the same value; ContentValues keeps one entry per
        // key, so the row comes out the same.
        contentValues.put(STAFF_ID_COLUMN, payment.staffId);
        contentValues.put(RECEIPT_TYPE_COLUMN, payment.receiptType);
        contentValues.put(CREATE_USER_COLUMN, payment.createUser);
        contentValues.put(CREATE_DATE_COLUMN, payment.createDate);
        contentValues.put(TYPE_COLUMN, payment.type);
        contentValues.put(PAYMENT_STATUS_COLUMN, payment.paymentStatus);
        if (!StringUtils.isNullOrEmpty(payment.payerName)) {
            contentValues.put(PAYER_NAME_COLUMN, payment.payerName);
        }
        if (!StringUtils.isNullOrEmpty(payment.payerAddress)) {
            contentValues.put(PAYER_ADDRESS_COLUMN, payment.payerAddress);
        }
        if (!StringUtils.isNullOrEmpty(payment.paymentReason)) {
            contentValues.put(PAYMENT_REASON_COLUMN, payment.paymentReason);
        }
        return contentValues;
    }

    @Override
    public long delete(BaseEntity entity) {
        // The cast throws ClassCastException if any other BaseEntity subtype is passed in.
        PaymentRequest payment = (PaymentRequest) entity;
        String filter = PAY_RECEIVED_ID_COLUMN + " = ?";
        String[] filterArgs = {String.valueOf(payment.payReceivedId)};
        return delete(filter, filterArgs);
    }

    @Override
    public long insert(BaseEntity entity) {
        PaymentRequest payment = (PaymentRequest) entity;
        ContentValues contentValues = toContentValues(payment);
        return insert(null, contentValues);
    }

    @Override
    public long update(BaseEntity entity) {
        PaymentRequest payment = (PaymentRequest) entity;
        ContentValues content = toContentValues(payment);
        String filter = PAY_RECEIVED_ID_COLUMN + " = ?";
        // Joining the id with an empty string gives the same text as String.valueOf in delete, so
        // update and delete match the same row.
        String[] filterArgs = {payment.payReceivedId + ""};
        return update(content, filter, filterArgs);
    }

    /**
     * Deletes one PAY_RECEIVED row by id.
     */
    public int deleteById(String id) {
        // Takes the id already as text, so a caller holding only the string form can delete a row
        // without building a PaymentRequest.
        String filter = PAY_RECEIVED_ID_COLUMN + " = ?";
        String[] filterArgs = {id};
        return delete(filter, filterArgs);
    }

    public int countTodayRecords() {
        int totalRecords = 0;
        // SQLite's date() reduces CREATE_DATE to the same yyyy-MM-dd form, so comparing the two
        // selects every row created today at any time of day, as long as CREATE_DATE holds date
        // text that SQLite can parse.
        String toDayStr = DateUtils.getCurrentDate("yyyy-MM-dd");
        ArrayList<String> args = new ArrayList<>();
        String sql = "select count(*) as numPayReceived from PAY_RECEIVED_TEMP WHERE staff_id = ? AND date(CREATE_DATE) = ?";
        // This reads the logged-in user's id through the global profile chain with no null checks,
        // so a profile with user data must already be loaded.
        args.add(String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getId()));
        args.add(toDayStr);
        Cursor cursor = rawQuery(sql, args);
        try {
            if (cursor != null) {
                // count(*) always returns exactly one row, so the first row holds the total, and
                // it is 0 when no rows match.
                cursor.moveToFirst();
                totalRecords += CursorUtils.getInt(cursor, "numPayReceived");
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            // Rethrowing after logging lets the caller see the failure, and the finally block
            // still closes the cursor.
            throw e;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return totalRecords;
    }

    /**
     * Does the same mapping as insert(BaseEntity) but takes a PaymentRequest directly, so no cast
     * is needed.
     */
    public long insertPayReceived(PaymentRequest payment) {
        ContentValues initialValues = toContentValues(payment);
        return insert(null, initialValues);
    }
}
