/*
 * Holds one KS_CUS_PRODUCT_REWARD row, a customer's reward quantity for one product in a
 * programme. readFromCursor loads the product identity, the target quantity and the quantity done.
 * buildUpdateRequest writes back only the done quantity and the update stamps, keyed on
 * ksCusProductRewardId.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;

public class KsCusProductRewardDto extends BaseEntity {

    private static final long serialVersionUID = 1L;

    public long ksCusProductRewardId;
    public long customerId;
    public long ksId;
    public int productId;
    public String productCode;
    public String productName;

    public int productNum;
    public int productNumDone;
    public String unused3;
    public String updateUser;
    public String updateDate;
    public String unused2;
    public int unused;

    /**
     * Builds an UPDATE that sets PRODUCT_NUM_DONE, plus UPDATE_DATE and UPDATE_USER when they are
     * non-empty, on the row whose KS_CUS_PRODUCT_REWARD_ID matches. PRODUCT_NUM is never written,
     * so the target quantity stays as stored. ksCusProductRewardId must be loaded, for example by
     * readFromCursor, before this is called, or the WHERE clause will not match the intended row.
     */
    public SqlRequest buildUpdateRequest() {
        SqlRequest sqlRequest = new SqlRequest();
        try {
            sqlRequest.put("type", ActionType.UPDATE);
            sqlRequest.put("tableName", "KS_CUS_PRODUCT_REWARD");
            ParamList listParam = new ParamList();
            if (!StringUtils.isEmpty(updateDate)) {
                listParam.add(
                        DialogUtils.createParam("UPDATE_DATE", updateDate, null));
            }
            if (!StringUtils.isEmpty(updateUser)) {
                listParam.add(
                        DialogUtils.createParam("UPDATE_USER", updateUser, null));
            }
            listParam.add(
                    DialogUtils.createParam("PRODUCT_NUM_DONE", productNumDone, null));

            sqlRequest.put("listParam", listParam);
            ParamList listWhereParam = new ParamList();
            listWhereParam.add(
                    DialogUtils.createParam("KS_CUS_PRODUCT_REWARD_ID", ksCusProductRewardId, null));
            sqlRequest.put("listWhereParam", listWhereParam);
        } catch (SqlException e) {
            DebugLog.errorStackTrace("", e);
        }
        return sqlRequest;
    }

    /**
     * customerId and the update fields are not read here. They keep their previous values and must
     * be set by the caller before building the update.
     */
    public void readFromCursor(final Cursor c) {
        this.ksCusProductRewardId = CursorUtils.getLong(c, "KS_CUS_PRODUCT_REWARD_ID");
        this.productNumDone = CursorUtils.getInt(c, "PRODUCT_NUM_DONE");
        this.productNum = CursorUtils.getInt(c, "PRODUCT_NUM");
        this.productId = CursorUtils.getInt(c, "PRODUCT_ID");
        this.productCode = CursorUtils.getString(c, "PRODUCT_CODE");
        this.productName = CursorUtils.getString(c, "PRODUCT_NAME");
        this.ksId = CursorUtils.getLong(c, "KS_ID");
    }

}
