/*
 * Holds one problem with its attachments, histories, staff, customer, product and dates. It turns
 * the item's follow-up state into an update request on FEEDBACK_STAFF, which a caller runs
 * elsewhere.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ProblemItem implements Serializable {
    public ArrayList<ProblemAttachment> attachments = new ArrayList<>();
    /**
     * There are two history fields: histories is a typed Vector and history a raw one, and both
     * start null.
     */
    public java.util.Vector<ProblemHistory> histories;
    public String staffCode;
    public String staffName;
    public String customerName;
    public String createDate;
    public String remindDate;
    public String doneDate;
    public int status;
    public String type;
    public String content;
    public int followCount;
    public String problemId;
    public String staffId;
    public String customerId;
    public String productId;
    public java.util.Vector history;
    public String doneBy;
    public int problemType;

    /**
     * The update of the staff's row of the problem (FEEDBACK_STAFF of FEEDBACK_ID problemId and
     * STAFF_ID staffId): its result (status: 0 new, 1 done, 2 closed), number of returns (followCount), done date and who
     * changed it.
     */
    public com.jalrolix.dmscore.db.sql.request.SqlRequest toSqlRequest(ProblemItem item) {
        // Every value comes from the item argument, not from this object. For example, an item
        // with status 1 and followCount 2 sets RESULT 1 and NUM_RETURN 2.
        com.jalrolix.dmscore.db.sql.request.SqlRequest r = new com.jalrolix.dmscore.db.sql.request.SqlRequest();
        try {
            r.put("type", com.jalrolix.dmscore.model.BaseEntity.ActionType.UPDATE);
            r.put("tableName", "FEEDBACK_STAFF");
            com.jalrolix.dmscore.db.sql.request.ParamList listParam = new com.jalrolix.dmscore.db.sql.request.ParamList();
            listParam.add(com.jalrolix.dmscore.util.DialogUtils.createParam("RESULT", item.status, null));
            listParam.add(com.jalrolix.dmscore.util.DialogUtils.createParam("NUM_RETURN", item.followCount, null));
            listParam.add(com.jalrolix.dmscore.util.DialogUtils.createParam("DONE_DATE", item.doneDate, null));
            listParam.add(com.jalrolix.dmscore.util.DialogUtils.createParam("UPDATE_USER", item.doneBy, null));
            // UPDATE_DATE is the current time when the request is built, not a value taken from
            // the item.
            listParam.add(com.jalrolix.dmscore.util.DialogUtils.createParam("UPDATE_DATE",
                    com.jalrolix.dmscore.util.DateUtils.getCurrentDateTime(), null));
            r.put("listParam", listParam);
            com.jalrolix.dmscore.db.sql.request.ParamList where = new com.jalrolix.dmscore.db.sql.request.ParamList();
            where.add(com.jalrolix.dmscore.util.DialogUtils.createParam("FEEDBACK_ID", item.problemId, null));
            where.add(com.jalrolix.dmscore.util.DialogUtils.createParam("STAFF_ID", item.staffId, null));
            r.put("listWhereParam", where);
        } catch (com.jalrolix.dmscore.db.sql.request.SqlException e) {
            // On a SqlException the error is logged and r is returned as built so far, possibly
            // without listParam or the where list; the return value does not show that it failed.
            android.util.Log.e("ProblemItem", "cannot build the update of " + item.problemId, e);
        }
        return r;
    }
}
