/*
 * Builds SqlRequest objects for the EQUIPMENT and EQUIP_HISTORY tables from public fields. Each
 * request is a map holding "type", "tableName" and a "listParam" of column values, and updates
 * also hold a "listWhereParam" that matches on EQUIP_ID. toStatusUpdateRequest reads this
 * instance's fields, while toHistoryInsertRequest and toTradeUpdateRequest read only the record
 * passed in, so any instance can build them. Each builder catches SqlException, logs it and still
 * returns the request as far as it was filled, so callers get no exception and must not assume
 * every entry is present.
 */
package com.jalrolix.dmscore.model;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;

public class EquipmentRecord extends BaseEntity {
	private static final long serialVersionUID = 1L;
	public long equipmentHistoryId;
	public long equipmentId;
	public int status;
	public int usageStatus;
	public String healthStatus;
	public int tradeStatus;
	public int tradeType;
	public int objectType;
	public long objectId;
	public String objectCode;
	public long staffId;
	public long syncTime;
	public String createUser;
	public String createDate;
	public String updateUser;
	public String remark;
	public long formId;
	public int formType;
	public String stockName;
	public String tableName;

	/**
	 * Writes usage and trade status back to the EQUIPMENT row whose EQUIP_ID equals this
	 * instance's equipmentId. UPDATE_DATE is taken from the clock when the request is built, not
	 * from a field.
	 */
	public SqlRequest toStatusUpdateRequest() {
		SqlRequest request = new SqlRequest();
		try {
			request.put("type", ActionType.UPDATE);
			request.put("tableName", "EQUIPMENT");

			ParamList listParam = new ParamList();
			listParam.add(DialogUtils.createParam("USAGE_STATUS", usageStatus, null));
			listParam.add(DialogUtils.createParam("TRADE_STATUS", tradeStatus, null));
			// TRADE_TYPE is not taken from tradeType here: it is passed as an empty string with
			// SqlFunction.NULL, whereas toTradeUpdateRequest sends record.tradeType.
			listParam.add(DialogUtils.createParam("TRADE_TYPE", "", SqlFunction.NULL.toString()));
			listParam.add(DialogUtils.createParam("UPDATE_DATE", DateUtils.getCurrentDateTime(), null));
			listParam.add(DialogUtils.createParam("UPDATE_USER", updateUser, null));
			request.put("listParam", listParam);

			ParamList listWhereParam = new ParamList();
			listWhereParam.add(DialogUtils.createParam("EQUIP_ID", equipmentId, null));
			request.put("listWhereParam", listWhereParam);
		} catch (SqlException e) {
			DebugLog.error("UnexceptionLog", CrashHandler.getStackTraceText(e));
		}
		return request;
	}

	/**
	 * The history id is not generated here; it is copied from record.equipmentHistoryId, which is
	 * 0 unless the caller set it.
	 */
	public SqlRequest toHistoryInsertRequest(EquipmentRecord record) {
		SqlRequest request = new SqlRequest();
		try {
			request.put("type", ActionType.INSERT);
			request.put("tableName", "EQUIP_HISTORY");

			ParamList listParam = new ParamList();
			listParam.add(DialogUtils.createParam("EQUIP_HISTORY_ID", record.equipmentHistoryId, null));
			listParam.add(DialogUtils.createParam("EQUIP_ID", record.equipmentId, null));
			listParam.add(DialogUtils.createParam("STATUS", record.status, null));
			listParam.add(DialogUtils.createParam("USAGE_STATUS", record.usageStatus, null));
			listParam.add(DialogUtils.createParam("HEALTH_STATUS", record.healthStatus, null));
			listParam.add(DialogUtils.createParam("TRADE_STATUS", record.tradeStatus, null));
			listParam.add(DialogUtils.createParam("TRADE_TYPE", record.tradeType, null));
			listParam.add(DialogUtils.createParam("OBJECT_TYPE", record.objectType, null));
			listParam.add(DialogUtils.createParam("OBJECT_ID", record.objectId, null));
			listParam.add(DialogUtils.createParam("STAFF_ID", record.staffId, null));
			// OBJECT_CODE, STOCK_NAME and TABLE_NAME are added only when non-empty, so a null or
			// "" value leaves that column out of the insert instead of writing it.
			if (!StringUtils.isNullOrEmpty(record.objectCode)) {
				listParam.add(DialogUtils.createParam("OBJECT_CODE", record.objectCode, null));
			}
			listParam.add(DialogUtils.createParam("CREATE_USER", record.createUser, null));
			listParam.add(DialogUtils.createParam("CREATE_DATE", record.createDate, null));
			listParam.add(DialogUtils.createParam("FORM_ID", record.formId, null));
			listParam.add(DialogUtils.createParam("FORM_TYPE", record.formType, null));
			if (!StringUtils.isNullOrEmpty(record.stockName)) {
				listParam.add(DialogUtils.createParam("STOCK_NAME", record.stockName, null));
			}
			if (!StringUtils.isNullOrEmpty(record.tableName)) {
				listParam.add(DialogUtils.createParam("TABLE_NAME", record.tableName, null));
			}
			request.put("listParam", listParam);
		} catch (SqlException e) {
			DebugLog.error("UnexceptionLog", CrashHandler.getStackTraceText(e));
		}
		return request;
	}

	/**
	 * Has the same shape as toStatusUpdateRequest but sets only the trade columns, and reads
	 * updateUser and equipmentId from record rather than from this instance.
	 */
	public SqlRequest toTradeUpdateRequest(EquipmentRecord record) {
		SqlRequest request = new SqlRequest();
		try {
			request.put("type", ActionType.UPDATE);
			request.put("tableName", "EQUIPMENT");

			ParamList listParam = new ParamList();
			listParam.add(DialogUtils.createParam("TRADE_STATUS", record.tradeStatus, null));
			listParam.add(DialogUtils.createParam("TRADE_TYPE", record.tradeType, null));
			listParam.add(DialogUtils.createParam("UPDATE_DATE", DateUtils.getCurrentDateTime(), null));
			listParam.add(DialogUtils.createParam("UPDATE_USER", record.updateUser, null));
			request.put("listParam", listParam);

			ParamList listWhereParam = new ParamList();
			listWhereParam.add(DialogUtils.createParam("EQUIP_ID", record.equipmentId, null));
			request.put("listWhereParam", listWhereParam);
		} catch (SqlException e) {
			DebugLog.error("UnexceptionLog", CrashHandler.getStackTraceText(e));
		}
		return request;
	}
}
