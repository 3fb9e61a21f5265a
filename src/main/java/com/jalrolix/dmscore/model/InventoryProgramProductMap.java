/*
 * Holds one row of INVENTORY_PROGRAM_PRODUCT_MAP_TABLE, a product id, shop id, quantity bounds and
 * product labels, as private fields behind plain getters and setters with no other logic.
 */
package com.jalrolix.dmscore.model;

public class InventoryProgramProductMap extends BaseEntity  {

	/**
	 * Setters store values without checks, so nothing here keeps minQuantity at or below
	 * maxQuantity or rejects zero or negative ids.
	 */
	private int productId;
	private int shopId;
	private int minQuantity;
	private int maxQuantity;
	private String uom;
	private String productCode;
	private String categoryCode;
	private String productName;

	/**
	 * Passes the table constant to BaseEntity; fields start at 0 or null until a setter runs.
	 */
	public InventoryProgramProductMap() {
		super(TableName.INVENTORY_PROGRAM_PRODUCT_MAP_TABLE);
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public String getUom() {
		return uom;
	}

	public int getProductId() {
		return productId;
	}

	public int getShopId() {
		return shopId;
	}

	public int getMinQuantity() {
		return minQuantity;
	}

	public int getMaxQuantity() {
		return maxQuantity;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public void setUom(String uom) {
		this.uom = uom;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public void setMinQuantity(int minQuantity) {
		this.minQuantity = minQuantity;
	}

	public void setMaxQuantity(int maxQuantity) {
		this.maxQuantity = maxQuantity;
	}
}
