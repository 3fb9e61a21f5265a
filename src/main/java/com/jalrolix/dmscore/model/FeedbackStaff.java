/*
 * Holds one staff member's record of a feedback and turns it into an INSERT request for the
 * FEEDBACK_STAFF table. The constructor starts the view status at 0, and buildInsertQuery copies
 * eight fields, from the row id to the return count, into column parameters. shopId and
 * feedbackType are carried on the object but are not written by the insert.
 */
package com.jalrolix.dmscore.model;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;

public class FeedbackStaff extends BaseEntity {
	private static final long VERSION_ID = 7170964120955772567L;
	public long feedbackStaffId;
	public long feedbackId;
	public long staffId;
	public int result;
	public String comment;
	public int viewStatus;
	public String createUserId;
	public String note;
	public String extra;
	public long lastUpdate;
	public String createDate;
	public int numReturn;

	public FeedbackStaff() {
		// Unlike the other entities here, no table name is passed to the base class.
		super();
		this.viewStatus = 0;
	}

	/**
	 * Khoi tao insert query
	 * 
	 * @return
	 */
	public SqlRequest buildInsertQuery() {
		SqlRequest sql = null;
		try {
			sql = new SqlRequest();
			sql.put("type", ActionType.INSERT);
			sql.put("tableName", "FEEDBACK_STAFF");
			ParamList listParam = new ParamList();
			// feedback
			listParam
					.put(DialogUtils.createParam("FEEDBACK_STAFF_ID", feedbackStaffId, null));
			// feedback
			listParam.put(DialogUtils.createParam("FEEDBACK_ID", feedbackId, null));
			// staff
			listParam.put(DialogUtils.createParam("STAFF_ID", staffId, null));
			// createUserId
			listParam
					.put(DialogUtils.createParam("CREATE_USER_ID", createUserId, null));
			// createDate
			listParam.put(DialogUtils.createParam("CREATE_DATE", createDate, null));
			// result
			listParam.put(DialogUtils.createParam("RESULT", result, null));
			// viewStatus
			listParam.put(DialogUtils.createParam("VIEW_STATUS", viewStatus, null));
			// numReturn
			listParam.put(DialogUtils.createParam("NUM_RETURN", numReturn, null));
			sql.put("listParam", listParam);
		} catch (SqlException e) {
			DebugLog.errorStackTrace("", e);
		}
		return sql;
	}

	/** Note screens: the shop of the staff who marks the feedback done, and the feedback's type. */
	public String shopId;
	public int feedbackType;
}
