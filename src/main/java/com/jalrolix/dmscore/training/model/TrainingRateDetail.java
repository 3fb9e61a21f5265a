/*
 * Holds one criterion line of a training rate and loads it from a query row, together with a
 * RateDetailItem read from the same cursor position.
 */
package com.jalrolix.dmscore.training.model;

import android.database.Cursor;

import com.jalrolix.dmscore.model.report.RateDetailItem;
import com.jalrolix.dmscore.util.CursorUtils;

/**
 * Training criteria detail
 */
public class TrainingRateDetail {
	public long trainingRateDetailId;
	public long trainingRateId;
	public long criteriaId;
	public int criteriaType;
	public int subCriteriaType;
	public int status;
	public int orderNumber;
	public String createDate;
	public String createUser;
	public String updateDate;
	public String updateUser;
	
	/**
	 * Replaced by a new object on each loadFromCursor call, so references taken earlier keep the
	 * old data.
	 */
	public RateDetailItem criteriaInfo;
	
	
	/**
	 * load du lieu TrainingRateDetail tu con tro
	 */
	public void loadFromCursor(Cursor c) {
		trainingRateDetailId = CursorUtils.getLong(c, "TRAINING_RATE_DETAIL_ID");
		trainingRateId = CursorUtils.getLong(c, "TRAINING_RATE_ID");
		criteriaId = CursorUtils.getLong(c, "CRITERIA_ID");
		criteriaType = CursorUtils.getInt(c, "CRITERIA_TYPE");
		subCriteriaType = CursorUtils.getInt(c, "SUB_CRITERIA_TYPE");
		status = CursorUtils.getInt(c, "STATUS");
		orderNumber = CursorUtils.getInt(c, "ORDER_NUMBER");
		createDate = CursorUtils.getString(c, "CREATE_DATE");
		createUser = CursorUtils.getString(c, "CREATE_USER");
		updateDate = CursorUtils.getString(c, "UPDATE_DATE");
		updateUser = CursorUtils.getString(c, "UPDATE_USER");
		
		// The same cursor row is handed on, so the query must also supply whatever columns
		// RateDetailItem reads.
		criteriaInfo = new RateDetailItem();
		criteriaInfo.loadFromCursor(c);
	}
}
