/*
 * rows is final and handed out by getRows, so callers fill the page by adding to that list.
 * getRowCount is the size of this page, while total is set separately for the whole result.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.training.entity.TrainingIssue;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of the training issues still to do, with the total row count for paging.
 */
public class VisitListData implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ArrayList<TrainingIssue> rows = new ArrayList<>();
	private int total;

	public ArrayList<TrainingIssue> getRows() {
		return rows;
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
