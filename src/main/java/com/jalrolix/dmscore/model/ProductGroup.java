/*
 * Maps one product-group row from a Cursor into public fields.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

/**
 * Phan nhom san pham
 */
public class ProductGroup extends BaseEntity {
	private static final long serialVersionUID = 7474255160980812051L;
	
	/**
	 * Possible groupType values; loadFromCursor copies GROUP_TYPE without checking it against
	 * them.
	 */
	public static final int GROUP_TYPE_1 = 1;
	public static final int GROUP_TYPE_2 = 2;
	public long productGroupId;
	public String productGroupCode;
	public String productGroupName;
	public int groupType;
	public double minQuantity; // So luong toi thieu
	public double maxQuantity; // So luong toi da
	public long minAmount;
	public long maxAmount;
	public int multiple; // Tinh boi so
	public int recursive;
	public int orderNumber;
	public int quantityUnit;
	
	/**
	 * loadFromCursor does not fill these fields, so they keep null or 0 unless assigned directly.
	 */
	public String unitName;
	public String groupDescription;
	public String ruleName;
	public long ruleId;
	public String ruleDescription;
	
	/**
	 * Copies the twelve group columns one to one into their fields. The class declares no
	 * constructor, so it runs BaseEntity's no-argument constructor and passes no table name,
	 * unlike the other entities here.
	 */
	public void loadFromCursor(Cursor c) {
		productGroupId = CursorUtils.getLong(c,"PRODUCT_GROUP_ID");
		productGroupCode = CursorUtils.getString(c,"PRODUCT_GROUP_CODE");
		productGroupName = CursorUtils.getString(c,"PRODUCT_GROUP_NAME");
		groupType = CursorUtils.getInt(c,"GROUP_TYPE");
		minQuantity = CursorUtils.getDouble(c,"MIN_QUANTITY");
		maxQuantity = CursorUtils.getDouble(c,"MAX_QUANTITY");
		minAmount = CursorUtils.getLong(c,"MIN_AMOUNT");
		maxAmount = CursorUtils.getLong(c,"MAX_AMOUNT");
		multiple = CursorUtils.getInt(c,"MULTIPLE");
		recursive = CursorUtils.getInt(c,"RECURSIVE");
		orderNumber = CursorUtils.getInt(c,"ORDER_NUMBER");
		quantityUnit = CursorUtils.getInt(c,"QUANTITY_UNIT");
	}
}
