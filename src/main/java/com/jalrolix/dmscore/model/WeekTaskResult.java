/*
 * Models one week-task result row for WEEK_TASK_RESULT. It converts the row to delete and insert
 * SqlRequest maps, or fills it from a cursor. The insert always writes the id, the customer link,
 * the criteria id and the creator columns, and adds the value, enum, product and update columns
 * only when they are set. The delete matches on weekTaskResultKey, and the loader reads only the
 * creation-side columns.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;

public class WeekTaskResult extends BaseEntity {
    public long weekTaskResultId;
    public long weekTaskCustomerId;
    public long criteriaId;
    public String criteriaValue;
    public long criteriaEnumId;
    public long productId;
    public String createUser;
    public String createDate;
    public String updateUser;
    public String updateDate;
    /**
     * Used only as the WEEK_TASK_RESULT_ID value in the delete request; neither the insert nor the
     * loader touches it.
     */
    public long weekTaskResultKey;

    public SqlRequest toDeleteRequest() {
        SqlRequest sqlRequest = new SqlRequest();
        try {
            sqlRequest.put("type", ActionType.DELETE);
            sqlRequest.put("tableName", "WEEK_TASK_RESULT");

            ParamList listParams = new ParamList();
            // The key is converted to a String before matching, whereas the insert writes
            // weekTaskResultId as a long.
            listParams.add(DialogUtils.createParam("WEEK_TASK_RESULT_ID", String.valueOf(weekTaskResultKey), null));
            sqlRequest.put("listWhereParam", listParams);
        } catch (Exception e) {
            // Any failure is only logged, and the request is returned without its where list if
            // that list was not yet put.
            DebugLog.errorStackTrace("", e);
        }
        return sqlRequest;
    }

    /**
     * Lets SqlException propagate to the caller instead of logging it, so a failed build returns
     * no request at all.
     */
    public SqlRequest toInsertRequest() throws SqlException {
        SqlRequest sqlRequest = new SqlRequest();
        sqlRequest.put("type", ActionType.INSERT);
        sqlRequest.put("tableName", "WEEK_TASK_RESULT");

        ParamList listParams = new ParamList();
        listParams.add(DialogUtils.createParam("WEEK_TASK_RESULT_ID", weekTaskResultId, null));
        listParams.add(DialogUtils.createParam("WEEK_TASK_CUSTOMER_ID", weekTaskCustomerId, null));
        listParams.add(DialogUtils.createParam("CRITERIA_ID", criteriaId, null));
        if (!StringUtils.isNullOrEmpty(criteriaValue)) {
            // The column is spelled CRITERIAL_VALUE here and in loadFromCursor, so both must
            // change together if it is renamed.
            listParams.add(DialogUtils.createParam("CRITERIAL_VALUE", criteriaValue, null));
        }
        // criteriaEnumId and productId are written only when above zero, so a value of 0 leaves
        // that column out of the insert.
        if (criteriaEnumId > 0) {
            listParams.add(DialogUtils.createParam("CRITERIA_ENUM_ID", criteriaEnumId, null));
        }
        if (productId > 0) {
            listParams.add(DialogUtils.createParam("PRODUCT_ID", productId, null));
        }
        // CREATE_USER and CREATE_DATE are always written, even when they are null.
        listParams.add(DialogUtils.createParam("CREATE_USER", createUser, null));
        listParams.add(DialogUtils.createParam("CREATE_DATE", createDate, null));
        if (!StringUtils.isNullOrEmpty(updateUser)) {
            listParams.add(DialogUtils.createParam("UPDATE_USER", updateUser, null));
        }

        if (!StringUtils.isNullOrEmpty(updateDate)) {
            listParams.add(DialogUtils.createParam("UPDATE_DATE", updateDate, null));
        }

        sqlRequest.put("listParam", listParams);
        return sqlRequest;
    }

    /**
     * Reads values by column name through CursorUtils; updateUser, updateDate and
     * weekTaskResultKey are not read and keep their previous values.
     */
    public void loadFromCursor(Cursor c) {
        weekTaskResultId = CursorUtils.getLong(c, "WEEK_TASK_RESULT_ID");
        weekTaskCustomerId = CursorUtils.getLong(c, "WEEK_TASK_CUSTOMER_ID");
        criteriaId = CursorUtils.getLong(c, "CRITERIA_ID");
        criteriaValue = CursorUtils.getString(c, "CRITERIAL_VALUE");
        criteriaEnumId = CursorUtils.getLong(c, "CRITERIA_ENUM_ID");
        // PRODUCT_ID is read as an int and widened into the long field.
        productId = CursorUtils.getInt(c, "PRODUCT_ID");
        createUser = CursorUtils.getString(c, "CREATE_USER");
        createDate = CursorUtils.getString(c, "CREATE_DATE");
    }
}
