/*
 * Fills all four fields of this object from the cursor's current row by column name, overwriting
 * them in place rather than creating a new object. Quantity and amount are read as doubles.
 */
package com.jalrolix.dmscore.model.entity;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

/**
 * A product that opens a promotion program once ordered in the given quantity or amount
 * (PROMOTION_PRODUCT_OPEN).
 */
public class PromotionProductOpen implements Serializable {
	private static final long serialVersionUID = 1L;

	public long promotionProgramId;
	public int productId;
	public double quantity;
	public double amount;

	public void initFromCursor(Cursor c) {
		promotionProgramId = CursorUtils.getLong(c, "PROMOTION_PROGRAM_ID");
		productId = CursorUtils.getInt(c, "PRODUCT_ID");
		quantity = CursorUtils.getDouble(c, "QUANTITY");
		amount = CursorUtils.getDouble(c, "AMOUNT");
	}
}
