/*
 * Holds one row of shop parameters, filled column by column from a database cursor by
 * loadFromCursor and printed in short form by toString.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

public class ShopParam extends BaseEntity {
	// version id
	private static final long VERSION_ID = 1L;

	public int shopParamId;
	public int shopId;
	public String code;
	public String name;
	public String description;
	public int status;
	public String type;
	public String value;
	public String createDate;
	public String createUser;
	public String updateDate;
	public String updateUser;

	public ShopParam() {
		super(TableName.SHOP_PARAM_TABLE);
	}

	public void loadFromCursor(Cursor c) {
		shopParamId = CursorUtils.getInt(c, "SHOP_PARAM_ID");
		shopId = CursorUtils.getInt(c, "SHOP_ID");
		type = CursorUtils.getString(c, "TYPE");
		code = CursorUtils.getString(c, "CODE");
		name = CursorUtils.getString(c, "NAME");
		description = CursorUtils.getString(c, "DESCRIPTION");
		status = CursorUtils.getInt(c, "STATUS");
		value = CursorUtils.getString(c, "VALUE");
		
		createDate = CursorUtils.getString(c, "CREATE_DATE");
		createUser = CursorUtils.getString(c, "CREATE_USER");
		updateDate = CursorUtils.getString(c, "UPDATE_DATE");
		updateUser = CursorUtils.getString(c, "UPDATE_USER");
	}

	@Override
	public String toString() {
		return type + " " + value + " " + shopId + " " + status;
	}
}
