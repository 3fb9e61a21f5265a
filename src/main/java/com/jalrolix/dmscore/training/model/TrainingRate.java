/*
 * Holds a training rate row and the criteria results attached to it, split into inheritedResults
 * and ownResults, and gathers their SQL requests into batches from each RateResult's buildInsert
 * and buildDelete. buildInsertList inserts only ownResults; buildInsertListWithParent first
 * deletes every inherited result and then inserts the own ones. The lookup methods search
 * ownResults or rateDetails by criteria id. loadFromCursor fills only the row fields, leaving the
 * lists and parentRate as they were.
 */
package com.jalrolix.dmscore.training.model;

import android.database.Cursor;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Training standard config
 */
public class TrainingRate implements Serializable {
	/**
	 * Candidate values for type; nothing in this class compares type against them.
	 */
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	public long trainingRateId;
	public String code;
	public String name;
	public int type;
	public int orderNumber;
	public int status;
	public long refTrainingRateId;
	public String createDate;
	public String createUser;
	public String updateDate;
	public String updateUser;
	// thong tin khac
	// info other
	public List<TrainingRateDetail> rateDetails;
	public RateConfig parentRate;
	// bo tieu chi ke thua
	// inherited criteria set
	public List<RateResult> inheritedResults;
	// bo tieu chi cua rate hien tai
	// criteria of current rate set
	public List<RateResult> ownResults;
	
	

	/**
	 * A null ownResults yields an empty list rather than an error.
	 */
	public ParamList buildInsertList() throws SqlException {
		ParamList paramList = new ParamList();
		if (ownResults != null) {
			for (RateResult result : ownResults) {
				paramList.put(result.buildInsert());
			}
		}
		return paramList;
	}

	public ParamList buildInsertListWithParent() throws SqlException {
		ParamList paramList = new ParamList();
		// Deletes are placed before the inserts in the returned list; either part is skipped when
		// its list is null.
		if (inheritedResults != null) {
			for (RateResult result : inheritedResults) {
				paramList.put(result.buildDelete());
			}
		}
		if (ownResults != null) {
			for (RateResult result : ownResults) {
				paramList.put(result.buildInsert());
			}
		}
		return paramList;
	}

	/**
	 * Works like TrainingCustomer.joinCriteriaIds but over rateDetails: details with criteria ids
	 * 2 and 8 give "2,8", and a null or empty list gives "".
	 */
	public String joinDetailIds() {
		StringBuffer sql = new StringBuffer();
		boolean added = true;
		if (rateDetails != null && rateDetails.size() > 0) {
			for (TrainingRateDetail crit : rateDetails) {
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
	 * Returns null when ownResults is null or empty and an empty list when it has entries but none
	 * match; inheritedResults is never searched.
	 */
	public List<RateResult> findResults(long criteriaId) {
		List<RateResult> res = null;
		if (ownResults != null && ownResults.size() > 0) {
			res = new ArrayList<RateResult>();
			for (RateResult r : ownResults) {
				if (r.criteriaId == criteriaId) {
					res.add(r);
				}
			}
		}
		return res;
	}

	/**
	 * Returns the first detail with this criteria id, or null.
	 */
	public TrainingRateDetail findDetailByCriteria(long criteriaId) {
		if (rateDetails != null && rateDetails.size() > 0) {
			for (TrainingRateDetail crit : rateDetails) {
				if (crit.criteriaId == criteriaId) {
					return crit;
				}
			}
		}
		return null;
	}

	public RateResult findResult(long criteriaId) {
		if (ownResults != null && ownResults.size() > 0) {
			for (RateResult result : ownResults) {
				if (result.criteriaId == criteriaId) {
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * load du lieu TrainingRate tu con tro
	 */
	public void loadFromCursor(Cursor c) {
		trainingRateId = CursorUtils.getLong(c, "TRAINING_RATE_ID");
		code = CursorUtils.getString(c, "CODE");
		name = CursorUtils.getString(c, "NAME");
		type = CursorUtils.getInt(c, "TYPE");
		orderNumber = CursorUtils.getInt(c, "ORDER_NUMBER");
		status = CursorUtils.getInt(c, "STATUS");
		refTrainingRateId = CursorUtils.getLong(c, "REF_TRAINING_RATE_ID");
		createDate = CursorUtils.getString(c, "CREATE_DATE");
		createUser = CursorUtils.getString(c, "CREATE_USER");
		updateDate = CursorUtils.getString(c, "UPDATE_DATE");
		updateUser = CursorUtils.getString(c, "UPDATE_USER");
	}

}
