/*
 * Maps one RPT_CTTL_PAY row from the cursor's current position; quantity and amount take the
 * TOTAL_QUANTITY_PAY_PROMOTION and TOTAL_AMOUNT_PAY_PROMOTION columns, not columns named after the
 * fields.
 */
package com.jalrolix.dmscore.model.entity;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

/**
 * What one sale order already paid out of an accumulation program (RPT_CTTL_PAY).
 */
public class RptCttlPay implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public long saleOrderId;
	public double quantity;
	public long amount;

	public void initFromCursor(Cursor c) {
		id = CursorUtils.getLong(c, "RPT_CTTL_PAY_ID");
		saleOrderId = CursorUtils.getLong(c, "SALE_ORDER_ID");
		quantity = CursorUtils.getDouble(c, "TOTAL_QUANTITY_PAY_PROMOTION");
		amount = CursorUtils.getLong(c, "TOTAL_AMOUNT_PAY_PROMOTION");
	}
}
