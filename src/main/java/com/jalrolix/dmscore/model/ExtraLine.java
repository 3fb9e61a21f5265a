/*
 * Models a promotion lot line that can be written on either the sale order side or the customer
 * order side. The five-argument constructor copies program and discount data from a
 * SaleOrderPromoDetail together with four lot ids. The two insert builders share the shop, staff,
 * date, program and discount columns but are keyed by different ids. fillFromCursor reads back
 * only the sale-order columns.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;

public class ExtraLine extends BaseEntity {
	private static final long serialVersionUID = -6277057207552893358L;
	
	public long saleOrderPromoLotId;
	public long saleOrderId;
	public long saleOrderDetailId;
	public String shopId;
	public long staffId;
	public String orderDate;
	public String programCode;
	public int programType;
	public String programTypeCode;
	public double discountPercent;
	public double discountAmount;
	public long saleOrderLotId;
	public int isOwner;
	public String programName;
	
	/**
	 * Customer order counterparts of the sale order ids above, written only by
	 * toPoCustomerPromoLotInsert.
	 */
	public long poCustomerId;
	public long poCustomerPromoLotId;
	public long poCustomerDetailId;
	public long poCustomerLotId;
	/**
	 * constructer cho class
	 */
	public ExtraLine() {
		// Passes the promo lot table name to BaseEntity. The five-argument constructor below names
		// no super constructor, so it runs BaseEntity's no-argument one instead.
		super(TableName.SALE_ORDER_PROMO_LOT_TABLE);

	}
	
	/**
	 * promo must be non-null, since every field read goes through it. Both the sale order and the
	 * customer order ids are filled here, so one object can produce both inserts.
	 */
	public ExtraLine(SaleOrderPromoDetail promo, long saleOrderPromoLotId, long poCustomerPromoLotId, long saleOrderLotId, long poCustomerLotId) {
		this.saleOrderPromoLotId = saleOrderPromoLotId;
		this.saleOrderId = promo.saleOrderId;
		this.saleOrderDetailId = promo.saleOrderDetailId;
		this.programType = promo.programType;
		this.programCode = promo.programCode;
		// programName is taken from programCodeAlt.
		this.programName = promo.programCodeAlt;
		this.discountAmount = promo.discountAmount;
		this.discountPercent = promo.discountPercent;
		this.isOwner = promo.isOwner;
		this.staffId = promo.staffId;
		
		this.poCustomerPromoLotId = poCustomerPromoLotId;
		this.poCustomerDetailId = promo.poCustomerDetailId;
		this.poCustomerId = promo.poCustomerId;
		this.programTypeCode = promo.programeTypeCode;
		this.shopId = promo.shopId;
		this.orderDate = promo.orderDate;
		
		this.saleOrderLotId = saleOrderLotId;
		this.poCustomerLotId = poCustomerLotId;
	}
	
	/**
	 * Lay cau sql insert
	 */
	public SqlRequest toPoCustomerPromoLotInsert() {
		// Writes only the PO_CUSTOMER ids and PO_CUSTOMER_LOT_ID; saleOrderId, saleOrderDetailId
		// and saleOrderLotId are not sent.
		SqlRequest sqlRequest = new SqlRequest();
		try {
			sqlRequest.put("type", BaseEntity.ActionType.INSERT);
			sqlRequest.put("tableName", "PO_CUSTOMER_PROMO_LOT");

			ParamList ar = new ParamList();
			ar.add(DialogUtils.createParam("PO_CUSTOMER_PROMO_LOT_ID", this.poCustomerPromoLotId, null));
			ar.add(DialogUtils.createParam("PO_CUSTOMER_ID", this.poCustomerId , null));
			ar.add(DialogUtils.createParam("PO_CUSTOMER_DETAIL_ID", this.poCustomerDetailId, null));
			ar.add(DialogUtils.createParam("SHOP_ID", this.shopId, null));
			ar.add(DialogUtils.createParam("STAFF_ID", this.staffId, null));
			ar.add(DialogUtils.createParam("ORDER_DATE", this.orderDate, null));
			ar.add(DialogUtils.createParam("PROGRAM_CODE", this.programCode, null));
			ar.add(DialogUtils.createParam("PROGRAM_TYPE", this.programType, null));
			// The key is spelled PROGRAME_TYPE_CODE, the same as in fillFromCursor and the
			// SaleOrderPromoDetail field, so renaming one side alone would break the match.
			ar.add(DialogUtils.createParam("PROGRAME_TYPE_CODE", this.programTypeCode, null));
			ar.add(DialogUtils.createParam("DISCOUNT_AMOUNT", this.discountAmount, null));
			ar.add(DialogUtils.createParam("DISCOUNT_PERCENT", this.discountPercent, null));
			ar.add(DialogUtils.createParam("IS_OWNER", this.isOwner, null));
			ar.add(DialogUtils.createParam("PO_CUSTOMER_LOT_ID", this.poCustomerLotId, null));

			sqlRequest.put("listParam", ar);
		} catch (SqlException e) {
			// A SqlException is logged as a warning and the request is returned anyway, possibly
			// missing listParam.
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}
		return sqlRequest;
	}
	
	/**
	 * Lay cau sql insert
	 */
	public SqlRequest toSaleOrderPromoLotInsert() {
		// Mirrors toPoCustomerPromoLotInsert, but is keyed by the SALE_ORDER ids and
		// SALE_ORDER_LOT_ID.
		SqlRequest sqlRequest = new SqlRequest();
		try {
			sqlRequest.put("type", BaseEntity.ActionType.INSERT);
			sqlRequest.put("tableName", "SALE_ORDER_PROMO_LOT");

			ParamList ar = new ParamList();
			ar.add(DialogUtils.createParam("SALE_ORDER_PROMO_LOT_ID", this.saleOrderPromoLotId, null));
			ar.add(DialogUtils.createParam("SALE_ORDER_ID", this.saleOrderId , null));
			ar.add(DialogUtils.createParam("SALE_ORDER_DETAIL_ID", this.saleOrderDetailId, null));
			ar.add(DialogUtils.createParam("SHOP_ID", this.shopId, null));
			ar.add(DialogUtils.createParam("STAFF_ID", this.staffId, null));
			ar.add(DialogUtils.createParam("ORDER_DATE", this.orderDate, null));
			ar.add(DialogUtils.createParam("PROGRAM_CODE", this.programCode, null));
			ar.add(DialogUtils.createParam("PROGRAM_TYPE", this.programType, null));
			ar.add(DialogUtils.createParam("PROGRAME_TYPE_CODE", this.programTypeCode, null));
			ar.add(DialogUtils.createParam("DISCOUNT_AMOUNT", this.discountAmount, null));
			ar.add(DialogUtils.createParam("DISCOUNT_PERCENT", this.discountPercent, null));
			ar.add(DialogUtils.createParam("IS_OWNER", this.isOwner, null));
			ar.add(DialogUtils.createParam("SALE_ORDER_LOT_ID", this.saleOrderLotId, null));

			sqlRequest.put("listParam", ar);
		} catch (SqlException e) {
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}
		return sqlRequest;
	}
	
	/**
	 * Reads only the sale-order columns. programName and the four poCustomer ids keep their
	 * earlier values, and toPoCustomerPromoLotInsert on such an object would send those values.
	 */
	public void fillFromCursor(final Cursor c) {
		this.saleOrderPromoLotId = CursorUtils.getLong(c, "SALE_ORDER_PROMO_LOT_ID");
		this.saleOrderId = CursorUtils.getLong(c, "SALE_ORDER_ID");
		this.saleOrderDetailId = CursorUtils.getLong(c, "SALE_ORDER_DETAIL_ID");
		this.shopId = CursorUtils.getString(c, "SHOP_ID");
		this.staffId = CursorUtils.getLong(c, "STAFF_ID");
		this.orderDate = CursorUtils.getString(c, "ORDER_DATE");
		this.programCode = CursorUtils.getString(c, "PROGRAM_CODE");
		this.programType = CursorUtils.getInt(c, "PROGRAM_TYPE");
		this.programTypeCode = CursorUtils.getString(c, "PROGRAME_TYPE_CODE");
		this.discountPercent = CursorUtils.getDouble(c, "DISCOUNT_PERCENT");
		this.discountAmount = CursorUtils.getDouble(c, "DISCOUNT_AMOUNT");
		this.saleOrderLotId = CursorUtils.getLong(c, "SALE_ORDER_LOT_ID");
		this.isOwner = CursorUtils.getInt(c, "IS_OWNER");
	}
}
