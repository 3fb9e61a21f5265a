/*
 * Maps a SALE_ORDER_LOT row to fields and builds insert statements from them. initFromCursor reads
 * the columns by name. addCommon holds the columns both tables share. toInsertRequest and
 * toPoInsertRequest each put their own three id columns first and then call addCommon, so both
 * inserts carry the same lot data under different keys. Both builders catch SqlException and
 * return whatever request they had built so far.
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
 * One lot line of a sale order (SALE_ORDER_LOT), also sent as the matching PO_CUSTOMER_LOT row.
 */
public class AttachmentLine extends BaseEntity {
	private static final long serialVersionUID = 1L;

	public long saleOrderLotId;
	public long saleOrderId;
	public long saleOrderDetailId;
	public long warehouseId;
	public long stockTotalId;
	public String lot;
	public long productId;
	public double price;
	public String shopId;
	public long staffId;
	public int quantity;
	public String expirationDate;
	public String orderDate;
	public String createDate;
	public String updateDate;
	public String createUser;
	public String updateUser;
	public double discountPercent;
	public double discountAmount;
	public long priceId;
	public int quantityRetail;
	public int quantityPackage;
	public double packagePrice;

	/**
	 * Only toPoInsertRequest uses these. initFromCursor never reads them, so they stay 0 unless
	 * the caller sets them first.
	 */
	public long poCustomerLotId;
	public long poCustomerId;
	public long poCustomerDetailId;

	/**
	 * The cursor must already be positioned on a row, and only SALE_ORDER_LOT columns are read.
	 */
	public void initFromCursor(Cursor c) {
		saleOrderLotId = CursorUtils.getLong(c, "SALE_ORDER_LOT_ID");
		saleOrderId = CursorUtils.getLong(c, "SALE_ORDER_ID");
		saleOrderDetailId = CursorUtils.getLong(c, "SALE_ORDER_DETAIL_ID");
		warehouseId = CursorUtils.getLong(c, "WAREHOUSE_ID");
		stockTotalId = CursorUtils.getLong(c, "STOCK_TOTAL_ID");
		lot = CursorUtils.getString(c, "LOT");
		productId = CursorUtils.getLong(c, "PRODUCT_ID");
		price = CursorUtils.getDouble(c, "PRICE");
		shopId = CursorUtils.getString(c, "SHOP_ID");
		staffId = CursorUtils.getLong(c, "STAFF_ID");
		quantity = CursorUtils.getInt(c, "QUANTITY");
		expirationDate = CursorUtils.getString(c, "EXPIRATION_DATE");
		orderDate = CursorUtils.getString(c, "ORDER_DATE");
		createDate = CursorUtils.getString(c, "CREATE_DATE");
		updateDate = CursorUtils.getString(c, "UPDATE_DATE");
		createUser = CursorUtils.getString(c, "CREATE_USER");
		updateUser = CursorUtils.getString(c, "UPDATE_USER");
		discountPercent = CursorUtils.getDouble(c, "DISCOUNT_PERCENT");
		discountAmount = CursorUtils.getDouble(c, "DISCOUNT_AMOUNT");
		priceId = CursorUtils.getLong(c, "PRICE_ID");
		quantityRetail = CursorUtils.getInt(c, "QUANTITY_RETAIL");
		quantityPackage = CursorUtils.getInt(c, "QUANTITY_PACKAGE");
		packagePrice = CursorUtils.getDouble(c, "PACKAGE_PRICE");
	}

	/**
	 * Shared by both inserts, so a column added here reaches SALE_ORDER_LOT and PO_CUSTOMER_LOT
	 * alike.
	 */
	private void addCommon(ParamList ar) throws SqlException {
		ar.add(DialogUtils.createParam("WAREHOUSE_ID", warehouseId, null));
		ar.add(DialogUtils.createParam("STOCK_TOTAL_ID", stockTotalId, null));
		ar.add(DialogUtils.createParam("LOT", lot, null));
		ar.add(DialogUtils.createParam("PRODUCT_ID", productId, null));
		ar.add(DialogUtils.createParam("PRICE", price, null));
		ar.add(DialogUtils.createParam("SHOP_ID", shopId, null));
		ar.add(DialogUtils.createParam("STAFF_ID", staffId, null));
		ar.add(DialogUtils.createParam("QUANTITY", quantity, null));
		ar.add(DialogUtils.createParam("EXPIRATION_DATE", expirationDate, null));
		ar.add(DialogUtils.createParam("ORDER_DATE", orderDate, null));
		ar.add(DialogUtils.createParam("CREATE_DATE", createDate, null));
		ar.add(DialogUtils.createParam("CREATE_USER", createUser, null));
		ar.add(DialogUtils.createParam("DISCOUNT_PERCENT", discountPercent, null));
		ar.add(DialogUtils.createParam("DISCOUNT_AMOUNT", discountAmount, null));
		ar.add(DialogUtils.createParam("PRICE_ID", priceId, null));
		ar.add(DialogUtils.createParam("QUANTITY_RETAIL", quantityRetail, null));
		ar.add(DialogUtils.createParam("QUANTITY_PACKAGE", quantityPackage, null));
		ar.add(DialogUtils.createParam("PACKAGE_PRICE", packagePrice, null));
	}

	/** Insert of this line into SALE_ORDER_LOT. */
	public SqlRequest toInsertRequest() {
		// This overrides BaseEntity.toInsertRequest, so toSqlRequest with INSERT or INSERTORUPDATE
		// returns this SALE_ORDER_LOT row.
		SqlRequest sqlRequest = new SqlRequest();
		try {
			// type, tableName and listParam are the keys of the statement row that BaseEntity
			// describes.
			sqlRequest.put("type", ActionType.INSERT);
			sqlRequest.put("tableName", "SALE_ORDER_LOT");
			ParamList ar = new ParamList();
			// The three sale-order ids come first, and the shared columns from addCommon follow.
			ar.add(DialogUtils.createParam("SALE_ORDER_LOT_ID", saleOrderLotId, null));
			ar.add(DialogUtils.createParam("SALE_ORDER_ID", saleOrderId, null));
			ar.add(DialogUtils.createParam("SALE_ORDER_DETAIL_ID", saleOrderDetailId, null));
			addCommon(ar);
			// listParam is stored only after every parameter is added. If addCommon throws, the
			// request goes back with type and tableName but no listParam.
			sqlRequest.put("listParam", ar);
		} catch (SqlException e) {
			// The failure is only logged, so the caller gets the partial request with nothing to
			// mark it as incomplete.
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}
		return sqlRequest;
	}

	/** Insert of this line into PO_CUSTOMER_LOT, keyed by the PO-customer ids. */
	public SqlRequest toPoInsertRequest() {
		SqlRequest sqlRequest = new SqlRequest();
		try {
			sqlRequest.put("type", ActionType.INSERT);
			sqlRequest.put("tableName", "PO_CUSTOMER_LOT");
			ParamList ar = new ParamList();
			// The PO ids are used exactly as set on the object; nothing here derives them from the
			// sale-order ids.
			ar.add(DialogUtils.createParam("PO_CUSTOMER_LOT_ID", poCustomerLotId, null));
			ar.add(DialogUtils.createParam("PO_CUSTOMER_ID", poCustomerId, null));
			ar.add(DialogUtils.createParam("PO_CUSTOMER_DETAIL_ID", poCustomerDetailId, null));
			addCommon(ar);
			sqlRequest.put("listParam", ar);
		} catch (SqlException e) {
			// As in toInsertRequest, the failure is logged and the partial request is returned.
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}
		return sqlRequest;
	}
}
