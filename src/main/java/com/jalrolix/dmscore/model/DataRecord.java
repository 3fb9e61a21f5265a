/*
 * Holds a program record with its promotion levels; fillFromCursor copies six columns from the
 * current cursor row.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.util.ArrayList;

public class DataRecord {
	public long ksId;
	public String ksCode = "";
	public String name = "";
	public String description = "";
	public String fromDate = "";
	public String toDate = "";
	public ArrayList<PromotionLevel> items = new ArrayList<>();	
	public String note = "";
	public String productInfo = "";

	/**
	 * items, note and productInfo are left untouched, so they must be filled separately after this
	 * call.
	 */
	public void fillFromCursor(final Cursor c) {
		this.ksId = CursorUtils.getLong(c, "KS_ID");
		this.ksCode = CursorUtils.getString(c, "KS_CODE");
		this.name = CursorUtils.getString(c, "NAME");
		this.description = CursorUtils.getString(c, "DESCRIPTION");
		this.fromDate = CursorUtils.getString(c, "FROM_DATE");
		this.toDate = CursorUtils.getString(c, "TO_DATE");
	}
}
