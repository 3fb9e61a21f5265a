/*
 * Plain data holder for a rate record with type, status, order and level numbers, a code and name,
 * and a creation date and user. It has no logic: each getter returns its field and each setter
 * overwrites it without checks. Ints start at 0 and strings at null until set, and createDate
 * stays a plain string that is never parsed.
 */
package com.jalrolix.dmscore.training.entity;

public class RateRecord {
	private int typeId;
	private int statusId;
	private int orderNumber;
	private int level;
	private String code;
	private String name;
	private String createDate;
	private String createUser;

	public String getCreateDate() {
		return createDate;
	}

	public String getCode() {
		return code;
	}

	public int getLevel() {
		return level;
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public int getTypeId() {
		return typeId;
	}

	public int getStatusId() {
		return statusId;
	}

	public String getCreateUser() {
		return createUser;
	}

	public String getName() {
		return name;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public void setName(String name) {
		this.name = name;
	}

}
