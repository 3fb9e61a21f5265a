/*
 * Holds one product's display-program vote and turns it into a SqlRequest that inserts the
 * matching DISPLAY_PROGRAM_VOTE row. toParams reads the fields at call time, so they must be set
 * before it is called.
 */
package com.jalrolix.dmscore.model;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;

import java.io.Serializable;

/**
 * The vote of one product of a customer's display program: how many of it the staff member
 * counted on the shelf.
 */
public class ProgramProductDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The vote's id is sent exactly as given, so it has to be assigned before toParams.
     */
    public long displayProgramVoteId;
    public long customerId;
    public int staffId;
    public int productId;
    public int status;
    public int displayProgramId;
    public int quantity;
    public String createDate;

    /** The vote as an insert of its DISPLAY_PROGRAM_VOTE row, the same row here and on the server. */
    public SqlRequest toParams() {
        SqlRequest sql = new SqlRequest();
        // Each field becomes one named parameter in listParam, and the type, table name and list
        // go in as three puts. If a put throws SqlException, the stack trace is logged and the
        // partly filled request is still returned, so the caller sees no error.
        try {
            sql.put("type", BaseEntity.ActionType.INSERT);
            sql.put("tableName", "DISPLAY_PROGRAM_VOTE");
            ParamList params = new ParamList();
            params.add(DialogUtils.createParam("DISPLAY_PROGRAM_VOTE_ID", displayProgramVoteId, null));
            params.add(DialogUtils.createParam("CUSTOMER_ID", customerId, null));
            params.add(DialogUtils.createParam("STAFF_ID", staffId, null));
            params.add(DialogUtils.createParam("PRODUCT_ID", productId, null));
            params.add(DialogUtils.createParam("STATUS", status, null));
            params.add(DialogUtils.createParam("DISPLAY_PROGRAM_ID", displayProgramId, null));
            params.add(DialogUtils.createParam("QUANTITY", quantity, null));
            params.add(DialogUtils.createParam("CREATE_DATE", createDate, null));
            sql.put("listParam", params);
        } catch (SqlException e) {
            DebugLog.errorStackTrace("", e);
        }
        return sql;
    }
}
