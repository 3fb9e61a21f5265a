/*
 * Holds one customer's training record and turns it into SQL request objects for the
 * TRAINING_CUSTOMER table and the result rows kept in results. loadFromCursor fills the row fields
 * from a query, and buildInsert and buildDelete each make one request. buildInsertList bundles the
 * customer insert with one insert per result. buildInsertListWithParent first adds the delete of
 * parent and a delete or update for each parent result, so those requests come before the new
 * inserts in the returned list. The find methods read results, while joinCriteriaIds reads
 * criteriaResultList.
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
import java.util.ArrayList;
import java.util.List;

/**
 * Record for each training customer
 */
public class TrainingCustomer implements Serializable {
	public long trainingCustomerId;
	public long trainingPlanDetailId;
	public long customerId;
	public double score;
	public int num;
	/**
	 * Copy of num taken by loadFromCursor; nothing in this class changes it afterwards or writes
	 * it to the database.
	 */
	public int originalNum;

	public int createStaffId;
	public String createUser;
	public String createDate;
	public String updateUser;
	public String updateDate;

	public List<TrainingCustomerResult> criteriaResultList;
	/**
	 * When set, buildInsertListWithParent removes this record and handles each of its results
	 * before inserting the current one.
	 */
	public TrainingCustomer parent;
	/**
	 * Starts as an empty list so buildInsertList and buildInsertListWithParent can iterate it
	 * without a null check; each entry adds one insert request.
	 */
	public List<TrainingCustomerResult> results = new ArrayList<TrainingCustomerResult>();
	/**
	 * Compared with each parent result's trainingRateId to choose between deleting and updating
	 * that result.
	 */
	public long rateId;


	/**
	 * build sql to delete training customer
	 */
	public SqlRequest buildDelete() {
		SqlRequest sqlRequest = new SqlRequest();
		// Any exception while filling the request is only logged, so the caller still receives a
		// request even if it is partly filled.
		try {
			sqlRequest.put("type", ActionType.DELETE);
			sqlRequest.put("tableName", "TRAINING_CUSTOMER");
			ParamList whereParamList = new ParamList();
			// The id is passed as a string here, while buildInsert passes the long value.
			whereParamList.put(DialogUtils.createParam("TRAINING_CUSTOMER_ID",
					String.valueOf(trainingCustomerId), null));
			sqlRequest.put("listWhereParam", whereParamList);
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
		}
		return sqlRequest;
	}

	/**
	 * Returns the customer insert first, then one insert per entry of results in list order; with
	 * no results the list holds only the customer insert.
	 */
	public ParamList buildInsertList() throws SqlException {
		ParamList result = new ParamList();
		result.put(buildInsert());
		for (TrainingCustomerResult res : results) {
			result.put(res.buildInsert());
		}
		
		return result;
	}
	
	public ParamList buildInsertListWithParent() throws SqlException {
		ParamList result = new ParamList();
		
		// remove the parent record; its results of the current rate are deleted, the others updated
		if (parent != null) {
			result.put(parent.buildDelete());
			for (TrainingCustomerResult res : parent.results) {
				// Example: with rateId 5, a parent result whose trainingRateId is 5 gets a delete
				// request and one whose trainingRateId is 3 gets an update request.
				if (res.trainingRateId == rateId) {
					result.put(res.buildDelete());
				} else {
					result.put(res.buildUpdate());
				}
			}
		}
		
		result.put(buildInsert());
		for (TrainingCustomerResult res : results) {
			result.put(res.buildInsert());
		}
		
		return result;
	}

	/**
	 * Numeric columns are always written, even when zero; each audit text column is added only
	 * when it is non-null and non-empty, so otherwise the insert leaves it out.
	 */
	public SqlRequest buildInsert() throws SqlException {
		SqlRequest sqlRequest = new SqlRequest();
		sqlRequest.put("type", ActionType.INSERT);
		sqlRequest.put("tableName", "TRAINING_CUSTOMER");
		ParamList insertParamList = new ParamList();
		insertParamList.put(DialogUtils.createParam("TRAINING_CUSTOMER_ID", trainingCustomerId, null));
		insertParamList.put(DialogUtils.createParam("TRAINING_PLAN_DETAIL_ID", trainingPlanDetailId, null));
		insertParamList.put(DialogUtils.createParam("CUSTOMER_ID", customerId, null));
		insertParamList.put(DialogUtils.createParam("SCORE", score, null));
		insertParamList.put(DialogUtils.createParam("NUM", num, null));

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
	 * Joins the criteriaId of each entry in criteriaResultList with commas, e.g. ids 4, 7 and 9
	 * give "4,7,9"; a null or empty list gives an empty string. The added flag is true only before
	 * the first id, so no leading comma is written.
	 */
	public String joinCriteriaIds() {
		StringBuffer sql = new StringBuffer();
		boolean added = true;
		if (criteriaResultList != null && criteriaResultList.size() > 0) {
			for (TrainingCustomerResult crit : criteriaResultList) {
				if (added) {
					added = false;
					sql.append(String.valueOf(crit.criteriaId));
				} else {
					sql.append("," + crit.criteriaId);
				}
			}
		}

		return sql.toString();
	}

	/**
	 * Returns every result matching both ids, in list order; returns null when results is null or
	 * empty, but an empty list when results has entries and none match.
	 */
	public List<TrainingCustomerResult> findResultsByCriteria(long criteriaId, long rateId) {
		List<TrainingCustomerResult> res = null;
		if (results != null && results.size() > 0) {
			res = new ArrayList<TrainingCustomerResult>();
			for (TrainingCustomerResult crit : results) {
				if (crit.criteriaId == criteriaId && crit.trainingRateId == rateId) {
					res.add(crit);
				}
			}
		}
		return res;
	}
	
	/**
	 * Returns the first result matching both ids, or null when there is none.
	 */
	public TrainingCustomerResult findResult(long criteriaId, long rateId) {
		if (results != null && results.size() > 0) {
			for (TrainingCustomerResult crit : results) {
				if (crit.criteriaId == criteriaId && crit.trainingRateId == rateId) {
					return crit;
				}
			}
		}
		return null;
	}
	

	/**
	 * Reads only these columns; customerId, the update audit fields and both lists keep whatever
	 * values they already had.
	 */
	public void loadFromCursor(Cursor c) {
		trainingCustomerId = CursorUtils.getLong(c, "TRAINING_CUSTOMER_ID");
		trainingPlanDetailId = CursorUtils.getLong(c, "TRAINING_PLAN_DETAIL_ID");
		num = CursorUtils.getInt(c, "NUM");
		originalNum = num;
		score = CursorUtils.getDouble(c, "SCORE");
		createStaffId = CursorUtils.getInt(c, "CREATE_STAFF_ID");
		createUser = CursorUtils.getString(c, "CREATE_USER");
		createDate = CursorUtils.getString(c, "CREATE_DATE");

	}

}
