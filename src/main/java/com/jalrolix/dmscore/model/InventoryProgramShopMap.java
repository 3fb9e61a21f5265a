/*
 * Carries one row of INVENTORY_PROGRAM_SHOP_MAP_TABLE, linking a program id to a shop and a
 * product with a level, status and descriptive codes and names. The fields are private, reached
 * through getters and setters that store and return values unchanged, with no checks or derived
 * values.
 */
package com.jalrolix.dmscore.model;

public class InventoryProgramShopMap extends BaseEntity {
	/**
	 * Exposed through getProgramId and setProgramId, not through accessors named after the field.
	 */
	private int inventoryProgramId;
	private int shopId;
	private int productId;
	private int level;
	private String shopName;
	private String status;
	private String programName;
	private String programDescription;
	private String programCode;
	private String shopCode;
	/**
	 * inventoryShopMapId, fromDate, toDate and the create and update user and date fields have
	 * getters only. Nothing in this class assigns them, so on an instance built through this class
	 * they read 0 or null.
	 */
	private long inventoryShopMapId;
	private String fromDate;
	private String toDate;
	private String createUser;
	private String updateUser;
	private String createDate;
	private String updateDate;
	
	/**
	 * Passes the table constant to BaseEntity; every int starts at 0 and every String at null
	 * until its setter runs.
	 */
	public InventoryProgramShopMap() {
		super(TableName.INVENTORY_PROGRAM_SHOP_MAP_TABLE);
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}
	
	public String getProgramDescription() {
		return programDescription;
	}
	
	public String getProgramCode() {
		return programCode;
	}
	
	public String getShopCode() {
		return shopCode;
	}
	
	public int getProgramId() {
		return inventoryProgramId;
	}

	public int getShopId() {
		return shopId;
	}

	public int getProductId() {
		return productId;
	}

	public int getLevel() {
		return level;
	}

	public String getShopName() {
		return shopName;
	}

	public String getStatus() {
		return status;
	}

	public String getProgramName() {
		return programName;
	}
	
	public void setProgramDescription(String programDescription) {
		this.programDescription = programDescription;
	}
	
	public void setProgramCode(String programCode) {
		this.programCode = programCode;
	}
	
	public void setShopCode(String shopCode) {
		this.shopCode = shopCode;
	}
	
	public void setProgramId(int programId) {
		this.inventoryProgramId = programId;
	}

	public long getInventoryShopMapId() {
		return inventoryShopMapId;
	}

	public String getFromDate() {
		return fromDate;
	}

	public String getToDate() {
		return toDate;
	}

	public String getCreateUser() {
		return createUser;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getUpdateDate() {
		return updateDate;
	}
}
