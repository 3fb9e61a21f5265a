/*
 * Holds one training-rate row loaded from a cursor, together with lists of RateResult items and
 * TrainingRateDetail criteria that callers attach. Lookup helpers search those lists by
 * criteriaId, and joinDetailIds produces a comma-separated id string. The two build methods gather
 * the SQL pieces each RateResult produces into one ParamList. buildAllParams puts the deletes from
 * secondaryItems before the inserts from items, so running the list in order removes old results
 * before writing new ones.
 */
package com.jalrolix.dmscore.training.entity;

import android.database.Cursor;

import com.jalrolix.dmscore.training.model.RateConfig;
import com.jalrolix.dmscore.training.model.RateResult;
import com.jalrolix.dmscore.training.model.TrainingRateDetail;
import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class TrainingRate implements Serializable {
	/**
	 * Values meant for the type field; loadFromCursor stores TYPE as read and does not check it
	 * against them.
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

	/**
	 * items feed the inserts, while secondaryItems are used only for the deletes in
	 * buildAllParams.
	 */
	public List<RateResult> items;
	public List<RateResult> secondaryItems;
	public List<TrainingRateDetail> details;
	public RateConfig config;

	/**
	 * Inserts only; a null items list yields an empty ParamList.
	 */
	public ParamList buildPrimaryParams() throws SqlException {
		ParamList paramList = new ParamList();
		if (items != null) {
			for (RateResult result : items) {
				paramList.add(result.buildInsert());
			}
		}
		return paramList;
	}

	public ParamList buildAllParams() throws SqlException {
		ParamList paramList = new ParamList();
		if (secondaryItems != null) {
			for (RateResult result : secondaryItems) {
				paramList.add(result.buildDelete());
			}
		}
		if (items != null) {
			for (RateResult result : items) {
				paramList.add(result.buildInsert());
			}
		}
		return paramList;
	}

	/**
	 * Joins the criteria ids with commas, keeping the comma off the front through isFirst.
	 * Example: details with criteriaId 4, 7 and 9 give "4,7,9"; null or empty details give an
	 * empty string.
	 */
	public String joinDetailIds() {
		StringBuffer s = new StringBuffer();
		if (this.details != null && this.details.size() > 0) {
			boolean isFirst = true;
			for (TrainingRateDetail d : details) {
				if (isFirst == false) {
					s.append("," + d.criteriaId);
				} else {
					s.append(String.valueOf(d.criteriaId));
				}
				isFirst = false;
			}
		}
		return s.toString();
	}

	/**
	 * Returns null, not an empty list, when items is null or empty, but an empty list when items
	 * exist and none match, so callers must handle both. It collects every match, unlike
	 * findItemById, which returns only the first.
	 */
	public List<RateResult> findItemsByRateId(long rateId) {
		List<RateResult> res = null;
		if (items != null && items.size() > 0) {
			res = new ArrayList<RateResult>();
			for (RateResult item : items) {
				if (item.criteriaId == rateId) {
					res.add(item);
				}
			}
		}
		return res;
	}

	/**
	 * Linear scan that returns the first detail whose criteriaId matches, or null if none does or
	 * the list is null or empty.
	 */
	public TrainingRateDetail findDetailById(long criteriaId) {
		if (this.details != null && this.details.size() > 0) {
			for (TrainingRateDetail d : details) {
				if (d.criteriaId == criteriaId) {
					return d;
				}
			}
		}
		return null;
	}

	/**
	 * Searches items by criteriaId even though the parameter is named id; returns the first match
	 * or null.
	 */
	public RateResult findItemById(long id) {
		if (this.items != null && this.items.size() > 0) {
			for (RateResult r : this.items) {
				if (r.criteriaId == id) {
					return r;
				}
			}
		}
		return null;
	}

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
