/*
 * Represents one PROMOTION_CUSTOMER_MAP row: the limits a promotion places on a shop or customer,
 * and how much of each limit has been received. readFromCursor loads three parallel limit and
 * counter sets: quantity, amount and num. An empty limit column is turned into the type's maximum
 * value, so a received-versus-max comparison always passes for it. buildSubtractRequest and
 * buildAddRequest each produce an UPDATE that touches only QUANTITY_RECEIVED on the row with
 * promotionCustomerMapId. The two differ only in the operation string they pass.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;

public class PromoFloor extends BaseEntity {

    public long promotionCustomerMapId;
    public long promotionShopMapId;
    public long shopId;
    public long customerId;
    public int customerTypeId;
    public int quantityMax;

    public String quantityMaxText;
    public int quantityReceived;
    public int quantityReceivedTotal;
    public int status;
    public int type;
    public String createUser;
    public String updateUser;
    public String createDate;
    public String updateDate;

    public double amountMax;
    public double amountReceived;
    public double amountReceivedTotal;
    public int numMax;
    private String amountMaxText;
    private String numMaxText;
    public int numReceived;
    public int numReceivedTotal;

    private int numOrderReceived;
    private int numOrderReceivedTotal;

    public PromoFloor() {
        // Registers the promotion customer map table name with BaseEntity.
        super(TableName.PROMOTION_CUSTOMER_MAP_TABLE);
    }

    /**
     * tao request tru KM
     */
    public SqlRequest buildSubtractRequest() {
        SqlRequest sqlRequest = new SqlRequest();
        try {
            sqlRequest.put("type", ActionType.UPDATE);
            sqlRequest.put("tableName", "PROMOTION_CUSTOMER_MAP");
            ParamList listParam = new ParamList();
            // The value is tagged with SqlFunction.OPERATION rather than sent as a plain literal,
            // so how the column changes is decided by the request layer's handling of that tag.
            // The amount and num counters are not adjusted.
            listParam.add(DialogUtils.createParam("QUANTITY_RECEIVED", "*-1", SqlFunction.OPERATION.toString()));

            sqlRequest.put("listParam", listParam);
            ParamList listWhereParam = new ParamList();
            listWhereParam.add(DialogUtils.createParam("PROMOTION_CUSTOMER_MAP_ID",
                    promotionCustomerMapId, null));
            sqlRequest.put("listWhereParam", listWhereParam);
        } catch (SqlException e) {
            DebugLog.warn("", CrashHandler.getStackTraceText(e));
        }
        return sqlRequest;
    }

    /**
     * Same request as buildSubtractRequest, with "*+1" as the operation string.
     */
    public SqlRequest buildAddRequest() {
        SqlRequest sqlRequest = new SqlRequest();
        try {
            sqlRequest.put("type", ActionType.UPDATE);
            sqlRequest.put("tableName", "PROMOTION_CUSTOMER_MAP");
            ParamList listParam = new ParamList();
            listParam.add(DialogUtils.createParam("QUANTITY_RECEIVED", "*+1", SqlFunction.OPERATION.toString()));
            sqlRequest.put("listParam", listParam);
            ParamList listWhereParam = new ParamList();
            listWhereParam.add(DialogUtils.createParam("PROMOTION_CUSTOMER_MAP_ID",
                    promotionCustomerMapId, null));
            sqlRequest.put("listWhereParam", listWhereParam);
        } catch (SqlException e) {
            DebugLog.warn("", CrashHandler.getStackTraceText(e));
        }
        return sqlRequest;
    }

    /**
     * @return the numOrderReceived
     */
    public int getNumOrderReceived() {
        return numOrderReceived;
    }

    /**
     * @param numOrderReceived the numOrderReceived to set
     */
    public void setNumOrderReceived(int numOrderReceived) {
        this.numOrderReceived = numOrderReceived;
    }

    /**
     * @return the numOrderReceivedTotal
     */
    public int getNumOrderReceivedTotal() {
        return numOrderReceivedTotal;
    }

    /**
     * @param numOrderReceivedTotal the numOrderReceivedTotal to set
     */
    public void setNumOrderReceivedTotal(int numOrderReceivedTotal) {
        this.numOrderReceivedTotal = numOrderReceivedTotal;
    }

    public void readFromCursor(final Cursor c) {
        // Missing columns fall back to -1 for ids, limits and per-row received counts, but to 0
        // for the *_TOTAL counts.
        promotionCustomerMapId = CursorUtils.getLong(c, "PROMOTION_CUSTOMER_MAP_ID", -1L);
        promotionShopMapId = CursorUtils.getLong(c, "PROMOTION_SHOP_MAP_ID", -1L);
        // SHOP_ID is read as an int and widened into the long field, so ids beyond the int range
        // would not survive this read.
        shopId = CursorUtils.getInt(c, "SHOP_ID", -1);
        customerId = CursorUtils.getLong(c, "CUSTOMER_ID", -1L);
        customerTypeId = CursorUtils.getInt(c, "CUSTOMER_TYPE_ID", -1);
        quantityMax = CursorUtils.getInt(c, "QUANTITY_MAX", -1);
        // an empty limit column means no limit
        quantityMaxText = CursorUtils.getString(c, "QUANTITY_MAX");
        if (StringUtils.isEmpty(quantityMaxText)) {
            quantityMax = Integer.MAX_VALUE;
        }
        quantityReceived = CursorUtils.getInt(c, "QUANTITY_RECEIVED", -1);
        quantityReceivedTotal = CursorUtils.getInt(c, "QUANTITY_RECEIVED_TOTAL", 0);
        status = CursorUtils.getInt(c, "STATUS", -1);
        type = CursorUtils.getInt(c, "TYPE", -1);

        createUser = CursorUtils.getString(c, "CREATE_USER");
        updateUser = CursorUtils.getString(c, "UPDATE_USER");
        createDate = CursorUtils.getString(c, "CREATE_DATE");
        updateDate = CursorUtils.getString(c, "UPDATE_DATE");
        // Same rule as quantity: an empty AMOUNT_MAX becomes Double.MAX_VALUE. A real 0 limit
        // stays 0, because its text is not empty.
        amountMax = CursorUtils.getDouble(c, "AMOUNT_MAX", -1.0);
        amountMaxText = CursorUtils.getString(c, "AMOUNT_MAX");
        if (StringUtils.isEmpty(amountMaxText)) {
            amountMax = Double.MAX_VALUE;
        }
        amountReceived = CursorUtils.getDouble(c, "AMOUNT_RECEIVED", -1.0);
        amountReceivedTotal = CursorUtils.getDouble(c, "AMOUNT_RECEIVED_TOTAL", 0);

        // An empty NUM_MAX becomes Integer.MAX_VALUE, following the same pattern as QUANTITY_MAX.
        numMax = CursorUtils.getInt(c, "NUM_MAX", -1);
        numMaxText = CursorUtils.getString(c, "NUM_MAX");
        if (StringUtils.isEmpty(numMaxText)) {
            numMax = Integer.MAX_VALUE;
        }
        numReceived = CursorUtils.getInt(c, "NUM_RECEIVED", -1);
        numReceivedTotal = CursorUtils.getInt(c, "NUM_RECEIVED_TOTAL", 0);
        // These two use the overload without an explicit default, so a missing value comes from
        // CursorUtils' own default and not from -1 or 0.
        setNumOrderReceived(CursorUtils.getInt(c, "NUM_ORDER_RECEIVED"));
        setNumOrderReceivedTotal(CursorUtils.getInt(c, "NUM_ORDER_RECEIVED_TOTAL"));
    }
}
