/*
 * Holds one product's paid promotion under an accumulation payout: initFromCursor reads an
 * RPT_CTTL_DETAIL_PAY row, toInsertRequest turns the same eight columns into an insert request,
 * and clone makes a deep copy. The recalculate, unitDiscount and convfact fields are not part of
 * the row and are neither read from the cursor nor sent in the insert.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;

/**
 * The promotion paid for one product under an accumulation payout (RPT_CTTL_DETAIL_PAY).
 */
public class PromoAmount extends BaseEntity {
	private static final long serialVersionUID = 1L;

	public long rptCttlDetailPayId;
	public long rptCttlPayId;
	public long productId;
	public int quantityPromotion;
	public double amountPromotion;
	public long staffId;
	public long shopId;
	public String createDate;

	public void initFromCursor(Cursor c) {
		rptCttlDetailPayId = CursorUtils.getLong(c, "RPT_CTTL_DETAIL_PAY_ID");
		rptCttlPayId = CursorUtils.getLong(c, "RPT_CTTL_PAY_ID");
		productId = CursorUtils.getLong(c, "PRODUCT_ID");
		quantityPromotion = CursorUtils.getInt(c, "QUANTITY_PROMOTION");
		amountPromotion = CursorUtils.getDouble(c, "AMOUNT_PROMOTION");
		staffId = CursorUtils.getLong(c, "STAFF_ID");
		shopId = CursorUtils.getLong(c, "SHOP_ID");
		createDate = CursorUtils.getString(c, "CREATE_DATE");
	}

	public SqlRequest toInsertRequest() {
		SqlRequest sqlRequest = new SqlRequest();
		try {
			// If a put throws SqlException, the trace is logged and the request is returned as far
			// as it was filled.
			sqlRequest.put("type", ActionType.INSERT);
			sqlRequest.put("tableName", "RPT_CTTL_DETAIL_PAY");
			ParamList ar = new ParamList();
			ar.add(DialogUtils.createParam("RPT_CTTL_DETAIL_PAY_ID", rptCttlDetailPayId, null));
			ar.add(DialogUtils.createParam("RPT_CTTL_PAY_ID", rptCttlPayId, null));
			ar.add(DialogUtils.createParam("PRODUCT_ID", productId, null));
			ar.add(DialogUtils.createParam("QUANTITY_PROMOTION", quantityPromotion, null));
			ar.add(DialogUtils.createParam("AMOUNT_PROMOTION", amountPromotion, null));
			ar.add(DialogUtils.createParam("STAFF_ID", staffId, null));
			ar.add(DialogUtils.createParam("SHOP_ID", shopId, null));
			ar.add(DialogUtils.createParam("CREATE_DATE", createDate, null));
			sqlRequest.put("listParam", ar);
		} catch (SqlException e) {
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}
		return sqlRequest;
	}

	// recomputed from quantityPromotion * unitDiscount / convfact when programs merge
	public boolean recalculate;
	public double unitDiscount;
	/**
	 * Starts at 1, so the division leaves the value unchanged for an entry that never set it: 10
	 * units at a unit discount of 2.5 give 10 * 2.5 / 1 = 25.
	 */
	public int convfact = 1;

	@Override
	public PromoAmount clone() {
		try {
			// Writes the object to a byte array with Java serialization and reads it back, so
			// nested objects are copied rather than shared; every field's type must be
			// serializable for this to work.
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
			out.writeObject(this);
			out.close();
			return (PromoAmount) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (java.io.IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
