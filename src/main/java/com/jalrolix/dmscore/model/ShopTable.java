/*
 * Entity for a shop, bound to TableName.SHOP_TABLE, with public fields for identity, contact,
 * address, hierarchy, location and amount limits. getId returns shopId. fillFromCursor sets only
 * shopId, shopCode and shopName from a cursor row.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

public class ShopTable extends BaseEntity {

	private static final long serialVersionUID = -3072845404845766903L;
	public int shopId;
	public String shopCode;
	public String shopName;
	public int shopLevel;
	public String shopAddress;
	public String shopPhone;
	public String shopEmail;
	public String shopFax;
	public String shopOwner;
	public String shopManager;
	public String shopRegion;
	public String shopArea;
	public int shopStatus;
	public String shopCreateUser;
	public String shopCreateDate;
	public String shopUpdateUser;
	public String shopUpdateDate;
	public int shopType;
	public String shopUnit;

	public String shopProvince;
	public int parentShopId;
	public String street;
	public String ward;
	public String district;
	public String areaCode;
	public String country;
	public String telephone;
	public int channelTypeId;
	public String shopPath;

	public double latitude;
	public double longitude;
	public double distanceOrder;
	public double distance;
	public String VALUE_1;
	/**
	 * Both amount limits start at -1, which lets callers tell an unset limit apart from a real
	 * zero.
	 */
	public double minAmount = -1f;
	public double maxAmount = -1f;


	public ShopTable() {
		super(TableName.SHOP_TABLE);
	}

	/**
	 * Returns the same value as the public shopId field.
	 */
	public int getId() {
		return shopId;
	}

	/**
	 * Every other field keeps whatever value it already had, so a fresh instance has defaults
	 * there, and a reused one keeps its earlier values.
	 */
	public void fillFromCursor(Cursor c) {
		shopId = CursorUtils.getInt(c, "SHOP_ID");
		shopCode = CursorUtils.getString(c, "SHOP_CODE");
		shopName = CursorUtils.getString(c, "SHOP_NAME");
	}
}
