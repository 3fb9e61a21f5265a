/*
 * Records one change in promotion usage for a program, with optional links to a shop, customer and
 * staff map row, and turns that change into database writes. addIncreaseStatements and
 * addDecreaseStatements append UPDATE requests that shift QUANTITY_RECEIVED on each linked map row
 * by quantityDelta. addInsertStatement appends an INSERT of the delta row itself, and
 * toContentValues builds nearly the same columns as ContentValues. A map id counts as linked only
 * when it is above zero, so the default of -1 skips that table. The exclusion flags drop the staff
 * or customer map id from the inserted row but not from the UPDATE requests.
 */
package com.jalrolix.dmscore.model;

import android.content.ContentValues;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;

public class PromotionMapDelta extends BaseEntity {

	public static final int OPTION_1 = 1;
	public static final int OPTION_2 = 2;
	public static final int OPTION_3 = 3;
	public static final int OPTION_4 = 4;

	public static final int STATE_1 = 1;
	public static final int STATE_2 = 2;

	private long promotionMapDeltaId;
	private long promotionProgramId;
	private long staffId;
	private long customerId;
	private int deltaType;

	private int priority;
	/**
	 * All three map ids start at -1 and are treated as linked only when positive, so a delta built
	 * by the constructor alone produces no map UPDATE requests.
	 */
	private long staffMapId = -1;
	private long customerMapId = -1;
	private long shopMapId = -1;
	/**
	 * shopId, staffId and customerId are always written to the delta row; the map ids above are
	 * written only when positive.
	 */
	private long shopId;
	private int shopType;
	/**
	 * Set by the constructor; this field and code, shopType, priority and itemInfo are only held
	 * through accessors and are never written by the statement builders here.
	 */
	private String name = "";
	private String code = "";
	private PromotionProgram itemInfo;
	private int action;
	private int numOrder;
	/**
	 * The amount both UPDATE builders add or subtract, and the value stored as QUANTITY_DELTA.
	 */
	private int quantityDelta = 0;
	/**
	 * receivedQuantity, quantityStock, orderCount, amountBase, numCount and amountPaid are held
	 * only through accessors; no statement or ContentValues built here includes them.
	 */
	private int receivedQuantity = 0;
	private int numDelta = 0;
	private double amountDelta = 0;
	private int quantityStock = 0;
	private int orderCount;
	private double amountBase;
	private int numCount = 0;
	private double amountPaid = 0;
	private int source;
	private long fromObjectId;
	private String createUser;
	private String createDate;

	/**
	 * These flags only change which map ids go into the inserted row; the UPDATE builders ignore
	 * them.
	 */
	private boolean staffExcluded;
	private boolean customerExcluded;


	/**
	 * Only the program id and name are set here; every other field keeps its default until its
	 * setter is called.
	 */
	public PromotionMapDelta(long promotionProgramId, String promotionName){
		super();
		this.setPromotionProgramId(promotionProgramId);
		this.setName(promotionName);
	}

	public int getDeltaType() {
		return deltaType;
	}

	public void setDeltaType(int newDeltaType) {
		this.deltaType = newDeltaType;
	}

	public long getPromotionMapDeltaId() {
		return promotionMapDeltaId;
	}

	public void setPromotionMapDeltaId(long promotionMapDeltaId) {
		this.promotionMapDeltaId = promotionMapDeltaId;
	}

	public long getStaffMapId() {
		return staffMapId;
	}

	public void setStaffMapId(long newStaffMapId) {
		this.staffMapId = newStaffMapId;
	}

	public long getCustomerMapId() {
		return customerMapId;
	}

	public void setCustomerMapId(long newCustomerMapId) {
		this.customerMapId = newCustomerMapId;
	}

	public long getShopMapId() {
		return shopMapId;
	}

	public void setShopMapId(long newShopMapId) {
		this.shopMapId = newShopMapId;
	}

	public long getPromotionProgramId() {
		return promotionProgramId;
	}

	public void setPromotionProgramId(long newPromotionProgramId) {
		this.promotionProgramId = newPromotionProgramId;
	}

	public int getQuantityDelta() {
		return quantityDelta;
	}

	public void setQuantityDelta(int newQuantityDelta) {
		this.quantityDelta = newQuantityDelta;
	}

	public int getReceivedQuantity() {
		return receivedQuantity;
	}

	public void setReceivedQuantity(int newReceivedQuantity) {
		this.receivedQuantity = newReceivedQuantity;
	}

	public int getNumDelta() {
		return numDelta;
	}

	public void setNumDelta(int newNumDelta) {
		this.numDelta = newNumDelta;
	}

	public double getAmountDelta() {
		return amountDelta;
	}

	public void setAmountDelta(double newAmountDelta) {
		this.amountDelta = newAmountDelta;
	}

	public int getQuantityStock() {
		return quantityStock;
	}

	public void setQuantityStock(int newQuantityStock) {
		this.quantityStock = newQuantityStock;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(int newOrderCount) {
		this.orderCount = newOrderCount;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public long getStaffId() {
		return staffId;
	}

	public void setStaffId(long staffId) {
		this.staffId = staffId;
	}

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public long getShopId() {
		return shopId;
	}

	public void setShopId(long shopId) {
		this.shopId = shopId;
	}

	// adds the quantity delta to QUANTITY_RECEIVED of every linked shop, customer and staff map
	public void addIncreaseStatements(ParamList staffList){
		// Shared by the three blocks below; each block assigns a fresh request before filling it.
		SqlRequest sqlRequest;

		try {
			// Shop, customer and staff requests are appended in that order, each only for a
			// positive map id, so between zero and three requests are added.
			if (this.getShopMapId() > 0) {
				sqlRequest = new SqlRequest();
				sqlRequest.put("type", ActionType.UPDATE);
				sqlRequest.put("tableName", "PROMOTION_SHOP_MAP");

				ParamList setList = new ParamList();
				// The value is a string tagged with SqlFunction.OPERATION rather than a plain
				// number; with quantityDelta 5 it becomes "*+5".
				setList.add(DialogUtils.createParam("QUANTITY_RECEIVED", "*+" + getQuantityDelta(), SqlFunction.OPERATION.toString()));
				sqlRequest.put("listParam", setList);

				ParamList whereList = new ParamList();
				whereList.add(DialogUtils.createParam("PROMOTION_SHOP_MAP_ID", this.getShopMapId(), null));
				sqlRequest.put("listWhereParam", whereList);

				// A request is appended only after all its puts succeed, so no half-built request
				// reaches the list.
				staffList.add(sqlRequest);
			}

			if (this.getCustomerMapId() > 0) {
				sqlRequest = new SqlRequest();
				sqlRequest.put("type", ActionType.UPDATE);
				sqlRequest.put("tableName", "PROMOTION_CUSTOMER_MAP");

				ParamList setList = new ParamList();
				setList.add(DialogUtils.createParam("QUANTITY_RECEIVED", "*+" + getQuantityDelta(), SqlFunction.OPERATION.toString()));
				sqlRequest.put("listParam", setList);

				ParamList whereList = new ParamList();
				whereList.add(DialogUtils.createParam("PROMOTION_CUSTOMER_MAP_ID", this.getCustomerMapId(), null));
				sqlRequest.put("listWhereParam", whereList);

				staffList.add(sqlRequest);
			}

			if (this.getStaffMapId() > 0) {
				sqlRequest = new SqlRequest();
				sqlRequest.put("type", ActionType.UPDATE);
				sqlRequest.put("tableName", "PROMOTION_STAFF_MAP");

				ParamList setList = new ParamList();
				setList.add(DialogUtils.createParam("QUANTITY_RECEIVED", "*+" + getQuantityDelta(), SqlFunction.OPERATION.toString()));
				sqlRequest.put("listParam", setList);

				ParamList whereList = new ParamList();
				whereList.add(DialogUtils.createParam("PROMOTION_STAFF_MAP_ID", this.getStaffMapId(), null));
				sqlRequest.put("listWhereParam", whereList);

				staffList.add(sqlRequest);
			}
		} catch (SqlException e) {
			DebugLog.errorStackTrace("", e);
		}
	}

	// subtracts the quantity delta from QUANTITY_RECEIVED of every linked shop, customer and staff map
	public void addDecreaseStatements(ParamList staffList){
		SqlRequest sqlRequest;

		try {
			if (this.getShopMapId() > 0) {
				sqlRequest = new SqlRequest();
				sqlRequest.put("type", ActionType.UPDATE);
				sqlRequest.put("tableName", "PROMOTION_SHOP_MAP");

				ParamList setList = new ParamList();
				setList.add(DialogUtils.createParam("QUANTITY_RECEIVED", "*-" + getQuantityDelta(), SqlFunction.OPERATION.toString()));
				sqlRequest.put("listParam", setList);

				ParamList whereList = new ParamList();
				whereList.add(DialogUtils.createParam("PROMOTION_SHOP_MAP_ID", this.getShopMapId(), null));
				sqlRequest.put("listWhereParam", whereList);

				staffList.add(sqlRequest);
			}

			if (this.getCustomerMapId() > 0) {
				sqlRequest = new SqlRequest();
				sqlRequest.put("type", ActionType.UPDATE);
				sqlRequest.put("tableName", "PROMOTION_CUSTOMER_MAP");

				ParamList setList = new ParamList();
				setList.add(DialogUtils.createParam("QUANTITY_RECEIVED", "*-" + getQuantityDelta(), SqlFunction.OPERATION.toString()));
				sqlRequest.put("listParam", setList);

				ParamList whereList = new ParamList();
				whereList.add(DialogUtils.createParam("PROMOTION_CUSTOMER_MAP_ID", this.getCustomerMapId(), null));
				sqlRequest.put("listWhereParam", whereList);

				staffList.add(sqlRequest);
			}

			if (this.getStaffMapId() > 0) {
				sqlRequest = new SqlRequest();
				sqlRequest.put("type", ActionType.UPDATE);
				sqlRequest.put("tableName", "PROMOTION_STAFF_MAP");

				ParamList setList = new ParamList();
				setList.add(DialogUtils.createParam("QUANTITY_RECEIVED", "*-" + getQuantityDelta(), SqlFunction.OPERATION.toString()));
				sqlRequest.put("listParam", setList);

				ParamList whereList = new ParamList();
				whereList.add(DialogUtils.createParam("PROMOTION_STAFF_MAP_ID", this.getStaffMapId(), null));
				sqlRequest.put("listWhereParam", whereList);

				staffList.add(sqlRequest);
			}
		} catch (SqlException e) {
			// As in the increase path, requests added before the failure remain, and the remaining
			// blocks do not run.
			DebugLog.errorStackTrace("", e);
		}
	}

	/**
	 * Appends one INSERT into PROMOTION_MAP_DELTA that carries the delta id, the linked map ids,
	 * the three deltas, the order, source and action data, the creator and the program, shop,
	 * staff and customer ids.
	 */
	public void addInsertStatement(ParamList staffList){
		SqlRequest sqlRequest;

		try {
			sqlRequest = new SqlRequest();
			sqlRequest.put("type", ActionType.INSERT);
			sqlRequest.put("tableName", "PROMOTION_MAP_DELTA");

			ParamList parameters = new ParamList();
			parameters.add(DialogUtils.createParam("PROMOTION_MAP_DELTA_ID", this.getPromotionMapDeltaId(), null));
			// The shop map id has no exclusion flag; it is written whenever it is positive.
			if (this.getShopMapId() > 0) {
				parameters.add(DialogUtils.createParam("PROMOTION_SHOP_MAP_ID", this.getShopMapId(), null));
			}
			// A positive staff map id is still left out when staffExcluded is true; the customer
			// check below works the same way with customerExcluded.
			if (this.getStaffMapId() > 0 && !staffExcluded) {
				parameters.add(DialogUtils.createParam("PROMOTION_STAFF_MAP_ID", this.getStaffMapId(), null));
			}
			if (this.getCustomerMapId() > 0 && !customerExcluded) {
				parameters.add(DialogUtils.createParam("PROMOTION_CUSTOMER_MAP_ID", this.getCustomerMapId(), null));
			}
			parameters.add(DialogUtils.createParam("QUANTITY_DELTA", this.getQuantityDelta(), null));
			parameters.add(DialogUtils.createParam("NUM_DELTA", this.getNumDelta(), null));
			parameters.add(DialogUtils.createParam("AMOUNT_DELTA", this.getAmountDelta(), null));

			parameters.add(DialogUtils.createParam("NUM_ORDER", this.getNumOrder(), null));
			parameters.add(DialogUtils.createParam("SOURCE", this.getSource(), null));
			parameters.add(DialogUtils.createParam("ACTION", this.getAction(), null));
			parameters.add(DialogUtils.createParam("FROM_OBJECT_ID", this.getFromObjectId(), null));
			// The creator and date are passed even when null or empty, unlike in toContentValues.
			parameters.add(DialogUtils.createParam("CREATE_USER", this.getCreateUser(), null));
			parameters.add(DialogUtils.createParam("CREATE_DATE", this.getCreateDate(), null));

			parameters.add(DialogUtils.createParam("PROMOTION_PROGRAM_ID", this.getPromotionProgramId(), null));
			parameters.add(DialogUtils.createParam("SHOP_ID", this.getShopId(), null));
			parameters.add(DialogUtils.createParam("STAFF_ID", this.getStaffId(), null));
			parameters.add(DialogUtils.createParam("CUSTOMER_ID", this.getCustomerId(), null));

			sqlRequest.put("listParam", parameters);
			staffList.add(sqlRequest);
		} catch (SqlException ex) {
			// This path logs a warning with the stack text instead of calling errorStackTrace.
			// Nothing is appended, because the add comes after every put.
			DebugLog.warn("", CrashHandler.getStackTraceText(ex));
		}
	}

	/**
	 * Builds the same row as addInsertStatement for direct ContentValues use, with the same map-id
	 * and exclusion rules. It never goes through SqlRequest, so no SqlException handling is
	 * needed.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("PROMOTION_MAP_DELTA_ID", this.getPromotionMapDeltaId());
		if (this.getShopMapId() > 0) {
			values.put("PROMOTION_SHOP_MAP_ID", this.getShopMapId());
		}
		if (this.getStaffMapId() > 0 && !staffExcluded) {
			values.put("PROMOTION_STAFF_MAP_ID", this.getStaffMapId());
		}
		if (this.getCustomerMapId() > 0 && !customerExcluded) {
			values.put("PROMOTION_CUSTOMER_MAP_ID", this.getCustomerMapId());
		}
		values.put("QUANTITY_DELTA", this.getQuantityDelta());
		values.put("AMOUNT_DELTA", this.getAmountDelta());
		values.put("NUM_DELTA", this.getNumDelta());

		values.put("NUM_ORDER", this.getNumOrder());
		values.put("SOURCE", this.getSource());
		values.put("ACTION", this.getAction());
		values.put("FROM_OBJECT_ID", this.getFromObjectId());
		// CREATE_USER and CREATE_DATE are put only when non-empty according to
		// StringUtils.isNullOrEmpty, so an empty value leaves the column out of the values.
		if (!StringUtils.isNullOrEmpty(this.getCreateUser())) {
			values.put("CREATE_USER", this.getCreateUser());
		}
		if (!StringUtils.isNullOrEmpty(this.getCreateDate())) {
			values.put("CREATE_DATE", this.getCreateDate());
		}

		values.put("PROMOTION_PROGRAM_ID", this.getPromotionProgramId());
		values.put("SHOP_ID", this.getShopId());
		values.put("STAFF_ID", this.getStaffId());
		values.put("CUSTOMER_ID", this.getCustomerId());
		return values;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		this.name = newName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String newCode) {
		this.code = newCode;
	}

	public int getShopType() {
		return this.shopType;
	}

	public void setShopType(int shopType) {
		this.shopType = shopType;
	}

	/**
	 * The PromotionProgram is stored by reference and returned as set; nothing here reads it.
	 */
	public PromotionProgram getItemInfo() {
		return itemInfo;
	}

	public void setItemInfo(PromotionProgram newItemInfo) {
		this.itemInfo = newItemInfo;
	}


	public int getAction() {
		return action;
	}

	public void setAction(int newAction) {
		this.action = newAction;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int newSource) {
		this.source = newSource;
	}

	/**
	 * Written as FROM_OBJECT_ID in both the INSERT request and the ContentValues.
	 */
	public long getFromObjectId() {
		return fromObjectId;
	}

	public void setFromObjectId(long fromObjectId) {
		this.fromObjectId = fromObjectId;
	}

	public int getNumOrder() {
		return numOrder;
	}

	public void setNumOrder(int numOrder) {
		this.numOrder = numOrder;
	}

	public int getNumCount() {
		return numCount;
	}

	public void setNumCount(int newNumCount) {
		this.numCount = newNumCount;
	}

	public double getAmountPaid() {
		return amountPaid;
	}

	public void setAmountPaid(double newAmountPaid) {
		this.amountPaid = newAmountPaid;
	}

	public double getAmountBase() {
		return amountBase;
	}

	public void setAmountBase(double newAmountBase) {
		this.amountBase = newAmountBase;
	}

	public String getCreateDate() {
		return createDate;
	}

	/**
	 * A null or empty date is left out of toContentValues but is still passed to createParam by
	 * addInsertStatement.
	 */
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	/**
	 * Uses a get prefix for a boolean; setting it true only affects addInsertStatement and
	 * toContentValues.
	 */
	public boolean getStaffExcluded() {
		return staffExcluded;
	}

	public void setStaffExcluded(boolean staffExcluded) {
		this.staffExcluded = staffExcluded;
	}

	/**
	 * Like staffExcluded, this flag leaves the UPDATE requests from the increase and decrease
	 * builders unchanged.
	 */
	public boolean getCustomerExcluded() {
		return customerExcluded;
	}

	public void setCustomerExcluded(boolean customerExcluded) {
		this.customerExcluded = customerExcluded;
	}
}
