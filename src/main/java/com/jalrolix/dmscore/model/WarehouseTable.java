/*
 * Entity for a warehouse row bound to TableName.WAREHOUSE_TABLE, holding its ids, contact details,
 * level, type and status as public fields. It has no methods of its own beyond the constructor.
 */
package com.jalrolix.dmscore.model;

public class WarehouseTable extends BaseEntity {
	private static final long serialVersionUID = 4828310485531500268L;

	public int warehouseId;
	public String warehouseCode;
	public String warehouseName;
	public int shopId;
	public String address;
	public int warehouseStatus;
	public int warehouseLevel;
	public int warehouseType;
	public String phone;
	public String email;
	public String fax;
	public String contactName;
	public String remark;
	public int isDefault;

	public WarehouseTable() {
		super(TableName.WAREHOUSE_TABLE);
	}

}
