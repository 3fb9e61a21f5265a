/*
 * Holds a van stock lock for one staff member and shop, and builds the database requests that save
 * it. buildInsertOrUpdateQuery writes the whole row keyed on STOCK_LOCK_ID. buildUpdateQuery
 * changes only the lock flag and the update audit fields of rows matched by staff, shop and create
 * date. loadFromCursor fills the object from a stored row and marks it active, while a newly built
 * object starts with vanLock 1 but inactive.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;

public class StockLock extends BaseEntity {
	public long stockLockId;
	public int vanLock;
	public long staffId;
	public long shopId;
	public String createDate;
	public String createUser;
	public String updateDate;
	public String updateUser;
	public boolean active;

	public StockLock() {
		super(TableName.STOCK_LOCK_TABLE);
		this.vanLock = 1;
		this.active = false;
	}

	/**
	 * INSERTORUPDATE khoa kho
	 * 
	 * @return
	 * @throws Exception
	 */
	public SqlRequest buildInsertOrUpdateQuery() throws Exception {
		SqlRequest sql = null;
		try {
			sql = new SqlRequest();
			sql.put("type", ActionType.INSERTORUPDATE);
			sql.put("tableName", "STOCK_LOCK");
			ParamList listParam = new ParamList();

			// khoa kho
			listParam.put(DialogUtils.createParam("STOCK_LOCK_ID", stockLockId, null));
			
			// isLock
			listParam.put(DialogUtils.createParam("VAN_LOCK", vanLock, null));

			// staffId
			listParam.put(DialogUtils.createParam("STAFF_ID", staffId, null));

			// shopId
			listParam.put(DialogUtils.createParam("SHOP_ID", shopId, null));

			// createDate
			if (createDate != null) {
				listParam.put(DialogUtils.createParam("CREATE_DATE", createDate, null));
			}

			// createUser
			if (createUser != null) {
				listParam.put(DialogUtils.createParam("CREATE_USER", createUser, null));
			}

			// updateDate
			if (updateDate != null) {
				listParam.put(DialogUtils.createParam("UPDATE_DATE", updateDate, null));
			}

			// updateUser
			if (updateUser != null) {
				listParam.put(DialogUtils.createParam("UPDATE_USER", updateUser, null));
			}

			sql.put("listParam", listParam);

			// listWhereParam
			ParamList listWhereParam = new ParamList();
			// requestKey, khoa chinh
			listWhereParam.put(DialogUtils.createParam("STOCK_LOCK_ID", stockLockId, null));
			sql.put("listWhereParam", listWhereParam);
		} catch (Exception e) {
			// Any failure is passed on unchanged to the caller, unlike buildUpdateQuery, which
			// only logs.
			throw e;
		}
		return sql;
	}

	/**
	 * Khoi tao update query
	 * 
	 * @return
	 */
	public SqlRequest buildUpdateQuery() {
		SqlRequest sql = null;
		try {
			sql = new SqlRequest();
			sql.put("type", ActionType.UPDATE);
			sql.put("tableName", "STOCK_LOCK");
			ParamList listParam = new ParamList();

			// vanLock
			listParam.put(DialogUtils.createParam("VAN_LOCK", vanLock, null));

			// updateDate
			if (updateDate != null) {
				listParam.put(DialogUtils.createParam("UPDATE_DATE", updateDate, null));
			}

			// updateUser
			if (updateUser != null) {
				listParam.put(DialogUtils.createParam("UPDATE_USER", updateUser, null));
			}

			sql.put("listParam", listParam);

			// listwhere
			ParamList listWhereParam = new ParamList();
			// staffId
			listWhereParam.put(DialogUtils.createParam("STAFF_ID", staffId, null));
			// shopId
			listWhereParam.put(DialogUtils.createParam("SHOP_ID", shopId, null));
			// createDate
			listWhereParam.put(DialogUtils.createParam("CREATE_DATE", createDate, null));
			sql.put("listWhereParam", listWhereParam);
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
		}
		return sql;
	}

	/**
	 * Load tu cursor
	 * 
	 * @param c
	 */
	public void loadFromCursor(Cursor c) {
		stockLockId = CursorUtils.getLong(c, "STOCK_LOCK_ID");
		vanLock = CursorUtils.getInt(c, "VAN_LOCK", -1);
		staffId = CursorUtils.getLong(c, "STAFF_ID");
		shopId = CursorUtils.getLong(c, "SHOP_ID");
		createDate = CursorUtils.getString(c, "CREATE_DATE");
		updateDate = CursorUtils.getString(c, "UPDATE_DATE");
		// a lock row of the staff's van stock is read: the stock is one that the staff locks
		active = true;
	}
}
