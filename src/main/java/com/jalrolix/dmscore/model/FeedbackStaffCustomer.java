/*
 * Feedback entry linking a staff member, a customer and a staff feedback id, which turns itself
 * into an INSERT request for FEEDBACK_STAFF_CUSTOMER. toInsertRequest stores the action type, the
 * table name and a ParamList under the keys type, tableName and listParam. The ParamList holds the
 * four ids plus the creating user and the date.
 */
package com.jalrolix.dmscore.model;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;

public class FeedbackStaffCustomer extends BaseEntity {
	private static final long serialVersionUID = 1L;

	public long customerId;
	public long feedbackStaffId;
	public long staffId;
	public long feedbackStaffCustomerId;
	public String feedbackContent;
	public String feedbackNote;
	public String createUserId;
	public String createDate;

	public FeedbackStaffCustomer(){

	}

	// inserts feedback, return sql request
	public SqlRequest toInsertRequest() {
		SqlRequest request = new SqlRequest();
		try {
			request.put("type", ActionType.INSERT);
			request.put("tableName", "FEEDBACK_STAFF_CUSTOMER");

			// Each column is built with createParam and a null third argument, which passes the
			// value as it is, with no SqlFunction.
			ParamList paramList = new ParamList();
			paramList.add(DialogUtils.createParam("FEEDBACK_STAFF_CUSTOMER_ID", feedbackStaffCustomerId, null));
			paramList.add(DialogUtils.createParam("FEEDBACK_STAFF_ID", feedbackStaffId, null));
			paramList.add(DialogUtils.createParam("STAFF_ID", staffId, null));
			paramList.add(DialogUtils.createParam("CUSTOMER_ID", customerId, null));
			paramList.add(DialogUtils.createParam("CREATE_USER_ID", createUserId, null));
			paramList.add(DialogUtils.createParam("CREATE_DATE", createDate, null));

			request.put("listParam", paramList);
		} catch (SqlException e) {
			DebugLog.errorStackTrace("", e);
		}

		return request;
	}
}
