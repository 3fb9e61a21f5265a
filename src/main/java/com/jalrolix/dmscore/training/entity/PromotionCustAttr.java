/*
 * Holds one row of a promotion customer-attribute query, filled from a cursor that exposes
 * lower-case column names. It also carries four result fields (type, code, name, level code) that
 * loadFromCursor never touches, so callers set them directly.
 */
package com.jalrolix.dmscore.training.entity;

import android.database.Cursor;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.util.CursorUtils;

public class PromotionCustAttr extends BaseEntity {
	public String promotionCustAttrId;
	public String attributeId;
	public String promotionCustAttrDetailId;
	public String attributeEnumId;
	public String attributeDetailName;
	public String attributeDetailCode;
	public String valueType;

	/**
	 * Looks up every column by name, so the query must alias its columns to exactly these
	 * lower-case names; each value is read through CursorUtils.getString.
	 */
	public void loadFromCursor(Cursor c) {
		promotionCustAttrId = CursorUtils.getString(c, "promotioncustattrid");
		attributeId = CursorUtils.getString(c, "attributeid");
		promotionCustAttrDetailId = CursorUtils.getString(c, "promotioncustattrdetailid");
		attributeEnumId = CursorUtils.getString(c, "attributeenumid");
		attributeDetailName = CursorUtils.getString(c, "attributedetailname");
		attributeDetailCode = CursorUtils.getString(c, "attributedetailcode");
		valueType = CursorUtils.getString(c, "valuetype");
	}

	/** Registered key shop result: group type, item code, name and level code. */
	public String type;
	public String code;
	public String name;
	public String levelCode;
}
