/*
 * Links order detail lines to promotion program codes and turns them into SqlRequests.
 * toSalePromoInsertRequest writes a SALE_PROMO_MAP row tied to a sale order,
 * toPoCustomerPromoInsertRequest writes a PO_CUSTOMER_PROMO_MAP row tied to a customer PO, and
 * toDeleteRequest removes a sale order's map rows. readFromCursor fills the sale-order fields from
 * a query row and setProgramCodeFrom copies the code from an order line, while the PO id fields
 * are set only by direct assignment. Each builder logs a SqlException and returns the request as
 * far as it was filled.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;

public class SalePromoMap extends BaseEntity {
	private static final long serialVersionUID = 3789368646418890119L;
	public static final int TYPE_SALE_ORDER = 6;
	public static final int TYPE_PO_CUSTOMER = 5;

	public long saleOrderDetailId;
	public long salePromoMapId;
	public long poCustomerDetailId;
	public long poCustomerId;
	public long poCustomerPromoMapId;

	public String programCode;
	public int status;
	public long staffId;
	public long saleOrderId;
	public String orderDate;

	/**
	 * Both line and line.promotion must be non-null, or this throws NullPointerException.
	 */
	public void setProgramCodeFrom(OrderLine line) {
		programCode = line.promotion.promotionProgramCode;
	}

	/**
	 * xoa theo order
	 * 
	 * @param saleOrderId
	 * @param orderDate
	 * @return SqlRequest
	 */
	public SqlRequest toDeleteRequest(long saleOrderId, String orderDate) {
		// Uses the arguments, not this instance's saleOrderId and orderDate fields, so any
		// instance can build the delete for any order.
		SqlRequest request = new SqlRequest();
		try {
			request.put("type", ActionType.DELETE);
			request.put("tableName", "SALE_PROMO_MAP");

			ParamList listWhereParam = new ParamList();
			listWhereParam.add(DialogUtils.createParam("SALE_ORDER_ID", String.valueOf(saleOrderId), null));
			// SALE_ORDER_ID is converted to a string and ORDER_DATE is sent with
			// SqlFunction.TRUNC; both go into the WHERE list.
			listWhereParam.add(DialogUtils.createParam("ORDER_DATE", orderDate, SqlFunction.TRUNC.toString()));

			request.put("listWhereParam", listWhereParam);
		} catch (SqlException e) {
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}
		return request;
	}

	/**
	 * salePromoMapId, staffId and saleOrderId are read with getLong, so ids beyond the int range
	 * are kept whole.
	 */
	public void readFromCursor(Cursor c) {
		// poCustomerDetailId, poCustomerId, poCustomerPromoMapId and mapType are not read here, so
		// they keep their current values.
		saleOrderDetailId = CursorUtils.getLong(c, "SALE_ORDER_DETAIL_ID");
		salePromoMapId = CursorUtils.getLong(c, "SALE_PROMO_MAP_ID");

		programCode = CursorUtils.getString(c, "PROGRAM_CODE");
		staffId = CursorUtils.getLong(c, "STAFF_ID");
		saleOrderId = CursorUtils.getLong(c, "SALE_ORDER_ID");
		status = CursorUtils.getInt(c, "STATUS");
		orderDate = CursorUtils.getString(c, "ORDER_DATE");
	}

	public SqlRequest toSalePromoInsertRequest() {
		SqlRequest request = new SqlRequest();
		try {
			request.put("type", ActionType.INSERT);
			request.put("tableName", "SALE_PROMO_MAP");

			ParamList listParam = new ParamList();
			listParam.add(DialogUtils.createParam("SALE_PROMO_MAP_ID", salePromoMapId, null));
			listParam.add(DialogUtils.createParam("SALE_ORDER_DETAIL_ID", saleOrderDetailId, null));
			listParam.add(DialogUtils.createParam("PROGRAM_CODE", programCode, null));
			listParam.add(DialogUtils.createParam("STATUS", status, null));
			listParam.add(DialogUtils.createParam("STAFF_ID", staffId, null));
			listParam.add(DialogUtils.createParam("SALE_ORDER_ID", saleOrderId, null));
			// ORDER_DATE is left out when it is null or empty instead of being written;
			// toPoCustomerPromoInsertRequest follows the same rule.
			if (!StringUtils.isNullOrEmpty(orderDate)) {
				listParam.add(DialogUtils.createParam("ORDER_DATE", orderDate, null));
			}
			request.put("listParam", listParam);
		} catch (SqlException e) {
			DebugLog.errorStackTrace("", e);
		}
		return request;
	}

	/**
	 * Uses the PO id fields for the id columns but shares programCode, status, staffId and
	 * orderDate with the sale-order insert.
	 */
	public SqlRequest toPoCustomerPromoInsertRequest() {
		SqlRequest request = new SqlRequest();
		try {
			request.put("type", ActionType.INSERT);
			request.put("tableName", "PO_CUSTOMER_PROMO_MAP");

			ParamList listParam = new ParamList();
			listParam.add(DialogUtils.createParam("PO_CUSTOMER_PROMO_MAP_ID", poCustomerPromoMapId, null));
			listParam.add(DialogUtils.createParam("PO_CUSTOMER_DETAIL_ID", poCustomerDetailId, null));
			listParam.add(DialogUtils.createParam("PROGRAM_CODE", programCode, null));
			listParam.add(DialogUtils.createParam("STATUS", status, null));
			listParam.add(DialogUtils.createParam("STAFF_ID", staffId, null));
			listParam.add(DialogUtils.createParam("PO_CUSTOMER_ID", poCustomerId, null));
			if (!StringUtils.isNullOrEmpty(orderDate)) {
				listParam.add(DialogUtils.createParam("ORDER_DATE", orderDate, null));
			}
			request.put("listParam", listParam);
		} catch (SqlException e) {
			DebugLog.errorStackTrace("", e);
		}
		return request;
	}


	// TYPE_SALE_ORDER or TYPE_PO_CUSTOMER
	public int mapType;
}
