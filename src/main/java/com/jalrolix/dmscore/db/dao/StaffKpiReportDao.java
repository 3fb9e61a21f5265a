/*
 * Builds dashboard KPI summaries for sales staff by running parameterized SQL against
 * pre-aggregated report tables and copying the rows into DashboardSummary, DashboardItem and
 * DashboardProgramItem objects. Each public method reads a date or cycle id from a Bundle and
 * scopes its data either by optional staff and shop filters or by the logged-in user from
 * GlobalInfo. It then runs its queries in sequence on one summary object and ends with
 * exception-day counts from ExceptionDayDao. Values are bound by position, so each parameter list
 * must be filled in the same order as the question marks appear in its SQL text.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;
import android.os.Bundle;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.dashboard.DashboardItem;
import com.jalrolix.dmscore.model.dashboard.DashboardProgramItem;
import com.jalrolix.dmscore.model.dashboard.DashboardSummary;
import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Read-only report DAO: every result comes from the four report getters, and the write hooks
 * inherited from BaseDao do nothing.
 */
public class StaffKpiReportDao extends BaseDao {

	/**
	 * Stores the handle in the inherited database field; the report methods also pass that same
	 * field to each ExceptionDayDao they create for the exception-day figures.
	 */
	public StaffKpiReportDao(SQLiteDatabase mDB) {
		this.database = mDB;
	}

	/**
	 * Column aliases shared by the SQL text and the CursorUtils lookups, which pass these names.
	 * The value of each constant must equal the alias written in the queries, or the cursor is
	 * asked for a column that is not in the result.
	 */
	public static final String NUM_SKU_IN_ORDER_APPROVED = "NUM_SKU_IN_ORDER_APPROVED";
	public static final String NUM_ORDER_PLAN = "NUM_ORDER_PLAN";
	public static final String NUM_ORDER_APPROVED = "NUM_ORDER_APPROVED";
	public static final String NUM_CUSTOMER_HAVE_ORDER_PLAN = "NUM_CUSTOMER_HAVE_ORDER_PLAN";
	public static final String NUM_CUSTOMER_HAVE_ORDER_APPROVED = "NUM_CUSTOMER_HAVE_ORDER_APPROVED";
	public static final String CAT_ID = "CAT_ID";
	public static final String PRODUCT_INFO_NAME = "PRODUCT_INFO_NAME";

	public static final String TOTAL_ORDER = "TOTAL_ORDER";
	public static final String SUB_CAT_ID = "SUB_CAT_ID";
	public static final String KPI_3_PLAN = "KPI_3_PLAN";
	public static final String PRODUCT_ID = "PRODUCT_ID";
	public static final String PRODUCT_NAME = "PRODUCT_NAME";

	/**
	 * Aliases for the key-shop program queries. In getMonthlyReport the _FS source columns are
	 * renamed to these same names, so one mapping loop serves both branches.
	 */
	public static final String PROGRAM_ID = "PROGRAM_ID";
	public static final String PROGRAM_NAME = "PROGRAM_NAME";
	public static final String TOTAL_CUSTOMER = "TOTAL_CUSTOMER";
	public static final String TOTAL_CUSTOMER_REACH = "TOTAL_CUSTOMER_REACH";
	public static final String TOTAL_CUSTOMER_NO_REACH = "TOTAL_CUSTOMER_NO_REACH";
	public static final String TOTAL_CUSTOMER_NOT_RECEIVED_PRODUCT = "TOTAL_CUSTOMER_NOT_RECEIVED_PRODUCT";
	public static final String PROGRAM_TYPE = "PROGRAM_TYPE";

	/**
	 * Names read by getMonthlyStaffDetail: KPI 5 plan and approved values from AT_TARGET_KPI, and
	 * the SKU configuration columns, where SKU_5 and SKU_8 fall back to -1 when no configuration
	 * row joins.
	 */
	public static final String KPI_5_PLAN = "KPI_5_PLAN";
	public static final String KPI_5_APPROVED = "KPI_5_APPROVED";
	public static final String FOCUS_ASO = "FOCUS_ASO";
	public static final String SKU_5 = "SKU_5";
	public static final String SKU_8 = "SKU_8";

	/**
	 * Names that match the aliases of the daily and monthly summary queries, whose single result
	 * row is handed to DashboardSummary.
	 */
	public static final String AMOUNT_PLAN = "AMOUNT_PLAN";
	public static final String AMOUNT_APPROVED = "AMOUNT_APPROVED";
	public static final String VISIT_CUSTOMER_APPROVED_IN_LINE = "VISIT_CUSTOMER_APPROVED_IN_LINE";
	public static final String VISIT_CUSTOMER_APPROVED_OFF_LINE = "VISIT_CUSTOMER_APPROVED_OFF_LINE";
	public static final String VISIT_CUSTOM_PLAN = "VISIT_CUSTOM_PLAN";
	public static final String TOTAL_ORDER_APPROVED_IN_LINE = "TOTAL_ORDER_APPROVED_IN_LINE";
	public static final String TOTAL_ORDER_APPROVED_OFF_LINE = "TOTAL_ORDER_APPROVED_OFF_LINE";
	public static final String TOTAL_ORDER_APPROVED_WEB = "TOTAL_ORDER_APPROVED_WEB";
	public static final String AMOUNT_AVG_PLAN = "AMOUNT_AVG_PLAN";
	public static final String AMOUNT_AVG_APPROVED = "AMOUNT_AVG_APPROVED";
	public static final String TOTAL_SKU = "TOTAL_SKU";
	public static final String TOTAL_ORDER_ALL = "TOTAL_ORDER_ALL";
	public static final String ASO = "ASO";
	public static final String NUM_ORDER_N_SKU_PLAN = "NUM_ORDER_N_SKU_PLAN";
	public static final String NUM_ORDER_N_SKU_APPROVED = "NUM_ORDER_N_SKU_APPROVED";
	public static final String NUM_SKU_IN_ORDER_PLAN = "NUM_SKU_IN_ORDER_PLAN";

	/**
	 * Builds the summary for the day in INTENT_DATE. It returns one totals row from
	 * AT_RPT_BY_STAFF_IN_DAY, one item per active type-1 category with that day's approved amount
	 * and order count, the average approved amount per order, and exception-day figures. With
	 * nvbh_staff_id set, only that staff is counted; otherwise it counts every staff mapped to the
	 * logged-in user with SPECIFIC_TYPE 1, optionally narrowed by the shopId filter.
	 */
	public DashboardSummary getDailyReport(Bundle bundle) throws Exception {
		// Bound as a query value without a default; only its first ten characters take part in the
		// RUN_DATE match.
		String date = bundle.getString("INTENT_DATE");
		int staffId = GlobalInfo.getInstance().getProfile().getUserData().getId();
		String shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopId();
		// The two-argument getString returns the empty-string default both when the key is absent
		// and when it maps to null, so the isEmpty checks below treat both cases alike.
		String staffIdFilter = bundle.getString("nvbh_staff_id", "");
		String shopIdFilter = bundle.getString("shopId", "");
		DashboardSummary dashboardSummary = new DashboardSummary();
		Cursor c = null;
		StringBuilder builder = new StringBuilder();
		ArrayList<String> paramsLst = new ArrayList<>();
		// These SUMs run over every matching row with no GROUP BY, so SQLite returns exactly one
		// row even when nothing matches, with every column NULL in that case.
		builder.append(" SELECT SUM(id.AMOUNT_PLAN) AMOUNT_PLAN, ");
		builder.append("      SUM(id.AMOUNT_APPROVED) AMOUNT_APPROVED, ");
		builder.append("      SUM(id.VISIT_CUSTOM_PLAN) VISIT_CUSTOM_PLAN, ");
		builder.append("      SUM(id.VISIT_CUSTOMER_APPROVED_IN_LINE) VISIT_CUSTOMER_APPROVED_IN_LINE, ");
		builder.append("      SUM(id.VISIT_CUSTOMER_APPROVED_OFF_LINE) VISIT_CUSTOMER_APPROVED_OFF_LINE, ");
		builder.append("      SUM(id.TOTAL_ORDER_APPROVED_IN_LINE) TOTAL_ORDER_APPROVED_IN_LINE, ");
		builder.append("      SUM(id.TOTAL_ORDER_APPROVED_OFF_LINE) TOTAL_ORDER_APPROVED_OFF_LINE, ");
		builder.append("      SUM(id.TOTAL_ORDER_APPROVED_WEB) TOTAL_ORDER_APPROVED_WEB, ");
		builder.append("      SUM(id.TOTAL_ORDER_ALL) TOTAL_ORDER_ALL, ");
		builder.append("      SUM(id.AMOUNT_AVG_PLAN) AMOUNT_AVG_PLAN, ");
		builder.append("      SUM(id.AMOUNT_AVG_APPROVED) AMOUNT_AVG_APPROVED, ");
		builder.append("      SUM(id.TOTAL_SKU) TOTAL_SKU ");
		builder.append(" from ");
		builder.append("      AT_RPT_BY_STAFF_IN_DAY id ");
		// substr keeps only the leading ten characters on both sides, so a RUN_DATE stored with a
		// time part after the date still matches a date given on its own.
		builder.append(" where substr(id.RUN_DATE,1,10) = substr( ?, 1,10) ");
		paramsLst.add(date);

		// Staff scope. An explicit staff filter replaces the user mapping entirely, and the shop
		// filter is then not applied. Without it, the subquery expands to all staff mapped to this
		// user, and only then can the shop filter narrow that set.
		if (!staffIdFilter.isEmpty()) {
			builder.append("     AND id.STAFF_ID = ? ");
			paramsLst.add(staffIdFilter);
		} else {
			builder.append("     AND id.STAFF_ID IN (SELECT STAFF_ID FROM MAP_USER_STAFF WHERE USER_ID = ? AND SPECIFIC_TYPE = 1) ");
			paramsLst.add(String.valueOf(staffId));
			if (!shopIdFilter.isEmpty()) {
				builder.append("     AND id.SHOP_ID = ? ");
				paramsLst.add(shopIdFilter);
			}
		}

		// Errors are logged and rethrown so the caller sees the failure. Closing happens in
		// finally inside its own try, so a failure while closing is only logged and does not
		// replace an exception already in flight.
		try {
			c = this.rawQuery(builder.toString(), paramsLst);
			if (c != null && c.moveToFirst()) {
				// With the single aggregate row this loop runs once; DashboardSummary reads the
				// columns it needs from the cursor itself.
				do {
					dashboardSummary.initDailyDataFromCursor(c);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.errorStackTrace("Error close Cursor", e);
				}
			}
		}

		// The category breakdown starts from PRODUCT_INFO and LEFT JOINs the day's per-category
		// sums. Every active type-1 category therefore appears even with no sales that day, in
		// which case its AMOUNT_APPROVED and TOTAL_ORDER are NULL in the cursor.
		StringBuilder categoryQuery = new StringBuilder();
		ArrayList<String> categoryParamsLst = new ArrayList<>();
		categoryQuery.append(" SELECT ");
		categoryQuery.append("     pi.PRODUCT_INFO_ID CAT_ID, ");
		categoryQuery.append("     pi.PRODUCT_INFO_NAME, ");
		categoryQuery.append("     cid.AMOUNT_APPROVED, ");
		categoryQuery.append("     cid.TOTAL_ORDER ");
		categoryQuery.append(" FROM ");
		categoryQuery.append("     PRODUCT_INFO pi ");
		categoryQuery.append(" LEFT JOIN ( ");
		categoryQuery.append("     SELECT ");
		categoryQuery.append("         CAT_ID, ");
		categoryQuery.append("         SUM(AMOUNT_APPROVED) AMOUNT_APPROVED, ");
		categoryQuery.append("         SUM(TOTAL_ORDER) TOTAL_ORDER ");
		categoryQuery.append(" FROM ");
		categoryQuery.append("     AT_RPT_BY_STAFF_CAT_IN_DAY ");
		categoryQuery.append(" WHERE ");
		categoryQuery.append("     substr(RUN_DATE,1,10) = substr(?,1,10) ");
		categoryParamsLst.add(date);
		// Same staff and shop scoping as the summary query, with each parameter appended right
		// after its placeholder so the positional order holds.
		if (!staffIdFilter.isEmpty()) {
			categoryQuery.append("     AND STAFF_ID = ? ");
			categoryParamsLst.add(staffIdFilter);
		} else {
			categoryQuery.append("     AND STAFF_ID IN (SELECT STAFF_ID  FROM MAP_USER_STAFF WHERE USER_ID = ? AND SPECIFIC_TYPE = 1) ");
			categoryParamsLst.add(String.valueOf(staffId));
			if (!shopIdFilter.isEmpty()) {
				categoryQuery.append("     AND SHOP_ID = ? ");
				categoryParamsLst.add(shopIdFilter);
			}
		}
		// Grouping inside the subquery gives one row per CAT_ID, so the join yields a single row
		// per category even when several staff contributed to it.
		categoryQuery.append(" GROUP BY CAT_ID ");
		categoryQuery.append(" ) cid on cid.CAT_ID = pi.PRODUCT_INFO_ID ");
		categoryQuery.append(" WHERE ");
		categoryQuery.append("     pi.STATUS = 1 ");
		categoryQuery.append("     AND pi.TYPE = 1 ");
		ArrayList<DashboardItem> reportByCategoryLst = new ArrayList<>();
		double totalAmountReport = 0;
		// The previous cursor is already closed; resetting c means that if rawQuery throws here,
		// the finally block does not try to close that stale cursor a second time.
		c = null;
		try {
			c = this.rawQuery(categoryQuery.toString(), categoryParamsLst);
			if (c != null && c.moveToFirst()) {
				do {
					DashboardItem item = new DashboardItem();
					item.setCatId(CursorUtils.getInt(c, CAT_ID));
					item.setCatName(CursorUtils.getString(c, PRODUCT_INFO_NAME));
					item.setTotalOrder(CursorUtils.getInt(c, TOTAL_ORDER));
					item.setAmountApproved(CursorUtils.getDouble(c, AMOUNT_APPROVED));
					// Running total of approved amount across all categories; it becomes the
					// numerator of the per-order average computed after the loop.
					totalAmountReport += item.getAmountApproved();
					reportByCategoryLst.add(item);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.errorStackTrace("Error close Cursor", e);
				}
			}
		}
		dashboardSummary.setCategoryList(reportByCategoryLst);
		// The divisor is the number of approved orders from the in-line, off-line and web
		// channels. Example: category amounts of 300 and 200 sum to 500; with 3, 1 and 1 orders
		// the divisor is 5, giving 100 per order. A zero divisor yields 0 instead of a double
		// division, which would produce NaN or infinity.
		double totalAmount = dashboardSummary.getTotalOrderApprovedInLine() + dashboardSummary.getTotalOrderApprovedOffLine() + dashboardSummary.getTotalOrderApprovedWeb();
		dashboardSummary.setAmountPerOrder(totalAmount != 0 ? (totalAmountReport / totalAmount) : 0);


		// Exception days are counted for the filtered shop if one was chosen, else for the user's
		// own shop. The cycle count uses the current clock time from new Date(), not INTENT_DATE,
		// and the two counts are then formatted into one ratio text.
		if (!shopIdFilter.isEmpty()) {
			dashboardSummary.setExceptionDaysInCycle(new ExceptionDayDao(this.database).countExceptionDaysInCycle(new Date(), shopIdFilter));
			dashboardSummary.setExceptionDaysInCurrent(new ExceptionDayDao(this.database).countExceptionDaysInCurrent(shopIdFilter));
			dashboardSummary.setExceptionDaysText(StringUtils.formatRatio(dashboardSummary.getExceptionDaysInCycle(), dashboardSummary.getExceptionDaysInCurrent()));
		} else {
			dashboardSummary.setExceptionDaysInCycle(new ExceptionDayDao(this.database).countExceptionDaysInCycle(new Date(), shopId));
			dashboardSummary.setExceptionDaysInCurrent(new ExceptionDayDao(this.database).countExceptionDaysInCurrent(shopId));
			dashboardSummary.setExceptionDaysText(StringUtils.formatRatio(dashboardSummary.getExceptionDaysInCycle(), dashboardSummary.getExceptionDaysInCurrent()));
		}

		return dashboardSummary;
	}

	/**
	 * Builds the summary for the cycle in cycleId: monthly totals, per-category amounts, the
	 * average approved amount per order, key-shop programs split into two lists by type, and
	 * exception-day figures. The summary and category queries scope staff and shop exactly as
	 * getDailyReport does; the program query treats the filters differently, as noted there.
	 */
	public DashboardSummary getMonthlyReport(Bundle bundle) throws Exception {
		String date = bundle.getString("INTENT_DATE");
		String cycleId = bundle.getString("cycleId");
		int staffId = GlobalInfo.getInstance().getProfile().getUserData().getId();
		String staffIdFilter = bundle.getString("nvbh_staff_id", "");
		String shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopId();
		String shopIdFilter = bundle.getString("shopId", "");
		// Index 0 is taken as the first day of the cycle and index 1 as the last day; the program
		// query uses both to keep programs whose validity overlaps the cycle.
		String[] cycleDates = DateUtils.getCycleDateRange(cycleId);
		String date_from = cycleDates[0];
		String date_to = cycleDates[1];
		DashboardSummary dashboardSummary = new DashboardSummary();
		Cursor c = null;
		StringBuilder builder = new StringBuilder();
		ArrayList<String> paramsLst = new ArrayList<>();
		// Like the daily summary this has no GROUP BY and returns a single row; the extra columns
		// carry the SKU, order and customer-with-order counts summed across the scoped staff.
		builder.append(" SELECT SUM(im.AMOUNT_PLAN) AMOUNT_PLAN, ");
		builder.append("      SUM(im.AMOUNT_APPROVED) AMOUNT_APPROVED, ");
		builder.append("      SUM(im.VISIT_CUSTOM_PLAN) VISIT_CUSTOM_PLAN, ");
		builder.append("      SUM(im.VISIT_CUSTOMER_APPROVED_IN_LINE) VISIT_CUSTOMER_APPROVED_IN_LINE, ");
		builder.append("      SUM(im.VISIT_CUSTOMER_APPROVED_OFF_LINE) VISIT_CUSTOMER_APPROVED_OFF_LINE, ");
		builder.append("      SUM(im.TOTAL_ORDER_APPROVED_IN_LINE) TOTAL_ORDER_APPROVED_IN_LINE, ");
		builder.append("      SUM(im.TOTAL_ORDER_APPROVED_OFF_LINE) TOTAL_ORDER_APPROVED_OFF_LINE, ");
		builder.append("      SUM(im.TOTAL_ORDER_APPROVED_WEB) TOTAL_ORDER_APPROVED_WEB, ");
		builder.append("      SUM(im.AMOUNT_AVG_PLAN) AMOUNT_AVG_PLAN, ");
		builder.append("      SUM(im.AMOUNT_AVG_APPROVED) AMOUNT_AVG_APPROVED, ");
		builder.append("      SUM(im.ASO) ASO, ");
		builder.append("      SUM(im.AMOUNT_AVG_PLAN) AMOUNT_AVG_PLAN, ");
		builder.append("      SUM(im.AMOUNT_AVG_APPROVED) AMOUNT_AVG_APPROVED, ");
		builder.append("      SUM(im.NUM_ORDER_N_SKU_PLAN) NUM_ORDER_N_SKU_PLAN, ");
		builder.append("      SUM(im.NUM_ORDER_N_SKU_APPROVED) NUM_ORDER_N_SKU_APPROVED, ");
		builder.append("      SUM(im.NUM_SKU_IN_ORDER_PLAN) NUM_SKU_IN_ORDER_PLAN, ");
		builder.append("      SUM(im.NUM_SKU_IN_ORDER_APPROVED) NUM_SKU_IN_ORDER_APPROVED, ");
		builder.append("      SUM(im.NUM_ORDER_PLAN) NUM_ORDER_PLAN, ");
		builder.append("      SUM(im.NUM_ORDER_APPROVED) NUM_ORDER_APPROVED, ");
		builder.append("      SUM(im.NUM_CUSTOMER_HAVE_ORDER_PLAN) NUM_CUSTOMER_HAVE_ORDER_PLAN, ");
		builder.append("      SUM(im.NUM_CUSTOMER_HAVE_ORDER_APPROVED) NUM_CUSTOMER_HAVE_ORDER_APPROVED, ");
		builder.append("      SUM(im.TOTAL_SKU) TOTAL_SKU ");
		builder.append(" from ");
		builder.append("      AT_RPT_BY_STAFF_IN_MONTH im ");
		// Months are matched by CYCLE_ID equality rather than by a date range, so cycleId must
		// have the same form the report table stores.
		builder.append(" where im.CYCLE_ID = ? ");
		paramsLst.add(cycleId);
		if (!staffIdFilter.isEmpty()) {
			builder.append("     AND im.STAFF_ID = ? ");
			paramsLst.add(staffIdFilter);
		} else {
			builder.append("     AND im.STAFF_ID IN (SELECT STAFF_ID  FROM MAP_USER_STAFF WHERE USER_ID = ? AND SPECIFIC_TYPE = 1) ");
			paramsLst.add(String.valueOf(staffId));

			if (!shopIdFilter.isEmpty()) {
				builder.append("     AND im.SHOP_ID = ? ");
				paramsLst.add(shopIdFilter);
			}
		}

		try {
			c = this.rawQuery(builder.toString(), paramsLst);
			if (c != null && c.moveToFirst()) {
				do {
					dashboardSummary.initMonthlyDataFromCursor(c);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.errorStackTrace("Error close Cursor", e);
				}
			}
		}

		// Same category breakdown as the daily report, but summed over the cycle's rows in
		// AT_RPT_BY_STAFF_CAT_IN_MONTH and grouped per CAT_ID.
		StringBuilder categoryMonthQuery = new StringBuilder();
		ArrayList<String> categoryMonthParamsLst = new ArrayList<>();
		categoryMonthQuery.append(" SELECT ");
		categoryMonthQuery.append("     pi.PRODUCT_INFO_ID CAT_ID, ");
		categoryMonthQuery.append("     pi.PRODUCT_INFO_NAME, ");
		categoryMonthQuery.append("     cim.AMOUNT_APPROVED, ");
		categoryMonthQuery.append("     cim.TOTAL_ORDER ");
		categoryMonthQuery.append(" FROM ");
		categoryMonthQuery.append("     PRODUCT_INFO pi ");
		categoryMonthQuery.append(" LEFT JOIN ( ");
		categoryMonthQuery.append("     SELECT ");
		categoryMonthQuery.append("         CAT_ID, ");
		categoryMonthQuery.append("         SUM(AMOUNT_APPROVED) AMOUNT_APPROVED, ");
		categoryMonthQuery.append("         SUM(TOTAL_ORDER) TOTAL_ORDER ");
		categoryMonthQuery.append(" FROM ");
		categoryMonthQuery.append("     AT_RPT_BY_STAFF_CAT_IN_MONTH ");
		categoryMonthQuery.append(" WHERE ");
		categoryMonthQuery.append("     CYCLE_ID = ? ");
		categoryMonthParamsLst.add(cycleId);
		if (!staffIdFilter.isEmpty()) {
			categoryMonthQuery.append("     AND STAFF_ID = ? ");
			categoryMonthParamsLst.add(staffIdFilter);
		} else {
			categoryMonthQuery.append("     AND STAFF_ID IN (SELECT STAFF_ID FROM MAP_USER_STAFF WHERE USER_ID = ? AND SPECIFIC_TYPE = 1) ");
			categoryMonthParamsLst.add(String.valueOf(staffId));
			if (!shopIdFilter.isEmpty()) {
				categoryMonthQuery.append("     AND SHOP_ID = ? ");
				categoryMonthParamsLst.add(shopIdFilter);
			}
		}
		categoryMonthQuery.append(" GROUP BY CAT_ID ");
		categoryMonthQuery.append(" ) cim ON cim.CAT_ID = pi.PRODUCT_INFO_ID ");
		categoryMonthQuery.append(" WHERE ");
		categoryMonthQuery.append("     pi.STATUS = 1 ");
		categoryMonthQuery.append("     AND pi.TYPE = 1 ");
		ArrayList<DashboardItem> reportByCategoryLst = new ArrayList<>();
		c = null;
		double totalAmountReport = 0;
		try {
			c = this.rawQuery(categoryMonthQuery.toString(), categoryMonthParamsLst);
			if (c != null && c.moveToFirst()) {
				do {
					DashboardItem item = new DashboardItem();
					item.setCatId(CursorUtils.getInt(c, CAT_ID));
					item.setCatName(CursorUtils.getString(c, PRODUCT_INFO_NAME));
					item.setTotalOrder(CursorUtils.getInt(c, TOTAL_ORDER));
					item.setAmountApproved(CursorUtils.getDouble(c, AMOUNT_APPROVED));
					totalAmountReport += item.getAmountApproved();
					reportByCategoryLst.add(item);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.errorStackTrace("Error close Cursor", e);
				}
			}
		}
		dashboardSummary.setCategoryList(reportByCategoryLst);

		// Same average as the daily report: the summed category approved amount divided by the
		// approved orders of all three channels, or 0 when there are none.
		double totalAmount = dashboardSummary.getTotalOrderApprovedInLine() + dashboardSummary.getTotalOrderApprovedOffLine() + dashboardSummary.getTotalOrderApprovedWeb();

		dashboardSummary.setAmountPerOrder(totalAmount != 0 ? (totalAmountReport / totalAmount) : 0);
		c = null;

		// Key-shop program query. The inner query selects programs valid in the cycle and mapped
		// to the chosen shop or one of its ancestors, and joins their report rows. The outer query
		// sums the customer counts per program, since the inner rows can repeat a program once per
		// report row.
		StringBuilder builderNew = new StringBuilder();
		ArrayList<String> paramsLstNew = new ArrayList<>();
		builderNew.append(" SELECT ")
				.append("     PROGRAM_ID, ")
				.append("     PROGRAM_NAME, ");
		// Without a staff filter the _FS columns are summed instead and aliased to the plain
		// names, so the mapping loop below reads the same column names in both cases.
		if(!staffIdFilter.isEmpty()) {
			builderNew.append("     SUM(TOTAL_CUSTOMER) TOTAL_CUSTOMER, ")
					.append("     SUM(TOTAL_CUSTOMER_REACH) TOTAL_CUSTOMER_REACH, ")
					.append("     SUM(TOTAL_CUSTOMER_NO_REACH) TOTAL_CUSTOMER_NO_REACH, ")
					.append("     SUM(TOTAL_CUSTOMER_NOT_RECEIVED_PRODUCT) TOTAL_CUSTOMER_NOT_RECEIVED_PRODUCT, ");
		} else {
			builderNew.append("     SUM(TOTAL_CUSTOMER_FS) TOTAL_CUSTOMER, ")
					.append("     SUM(TOTAL_CUSTOMER_REACH_FS) TOTAL_CUSTOMER_REACH, ")
					.append("     SUM(TOTAL_CUSTOMER_NO_REACH_FS) TOTAL_CUSTOMER_NO_REACH, ")
					.append("     SUM(TOTAL_CUSTOMER_NOT_RECEIVED_PRODUCT_FS) TOTAL_CUSTOMER_NOT_RECEIVED_PRODUCT, ");
		}
		// The recursive CTE sits inside the FROM subquery. It starts at the chosen shop and climbs
		// parent_shop_id until a shop has no parent. For shop A whose parent is B, whose parent is
		// C with none, shop_hierarchy holds A, B and C, so programs mapped to a parent shop also
		// apply.
		builderNew.append("     PROGRAM_TYPE ")
				.append(" FROM ( ")
				.append(" WITH RECURSIVE shop_hierarchy(shop_id) AS ( ")
				.append("     SELECT s1.shop_id ")
				.append("     FROM shop s1 ")
				.append("     WHERE s1.shop_id = ? ");
		// The shop parameter is added here, before cycleId, because this is the first placeholder
		// in the text; the SELECT list before it contains none.
		if(!shopIdFilter.isEmpty()) {
			paramsLstNew.add(shopIdFilter);
		} else {
			paramsLstNew.add(shopId);
		}
		builderNew.append("     UNION ALL ")
				.append("     SELECT s2.parent_shop_id ")
				.append("     FROM shop s2 ")
				.append("     JOIN shop_hierarchy sh ON s2.shop_id = sh.shop_id ")
				.append("     WHERE s2.parent_shop_id IS NOT NULL ")
				.append(" ) ")
				.append(" SELECT DISTINCT ")
				.append("     ks.KS_ID PROGRAM_ID, ")
				.append("     ks.NAME PROGRAM_NAME, ");
		if(!staffIdFilter.isEmpty()) {
			builderNew.append("     ksim.TOTAL_CUSTOMER, ")
					.append("     ksim.TOTAL_CUSTOMER_REACH, ")
					.append("     ksim.TOTAL_CUSTOMER_NO_REACH, ")
					.append("     ksim.TOTAL_CUSTOMER_NOT_RECEIVED_PRODUCT, ");
		} else {
			builderNew.append("     ksim.TOTAL_CUSTOMER_FS, ")
					.append("     ksim.TOTAL_CUSTOMER_REACH_FS, ")
					.append("     ksim.TOTAL_CUSTOMER_NO_REACH_FS, ")
					.append("     ksim.TOTAL_CUSTOMER_NOT_RECEIVED_PRODUCT_FS, ");
		}
		builderNew.append("     ks.CUSTOMER_SALE_TYPE PROGRAM_TYPE ")
				.append(" FROM ")
				.append("     KS ks ")
				.append(" LEFT JOIN KS_SHOP_MAP kss ON ks.KS_ID = kss.KS_ID ")
				.append(" LEFT JOIN (");
		// Report rows are filtered by cycle, and by staff and shop when those filters are set.
		// Unlike the summary queries, the shop filter here applies even alongside a staff filter.
		// With no staff filter, the rows of every staff for a program are summed by the outer
		// GROUP BY.
		builderNew.append("     SELECT * ")
				.append("     FROM AT_RPT_BY_STAFF_KEY_SHOP_IN_MONTH ")
				.append("     where CYCLE_ID = ? ");
		paramsLstNew.add(cycleId);
		if(!staffIdFilter.isEmpty()) {
			builderNew.append(" AND STAFF_ID = ? ");
			paramsLstNew.add(staffIdFilter);
		}
		if (!shopIdFilter.isEmpty()) {
			builderNew.append("     AND SHOP_ID = ? ");
			paramsLstNew.add(shopIdFilter);
		}
		builderNew.append(" ) ksim ON ksim.PROGRAM_ID = ks.KS_ID ");
		// The staff mapping is joined only when the report is filtered by staff, because only that
		// branch's visibility condition below references ksm.
		if(!staffIdFilter.isEmpty()) {
			builderNew.append(" LEFT JOIN KS_STAFF_MAP ksm ON ks.KS_ID = ksm.KS_ID AND ksm.STATUS = 1 ");
		}
		// Overlap test: a program qualifies if it starts on or before the cycle's last day and
		// either has no end date or ends on or after the cycle's first day. That is why date_to is
		// bound before date_from.
		builderNew.append(" WHERE substr(ks.FROM_DATE,1,10) <= substr(?,1,10) ");
		paramsLstNew.add(date_to);
		builderNew.append("     AND (ks.TO_DATE IS NULL OR substr(ks.TO_DATE,1,10) >= substr(?,1,10)) ");
		paramsLstNew.add(date_from);
		// A program needs an active shop mapping whose shop lies in the hierarchy. A program
		// without any KS_SHOP_MAP row leaves the kss columns NULL and fails these conditions.
		builderNew.append("     AND ks.STATUS = 1 ")
				.append("     AND kss.STATUS = 1 ")
				.append("     AND kss.SHOP_ID IN (SELECT shop_id FROM shop_hierarchy) ");
		if(!staffIdFilter.isEmpty()) {
			// For a staff-filtered report, a program with no active staff mapping is kept through
			// its shop mapping. A program with staff mappings is kept only on the row whose mapped
			// staff equals the filter. This adds the last placeholder, after the two dates.
			builderNew.append("     AND ((ksm.STAFF_ID IS NULL AND kss.SHOP_ID IN (SELECT shop_id FROM shop_hierarchy)) OR (ksm.STAFF_ID IS NOT NULL AND ksm.STAFF_ID = ?)) ");
			paramsLstNew.add(staffIdFilter);
		}
		builderNew.append(" ) ");
		// Collapses the inner rows to one per program so the sums add up its report rows, then
		// sorts by name without regard to case through LOWER.
		builderNew.append(" GROUP BY PROGRAM_ID, PROGRAM_NAME, PROGRAM_TYPE ")
				.append(" ORDER BY LOWER(PROGRAM_NAME) ");


		ArrayList<DashboardProgramItem> reportNormalLst = new ArrayList<>();
		ArrayList<DashboardProgramItem> reportOtherLst = new ArrayList<>();
		try {
			c = this.rawQuery(builderNew.toString(), paramsLstNew);
			if (c != null && c.moveToFirst()) {
				do {
					DashboardProgramItem item = new DashboardProgramItem();
					item.setProgramId(CursorUtils.getInt(c, PROGRAM_ID));
					item.setProgramName(CursorUtils.getString(c, PROGRAM_NAME));
					item.setTotalCustomer(CursorUtils.getInt(c, TOTAL_CUSTOMER));
					item.setTotalCustomerReach(CursorUtils.getInt(c, TOTAL_CUSTOMER_REACH));
					item.setTotalCustomerNoReach(CursorUtils.getInt(c, TOTAL_CUSTOMER_NO_REACH));
					item.setTotalCustomerNotReceivedProduct(CursorUtils.getInt(c, TOTAL_CUSTOMER_NOT_RECEIVED_PRODUCT));
					item.setProgramType(CursorUtils.getInt(c, PROGRAM_TYPE));
					// PROGRAM_TYPE 1 goes to the normal list and 2 to the other list; rows with
					// any other value are read but kept in neither list.
					if (item.getProgramType() == 1) {
						reportNormalLst.add(item);
					}
					if (item.getProgramType() == 2) {
						reportOtherLst.add(item);
					}

				} while (c.moveToNext());
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.errorStackTrace("Error close Cursor", e);
				}
			}
		}

		dashboardSummary.setNormalProgramList(reportNormalLst);
		dashboardSummary.setOtherProgramList(reportOtherLst);

		// Same exception-day logic as the daily report: the filtered shop if given, else the
		// user's shop, evaluated at the current clock time.
		if(!shopIdFilter.isEmpty()) {
			dashboardSummary.setExceptionDaysInCycle(new ExceptionDayDao(this.database).countExceptionDaysInCycle(new Date(), shopIdFilter));
			dashboardSummary.setExceptionDaysInCurrent(new ExceptionDayDao(this.database).countExceptionDaysInCurrent(shopIdFilter));
			dashboardSummary.setExceptionDaysText(StringUtils.formatRatio(dashboardSummary.getExceptionDaysInCycle(), dashboardSummary.getExceptionDaysInCurrent()));
		} else {
			dashboardSummary.setExceptionDaysInCycle(new ExceptionDayDao(this.database).countExceptionDaysInCycle(new Date(), shopId));
			dashboardSummary.setExceptionDaysInCurrent(new ExceptionDayDao(this.database).countExceptionDaysInCurrent(shopId));
			dashboardSummary.setExceptionDaysText(StringUtils.formatRatio(dashboardSummary.getExceptionDaysInCycle(), dashboardSummary.getExceptionDaysInCurrent()));
		}

		return dashboardSummary;
	}

	/**
	 * Builds the daily view for the logged-in staff alone: the staff's own row of
	 * AT_RPT_BY_STAFF_IN_DAY, per-category rows for that day, a per-sub-category comparison of the
	 * cycle's KPI 3 target with the day's amounts, and exception-day figures. It reads no staff or
	 * shop filter from the Bundle and uses the user's id and shop from GlobalInfo throughout.
	 */
	public DashboardSummary getDailyStaffDetail(Bundle bundle) throws Exception {
		String date = bundle.getString("INTENT_DATE");
		// The cycle id is derived from INTENT_DATE using the pattern yyyy-MM-dd; only the
		// sub-category target lookup below uses it.
		String cycleId = StringUtils.getCycleId(date, "yyyy-MM-dd");
		int staffId = GlobalInfo.getInstance().getProfile().getUserData().getId();
		String shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopId();
		DashboardSummary dashboardSummary = new DashboardSummary();
		Cursor c = null;
		StringBuilder builder = new StringBuilder();
		ArrayList<String> paramsLst = new ArrayList<>();
		// Plain columns with no SUM. If the staff has several rows for the day, each row is passed
		// to initDailyDataFromCursor in turn, so the outcome depends on how that method handles
		// repeated calls.
		builder.append(" SELECT id.AMOUNT_PLAN, ")
				.append("      id.AMOUNT_APPROVED, ")
				.append("      id.VISIT_CUSTOM_PLAN, ")
				.append("      id.VISIT_CUSTOMER_APPROVED_IN_LINE, ")
				.append("      id.VISIT_CUSTOMER_APPROVED_OFF_LINE, ")
				.append("      id.TOTAL_ORDER_APPROVED_IN_LINE, ")
				.append("      id.TOTAL_ORDER_APPROVED_OFF_LINE, ")
				.append("      id.TOTAL_ORDER_APPROVED_WEB, ")
				.append("      id.AMOUNT_AVG_PLAN, ")
				.append("      id.AMOUNT_AVG_APPROVED ")
				.append(" from ")
				.append("      AT_RPT_BY_STAFF_IN_DAY id ")
				.append(" where substr(id.RUN_DATE,1,10) = substr( ?, 1,10) ");
		paramsLst.add(date);

		builder.append(" AND id.STAFF_ID = ? ");
		paramsLst.add(String.valueOf(staffId));

		try {
			c = this.rawQuery(builder.toString(), paramsLst);
			if (c != null && c.moveToFirst()) {
				do {
					dashboardSummary.initDailyDataFromCursor(c);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.errorStackTrace("Error close Cursor", e);
				}
			}
		}

		StringBuilder categoryQuery = new StringBuilder();
		ArrayList<String> categoryParamsLst = new ArrayList<>();
		// The category rows are not grouped here, so several report rows for one category would
		// produce several items. No running total is kept, and this method sets no
		// amount-per-order value.
		categoryQuery.append(" SELECT ")
				.append("     pi.PRODUCT_INFO_ID CAT_ID, ")
				.append("     pi.PRODUCT_INFO_NAME, ")
				.append("     cid.AMOUNT_APPROVED, ")
				.append("     cid.TOTAL_ORDER ")
				.append(" FROM ")
				.append("     PRODUCT_INFO pi ")
				.append(" LEFT JOIN ( ")
				.append("     SELECT ")
				.append("         CAT_ID, ")
				.append("         AMOUNT_APPROVED, ")
				.append("         TOTAL_ORDER ")
				.append(" FROM ")
				.append("     AT_RPT_BY_STAFF_CAT_IN_DAY ")
				.append(" WHERE ")
				.append("     substr(RUN_DATE,1,10) = substr(?,1,10) ");
		categoryParamsLst.add(date);
		categoryQuery.append("     AND STAFF_ID = ? ");
		categoryParamsLst.add(String.valueOf(staffId));
		categoryQuery.append(" ) cid on cid.CAT_ID = pi.PRODUCT_INFO_ID ")
				.append(" WHERE ")
				.append("     pi.STATUS = 1 ")
				.append("     AND pi.TYPE = 1 ");
		ArrayList<DashboardItem> reportByCategoryLst = new ArrayList<>();
		c = null;
		try {
			c = this.rawQuery(categoryQuery.toString(), categoryParamsLst);
			if (c != null && c.moveToFirst()) {
				do {
					DashboardItem item = new DashboardItem();
					item.setCatId(CursorUtils.getInt(c, CAT_ID));
					item.setCatName(CursorUtils.getString(c, PRODUCT_INFO_NAME));
					item.setTotalOrder(CursorUtils.getInt(c, TOTAL_ORDER));
					item.setAmountApproved(CursorUtils.getDouble(c, AMOUNT_APPROVED));
					reportByCategoryLst.add(item);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.errorStackTrace("Error close Cursor", e);
				}
			}
		}
		dashboardSummary.setCategoryList(reportByCategoryLst);
		// Lấy sản lượng theo ngành hàng
		StringBuilder subCategoryQuery = new StringBuilder();
		ArrayList<String> subCategoryParamsLst = new ArrayList<>();
		// The list starts from active type-2 PRODUCT_INFO rows that appear as to_object_id in
		// PRODUCT_INFO_MAP with object_type 12. Each such sub-category is listed whether or not it
		// has a target or sales; one with neither carries NULL KPI and amount values. The rows are
		// ordered by name.
		subCategoryQuery.append(" SELECT ")
				.append("     pi.PRODUCT_INFO_ID SUB_CAT_ID, ")
				.append("     pi.PRODUCT_INFO_NAME, ")
				.append("     tb02.KPI_3_PLAN KPI_3_PLAN, ")
				.append("     tb02.AMOUNT_APPROVED AMOUNT_APPROVED, ")
				.append("     tb02.AMOUNT_PLAN AMOUNT_PLAN ")
				.append(" FROM ")
				.append("     PRODUCT_INFO pi ")
				.append(" LEFT JOIN ( ")
				.append("     SELECT ")
				.append("         atk.SUB_CAT_ID SUB_CAT_ID, ")
				.append("         SUM(atk.KPI_3_PLAN) KPI_3_PLAN, ")
				.append("         tb01.AMOUNT_APPROVED AMOUNT_APPROVED, ")
				.append("         tb01.AMOUNT_PLAN AMOUNT_PLAN ")
				.append("     FROM ")
				.append("         AT_TARGET_KPI atk ")
				.append("     LEFT JOIN ( ")
				.append("         SELECT ")
				.append("             pid.SUB_CAT_ID, ")
				.append("             SUM(pid.AMOUNT_APPROVED) AMOUNT_APPROVED, ")
				.append("             SUM(pid.AMOUNT_PLAN) AMOUNT_PLAN ")
				.append("         FROM ")
				.append("             AT_RPT_BY_STAFF_PRODUCT_IN_DAY pid ")
				.append("         WHERE ")
				.append("             substr(pid.RUN_DATE,1,10) = substr(?,1,10) ");
		// tb01 holds this staff's product-level amounts for the day, summed per SUB_CAT_ID.
		subCategoryParamsLst.add(date);
		subCategoryQuery.append("             AND pid.STAFF_ID = ? ");
		subCategoryParamsLst.add(String.valueOf(staffId));
		// tb02 sums KPI_3_PLAN over the cycle's target rows for this staff per SUB_CAT_ID. The
		// tb01 amounts stay outside any aggregate, which SQLite accepts; since tb01 has at most
		// one row per SUB_CAT_ID, each group carries a single value. The parameter order is date,
		// staff, cycle, staff.
		subCategoryQuery.append("         GROUP BY SUB_CAT_ID ) tb01 ")
				.append("     ON tb01.SUB_CAT_ID = atk.SUB_CAT_ID ")
				.append("     WHERE ")
				.append("         atk.CYCLE_ID = ? ");
		subCategoryParamsLst.add(cycleId);

		subCategoryQuery.append("         AND atk.STAFF_ID = ? ");
		subCategoryParamsLst.add(String.valueOf(staffId));

		// Target rows lacking a sub-category or a KPI 3 plan are dropped before grouping, so they
		// add nothing to the sums.
		subCategoryQuery.append("         AND atk.SUB_CAT_ID IS NOT NULL ")
				.append("         AND atk.KPI_3_PLAN IS NOT NULL ")
				.append("     GROUP BY atk.SUB_CAT_ID ")
				.append(" ) tb02 on tb02.SUB_CAT_ID = pi.PRODUCT_INFO_ID ")
				.append(" WHERE ")
				.append("     pi.TYPE = 2 ")
				.append("     AND pi.STATUS = 1 ")
				.append("     AND pi.PRODUCT_INFO_ID in ( ")
				.append("         SELECT to_object_id ")
				.append("         FROM PRODUCT_INFO_MAP ")
				.append("         WHERE object_type = 12 ")
				.append("     ) ")
				.append(" ORDER BY pi.PRODUCT_INFO_NAME ");
		c = null;
		ArrayList<DashboardItem> reportBySubCategoryLst = new ArrayList<>();
		try {
			c = this.rawQuery(subCategoryQuery.toString(), subCategoryParamsLst);
			if (c != null && c.moveToFirst()) {
				do {
					DashboardItem item = new DashboardItem();
					item.setSubCatId(CursorUtils.getInt(c, SUB_CAT_ID));
					item.setSubCatName(CursorUtils.getString(c, PRODUCT_INFO_NAME));
					item.setKpi3Plan(CursorUtils.getDouble(c, KPI_3_PLAN));
					item.setAmountPlan(CursorUtils.getDouble(c, AMOUNT_PLAN));
					item.setAmountApproved(CursorUtils.getDouble(c, AMOUNT_APPROVED));
					reportBySubCategoryLst.add(item);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.errorStackTrace("Error close Cursor", e);
				}
			}
		}
		dashboardSummary.setSubCategoryList(reportBySubCategoryLst);
		// Exception days are always counted for the user's own shop here, at the current clock
		// time.
		dashboardSummary.setExceptionDaysInCycle(new ExceptionDayDao(this.database).countExceptionDaysInCycle(new Date(), shopId));
		dashboardSummary.setExceptionDaysInCurrent(new ExceptionDayDao(this.database).countExceptionDaysInCurrent(shopId));
		dashboardSummary.setExceptionDaysText(StringUtils.formatRatio(dashboardSummary.getExceptionDaysInCycle(), dashboardSummary.getExceptionDaysInCurrent()));
		return dashboardSummary;
	}


	/**
	 * Builds the monthly view for the logged-in staff in cycleId: the staff's totals with SKU
	 * configuration, per-category rows, focus products, a per-sub-category KPI 3 comparison,
	 * key-shop programs split by type, KPI 5 targets per sub-category, and exception-day figures.
	 * Each query is scoped to the user's id and shop from GlobalInfo.
	 */
	public DashboardSummary getMonthlyStaffDetail(Bundle bundle) throws Exception {
		String cycleId = bundle.getString("cycleId");
		int staffId = GlobalInfo.getInstance().getProfile().getUserData().getId();
		String shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopId();
		// The first and last days of the cycle, used by the validity checks of the focus-program
		// and key-shop queries.
		String[] cycleDates = DateUtils.getCycleDateRange(cycleId);
		String date_from = cycleDates[0];
		String date_to = cycleDates[1];
		DashboardSummary dashboardSummary = new DashboardSummary();
		Cursor c = null;
		StringBuilder builder = new StringBuilder();
		ArrayList<String> paramsLst = new ArrayList<>();
		// The inner JOIN on STAFF means no summary row comes back when the staff is absent from
		// STAFF. The SKU configuration is matched through the staff's SALE_TYPE_CODE for this
		// cycle and shop. When none joins, IFNULL turns SKU_5 and SKU_8 into -1, which sets a
		// missing configuration apart from a stored 0.
		builder.append(" SELECT im.AMOUNT_PLAN, ")
				.append("      im.AMOUNT_APPROVED, ")
				.append("      im.VISIT_CUSTOM_PLAN, ")
				.append("      im.VISIT_CUSTOMER_APPROVED_IN_LINE, ")
				.append("      im.VISIT_CUSTOMER_APPROVED_OFF_LINE, ")
				.append("      im.TOTAL_ORDER_APPROVED_IN_LINE, ")
				.append("      im.TOTAL_ORDER_APPROVED_OFF_LINE, ")
				.append("      im.TOTAL_ORDER_APPROVED_WEB, ")
				.append("      im.AMOUNT_AVG_PLAN, ")
				.append("      im.AMOUNT_AVG_APPROVED, ")
				.append("      im.ASO, ")
				.append("      im.AMOUNT_AVG_PLAN, ")
				.append("      im.AMOUNT_AVG_APPROVED, ")
				.append("      im.NUM_ORDER_N_SKU_PLAN, ")
				.append("      im.NUM_ORDER_N_SKU_APPROVED, ")
				.append("      im.NUM_SKU_IN_ORDER_PLAN, ")
				.append("      im.NUM_SKU_IN_ORDER_APPROVED, ")
				.append("      im.NUM_ORDER_PLAN, ")
				.append("      im.NUM_ORDER_APPROVED, ")
				.append("      im.NUM_CUSTOMER_HAVE_ORDER_PLAN, ")
				.append("      im.NUM_CUSTOMER_HAVE_ORDER_APPROVED, ")
				.append("      im.FOCUS_ASO, ")
				.append("      IFNULL(tb01.SKU_5,-1) SKU_5, ")
				.append("      IFNULL(tb01.SKU_8,-1) SKU_8 ")
				.append(" from ")
				.append("      AT_RPT_BY_STAFF_IN_MONTH im ")
				.append(" JOIN STAFF s ON s.STAFF_ID = im.STAFF_ID ")
				.append(" LEFT JOIN ( ")
				.append("     SELECT * ")
				.append("     FROM AT_SKU_CONFIG  ")
				.append("     WHERE CYCLE_ID = ?   ");
		// Placeholders run in this order: configuration cycle, configuration shop, report cycle,
		// staff.
		paramsLst.add(cycleId);
		builder.append("     AND SHOP_ID = ?   ");
		paramsLst.add(shopId);
		builder.append(" ) tb01 ON tb01.STAFF_TYPE_CODE = s.SALE_TYPE_CODE ");
		builder.append(" WHERE im.CYCLE_ID = ? ");
		paramsLst.add(cycleId);

		builder.append(" AND im.STAFF_ID = ? ");
		paramsLst.add(String.valueOf(staffId));

		try {
			c = this.rawQuery(builder.toString(), paramsLst);
			if (c != null && c.moveToFirst()) {
				do {
					dashboardSummary.initMonthlyDataFromCursor(c);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.errorStackTrace("Error close Cursor", e);
				}
			}
		}
		// As in getDailyStaffDetail, the category rows are not grouped, and no amount-per-order
		// value is computed here.
		StringBuilder categoryMonthQuery = new StringBuilder();
		ArrayList<String> categoryMonthParamsLst = new ArrayList<>();
		categoryMonthQuery.append(" SELECT ")
				.append("     pi.PRODUCT_INFO_ID CAT_ID, ")
				.append("     pi.PRODUCT_INFO_NAME, ")
				.append("     cim.AMOUNT_APPROVED, ")
				.append("     cim.TOTAL_ORDER ")
				.append(" FROM ")
				.append("     PRODUCT_INFO pi ")
				.append(" LEFT JOIN ( ")
				.append("     SELECT ")
				.append("         CAT_ID, ")
				.append("         AMOUNT_APPROVED, ")
				.append("         TOTAL_ORDER ")
				.append(" FROM ")
				.append("     AT_RPT_BY_STAFF_CAT_IN_MONTH ")
				.append(" WHERE ")
				.append("     CYCLE_ID = ? ");
		categoryMonthParamsLst.add(cycleId);
		categoryMonthQuery.append("     AND STAFF_ID = ? ");
		categoryMonthParamsLst.add(String.valueOf(staffId));
		categoryMonthQuery.append(" ) cim ON cim.CAT_ID = pi.PRODUCT_INFO_ID ")
				.append(" WHERE ")
				.append("     pi.STATUS = 1 ")
				.append("     AND pi.TYPE = 1 ");
		ArrayList<DashboardItem> reportByCategoryLst = new ArrayList<>();
		c = null;
		try {
			c = this.rawQuery(categoryMonthQuery.toString(), categoryMonthParamsLst);
			if (c != null && c.moveToFirst()) {
				do {
					DashboardItem item = new DashboardItem();
					item.setCatId(CursorUtils.getInt(c, CAT_ID));
					item.setCatName(CursorUtils.getString(c, PRODUCT_INFO_NAME));
					item.setTotalOrder(CursorUtils.getInt(c, TOTAL_ORDER));
					item.setAmountApproved(CursorUtils.getDouble(c, AMOUNT_APPROVED));
					reportByCategoryLst.add(item);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.errorStackTrace("Error close Cursor", e);
				}
			}
		}
		dashboardSummary.setCategoryList(reportByCategoryLst);
		StringBuilder focusProductQuery = new StringBuilder();
		ArrayList<String> focusProductParamsLst = new ArrayList<>();
		// The inner query collects distinct product and sale-type pairs from active focus programs
		// valid in the cycle. Their channel and shop mappings must be active, and the shop must be
		// the user's shop or one of its ancestors. The outer query then adds the product name and
		// this staff's monthly plan and approved amounts.
		focusProductQuery.append(" SELECT DISTINCT ")
				.append("     focus.PRODUCT_ID PRODUCT_ID, ")
				.append("     p2.PRODUCT_NAME PRODUCT_NAME, ")
				.append("     pim.AMOUNT_PLAN AMOUNT_PLAN, ")
				.append("     pim.AMOUNT_APPROVED AMOUNT_APPROVED ")
				.append(" FROM ")
				.append("     ( ")
				.append("     SELECT DISTINCT ")
				.append("          pcp.PRODUCT_ID, ")
				.append("          pc.SALE_TYPE_CODE ")
				.append("     FROM ")
				.append("         FOCUS_PROGRAM p ")
				.append("     LEFT JOIN FOCUS_CHANNEL_MAP pc ON ")
				.append("         p.FOCUS_PROGRAM_ID = pc.FOCUS_PROGRAM_ID ")
				.append("     LEFT JOIN FOCUS_CHANNEL_MAP_PRODUCT pcp ON ")
				.append("         pcp.FOCUS_CHANNEL_MAP_ID = pc.FOCUS_CHANNEL_MAP_ID ")
				.append("     LEFT JOIN FOCUS_SHOP_MAP ps ON ")
				.append("         ps.FOCUS_PROGRAM_ID = p.FOCUS_PROGRAM_ID ")
				.append("     WHERE ")
				.append("         substr(p.FROM_DATE,1,10) <= substr(?,1,10) ");
		// Same overlap test as the key-shop queries, with date_to bound before date_from.
		focusProductParamsLst.add(date_to);
		focusProductQuery.append("         AND (p.TO_DATE IS NULL OR substr(p.TO_DATE,1,10) >= substr(?,1,10)) ");
		focusProductParamsLst.add(date_from);
		focusProductQuery.append("         AND pcp.PRODUCT_ID IS NOT NULL ")
				.append("         AND ps.STATUS = 1 ")
				.append("         AND pc.STATUS = 1 ")
				.append("         AND p.STATUS in (1) ")
				.append("         AND ps.SHOP_ID in ( ")
				.append("             WITH RECURSIVE shop_hierarchy AS ( ")
				.append("                 SELECT shop_id ")
				.append("                 FROM shop ")
				.append("                 WHERE shop_id = ? ");
		// This recursive CTE lives inside the IN list and climbs from the user's shop through its
		// parents, giving the same ancestor set as the key-shop queries.
		focusProductParamsLst.add(shopId);

		focusProductQuery.append("                 UNION ALL ")
				.append("                 SELECT s.parent_shop_id ")
				.append("                 FROM shop s ")
				.append("                 JOIN shop_hierarchy sh ON s.shop_id = sh.shop_id ")
				.append("                 WHERE s.parent_shop_id IS NOT NULL ")
				.append("             ) SELECT shop_id FROM shop_hierarchy ")
				.append("         ) ")
				.append("     ) focus ")
				.append(" LEFT JOIN PRODUCT p2 ON ")
				.append("     p2.PRODUCT_ID = focus.PRODUCT_ID ")
				.append(" LEFT JOIN ( ")
				.append("     SELECT ")
				.append("         * ")
				.append("     FROM ")
				.append("         AT_RPT_BY_STAFF_PRODUCT_IN_MONTH ")
				.append("     WHERE ")
				.append("         STAFF_ID = ? ");
		// The full parameter order for this query is date_to, date_from, shop, staff, cycle,
		// staff.
		focusProductParamsLst.add(String.valueOf(staffId));
		focusProductQuery.append("         AND CYCLE_ID = ? ");
		focusProductParamsLst.add(cycleId);

		// Joining STAFF on the focus row's SALE_TYPE_CODE keeps only products assigned to the
		// channel of this staff's sale type. A product with no monthly report row still appears,
		// with NULL amounts from the LEFT JOIN.
		focusProductQuery.append(" ) pim ON pim.PRODUCT_ID = focus.PRODUCT_ID ")
				.append(" JOIN STAFF s ON S.SALE_TYPE_CODE = focus.SALE_TYPE_CODE AND s.STAFF_ID = ? ");
		focusProductParamsLst.add(String.valueOf(staffId));

		ArrayList<DashboardItem> reportFocusProductLst = new ArrayList<>();
		c = null;
		try {
			c = this.rawQuery(focusProductQuery.toString(), focusProductParamsLst);
			if (c != null && c.moveToFirst()) {
				do {
					DashboardItem item = new DashboardItem();
					item.setProductId(CursorUtils.getInt(c, PRODUCT_ID));
					item.setProductName(CursorUtils.getString(c, PRODUCT_NAME));
					item.setAmountPlan(CursorUtils.getDouble(c, AMOUNT_PLAN));
					item.setAmountApproved(CursorUtils.getDouble(c, AMOUNT_APPROVED));
					reportFocusProductLst.add(item);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.errorStackTrace("Error close Cursor", e);
				}
			}
		}
		dashboardSummary.setFocusProductList(reportFocusProductLst);
		// Lấy sản lượng theo ngành hàng
		StringBuilder subCategoryQuery = new StringBuilder();
		ArrayList<String> subCategoryParamsLst = new ArrayList<>();
		// Same sub-category comparison as the daily detail, but the amounts come from the monthly
		// product table. The cycle id is therefore bound twice, once for the amounts and once for
		// the targets.
		subCategoryQuery.append(" SELECT ")
				.append("     pi.PRODUCT_INFO_ID SUB_CAT_ID, ")
				.append("     pi.PRODUCT_INFO_NAME, ")
				.append("     tb02.KPI_3_PLAN KPI_3_PLAN, ")
				.append("     tb02.AMOUNT_APPROVED AMOUNT_APPROVED, ")
				.append("     tb02.AMOUNT_PLAN AMOUNT_PLAN ")
				.append(" FROM ")
				.append("     PRODUCT_INFO pi ")
				.append(" LEFT JOIN ( ")
				.append("     SELECT ")
				.append("         atk.SUB_CAT_ID SUB_CAT_ID, ")
				.append("         SUM(atk.KPI_3_PLAN) KPI_3_PLAN, ")
				.append("         tb01.AMOUNT_APPROVED AMOUNT_APPROVED, ")
				.append("         tb01.AMOUNT_PLAN AMOUNT_PLAN ")
				.append("     FROM ")
				.append("         AT_TARGET_KPI atk ")
				.append("     LEFT JOIN ( ")
				.append("         SELECT ")
				.append("             pim.SUB_CAT_ID, ")
				.append("             SUM(pim.AMOUNT_APPROVED) AMOUNT_APPROVED, ")
				.append("             SUM(pim.AMOUNT_PLAN) AMOUNT_PLAN ")
				.append("         FROM ")
				.append("             AT_RPT_BY_STAFF_PRODUCT_IN_MONTH pim ")
				.append("         WHERE ")
				.append("             pim.CYCLE_ID = ? ");
		subCategoryParamsLst.add(cycleId);
		subCategoryQuery.append("             AND pim.STAFF_ID = ? ");
		subCategoryParamsLst.add(String.valueOf(staffId));
		subCategoryQuery.append("         GROUP BY SUB_CAT_ID ") // lấy sản lượng theo tháng theo sub_cat_id
				.append("     ) tb01 ON tb01.SUB_CAT_ID = atk.SUB_CAT_ID ")
				.append("     WHERE ")
				.append("         atk.CYCLE_ID = ? ");
		subCategoryParamsLst.add(cycleId);

		subCategoryQuery.append("         AND atk.STAFF_ID = ? ");
		subCategoryParamsLst.add(String.valueOf(staffId));

		subCategoryQuery.append("         AND atk.SUB_CAT_ID IS NOT NULL ")
				.append("         AND atk.KPI_3_PLAN IS NOT NULL ")
				.append("     GROUP BY atk.SUB_CAT_ID ")
				.append(" ) tb02 on tb02.SUB_CAT_ID = pi.PRODUCT_INFO_ID ")
				.append(" WHERE ")
				.append("     pi.TYPE = 2 ")
				.append("     AND pi.STATUS = 1 ")
				.append("     AND pi.PRODUCT_INFO_ID in ( ")
				.append("         SELECT to_object_id ")
				.append("         FROM PRODUCT_INFO_MAP ")
				.append("         WHERE object_type = 12 ")
				.append("     ) ")
				.append(" ORDER BY pi.PRODUCT_INFO_NAME ");
		c = null;
		ArrayList<DashboardItem> reportBySubCategoryLst = new ArrayList<>();
		try {
			c = this.rawQuery(subCategoryQuery.toString(), subCategoryParamsLst);
			if (c != null && c.moveToFirst()) {
				do {
					DashboardItem item = new DashboardItem();
					item.setSubCatId(CursorUtils.getInt(c, SUB_CAT_ID));
					item.setSubCatName(CursorUtils.getString(c, PRODUCT_INFO_NAME));
					item.setKpi3Plan(CursorUtils.getDouble(c, KPI_3_PLAN));
					item.setAmountPlan(CursorUtils.getDouble(c, AMOUNT_PLAN));
					item.setAmountApproved(CursorUtils.getDouble(c, AMOUNT_APPROVED));
					reportBySubCategoryLst.add(item);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.errorStackTrace("Error close Cursor", e);
				}
			}
		}
		dashboardSummary.setSubCategoryList(reportBySubCategoryLst);
		// Lấy chương trình trọng tâm
		StringBuilder builderNew = new StringBuilder();
		ArrayList<String> paramsLstNew = new ArrayList<>();
		// Here the recursive CTE comes first at the top level, so the shop parameter leads the
		// list. The program query is wrapped in SELECT * so that ORDER BY applies to its distinct
		// rows.
		builderNew.append(" WITH RECURSIVE shop_hierarchy(shop_id) AS ( ")
				.append("     SELECT s1.shop_id ")
				.append("     FROM shop s1 ")
				.append("     WHERE s1.shop_id = ? ");
		paramsLstNew.add(shopId);
		builderNew.append("     UNION ALL ")
				.append("     SELECT s2.parent_shop_id ")
				.append("     FROM shop s2 ")
				.append("     JOIN shop_hierarchy sh ON s2.shop_id = sh.shop_id ")
				.append("     WHERE s2.parent_shop_id IS NOT NULL ")
				.append(" ) ")
				.append(" SELECT * FROM ( SELECT DISTINCT ")
				.append("     ks.KS_ID PROGRAM_ID, ")
				.append("     ks.NAME PROGRAM_NAME, ")
				.append("     ksim.TOTAL_CUSTOMER, ")
				.append("     ksim.TOTAL_CUSTOMER_REACH, ")
				.append("     ksim.TOTAL_CUSTOMER_NO_REACH, ")
				.append("     ksim.TOTAL_CUSTOMER_NOT_RECEIVED_PRODUCT, ")
				.append("     ks.CUSTOMER_SALE_TYPE PROGRAM_TYPE ")
				.append(" FROM ")
				.append("     KS ks ")
				.append(" LEFT JOIN KS_SHOP_MAP kss ON ks.KS_ID = kss.KS_ID AND kss.STATUS = 1 ")
				.append(" LEFT JOIN KS_STAFF_MAP ksm ON ks.KS_ID = ksm.KS_ID AND ksm.STATUS = 1 ")
				.append(" LEFT JOIN (SELECT * FROM AT_RPT_BY_STAFF_KEY_SHOP_IN_MONTH where CYCLE_ID = ? AND STAFF_ID = ?) ksim ON ksim.PROGRAM_ID = ks.KS_ID ");
		// ksim is narrowed to this cycle and staff inside the subquery, so a program with no
		// report row for the staff still appears, with NULL customer counts.
		paramsLstNew.add(cycleId);
		paramsLstNew.add(String.valueOf(staffId));
		builderNew.append(" WHERE substr(ks.FROM_DATE,1,10) <= substr(?,1,10) ");
		paramsLstNew.add(date_to);
		builderNew.append("     AND (ks.TO_DATE IS NULL OR substr(ks.TO_DATE,1,10) >= substr(?,1,10)) ");
		paramsLstNew.add(date_from);
		// Only active programs pass. One with no active staff mapping is kept when an active shop
		// mapping points into the hierarchy; one with staff mappings is kept only on the row
		// mapped to this staff. Unlike getMonthlyReport, the shop-mapping status sits in the join
		// and nothing is grouped, so each distinct row becomes its own item.
		builderNew.append("     AND ks.STATUS = 1 ")
				.append("     AND ((ksm.STAFF_ID IS NULL AND kss.SHOP_ID IN (SELECT shop_id FROM shop_hierarchy)) OR (ksm.STAFF_ID IS NOT NULL AND ksm.STAFF_ID = ?)) ");
		paramsLstNew.add(String.valueOf(staffId));
		builderNew.append(" ) ORDER BY LOWER(PROGRAM_NAME) ");

		ArrayList<DashboardProgramItem> reportNormalLst = new ArrayList<>();
		ArrayList<DashboardProgramItem> reportOtherLst = new ArrayList<>();
		c = null;
		try {
			c = this.rawQuery(builderNew.toString(), paramsLstNew);
			if (c != null && c.moveToFirst()) {
				do {
					DashboardProgramItem item = new DashboardProgramItem();
					item.setProgramId(CursorUtils.getInt(c, PROGRAM_ID));
					item.setProgramName(CursorUtils.getString(c, PROGRAM_NAME));
					item.setTotalCustomer(CursorUtils.getInt(c, TOTAL_CUSTOMER));
					item.setTotalCustomerReach(CursorUtils.getInt(c, TOTAL_CUSTOMER_REACH));
					item.setTotalCustomerNoReach(CursorUtils.getInt(c, TOTAL_CUSTOMER_NO_REACH));
					item.setTotalCustomerNotReceivedProduct(CursorUtils.getInt(c, TOTAL_CUSTOMER_NOT_RECEIVED_PRODUCT));
					item.setProgramType(CursorUtils.getInt(c, PROGRAM_TYPE));
					// Same type split as getMonthlyReport: 1 goes to the normal list, 2 to the
					// other list, and any other value is dropped.
					if (item.getProgramType() == 1) {
						reportNormalLst.add(item);
					}
					if (item.getProgramType() == 2) {
						reportOtherLst.add(item);
					}

				} while (c.moveToNext());
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.errorStackTrace("Error close Cursor", e);
				}
			}
		}

		dashboardSummary.setNormalProgramList(reportNormalLst);
		dashboardSummary.setOtherProgramList(reportOtherLst);

		// Lấy KPI 5 từ bảng AT_TARGET_KPI
		StringBuilder builderSubCat = new StringBuilder();
		ArrayList<String> paramsLstSubCat = new ArrayList<>();
		// KPI 5 rows come straight from AT_TARGET_KPI for this cycle and staff without grouping,
		// so each target row becomes one item. The LEFT JOIN keeps a row whose sub-category has no
		// PRODUCT_INFO entry, leaving its name NULL.
		builderSubCat.append(" SELECT ")
				.append("     atk.SUB_CAT_ID SUB_CAT_ID, ")
				.append("     pi.PRODUCT_INFO_NAME PRODUCT_INFO_NAME, ")
				.append("     atk.KPI_5_PLAN KPI_5_PLAN, ")
				.append("     atk.KPI_5_APPROVED KPI_5_APPROVED ")
				.append(" FROM ")
				.append("     AT_TARGET_KPI atk ")
				.append(" LEFT JOIN PRODUCT_INFO pi ")
				.append(" ON pi.PRODUCT_INFO_ID = atk.SUB_CAT_ID ")
				.append(" where ")
				.append("     atk.CYCLE_ID = ? ");
		paramsLstSubCat.add(cycleId);
			builderSubCat.append("     and atk.STAFF_ID = ? ");
			paramsLstSubCat.add(String.valueOf(staffId));
		builderSubCat.append("     AND atk.SUB_CAT_ID IS NOT NULL ")
				.append("     AND atk.KPI_5_PLAN IS NOT NULL ");

		ArrayList<DashboardItem> sub5LogLst = new ArrayList<>();
		c = null;
		try {
			c = this.rawQuery(builderSubCat.toString(), paramsLstSubCat);
			if (c != null && c.moveToFirst()) {
				do {
					DashboardItem item = new DashboardItem();
					item.setSubCatId(CursorUtils.getInt(c, SUB_CAT_ID));
					item.setSubCatName(CursorUtils.getString(c, PRODUCT_INFO_NAME));
					// The KPI 5 plan and approved values are stored in the item's amount-plan and
					// amount-approved fields, which is where kpi5List entries carry them.
					item.setAmountPlan(CursorUtils.getDouble(c, KPI_5_PLAN));
					item.setAmountApproved(CursorUtils.getDouble(c, KPI_5_APPROVED));
					sub5LogLst.add(item);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.errorStackTrace("Error close Cursor", e);
				}
			}
		}
		dashboardSummary.setKpi5List(sub5LogLst);

		// Exception days are counted for the user's own shop at the current clock time and
		// formatted as a ratio text, as in the other report methods.
		dashboardSummary.setExceptionDaysInCycle(new ExceptionDayDao(this.database).countExceptionDaysInCycle(new Date(), shopId));
		dashboardSummary.setExceptionDaysInCurrent(new ExceptionDayDao(this.database).countExceptionDaysInCurrent(shopId));
		dashboardSummary.setExceptionDaysText(StringUtils.formatRatio(dashboardSummary.getExceptionDaysInCycle(), dashboardSummary.getExceptionDaysInCurrent()));
		return dashboardSummary;
	}

	/**
	 * These write hooks return 0 and do not touch the database; the same holds for update and
	 * delete below.
	 */
	@Override
	protected long insert(BaseEntity entity) {
		return 0L;
	}

	@Override
	protected long update(BaseEntity entity) {
		return 0L;
	}

	@Override
	protected long delete(BaseEntity entity) {
		return 0L;
	}
}
