/*
 * Entity for one shop lock row, tied to TableName.SHOP_LOCK_TABLE through the BaseEntity
 * constructor. fillFromCursor copies the lock, user, shop and flag columns from the cursor's
 * current row into public int and string fields.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

public class ShopLockTable extends BaseEntity {
	public int shopLockId;
	public String lockDate;
	public String unlockDate;
	public String createDate;
	public int createUser;
	public int shopId;
	public int staffLock;
	public int shopLock;

	public ShopLockTable() {
		super(TableName.SHOP_LOCK_TABLE);
	}

	public void fillFromCursor(Cursor c) {
		shopLockId = CursorUtils.getInt(c, "SHOP_LOCK_ID");
		lockDate = CursorUtils.getString(c, "LOCK_DATE");
		// unlockDate is read from the LOCK_DATE_1 column, not from a column named after the field.
		unlockDate = CursorUtils.getString(c, "LOCK_DATE_1");
		createDate = CursorUtils.getString(c, "CREATE_DATE");
		createUser = CursorUtils.getInt(c, "CREATE_USER");
		shopId = CursorUtils.getInt(c, "SHOP_ID");
		staffLock = CursorUtils.getInt(c, "STAFF_LOCK");
		shopLock = CursorUtils.getInt(c, "SHOP_LOCK");
	}
}
