/*
 * Represents one training issue linked to a plan id and turns its fields into SqlRequest maps that
 * insert, update or delete rows of SUP_TRAINING_ISSUE. A caller fills the object through setters
 * or loadFromCursor, then calls a build method. Each build method reads the field values current
 * at that moment, so setters must run first. The requests differ in columns: insert writes the
 * full set with a fresh create date, update writes only the editable columns and selects the row
 * by issue id, and delete sends only the id.
 */
package com.jalrolix.dmscore.training.entity;

import android.database.Cursor;

import com.jalrolix.dmscore.model.BaseEntity.ActionType;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;

import java.io.Serializable;

public class TrainingIssue implements Serializable {
	private static final long serialVersionUID = 1L;
	private long issueId = 0;
	private long planId = 0;
	private String issue = "";
	private String jobContent = "";
	/**
	 * Has a getter and setter, but neither loadFromCursor nor any build method reads or writes it.
	 */
	private long sourceId = 0;
	private long executeStaffId = 0;
	private String executeRole = "";
	private String dueDate = "";
	/**
	 * The two view fields hold display forms of the dates; no build method writes them, and only
	 * dueDateView is filled by loadFromCursor.
	 */
	private String completeDateView;
	private String dueDateView;
	private String completeDate = "";
	/**
	 * Taken at construction from the user data in GlobalInfo's profile, so every new instance
	 * records that user as creator unless setCreateStaffId replaces it.
	 */
	private long createStaffId = GlobalInfo.getInstance().getProfile().getUserData().getId();
	/**
	 * New issues start with status 1; loadFromCursor overwrites it with the stored STATUS.
	 */
	private int status = 1;
	private String remarks = "";
	private String createUser = "";
	private String updateUser = "";
	/**
	 * Read only by buildUpdateRequest; the caller must set it, because update requests are not
	 * stamped automatically the way CREATE_DATE is on insert.
	 */
	private String updateDate = "";

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public void setCreateStaffId(long createStaffId) {
		this.createStaffId = createStaffId;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public void setDueDateView(String dueDateView) {
		this.dueDateView = dueDateView;
	}

	public void setExecuteRole(String executeRole) {
		this.executeRole = executeRole;
	}

	public void setExecuteStaffId(long executeStaffId) {
		this.executeStaffId = executeStaffId;
	}

	public void setIssue(String issueName) {
		this.issue = issueName;
	}

	public void setJobContent(String contentJob) {
		this.jobContent = contentJob;
	}

	public void setSourceId(long sourceId) {
		this.sourceId = sourceId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setIssueId(long issueId) {
		this.issueId = issueId;
	}

	public void setPlanId(long planId) {
		this.planId = planId;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	/**
	 * Builds an insert request with a type, a table name and a listParam of column/value pairs.
	 * The caller-set issueId is written as the key, so it must be assigned first; otherwise the
	 * default 0 is sent. sourceId, remarks and completeDate are not written.
	 */
	public SqlRequest buildInsertRequest() throws SqlException {
		SqlRequest r = new SqlRequest();
		try {
			r.put("type", ActionType.INSERT);
			r.put("tableName", "SUP_TRAINING_ISSUE");
			ParamList params = new ParamList();
			params.add(DialogUtils.createParam("SUP_TRAINING_ISSUE_ID", this.issueId, null));
			params.add(DialogUtils.createParam("SUP_TRAINING_PLAN_ID", this.planId, null));
			params.add(DialogUtils.createParam("ISSUE", this.issue, null));
			params.add(DialogUtils.createParam("JOB_CONTENT", this.jobContent, null));
			params.add(DialogUtils.createParam("EXECUTE_STAFF_ID", this.executeStaffId, null));
			params.add(DialogUtils.createParam("EXECUTE_ROLE", this.executeRole, null));
			params.add(DialogUtils.createParam("DUE_DATE", this.dueDate, null));
			params.add(DialogUtils.createParam("STATUS", this.status, null));
			// CREATE_DATE comes from DateUtils.now() at build time rather than from a field, so it
			// holds the moment the request was made.
			params.add(DialogUtils.createParam("CREATE_DATE", DateUtils.now(), null));
			params.add(DialogUtils.createParam("CREATE_STAFF_ID", this.createStaffId, null));
			params.add(DialogUtils.createParam("CREATE_USER", this.createUser, null));
			r.put("listParam", params);
		} catch (SqlException ex) {
			throw ex;
		}
		return r;
	}

	/**
	 * Delete request that carries only SUP_TRAINING_ISSUE_ID in listWhereParam; no column values
	 * are sent.
	 */
	public SqlRequest buildDeleteRequest() throws SqlException {
		SqlRequest r = new SqlRequest();
		try {
			r.put("type", ActionType.DELETE);
			r.put("tableName", "SUP_TRAINING_ISSUE");
			ParamList params = new ParamList();
			params.add(DialogUtils.createParam("SUP_TRAINING_ISSUE_ID", this.issueId, null));
			r.put("listWhereParam", params);
		} catch (SqlException ex) {
			throw ex;
		}
		return r;
	}

	/**
	 * Update request with two lists: listParam holds the columns to overwrite and listWhereParam
	 * selects the row by issue id. Plan id, execute staff id and the create fields are never
	 * changed by it.
	 */
	public SqlRequest buildUpdateRequest() throws SqlException {
		SqlRequest r = new SqlRequest();
		try {
			r.put("type", ActionType.UPDATE);
			r.put("tableName", "SUP_TRAINING_ISSUE");
			ParamList params = new ParamList();
			params.add(DialogUtils.createParam("STATUS", this.status, null));
			params.add(DialogUtils.createParam("JOB_CONTENT", this.jobContent, null));
			params.add(DialogUtils.createParam("ISSUE", this.issue, null));
			params.add(DialogUtils.createParam("EXECUTE_ROLE", this.executeRole, null));
			params.add(DialogUtils.createParam("DUE_DATE", this.dueDate, null));
			params.add(DialogUtils.createParam("UPDATE_DATE", this.updateDate, null));
			params.add(DialogUtils.createParam("UPDATE_USER", this.updateUser, null));
			// COMPLETE_DATE is added only when StringUtils.isNullOrEmpty says it has a value. An
			// empty or null completeDate therefore leaves the stored date as it is rather than
			// clearing it: an issue loaded with an empty COMPLETE_DATE and saved again leaves that
			// column untouched.
			if (!StringUtils.isNullOrEmpty(completeDate)) {
				params.add(DialogUtils.createParam("COMPLETE_DATE", this.completeDate, null));
			}
			r.put("listParam", params);

			// A fresh ParamList holds the where clause; reusing the first list would mix the SET
			// columns into the row filter.
			params = new ParamList();
			params.add(DialogUtils.createParam("SUP_TRAINING_ISSUE_ID", this.issueId, null));
			r.put("listWhereParam", params);
		} catch (SqlException ex) {
			throw ex;
		}
		return r;
	}

	public String getCompleteDate() {
		return completeDate;
	}

	public String getCompleteDateView() {
		return completeDateView;
	}

	public String getRemarks() {
		return remarks;
	}

	public long getCreateStaffId() {
		return createStaffId;
	}

	public String getCreateUser() {
		return createUser;
	}

	public String getDueDate() {
		return dueDate;
	}

	public String getDueDateView() {
		return dueDateView;
	}

	public String getExecuteRole() {
		return executeRole;
	}

	public long getExecuteStaffId() {
		return executeStaffId;
	}

	public String getIssue() {
		return issue;
	}

	public String getJobContent() {
		return jobContent;
	}

	public long getSourceId() {
		return sourceId;
	}

	public int getStatus() {
		return status;
	}

	public long getIssueId() {
		return issueId;
	}

	public long getPlanId() {
		return planId;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	/**
	 * Loads the stored issue. planId, sourceId, remarks, the creator and update fields and
	 * completeDateView are not read and keep their current values.
	 */
	public void loadFromCursor(Cursor c) {
		this.issueId = CursorUtils.getLong(c, "SUP_TRAINING_ISSUE_ID");
		this.issue = CursorUtils.getString(c, "ISSUE");
		this.jobContent = CursorUtils.getString(c, "JOB_CONTENT");
		this.executeStaffId = CursorUtils.getLong(c, "EXECUTE_STAFF_ID");
		this.executeRole = CursorUtils.getString(c, "EXECUTE_ROLE");
		this.dueDate = CursorUtils.getString(c, "DUE_DATE");
		// Needs the query to provide a DUE_DATE_VIEW column alongside DUE_DATE.
		this.dueDateView = CursorUtils.getString(c, "DUE_DATE_VIEW");
		this.completeDate = CursorUtils.getString(c, "COMPLETE_DATE");
		this.status = CursorUtils.getInt(c, "STATUS");
	}

	public void setCompleteDate(String completeDate) {
		this.completeDate = completeDate;
	}

	public void setCompleteDateView(String completeDateView) {
		this.completeDateView = completeDateView;
	}
}
