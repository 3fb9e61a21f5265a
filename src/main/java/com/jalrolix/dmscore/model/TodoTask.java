package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;

public class TodoTask extends BaseEntity {

    public int taskId;
    public int staffId;
    public String content;
    public String remark;
    public String remindDate;
    public String doneDate;

    public String getContent() {
        return content;
    }

    public String getRemark() {
        return remark;
    }

    public String getDoneDate() {
        return doneDate;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getRemindDate() {
        return remindDate;
    }

    public int getStaffId() {
        return staffId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setDoneDate(String doneDate) {
        this.doneDate = doneDate;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setRemindDate(String remindDate) {
        this.remindDate = remindDate;
    }

    public void setStaffId(int staffId) {
        this.staffId = staffId;
    }

    /**
     * Only ID, STAFF_ID, CONTENT and CREATE_DATE are sent; taskId, remark, remindDate and doneDate
     * are not written.
     */
    public SqlRequest buildInsertRequest() {
        SqlRequest request = new SqlRequest();
        try {
            request.put("type", ActionType.INSERT);
            request.put("tableName", "TODO_TASK");
            ParamList listParam = new ParamList();
            String sequence = "TODO_TASK_SEQ";
            listParam
                .add(DialogUtils.createParam("ID", sequence,
                    BaseEntity.SqlFunction.SEQUENCE.toString()));
            listParam.add(DialogUtils.createParam("STAFF_ID", staffId, null));
            listParam.add(DialogUtils.createParam("CONTENT", content, null));

            // CREATE_DATE carries the current date-time string from DateUtils but is tagged with
            // the SYSDATE function.
            listParam.add(DialogUtils.createParam("CREATE_DATE", DateUtils.getCurrentDateTime(),
                    SqlFunction.SYSDATE.toString()));
            request.put("listParam", listParam);
        } catch (SqlException e) {
            // Errors are logged with their stack trace, and the partly built request is still
            // returned.
            DebugLog.errorStackTrace("", e);
        }
        return request;
    }

    /**
     * Reads only CONTENT, REMIND_DATE and DONE_DATE; taskId, staffId and remark keep their prior
     * values.
     */
    public void loadFromCursor(Cursor c) {
        content = CursorUtils.getString(c, "CONTENT");
        remindDate = CursorUtils.getString(c, "REMIND_DATE");
        doneDate = CursorUtils.getString(c, "DONE_DATE");
    }

}
