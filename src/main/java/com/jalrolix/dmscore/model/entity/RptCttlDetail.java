/*
 * Maps one RPT_CTTL_DETAIL row, tied to its RptCttl through the shared RPT_CTTL_ID column;
 * initFromCursor reads the cursor's current row by column name.
 */
package com.jalrolix.dmscore.model.entity;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

/**
 * One product's accumulated quantity and amount under an accumulation program (RPT_CTTL_DETAIL).
 */
public class RptCttlDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	public long rptCttlId;
	public int productId;
	public double quantity;
	public long amount;
	public double quantityPromotion;
	public long amountPromotion;
	// carried over to the order line built from this detail (PromotionProgramDao)
	public double opacity;

	/**
	 * opacity is not read here and keeps whatever the caller set, 0 on a new object.
	 */
	public void initFromCursor(Cursor c) {
		rptCttlId = CursorUtils.getLong(c, "RPT_CTTL_ID");
		// PRODUCT_ID is read as an int, while the other ids are long.
		productId = CursorUtils.getInt(c, "PRODUCT_ID");
		quantity = CursorUtils.getDouble(c, "QUANTITY");
		amount = CursorUtils.getLong(c, "AMOUNT");
		quantityPromotion = CursorUtils.getDouble(c, "QUANTITY_PROMOTION");
		amountPromotion = CursorUtils.getLong(c, "AMOUNT_PROMOTION");
	}
}
