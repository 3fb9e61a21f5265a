/*
 * Stores order detail lines in PO_CUSTOMER_DETAIL and reads an order's lines back as OrderLine
 * objects with product, stock and promotion data. Writes go through toContentValues, so
 * insertRecord and updateBySyncState apply the same column rules, and the update only touches a
 * row whose SYN_STATE still matches the record. getOrderLines fetches sale lines with one joined
 * query, maps each row, then runs two more queries per row to attach promotion details.
 * getFreeItemLines fetches free lines and hands each one to KsRewardDao. Each query method closes
 * its cursor in finally, and logs and rethrows any failure.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.OrderDetail;
import com.jalrolix.dmscore.model.SaleOrderPromoDetail;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * All SQL runs on the database handle that the constructor stores in the inherited field, and this
 * handle is shared with the KsRewardDao built in getFreeItemLines.
 */
public class PoCustomerDetailDao extends BaseDao {

	/**
	 * Column names of PO_CUSTOMER_DETAIL. The constructor and toContentValues spell the same names
	 * as literals, so renaming a constant here does not change what they write.
	 */
	public static final String COL_UPDATE_DATE = "UPDATE_DATE";
	public static final String COL_ORDER_DATE = "ORDER_DATE";
	public static final String COL_MAX_QUANTITY_FREE = "MAX_QUANTITY_FREE";
	public static final String COL_SHOP_ID = "SHOP_ID";
	public static final String COL_STAFF_ID = "STAFF_ID";
	public static final String COL_VAT = "VAT";
	public static final String COL_TOTAL_WEIGHT = "TOTAL_WEIGHT";
	public static final String COL_INVOICE_ID = "INVOICE_ID";
	public static final String COL_PRICE_NOT_VAT = "PRICE_NOT_VAT";
	public static final String COL_PROGRAME_TYPE_CODE = "PROGRAME_TYPE_CODE";
	public static final String COL_PRODUCT_GROUP_ID = "PRODUCT_GROUP_ID";
	public static final String COL_GROUP_LEVEL_ID = "GROUP_LEVEL_ID";
	public static final String COL_PAYING_ORDER = "PAYING_ORDER";
	public static final String COL_PROMOTION_ORDER_NUMBER = "PROMOTION_ORDER_NUMBER";
	public static final String COL_PACKAGE_PRICE = "PACKAGE_PRICE";
	public static final String COL_PACKAGE_PRICE_NOT_VAT = "PACKAGE_PRICE_NOT_VAT";
	public static final String COL_QUANTITY_RETAIL = "QUANTITY_RETAIL";
	public static final String COL_QUANTITY_PACKAGE = "QUANTITY_PACKAGE";
	public static final String COL_CAT_ID = "CAT_ID";
	public static final String COL_CONVFACT = "CONVFACT";
	public static final String TABLE_PO_CUSTOMER_DETAIL = "PO_CUSTOMER_DETAIL";
	public static final String COL_PO_CUSTOMER_DETAIL_ID = "PO_CUSTOMER_DETAIL_ID";
	public static final String COL_PRODUCT_ID = "PRODUCT_ID";
	public static final String COL_QUANTITY = "QUANTITY";
	public static final String COL_PRICE_ID = "PRICE_ID";
	public static final String COL_DISCOUNT_PERCENT = "DISCOUNT_PERCENT";
	public static final String COL_DISCOUNT_AMOUNT = "DISCOUNT_AMOUNT";
	public static final String COL_IS_FREE_ITEM = "IS_FREE_ITEM";
	public static final String COL_PROGRAM_CODE = "PROGRAM_CODE";
	public static final String COL_JOIN_PROGRAM_CODE = "JOIN_PROGRAM_CODE";
	public static final String COL_PROGRAM_TYPE = "PROGRAM_TYPE";
	public static final String COL_AMOUNT = "AMOUNT";
	public static final String COL_PO_CUSTOMER_ID = "PO_CUSTOMER_ID";
	public static final String COL_PRICE = "PRICE";
	public static final String COL_CREATE_USER = "CREATE_USER";
	public static final String COL_UPDATE_USER = "UPDATE_USER";
	public static final String COL_CREATE_DATE = "CREATE_DATE";

	public PoCustomerDetailDao(SQLiteDatabase db) {
		// The column list ends with SYN_STATE, which has no constant here but is written by
		// toContentValues and filtered on by the sync-state methods.
		columns = new String[]{"PO_CUSTOMER_DETAIL_ID", "PRODUCT_ID", "QUANTITY", "PRICE_ID", "DISCOUNT_PERCENT", "DISCOUNT_AMOUNT",
				"IS_FREE_ITEM", "PROGRAM_CODE", "PROGRAM_TYPE", "AMOUNT", "PO_CUSTOMER_ID", "PRICE", "CREATE_USER", "UPDATE_USER", "CREATE_DATE",
				"UPDATE_DATE", "ORDER_DATE", "MAX_QUANTITY_FREE", "SHOP_ID", "STAFF_ID", "VAT", "TOTAL_WEIGHT", "INVOICE_ID", "PRICE_NOT_VAT",
				"PROGRAME_TYPE_CODE", "PROMOTION_ORDER_NUMBER", "PRODUCT_GROUP_ID", "GROUP_LEVEL_ID", "PAYING_ORDER", "PACKAGE_PRICE",
				"PACKAGE_PRICE_NOT_VAT", "QUANTITY_RETAIL", "QUANTITY_PACKAGE", "CAT_ID", "CONVFACT", "SYN_STATE"};
		tableName = "PO_CUSTOMER_DETAIL";
		// Completes the inherited statement prefixes with the table name and a semicolon; because
		// this concatenates, it relies on the prefixes being unfilled when the constructor runs.
		sqlDelete = sqlDelete + tableName + ";";
		sqlDrop = sqlDrop + tableName + ";";
		this.database = db;
	}


	/**
	 * Rewrites every column toContentValues emits, but only on a row whose id and stored SYN_STATE
	 * both equal the record's; if the state changed since the record was read, no row matches and
	 * nothing is written.
	 */
	public int updateBySyncState(OrderDetail record) {
		ContentValues value = toContentValues(record);
		String whereClause = "PO_CUSTOMER_DETAIL_ID = ? AND SYN_STATE = ? ";
		// Where arguments must be strings, so the long id and the sync state are turned into text
		// by concatenation; for example id 15 with state 0 gives {"15", "0"}.
		String[] whereParams = new String[] { record.poCustomerDetailId + "", record.syncState + "" };
		return update(value, whereClause, whereParams);
	}


	/**
	 * Uses the same filter as updateBySyncState; dto must be an OrderDetail, or the cast throws
	 * ClassCastException.
	 */
	public long countBySyncState(BaseEntity dto) {
		OrderDetail record = (OrderDetail) dto;
		String whereClause = "PO_CUSTOMER_DETAIL_ID = ? AND SYN_STATE = ? ";
		String[] whereParams = new String[] { record.poCustomerDetailId + "", record.syncState + "" };
		return count(whereClause, whereParams);
	}

	/**
	 * Always returns 0 for any entity.
	 */
	protected long getDefaultRowId(BaseEntity entity) {
		return 0;
	}

	/**
	 * Values come from toContentValues, so an insert skips the same optional columns an update
	 * does.
	 */
	protected long insertRecord(BaseEntity dto) {
		return insert(null, toContentValues((OrderDetail) dto));
	}


	/**
	 * Leaves a key out instead of writing a placeholder: optional promotion columns are added only
	 * when the value is positive or non-empty, so a column with no key is not part of the write at
	 * all.
	 */
	private ContentValues toContentValues(OrderDetail dto) {
		ContentValues cv = new ContentValues();
		cv.put("PO_CUSTOMER_DETAIL_ID", dto.poCustomerDetailId);
		// A product id of 0 or less is stored as SQL NULL, not 0. The (String) cast picks the
		// put(String, String) overload, so passing null compiles without ambiguity.
		if (dto.productId > 0) {
			cv.put("PRODUCT_ID", dto.productId);
		} else {
			cv.put("PRODUCT_ID", (String) null);
		}
		cv.put("QUANTITY", dto.quantity);
		cv.put("QUANTITY_RETAIL", dto.quantityRetail);
		cv.put("QUANTITY_PACKAGE", dto.quantityPackage);
		cv.put("CAT_ID", dto.catId);
		cv.put("PRICE_ID", dto.priceId);
		cv.put("DISCOUNT_PERCENT", dto.discountPercent);
		cv.put("DISCOUNT_AMOUNT", dto.discountAmount);
		cv.put("IS_FREE_ITEM", dto.isFreeItem);
		// Promotion columns are written only for free lines. For example, isFreeItem 1 with
		// programCode "", promotionOrderNumber 0 and maxQuantityFree 3 writes PROGRAM_TYPE and
		// MAX_QUANTITY_FREE but omits PROGRAM_CODE and PROMOTION_ORDER_NUMBER.
		if (dto.isFreeItem == 1) {
			if (!StringUtils.isNullOrEmpty(dto.programCode)) {
				cv.put("PROGRAM_CODE", dto.programCode);
			}
			// Unlike the keys around it, PROGRAM_TYPE is written for every free line, even when it
			// is 0.
			cv.put("PROGRAM_TYPE", dto.programType);
			if (dto.promotionOrderNumber > 0) {
				cv.put("PROMOTION_ORDER_NUMBER", dto.promotionOrderNumber);
			}
			if (!StringUtils.isNullOrEmpty(dto.programTypeCode)) {
				cv.put("PROGRAME_TYPE_CODE", dto.programTypeCode);
			}
			if (dto.maxQuantityFree > 0) {
				cv.put("MAX_QUANTITY_FREE", dto.maxQuantityFree);
			}
			if (dto.productGroupId > 0) {
				cv.put("PRODUCT_GROUP_ID", dto.productGroupId);
			}
			if (dto.groupLevelId > 0) {
				cv.put("GROUP_LEVEL_ID", dto.groupLevelId);
			}
			if (dto.payingOrder > 0) {
				cv.put("PAYING_ORDER", dto.payingOrder);
			}
		}
		cv.put("AMOUNT", dto.amount);
		cv.put("PO_CUSTOMER_ID", dto.poCustomerId);
		cv.put("PRICE", dto.price);
		cv.put("PACKAGE_PRICE", dto.packagePrice);
		cv.put("CREATE_USER", dto.createUser);
		cv.put("UPDATE_USER", dto.updateUser);
		cv.put("CREATE_DATE", dto.createDate);
		cv.put("UPDATE_DATE", dto.updateDate);
		cv.put("ORDER_DATE", dto.orderDate);
		// For free lines this puts the same key and value again; for any other line this is the
		// only place MAX_QUANTITY_FREE is written, and only when it is positive.
		if (dto.maxQuantityFree > 0) {
			cv.put("MAX_QUANTITY_FREE", dto.maxQuantityFree);
		}

		// SYN_STATE is copied as is, so after updateBySyncState matches on dto.syncState, the row
		// keeps that same state.
		cv.put("SYN_STATE", dto.syncState);
		cv.put("SHOP_ID", dto.shopId);
		cv.put("STAFF_ID", dto.staffId);
		cv.put("VAT", dto.vat);
		cv.put("PRICE_NOT_VAT", dto.priceNotVat);
		cv.put("PACKAGE_PRICE_NOT_VAT", dto.packagePriceNotVat);
		cv.put("TOTAL_WEIGHT", dto.totalWeight);
		cv.put("CONVFACT", dto.convFact);
		return cv;
	}

	/**
	 * lay danh sach dong ban (is_free_item = 0) cua don hang
	 */
	public List<OrderLine> getOrderLines(String poCustomerId, String orderType, long orderId, String shopId, String staffId)
			throws Exception {
		// Picks whose stock to sum. "IN" makes the shop the stock object (object id = shopId, type
		// 1), "SO" keeps the staff id with type 2, and anything else uses object id "0" with type
		// 3. A null orderType throws NullPointerException here because equals is called on it.
		int objType = 2;
		if (orderType.equals("IN")) {
			staffId = shopId;
			objType = 1;
		} else if (orderType.equals("SO")) {
			objType = 2;
		} else {
			staffId = "0";
			objType = 3;
		}

		// Each params.add sits right after the placeholder it fills, giving the order shopId,
		// staffId, objType, poCustomerId. Moving an SQL fragment means moving its add with it.
		StringBuffer sql = new StringBuffer();
		ArrayList<String> params = new ArrayList<String>();

		sql.append("\tSELECT\t");
		sql.append("\t    pr.PRODUCT_ID ,\t");
		sql.append("\t    pr.PRODUCT_CODE,\t");
		sql.append("\t    pr.PRODUCT_NAME,\t");
		sql.append("\t    pod.PRICE,\t");
		sql.append("\t    pod.PACKAGE_PRICE,\t");
		sql.append("\t    pod.quantity as ACTUAL,\t");
		sql.append("\t    pod.QUANTITY_RETAIL,\t");
		sql.append("\t    pod.QUANTITY_PACKAGE,\t");
		sql.append("\t    pod.MAX_QUANTITY_FREE,\t");
		sql.append("\t    pod.AMOUNT,\t");
		sql.append("\t    pod.DISCOUNT_PERCENT,\t");
		sql.append("\t    pod.DISCOUNT_AMOUNT,\t");
		sql.append("\t    pod.IS_FREE_ITEM,\t");
		// The promo-map join can give several rows per detail. The GROUP BY on
		// PO_CUSTOMER_DETAIL_ID collapses them, and Group_concat joins their codes and ids with
		// commas, e.g. two matched programs give "CODE1,CODE2" and "11,12".
		sql.append("\t    Group_concat(PCPM.PROGRAM_CODE) PROGRAM_CODE,\t");
		sql.append("\t    Group_concat(PCPM.PROGRAM_ID) PROGRAM_ID,\t");
		sql.append("\t    pod.PROGRAM_TYPE,\t");
		sql.append("\t    pod.PRICE_ID,\t");
		sql.append("\t    pod.CONVFACT,\t");
		sql.append("\t    st.QUANTITY,\t");
		sql.append("\t    st.AVAILABLE_QUANTITY ,\t");
		sql.append("\t    pod.PRICE_NOT_VAT ,\t");
		sql.append("\t    pod.PACKAGE_PRICE_NOT_VAT ,\t");
		sql.append("\t    pod.TOTAL_WEIGHT,\t");
		sql.append("\t    pod.VAT,\t");
		sql.append("\t    pr.GROSS_WEIGHT,\t");
		sql.append("\t    pod.PROGRAME_TYPE_CODE,\t");
		sql.append("\t    pod.PO_CUSTOMER_DETAIL_ID,\t");
		sql.append("\t    CASE WHEN cf.VALUE_ADDITION IS NULL THEN -1 ELSE cf.VALUE_ADDITION END AS VALUE_ADDITION,");
		sql.append("\t    CASE WHEN cf.VALUE_SUBTRACTION IS NULL THEN -1 ELSE cf.VALUE_SUBTRACTION END AS VALUE_SUBTRACTION,");
		sql.append("\t    CASE WHEN cf.VALUE_ADDITION_PACKAGE IS NULL THEN -1 ELSE cf.VALUE_ADDITION_PACKAGE END AS VALUE_ADDITION_PACKAGE,");
		sql.append("\t    CASE WHEN cf.VALUE_SUBTRACTION_PACKAGE IS NULL THEN -1 ELSE cf.VALUE_SUBTRACTION_PACKAGE END AS VALUE_SUBTRACTION_PACKAGE");
		sql.append("\tFROM\t");
		sql.append("\t    po_customer_detail pod\t");
		// Keeps only map entries whose code exists in PROMOTION_PROGRAM. The outer LEFT JOIN still
		// returns detail lines with no promotion, and for those the concatenated columns are NULL.
		sql.append("\tLEFT JOIN (SELECT\t");
		sql.append("\t    \t\tPP.PROMOTION_PROGRAM_ID PROGRAM_ID,\t");
		sql.append("\t    \t\tPCPM.PROGRAM_CODE,\t");
		sql.append("\t    \t\tPCPM.PO_CUSTOMER_DETAIL_ID\t");
		sql.append("\t\t\t   FROM\t");
		sql.append("\t   \t\t\t  PROMOTION_PROGRAM PP,\t");
		sql.append("\t  \t\t\t  PO_CUSTOMER_PROMO_MAP PCPM\t");
		sql.append("\t\t\t   WHERE\t");
		sql.append("\t    \t\t  PCPM.PROGRAM_CODE = PP.PROMOTION_PROGRAM_CODE\t");
		sql.append("\t    \t\t) PCPM ON PCPM.PO_CUSTOMER_DETAIL_ID = pod.PO_CUSTOMER_DETAIL_ID,\t");
		// po and product are inner-joined through the WHERE clause, so a detail whose product_id
		// has no product row is dropped, including lines stored with a NULL PRODUCT_ID.
		sql.append("\t    po_customer po,\t");
		sql.append("\t    product pr\t");
		sql.append("\tLEFT OUTER JOIN\t");
		sql.append("\t    (\t");
		// Sums quantity and available quantity per product for the chosen object. Type-1 rows
		// count only if an active warehouse (status 1) matches; type-2 rows count only for the
		// given shop. With the added object_type = ? filter, type 3 passes neither branch, so its
		// stock sums are absent.
		sql.append("       SELECT SUM(st.quantity) as QUANTITY, SUM(st.available_quantity) AVAILABLE_QUANTITY, st.PRODUCT_ID ");
		sql.append("       FROM stock_total st ");
		sql.append("       LEFT JOIN warehouse wh ON (st.object_type = 1 AND wh.warehouse_id = st.warehouse_id AND wh.status = 1) ");
		sql.append("       WHERE 1=1 ");
		sql.append("        \tAND ((st.shop_id = ? AND st.object_type = 2) OR (st.object_type = 1 AND ifnull(wh.warehouse_id, '') <> '')) ");
		params.add(shopId);
		sql.append("        \tAND st.object_id = ? AND st.status = 1 ");
		params.add(staffId);
		sql.append("       \t\tAND st.object_type = ? ");
		params.add(String.valueOf(objType));
		sql.append("       group by st.product_id ");
		sql.append("\t    ) st\t");
		// An outer join, so a product with no stock rows is still listed and its stock columns
		// come back NULL.
		sql.append("\t        ON st.product_id = pr.product_id\t");
		sql.append("\tWHERE\t");
		sql.append("\t    1 = 1\t");
		sql.append("\t    AND po.[PO_CUSTOMER_ID] = pod.[PO_CUSTOMER_ID]\t");
		sql.append("\t    AND pod.product_id = pr.product_id\t");
		sql.append("\t    AND po.[PO_CUSTOMER_ID] = ?\t");
		params.add(poCustomerId);
		// Only sale lines; free lines are read by getFreeItemLines.
		sql.append("\t    AND pod.is_free_item = 0\t");
		sql.append("\tGROUP BY  pod.PO_CUSTOMER_DETAIL_ID ");

		Cursor c = null;
		ArrayList<OrderLine> dataList = new ArrayList<OrderLine>();
		OrderLine orderLine;

		try {
			c = rawQuery(sql.toString(), params);
			if (c != null) {
				if (c.moveToFirst()) {

					do {

						// Each row costs two extra queries. Promotion-program details are appended
						// to promoDetails before the KS details, so list order follows these two
						// calls.
						orderLine = mapCursorToOrderLineDetail(c);

						loadPromotionPromoDetails(orderLine);
						loadKsPromoDetails(orderLine, orderId);

						dataList.add(orderLine);
					} while (c.moveToNext());
				}
			}

		} catch (Exception e) {
			// Logs and rethrows, so the caller gets the failure and never a partial list.
			DebugLog.errorStackTrace("", e);
			throw e;
		} finally {
			// Closes the cursor on both paths; a failure in close is only logged, so it cannot
			// replace the returned list or the exception already in flight.
			if (c != null) {
				try {
					c.close();
				} catch (Exception ex) {
					DebugLog.errorStackTrace("", ex);
				}
			}

		}
		return dataList;
	}

	/**
	 * Counts every detail row of the order, sale and free lines alike.
	 */
	public int countByPoCustomerId(long poCustomerId) {
		ArrayList<String> paramsObject = new ArrayList<String>();
		paramsObject.add(String.valueOf(poCustomerId));
		return count("PO_CUSTOMER_ID = ? ", paramsObject.toArray(new String[paramsObject.size()]));
	}

	/**
	 * lay po_customer_id theo FROM_SALE_ORDER_ID, -1 neu khong co
	 */
	public long findPoCustomerIdByOrderId(long saleOrderId) throws Exception {
		// Keeps -1 when the cursor is null or no po_customer row has this FROM_SALE_ORDER_ID; if
		// several match, only the first row is used.
		StringBuffer sql = new StringBuffer();
		ArrayList<String> params = new ArrayList<String>();

		sql.append("\tSELECT\t");
		sql.append("\t    po_customer_id\t");
		sql.append("\tFROM\t");
		sql.append("\t    po_customer\t");
		sql.append("\tWHERE\t");
		sql.append("\t    FROM_SALE_ORDER_ID = ?\t");
		params.add(String.valueOf(saleOrderId));
		Cursor c = null;
		long orderId = -1;

		try {
			c = rawQuery(sql.toString(), params);
			if (c != null) {
				if (c.moveToFirst()) {
					// Read as an int and widened to the long result.
					orderId = CursorUtils.getInt(c, "po_customer_id");
				}
			}

		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception ex) {
					DebugLog.errorStackTrace("", ex);
				}
			}

		}
		return orderId;
	}

	/**
	 * lay danh sach dong khuyen mai (is_free_item = 1) cua don hang
	 */
	public List<OrderLine> getFreeItemLines(String poCustomerId, String orderType, long orderId, String shopId, String staffId)
			throws Exception {

		// Same object choice as getOrderLines, but the constant-first equals makes it null-safe: a
		// null orderType falls to type 3 with object id "0".
		int objType = 2;
		if ("IN".equals(orderType)) {
			staffId = shopId;
			objType = 1;
		} else if ("SO".equals(orderType)) {
			objType = 2;
		} else {
			staffId = "0";
			objType = 3;
		}

		// Placeholder order here is "6" (for the KS join), shopId, staffId, objType, poCustomerId;
		// each add follows its fragment.
		StringBuffer sql = new StringBuffer();
		ArrayList<String> params = new ArrayList<String>();

		sql.append("\tSELECT\t");
		sql.append("\t    pr.PRODUCT_CODE,\t");
		sql.append("\t    pr.PRODUCT_NAME,\t");
		sql.append("\t    pod.PRICE,\t");
		sql.append("\t    pod.PACKAGE_PRICE,\t");
		sql.append("\t    pod.PRICE_ID,\t");
		sql.append("\t    pod.PRICE_NOT_VAT,\t");
		sql.append("\t    pod.PACKAGE_PRICE_NOT_VAT,\t");
		sql.append("\t    pod.TOTAL_WEIGHT,\t");
		sql.append("\t    pod.MAX_QUANTITY_FREE,\t");
		sql.append("\t    pod.quantity AS ACTUAL ,\t");
		sql.append("\t    pod.QUANTITY_RETAIL,\t");
		sql.append("\t    pod.QUANTITY_PACKAGE,\t");
		sql.append("\t    pod.DISCOUNT_AMOUNT,\t");
		sql.append("\t    pod.IS_FREE_ITEM,\t");
		// Label by MAX_QUANTITY_FREE: 0 gives the first label, and any other value gives the
		// second. A NULL also gives the second, because a NULL never equals 0 in a simple CASE.
		sql.append("\t    Case pod.MAX_QUANTITY_FREE\t");
		sql.append("\t        WHEN 0 Then 'KM tien'\t");
		sql.append("\t        ELSE 'KM hang'\t");
		sql.append("\t    END as typeName ,\t");
		sql.append("\t    pod.PROGRAM_CODE,\t");
		sql.append("\t    pp.PROMOTION_PROGRAM_ID PROGRAM_ID,\t");
		sql.append("\t    ks.ks_id KS_PROGRAM_ID,\t");
		sql.append("\t    pod.PROGRAM_TYPE,\t");
		sql.append("\t    pr.PRODUCT_ID,\t");
		sql.append("\t    st.QUANTITY,\t");
		sql.append("\t    st.AVAILABLE_QUANTITY   ,\t");
		sql.append("\t    pod.VAT,\t");
		sql.append("\t    pr.GROSS_WEIGHT,\t");
		sql.append("\t    pod.PRODUCT_GROUP_ID,\t");
		sql.append("\t    pod.GROUP_LEVEL_ID,\t");
		sql.append("\t    pod.PAYING_ORDER,\t");
		sql.append("\t    pod.DISCOUNT_PERCENT,\t");
		sql.append("\t    pod.PROGRAME_TYPE_CODE,\t");
		sql.append("\t    pod.CONVFACT CONVFACT\t");
		sql.append("\tFROM\t");
		sql.append("\t    po_customer_detail pod\t");
		// Gives PROGRAM_ID for codes found in PROMOTION_PROGRAM. The KS join only attaches when
		// PROGRAM_TYPE equals the bound "6", so KS_PROGRAM_ID is NULL for every other type.
		sql.append("\tLEFT JOIN PROMOTION_PROGRAM PP\t");
		sql.append("\t    \tON PP.PROMOTION_PROGRAM_CODE = pod.PROGRAM_CODE\t");
		sql.append("\tLEFT JOIN KS KS\t");
		sql.append("\t    \tON KS.KS_CODE = pod.PROGRAM_CODE AND pod.PROGRAM_TYPE = ?\t");
		params.add("6");

		// Product is outer-joined, so free lines without a product row are still returned, and
		// mapCursorToOrderLine gives them a fallback name.
		sql.append("\tLEFT OUTER JOIN\t");
		sql.append("\t    product pr\t");
		sql.append("\t        ON pod.product_id = pr.product_id\t");
		sql.append("       LEFT OUTER JOIN (SELECT SUM(st.available_quantity) AVAILABLE_QUANTITY, SUM(st.quantity) QUANTITY, st.PRODUCT_ID ");
		sql.append("                  FROM stock_total st ");
		sql.append("                  LEFT JOIN warehouse wh ON (st.object_type = 1 AND wh.warehouse_id = st.warehouse_id AND wh.status = 1) ");
		sql.append("                  WHERE 1=1 ");
		sql.append("        \t\t\t\tAND ((st.shop_id = ? AND st.object_type = 2) OR (st.object_type = 1 AND ifnull(wh.warehouse_id, '') <> '')) ");
		params.add(shopId);
		sql.append("                  \tAND st.object_id = ? AND st.status = 1 ");
		params.add(staffId);
		sql.append("                  \tAND st.object_type = ? ");
		params.add(String.valueOf(objType));
		sql.append("               \tgroup by st.product_id) st ");
		sql.append("\t        ON st.product_id = pr.product_id\t");

		sql.append("\tWHERE\t");
		sql.append("\t    1 = 1\t");
		sql.append("\t    AND pod.[PO_CUSTOMER_ID] = ?\t");
		params.add(poCustomerId);
		sql.append("\t    AND pod.is_free_item = 1\t");
		// In SQLite a NULL sorts first in ascending order, so lines without a KS match come before
		// KS lines, each group ordered by the product's order_index.
		sql.append("\tORDER BY ks.KS_CODE,pr.order_index\t");

		Cursor c = null;
		ArrayList<OrderLine> dataList = new ArrayList<OrderLine>();
		OrderLine orderLine = null;
		// Created once per call and reused for every row; it works on the same database handle.
		KsRewardDao ksDAO = new KsRewardDao(this.database);

		try {
			c = rawQuery(sql.toString(), params);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						orderLine = mapCursorToOrderLine(c);

						// 6: chuong trinh KS
						if (orderLine.detail.programType == 6) {
							orderLine.detail.programId = CursorUtils
									.getLong(c, "KS_PROGRAM_ID");
						}
						long programId = orderLine.detail.programId;
						int productId = orderLine.detail.productId;
						// Called for every free line, not only KS ones, with the line's program
						// id, product id and the caller's orderId.
						ksDAO.loadKsProductRewards(orderLine, programId, productId, orderId);
						dataList.add(orderLine);
					} while (c.moveToNext());
				}
			}

		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception ex) {
					DebugLog.errorStackTrace("", ex);
				}
			}
		}

		return dataList;
	}

	/**
	 * Maps a getOrderLines row. Price and package price are copied into both the current and the
	 * original fields, so the two start equal, and PROGRAM_ID here is the comma-joined list from
	 * Group_concat.
	 */
	private OrderLine mapCursorToOrderLineDetail(Cursor cursor) {
		OrderDetail orderDetail = new OrderDetail();
		OrderLine orderLine = new OrderLine();

		orderDetail.poCustomerDetailId = CursorUtils.getLong(cursor, "PO_CUSTOMER_DETAIL_ID");
		orderDetail.productId = CursorUtils.getInt(cursor, "PRODUCT_ID");
		orderDetail.originalPrice = orderDetail.price = CursorUtils.getDouble(cursor, "PRICE");
		orderDetail.originalPackagePrice = orderDetail.packagePrice = CursorUtils.getDouble(cursor, "PACKAGE_PRICE");
		orderDetail.priceId = CursorUtils.getLong(cursor, "PRICE_ID");
		orderDetail.quantity = CursorUtils.getInt(cursor, "ACTUAL");
		orderDetail.quantityRetail = CursorUtils.getLong(cursor, "QUANTITY_RETAIL");
		orderDetail.quantityPackage = CursorUtils.getLong(cursor, "QUANTITY_PACKAGE");
		orderDetail.catId = CursorUtils.getInt(cursor, "CAT_ID");
		orderDetail.maxQuantityFree = CursorUtils.getInt(cursor, "MAX_QUANTITY_FREE");
		orderDetail.setAmount(CursorUtils.getDouble(cursor, "AMOUNT"));
		orderDetail.setDiscountAmount(CursorUtils.getDouble(cursor, "DISCOUNT_AMOUNT"));
		orderDetail.discountPercent = CursorUtils.getDouble(cursor, "DISCOUNT_PERCENT");
		orderDetail.isFreeItem = CursorUtils.getInt(cursor, "IS_FREE_ITEM");
		orderDetail.programCode = CursorUtils.getString(cursor, "PROGRAM_CODE");
		orderDetail.programIds = CursorUtils.getString(cursor, "PROGRAM_ID");
		orderDetail.programType = CursorUtils.getInt(cursor, "PROGRAM_TYPE");
		// Fixed at 0, not read, since the query does not select SYN_STATE.
		orderDetail.syncState = 0;
		orderDetail.priceNotVat = CursorUtils.getDouble(cursor, "PRICE_NOT_VAT");
		orderDetail.packagePriceNotVat = CursorUtils.getDouble(cursor, "PACKAGE_PRICE_NOT_VAT");
		orderDetail.totalWeight = CursorUtils.getDouble(cursor, "TOTAL_WEIGHT");
		orderDetail.convFact = CursorUtils.getInt(cursor, "CONVFACT");
		// CONVFACT is copied to both the detail and the line.
		orderLine.convfact = CursorUtils.getInt(cursor, "CONVFACT");

		orderDetail.vat = CursorUtils.getDouble(cursor, "VAT");
		orderDetail.valueAddition = CursorUtils.getDouble(cursor, "VALUE_ADDITION");
		orderDetail.valueSubtraction = CursorUtils.getDouble(cursor, "VALUE_SUBTRACTION");
		orderDetail.valueAdditionPackage = CursorUtils.getDouble(cursor, "VALUE_ADDITION_PACKAGE");
		orderDetail.valueSubtractionPackage = CursorUtils.getDouble(cursor, "VALUE_SUBTRACTION_PACKAGE");

		orderLine.grossWeight = CursorUtils.getDouble(cursor, "GROSS_WEIGHT");
		orderLine.productCode = CursorUtils.getString(cursor, "PRODUCT_CODE");
		orderLine.productName = CursorUtils.getString(cursor, "PRODUCT_NAME");

		orderLine.availableQuantity = CursorUtils.getLong(cursor, "AVAILABLE_QUANTITY");
		orderLine.stockQuantity = CursorUtils.getLong(cursor, "QUANTITY");
		orderDetail.programTypeCode = CursorUtils.getString(cursor, "PROGRAME_TYPE_CODE");

		orderLine.detail = orderDetail;
		// Built last, after the detail is attached and every field is set.
		orderLine.quantityText = orderLine.buildQuantityText();

		return orderLine;
	}

	/**
	 * Maps a getFreeItemLines row; PROGRAM_ID here is the single id from the PROMOTION_PROGRAM
	 * join, not a list.
	 */
	private OrderLine mapCursorToOrderLine(Cursor cursor) {
		OrderDetail orderDetail = new OrderDetail();
		OrderLine orderLine = new OrderLine();

		orderDetail.productId = CursorUtils.getInt(cursor, "PRODUCT_ID");
		orderDetail.price = CursorUtils.getDouble(cursor, "PRICE");
		orderDetail.packagePrice = CursorUtils.getDouble(cursor, "PACKAGE_PRICE");
		orderDetail.priceId = CursorUtils.getLong(cursor, "PRICE_ID");
		orderDetail.quantity = CursorUtils.getInt(cursor, "ACTUAL");
		orderDetail.quantityRetail = CursorUtils.getLong(cursor, "QUANTITY_RETAIL");
		orderDetail.quantityPackage = CursorUtils.getLong(cursor, "QUANTITY_PACKAGE");
		orderDetail.catId = CursorUtils.getInt(cursor, "CAT_ID");
		orderDetail.maxQuantityFree = CursorUtils.getInt(cursor, "MAX_QUANTITY_FREE");
		orderDetail.setAmount(CursorUtils.getDouble(cursor, "DISCOUNT_AMOUNT"));
		orderDetail.setDiscountAmount(CursorUtils.getDouble(cursor, "DISCOUNT_AMOUNT"));
		orderDetail.discountPercent = CursorUtils.getDouble(cursor, "DISCOUNT_PERCENT");
		orderDetail.programCode = CursorUtils.getString(cursor, "PROGRAM_CODE");
		orderDetail.programId = CursorUtils.getLong(cursor, "PROGRAM_ID");
		orderDetail.programType = CursorUtils.getInt(cursor, "PROGRAM_TYPE");
		orderDetail.isFreeItem = CursorUtils.getInt(cursor, "IS_FREE_ITEM");

		orderDetail.priceNotVat = CursorUtils.getDouble(cursor, "PRICE_NOT_VAT");
		orderDetail.packagePriceNotVat = CursorUtils.getDouble(cursor, "PACKAGE_PRICE_NOT_VAT");

		orderDetail.totalWeight = CursorUtils.getDouble(cursor, "TOTAL_WEIGHT");
		orderDetail.vat = CursorUtils.getDouble(cursor, "VAT");
		orderLine.grossWeight = CursorUtils.getDouble(cursor, "GROSS_WEIGHT");
		orderLine.productCode = CursorUtils.getString(cursor, "PRODUCT_CODE");
		orderLine.productName = CursorUtils.getString(cursor, "PRODUCT_NAME");
		orderDetail.convFact = CursorUtils.getInt(cursor, "CONVFACT");
		orderLine.convfact = CursorUtils.getInt(cursor, "CONVFACT");

		// When the product join found nothing or the name is empty, a string resource is used as
		// the display name.
		if (orderLine.productName == null || orderLine.productName.length() == 0) {
			orderLine.productName = StringUtils.getString(R.string.TEXT_KM_CK_GET);
		}
		orderLine.availableQuantity = CursorUtils.getLong(cursor, "AVAILABLE_QUANTITY");
		orderLine.stockQuantity = CursorUtils.getLong(cursor, "QUANTITY");

		orderDetail.programTypeCode = CursorUtils.getString(cursor, "PROGRAME_TYPE_CODE");
		orderDetail.productGroupId = CursorUtils.getLong(cursor, "PRODUCT_GROUP_ID");
		orderDetail.groupLevelId = CursorUtils.getLong(cursor, "GROUP_LEVEL_ID");
		orderDetail.payingOrder = CursorUtils.getInt(cursor, "PAYING_ORDER");


		// Checks run in priority order. For example, maxQuantityFree 2 with discountPercent 5
		// gives type 1, because the first test wins. If all three values are 0 or less,
		// promotionType keeps its default. promotionAmount is not read from the cursor here, so
		// its value comes from the OrderDetail object.
		if (orderDetail.maxQuantityFree > 0) {// km hang
			orderLine.promotionType = 1;
		} else if (orderDetail.discountPercent > 0) {
			orderLine.promotionType = 3;
		} else if (orderDetail.promotionAmount > 0) {// km tien
			orderLine.promotionType = 2;
		}
		orderLine.detail = orderDetail;
		orderLine.quantityText = orderLine.buildQuantityText();
		return orderLine;
	}

	/**
	 * lay danh sach chuong trinh KS mua san pham cu the
	 */
	private void loadKsPromoDetails(OrderLine line, long orderId)
			throws Exception {
		// Loads the KS-type promotion details of one detail line and appends them to
		// line.promoDetails without clearing it. The alias exposes KS_ID as PROGRAM_ID next to the
		// SELECT * columns, for loadPromoFields to read.
		StringBuilder sql = new StringBuilder();
		ArrayList<String> params = new ArrayList<String>();

		sql.append(" SELECT *, KS.KS_ID PROGRAM_ID  ");
		sql.append(" FROM po_customer_promo_detail pcpd,  ks  ");
		sql.append(" WHERE 1 = 1 ");
		sql.append(" AND pcpd.PO_CUSTOMER_DETAIL_ID = ? ");
		params.add(String.valueOf(line.detail.poCustomerDetailId));
		sql.append(" AND pcpd.PROGRAM_CODE = ks.KS_CODE ");
		sql.append(" AND pcpd.PROGRAM_TYPE = ? ");
		// "6" selects the KS type, as in getFreeItemLines; loadPromotionPromoDetails takes the
		// remaining types with the opposite test.
		params.add("6");

		Cursor c = null;
		try {
			c = rawQuery(sql.toString(), params.toArray(new String[params.size()]));

			if (c != null) {
				if (c.moveToFirst()) {
					do {
						SaleOrderPromoDetail promoDetail = new SaleOrderPromoDetail();
						promoDetail.loadPromoFields(c);
						line.promoDetails.add(promoDetail);

					} while (c.moveToNext());
				}
			}

		} catch (Exception e) {
			DebugLog.errorStackTrace("getPromoDetailOfOrderDetail: ", e);
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception ex) {
					DebugLog.errorStackTrace("getPromoDetailOfOrderDetail: ",
							ex);
				}
			}
		}
	}

	/**
	 * lay danh sach chuong trinh thuong thuong mua san pham cu the
	 */
	private void loadPromotionPromoDetails(OrderLine line) throws Exception {
		// Loads the same kind of details for non-KS programs, joined on codes present in
		// PROMOTION_PROGRAM. A NULL PROGRAM_TYPE is matched by neither this <> test nor the = test
		// in loadKsPromoDetails.
		StringBuilder sql = new StringBuilder();
		ArrayList<String> params = new ArrayList<String>();

		sql.append(" SELECT *,PP.PROMOTION_PROGRAM_ID PROGRAM_ID ");
		sql.append(" FROM po_customer_promo_detail pcpd, PROMOTION_PROGRAM PP  ");
		sql.append(" WHERE 1 = 1 ");
		sql.append(" AND pcpd.PO_CUSTOMER_DETAIL_ID = ? ");
		params.add(String.valueOf(line.detail.poCustomerDetailId));
		sql.append(" AND pcpd.PROGRAM_CODE = PP.PROMOTION_PROGRAM_CODE ");
		sql.append(" AND pcpd.PROGRAM_TYPE <> ? ");
		params.add("6");

		Cursor c = null;
		try {
			c = rawQuery(sql.toString(), params.toArray(new String[params.size()]));

			if (c != null) {
				if (c.moveToFirst()) {
					do {
						SaleOrderPromoDetail promoDetail = new SaleOrderPromoDetail();
						promoDetail.loadPromoFields(c);
						line.promoDetails.add(promoDetail);

					} while (c.moveToNext());
				}
			}

		} catch (Exception e) {
			DebugLog.errorStackTrace("getPromoDetailOfOrderDetail: ", e);
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception ex) {
					DebugLog.errorStackTrace("getPromoDetailOfOrderDetail: ",
							ex);
				}
			}
		}
	}

	/**
	 * kiem tra xem san pham la san pham trong tam hay khong
	 */
	private void applyFocusProgramFlag(OrderLine orderLine) throws Exception {
		// Parameters are staff id, shop id and product id, in the same order as the three
		// placeholders at the end of the SQL; the first two come from the global user profile.
		StringBuilder sql = new StringBuilder();
		ArrayList<String> params = new ArrayList<String>();
		params.add(String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getStaffId()));
		params.add(GlobalInfo.getInstance().getProfile().getUserData().getShopId());
		params.add(String.valueOf(orderLine.detail.productId));

		sql.append(" SELECT distinct fpd.product_id AS product_id ");
		sql.append(" FROM focus_programe fp_, focus_programe_detail fpd, focus_shop_map map , STAFF AS STF ");
		sql.append(" WHERE fp_.status = 1 ");
		// A NULL from_date makes the IFNULL yield 0, so the program fails. A NULL or empty TO_DATE
		// leaves the end open. For example, a program that started yesterday with TO_DATE '' is
		// active today, judged by the device's local date.
		sql.append(" AND IFNULL(DATE(fp_.from_date) <= DATE('now','localtime'),0) ");
		sql.append(" AND (IFNULL(DATE(fp_.TO_DATE) >= DATE('now','localtime'),0) ");
		sql.append(" OR DATE(fp_.TO_DATE) IS NULL OR fp_.TO_DATE = '') ");
		sql.append(" AND fp_.focus_program_id = MAP.focus_program_id ");
		// The map status is accepted whether it is stored as 1 or as the text 'true'.
		sql.append(" AND (map.status = 1 OR map.status = 'true') ");
		sql.append(" AND MAP.FOCUS_SHOP_MAP_ID = fpd.FOCUS_SHOP_MAP_ID ");
		sql.append(" AND MAP.STAFF_TYPE = STF.STAFF_TYPE ").append(" AND STF.STAFF_ID = ?");
		sql.append(" AND map.shop_id = ?").append(" AND fpd.product_id = ?");

		Cursor c = null;
		try {
			c = rawQuery(sql.toString(),
					params.toArray(new String[params.size()]));

			if (c != null) {
				if (c.moveToFirst()) {
					// The value read is the matched product id. Any positive id sets isFocus to 1;
					// when no row is found, isFocus is left as it was.
					int numAffect = CursorUtils.getInt(c, "product_id");
					if (numAffect > 0) {
						orderLine.isFocus = 1;
					}
				}
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception ex) {
					DebugLog.errorStackTrace("", ex);
				}
			}
		}
	}

}
