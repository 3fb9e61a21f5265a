/*
 * Groups the per-criterion results of one staff evaluation so they can be stamped, checked for
 * changes and written as one batch. The setters copy a value onto every result already in the
 * list, so they must run after the list is filled.
 */
package com.jalrolix.dmscore.training.model;

import com.jalrolix.dmscore.db.sql.request.ParamList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The staff evaluation sheet of a training day: one TrainingStaffCustResult per criterion
 * (customer average score and the supervisor's note).
 */
public class RateConfig implements Serializable {
	public List<TrainingStaffCustResult> results = new ArrayList<TrainingStaffCustResult>();
	// number of results saved locally
	public int count;

	public void setUpdateUser(String updateUser) {
		for (TrainingStaffCustResult r : results) {
			r.updateUser = updateUser;
		}
	}

	public void setUpdateDate(String updateDate) {
		for (TrainingStaffCustResult r : results) {
			r.updateDate = updateDate;
		}
	}

	/**
	 * True when a saved criterion (status 1) carries a note to send.
	 */
	public boolean isChanged() {
		for (TrainingStaffCustResult r : results) {
			// A result with status 1 and note "ok" answers true; a status other than 1, or a null
			// or empty note, is passed over.
			if (r.status == 1 && r.note != null && r.note.length() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends the insert-or-update of every result to reqSql.
	 */
	public void appendInserts(ParamList reqSql) {
		for (TrainingStaffCustResult r : results) {
			// One request per result, in list order; an empty list adds nothing.
			reqSql.put(r.buildInsertOrUpdate());
		}
	}
}
