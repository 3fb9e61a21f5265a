/*
 * Holds a lost equipment report for EQUIP_LOST_MOBILE_REC and builds its server INSERT. Public
 * fields and the private shopCode, reason and additionInfo, which are reached through accessors,
 * hold the report. toInsertRequest reads those values from the instance passed to it, and only the
 * columns it lists are sent. The customer, staff, shop and date range fields are not part of the
 * insert.
 */
package com.jalrolix.dmscore.model;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;

/**
 * A lost or cancelled equipment report made on the device, bound to EQUIP_LOST_MOBILE_REC.
 */
public class EquipLostMobileRec extends BaseEntity {
	private static final long serialVersionUID = 1L;

	public long id;
	public String code;
	public long equipId;
	public long stockId;
	public String stockCode;
	public String stockName;
	public String address;
	public int recordStatus;
	public long reportStaffId;
	public String lastArisingSalesDate;
	public String lostDate;
	public long equipLostRecId;
	public String createUser;
	public String createDate;

	/**
	 * None of the fields from customerId through toDate, nor shopCode, go into toInsertRequest.
	 */
	public long customerId;
	public String customerCode;
	public String customerName;
	public int statusFlag;
	public int staffId;
	public String shopId;
	public String fromDate;
	public String toDate;

	private String shopCode;
	private String reason;
	private String additionInfo;

	public String getShopCode() {
		return shopCode;
	}

	public void setShopCode(String shopCode) {
		this.shopCode = shopCode;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getAdditionInfo() {
		return additionInfo;
	}

	public void setAdditionInfo(String additionInfo) {
		this.additionInfo = additionInfo;
	}

	/**
	 * Insert request for the server, with the columns EquipLostMobileRecDao.insert writes locally.
	 */
	public SqlRequest toInsertRequest(EquipLostMobileRec c) {
		SqlRequest sqlRequest = new SqlRequest();
		// A SqlException is logged and the request is returned with whatever was put before the
		// throw, so it can lack listParam.
		try {
			sqlRequest.put("type", ActionType.INSERT);
			sqlRequest.put("tableName", "EQUIP_LOST_MOBILE_REC");

			ParamList ar = new ParamList();
			ar.add(DialogUtils.createParam("EQUIP_LOST_MOBILE_REC_ID", c.id, null));
			ar.add(DialogUtils.createParam("CODE", c.code, null));
			ar.add(DialogUtils.createParam("EQUIP_ID", c.equipId, null));
			ar.add(DialogUtils.createParam("STOCK_ID", c.stockId, null));
			ar.add(DialogUtils.createParam("STOCK_CODE", c.stockCode, null));
			ar.add(DialogUtils.createParam("RECORD_STATUS", c.recordStatus, null));
			ar.add(DialogUtils.createParam("REPORT_STAFF_ID", c.reportStaffId, null));
			ar.add(DialogUtils.createParam("LAST_ARISING_SALES_DATE", c.lastArisingSalesDate, null));
			ar.add(DialogUtils.createParam("LOST_DATE", c.lostDate, null));
			ar.add(DialogUtils.createParam("EQUIP_LOST_REC_ID", c.equipLostRecId, null));
			ar.add(DialogUtils.createParam("CREATE_USER", c.createUser, null));
			ar.add(DialogUtils.createParam("CREATE_DATE", c.createDate, null));
			ar.add(DialogUtils.createParam("STOCK_NAME", c.stockName, null));
			ar.add(DialogUtils.createParam("ADDRESS", c.address, null));
			ar.add(DialogUtils.createParam("REASON", c.getReason(), null));
			// ADDITION_INFO is left out of the insert when the text is null or empty, so the
			// column takes its table default then.
			if (!StringUtils.isEmpty(c.getAdditionInfo())) {
				ar.add(DialogUtils.createParam("ADDITION_INFO", c.getAdditionInfo(), null));
			}
			sqlRequest.put("listParam", ar);
		} catch (SqlException e) {
			DebugLog.error("UnexceptionLog", CrashHandler.getStackTraceText(e));
		}
		return sqlRequest;
	}
}
