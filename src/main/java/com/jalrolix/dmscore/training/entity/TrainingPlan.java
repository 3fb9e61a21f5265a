/*
 * Holds one training plan row read from a query cursor and builds the SQL update that marks the
 * plan as sent. loadFromCursor fills the ids, the shop and staff columns and the amounts. It also
 * rewrites the date from the SQL format to the display format while keeping the original text in
 * dateRaw. buildSendRequest then sets IS_SEND to 1 with a send date and update stamp, which the
 * caller must set first, for the row matching planId.
 */
package com.jalrolix.dmscore.training.entity;

import android.database.Cursor;

import com.jalrolix.dmscore.model.BaseEntity.ActionType;
import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("serial")
public class TrainingPlan implements Serializable {

	private long planId = 0;
	private int supStaffId = 0;
	private int staffId = 0;
	private String staffCode = "";
	private String staffName = "";
	private int staffIdGs = 0;
	private String staffCodeGs = "";
	private String staffNameGs = "";
	private int shopId = 0;
	private String shopCode = "";
	private String shopName = "";
	private String sendDate = "";
	private double amount = 0;
	/**
	 * Has no setter; only loadFromCursor assigns it, so it is 0 on an object built by hand.
	 */
	private double amountApproved;
	private double amountPlan = 0;
	/**
	 * Keeps the DATE column exactly as stored, before loadFromCursor reformats date for display.
	 */
	private String dateRaw = "";
	private String month = "";
	private String date = "";
	private String remark = "";
	private String updateDate = "";
	private String approveStatus = "";
	private String updateUser = "";

	/**
	 * Assigned only when the DATE text parses in the SQL format; otherwise it keeps its earlier
	 * value, which is null on a fresh object.
	 */
	public Date parsedDate;

    /**
     * Reads by upper-case column names; remark, sendDate, approveStatus, updateDate and updateUser
     * are not read and keep their current values.
     */
    public void loadFromCursor(Cursor c) throws Exception {
        SimpleDateFormat fd_sql = DateUtils.getSqlDateFormat();
        SimpleDateFormat fd_vn = DateUtils.getDisplayDateFormat();
		this.planId = CursorUtils.getLong(c, "TRAINING_PLAN_ID");
		this.supStaffId = CursorUtils.getInt(c, "SUP_STAFF_ID");
		this.month = CursorUtils.getString(c, "MONTH");
		this.date = CursorUtils.getString(c, "DATE");
		// The copy must happen before the try block overwrites date with the display form.
		this.dateRaw = this.date;
		// the raw value stays when it cannot be parsed
		try {
			// Parses with the SQL format, then formats the result with the display format. On
			// success date and dateRaw differ: date holds the display text and dateRaw the stored
			// text.
			this.parsedDate = fd_sql.parse(this.date);
			this.date = fd_vn.format(this.parsedDate);
		} catch (ParseException ex) {
		}
		this.shopId = CursorUtils.getInt(c, "SHOP_ID");
		this.shopCode = CursorUtils.getString(c, "SHOP_CODE");
		this.shopName = CursorUtils.getString(c, "SHOP_NAME");
		this.staffIdGs = CursorUtils.getInt(c, "STAFF_ID_GS");
		this.staffCodeGs = CursorUtils.getString(c, "STAFF_CODE_GS");
		this.staffNameGs = CursorUtils.getString(c, "STAFF_NAME_GS");
		this.staffId = CursorUtils.getInt(c, "STAFF_ID");
		this.staffCode = CursorUtils.getString(c, "STAFF_CODE");
		this.staffName = CursorUtils.getString(c, "STAFF_NAME");
		this.amountPlan = CursorUtils.getDouble(c, "AMOUNT_PLAN");
		this.amount = CursorUtils.getDouble(c, "AMOUNT");
		this.amountApproved = CursorUtils.getDouble(c, "AMOUNT_APPROVED");
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setAmountPlan(double amountPlan) {
		this.amountPlan = amountPlan;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setApproveStatus(String approveStatus) {
		this.approveStatus = approveStatus;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public void setShopCode(String shopCode) {
		this.shopCode = shopCode;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setStaffCode(String staffCode) {
		this.staffCode = staffCode;
	}

	public void setStaffCodeGs(String staffCodeGs) {
		this.staffCodeGs = staffCodeGs;
	}

	public void setStaffIdGs(int staffIdGs) {
		this.staffIdGs = staffIdGs;
	}

	public void setStaffNameGs(String staffNameGs) {
		this.staffNameGs = staffNameGs;
	}

	public void setStaffId(int staffId) {
		this.staffId = staffId;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public void setSupStaffId(int supStaffId) {
		this.supStaffId = supStaffId;
	}

	public void setPlanId(long planId) {
		this.planId = planId;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDateRaw(String dateRaw) {
		this.dateRaw = dateRaw;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	/**
	 * Builds an UPDATE on SUP_TRAINING_PLAN that flags the plan as sent. IS_SEND is fixed to 1,
	 * and SEND_DATE, UPDATE_DATE and UPDATE_USER come from fields the caller sets beforehand,
	 * because loadFromCursor does not fill them.
	 */
	public SqlRequest buildSendRequest() throws SqlException {
		SqlRequest r = new SqlRequest();
		try {
			r.put("type", ActionType.UPDATE);
			r.put("tableName", "SUP_TRAINING_PLAN");
			ParamList params = new ParamList();
			params.add(DialogUtils.createParam("IS_SEND", 1, null));
			params.add(DialogUtils.createParam("SEND_DATE", this.sendDate, null));
			params.add(DialogUtils.createParam("UPDATE_DATE", this.updateDate, null));
			params.add(DialogUtils.createParam("UPDATE_USER", this.updateUser, null));
			r.put("listParam", params);

			// A separate where list selects the row by planId. loadFromCursor reads that id from
			// TRAINING_PLAN_ID, but here it is written to the SUP_TRAINING_PLAN_ID column.
			params = new ParamList();
			params.add(DialogUtils.createParam("SUP_TRAINING_PLAN_ID", this.planId, null));
			r.put("listWhereParam", params);
		} catch (SqlException ex) {
			throw ex;
		}
		return r;
	}

	public double getAmountApproved() {
		return amountApproved;
	}

	public double getAmount() {
		return amount;
	}

	public double getAmountPlan() {
		return amountPlan;
	}

	public String getRemark() {
		return remark;
	}

	public String getApproveStatus() {
		return this.approveStatus;
	}

	public String getSendDate() {
		return sendDate;
	}

	public String getShopCode() {
		return shopCode;
	}

	public int getShopId() {
		return shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public String getStaffCode() {
		return staffCode;
	}

	public String getStaffCodeGs() {
		return staffCodeGs;
	}

	public int getStaffIdGs() {
		return staffIdGs;
	}

	public String getStaffNameGs() {
		return staffNameGs;
	}

	public int getStaffId() {
		return staffId;
	}

	public String getStaffName() {
		return this.staffName;
	}

	public int getSupStaffId() {
		return supStaffId;
	}

	public long getPlanId() {
		return planId;
	}

	public String getDate() {
		return date;
	}

	public String getDateRaw() {
		return dateRaw;
	}

	public String getMonth() {
		return this.month;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public String getUpdateUser() {
		return this.updateUser;
	}
}
