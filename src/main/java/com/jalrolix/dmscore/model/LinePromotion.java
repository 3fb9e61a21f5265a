/*
 * Holds one promotion program row for order lines, filled from the current cursor row.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

public class LinePromotion extends BaseEntity {
	private static final long serialVersionUID = 1L;
	
	public long promotionProgramId;
	public String promotionProgramCode;
	public String promotionProgramName;
	public String type;
	public int onTop;
	public String description;
	public String fromDate;
	public String toDate;
	public boolean isActive;
	// 1: free-goods promotion; others are discounts
	public int promotionType;
	// 1: selected when the order is loaded
	public int status;
	public void fillFromCursor(final Cursor c) {
		this.promotionProgramId = CursorUtils.getLong(c, "PROMOTION_PROGRAM_ID");
		this.promotionProgramCode = CursorUtils.getString(c, "PROMOTION_PROGRAM_CODE");
		this.promotionProgramName = CursorUtils.getString(c, "PROMOTION_PROGRAM_NAME");
		this.type = CursorUtils.getString(c, "TYPE");
		this.onTop =  CursorUtils.getInt(c, "ONTOP");
		this.description = CursorUtils.getString(c, "DESCRIPTION");
		this.fromDate =  CursorUtils.getString(c, "FROM_DATE");
		this.toDate = CursorUtils.getString(c, "TO_DATE");
		// isActive is reset to false on every fill. promotionType and status are not read from the
		// cursor and keep their earlier values.
		this.isActive = false;
	}
}
