/*
 * Holds one staff-level result per criterion within a training plan detail. loadFromCursor fills
 * it from a query row, and buildInsertOrUpdate saves it as a single insert-or-update request on
 * TRAINING_STAFF_CUST_RESULT keyed by its own id.
 */
package com.jalrolix.dmscore.training.model;

import android.database.Cursor;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.model.BaseEntity.ActionType;
import com.jalrolix.dmscore.model.BaseEntity.SqlFunction;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;

import java.io.Serializable;

public class TrainingStaffCustResult implements Serializable  {
	public long trainingStaffCustResultId;
	public long trainingPlanDetailId;
	public int num;
	public long criteriaId;
	/**
	 * Read by loadFromCursor but never written by buildInsertOrUpdate; status below is handled the
	 * same way.
	 */
	public String name;
	public double scoreCusAvg;
	public String note;
	public int createStaffId;
	public String createUser;
	public String createDate;
	public String updateUser;
	public String updateDate;
	public int status;
	
	
	/**
	 * build sql to insert or update training staff customer result
	 */
	public SqlRequest buildInsertOrUpdate() {
		SqlRequest sqlRequest = new SqlRequest();
		try {
			sqlRequest.put("type", ActionType.INSERTORUPDATE);
			sqlRequest.put("tableName", "TRAINING_STAFF_CUST_RESULT");

			ParamList insertParamList = new ParamList();
			insertParamList.put(DialogUtils.createParam("TRAINING_STAFF_CUST_RESULT_ID", trainingStaffCustResultId, null));
			insertParamList.put(DialogUtils.createParam("TRAINING_PLAN_DETAIL_ID", trainingPlanDetailId, null));
			// A num of zero or less leaves NUM out of the values.
			if (num > 0) {
				insertParamList.put(DialogUtils.createParam("NUM", num, null));
			}
			insertParamList.put(DialogUtils.createParam("CRITERIA_ID", criteriaId, null));
			// A positive average is written as a number; zero or negative is sent with
			// SqlFunction.NULL, so 0.0 becomes an explicit NULL that clears a stored average,
			// whereas a zero NUM is simply left out.
			if (scoreCusAvg > 0.0) {
				insertParamList.put(DialogUtils.createParam("SCORE_CUS_AVG", scoreCusAvg, null));
			} else {
				insertParamList.put(DialogUtils.createParam("SCORE_CUS_AVG", "", SqlFunction.NULL.toString()));
			}

			if(!StringUtils.isNullOrEmpty(note)){
				insertParamList.put(DialogUtils.createParam("NOTE", note, null));
			}
			
			// A createStaffId of zero or less is left out.
			if (createStaffId > 0) {
				insertParamList.put(DialogUtils.createParam("CREATE_STAFF_ID", createStaffId,
						null));
			}
			if (!StringUtils.isNullOrEmpty(createUser)) {
				insertParamList.put(DialogUtils.createParam("CREATE_USER", createUser, null));
			}
			if (!StringUtils.isNullOrEmpty(createDate)) {
				insertParamList.put(DialogUtils.createParam("CREATE_DATE", createDate, null));
			}
			if(!StringUtils.isNullOrEmpty(updateUser)){
				insertParamList.put(DialogUtils.createParam("UPDATE_USER", updateUser, null));
			}
			if(!StringUtils.isNullOrEmpty(updateDate)){
				insertParamList.put(DialogUtils.createParam("UPDATE_DATE", updateDate, null));
			}

			sqlRequest.put("listParam", insertParamList);
			ParamList whereParamList = new ParamList();
			whereParamList.put(DialogUtils.createParam("TRAINING_STAFF_CUST_RESULT_ID", trainingStaffCustResultId, null));
			
			sqlRequest.put("listWhereParam", whereParamList);
		} catch (Exception e) {
			// Errors are logged and the partly filled request is still returned.
			DebugLog.errorStackTrace("", e);
		}
		return sqlRequest;
	}
	
	/**
	 * load du lieu TrainingStaffCustResult tu con tro
	 */
	public void loadFromCursor(Cursor c) {
		trainingStaffCustResultId = CursorUtils.getLong(c,"TRAINING_STAFF_CUST_RESULT_ID");
		trainingPlanDetailId = CursorUtils.getLong(c,"TRAINING_PLAN_DETAIL_ID");
		num = CursorUtils.getInt(c,"NUM");
		criteriaId = CursorUtils.getLong(c,"CRITERIA_ID");
		name = CursorUtils.getString(c,"NAME");
		scoreCusAvg = CursorUtils.getDouble(c,"SCORE_CUS_AVG");
		note = CursorUtils.getString(c,"NOTE");
		status = CursorUtils.getInt(c,"STATUS");
	}
	
	
}
