/*
 * Models one ACTION_LOG row that links a staff id, a customer and an object id and type with a
 * position, a distance and start and end times. The to*Request methods each build a SqlRequest
 * keyed by "type", "tableName", "listParam" and "listWhereParam". Each one catches and logs build
 * errors, so the caller still receives a request object that may be only partly filled.
 * loadFromCursor and loadWithCustomerStr fill the entity from a query row. isVisiting, isFinished
 * and isOpenAction derive state from endTime and objectType.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;

import java.util.ArrayList;

public class ActionLog extends BaseEntity {

	private static final long serialVersionUID = -6422159737970787147L;

	/**
	 * String codes compared against objectType; isOpenAction tests VALUE_0, VALUE_1 and VALUE_5.
	 */
	public static final String VALUE_0 = "0";
	public static final String VALUE_1 = "1";
	public static final String VALUE_2 = "2";
	public static final String VALUE_3 = "3";
	public static final String VALUE_4 = "4";
	public static final String VALUE_5 = "5";
	public static final String VALUE_6 = "6";
	public static final String VALUE_7 = "7";
	public static final String VALUE_8 = "8";

	public long actionLogId;
	public int staffId;
	/**
	 * objectId and objectType start empty rather than null; toInsertRequest and toUpdateRequest
	 * send an empty or null objectId as OBJECT_ID with the SqlFunction.NULL function.
	 */
	public String objectId = "";
	public String objectType = "";
	public boolean hasCustomerStr;
	public double lat;
	public double lng;
	public double distance = 0;
	public String startTime;
	public String endTime;
	public int isOr = 0;
	/**
	 * Each ActionLog creates its own Customer. loadFromCursor writes customer fields into it, and
	 * the insert and delete requests read customerId, lat and lng from it.
	 */
	public Customer customer = new Customer();
	public String remark;
	public String reason;
	public String note;
	public String description;
	public long shopId;
	public long routingId;
	/** 1: the visit ended with an order (SaleOrderFragment's flag). */
	public int visitFlag;

	public ActionLog() {
		super(TableName.ACTION_LOG);
	}

	/**
	 * Copies field by field into a new ActionLog whose fresh Customer gets only customerId,
	 * customerName and customerCode; the copy's other customer fields, hasCustomerStr and
	 * visitFlag keep their defaults.
	 */
	public ActionLog copy() {
		ActionLog item = new ActionLog();
		item.description = description;
		item.customer.customerId = this.customer.customerId;
		item.customer.customerName = this.customer.customerName;
		item.customer.customerCode = this.customer.customerCode;
		item.note = this.note;
		item.endTime = this.endTime;
		item.actionLogId = this.actionLogId;
		item.isOr = this.isOr;
		item.lat = this.lat;
		item.lng = this.lng;
		item.objectId = this.objectId;
		item.objectType = this.objectType;
		item.staffId = this.staffId;
		item.startTime = this.startTime;
		item.remark = this.remark;
		item.reason = this.reason;
		item.shopId = this.shopId;
		item.routingId = this.routingId;
		item.distance = this.distance;
		return item;
	}

	/**
	 * Sends every column as a plain value with two exceptions: an empty or null objectId becomes
	 * OBJECT_ID with SqlFunction.NULL, and END_TIME is left out entirely when endTime is empty. If
	 * createParam or put throws SqlException, the error is logged and the request comes back with
	 * only the keys already set.
	 */
	public SqlRequest toInsertRequest() {
		SqlRequest sql = new SqlRequest();
		try {
			sql.put("type", ActionType.INSERT);
			sql.put("tableName", "ACTION_LOG");
			ParamList dbkeys = new ParamList();
			dbkeys.add(DialogUtils.createParam("ACTION_LOG_ID", actionLogId, null));
			dbkeys.add(DialogUtils.createParam("CUSTOMER_ID", customer.getCustomerIdAsString(), null));
			dbkeys.add(DialogUtils.createParam("STAFF_ID", staffId, null));
			if (!StringUtils.isNullOrEmpty(objectId)) {
				dbkeys.add(DialogUtils.createParam("OBJECT_ID", objectId, null));
			} else {
				dbkeys.add(DialogUtils.createParam("OBJECT_ID", "", SqlFunction.NULL.toString()));
			}
			dbkeys.add(DialogUtils.createParam("OBJECT_TYPE", objectType, null));
			dbkeys.add(DialogUtils.createParam("LAT", lat, null));
			dbkeys.add(DialogUtils.createParam("LNG", lng, null));
			dbkeys.add(DialogUtils.createParam("CUSTOMER_LAT", customer.lat, null));
			dbkeys.add(DialogUtils.createParam("CUSTOMER_LNG", customer.lng, null));
			dbkeys.add(DialogUtils.createParam("START_TIME", startTime, null));
			dbkeys.add(DialogUtils.createParam("IS_OR", isOr, null));
			dbkeys.add(DialogUtils.createParam("SHOP_ID", shopId, null));
			dbkeys.add(DialogUtils.createParam("ROUTING_ID", routingId, null));
			dbkeys.add(DialogUtils.createParam("DISTANCE", distance, null));
			if (!StringUtils.isNullOrEmpty(endTime)) {
				dbkeys.add(DialogUtils.createParam("END_TIME", endTime, null));
			}
			sql.put("listParam", dbkeys);
		} catch (SqlException e) {
			DebugLog.errorStackTrace("", e);
		}
		return sql;
	}

	/**
	 * Deletes by staff, customer, object type, start time and shop rather than by ACTION_LOG_ID,
	 * so one request can match several rows sharing those values. START_TIME is the only condition
	 * given a function, SqlFunction.TRUNC. Staff and customer ids go in as strings via
	 * String.valueOf, while shopId stays a long.
	 */
	public SqlRequest toDeleteRequest() {
		SqlRequest sql = new SqlRequest();
		try {
			sql.put("type", ActionType.DELETE);
			sql.put("tableName", "ACTION_LOG");
			// An empty listParam is still put for this DELETE; the catch below logs any Exception,
			// not only SqlException.
			sql.put("listParam", new ParamList());
			ParamList lstParam = new ParamList();
			lstParam.add(DialogUtils.createParam("STAFF_ID", String.valueOf(staffId), null));
			lstParam.add(DialogUtils.createParam("CUSTOMER_ID", String.valueOf(customer.customerId), null));
			lstParam.add(DialogUtils.createParam("OBJECT_TYPE", objectType, null));
			lstParam.add(DialogUtils.createParam("START_TIME", startTime, SqlFunction.TRUNC.toString()));
			lstParam.add(DialogUtils.createParam("SHOP_ID", shopId, null));
			sql.put("listWhereParam", lstParam);
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
		}
		return sql;
	}

	/**
	 * Matches staff, objectId, objectType and shop. Unlike toDeleteRequest it sets no listParam
	 * and logs a SqlException as a warning. An empty objectId is passed as it is here, not turned
	 * into SqlFunction.NULL.
	 */
	public SqlRequest toDeleteByObjectRequest() {
		SqlRequest sql = new SqlRequest();
		try {
			sql.put("type", ActionType.DELETE);
			sql.put("tableName", "ACTION_LOG");
			ParamList lstParam = new ParamList();
			lstParam.add(DialogUtils.createParam("STAFF_ID", String.valueOf(staffId), null));
			lstParam.add(DialogUtils.createParam("OBJECT_ID", objectId, null));
			lstParam.add(DialogUtils.createParam("OBJECT_TYPE", objectType, null));
			lstParam.add(DialogUtils.createParam("SHOP_ID", shopId, null));
			sql.put("listWhereParam", lstParam);
		} catch (SqlException e) {
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}
		return sql;
	}

	/**
	 * Sets only OBJECT_ID, OBJECT_TYPE and END_TIME on the row whose ACTION_LOG_ID equals
	 * actionLogId, so actionLogId must already hold the stored id, e.g. from loadFromCursor.
	 * END_TIME is always sent, even when endTime is null or empty, unlike in toInsertRequest.
	 */
	public SqlRequest toUpdateRequest() {
		SqlRequest sql = new SqlRequest();
		try {
			sql.put("type", ActionType.UPDATE);
			sql.put("tableName", "ACTION_LOG");
			ParamList lstParam = new ParamList();
			if (!StringUtils.isNullOrEmpty(objectId)) {
				lstParam.add(DialogUtils.createParam("OBJECT_ID", objectId, null));
			} else {
				lstParam.add(DialogUtils.createParam("OBJECT_ID", "", SqlFunction.NULL.toString()));
			}
			lstParam.add(DialogUtils.createParam("OBJECT_TYPE", objectType, null));
			lstParam.add(DialogUtils.createParam("END_TIME", endTime, null));
			sql.put("listParam", lstParam);
			ParamList lstParamWhere = new ParamList();
			lstParamWhere.add(DialogUtils.createParam("ACTION_LOG_ID", actionLogId, null));
			sql.put("listWhereParam", lstParamWhere);
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
		}
		return sql;
	}

	/**
	 * Builds one UPDATE per list item that sets only END_TIME, matched by ACTION_LOG_ID, and reads
	 * nothing from this instance. A request is appended even when its build threw, so three items
	 * give three requests and an empty list gives an empty ParamList.
	 */
	public ParamList toBatchEndRequest(ArrayList<ActionLog> lstEndVisit) {
		ParamList listSql = new ParamList();
		for (int i = 0, size = lstEndVisit.size(); i < size; i++) {
			ActionLog item = lstEndVisit.get(i);
			SqlRequest sql = new SqlRequest();
			try {
				sql.put("type", ActionType.UPDATE);
				sql.put("tableName", "ACTION_LOG");
				ParamList lstParam = new ParamList();
				lstParam.add(DialogUtils.createParam("END_TIME", item.endTime, null));
				sql.put("listParam", lstParam);

				ParamList lstParamWhere = new ParamList();
				lstParamWhere.add(DialogUtils.createParam("ACTION_LOG_ID", item.actionLogId, null));
				sql.put("listWhereParam", lstParamWhere);
			} catch (Exception e) {
				DebugLog.errorStackTrace("", e);
			}
			listSql.add(sql);
		}

		return listSql;
	}

	/**
	 * Reads one row. ACTION_LOG_ID, STAFF_ID, CUSTOMER_ID and SHOP_ID are read with -1 as the
	 * default, while ROUTING_ID uses CursorUtils' own default. Customer coordinates come from the
	 * AL_CUSTOMER_LAT and AL_CUSTOMER_LNG columns, not the CUSTOMER_LAT and CUSTOMER_LNG names
	 * that toInsertRequest writes, so the query must supply those aliases.
	 */
	public void loadFromCursor(Cursor c) {
		actionLogId = CursorUtils.getLong(c,"ACTION_LOG_ID", -1);
		staffId = CursorUtils.getInt(c,"STAFF_ID", -1);
		customer.customerId = CursorUtils.getLong(c,"CUSTOMER_ID", -1);
		objectId = CursorUtils.getString(c,"OBJECT_ID");
		objectType = CursorUtils.getString(c,"OBJECT_TYPE");
		lat = CursorUtils.getDouble(c,"LAT");
		lng = CursorUtils.getDouble(c,"LNG");
		customer.lat = CursorUtils.getDouble(c,"AL_CUSTOMER_LAT");
		customer.shop.distanceOrder = CursorUtils.getDouble(c,"DISTANCE_ORDER");
		customer.lng = CursorUtils.getDouble(c,"AL_CUSTOMER_LNG");
		startTime = CursorUtils.getString(c,"START_TIME");
		endTime = CursorUtils.getString(c,"END_TIME");
		isOr = CursorUtils.getInt(c,"IS_OR");

		customer.customerName = CursorUtils.getString(c,"CUSTOMER_NAME");
		customer.customerCode = CursorUtils.getString(c,"CUSTOMER_CODE");
		customer.address = CursorUtils.getString(c,"ADDRESS");
		// A non-empty ADDRESS is copied into street while address itself keeps what was read. In
		// the other branch street ends as "" rather than null, e.g. ADDRESS null and STREET null
		// give street "".
		if (!StringUtils.isNullOrEmpty(customer.address)) {
			customer.street = customer.address;
		} else {
			// no address: fall back to the street column
			customer.street = CursorUtils.getString(c,"STREET");
			if (StringUtils.isNullOrEmpty(customer.street)) {
				customer.street = "";
			}
		}

		customer.channelTypeId = CursorUtils.getInt(c,"CHANNEL_TYPE_ID");
		shopId = CursorUtils.getLong(c,"SHOP_ID", -1);
		routingId = CursorUtils.getLong(c,"ROUTING_ID");
	}

	/**
	 * Runs loadFromCursor first, then sets hasCustomerStr true only when STR_CUSTOMER_ID is
	 * non-null and non-empty; it is set false otherwise, so a value left from an earlier row is
	 * overwritten.
	 */
	public void loadWithCustomerStr(Cursor c){
		loadFromCursor(c);
		String customerStrId =  CursorUtils.getString(c, "STR_CUSTOMER_ID");
		if(!StringUtils.isNullOrEmpty(customerStrId)){
			hasCustomerStr = true;
		}else{
			hasCustomerStr = false;
		}

	}

	/** A visit that has not ended yet. */
	public boolean isVisiting() {
		return StringUtils.isNullOrEmpty(this.endTime);
	}

	/** A visit that has ended. */
	public boolean isFinished() {
		return !isVisiting();
	}

	/**
	 * True when objectType is "1" whatever endTime holds, or when objectType is "0" or "5" and
	 * endTime is non-empty. For example, type "5" with a null endTime gives false, and any other
	 * type always gives false.
	 */
	public boolean isOpenAction() {
		return ((VALUE_0.equals(this.objectType) || VALUE_5.equals(this.objectType)) && !StringUtils.isNullOrEmpty(this.endTime))
				|| VALUE_1.equals(this.objectType);
	}

}
