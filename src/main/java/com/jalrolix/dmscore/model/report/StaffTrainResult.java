/*
 * Builds the training day's customer list from database cursor rows. A caller makes each row with
 * newRow, which already appends it, then fills it with mapCursorWithDate. Calling mapCursor alone
 * leaves customerType and the TT/NT counts untouched. ttCount and ntCount are shared totals that
 * each mapCursorWithDate call raises by one, so mapping the same row twice counts it twice.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The customers of a sales person's training day: one row per customer of the day's route (TT)
 * or out of route (NT), with the day's score and the check-in distance of the shop.
 */
public class StaffTrainResult implements Serializable {

	/**
	 * mapCursor derives this from the visit times: no start time leaves NONE, a start without an
	 * end gives VISITING, and both give VISITED.
	 */
	public enum CustomerVisitStatus {
		NONE, VISITING, VISITED
	}

	/**
	 * Rows stay in the order newRow was called; nothing here sorts them.
	 */
	public ArrayList<StaffTrainRow> rows = new ArrayList<StaffTrainRow>();
	// SCORE of the training plan detail
	public double trainingScore;
	// DISTANCE_TRAINING of the shop: how near a customer the supervisor must be to check in
	public double distanceTraining;
	// customers in route / out of route
	public int ttCount;
	public int ntCount;

	/** A new row, appended to rows. */
	public StaffTrainRow newRow() {
		// The row is appended before it is returned, so it is in rows even if filling it later
		// fails.
		StaffTrainRow row = new StaffTrainRow();
		rows.add(row);
		return row;
	}

	public static class StaffTrainRow implements Serializable {
		public int stt;
		public long customerId;
		public String customerCode;
		public String customerName;
		public String address;
		public double lat;
		public double lng;
		public String province;
		public String contactName;
		public int channelLevel;
		public int areaLevel;
		public String createUser;
		public int channelTypeId;
		// 0: in the day's route (TT), 1: out of route (NT)
		public int customerType;
		public double score;
		// > 0 when the customer has been trained that day (TRAINING_CUSTOMER_ID)
		public long checkedValue;
		/**
		 * This starts as NONE, and mapCursor assigns it only when a start time exists. A reused
		 * row therefore keeps its old status when the new cursor row has no start time.
		 */
		public CustomerVisitStatus visitStatus = CustomerVisitStatus.NONE;
		public long actionLogId;
		public String startTime;
		public String endTime;
		public int isOr;

		/**
		 * Reads a customer of the training day report (position i); CUS_PLAN holding the weekday
		 * of selectedDate (dd/MM/yyyy) makes it a route customer. Counts it in result's TT/NT.
		 */
		public void mapCursorWithDate(Cursor c, StaffTrainResult result, int i, String selectedDate) {
			// All columns are filled first; customerType is then set here, because mapCursor does
			// not set it.
			mapCursor(c, result, i);
			String plan = CursorUtils.getString(c, "CUS_PLAN");
			String weekday = DateUtils.getWeekdayName(selectedDate, "dd/MM/yyyy");
			// Example: if getWeekdayName returns W and CUS_PLAN is "xWy", the case-insensitive
			// contains test gives 0 (TT). A null or empty plan or weekday always gives 1 (NT).
			customerType = !StringUtils.isNullOrEmpty(plan) && !StringUtils.isNullOrEmpty(weekday)
					&& plan.toUpperCase().contains(weekday.toUpperCase()) ? 0 : 1;
			if (customerType == 0) {
				result.ttCount++;
			} else {
				result.ntCount++;
			}
		}

		/** Reads the customer, its score and its visit (AL_* columns) at position i. */
		public void mapCursor(Cursor c, StaffTrainResult result, int i) {
			// stt takes the caller's position i as given, with nothing added, so the caller
			// decides between zero-based and one-based numbering.
			stt = i;
			customerId = CursorUtils.getLong(c, "CUSTOMER_ID");
			customerCode = CursorUtils.getString(c, "CUSTOMER_CODE");
			customerName = CursorUtils.getString(c, "CUSTOMER_NAME");
			address = CursorUtils.getString(c, "ADDRESS");
			lat = CursorUtils.getDouble(c, "LAT");
			lng = CursorUtils.getDouble(c, "LNG");
			province = CursorUtils.getString(c, "PROVINCE");
			contactName = CursorUtils.getString(c, "CONTACT_NAME");
			channelLevel = CursorUtils.getInt(c, "CHANNEL_LEVEL");
			areaLevel = CursorUtils.getInt(c, "AREA_LEVEL");
			createUser = CursorUtils.getString(c, "CREATE_USER");
			channelTypeId = CursorUtils.getInt(c, "CHANNEL_TYPE_ID");
			score = CursorUtils.getDouble(c, "SCORE");
			checkedValue = CursorUtils.getLong(c, "TRAINING_CUSTOMER_ID");
			actionLogId = CursorUtils.getLong(c, "AL_ID");
			startTime = CursorUtils.getString(c, "AL_START_TIME");
			endTime = CursorUtils.getString(c, "AL_END_TIME");
			// startTime and endTime must be read before this test, because the status comes only
			// from them.
			if (!StringUtils.isNullOrEmpty(startTime)) {
				visitStatus = StringUtils.isNullOrEmpty(endTime) ? CustomerVisitStatus.VISITING
						: CustomerVisitStatus.VISITED;
			}
		}
	}
}
