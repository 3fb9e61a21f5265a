/*
 * Reads and writes the per-invoice debt rows of a customer's debit (DEBIT_DETAIL_TEMP, set as
 * tableName) and builds the data for the payment screen. Three loaders cover unpaid sale orders,
 * cancelled orders and orders with receipts in APPROVED state 2. Each joins the debit's detail
 * rows to their payment rows, turns every result row into a DebitDetailItem, then reads the DEBIT
 * header totals into the same DebitPaymentData. savePayment takes such a DebitPaymentData after
 * the caller has marked items and set totals. It writes the receipt, its payment details, the
 * detail rows and the DEBIT totals, and returns one statement row per write, in the order the
 * writes happen.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.Debit;
import com.jalrolix.dmscore.model.DebitDetailTemp;
import com.jalrolix.dmscore.model.report.ArgumentData;
import com.jalrolix.dmscore.model.report.DebitDetailItem;
import com.jalrolix.dmscore.model.report.DebitPaymentData;
import com.jalrolix.dmscore.model.PaymentRequest;
import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.dto.view.payment.PaymentUpdateInfo;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class DebitDao extends BaseDao {

    /**
     * tableName is DEBIT_DETAIL_TEMP, because the DEBIT_DETAIL constant holds that name. The
     * create and drop SQL get the table name appended to the prefixes held by BaseDao.
     */
    public DebitDao(SQLiteDatabase mDB) {
        this.tableName = DEBIT_DETAIL;
        // The inherited columns array. SYN_STATE is given as a literal because no constant names
        // it.
        this.columns = new String[]{
                DEBIT_ID,
                DEBIT_DETAIL_TEMP_ID,
                FROM_OBJECT_ID,
                AMOUNT,
                DISCOUNT,
                TOTAL,
                TOTAL_PAY,
                REMAIN,
                FROM_OBJECT_NUMBER,
                INVOICE_NUMBER,
                DEBIT_DATE,
                TYPE,
                CREATE_DATE,
                DISCOUNT_AMOUNT,
                UPDATE_DATE,
                CREATE_USER,
                UPDATE_USER,
                SHOP_ID,
                CUSTOMER_ID,
                STAFF_ID ,
                ORDER_TYPE,
                ORDER_DATE,
                RETURN_DATE,
                "SYN_STATE"

        };
        this.createTableSql = this.createTableSql + this.tableName + ";";
        this.dropTableSql = this.dropTableSql + this.tableName + ";";
        this.database = mDB;
    }

    /**
     * Column names of DEBIT_DETAIL_TEMP, used both as ContentValues keys and as the names
     * CursorUtils reads by. DEBIT_DETAIL below holds the table name, not a column.
     */
    public static final String DEBIT_ID = "DEBIT_ID";
    public static final String DEBIT_DETAIL_TEMP_ID = "DEBIT_DETAIL_TEMP_ID";
    public static final String FROM_OBJECT_ID = "FROM_OBJECT_ID";
    public static final String AMOUNT = "AMOUNT";
    public static final String DISCOUNT = "DISCOUNT";
    public static final String TOTAL = "TOTAL";
    public static final String TOTAL_PAY = "TOTAL_PAY";
    public static final String REMAIN = "REMAIN";
    public static final String FROM_OBJECT_NUMBER = "FROM_OBJECT_NUMBER";
    public static final String INVOICE_NUMBER = "INVOICE_NUMBER";
    public static final String CREATE_DATE = "CREATE_DATE";
    public static final String UPDATE_DATE = "UPDATE_DATE";
    public static final String CREATE_USER = "CREATE_USER";
    public static final String UPDATE_USER = "UPDATE_USER";
    public static final String DEBIT_DETAIL = "DEBIT_DETAIL_TEMP";
    public static final String DISCOUNT_AMOUNT = "DISCOUNT_AMOUNT";

    public static final String DEBIT_DATE = "DEBIT_DATE";

    public static final String SHOP_ID = "SHOP_ID";
    public static final String CUSTOMER_ID = "CUSTOMER_ID";
    public static final String TYPE = "TYPE";
    public static final String STAFF_ID = "STAFF_ID";

    public static final String ORDER_TYPE = "ORDER_TYPE";
    public static final String ORDER_DATE = "ORDER_DATE";
    public static final String RETURN_DATE = "RETURN_DATE";

    /**
     * Leaves out DISCOUNT_AMOUNT, INVOICE_NUMBER, UPDATE_DATE, UPDATE_USER and SYN_STATE. An
     * insert leaves them to the column defaults, and update() keeps their stored values.
     */
    private ContentValues buildContentValues(DebitDetailTemp model) {
        ContentValues val = new ContentValues();
        // The casts choose the ContentValues.put overload: TOTAL_PAY goes in as an integer value,
        // while AMOUNT, DISCOUNT, TOTAL and REMAIN go in as reals.
        val.put(DEBIT_ID, (long) model.debitId);
        val.put(DEBIT_DETAIL_TEMP_ID, (long) model.debitDetailTempId);
        val.put(FROM_OBJECT_ID, model.fromObjectId);
        val.put(FROM_OBJECT_NUMBER, model.fromObjectNumber);
        val.put(AMOUNT, (double) model.amount);
        val.put(DISCOUNT, (double) model.discount);
        val.put(TOTAL, (double) model.total);
        val.put(TOTAL_PAY, (long) model.totalPay);
        val.put(REMAIN, (double) model.remain);
        val.put(CREATE_USER, model.createUser);
        val.put(CREATE_DATE, model.createDate);
        val.put(DEBIT_DATE, model.debitDate);
        val.put(SHOP_ID, model.shopId);
        val.put(CUSTOMER_ID, model.customerId);
        val.put(TYPE, model.type);
        val.put(STAFF_ID, model.staffId);
        val.put(ORDER_TYPE, model.orderType);
        val.put(ORDER_DATE, model.orderDate);
        val.put(RETURN_DATE, model.returnDate);

        return val;
    }

    /**
     * cap nhat tong tien da thanh toan
     *
     * @param model
     * @return -1/ so dong cap nhat
     */
    public int updatePayment(DebitDetailTemp model) {
        // Writes only the payment columns and the audit columns, so every other stored value of
        // the row stays as it is.
        ContentValues values = new ContentValues();
        values.put(TOTAL_PAY, (long) model.totalPay);
        values.put(REMAIN, (double) model.remain);
        values.put(DISCOUNT_AMOUNT, model.discountAmount);
        values.put(UPDATE_DATE, DateUtils.now());
        // Appending "" turns the staff code into a String for the UPDATE_USER value.
        values.put(UPDATE_USER, GlobalInfo.getInstance().getProfile().getStaff().getStaffCode() + "");

        String[] params = {model.debitDetailTempId + ""};
        // Matches one detail row by its id. clearFlaggedPayments reads a -1 from here as a failed
        // update and stops.
        return update(values, DEBIT_DETAIL_TEMP_ID + " = ?", params);
    }

    /**
     * Unlike updatePayment, this writes DISCOUNT instead of DISCOUNT_AMOUNT, and it stores REMAIN
     * as a whole number.
     */
    public int updatePaymentSummary(PaymentUpdateInfo model) {
        // Also keys on DEBIT_DETAIL_TEMP_ID and touches only these five columns.
        ContentValues values = new ContentValues();
        values.put(TOTAL_PAY, (long) model.totalPay);
        values.put(REMAIN, (long) model.remain);
        values.put(DISCOUNT, (long) model.discount);
        values.put(UPDATE_DATE, DateUtils.now());
        values.put(UPDATE_USER, GlobalInfo.getInstance().getProfile().getStaff().getStaffCode() + "");

        String[] params = {model.debitDetailTempId + ""};
        return update(values, DEBIT_DETAIL_TEMP_ID + " = ?", params);
    }

    public long deleteEntity(BaseEntity entity) {
        // The entity must be a Debit, not a DebitDetailTemp; any other type throws
        // ClassCastException. All detail rows of that debit are deleted.
        Debit deleteInvoice = (Debit) entity;
        // Deletes by DEBIT_ID, so the returned count covers every detail row of that debit.
        String[] params = {String.valueOf(deleteInvoice.debitId)};
        return delete(DEBIT_ID + " = ?", params);
    }

    @Override
    public long insert(BaseEntity entity) {
        // Any entity other than a DebitDetailTemp throws ClassCastException here.
        DebitDetailTemp model = (DebitDetailTemp) entity;
        ContentValues value = buildContentValues(model);
        return insert(null, value);
    }

    @Override
    public long update(BaseEntity entity) {
        // Same cast rule as insert. The whole buildContentValues set is written, so whatever the
        // model holds in those fields replaces the stored values.
        DebitDetailTemp model = (DebitDetailTemp) entity;
        ContentValues values = buildContentValues(model);
        // Matches on DEBIT_DETAIL_TEMP_ID, so only that one detail row gets these values.
        String[] params = {model.debitDetailTempId + ""};
        return update(values, DEBIT_DETAIL_TEMP_ID + " = ?", params);
    }

    public int removeByDebitId(String debitId) {
        // Removes the same rows as deleteEntity, but takes the id as text and returns the deleted
        // count as an int.
        String[] params = {debitId};
        return delete(DEBIT_ID + " = ?", params);
    }

    /**
     * Removes only the one detail row with this id. removeByDebitId removes all rows of a debit.
     */
    public int removeByDetailTempId(String detailTempId) {
        String[] params = {detailTempId};
        return delete(DEBIT_DETAIL_TEMP_ID + " = ?", params);
    }

    /**
     * Returns the first matching row, or null when none matches. Errors are logged and rethrown.
     */
    public DebitDetailTemp findByFromObjectId(long fromObjectId) throws Exception {
        Cursor c = null;
        DebitDetailTemp debitDetailTmp = null;
        StringBuffer sql = new StringBuffer();

        // Reads the DEBIT_DETAIL table named in the SQL, not tableName. With limit 1 and no ORDER
        // BY, the row returned is whichever match the database yields first.
        sql.append("SELECT * from DEBIT_DETAIL where 1=1 and DEBIT_DETAIL.FROM_OBJECT_ID = ? limit 1");

        try {
            String[] params = {"" + fromObjectId};
            c = null;
            c = this.rawQuery(sql.toString(), params);
            if (c != null) {
                if (c.moveToNext()) {
                    debitDetailTmp = mapCursorToDetail(c);
                }
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            if (c != null) {
                try {
                    // A failure while closing is only logged, so it neither replaces the result
                    // nor hides an exception that was already thrown.
                    c.close();
                } catch (Exception ex) {
                    DebugLog.errorStackTrace("", ex);
                }
            }
        }

        return debitDetailTmp;
    }

    /**
     * Loads the detail rows of one debit created since the cycle bound below whose sale orders
     * have a receipt with APPROVED = 2, one item per payment row, and then the DEBIT header
     * totals. No reordering is done here.
     */
    public DebitPaymentData loadRefusedPayments(long debitId) throws Exception {
        StringBuffer sql = new StringBuffer();
        Cursor c = null;
        DebitPaymentData data = null;

        // getCycleAt is given today in yyyy-MM-dd form.
        String currentDate = DateUtils.formatNow("yyyy-MM-dd");
        ExceptionDayDao exDayDao = new ExceptionDayDao(this.database);
        // Lower bound for CREATE_DATE. It is the beginDate of the cycle that ExceptionDayDao
        // returns for today with offset -1.
        String fromDate = exDayDao.getCycleAt(currentDate, -1).beginDate;
        String createdDate = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");

        // The inner JOIN keeps only orders that have at least one payment on a PAY_RECEIVED_TEMP
        // row with APPROVED = 2. Payment details with status -1 are skipped. substr(..., 1, 10)
        // compares only the yyyy-MM-dd part, so a time suffix on either value does not matter.
        sql.append("SELECT * ")
                .append("FROM   (SELECT DD.DEBIT_DETAIL_TEMP_ID, ")
                .append("               DD.FROM_OBJECT_NUMBER AS ORDER_NUMBER, ")
                .append("               DD.FROM_OBJECT_ID AS SALE_ORDER_ID, ")
                .append("               STRFTIME('%d/%m/%Y', DD.ORDER_DATE) AS ORDER_DATE, ")
                .append("               STRFTIME('%d/%m/%Y', DD.RETURN_DATE)  AS RETURN_DATE, ")
                .append("               STRFTIME('%d/%m/%Y', DD.DEBIT_DATE)  AS DEBIT_DATE, ")
                .append("               DD.TOTAL, ")
                .append("               DD.TOTAL_PAY, ")
                .append("               DD.DEBIT_DATE AS SORT_DEBIT, ")
                .append("               DD.REMAIN, ")
                .append("               DD.DISCOUNT_AMOUNT, ")
                .append("               DD.DISCOUNT, ")
                .append("               DD.CREATE_USER, ")
                .append("               (CASE WHEN DD.REMAIN < 0 THEN 1 ELSE 0 END) AS NOTPAID ")
                .append("        FROM   DEBIT_DETAIL_TEMP DD, ")
                .append("               DEBIT DB ")
                .append("        WHERE  DD.DEBIT_ID = DB.DEBIT_ID ")
                .append("               AND substr(DD.CREATE_DATE, 1, 10) >= substr(?, 1, 10)")
                .append("               AND DD.DEBIT_ID = ? ) D_D ")

                .append("        JOIN (SELECT PAY_RECEIVED_NUMBER, PR.RECEIPT_TYPE AS RECEIPT_TYPE,")
                .append("                         PD.FOR_OBJECT_ID  AS SALE_ORDER_ID, ")
                .append("                         STRFTIME('%d/%m/%Y', MAX(PD.PAY_DATE)) AS PAY_DATE, PD.discount as PAYMENT_DISCOUNT, ")
                .append("                         PD.payment_detail_id  as PAYMENT_DETAIL_ID,   ")
                .append("                         PD.amount  as AMOUNT   ")
                .append("                  FROM   PAYMENT_DETAIL_TEMP PD, ")
                .append("                         PAY_RECEIVED_TEMP PR ")
                .append("                  WHERE  PD.PAY_RECEIVED_ID = PR.PAY_RECEIVED_ID ")
                .append("                  AND    PR.APPROVED = 2 ")
                .append("                  AND    PD.status != -1 ")
                .append("                  GROUP BY PD.PAYMENT_DETAIL_ID, PR.PAY_RECEIVED_ID) P_R ")
                .append("              ON D_D.SALE_ORDER_ID = P_R.SALE_ORDER_ID ")
                .append("              where 1=1 ")
                .append("ORDER  BY date(SORT_DEBIT), ")
                .append("          REMAIN DESC ");

        // The order matches the placeholders: fromDate for the CREATE_DATE bound, then the debit
        // id.
        String[] params = {fromDate, debitId + ""};
        try {
            c = null;
            c = this.rawQuery(sql.toString(), params);
            if (c != null) {
                // data stays null when queryCursor returns null, and the DEBIT header below is
                // then not read. So callers get null instead of an empty result.
                data = new DebitPaymentData();

                // A detail row with several matching payments gives several items for the same
                // detail. Nothing here merges them.
                if (c.moveToFirst()) {
                    do {
                        DebitDetailItem itm = new DebitDetailItem();
                        itm.loadFromCursor(c);
                        data.items.add(itm);
                    }
                    while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("getPaymentDetailRefused", e);
            throw e;
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ex) {
                    DebugLog.errorStackTrace("", ex);
                }
            }
        }

        // The header comes from a second query, which runs after the first cursor is closed.
        sql = new StringBuffer();
        sql.append("SELECT * FROM DEBIT WHERE DEBIT_ID = ? ");
        String[] debitParams = {debitId + ""};

        try {
            c = this.rawQuery(sql.toString(), debitParams);
            if (c != null && c.moveToFirst() && data != null) {
                // Header totals from DEBIT fill data.debit only when both the debit row and data
                // exist.
                data.debit.debitId = CursorUtils.getLong(c, "DEBIT_ID");
                data.debit.totalPay = CursorUtils.getLong(c, "TOTAL_PAY");
                data.debit.totalDebit = CursorUtils.getLong(c, "TOTAL_DEBIT");
                data.debit.totalDiscount = CursorUtils.getLong(c, "TOTAL_DISCOUNT");
            }
        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
            throw ex;
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ex) {
                    DebugLog.errorStackTrace("", ex);
                }
            }
        }
        // Null only when rawQuery returned null. Otherwise items may be empty, and the header
        // stays unset when no DEBIT row exists.
        return data;
    }

    /**
     * Every amount is read as long. Shop, customer, staff, order and return fields are not mapped.
     */
    DebitDetailTemp mapCursorToDetail(Cursor c) {
        DebitDetailTemp result = new DebitDetailTemp();

        // Every field is read by column name, so the mapping works with SELECT * whatever the
        // column order.
        result.debitId = CursorUtils.getLong(c, DEBIT_ID);
        result.debitDetailTempId = CursorUtils.getLong(c, DEBIT_DETAIL_TEMP_ID);
        result.fromObjectId = CursorUtils.getLong(c, FROM_OBJECT_ID);
        result.amount = CursorUtils.getLong(c, AMOUNT);
        result.discount = CursorUtils.getLong(c, DISCOUNT);
        result.total = CursorUtils.getLong(c, TOTAL);
        result.totalPay = CursorUtils.getLong(c, TOTAL_PAY);
        result.discountAmount = CursorUtils.getLong(c, DISCOUNT_AMOUNT);
        result.remain = CursorUtils.getLong(c, REMAIN);
        result.fromObjectNumber = CursorUtils.getString(c, FROM_OBJECT_NUMBER);
        result.invoiceNumber = CursorUtils.getLong(c, INVOICE_NUMBER);
        result.createDate = CursorUtils.getString(c, CREATE_DATE);
        result.createUser = CursorUtils.getString(c, CREATE_USER);
        result.debitDate = CursorUtils.getString(c, DEBIT_DATE);
        result.type = CursorUtils.getInt(c, TYPE);

        return result;
    }

    /**
     * Same as insert(BaseEntity), without the cast.
     */
    public long insertDetail(DebitDetailTemp debitDetailTemp) {
        return insert(null, buildContentValues(debitDetailTemp));
    }

    /**
     * Lay thong tin tat ca hoa don cong no.
     *
     * @return
     * @throws Exception
     */
    public DebitPaymentData loadUnpaidSaleOrders(long debitId) throws Exception {

        // Runs the query, adds one extra item for each order that has a pay date and REMAIN above
        // 0, reads the DEBIT header, and finally moves paid or settled rows to the end.
        StringBuffer sql = new StringBuffer();
        Cursor c = null;
        DebitPaymentData data = null;

        String currentDate = DateUtils.formatNow("yyyy-MM-dd");
        ExceptionDayDao exDayDao = new ExceptionDayDao(this.database);
        // Same CREATE_DATE lower bound as in loadRefusedPayments.
        String fromDate = exDayDao.getCycleAt(currentDate, -1).beginDate;
        // The LEFT JOIN keeps 'SO' orders with REMAIN >= 0 even when they have no payment.
        // PAY_DATE is then null for that row. ORDER_DATE_2 keeps the raw date for sorting, because
        // the dd-MM-yyyy ORDER_DATE would not sort by date.
        sql.append("SELECT * ")
                .append("FROM   (SELECT DD.DEBIT_DETAIL_TEMP_ID, ")
                .append("               DD.FROM_OBJECT_NUMBER AS ORDER_NUMBER, ")
                .append("               DD.FROM_OBJECT_ID AS SALE_ORDER_ID, ")
                .append("               STRFTIME('%d-%m-%Y', DD.ORDER_DATE) AS ORDER_DATE, ")
                .append("               DD.ORDER_DATE                       AS ORDER_DATE_2, ")
                .append("               DD.TOTAL, ")
                .append("               DD.DEBIT_ID, ")
                .append("               DD.TOTAL_PAY, ")
                .append("               DD.REMAIN, ")
                .append("               DD.DISCOUNT_AMOUNT, ")
                .append("               DD.DISCOUNT, ")
                .append("               DD.FROM_OBJECT_ID ")
                .append("        FROM   DEBIT_DETAIL_TEMP DD, ")
                .append("               DEBIT DB ")
                .append("        WHERE  DD.DEBIT_ID = DB.DEBIT_ID ")
                .append("               AND DD.REMAIN >= 0 ")
                .append("               AND DD.ORDER_TYPE IN ('SO') ")
                .append("               AND substr(DD.CREATE_DATE, 1 , 10) >= substr(?, 1, 10) ")
                .append("               AND DD.DEBIT_ID = ?) D_D  LEFT JOIN ")
                .append("       (SELECT PAY_RECEIVED_NUMBER, PD.PAYMENT_DETAIL_ID AS PAYMENT_DETAIL_ID, ")
                .append("       \t\t\t      PD.AMOUNT AS PAY_AMOUNT, ")
                .append("       \t\t\t      PD.DISCOUNT AS PAYMENT_DISCOUNT, ")
                .append("                         PD.FOR_OBJECT_ID  AS JOIN_COLUMN, ")
                .append("                         STRFTIME('%d/%m/%Y', MAX(PD.PAY_DATE)) AS PAY_DATE ")
                .append("                  FROM   PAYMENT_DETAIL_TEMP PD, ")
                .append("                         PAY_RECEIVED_TEMP PR ")
                .append("                  WHERE  PD.PAY_RECEIVED_ID = PR.PAY_RECEIVED_ID ")
                .append("                  AND PD.status != -1 ")
                .append("                  GROUP  BY PAYMENT_DETAIL_ID) P_R ")
                .append("              ON D_D.SALE_ORDER_ID = P_R.JOIN_COLUMN ")
                .append("ORDER  BY ORDER_DATE_2 , ")
                .append("         PAY_DATE , ")
                .append("          REMAIN DESC ");

        // fromDate binds the CREATE_DATE bound, and the debit id binds the DD.DEBIT_ID filter.
        String[] params = {fromDate, "" + debitId};
        // Holds the detail ids already seen. The LEFT JOIN returns one row per payment, so an
        // order paid twice shows up twice but must still get only one extra item.
        ArrayList<Long> listDetailEvaluateDraf = new ArrayList<Long>();
        try {
            c = null;
            c = this.rawQuery(sql.toString(), params);
            if (c != null) {
                data = new DebitPaymentData();

                // moveToFirst with do-while visits every row once and does nothing on an empty
                // cursor.
                if (c.moveToFirst()) {
                    do {
                        DebitDetailItem itm = new DebitDetailItem();
                        itm.loadFromCursor(c);
                        data.items.add(itm);
                        //add record thanh toan hoa don
                        if (!listDetailEvaluateDraf.contains(itm.detail.debitDetailTempId)) {
                            listDetailEvaluateDraf.add(itm.detail.debitDetailTempId);
                            // Example: an order with REMAIN 500 and one payment gives two items.
                            // The first is the payment row with its pay date, which the reordering
                            // below moves to the end. The second is an extra item that is given
                            // only the detail. Both share one DebitDetailTemp object, so a change
                            // made through one is seen through the other.
                            if (itm.detail.remain > 0 && !StringUtils.isEmpty(itm.payDate)) {
                                DebitDetailItem itmPaid = new DebitDetailItem();
                                itmPaid.detail = itm.detail;
                                data.items.add(itmPaid);
                            }
                        }

                    }
                    while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ex) {
                    DebugLog.errorStackTrace("", ex);
                }
            }
        }

        sql = new StringBuffer();
        sql.append("SELECT * FROM DEBIT WHERE DEBIT_ID = ? ");
        String[] debitParams = {debitId + ""};

        try {
            c = null;
            c = this.rawQuery(sql.toString(), debitParams);

            // Copies the DEBIT header totals into data.debit. Nothing is copied when no DEBIT row
            // exists.
            if (c.moveToFirst()) {
                data.debit.debitId = CursorUtils.getLong(c, "DEBIT_ID");
                data.debit.totalPay = CursorUtils.getLong(c, "TOTAL_PAY");
                data.debit.totalDebit = CursorUtils.getLong(c, "TOTAL_DEBIT");
                data.debit.totalDiscount = CursorUtils.getLong(c, "TOTAL_DISCOUNT");
            }
        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
            throw ex;
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ex) {
                    DebugLog.errorStackTrace("", ex);
                }
            }
        }
        // sap xep lai: dua cac dong da co ngay thanh toan hoac het no xuong cuoi danh sach
        int size = data.items.size();
        // Moves every row that has a pay date or REMAIN of 0 to the end and keeps the relative
        // order inside both groups. Shrinking size stops a moved row from being checked again, and
        // i-- re-reads the index that the removal shifted. Example: [A paid, B, C paid] becomes
        // [B, C, A] and then [B, A, C].
        for (int i = 0; i < size; i++) {
            if (!StringUtils.isEmpty(data.items.get(i).payDate) || data.items.get(i).detail.remain == 0) {
                DebitDetailItem item = data.items.get(i);
                data.items.remove(i);
                i--;
                size--;
                data.items.add(item);
            }
        }
        return data;
    }

    /**
     * Loads the 'CO' detail rows of one debit with their payments, reads the DEBIT header, and
     * moves paid or settled rows to the end. It returns null when rawQuery returns null.
     */
    public DebitPaymentData loadCancelledOrders(long debitId) {
        StringBuffer sql = new StringBuffer();
        Cursor c = null;

        DebitPaymentData data = null;
        String createdDate = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");

        // Only 'CO' rows with a negative TOTAL are included. SORTREMAIN puts rows with REMAIN of 0
        // after the others. PAY_DATE here comes from the receipt's create_date, not from
        // PD.PAY_DATE. Unlike the other loaders there is no CREATE_DATE lower bound.
        sql.append("SELECT * ")
                .append("FROM   (SELECT DD.DEBIT_DETAIL_TEMP_ID, ")
                .append("               DD.FROM_OBJECT_NUMBER AS ORDER_NUMBER, ")
                .append("               DD.FROM_OBJECT_ID AS SALE_ORDER_ID, ")
                .append("               DD.FROM_OBJECT_ID, ")
                .append("              \tSTRFTIME('%d-%m-%Y', DD.RETURN_DATE) AS RETURN_DATE, ")
                .append("              \tSTRFTIME('%d-%m-%Y', DD.ORDER_DATE) AS ORDER_DATE, ")
                .append("               DD.TOTAL, ")
                .append("               DD.DEBIT_ID, ")
                .append("               DD.TOTAL_PAY, ")
                .append("               DD.DEBIT_DATE AS SORT_DEBIT, ")
                .append("               DD.REMAIN, ")
                .append("               (CASE WHEN DD.REMAIN = 0 THEN 1 ELSE 0 END ) SORTREMAIN, ")
                .append("               DD.DISCOUNT_AMOUNT, ")
                .append("               DD.DISCOUNT, ")
                .append("               (CASE WHEN DD.REMAIN < 0 THEN 1 ELSE 0 END) AS NOTPAID ")
                .append("        FROM   DEBIT_DETAIL_TEMP DD, ")
                .append("               DEBIT DB ")
                .append("        WHERE  DD.DEBIT_ID = DB.DEBIT_ID ")
                .append("               AND DD.TOTAL < 0 ")
                .append("               AND DD.order_type in ('CO') ")
                .append("               AND DD.DEBIT_ID = ?) D_D ")
                .append("       LEFT JOIN (SELECT PAY_RECEIVED_NUMBER, PR.APPROVED AS APPROVED, ")
                .append("                         PD.FOR_OBJECT_ID  AS JOIN_COLUMN, ")
                .append("                         STRFTIME('%d/%m/%Y',PR.create_date) AS PAY_DATE, PD.amount as PAY_AMOUNT ")
                .append("                  FROM   PAYMENT_DETAIL_TEMP PD, ")
                .append("                         PAY_RECEIVED_TEMP PR ")
                .append("                  WHERE  PD.PAY_RECEIVED_ID = PR.PAY_RECEIVED_ID ")
                .append("                 \t\t  AND PD.status != -1 ")
                .append("                  GROUP  BY PD.PAYMENT_DETAIL_ID) P_R ")
                .append("              ON D_D.SALE_ORDER_ID = P_R.JOIN_COLUMN ")
                .append("ORDER  BY SORTREMAIN, SORT_DEBIT, ")
                .append("          REMAIN DESC ");


        // The only value binds DD.DEBIT_ID.
        String[] params = {debitId + ""};
        // Holds the detail ids already seen, as in loadUnpaidSaleOrders, so each detail gets at
        // most one extra item.
        ArrayList<Long> listDetailEvaluateDraf = new ArrayList<Long>();
        try {
            c = null;
            c = this.rawQuery(sql.toString(), params);
            if (c != null) {
                data = new DebitPaymentData();

                if (c.moveToFirst()) {
                    do {
                        DebitDetailItem itm = new DebitDetailItem();
                        itm.loadFromCursor(c);
                        data.items.add(itm);
                        // Same pattern as in loadUnpaidSaleOrders, but the extra item is added
                        // only when REMAIN is negative. Only TOTAL < 0 rows are selected here.
                        if (!listDetailEvaluateDraf.contains(itm.detail.debitDetailTempId)) {
                            listDetailEvaluateDraf.add(itm.detail.debitDetailTempId);
                            if (itm.detail.remain < 0 && !StringUtils.isEmpty(itm.payDate)) {
                                DebitDetailItem itmPaid = new DebitDetailItem();
                                itmPaid.detail = itm.detail;
                                data.items.add(itmPaid);
                            }
                        }
                    }
                    while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ex) {
                    DebugLog.errorStackTrace("", ex);
                }
            }
        }

        sql = new StringBuffer();
        sql.append("SELECT * FROM DEBIT WHERE DEBIT_ID = ? ");
        String[] debitParams = {debitId + ""};

        try {
            c = null;
            c = this.rawQuery(sql.toString(), debitParams);
            if (c != null && c.moveToFirst() && data != null) {
                data.debit.debitId = CursorUtils.getLong(c, "DEBIT_ID");
                data.debit.totalPay = CursorUtils.getLong(c, "TOTAL_PAY");
                data.debit.totalDebit = CursorUtils.getLong(c, "TOTAL_DEBIT");
                data.debit.totalDiscount = CursorUtils.getLong(c, "TOTAL_DISCOUNT");
            }
        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
            throw ex;
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ex) {
                    DebugLog.errorStackTrace("", ex);
                }
            }
        }
        // sap xep lai: dua cac dong da co ngay thanh toan hoac het no xuong cuoi danh sach
        if (data != null) {
            // Same reordering as in loadUnpaidSaleOrders. It is skipped when data is null.
            int size = data.items.size();
            for (int i = 0; i < size; i++) {
                if (!StringUtils.isEmpty(data.items.get(i).payDate) || data.items.get(i).detail.remain == 0) {
                    DebitDetailItem item = data.items.get(i);
                    data.items.remove(i);
                    i--;
                    size--;
                    data.items.add(item);
                }
            }
        }
        // Null when rawQuery returned null, because the header read and the reordering are skipped
        // in that case.
        return data;
    }

    public int clearFlaggedPayments(DebitPaymentData data) {
        // dat REMAIN = 0 cho cac dong duoc danh dau roi cap nhat, dung lai khi cap nhat loi
        int k = -1;
        for (int i = 0; i < data.items.size(); i++) {
            if (data.items.get(i).detail.flagged) {
                // REMAIN is set on the shared detail object before the write, so it stays 0 in
                // memory even when the update fails.
                data.items.get(i).detail.remain = 0;
                k = this.updatePayment(data.items.get(i).detail);
                // Stopping here means later flagged items are neither zeroed nor written.
                if (k == -1) {
                    break;
                }
            }
        }
        return k;
    }


    /** Each customer of the shop that owes money (DEBIT.TOTAL_DEBIT > 0), with its debit. */
    public ArrayList<ArgumentData> getCustomerDebits(long shopId) throws Exception {
        ArrayList<ArgumentData> list = new ArrayList<>();
        // DEBIT.OBJECT_ID is joined to the customer id, and shopId is bound as text.
        // Debit.loadFromCursor and the three customer fields all read from the same joined row.
        Cursor c = rawQuery("SELECT DEBIT.*, CUSTOMER.CUSTOMER_ID, CUSTOMER.CUSTOMER_CODE, CUSTOMER.CUSTOMER_NAME"
                + " FROM DEBIT JOIN CUSTOMER ON CUSTOMER.CUSTOMER_ID = DEBIT.OBJECT_ID"
                + " WHERE CUSTOMER.SHOP_ID = ? AND DEBIT.TOTAL_DEBIT > 0 ORDER BY CUSTOMER.CUSTOMER_CODE",
                new String[]{String.valueOf(shopId)});
        try {
            while (c.moveToNext()) {
                ArgumentData item = new ArgumentData();
                item.debit = new Debit();
                item.debit.loadFromCursor(c);
                item.customer = new Customer();
                item.customer.customerId = CursorUtils.getLong(c, "CUSTOMER_ID");
                item.customer.customerCode = CursorUtils.getString(c, "CUSTOMER_CODE");
                item.customer.customerName = CursorUtils.getString(c, "CUSTOMER_NAME");
                list.add(item);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The invoices of a debit (DEBIT_DETAIL), newest first. */
    public ArrayList<DebitDetailTemp> getDebitDetails(long debitId) throws Exception {
        ArrayList<DebitDetailTemp> list = new ArrayList<>();
        // Reads the DEBIT_DETAIL table named here, as findByFromObjectId does. CREATE_DATE is
        // sorted as text, so newest first holds only while dates are stored in a sortable form
        // such as yyyy-MM-dd HH:mm:ss.
        Cursor c = rawQuery("SELECT * FROM DEBIT_DETAIL WHERE DEBIT_ID = ? ORDER BY CREATE_DATE DESC",
                new String[]{String.valueOf(debitId)});
        try {
            while (c.moveToNext()) {
                list.add(mapCursorToDetail(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Codes 60 and 357: a receipt on the invoices (the rows the screen applied the amount to) or
     * a payment of the returns (the rows it marked returned, settled in full) of a debit. Writes
     * the PAY_RECEIVED_TEMP row, a PAYMENT_DETAIL_TEMP row per invoice, the invoices' paid and
     * remaining amounts and the debit's totals, and gives the statement rows that send them.
     */
    public ParamList savePayment(DebitPaymentData data, String receiptType) throws SqlException {
        SequenceDao ids = new SequenceDao(database);
        // request is the caller's object and is filled in place, so after the call the caller sees
        // the new id, the number and the defaults.
        PaymentRequest request = data.paymentRequest;
        String now = DateUtils.now();
        // The receipt id comes from SequenceDao, and the receipt number is the same value as text.
        request.payReceivedId = String.valueOf(ids.getNextId("PAY_RECEIVED_TEMP"));
        request.payReceivedNumber = request.payReceivedId;
        // A zero amount falls back to paidAmount. Example: amount 0 with paidAmount 200000 gives
        // 200000, while an amount of 150000 is kept as it is.
        request.amount = request.amount != 0 ? request.amount : request.paidAmount;
        // Staff, shop and create user come from the logged-in profile in GlobalInfo, not from the
        // request.
        request.staffId = String.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId());
        request.shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopId();
        request.receiptType = receiptType;
        // A null payment type becomes "0".
        request.paymentType = request.paymentType == null ? "0" : request.paymentType;
        request.createUser = GlobalInfo.getInstance().getProfile().getUserInfo().getUserCode();
        request.createDate = now;
        // Collects one statement row per write, in the order the writes happen.
        ParamList rows = new ParamList();
        PaymentDao payments = new PaymentDao(database);
        // values is taken from the request before insertPayReceived runs and becomes the
        // PAY_RECEIVED_TEMP statement row, so it carries the fields set above.
        ContentValues values = payments.toContentValues(request);
        payments.insertPayReceived(request);
        rows.add(buildRow(BaseEntity.ActionType.INSERT, "PAY_RECEIVED_TEMP", values, null, 0));
        for (DebitDetailItem item : data.items) {
            // Only items the screen applied an amount to, or marked returned, get a payment
            // detail. All other items are left untouched.
            if (!item.applied && !item.detail.isReturned) {
                continue;
            }
            values = new ContentValues();
            // Each payment detail takes its own id from the PAYMENT_DETAIL_TEMP sequence.
            values.put("PAYMENT_DETAIL_ID", ids.getNextId("PAYMENT_DETAIL_TEMP"));
            values.put("PAY_RECEIVED_ID", request.payReceivedId);
            values.put("FOR_OBJECT_ID", item.detail.fromObjectId);
            // An applied item pays its payment line. A returned item pays its whole REMAIN with
            // its discount amount negated. Example: a returned row with REMAIN 150 and
            // discountAmount 10 writes AMOUNT 150 and DISCOUNT -10. When an item is both applied
            // and returned, the payment line wins.
            values.put("AMOUNT", item.applied ? item.paymentLine.amount : item.detail.remain);
            values.put("DISCOUNT", item.applied ? item.paymentLine.discount : -item.detail.discountAmount);
            values.put("PAY_DATE", now);
            values.put("STATUS", 1);
            // Written through database directly, because PAYMENT_DETAIL_TEMP is not this DAO's
            // tableName.
            database.insert("PAYMENT_DETAIL_TEMP", null, values);
            rows.add(buildRow(BaseEntity.ActionType.INSERT, "PAYMENT_DETAIL_TEMP", values, null, 0));
            // REMAIN is cleared only after it was written as AMOUNT above. Clearing it earlier
            // would record a payment of 0.
            if (item.detail.isReturned) {
                item.detail.remain = 0;
            }
            // Writes the detail's TOTAL_PAY, REMAIN and DISCOUNT_AMOUNT as the caller and the
            // lines above left them.
            updatePayment(item.detail);
            rows.add(item.detail.toUpdateRequest());
        }
        values = new ContentValues();
        // The DEBIT totals are written exactly as the caller set them in data.debit. Nothing here
        // adds the new payment to them.
        values.put("TOTAL_PAY", (long) data.debit.totalPay);
        values.put("TOTAL_DEBIT", (long) data.debit.totalDebit);
        values.put("TOTAL_DISCOUNT", (long) data.debit.totalDiscount);
        database.update("DEBIT", values, "DEBIT_ID = ?", new String[]{String.valueOf(data.debit.debitId)});
        // The key makes this statement update only this debit. The rows end in write order: the
        // receipt, then for each item its payment detail and its detail update, then the debit.
        rows.add(buildRow(BaseEntity.ActionType.UPDATE, "DEBIT", values, "DEBIT_ID", data.debit.debitId));
        return rows;
    }

    /** A statement row of the values, updating the row whose keyColumn is key when keyColumn is given. */
    private static SqlRequest buildRow(BaseEntity.ActionType type, String table, ContentValues values, String keyColumn,
            long key) throws SqlException {
        SqlRequest row = new SqlRequest();
        row.put("type", type);
        row.put("tableName", table);
        ParamList params = new ParamList();
        // One parameter per key, in the order ContentValues iterates its keys, which need not be
        // the put order.
        for (String column : values.keySet()) {
            params.add(DialogUtils.createParam(column, values.get(column), null));
        }
        row.put("listParam", params);
        // Insert rows pass null here and get no where list.
        if (keyColumn != null) {
            ParamList where = new ParamList();
            where.add(DialogUtils.createParam(keyColumn, key, null));
            row.put("listWhereParam", where);
        }
        return row;
    }
}
