package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

/**
 * CustomerDisplayProgram.java
 * 
 */
@SuppressWarnings("serial")
public class CustomerDisplayProgram extends BaseEntity{
	// id customer
	public String customerId;
	
	//ma KH
	public String customerCode;
	
	//ten KH
	public String customerName;
	
	//thu tu npp
	public int displayOrder;
	
	//ten ct trung bay
	public String programName;
	
	public String programCode;
	
	public String createDate;
	public String createUser;
	public String updateDate;
	public String updateUser;
	
	public int programStatus;

	public CustomerDisplayProgram() {
		super(TableName.CUSTOMER_DISPLAY_PROGRAME);
	}
	/**
	 * Doc customerId tu cursor
	 */
	public void readCustomerId(Cursor c) throws Exception{
		this.customerId = CursorUtils.getString(c, "CUSTOMER_ID");
	}
}
