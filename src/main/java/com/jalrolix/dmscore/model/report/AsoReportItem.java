/*
 * Maps one route and staff row of the ASO report from a cursor and holds that row's per-product
 * figures in productMap. fillFromCursor sets only the columns it reads; range1 to range3 and
 * productMap are left for the caller to fill.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;
import android.util.LongSparseArray;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

/**
 * One route and staff row of the ASO report: how many products met their plan out of those
 * planned, the counts in the three achievement ranges and the per-product figures.
 */
public class AsoReportItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public long shopId;
	public long routingId;
	public String routingCode;
	public String routingName;
	public long staffId;
	public String staffCode;
	public String staffName;
	public int objectType;
	/** Products that met their plan (DONE) out of those with a plan (PLAN). */
	public long achievedCount;
	public long totalCount;
	public double totalPlan;
	public double totalDone;
	public long range1;
	public long range2;
	public long range3;
	/**
	 * Transient, so it is skipped by serialization and is null, not an empty map, on a
	 * deserialized copy; LongSparseArray is Android's map keyed by a primitive long.
	 */
	public transient LongSparseArray<AsoProduct> productMap = new LongSparseArray<>();

	public void fillFromCursor(Cursor c) {
		shopId = CursorUtils.getLong(c, "SHOP_ID");
		routingId = CursorUtils.getLong(c, "ROUTING_ID");
		routingCode = CursorUtils.getString(c, "ROUTING_CODE");
		routingName = CursorUtils.getString(c, "ROUTING_NAME");
		staffId = CursorUtils.getLong(c, "STAFF_ID");
		staffCode = CursorUtils.getString(c, "STAFF_CODE");
		staffName = CursorUtils.getString(c, "STAFF_NAME");
		objectType = CursorUtils.getInt(c, "OBJECT_TYPE");
		// PLAN goes to totalCount and DONE to achievedCount, while TOTAL_PLAN and TOTAL_DONE go to
		// the double totals.
		totalCount = CursorUtils.getLong(c, "PLAN");
		achievedCount = CursorUtils.getLong(c, "DONE");
		totalPlan = CursorUtils.getDouble(c, "TOTAL_PLAN");
		totalDone = CursorUtils.getDouble(c, "TOTAL_DONE");
	}
}
