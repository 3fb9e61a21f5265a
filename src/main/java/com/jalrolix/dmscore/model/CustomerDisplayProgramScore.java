/*
 * Holds one display-programme score row for a customer and turns it into an insert request.
 * toInsertRequest fills a SqlRequest with the action type, a table name and a ParamList of
 * column/value pairs, each built by DialogUtils.createParam with a null third argument.
 */
package com.jalrolix.dmscore.model;

import java.io.Serializable;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;

public class CustomerDisplayProgramScore extends BaseEntity implements
		Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public long customerId;
	public int displayProgrammeId;

	public int staffId;
	public int objectType;
	
	public int objectId;
	public int result;
	public String createDate;
	public int status;

	public CustomerDisplayProgramScore() {
		// Passes the table identifier to BaseEntity.
		super(TableName.CUSTOMER_DISPLAY_PROGRAME_SCORE);
	}

	/**
	 * insert request object
	 * */
	public SqlRequest toInsertRequest() {
		// The request is created before the try block, so it is returned even if filling it fails
		// part-way.
		SqlRequest r = new SqlRequest();
		try {
			r.put("type", ActionType.INSERT);
			r.put("tableName", "CUSTOMER_DISPLAY_PROGR_SCORE");
			ParamList params = new ParamList();
			params.add(DialogUtils.createParam("ID", this.id, null));
			params.add(DialogUtils.createParam("CUSTOMER_ID", this.customerId, null));
			params.add(DialogUtils.createParam("DISPLAY_PROGRAME_ID",
					this.displayProgrammeId, null));
			params.add(DialogUtils.createParam("STAFF_ID", this.staffId, null));
			params.add(DialogUtils.createParam("OBJECT_TYPE", this.objectType, null));
			params.add(DialogUtils.createParam("OBJECT_ID", this.objectId, null));
			params.add(DialogUtils.createParam("RESULT", this.result, null));
			params.add(DialogUtils.createParam("CREATE_DATE", this.createDate, null));
			r.put("listParam", params);
		} catch (SqlException e) {
			// A SqlException from put or createParam is only logged. The caller then gets a
			// request that may lack its listParam entry rather than an exception.
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}
		return r;
	}

}
