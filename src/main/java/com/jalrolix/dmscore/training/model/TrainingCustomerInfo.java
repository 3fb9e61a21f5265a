/*
 * Serializable value holder for one customer's place in a training plan detail: ids, a count, the
 * customer's code and name, and audit users and dates. It has no behavior beyond a constructor
 * that sets defaults and a getter and setter for each instance field; nothing here reads or writes
 * a database.
 */
package com.jalrolix.dmscore.training.model;

import java.io.Serializable;

public class TrainingCustomerInfo implements Serializable {

	private static final long SERIAL_VERSION = 1L;
	private long recordId;
	private long planDetailId;
	private int num;
	private long customerId;
	private int staffId;
	private String code;
	private String name;
	private String createUser;
	private String createDate;
	private String updateUser;
	private String updateDate;
	
	/**
	 * Starts every id and count at 0 and every string at an empty string rather than null, so each
	 * getter returns a non-null string until a setter stores null.
	 */
	public TrainingCustomerInfo(){
		this.recordId = 0;
		this.planDetailId = 0;
		this.num = 0;
		this.customerId = 0;
		this.staffId = 0;
		this.code = "";
		this.name = "";
		this.createUser = "";
		this.createDate = "";
		this.updateUser = "";
		this.updateDate = "";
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

	public int getNum() {
		return num;
	}

	public int getStaffId() {
		return staffId;
	}

	public String getCode() {
		return code;
	}
	
	public long getCustomerId() {
		return customerId;
	}
	
	public long getPlanDetailId() {
		return planDetailId;
	}
	
	public long getRecordId() {
		return recordId;
	}
	
	public String getUpdateDate() {
		return updateDate;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	/**
	 * Setters store values as given with no checks, so null, empty or negative values pass
	 * straight through.
	 */
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setStaffId(int staffId) {
		this.staffId = staffId;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public void setPlanDetailId(long planDetailId) {
		this.planDetailId = planDetailId;
	}
	
	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}
	
	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
	
	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	
	
	
}
