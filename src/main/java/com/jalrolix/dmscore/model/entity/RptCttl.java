/*
 * Maps one RPT_CTTL row: initFromCursor copies the cursor's current row into the public fields by
 * column name, so the cursor must already sit on a row of a query that selects these columns.
 */
package com.jalrolix.dmscore.model.entity;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

/**
 * A customer's accumulated sales under an accumulation promotion program (RPT_CTTL).
 */
public class RptCttl implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public long promotionProgramId;
	public long customerId;
	public long shopId;
	public String promotionFromDate;
	public String promotionToDate;
	public double quantity;
	public long amount;
	public double totalPromotion;
	public double balancePromotion;

	public void initFromCursor(Cursor c) {
		id = CursorUtils.getLong(c, "RPT_CTTL_ID");
		promotionProgramId = CursorUtils.getLong(c, "PROMOTION_PROGRAM_ID");
		customerId = CursorUtils.getLong(c, "CUSTOMER_ID");
		shopId = CursorUtils.getLong(c, "SHOP_ID");
		promotionFromDate = CursorUtils.getString(c, "PROMOTION_FROM_DATE");
		promotionToDate = CursorUtils.getString(c, "PROMOTION_TO_DATE");
		// The field names drop the TOTAL_ prefix: quantity reads TOTAL_QUANTITY as a double, and
		// amount reads TOTAL_AMOUNT as a whole number.
		quantity = CursorUtils.getDouble(c, "TOTAL_QUANTITY");
		amount = CursorUtils.getLong(c, "TOTAL_AMOUNT");
		totalPromotion = CursorUtils.getDouble(c, "TOTAL_PROMOTION");
		balancePromotion = CursorUtils.getDouble(c, "BALANCE_PROMOTION");
	}
}
