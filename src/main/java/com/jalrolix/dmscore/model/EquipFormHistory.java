/*
 * Turns an equipment form history record into INSERT requests for EQUIP_FORM_HISTORY. Each builder
 * sets the action type and table name on a SqlRequest, adds one parameter per column, then stores
 * that list under listParam. The two builders differ only by the DELIVERY_STATUS column.
 */
package com.jalrolix.dmscore.model;

import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;

public class EquipFormHistory extends BaseEntity {
	private static final long serialVersionUID = 1L;

	public long equipFormHistoryId;
	public long recordId;
	public int recordType;
	public int recordStatus;
	public int deliveryStatus;
	public String actDate;
	public long staffId;
	/**
	 * remarks, updateUser, syncFlag and shopId are not written by either builder.
	 */
	public String remarks;
	public String createUser;
	public String createDate;
	public String updateUser;

	/**
	 * Lay cau sql insert
	 */
	public SqlRequest toEquipFormHistoryInsert (EquipFormHistory c) {
		// Values come from the argument c, not from this object, so the receiver's own fields play
		// no part.
		SqlRequest sqlRequest = new SqlRequest();
		try {
			sqlRequest.put("type", ActionType.INSERT);
			sqlRequest.put("tableName", "EQUIP_FORM_HISTORY");

			ParamList ar = new ParamList();
			ar.add(DialogUtils.createParam("EQUIP_FORM_HISTORY_ID", c.equipFormHistoryId, null));
			ar.add(DialogUtils.createParam("RECORD_ID", c.recordId, null));
			ar.add(DialogUtils.createParam("RECORD_TYPE", c.recordType, null));
			ar.add(DialogUtils.createParam("RECORD_STATUS", c.recordStatus, null));
			ar.add(DialogUtils.createParam("ACT_DATE", c.actDate, null));
			ar.add(DialogUtils.createParam("STAFF_ID", c.staffId, null));
			ar.add(DialogUtils.createParam("CREATE_USER", c.createUser, null));
			ar.add(DialogUtils.createParam("CREATE_DATE", c.createDate, null));
			sqlRequest.put("listParam", ar);
		} catch (SqlException e) {
			DebugLog.error("UnexceptionLog", CrashHandler.getStackTraceText(e));
		}
		return sqlRequest;
	}
	/**
	 * Same columns as toEquipFormHistoryInsert, with DELIVERY_STATUS added after RECORD_STATUS.
	 */
	public SqlRequest toEquipFormHistoryWithDeliveryInsert(EquipFormHistory c) {
		SqlRequest sqlRequest = new SqlRequest();
		try {
			sqlRequest.put("type", ActionType.INSERT);
			sqlRequest.put("tableName", "EQUIP_FORM_HISTORY");

			ParamList ar = new ParamList();
			ar.add(DialogUtils.createParam("EQUIP_FORM_HISTORY_ID", c.equipFormHistoryId, null));
			ar.add(DialogUtils.createParam("RECORD_ID", c.recordId, null));
			ar.add(DialogUtils.createParam("RECORD_TYPE", c.recordType, null));
			ar.add(DialogUtils.createParam("RECORD_STATUS", c.recordStatus, null));
			ar.add(DialogUtils.createParam("DELIVERY_STATUS", c.deliveryStatus, null));
			ar.add(DialogUtils.createParam("ACT_DATE", c.actDate, null));
			ar.add(DialogUtils.createParam("STAFF_ID", c.staffId, null));
			ar.add(DialogUtils.createParam("CREATE_USER", c.createUser, null));
			ar.add(DialogUtils.createParam("CREATE_DATE", c.createDate, null));
			sqlRequest.put("listParam", ar);
		} catch (SqlException e) {
			DebugLog.error("UnexceptionLog", CrashHandler.getStackTraceText(e));
		}
		return sqlRequest;
	}

	/** 0 until the record is sent to the server. */
	public int syncFlag;
	public String shopId;
}
