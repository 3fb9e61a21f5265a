/*
 * Holds one criterion result for a training customer and builds SQL requests for the
 * TRAINING_CUSTOMER_RESULT table. loadFromCursor fills it from a query row; buildInsert writes a
 * full row, buildUpdate rewrites only the owning customer id and the update audit fields, and
 * buildDelete removes the row by result id. clone makes a separate object with the same field
 * values.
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

public class TrainingCustomerResult {
	/**
	 * Possible values of valueType; this class stores valueType as given and never checks it
	 * against these.
	 */
	public static final int VALUE_TYPE_NUMBER = 1;
	public static final int VALUE_TYPE_TEXT = 2;

	public long trainingCustomerResultId;
	public long trainingCustomerId;
	public long criteriaId;
	public int valueType;
	public String value;
	/**
	 * Written on insert only when greater than zero, so 0 or a negative value leaves the
	 * CRITERIA_ENUM_ID column out.
	 */
	public long criteriaEnumId;

	public int createStaffId;
	public String createUser;
	public String createDate;
	public String updateUser;
	public String updateDate;

	/**
	 * TrainingCustomer compares this with its rateId to decide whether a parent result is deleted
	 * or updated.
	 */
	public long trainingRateId;

	@Override
	public TrainingCustomerResult clone() {
		TrainingCustomerResult result = new TrainingCustomerResult();
		result.trainingCustomerResultId = trainingCustomerResultId;
		result.trainingCustomerId = trainingCustomerId;
		result.trainingRateId = trainingRateId;
		result.criteriaId = criteriaId;
		result.valueType = valueType;
		result.value = value;
		result.criteriaEnumId = criteriaEnumId;
		result.createStaffId = createStaffId;
		result.createDate = createDate;
		result.createUser = createUser;
		result.updateDate = updateDate;
		result.updateUser = updateUser;

		return result;
	}

	public SqlRequest buildDelete() {
		SqlRequest sqlRequest = new SqlRequest();
		// Exceptions while filling the request are logged and swallowed, unlike buildInsert, which
		// lets SqlException reach the caller.
		try {
			sqlRequest.put("type", ActionType.DELETE);
			sqlRequest.put("tableName", "TRAINING_CUSTOMER_RESULT");
			ParamList whereParamList = new ParamList();
			whereParamList.put(DialogUtils.createParam("TRAINING_CUSTOMER_RESULT_ID",
					String.valueOf(trainingCustomerResultId), null));
			sqlRequest.put("listWhereParam", whereParamList);
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
		}
		return sqlRequest;
	}

	public SqlRequest buildInsert() throws SqlException {
		SqlRequest sqlRequest = new SqlRequest();
		sqlRequest.put("type", ActionType.INSERT);
		sqlRequest.put("tableName", "TRAINING_CUSTOMER_RESULT");
		ParamList insertParamList = new ParamList();
		insertParamList.put(DialogUtils.createParam("TRAINING_CUSTOMER_RESULT_ID",
				trainingCustomerResultId, null));
		insertParamList.put(DialogUtils.createParam("TRAINING_RATE_ID", trainingRateId, null));
		insertParamList.put(DialogUtils.createParam("TRAINING_CUSTOMER_ID",
				trainingCustomerId, null));

		insertParamList.put(DialogUtils.createParam("CRITERIA_ID", criteriaId, null));

		insertParamList.put(DialogUtils.createParam("VALUE_TYPE", valueType, null));
		// A null or empty value leaves the VALUE column out of the insert.
		if (!StringUtils.isNullOrEmpty(value)) {
			insertParamList.put(DialogUtils.createParam("VALUE", value,
					null));
		}

		if (criteriaEnumId > 0) {
			insertParamList.put(DialogUtils.createParam("CRITERIA_ENUM_ID", criteriaEnumId,
					null));
		}

		insertParamList.put(DialogUtils.createParam("CREATE_STAFF_ID", createStaffId, null));
		if (!StringUtils.isNullOrEmpty(createUser)) {
			insertParamList.put(DialogUtils.createParam("CREATE_USER", createUser, null));
		}
		if (!StringUtils.isNullOrEmpty(createDate)) {
			insertParamList.put(DialogUtils.createParam("CREATE_DATE", createDate, null));
		}
		if (!StringUtils.isNullOrEmpty(updateUser)) {
			insertParamList.put(DialogUtils.createParam("UPDATE_USER", updateUser, null));
		}
		if (!StringUtils.isNullOrEmpty(updateDate)) {
			insertParamList.put(DialogUtils.createParam("UPDATE_DATE", updateDate, null));
		}

		sqlRequest.put("listParam", insertParamList);

		return sqlRequest;
	}

	/**
	 * update training customer result
	 */
	public SqlRequest buildUpdate() {
		SqlRequest sqlRequest = new SqlRequest();
		try {
			sqlRequest.put("type", ActionType.UPDATE);
			sqlRequest.put("tableName", "TRAINING_CUSTOMER_RESULT");

			ParamList paramList = new ParamList();
			paramList.put(DialogUtils.createParam("TRAINING_CUSTOMER_ID",
					trainingCustomerId, null));
			if (!StringUtils.isNullOrEmpty(updateUser)) {
				paramList.put(DialogUtils.createParam("UPDATE_USER", updateUser, null));
			}
			if (!StringUtils.isNullOrEmpty(updateDate)) {
				paramList.put(DialogUtils.createParam("UPDATE_DATE", updateDate, null));
			}
			sqlRequest.put("listParam", paramList);
			ParamList whereParamList = new ParamList();
			whereParamList.put(DialogUtils.createParam("TRAINING_CUSTOMER_RESULT_ID",
					trainingCustomerResultId, null));

			sqlRequest.put("listWhereParam", whereParamList);
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
		}
		return sqlRequest;
	}

	/**
	 * The update user and date are not read, so buildUpdate on a freshly loaded object writes no
	 * audit fields unless they are set afterwards.
	 */
	public void loadFromCursor(Cursor c) {
		trainingCustomerResultId = CursorUtils.getLong(c, "TRAINING_CUSTOMER_RESULT_ID");
		trainingCustomerId = CursorUtils.getLong(c, "TRAINING_CUSTOMER_ID");
		trainingRateId = CursorUtils.getLong(c, "TRAINING_RATE_ID");

		criteriaId = CursorUtils.getLong(c, "CRITERIA_ID");
		valueType = CursorUtils.getInt(c, "VALUE_TYPE");
		value = CursorUtils.getString(c, "VALUE");
		criteriaEnumId = CursorUtils.getLong(c, "CRITERIA_ENUM_ID");

		createStaffId = CursorUtils.getInt(c, "CREATE_STAFF_ID");
		createUser = CursorUtils.getString(c, "CREATE_USER");
		createDate = CursorUtils.getString(c, "CREATE_DATE");
	}

}
