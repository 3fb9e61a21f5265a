/*
 * Builds the two statements that replace a key-shop customer's levels. toDeleteByCustomerRequest
 * removes every KS_CUSTOMER_LEVEL row of ksCustomerId, and toInsertRequest adds one row for this
 * level. If both are sent, the delete must come first, or it also removes the new rows. Both
 * methods log a SqlException and return the request as built so far.
 */
package com.jalrolix.dmscore.model;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;

import java.io.Serializable;

/**
 * The level a key-shop customer registered for (KS_CUSTOMER_LEVEL): the amount registered and the
 * multiplier (KeyShopLevelRow shows a level with a multiplier as registered).
 */
public class CustomerLevelInfo implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public long ksCustomerLevelId;
    public long ksCustomerId;
    public long levelId;
    public long amountLevel;
    public int multiplier;
    public int minCount;

    /** The registered level as an insert of its KS_CUSTOMER_LEVEL row, the same row here and on the server. */
    public SqlRequest toInsertRequest() {
        SqlRequest sql = new SqlRequest();
        try {
            sql.put("type", BaseEntity.ActionType.INSERT);
            sql.put("tableName", "KS_CUSTOMER_LEVEL");
            ParamList params = new ParamList();
            params.add(DialogUtils.createParam("KS_CUSTOMER_LEVEL_ID", ksCustomerLevelId, null));
            params.add(DialogUtils.createParam("KS_CUSTOMER_ID", ksCustomerId, null));
            // levelId is written to the KS_LEVEL_ID column.
            params.add(DialogUtils.createParam("KS_LEVEL_ID", levelId, null));
            params.add(DialogUtils.createParam("AMOUNT_LEVEL", amountLevel, null));
            params.add(DialogUtils.createParam("MULTIPLIER", multiplier, null));
            sql.put("listParam", params);
        } catch (SqlException e) {
            DebugLog.errorStackTrace("", e);
        }
        return sql;
    }

    /** Removes the levels the key-shop customer registered before, here and on the server. */
    public SqlRequest toDeleteByCustomerRequest() {
        SqlRequest sql = new SqlRequest();
        try {
            sql.put("type", BaseEntity.ActionType.DELETE);
            sql.put("tableName", "KS_CUSTOMER_LEVEL");
            // The only condition is the customer id, so every level of that customer matches, not
            // just levelId.
            ParamList where = new ParamList();
            where.add(DialogUtils.createParam("KS_CUSTOMER_ID", ksCustomerId, null));
            sql.put("listWhereParam", where);
        } catch (SqlException e) {
            DebugLog.errorStackTrace("", e);
        }
        return sql;
    }

    @Override
    public Object clone() {
        try {
            // The copy is shallow, but all fields are primitives, so the clone shares nothing.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
