/*
 * Holds one delivery contract row and the distance from the device's current position to the
 * customer. loadFromCursor fills the fields from a query row. As its last step it computes
 * distance from the profile's GPS fix, and isOutOfRange compares that distance with the shop's
 * distanceOrder. toUpdateRequest turns the current deliveryStatus into an UPDATE keyed by
 * equipDeliveryRecordId, and getDeliveryStatusNames supplies the labels for status values.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.GeoPoint;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.locating.LocationResult;
import com.jalrolix.kirin.R;

/**
 * An equipment delivery contract (EQUIP_DELIVERY_RECORD) with its customer and shop, as
 * EquipDeliveryRecordDao.searchRecords selects it.
 */
public class DeliveryContractInfo extends BaseEntity {
	private static final long serialVersionUID = 1L;

	public long equipDeliveryRecordId;
	public String deliveryRecordCode;
	public String shopCode;
	public long shopId;
	public String shopName;
	/**
	 * The limit that isOutOfRange compares distance against, read from DISTANCE_ORDER.
	 */
	public double distanceOrder;
	public long customerId;
	public String customerCode;
	public String shortCode;
	public String customerName;
	public String address;
	public double lat;
	public double lng;
	public String contractNumber;
	public String contractDate;
	public int deliveryStatus;
	public int recordStatus;
	public String recordDate;
	public String note;
	/** Metres from the current position to the customer; -1 when either is unknown. */
	public double distance = -1;

	/** Names of the delivery statuses, indexed by deliveryStatus. */
	public static String[] getDeliveryStatusNames() {
		// A new array is built from string resources on every call, so the texts follow the
		// current resources. Index 0 holds the TEXT_ALL text, so a status value is shown by its
		// position in this array.
		return new String[] { StringUtils.getString(R.string.TEXT_ALL), StringUtils.getString(R.string.TEXT_SENT),
				StringUtils.getString(R.string.TEXT_RECEIVED) };
	}

	/**
	 * Reads each column by name, so the query must alias its columns exactly as spelled here.
	 * distance is written only when both positions are known. Otherwise it keeps its current
	 * value, which is -1 on a fresh object.
	 */
	public void loadFromCursor(Cursor c) {
		equipDeliveryRecordId = CursorUtils.getLong(c, "EQUIP_DELIVERY_RECORD_ID");
		shopCode = CursorUtils.getString(c, "SHOP_CODE");
		shopId = CursorUtils.getLong(c, "SHOP_ID");
		shopName = CursorUtils.getString(c, "SHOP_NAME");
		distanceOrder = CursorUtils.getDouble(c, "DISTANCE_ORDER");
		customerId = CursorUtils.getLong(c, "CUSTOMER_ID");
		customerCode = CursorUtils.getString(c, "CUSTOMER_CODE");
		shortCode = CursorUtils.getString(c, "SHORT_CODE");
		customerName = CursorUtils.getString(c, "CUSTOMER_NAME");
		address = CursorUtils.getString(c, "ADDRESS");
		lat = CursorUtils.getDouble(c, "LAT");
		lng = CursorUtils.getDouble(c, "LNG");
		contractNumber = CursorUtils.getString(c, "CONTRACT_NUMBER");
		// These columns carry other names than their fields: CONTRACT_CREATE_DATE feeds
		// contractDate, CREATE_FORM_DATE feeds recordDate, and RECORD_CODE feeds
		// deliveryRecordCode.
		contractDate = CursorUtils.getString(c, "CONTRACT_CREATE_DATE");
		deliveryStatus = CursorUtils.getInt(c, "DELIVERY_STATUS");
		recordStatus = CursorUtils.getInt(c, "RECORD_STATUS");
		recordDate = CursorUtils.getString(c, "CREATE_FORM_DATE");
		deliveryRecordCode = CursorUtils.getString(c, "RECORD_CODE");
		LocationResult gps = GlobalInfo.getInstance().getProfile().getMyGPSInfo();
		// A position of exactly 0 latitude and 0 longitude counts as unknown, on either side.
		// Example: a fix at 0,0, or a customer row with LAT 0 and LNG 0, skips the calculation and
		// leaves distance at -1.
		if (gps != null && (gps.getLatitude() != 0 || gps.getLongitude() != 0) && (lat != 0 || lng != 0)) {
			distance = DialogUtils.getDistanceBetween(new GeoPoint(gps.getLatitude(), gps.getLongitude()), new GeoPoint(lat, lng));
		}
	}

	/** True when the customer is known to lie farther than the shop's order distance. */
	public boolean isOutOfRange() {
		// The first test keeps the unknown value -1 from counting. Example: distance 1200 with
		// distanceOrder 500 gives true. A distance of -1 gives false whatever distanceOrder is.
		return distance >= 0 && distance > distanceOrder;
	}

	/** The delivery status change sent to the server, as EquipDeliveryRecordDao writes it locally. */
	@Override
	public SqlRequest toUpdateRequest() throws SqlException {
		SqlRequest sqlRequest = new SqlRequest();
		sqlRequest.put("type", ActionType.UPDATE);
		sqlRequest.put("tableName", "EQUIP_DELIVERY_RECORD");
		ParamList ar = new ParamList();
		ar.add(DialogUtils.createParam("DELIVERY_STATUS", deliveryStatus, null));
		// UPDATE_DATE is stamped when the request is built; it does not come from a field.
		ar.add(DialogUtils.createParam("UPDATE_DATE", DateUtils.getCurrentDate(), null));
		sqlRequest.put("listParam", ar);
		ParamList where = new ParamList();
		where.add(DialogUtils.createParam("EQUIP_DELIVERY_RECORD_ID", equipDeliveryRecordId, null));
		sqlRequest.put("listWhereParam", where);
		return sqlRequest;
	}
}
