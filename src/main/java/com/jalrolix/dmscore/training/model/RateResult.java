/*
 * Maps one TRAINING_STAFF_RESULT row between a cursor and the insert or delete requests passed to
 * the database layer. initFromCursor reads the row's columns into the fields. buildInsert writes
 * them back, leaving out optional columns that are empty. buildDelete addresses the row by its id
 * alone. clone gives an independent copy that a caller can change without touching the original.
 */
package com.jalrolix.dmscore.training.model;

import android.database.Cursor;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.model.BaseEntity.ActionType;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;

import java.io.Serializable;

/**
 * One criteria value of a staff's training evaluation (table TRAINING_STAFF_RESULT). A radio
 * criterion gives one result per chosen option (optionId = CRITERIA_ENUM_ID).
 */
public class RateResult implements Serializable, Cloneable {
	public long trainingStaffResultId;
	public long trainingRateId;
	public long trainingDetailId;
	public long criteriaId;
	public int valueType;
	public String value;
	/**
	 * 0 or less means no option; buildInsert then leaves CRITERIA_ENUM_ID out.
	 */
	public long optionId;
	/**
	 * Read from CREATE_STAFF_ID and written back to the same column.
	 */
	public int staffId;
	public String shopId;
	public String createUser;
	public String createDate;
	public String updateUser;
	public String updateDate;

	/**
	 * Object.clone copies field by field; every field is a primitive or an immutable String, so
	 * the copy can be changed without affecting the original.
	 */
	@Override
	public RateResult clone() {
		try {
			return (RateResult) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable.
			throw new AssertionError(e);
		}
	}

	/**
	 * Reads the cursor's current row; missing or null columns give 0 or null, so a row without
	 * CRITERIA_ENUM_ID leaves optionId at 0.
	 */
	public void initFromCursor(Cursor c) {
		trainingStaffResultId = CursorUtils.getLong(c, "TRAINING_STAFF_RESULT_ID");
		trainingRateId = CursorUtils.getLong(c, "TRAINING_RATE_ID");
		trainingDetailId = CursorUtils.getLong(c, "TRAINING_PLAN_DETAIL_ID");
		criteriaId = CursorUtils.getLong(c, "CRITERIA_ID");
		valueType = CursorUtils.getInt(c, "VALUE_TYPE");
		value = CursorUtils.getString(c, "VALUE");
		optionId = CursorUtils.getLong(c, "CRITERIA_ENUM_ID");
		staffId = CursorUtils.getInt(c, "CREATE_STAFF_ID");
		createUser = CursorUtils.getString(c, "CREATE_USER");
		createDate = CursorUtils.getString(c, "CREATE_DATE");
		updateUser = CursorUtils.getString(c, "UPDATE_USER");
		updateDate = CursorUtils.getString(c, "UPDATE_DATE");
	}

	/**
	 * Insert of this result; VALUE only when non-empty and CRITERIA_ENUM_ID only when positive.
	 */
	public SqlRequest buildInsert() throws SqlException {
		// The id columns, VALUE_TYPE and CREATE_STAFF_ID are always sent, even when they are 0.
		SqlRequest sqlRequest = new SqlRequest();
		sqlRequest.put("type", ActionType.INSERT);
		sqlRequest.put("tableName", "TRAINING_STAFF_RESULT");
		ParamList params = new ParamList();
		params.put(DialogUtils.createParam("TRAINING_STAFF_RESULT_ID", trainingStaffResultId, null));
		params.put(DialogUtils.createParam("TRAINING_RATE_ID", trainingRateId, null));
		params.put(DialogUtils.createParam("TRAINING_PLAN_DETAIL_ID", trainingDetailId, null));
		params.put(DialogUtils.createParam("CRITERIA_ID", criteriaId, null));
		params.put(DialogUtils.createParam("VALUE_TYPE", valueType, null));
		// An empty value is left out rather than stored as "".
		if (!StringUtils.isNullOrEmpty(value)) {
			params.put(DialogUtils.createParam("VALUE", value, null));
		}
		if (optionId > 0) {
			params.put(DialogUtils.createParam("CRITERIA_ENUM_ID", optionId, null));
		}
		params.put(DialogUtils.createParam("CREATE_STAFF_ID", staffId, null));
		// The creation stamps are sent only when they are neither null nor empty.
		if (!StringUtils.isNullOrEmpty(createUser)) {
			params.put(DialogUtils.createParam("CREATE_USER", createUser, null));
		}
		if (!StringUtils.isNullOrEmpty(createDate)) {
			params.put(DialogUtils.createParam("CREATE_DATE", createDate, null));
		}
		sqlRequest.put("listParam", params);
		return sqlRequest;
	}

	/**
	 * Delete of this result's row by TRAINING_STAFF_RESULT_ID.
	 */
	public SqlRequest buildDelete() {
		SqlRequest sqlRequest = new SqlRequest();
		// Any exception while building is logged and the request is returned as far as it got, so,
		// unlike buildInsert, this method never throws.
		try {
			sqlRequest.put("type", ActionType.DELETE);
			sqlRequest.put("tableName", "TRAINING_STAFF_RESULT");
			// The where clause holds only the id, and sends it as text, while buildInsert passes
			// it as a number.
			ParamList where = new ParamList();
			where.put(DialogUtils.createParam("TRAINING_STAFF_RESULT_ID",
					String.valueOf(trainingStaffResultId), null));
			sqlRequest.put("listWhereParam", where);
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
		}
		return sqlRequest;
	}
}
