/*
 * Holds one competitor result row for a weekly task customer and builds the requests that remove
 * it from or add it to the WEEK_TASK_COM_RESULT table. buildDeleteQuery keys on lookupResultId,
 * while buildInsertQuery writes resultId as the new row's key, so one object can delete an old row
 * and insert its replacement. loadFromCursor fills resultId, not lookupResultId.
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

public class WeekTaskCustomerResult extends BaseEntity {
	// weekTaskCompetitorResultId cua result
	public long resultId;
	// id cua ban ghi de thuc thi cau lenh delete
	public long lookupResultId;
	// id khach hang (map chung voi customerId)
	public long customerId;
	// id doi thu
	public long competitorId;
	// so luong
	public long quantity;
	// ngay het han
	public String expiryDate;
	public String createUser;
	public String createDate;
	public String updateUser;
	public String updateDate;

	/**
	 * Get delete query
	 * @return
	 */
	public SqlRequest buildDeleteQuery() {
		// Only a where condition is set, and the id is sent as text, so lookupResultId 8 becomes
		// "8". A failing put is logged, and the request filled so far is returned.
		SqlRequest request = new SqlRequest();
		try {
			request.put("type", ActionType.DELETE);
			request.put("tableName", "WEEK_TASK_COM_RESULT");
			ParamList listParam = new ParamList();
			// dieu kien where
			listParam.put(DialogUtils.createParam("WEEK_TASK_COM_RESULT_ID", String
					.valueOf(lookupResultId), null));
			request.put("listWhereParam", listParam);
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
		}
		return request;
	}
	
	/**
	 * customerId is written into the WEEK_TASK_CUSTOMER_ID column and competitorId into
	 * WEEK_TASK_COMPETITOR_ID. The expiry and update fields are added only when non-empty, and a
	 * SqlException reaches the caller.
	 */
	public SqlRequest buildInsertQuery() throws SqlException {
		SqlRequest request = new SqlRequest();
		request.put("type", ActionType.INSERT);
		request.put("tableName", "WEEK_TASK_COM_RESULT");
		ParamList listParam = new ParamList();
		// primaryKey
		listParam.put(DialogUtils.createParam("WEEK_TASK_COM_RESULT_ID", resultId, null));
		// fields
		listParam.put(DialogUtils.createParam("WEEK_TASK_CUSTOMER_ID", customerId, null));
		listParam.put(DialogUtils.createParam("WEEK_TASK_COMPETITOR_ID", competitorId, null));
		listParam.put(DialogUtils.createParam("QUANTITY", quantity, null));
		if (!StringUtils.isNullOrEmpty(expiryDate)) {
			listParam.put(DialogUtils.createParam("EXPIRY_DATE", expiryDate, null));
		}
		listParam.put(DialogUtils.createParam("CREATE_USER", createUser, null));
		listParam.put(DialogUtils.createParam("CREATE_DATE", createDate, null));
		if (!StringUtils.isNullOrEmpty(updateUser)) {
			listParam.put(DialogUtils.createParam("UPDATE_USER", updateUser, null));
		}
		if (!StringUtils.isNullOrEmpty(updateDate)) {
			listParam.put(DialogUtils.createParam("UPDATE_DATE", updateDate, null));
		}
		request.put("listParam", listParam);
		return request;
	}

	public void loadFromCursor(Cursor c) {
		// lookupResultId is not set here and keeps its earlier value; while it is 0,
		// buildSyncQueries in WeekTaskCustomer sends no delete for this result.
		resultId = CursorUtils.getLong(c, "WEEK_TASK_COM_RESULT_ID");

		customerId = CursorUtils.getLong(c, "WEEK_TASK_CUSTOMER_ID");

		competitorId = CursorUtils.getLong(c, "WEEK_TASK_COMPETITOR_ID");

		quantity = CursorUtils.getLong(c, "QUANTITY");

		expiryDate = CursorUtils.getString(c, "EXPIRY_DATE");

		createUser = CursorUtils.getString(c, "CREATE_USER");

		createDate = CursorUtils.getString(c, "CREATE_DATE");
	}
}
