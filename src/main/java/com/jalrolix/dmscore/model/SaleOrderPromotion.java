/*
 * Holds one promotion program applied to an order and turns it into writes for either
 * SALE_ORDER_PROMOTION or PO_CUSTOMER_PROMOTION. Data comes in through readFromCursor or
 * fillFromOrderDetail and goes out as ContentValues maps or as SqlRequest insert and delete
 * objects. The two tables share every column except their own id and parent-id columns, so one
 * instance can feed either. Optional columns (group, level, detail and audit fields) are written
 * only when set. formatLevels renders a 3x3x2 grid of level values as one text string, and the
 * merge fields near the end are not read or written by any method here.
 */
package com.jalrolix.dmscore.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;

import java.math.BigDecimal;

/**
 * luu cac chuong trinh khuyen mai
 * 
 */
public class SaleOrderPromotion extends BaseEntity{
	/**
	 * Of the constants declared here, only UNLIMITED_VALUE is referenced inside this class, by
	 * formatLevels.
	 */
	public static final int LEVEL_ONE = 1;
	public static final int LEVEL_TWO = 2;
	public static final int LEVEL_THREE = 3;
	public static final int LEVEL_FOUR = 4;
	/**
	 * formatLevels treats a cell equal to this value, like one equal to Integer.MAX_VALUE or
	 * Double.MAX_VALUE, as having no bound and prints a blank instead of a number.
	 */
	public static final int UNLIMITED_VALUE = -1;
	public static final int ACTIVE_STATUS = 1;
	public static final int INACTIVE_STATUS = 2;
	
	public static final int UNIT_ONE = 1;
	public static final int UNIT_TWO = 2;
	public static final int UNIT_THREE = 3;
	public static final int UNIT_FOUR = 4;
	public static final int UNIT_FIVE = 5;
	
	private static final long serialVersionUID = 7474255160980812051L;
	
	public long saleOrderPromotionId;
	public long saleOrderId;
	public long poCustomerPromotionId;
	public long poCustomerId;
	public long shopId;
	public String orderDate;
	public long promotionProgramId;
	public String promotionProgramCode;
	public long productGroupId;
	public long groupLevelId;
	public int promotionLevel;
	/**
	 * so san pham duoc huong
	 */
	public int quantityReceived;
	/**
	 * so san pham duoc huong toi da
	 */
	public int quantityReceivedMax;
	/**
	 * fillFromOrderDetail sets numReceived and numReceivedMax to the line quantity truncated to
	 * int, while quantityReceived and quantityReceivedMax only ever become 0 or 1 there.
	 */
	public int numReceived;
	public int numReceivedMax;
	public double amountReceived;
	public double amountReceivedMax;
	
	public String promotionDetail;
	public int exceedUnit;
	public int exceedObject;
	public long staffId;
	public String createDate;
	public String createUser;
	public String updateDate;
	public String updateUser;
	
	public String programName;
	
	//co duoc chia theo cap bac ko?
	public boolean isCumulative;
	/**
	 * Read by formatLevels, which indexes it as [0..2][0..2][0..1], so it must be filled to at
	 * least that size before that call.
	 */
	public double[][][] levelValues;
	//co duoc vuot suat ko?
	public int exceedLimit;
	
	public boolean isActiveFlag;
	
	public int levelCount;

	/**
	 * Reached only through getMetadata and setMetadata; none of the read or write methods here use
	 * it.
	 */
	private PromotionProgram metadata;
	
	public SaleOrderPromotion() {
		super();
	}
	
	/**
	 * Copies one result row into the fields, looking up each column by name through CursorUtils;
	 * both the sale-order and the PO id columns are read. programName, levelValues, isCumulative
	 * and the merge fields below are left as they were.
	 */
	public void readFromCursor(Cursor c) {
		this.saleOrderPromotionId = CursorUtils.getLong(c, "SALE_ORDER_PROMOTION_ID");
		this.saleOrderId = CursorUtils.getLong(c, "SALE_ORDER_ID");
		this.poCustomerPromotionId = CursorUtils.getLong(c, "PO_CUSTOMER_PROMOTION_ID");
		this.poCustomerId = CursorUtils.getLong(c, "PO_CUSTOMER_ID");
		this.shopId = CursorUtils.getLong(c, "SHOP_ID");
		this.orderDate = CursorUtils.getString(c, "ORDER_DATE");
		this.promotionProgramId = CursorUtils.getLong(c, "PROMOTION_PROGRAM_ID");
		this.promotionProgramCode = CursorUtils.getString(c, "PROMOTION_PROGRAM_CODE");
		this.productGroupId = CursorUtils.getLong(c, "PRODUCT_GROUP_ID");
		this.groupLevelId = CursorUtils.getLong(c, "GROUP_LEVEL_ID");
		this.promotionLevel = CursorUtils.getInt(c, "PROMOTION_LEVEL");
		this.quantityReceived = CursorUtils.getInt(c, "QUANTITY_RECEIVED");
		this.quantityReceivedMax = CursorUtils.getInt(c, "QUANTITY_RECEIVED_MAX");
		this.numReceived = CursorUtils.getInt(c, "NUM_RECEIVED");
		this.numReceivedMax = CursorUtils.getInt(c, "NUM_RECEIVED_MAX");
		this.amountReceived = CursorUtils.getDouble(c, "AMOUNT_RECEIVED");
		this.amountReceivedMax = CursorUtils.getDouble(c, "AMOUNT_RECEIVED_MAX");
		this.promotionDetail = CursorUtils.getString(c, "PROMOTION_DETAIL");
		this.exceedUnit = CursorUtils.getInt(c, "EXCEED_UNIT");
		this.exceedObject = CursorUtils.getInt(c, "EXCEED_OBJECT");
		this.staffId = CursorUtils.getLong(c, "STAFF_ID");
		this.createUser = CursorUtils.getString(c, "CREATE_USER");
		this.createDate = CursorUtils.getString(c, "CREATE_DATE");
		this.updateDate = CursorUtils.getString(c, "UPDATE_DATE");
		this.updateUser = CursorUtils.getString(c, "UPDATE_USER");
	}
	
	/**
	 * Fills the program and the received counts from an order line. The quantity is cast to int
	 * first, so 0.6 gives 0 and both quantityReceived fields become 0, while 3.7 gives
	 * quantityReceived 1 and numReceived 3. Ids, shop, date and amounts stay as they were.
	 */
	public void fillFromOrderDetail(OrderLine orderLine) {
		OrderDetail orderDetail = orderLine.detail;
		this.promotionProgramId = orderDetail.programId;
		this.promotionProgramCode = orderDetail.programCode;
		if ((int)orderDetail.quantity == 0) {
			quantityReceived = 0;
			quantityReceivedMax = 0;
		} else {
			quantityReceived = 1;
			quantityReceivedMax = 1;
		}
		
		numReceived = (int)orderDetail.quantity;
		numReceivedMax = (int)orderDetail.quantity;
	}
	
	
	/**
	 * Lay ra Content Value de insert 1 ds ban hang
	 * 
	 * @return
	 * @return: ContentValues
	 */
	public ContentValues toContentValues() {
		// Builds the column map for a SALE_ORDER_PROMOTION row. Ids, shop, date, program, counts
		// and amounts are always put, even when zero; the optional columns are put only when set,
		// so an unset value is absent from the map rather than written as 0 or empty.
		ContentValues value = new ContentValues();
		value.put("SALE_ORDER_PROMOTION_ID",saleOrderPromotionId);
		value.put("SALE_ORDER_ID",saleOrderId);
		value.put("SHOP_ID",shopId);
		value.put("ORDER_DATE",orderDate);
		value.put("PROMOTION_PROGRAM_ID",promotionProgramId);
		value.put("PROMOTION_PROGRAM_CODE",promotionProgramCode);
		// A value of 0 or below counts as unset here and the column is left out; the same test
		// guards the group level and promotion level.
		if(productGroupId > 0){
			value.put("PRODUCT_GROUP_ID",productGroupId);
		}
		if(groupLevelId > 0){
			value.put("GROUP_LEVEL_ID",groupLevelId);
		}
		if(promotionLevel > 0){
			value.put("PROMOTION_LEVEL",promotionLevel);
		}
		value.put("QUANTITY_RECEIVED",quantityReceived);
		value.put("QUANTITY_RECEIVED_MAX",quantityReceivedMax);
		value.put("NUM_RECEIVED", numReceived);
		value.put("NUM_RECEIVED_MAX", numReceivedMax);
		value.put("AMOUNT_RECEIVED",amountReceived);
		value.put("AMOUNT_RECEIVED_MAX",amountReceivedMax);
		value.put("EXCEED_UNIT",exceedUnit);
		value.put("EXCEED_OBJECT",exceedObject);
		// Whatever StringUtils.isEmpty reports as empty is left out, and the same guard applies to
		// the four audit columns below.
		if (!StringUtils.isEmpty(promotionDetail)) {
			value.put("PROMOTION_DETAIL",promotionDetail);
		}
		value.put("STAFF_ID",staffId);
		if (!StringUtils.isEmpty(createUser)) {
			value.put("CREATE_USER",createUser);
		}
		if (!StringUtils.isEmpty(createDate)) {
			value.put("CREATE_DATE",createDate);
		}
		if (!StringUtils.isEmpty(updateDate)) {
			value.put("UPDATE_DATE",updateDate);
		}
		if (!StringUtils.isEmpty(updateUser)) {
			value.put("UPDATE_USER",updateUser);
		}
		return value;
	}
	
	/**
	 * Same column set and rules as toContentValues, but keyed by PO_CUSTOMER_PROMOTION_ID and
	 * PO_CUSTOMER_ID in place of the sale-order ids; a column added to one method is not added to
	 * the other.
	 */
	public ContentValues toPoContentValues() {
		ContentValues value = new ContentValues();
		value.put("PO_CUSTOMER_PROMOTION_ID",poCustomerPromotionId);
		value.put("PO_CUSTOMER_ID",poCustomerId);
		value.put("SHOP_ID",shopId);
		value.put("ORDER_DATE",orderDate);
		value.put("PROMOTION_PROGRAM_ID",promotionProgramId);
		value.put("PROMOTION_PROGRAM_CODE",promotionProgramCode);
		if(productGroupId > 0){
			value.put("PRODUCT_GROUP_ID",productGroupId);
		}
		if(groupLevelId > 0){
			value.put("GROUP_LEVEL_ID",groupLevelId);
		}
		if(promotionLevel > 0){
			value.put("PROMOTION_LEVEL",promotionLevel);
		}
		value.put("QUANTITY_RECEIVED",quantityReceived);
		value.put("QUANTITY_RECEIVED_MAX",quantityReceivedMax);
		value.put("NUM_RECEIVED", numReceived);
		value.put("NUM_RECEIVED_MAX", numReceivedMax);
		value.put("AMOUNT_RECEIVED",amountReceived);
		value.put("AMOUNT_RECEIVED_MAX",amountReceivedMax);
		value.put("EXCEED_UNIT",exceedUnit);
		value.put("EXCEED_OBJECT",exceedObject);
		if (!StringUtils.isEmpty(promotionDetail)) {
			value.put("PROMOTION_DETAIL",promotionDetail);
		}
		value.put("STAFF_ID",staffId);
		if (!StringUtils.isEmpty(createUser)) {
			value.put("CREATE_USER",createUser);
		}
		if (!StringUtils.isEmpty(createDate)) {
			value.put("CREATE_DATE",createDate);
		}
		if (!StringUtils.isEmpty(updateDate)) {
			value.put("UPDATE_DATE",updateDate);
		}
		if (!StringUtils.isEmpty(updateUser)) {
			value.put("UPDATE_USER",updateUser);
		}
		return value;
	}
	
	/**
	 * Builds a DELETE on SALE_ORDER_PROMOTION matching the given order id and order date; it uses
	 * only its arguments, not this instance's fields. The id is sent as a string, and the
	 * ORDER_DATE parameter carries SqlFunction.TRUNC as its function argument.
	 */
	public SqlRequest buildDeleteSaleOrderPromotion(long orderId, String orderDate) {
		SqlRequest sqlRequest = new SqlRequest();
		try {
			sqlRequest.put("type", ActionType.DELETE);
			sqlRequest.put("tableName", "SALE_ORDER_PROMOTION");
			
			// build param list
			ParamList paramList = new ParamList();
			paramList.add(DialogUtils.createParam("SALE_ORDER_ID", String.valueOf(orderId), null));
			paramList.add(DialogUtils.createParam("ORDER_DATE",orderDate , SqlFunction.TRUNC.toString()));

			sqlRequest.put("listWhereParam", paramList);
		} catch (SqlException e) {
			// A SqlException is only logged; the request built so far is still returned, so this
			// method never returns null.
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}
		return sqlRequest;
	}
	
	/**
	 * Counterpart of buildDeleteSaleOrderPromotion for PO_CUSTOMER_PROMOTION, matching on
	 * PO_CUSTOMER_ID and on ORDER_DATE through TRUNC in the same way.
	 */
	public SqlRequest buildDeletePoCustomerPromotion(long poCustomerId, String orderDate) {
		SqlRequest sqlRequest = new SqlRequest();
		try {
			sqlRequest.put("type", ActionType.DELETE);
			sqlRequest.put("tableName", "PO_CUSTOMER_PROMOTION");
			
			// build param list
			ParamList paramList = new ParamList();
			paramList.add(DialogUtils.createParam("PO_CUSTOMER_ID", String.valueOf(poCustomerId), null));
			paramList.add(DialogUtils.createParam("ORDER_DATE",orderDate , SqlFunction.TRUNC.toString()));

			sqlRequest.put("listWhereParam", paramList);
		} catch (SqlException e) {
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}
		return sqlRequest;
	}

	/**
	 * Lay ra SqlRequest de insert SaleOrderPromotion
	 * 
	 * @return
	 * @return: SqlRequest
	 */
	public SqlRequest buildInsertSaleOrderPromotion() {
		// Builds an INSERT for SALE_ORDER_PROMOTION from the current fields, passing the numbers
		// as they are rather than as strings. It follows the same optional-column rules as
		// toContentValues, so both paths write the same columns for a given state.
		SqlRequest sqlRequest = new SqlRequest();
		try {
			sqlRequest.put("type", ActionType.INSERT);
			sqlRequest.put("tableName", "SALE_ORDER_PROMOTION");
			ParamList paramList = new ParamList();
			paramList.add(DialogUtils.createParam("SALE_ORDER_PROMOTION_ID",saleOrderPromotionId,null));
			paramList.add(DialogUtils.createParam("SALE_ORDER_ID",saleOrderId,null));
			paramList.add(DialogUtils.createParam("SHOP_ID",shopId,null));
			paramList.add(DialogUtils.createParam("ORDER_DATE",orderDate,null));
			paramList.add(DialogUtils.createParam("PROMOTION_PROGRAM_ID",promotionProgramId,null));
			paramList.add(DialogUtils.createParam("PROMOTION_PROGRAM_CODE",promotionProgramCode,null));
			if(productGroupId > 0){
				paramList.add(DialogUtils.createParam("PRODUCT_GROUP_ID",productGroupId,null));
			}
			if(groupLevelId > 0){
				paramList.add(DialogUtils.createParam("GROUP_LEVEL_ID",groupLevelId,null));
			}
			if (promotionLevel > 0) {
				paramList.add(DialogUtils.createParam("PROMOTION_LEVEL", promotionLevel, null));
			}
			paramList.add(DialogUtils.createParam("QUANTITY_RECEIVED",quantityReceived,null));
			paramList.add(DialogUtils.createParam("QUANTITY_RECEIVED_MAX",quantityReceivedMax,null));
			paramList.add(DialogUtils.createParam("NUM_RECEIVED", numReceived,null));
			paramList.add(DialogUtils.createParam("NUM_RECEIVED_MAX", numReceivedMax,null));
			paramList.add(DialogUtils.createParam("AMOUNT_RECEIVED",amountReceived,null));
			paramList.add(DialogUtils.createParam("AMOUNT_RECEIVED_MAX",amountReceivedMax,null));
			paramList.add(DialogUtils.createParam("EXCEED_UNIT",exceedUnit,null));
			paramList.add(DialogUtils.createParam("EXCEED_OBJECT",exceedObject,null));
			if (!StringUtils.isEmpty(promotionDetail)) {
				paramList.add(DialogUtils.createParam("PROMOTION_DETAIL",promotionDetail,null));
			}
			paramList.add(DialogUtils.createParam("STAFF_ID",staffId,null));
			if (!StringUtils.isEmpty(createUser)) {
				paramList.add(DialogUtils.createParam("CREATE_USER",createUser,null));
			}			
			if (!StringUtils.isEmpty(createDate)) {
				paramList.add(DialogUtils.createParam("CREATE_DATE",createDate,null));
			}
			if (!StringUtils.isEmpty(updateDate)) {
				paramList.add(DialogUtils.createParam("UPDATE_DATE",updateDate,null));
			}
			if (!StringUtils.isEmpty(updateUser)) {
				paramList.add(DialogUtils.createParam("UPDATE_USER",updateUser,null));
			}
			
			sqlRequest.put("listParam", paramList);
		} catch (SqlException e) {
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}
		return sqlRequest;
	}
	
	/**
	 * Lay ra SqlRequest de insert PoCustomerPromotion
	 * 
	 * @return
	 * @return: SqlRequest
	 */
	public SqlRequest buildInsertPoCustomerPromotion() {
		// PO_CUSTOMER_PROMOTION version of buildInsertSaleOrderPromotion, differing only in the
		// table name and the two id columns; on SqlException it logs and returns what was built so
		// far.
		SqlRequest sqlRequest = new SqlRequest();
		try {
			sqlRequest.put("type", ActionType.INSERT);
			sqlRequest.put("tableName", "PO_CUSTOMER_PROMOTION");
			ParamList paramList = new ParamList();
			paramList.add(DialogUtils.createParam("PO_CUSTOMER_PROMOTION_ID",poCustomerPromotionId,null));
			paramList.add(DialogUtils.createParam("PO_CUSTOMER_ID",poCustomerId,null));
			paramList.add(DialogUtils.createParam("SHOP_ID",shopId,null));
			paramList.add(DialogUtils.createParam("ORDER_DATE",orderDate,null));
			paramList.add(DialogUtils.createParam("PROMOTION_PROGRAM_ID",promotionProgramId,null));
			paramList.add(DialogUtils.createParam("PROMOTION_PROGRAM_CODE",promotionProgramCode,null));
			if(productGroupId > 0){
				paramList.add(DialogUtils.createParam("PRODUCT_GROUP_ID",productGroupId,null));
			}
			if(groupLevelId > 0){
				paramList.add(DialogUtils.createParam("GROUP_LEVEL_ID",groupLevelId,null));
			}
			if (promotionLevel > 0) {
				paramList.add(DialogUtils.createParam("PROMOTION_LEVEL", promotionLevel, null));
			}
			paramList.add(DialogUtils.createParam("QUANTITY_RECEIVED",quantityReceived,null));
			paramList.add(DialogUtils.createParam("QUANTITY_RECEIVED_MAX",quantityReceivedMax,null));
			paramList.add(DialogUtils.createParam("NUM_RECEIVED", numReceived,null));
			paramList.add(DialogUtils.createParam("NUM_RECEIVED_MAX", numReceivedMax,null));
			paramList.add(DialogUtils.createParam("AMOUNT_RECEIVED",amountReceived,null));
			paramList.add(DialogUtils.createParam("AMOUNT_RECEIVED_MAX",amountReceivedMax,null));
			paramList.add(DialogUtils.createParam("EXCEED_UNIT",exceedUnit,null));
			paramList.add(DialogUtils.createParam("EXCEED_OBJECT",exceedObject,null));
			if (!StringUtils.isEmpty(promotionDetail)) {
				paramList.add(DialogUtils.createParam("PROMOTION_DETAIL",promotionDetail,null));
			}
			paramList.add(DialogUtils.createParam("STAFF_ID",staffId,null));
			if (!StringUtils.isEmpty(createUser)) {
				paramList.add(DialogUtils.createParam("CREATE_USER",createUser,null));
			}			
			if (!StringUtils.isEmpty(createDate)) {
				paramList.add(DialogUtils.createParam("CREATE_DATE",createDate,null));
			}
			if (!StringUtils.isEmpty(updateDate)) {
				paramList.add(DialogUtils.createParam("UPDATE_DATE",updateDate,null));
			}
			if (!StringUtils.isEmpty(updateUser)) {
				paramList.add(DialogUtils.createParam("UPDATE_USER",updateUser,null));
			}
			
			sqlRequest.put("listParam", paramList);
		} catch (SqlException e) {
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}
		return sqlRequest;
	}

	/**
	 * Walks i, j and k over 3, 3 and 2 and emits one "(ijk: value)" entry per cell, 18 in all,
	 * joined by semicolons. The label is the three 1-based indexes run together, so
	 * levelValues[0][1][0] = 5 gives "(121: 5.00)". Numbers are printed with two decimals using
	 * the default locale.
	 */
	public String formatLevels() {
		StringBuilder levels = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				for (int k = 0; k < 2; k++) {
					StringBuilder sb = new StringBuilder();
					sb.append("(").append(i + 1).append(j + 1).append(k + 1).append(": ");
					// Cells equal to UNLIMITED_VALUE, Integer.MAX_VALUE or Double.MAX_VALUE count
					// as unbounded and print as a blank, so -1 in the first cell gives "(111:  )".
					// BigDecimal.valueOf turns each double into an exact decimal, so the test is a
					// strict equality check.
					if (BigDecimal.valueOf(levelValues[i][j][k]).compareTo(BigDecimal.valueOf(UNLIMITED_VALUE)) == 0 || 
							BigDecimal.valueOf(levelValues[i][j][k]).compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) == 0 ||
							BigDecimal.valueOf(levelValues[i][j][k]).compareTo(BigDecimal.valueOf(Double.MAX_VALUE)) == 0) {
						sb.append(" ");
					} else {
						// Both branches print the cell at index k, since k only takes 0 or 1 here.
						if (k == 0) {
							sb.append(String.format("%.2f", levelValues[i][j][0]));
						} else if (k == 1) {
							sb.append(String.format("%.2f", levelValues[i][j][1]));
						}
					}
					sb.append(")");
					levels.append(sb.toString());
					levels.append(";");
				}
			}
		}
		// Drops the semicolon added after the last entry; the loops always add 18 entries, so the
		// builder is never empty at this point.
		return levels.substring(0, levels.length() - 1);
	}
	
	public PromotionProgram getMetadata() {
		return metadata;
	}

	public void setMetadata(PromotionProgram metadata) {
		this.metadata = metadata;
	}

	// products of an order-level program with their quantity and discount (SalesOrder merges them)
	public java.util.ArrayList<PromoAmount> promoAmounts = new java.util.ArrayList<>();
	/**
	 * totalQuantity, totalDiscount and the fields below are plain state that no method in this
	 * class sets or reads.
	 */
	public int totalQuantity;
	public double totalDiscount;
	// lines merged into this program (SalesOrder.recalcLines)
	public int lineCount;
	// 1: discount by product amount, 2: by quantity (unitDiscount per package)
	public int calcType;
	// 1: the lot is cut by shop/staff/customer limits; locked lots are left as they are
	public int limitFlag;
	public boolean locked;
	// order of the lot within its level
	public int priority;
	// quantity the order's lines take of the lot
	public int usedQuantity;
	public boolean isChanged;
}
