/*
 * Collects the records of one page in a list that is never replaced, only added to, next to a
 * total row count that stays 0 until setTotalRow is called.
 */
package com.jalrolix.dmscore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of records with the total row count of the search (filled only when asked for).
 */
public class RecordPage implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ArrayList<BaseEntity> items = new ArrayList<>();
	private int totalRow;

	public ArrayList<BaseEntity> getItems() {
		return items;
	}

	public void addItems(List<BaseEntity> more) {
		items.addAll(more);
	}

	public int getTotal() {
		return totalRow;
	}

	public void setTotalRow(int totalRow) {
		this.totalRow = totalRow;
	}
}
