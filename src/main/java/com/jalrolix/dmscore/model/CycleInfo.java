/*
 * Holds one cycle row read from a database cursor: fillFromCursor copies named columns into public
 * fields through CursorUtils. The NUM column goes into cycleNum, and the dates and year are kept
 * as strings.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

public class CycleInfo {
	public long cycleId;
	public String cycleCode;
	public String cycleName;
	public String year;
	public int cycleNum;
	public String beginDate;
	public String endDate;
	public int status;


	/**
	 * Reads from the cursor's current row, so the caller must move the cursor onto a row first.
	 */
	public void fillFromCursor(Cursor c) {
		cycleId = CursorUtils.getLong(c, "CYCLE_ID");
		cycleName = CursorUtils.getString(c, "CYCLE_NAME");
		cycleCode = CursorUtils.getString(c, "CYCLE_CODE");
		year = CursorUtils.getString(c, "YEAR");
		cycleNum = CursorUtils.getInt(c, "NUM");
		beginDate = CursorUtils.getString(c, "BEGIN_DATE");
		endDate = CursorUtils.getString(c, "END_DATE");
		status = CursorUtils.getInt(c, "STATUS");
	}
}
