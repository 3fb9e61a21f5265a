/*
 * Represents one lot-level line of a sales order and, with the same fields, a lot line of a
 * customer PO. Three static factories build instances from differently shaped cursors (a full lot
 * detail row, a stock lot row, a product row), copyFrom fills order and price data from an
 * AttachmentLine, and the builders turn the fields into INSERT requests for SALE_ORDER_LOT_DETAIL
 * or PO_CUSTOMER_LOT_DETAIL, or a DELETE by sale order. Numbers default to 0 and strings to null,
 * and the insert builders treat those defaults as not set for their optional columns.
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
import com.jalrolix.dmscore.util.StringUtils;

public class SaleOrderLotDetail extends BaseEntity {
	private static final long serialVersionUID = -3723580210233786403L;

	public String productCode, productName;
	/**
	 * The sale order ids feed only the SALE_ORDER_LOT_DETAIL insert and the po customer ids only
	 * the PO_CUSTOMER_LOT_DETAIL insert; the po ids are filled by no factory here and stay 0
	 * unless the caller assigns them.
	 */
	public long saleOrderLotDetailId = 0, saleOrderId = 0, saleOrderDetailId = 0, saleOrderLotId = 0,
			poCustomerLotDetailId = 0, poCustomerId = 0, poCustomerDetailId = 0, poCustomerLotId = 0;
	public long shopId = 0, staffId = 0, warehouseId = 0, stockTotalId = 0, productId = 0;
	public String orderDate = null;
	public long quantity = 0, quantityRetail = 0, quantityPackage = 0;
	public long priceId = 0;
	public double price = 0, packagePrice = 0, discountPercent = 0, discountAmount = 0;
	public long stockTotalLotId = 0;
	public String lot = null, expiryDate = null;
	public String createDate = null, updateDate = null;
	public String createUser = null, updateUser = null;
	/**
	 * Only fromStockCursor creates this; it holds the stock lot's own quantity and available
	 * quantity as doubles, and stays null for objects from the other factories.
	 */
	public ExtraDetail stockTotalLot = null;
	public int convFact = 0;
	public boolean isFreeItem = false;

	/**
	 * Reads a full lot detail row; product code and name, convFact, stockTotalLot, the po customer
	 * ids and isFreeItem are not read and keep their defaults.
	 */
	public static SaleOrderLotDetail fromCursor(Cursor c) {
		SaleOrderLotDetail dto = new SaleOrderLotDetail();
		dto.saleOrderLotDetailId = CursorUtils.getLong(c, "SALE_ORDER_LOT_DETAIL_ID");
		dto.saleOrderId = CursorUtils.getLong(c, "SALE_ORDER_ID");
		dto.saleOrderDetailId = CursorUtils.getLong(c, "SALE_ORDER_DETAIL_ID");
		dto.saleOrderLotId = CursorUtils.getLong(c, "SALE_ORDER_LOT_ID");
		dto.shopId = CursorUtils.getLong(c, "SHOP_ID");
		dto.staffId = CursorUtils.getLong(c, "STAFF_ID");
		dto.warehouseId = CursorUtils.getLong(c, "WAREHOUSE_ID");
		dto.stockTotalId = CursorUtils.getLong(c, "STOCK_TOTAL_ID");
		dto.productId = CursorUtils.getLong(c, "PRODUCT_ID");
		dto.orderDate = CursorUtils.getString(c, "ORDER_DATE");
		dto.quantity = CursorUtils.getLong(c, "QUANTITY");
		dto.quantityRetail = CursorUtils.getLong(c, "QUANTITY_RETAIL");
		dto.quantityPackage = CursorUtils.getLong(c, "QUANTITY_PACKAGE");
		dto.priceId = CursorUtils.getInt(c, "PRICE_ID");
		dto.price = CursorUtils.getDouble(c, "PRICE");
		dto.packagePrice = CursorUtils.getDouble(c, "PACKAGE_PRICE");
		dto.discountPercent = CursorUtils.getDouble(c, "DISCOUNT_PERCENT");
		dto.discountAmount = CursorUtils.getDouble(c, "DISCOUNT_AMOUNT");
		dto.stockTotalLotId = CursorUtils.getLong(c, "STOCK_TOTAL_LOT_ID");
		dto.lot = CursorUtils.getString(c, "LOT");
		dto.expiryDate = CursorUtils.getString(c, "EXPIRY_DATE");
		dto.createDate = CursorUtils.getString(c, "CREATE_DATE");
		dto.updateDate = CursorUtils.getString(c, "UPDATE_DATE");
		dto.createUser = CursorUtils.getString(c, "CREATE_USER");
		dto.updateUser = CursorUtils.getString(c, "UPDATE_USER");
		return dto;
	}

	// Copies the order, price and creation info; quantities are left unchanged
	public void copyFrom(AttachmentLine attachment) {
		// Overwrites the order, staff and pricing fields in place; lot, warehouse, stock and
		// product fields are not touched either, so they have to be set separately.
		saleOrderId = attachment.saleOrderId;
		saleOrderDetailId = attachment.saleOrderDetailId;
		saleOrderLotId = attachment.saleOrderLotId;
		// The attachment holds the shop id as text; Long.parseLong throws NumberFormatException
		// when it is null, empty or not a whole number, and since the ids above were already
		// assigned, such a failure leaves the object half updated.
		shopId = Long.parseLong(attachment.shopId);
		staffId = attachment.staffId;
		orderDate = attachment.orderDate;
		price = attachment.price;
		priceId = attachment.priceId;
		packagePrice = attachment.packagePrice;
		discountPercent = attachment.discountPercent;
		discountAmount = attachment.discountAmount;

		createDate = attachment.createDate;
		createUser = attachment.createUser;

	}

	/**
	 * Deletes every SALE_ORDER_LOT_DETAIL row of the given sale order, not just this line: the
	 * where list holds only SALE_ORDER_ID, taken from the argument rather than the field of the
	 * same name and passed as its decimal string.
	 */
	public SqlRequest buildDeleteQuery(long saleOrderId) {
		SqlRequest sqlRequest = new SqlRequest();
		try {
			sqlRequest.put("type", ActionType.DELETE);
			sqlRequest.put("tableName", "SALE_ORDER_LOT_DETAIL");

			ParamList whereParam = new ParamList();
			whereParam.add(DialogUtils.createParam("SALE_ORDER_ID", String.valueOf(saleOrderId),
					null));

			sqlRequest.put("listWhereParam", whereParam);
		} catch (SqlException e) {
			// A failing put is only logged as a warning, and the possibly incomplete request is
			// returned anyway.
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}
		return sqlRequest;
	}

	/**
	 * Builds a candidate line from a stock lot row: the same STOCK_TOTAL_LOT_ID, LOT and
	 * EXPIRY_DATE values are copied both onto the line and into the nested stockTotalLot. The
	 * row's QUANTITY goes only into stockTotalLot as a double, so the line's own quantity stays 0
	 * for the caller to choose.
	 */
	public static SaleOrderLotDetail fromStockCursor(Cursor c) {
		SaleOrderLotDetail dto = new SaleOrderLotDetail();

		dto.warehouseId = CursorUtils.getLong(c, "WAREHOUSE_ID");
		dto.stockTotalId = CursorUtils.getLong(c, "STOCK_TOTAL_ID");
		dto.stockTotalLotId = CursorUtils.getLong(c, "STOCK_TOTAL_LOT_ID");
		dto.productId = CursorUtils.getLong(c, "PRODUCT_ID");
		dto.lot = CursorUtils.getString(c, "LOT");
		dto.expiryDate = CursorUtils.getString(c, "EXPIRY_DATE");
		dto.stockTotalLot = new ExtraDetail();
		dto.stockTotalLot.stockTotalLotId = CursorUtils.getLong(c, "STOCK_TOTAL_LOT_ID");
		dto.stockTotalLot.quantity = CursorUtils.getDouble(c, "QUANTITY");
		dto.stockTotalLot.availableQuantity = CursorUtils.getDouble(c, "AVAILABLE_QUANTITY");
		dto.stockTotalLot.lot = CursorUtils.getString(c, "LOT");
		dto.stockTotalLot.expiryDate = CursorUtils.getString(c, "EXPIRY_DATE");
		dto.productCode = CursorUtils.getString(c, "PRODUCT_CODE");
		dto.productName = CursorUtils.getString(c, "PRODUCT_NAME");
		dto.convFact = CursorUtils.getInt(c, "CONVFACT");

		return dto;
	}

	/**
	 * Builds a display line from a product row carrying a quantity; no ids are read, so every id
	 * field stays 0 unless the caller assigns it.
	 */
	public static SaleOrderLotDetail fromProductCursor(Cursor c) {
		SaleOrderLotDetail dto = new SaleOrderLotDetail();

		dto.productCode = CursorUtils.getString(c, "PRODUCT_CODE");
		dto.productName = CursorUtils.getString(c, "PRODUCT_NAME");
		dto.convFact = CursorUtils.getInt(c, "CONVFACT");
		dto.lot = CursorUtils.getString(c, "LOT");
		dto.quantity = CursorUtils.getLong(c, "QUANTITY");
		dto.expiryDate = CursorUtils.getString(c, "EXPIRY_DATE");
		// Only a stored value of exactly 1 marks a free item; 0, 2 or any other number reads as
		// false.
		dto.isFreeItem = CursorUtils.getInt(c, "IS_FREE_ITEM") == 1;

		return dto;
	}

	/**
	 * Builds the insert in a fixed order: the four ids, shop, staff, stock lot, product, quantity
	 * and price are always sent, while the other columns are sent only when set, meaning a number
	 * above 0 or a non-empty string. For example warehouseId 0 and lot null leave WAREHOUSE_ID and
	 * LOT out of the statement, whereas quantity 0 is still written as 0. discountPercent and
	 * convFact are never sent.
	 */
	public SqlRequest buildInsertSaleOrderLotQuery() {
		SqlRequest sqlRequest = new SqlRequest();
		try {
			sqlRequest.put("type", ActionType.INSERT);
			sqlRequest.put("tableName", "SALE_ORDER_LOT_DETAIL");

			ParamList params = new ParamList();
			params.add(DialogUtils.createParam("SALE_ORDER_LOT_DETAIL_ID", saleOrderLotDetailId, null));
			params.add(DialogUtils.createParam("SALE_ORDER_ID", saleOrderId, null));
			params.add(DialogUtils.createParam("SALE_ORDER_DETAIL_ID", saleOrderDetailId, null));
			params.add(DialogUtils.createParam("SALE_ORDER_LOT_ID", saleOrderLotId, null));
			params.add(DialogUtils.createParam("SHOP_ID", shopId, null));
			params.add(DialogUtils.createParam("STAFF_ID", staffId, null));
			if(warehouseId > 0)
				params.add(DialogUtils.createParam("WAREHOUSE_ID", warehouseId, null));
			if(stockTotalId > 0)
				params.add(DialogUtils.createParam("STOCK_TOTAL_ID", stockTotalId, null));
			params.add(DialogUtils.createParam("STOCK_TOTAL_LOT_ID", stockTotalLotId, null));
			params.add(DialogUtils.createParam("PRODUCT_ID", productId, null));
			if (!StringUtils.isNullOrEmpty(orderDate))
				params.add(DialogUtils.createParam("ORDER_DATE", orderDate, null));
			params.add(DialogUtils.createParam("QUANTITY", quantity, null));
			if(quantityRetail > 0)
				params.add(DialogUtils.createParam("QUANTITY_RETAIL", quantityRetail, null));
			if(quantityPackage > 0)
				params.add(DialogUtils.createParam("QUANTITY_PACKAGE", quantityPackage, null));
			if(priceId > 0)
				params.add(DialogUtils.createParam("PRICE_ID", priceId, null));
			params.add(DialogUtils.createParam("PRICE", price, null));
			if(packagePrice > 0)
				params.add(DialogUtils.createParam("PACKAGE_PRICE", packagePrice, null));
			if(discountAmount > 0)
				params.add(DialogUtils.createParam("DISCOUNT_AMOUNT", discountAmount, null));
			if (!StringUtils.isNullOrEmpty(lot))
				params.add(DialogUtils.createParam("LOT", lot, null));
			if (!StringUtils.isNullOrEmpty(expiryDate))
				params.add(DialogUtils.createParam("EXPIRY_DATE", expiryDate, null));
			if (!StringUtils.isNullOrEmpty(updateDate))
				params.add(DialogUtils.createParam("UPDATE_DATE", updateDate, null));
			if (!StringUtils.isNullOrEmpty(createDate))
				params.add(DialogUtils.createParam("CREATE_DATE", createDate, null));
			if (!StringUtils.isNullOrEmpty(createUser))
				params.add(DialogUtils.createParam("CREATE_USER", createUser, null));
			if (!StringUtils.isNullOrEmpty(updateUser))
				params.add(DialogUtils.createParam("UPDATE_USER", updateUser, null));

			sqlRequest.put("listParam", params);
		} catch (SqlException e) {
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}
		return sqlRequest;
	}

	/**
	 * Same column rules as buildInsertSaleOrderLotQuery but aimed at PO_CUSTOMER_LOT_DETAIL and
	 * keyed by the four po customer ids, with the sale order ids not sent; the shared part is
	 * written out twice, so a column rule changed in one builder has to be changed in the other to
	 * keep the two tables aligned.
	 */
	public SqlRequest buildInsertPoCustomerLotQuery() {
		SqlRequest sqlRequest = new SqlRequest();
		try {
			sqlRequest.put("type", ActionType.INSERT);
			sqlRequest.put("tableName", "PO_CUSTOMER_LOT_DETAIL");

			ParamList params = new ParamList();
			params.add(DialogUtils.createParam("PO_CUSTOMER_LOT_DETAIL_ID", poCustomerLotDetailId, null));
			params.add(DialogUtils.createParam("PO_CUSTOMER_ID", poCustomerId, null));
			params.add(DialogUtils.createParam("PO_CUSTOMER_DETAIL_ID", poCustomerDetailId, null));
			params.add(DialogUtils.createParam("PO_CUSTOMER_LOT_ID", poCustomerLotId, null));
			params.add(DialogUtils.createParam("SHOP_ID", shopId, null));
			params.add(DialogUtils.createParam("STAFF_ID", staffId, null));
			if(warehouseId > 0)
				params.add(DialogUtils.createParam("WAREHOUSE_ID", warehouseId, null));
			if(stockTotalId > 0)
				params.add(DialogUtils.createParam("STOCK_TOTAL_ID", stockTotalId, null));
			params.add(DialogUtils.createParam("STOCK_TOTAL_LOT_ID", stockTotalLotId, null));
			params.add(DialogUtils.createParam("PRODUCT_ID", productId, null));
			if (!StringUtils.isNullOrEmpty(orderDate))
				params.add(DialogUtils.createParam("ORDER_DATE", orderDate, null));
			params.add(DialogUtils.createParam("QUANTITY", quantity, null));
			if(quantityRetail > 0)
				params.add(DialogUtils.createParam("QUANTITY_RETAIL", quantityRetail, null));
			if(quantityPackage > 0)
				params.add(DialogUtils.createParam("QUANTITY_PACKAGE", quantityPackage, null));
			if(priceId > 0)
				params.add(DialogUtils.createParam("PRICE_ID", priceId, null));
			params.add(DialogUtils.createParam("PRICE", price, null));
			if(packagePrice > 0)
				params.add(DialogUtils.createParam("PACKAGE_PRICE", packagePrice, null));
			if(discountAmount > 0)
				params.add(DialogUtils.createParam("DISCOUNT_AMOUNT", discountAmount, null));
			if (!StringUtils.isNullOrEmpty(lot))
				params.add(DialogUtils.createParam("LOT", lot, null));
			if (!StringUtils.isNullOrEmpty(expiryDate))
				params.add(DialogUtils.createParam("EXPIRY_DATE", expiryDate, null));
			if (!StringUtils.isNullOrEmpty(updateDate))
				params.add(DialogUtils.createParam("UPDATE_DATE", updateDate, null));
			if (!StringUtils.isNullOrEmpty(createDate))
				params.add(DialogUtils.createParam("CREATE_DATE", createDate, null));
			if (!StringUtils.isNullOrEmpty(createUser))
				params.add(DialogUtils.createParam("CREATE_USER", createUser, null));
			if (!StringUtils.isNullOrEmpty(updateUser))
				params.add(DialogUtils.createParam("UPDATE_USER", updateUser, null));

			sqlRequest.put("listParam", params);
		} catch (SqlException e) {
			// As in the other builders, a SqlException is only logged and the request is returned
			// as built so far.
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}
		return sqlRequest;
	}
}
