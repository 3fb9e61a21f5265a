/*
 * Turns one order line into a SqlRequest that inserts a SALE_ORDER_LOT row. A helper is made by
 * forOrder, which takes the sale order id from the order's header, or by forDetail, which takes it
 * from the line itself. Both keep the line by reference, so its values are read only when the
 * request is built. toLotRequest and toSaveRequest build the same insert.
 */
package com.jalrolix.dmscore.model;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;

/**
 * Builds the SALE_ORDER_LOT row of one order line (its product, quantities and prices), sent with
 * the line when a sale order is created (toLotRequest) or saved as a draft (toSaveRequest).
 */
public class OrderJsonHelper {
	private final OrderDetail detail;
	private final long saleOrderId;

	private OrderJsonHelper(OrderDetail detail, long saleOrderId) {
		this.detail = detail;
		this.saleOrderId = saleOrderId;
	}

	/** The line of the given order: the row takes the order's id. */
	public static OrderJsonHelper forOrder(SalesOrder order, OrderDetail detail) {
		return new OrderJsonHelper(detail, order.orderInfo.saleOrderId);
	}

	/** The line alone: the row takes the line's own sale order id. */
	public static OrderJsonHelper forDetail(OrderDetail detail) {
		return new OrderJsonHelper(detail, detail.saleOrderId);
	}

	/**
	 * Fills the request in three puts: type, tableName and listParam. If a put throws
	 * SqlException, the stack trace is logged and the request is returned as far as it was filled,
	 * for example without listParam when the last put fails.
	 */
	public SqlRequest toLotRequest() {
		SqlRequest request = new SqlRequest();
		try {
			request.put("type", BaseEntity.ActionType.INSERT);
			request.put("tableName", "SALE_ORDER_LOT");
			ParamList paramList = new ParamList();
			// SALE_ORDER_ID comes from the factory that was used, not always from the line, so
			// forOrder can give a line the id of its order's header.
			paramList.add(DialogUtils.createParam("SALE_ORDER_ID", saleOrderId, null));
			paramList.add(DialogUtils.createParam("SALE_ORDER_DETAIL_ID", detail.saleOrderDetailId, null));
			paramList.add(DialogUtils.createParam("PRODUCT_ID", detail.productId, null));
			paramList.add(DialogUtils.createParam("QUANTITY", detail.quantity, null));
			paramList.add(DialogUtils.createParam("QUANTITY_RETAIL", detail.quantityRetail, null));
			paramList.add(DialogUtils.createParam("QUANTITY_PACKAGE", detail.quantityPackage, null));
			paramList.add(DialogUtils.createParam("PRICE", detail.price, null));
			paramList.add(DialogUtils.createParam("PACKAGE_PRICE", detail.packagePrice, null));
			paramList.add(DialogUtils.createParam("DISCOUNT_PERCENT", detail.discountPercent, null));
			paramList.add(DialogUtils.createParam("DISCOUNT_AMOUNT", detail.discountAmount, null));
			paramList.add(DialogUtils.createParam("SHOP_ID", detail.shopId, null));
			paramList.add(DialogUtils.createParam("STAFF_ID", detail.staffId, null));
			paramList.add(DialogUtils.createParam("ORDER_DATE", detail.orderDate, null));
			paramList.add(DialogUtils.createParam("CREATE_USER", detail.createUser, null));
			paramList.add(DialogUtils.createParam("CREATE_DATE", detail.createDate, null));
			request.put("listParam", paramList);
		} catch (SqlException e) {
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}
		return request;
	}

	public SqlRequest toSaveRequest() {
		// A draft gets exactly the same insert as a created order.
		return toLotRequest();
	}
}
