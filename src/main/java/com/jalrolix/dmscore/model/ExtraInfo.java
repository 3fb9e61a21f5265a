/*
 * Holds an accumulation promotion payout row and builds its server INSERT. initFromCursor reads
 * the full RPT_CTTL_PAY row. toInsertRequest writes back only a subset of those columns.
 * detailPays holds the per-product lines, but neither method here fills or sends it, so the caller
 * manages it separately.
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

import java.util.ArrayList;

/**
 * An accumulation promotion paid out on a sale order (RPT_CTTL_PAY), with its per-product
 * lines (RPT_CTTL_DETAIL_PAY).
 */
public class ExtraInfo extends BaseEntity {
	private static final long serialVersionUID = 1L;

	public long rptCttlPayId;
	public String createDate;
	public long promotionProgramId;
	public String promotionFromDate;
	public String promotionToDate;
	public long shopId;
	public long customerId;
	public int totalQuantityPayPromotion;
	public double totalAmountPayPromotion;
	public String promotion;
	/**
	 * isMigrate, amountPromotion and actuallyPromotion are read from the cursor but are not part
	 * of toInsertRequest.
	 */
	public int isMigrate;
	public int approved;
	public long staffId;
	public double amountPromotion;
	public double actuallyPromotion;
	public long saleOrderId;
	/**
	 * Starts empty; nothing in this class adds to it.
	 */
	public ArrayList<PromoAmount> detailPays = new ArrayList<>();

	/**
	 * Reads every column by name, so the query must select them under exactly these names.
	 */
	public void initFromCursor(Cursor c) {
		rptCttlPayId = CursorUtils.getLong(c, "RPT_CTTL_PAY_ID");
		createDate = CursorUtils.getString(c, "CREATE_DATE");
		promotionProgramId = CursorUtils.getLong(c, "PROMOTION_PROGRAM_ID");
		promotionFromDate = CursorUtils.getString(c, "PROMOTION_FROM_DATE");
		promotionToDate = CursorUtils.getString(c, "PROMOTION_TO_DATE");
		shopId = CursorUtils.getLong(c, "SHOP_ID");
		customerId = CursorUtils.getLong(c, "CUSTOMER_ID");
		totalQuantityPayPromotion = CursorUtils.getInt(c, "TOTAL_QUANTITY_PAY_PROMOTION");
		totalAmountPayPromotion = CursorUtils.getDouble(c, "TOTAL_AMOUNT_PAY_PROMOTION");
		promotion = CursorUtils.getString(c, "PROMOTION");
		isMigrate = CursorUtils.getInt(c, "IS_MIGRATE");
		approved = CursorUtils.getInt(c, "APPROVED");
		staffId = CursorUtils.getLong(c, "STAFF_ID");
		amountPromotion = CursorUtils.getDouble(c, "AMOUNT_PROMOTION");
		actuallyPromotion = CursorUtils.getDouble(c, "ACTUALLY_PROMOTION");
		saleOrderId = CursorUtils.getLong(c, "SALE_ORDER_ID");
	}

	/** Insert with the columns RptCttlPayDao writes locally. */
	public SqlRequest toInsertRequest() {
		// There is no where list, so this request can only add a row, never change one.
		SqlRequest sqlRequest = new SqlRequest();
		try {
			sqlRequest.put("type", ActionType.INSERT);
			sqlRequest.put("tableName", "RPT_CTTL_PAY");
			ParamList ar = new ParamList();
			ar.add(DialogUtils.createParam("RPT_CTTL_PAY_ID", rptCttlPayId, null));
			ar.add(DialogUtils.createParam("CREATE_DATE", createDate, null));
			ar.add(DialogUtils.createParam("PROMOTION_PROGRAM_ID", promotionProgramId, null));
			ar.add(DialogUtils.createParam("PROMOTION_FROM_DATE", promotionFromDate, null));
			ar.add(DialogUtils.createParam("PROMOTION_TO_DATE", promotionToDate, null));
			ar.add(DialogUtils.createParam("SHOP_ID", shopId, null));
			ar.add(DialogUtils.createParam("CUSTOMER_ID", customerId, null));
			ar.add(DialogUtils.createParam("TOTAL_QUANTITY_PAY_PROMOTION", totalQuantityPayPromotion, null));
			ar.add(DialogUtils.createParam("TOTAL_AMOUNT_PAY_PROMOTION", totalAmountPayPromotion, null));
			ar.add(DialogUtils.createParam("PROMOTION", promotion, null));
			ar.add(DialogUtils.createParam("APPROVED", approved, null));
			ar.add(DialogUtils.createParam("STAFF_ID", staffId, null));
			ar.add(DialogUtils.createParam("SALE_ORDER_ID", saleOrderId, null));
			sqlRequest.put("listParam", ar);
		} catch (SqlException e) {
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}
		return sqlRequest;
	}
}
