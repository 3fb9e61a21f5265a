/*
 * Plain data holder for a report record with type, status, order and level numbers, a code and
 * name, and creation and update users. Getters and setters only read and write the fields, with no
 * validation or conversion. Ints default to 0 and strings to null until set. It has the same shape
 * as RateRecord plus updateUser, but there is no update date field, so only the update user can be
 * recorded.
 */
package com.jalrolix.dmscore.training.entity;

public class ReportRecord {
	private int typeId;
	private int statusId;
	private int orderNumber;
	private int level;
	private String code;
	private String name;
	private String createDate;
	private String createUser;
	private String updateUser;

	public int getLevel() {
		return level;
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public int getStatusId() {
		return statusId;
	}

	public int getTypeId() {
		return typeId;
	}

	public String getCode() {
		return code;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getCreateUser() {
		return createUser;
	}

	public String getName() {
		return name;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
	}

	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

}
