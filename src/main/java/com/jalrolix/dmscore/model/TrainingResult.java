/*
 * Holds one TRAINING_RESULT row. readFromCursor or initialize fills the fields, and
 * toInsertRequest and toDeleteRequest turn them into SqlRequest maps holding "type", "tableName"
 * and column lists. The insert sends the id, plan detail, customer, object and status columns plus
 * CREATE_DATE, while objectCode, syncState and dirtyFlag stay in memory only. Each builder logs
 * any error and returns the request as far as it was filled.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;

/**
 * Training Result Model
 * 
 */
public class TrainingResult extends BaseEntity {
	/** serial version uid */
	private static final long serialVersionUID = 1L;
	public long id;
	public long trainingPlanDetailId;
	public long customerId;
	public long objectId;
	public int objectType;
	public String objectCode;
	public int status;
	public String createDate;
	public int syncState;
	public int dirtyFlag;

	/** khoi tao doi tuong */
	public TrainingResult() {
		super(TableName.TRAINING_RESULT_TABLE);
	}

	/**
	 * request insert Training Result
	 *
	 * @return the sql request
	 */
	public SqlRequest toInsertRequest() {
		SqlRequest request = new SqlRequest();
		try {
			request.put("type", ActionType.INSERT);
			request.put("tableName", "TRAINING_RESULT");
			ParamList listParam = new ParamList();
			// ID is copied from the id field, not generated, so it is 0 unless initialize,
			// readFromCursor or a direct assignment set it first.
			listParam.add(DialogUtils.createParam("ID", id, null));
			listParam.add(DialogUtils.createParam("TRAINING_PLAN_DETAIL_ID", trainingPlanDetailId, null));
			listParam.add(DialogUtils.createParam("CUSTOMER_ID", customerId, null));
			listParam.add(DialogUtils.createParam("OBJECT_ID", objectId, null));
			listParam.add(DialogUtils.createParam("OBJECT_TYPE", objectType, null));
			listParam.add(DialogUtils.createParam("STATUS", status, null));
			listParam.add(DialogUtils.createParam("CREATE_DATE", createDate, null));
			request.put("listParam", listParam);
		} catch (SqlException e) {
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}
		return request;
	}

	/**
	 * request Delete
	 *
	 * @return the sql request
	 */
	public SqlRequest toDeleteRequest() {
		SqlRequest request = new SqlRequest();
		try {
			request.put("type", ActionType.DELETE);
			request.put("tableName", "TRAINING_RESULT");
			ParamList listWhereParam = new ParamList();
			// Deletes by ID alone, passed as a string; this method catches any Exception, not just
			// SqlException.
			listWhereParam.add(DialogUtils.createParam("ID", String.valueOf(id), null));
			request.put("listWhereParam", listWhereParam);
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
		}
		return request;
	}

	/**
	 * Initialize
	 *
	 * @param id
	 * @param trainingPlanDetailId
	 * @param customerId
	 * @param objectId
	 * @param objectType
	 * @param status
	 * @param createDate
	 * @param syncState
	 */
	public void initialize(long id, long trainingPlanDetailId, long customerId, long objectId, int objectType, int status,
			String createDate, int syncState) {
		this.id = id;
		this.trainingPlanDetailId = trainingPlanDetailId;
		this.customerId = customerId;
		this.objectId = objectId;
		this.objectType = objectType;
		this.status = status;
		this.createDate = createDate;
		this.syncState = syncState;
		// initialize resets dirtyFlag to 0 while readFromCursor sets it to 3, so the value shows
		// which of the two filled the instance last. initialize never touches objectCode.
		this.dirtyFlag = 0;
	}

	public void readFromCursor(Cursor c) {
		id = CursorUtils.getLong(c, "ID");
		trainingPlanDetailId = CursorUtils.getLong(c, "TRAINING_PLAN_DETAIL_ID");
		customerId = CursorUtils.getLong(c, "CUSTOMER_ID");
		objectId = CursorUtils.getLong(c, "OBJECT_ID");
		objectType = CursorUtils.getInt(c, "OBJECT_TYPE");
		// objectCode is read only when OBJECT_TYPE is 3; for other types it keeps whatever value
		// it had, which is null on a fresh instance.
		if (objectType == 3) {
			objectCode = CursorUtils.getString(c, "OBJECT_CODE");
		}
		status = CursorUtils.getInt(c, "STATUS");
		createDate = CursorUtils.getString(c, "CREATE_DATE");
		// The source column is named SYN_STATE, not SYNC_STATE.
		syncState = CursorUtils.getInt(c, "SYN_STATE");
		dirtyFlag = 3;
	}

	public static final int STATE_NEW = 0;
	public static final int STATE_SYNCED = 1;
	public static final int STATE_PENDING = 2;
	public static final int STATE_FAILED = 3;

	/**
	 * The Constant RESULT_NONE.
	 */
	public static final int RESULT_NONE = 0;

	/**
	 * The Constant RESULT_PARTIAL.
	 */
	public static final int RESULT_PARTIAL = 1;

	/**
	 * The Constant RESULT_PASSED.
	 */
	public static final int RESULT_PASSED = 2;

	/**
	 * The Constant RESULT_FAILED.
	 */
	public static final int RESULT_FAILED = 3;
}
