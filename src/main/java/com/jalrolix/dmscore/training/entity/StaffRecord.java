/*
 * Plain data holder for a staff member: code, name and numeric id, an int status, a remark, the
 * shop id, a create date, and create and update users. Getters and setters only read and write
 * fields, with no validation or conversion. Ints default to 0 and strings to null until set, and
 * dates stay as strings. staffId and shopId are int, so they cannot hold ids beyond the int range.
 */
package com.jalrolix.dmscore.training.entity;

public class StaffRecord {
	private String staffCode;
	private String staffName;
	private int staffId;
	private int status;
	private String remark;
	private String createDate;
	private String createUser;
	private String updateUser;
	private int shopId;

	public String getCreateUser() {
		return createUser;
	}

	public String getRemark() {
		return remark;
	}

	public String getStaffName() {
		return staffName;
	}

	public int getStatus() {
		return status;
	}

	public String getStaffCode() {
		return staffCode;
	}

	public int getStaffId() {
		return staffId;
	}

	public int getShopId() {
		return shopId;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStaffCode(String staffCode) {
		this.staffCode = staffCode;
	}

	public void setStaffId(int staffId) {
		this.staffId = staffId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

}
