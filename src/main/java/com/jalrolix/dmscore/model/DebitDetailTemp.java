/*
 * Models one temporary debit-detail row. It turns the row into SqlRequest maps for the
 * DEBIT_DETAIL_TEMP table, or fills itself from a query cursor. Each builder puts the action type,
 * the table name and a ParamList of column values under fixed keys. The insert-or-update and
 * update builders also add a ParamList under listWhereParam that matches on DEBIT_DETAIL_TEMP_ID.
 * The builders write different column sets: the insert writes the most, the insert-or-update a
 * subset, and the update only the payment columns plus audit columns. Each builder catches its
 * exception, logs it and returns whatever request was built so far.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.AliasMap;
import com.jalrolix.dmscore.util.CursorReader;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;

import java.io.Serializable;

public class DebitDetailTemp extends BaseEntity implements Serializable {

    /**
     * Fixed, so Java serialization treats instances written and read by compatible builds of this
     * class as the same version.
     */
    private static final long serialVersionUID = -5885382317573753993L;
    public long debitDetailTempId;
    public long debitId;
    public long fromObjectId;
    public String fromObjectNumber;
    /**
     * amount, discount, total and remain are doubles, while totalPay and discountAmount are longs;
     * each is passed to createParam in its own type.
     */
    public double amount;
    public double discount;
    public double total;
    public long totalPay;
    public long discountAmount;
    public double remain;
    public int status;
    public long invoiceId;
    public long invoiceNumber;
    public String createDate;
    public String createUser;
    public String debitDate;
    public int type;
    public long shopId;
    public long staffId;
    public long customerId;
    public long orderId;
    public String orderType;
    public String orderDate;
    public boolean isReturned;
    public long returnId;
    public String returnDate;

    public DebitDetailTemp() {
        // Binds the entity to the DEBIT_DETAIL_TEMP_TABLE name in BaseEntity; the request builders
        // still put the table name as a literal string.
        super(TableName.DEBIT_DETAIL_TEMP_TABLE);
    }

    /**
     * Builds an INSERT request. The numeric core columns are always written, even when zero. The
     * customer, shop and staff ids are added only when greater than zero, and each text column
     * only when not null or empty. For example, with customerId 0 and shopId 12 the insert carries
     * SHOP_ID but no CUSTOMER_ID.
     */
    public SqlRequest toInsertRequest() {
        SqlRequest sqlRequest = new SqlRequest();
        try {
            sqlRequest.put("type", BaseEntity.ActionType.INSERT);
            sqlRequest.put("tableName", "DEBIT_DETAIL_TEMP");
            ParamList listParam = new ParamList();
            listParam.add(
                    DialogUtils.createParam("DEBIT_DETAIL_TEMP_ID", debitDetailTempId,
                            null));
            listParam.add(DialogUtils.createParam("DEBIT_ID", debitId,
                    null));
            listParam.add(DialogUtils.createParam("FROM_OBJECT_ID", fromObjectId,
                    null));
            listParam.add(DialogUtils.createParam("FROM_OBJECT_NUMBER", fromObjectNumber,
                    null));
            listParam.add(DialogUtils.createParam("AMOUNT", amount,
                    null));
            listParam.add(DialogUtils.createParam("DISCOUNT", discount,
                    null));
            listParam.add(DialogUtils.createParam("TOTAL", total,
                    null));
            listParam.add(DialogUtils.createParam("TOTAL_PAY", totalPay,
                    null));
            listParam.add(DialogUtils.createParam("REMAIN", remain,
                    null));
                    listParam.add(DialogUtils.createParam("TYPE", type, null));
            listParam.add(DialogUtils.createParam("DISCOUNT_AMOUNT", discountAmount,
                    null));
            if (customerId > 0) {
                listParam.add(DialogUtils.createParam("CUSTOMER_ID", customerId, null));
            }
            if (shopId > 0) {
                listParam.add(DialogUtils.createParam("SHOP_ID", shopId, null));
            }
            if (staffId > 0) {
                listParam.add(DialogUtils.createParam("STAFF_ID", staffId, null));
            }
            if (!StringUtils.isNullOrEmpty(createUser)) {
                listParam.add(DialogUtils.createParam("CREATE_USER", createUser,
                        null));
            }
            if (!StringUtils.isNullOrEmpty(createDate)) {
                listParam.add(DialogUtils.createParam("CREATE_DATE", createDate,
                        null));
            }
            if (!StringUtils.isNullOrEmpty(debitDate)) {
                listParam.add(DialogUtils.createParam("DEBIT_DATE", debitDate,
                        null));
            }
            if (!StringUtils.isNullOrEmpty(orderType)) {
                listParam.add(DialogUtils.createParam("ORDER_TYPE", orderType,
                        null));
            }
            if (!StringUtils.isNullOrEmpty(orderDate)) {
                listParam.add(DialogUtils.createParam("ORDER_DATE", orderDate,
                        null));
            }
            if (!StringUtils.isNullOrEmpty(returnDate)) {
                listParam.add(DialogUtils.createParam("RETURN_DATE", returnDate,
                        null));
            }
            sqlRequest.put("listParam", listParam);
        } catch (SqlException e) {
            // A SqlException is only logged; the caller gets the request with whatever keys were
            // put before the failure, possibly without listParam.
            DebugLog.errorStackTrace("", e);
        }
        return sqlRequest;
    }

    /**
     * insert debit detail (insert or update)
     *
     * @return the sql request
     */
    public SqlRequest toInsertOrUpdateRequest() {
        SqlRequest sqlRequest = new SqlRequest();
        try {
            // Unlike toInsertRequest, this writes no customer, shop, order or return columns, and
            // STAFF_ID is the only optional id it adds.
            sqlRequest.put("type", BaseEntity.ActionType.INSERTORUPDATE);
            sqlRequest.put("tableName", "DEBIT_DETAIL_TEMP");
            ParamList listParam = new ParamList();
            listParam.add(
                    DialogUtils.createParam("DEBIT_DETAIL_TEMP_ID", debitDetailTempId,
                            null));
            listParam.add(DialogUtils.createParam("DEBIT_ID", debitId,
                    null));
            listParam.add(DialogUtils.createParam("FROM_OBJECT_ID", fromObjectId,
                    null));
            listParam.add(DialogUtils.createParam("FROM_OBJECT_NUMBER", fromObjectNumber,
                    null));
            listParam.add(DialogUtils.createParam("AMOUNT", amount,
                    null));
            listParam.add(DialogUtils.createParam("DISCOUNT", discount,
                    null));
            listParam.add(DialogUtils.createParam("TOTAL", total,
                    null));
            listParam.add(DialogUtils.createParam("TOTAL_PAY", totalPay,
                    null));
            listParam.add(DialogUtils.createParam("REMAIN", remain,
                    null));
                    listParam.add(DialogUtils.createParam("TYPE", type, null));
            listParam.add(DialogUtils.createParam("DISCOUNT_AMOUNT", discountAmount,
                    null));
            if (!StringUtils.isNullOrEmpty(createUser)) {
                listParam.add(DialogUtils.createParam("CREATE_USER", createUser,
                        null));
            }
            if (!StringUtils.isNullOrEmpty(createDate)) {
                listParam.add(DialogUtils.createParam("CREATE_DATE", createDate,
                        null));
            }
            if (!StringUtils.isNullOrEmpty(debitDate)) {
                listParam.add(DialogUtils.createParam("DEBIT_DATE", debitDate,
                        null));
            }
            if (staffId > 0) {
                listParam.add(DialogUtils.createParam("STAFF_ID", staffId, null));
            }

            sqlRequest.put("listParam", listParam);
            // for whereconditon
            ParamList listWhereParam = new ParamList();
            // The row is matched on DEBIT_DETAIL_TEMP_ID, the same value already written as a
            // column in listParam.
            listWhereParam.add(
                    DialogUtils.createParam("DEBIT_DETAIL_TEMP_ID",
                            debitDetailTempId, null));
            sqlRequest.put("listWhereParam", listWhereParam);
        } catch (SqlException e) {
            DebugLog.errorStackTrace("", e);
        }
        return sqlRequest;
    }

    /**
     * update debit detail
     *
     * @return the sql request
     */
    public SqlRequest toUpdateRequest() {
        SqlRequest sqlRequest = new SqlRequest();
        try {
            sqlRequest.put("type", BaseEntity.ActionType.UPDATE);
            sqlRequest.put("tableName", "DEBIT_DETAIL_TEMP");
            ParamList listParam = new ParamList();
            // Only the payment columns and the audit stamp are set; every other column of the
            // matched row is left as stored.
            listParam.add(DialogUtils.createParam("TOTAL_PAY", totalPay,
                    null));
            listParam.add(DialogUtils.createParam("REMAIN", remain,
                    null));
            listParam.add(DialogUtils.createParam("DISCOUNT_AMOUNT", discountAmount,
                    null));
            // Stamps the update with the device's current date-time and with the logged-in user's
            // code taken from the global profile.
            listParam.add(DialogUtils.createParam("UPDATE_DATE",
                    DateUtils.getCurrentDateTime(), null));
			listParam
                    .add(DialogUtils.createParam("UPDATE_USER", ""
                                    + GlobalInfo.getInstance().getProfile().getUserInfo()
                                    .getUserCode(),
                            null));
            sqlRequest.put("listParam", listParam);
            // for wherecondition
            ParamList listWhereParam = new ParamList();
            listWhereParam.add(
                    DialogUtils.createParam("DEBIT_DETAIL_TEMP_ID",
                            debitDetailTempId, null));
            sqlRequest.put("listWhereParam", listWhereParam);
        } catch (Exception e) {
            // Catches any Exception, not only SqlException, so a failure while reading the profile
            // is logged and the partly built request is returned.
            DebugLog.errorStackTrace("", e);
        }
        return sqlRequest;
    }

    /**
     * Fills this object from the current cursor row, resolving column names through the alias map.
     * It passes defaults of -1 for ids, 0 for amounts and the empty string for text. Fields it
     * does not read, such as status, shopId, customerId, invoiceId and the order fields, keep
     * their previous values.
     */
    public void loadFromCursor(Cursor cursor, AliasMap aliasMap) {
        CursorReader reader = new CursorReader(cursor, aliasMap);
        debitId = reader.getLong("DEBIT_ID", -1L);
        debitDetailTempId = reader.getLong("DEBIT_DETAIL_TEMP_ID", -1L);
        fromObjectId = reader.getLong("FROM_OBJECT_ID", -1L);
        // AMOUNT and DISCOUNT are read as longs and widened into the double fields, while TOTAL is
        // read directly as a double.
        amount = reader.getLong("AMOUNT", 0L);
        discount = reader.getLong("DISCOUNT", 0L);
        total = reader.getDouble("TOTAL", 0.0);
        totalPay = reader.getLong("TOTAL_PAY", 0L);
        discountAmount = reader.getLong("DISCOUNT_AMOUNT", 0L);
        remain = reader.getLong("REMAIN", 0L);
        invoiceNumber = reader.getLong("INVOICE_NUMBER", 0L);
        fromObjectNumber = reader.getString("FROM_OBJECT_NUMBER", "");
        createDate = reader.getString("CREATE_DATE", "");
        returnDate = reader.getString("RETURN_DATE", "");
        createUser = reader.getString("CREATE_USER", "");
        debitDate = reader.getString("DEBIT_DATE", "");
        type = reader.getInt("TYPE", 0);
        // STAFF_ID is read as an int and widened into the long field.
        staffId = reader.getInt("STAFF_ID", 0);
    }

    // marked for settling by DebitDao.clearFlaggedPayments
    public boolean flagged;
}
