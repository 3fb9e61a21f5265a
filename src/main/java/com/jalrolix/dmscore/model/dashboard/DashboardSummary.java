/*
 * Holds the summed dashboard figures for a day or a month and the lists built around them. A
 * caller fills the scalar sums from one cursor row with initDailyDataFromCursor or
 * initMonthlyDataFromCursor, sets the working-day counts and amount per order through setters, and
 * swaps in the lists; screens then read everything through getters. Two sets of getters exist:
 * plain ones named after the columns, and a second set under the sales person's dashboard names
 * that read the same fields.
 */
package com.jalrolix.dmscore.model.dashboard;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The sales dashboard of a day or a month (AT_RPT_BY_STAFF_IN_DAY / AT_RPT_BY_STAFF_IN_MONTH),
 * summed over the chosen staff, with the per-category, focus product and program lists that
 * StaffKpiReportDao adds.
 */
public class DashboardSummary implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * These sums are filled only by the init methods and have no setters, so a summary built
	 * without a cursor reads all zeros.
	 */
	private double amountPlan;
	private double amountApproved;
	private int visitCustomPlan;
	private int visitCustomerApprovedInLine;
	private int visitCustomerApprovedOffLine;
	private int totalOrderApprovedInLine;
	private int totalOrderApprovedOffLine;
	private int totalOrderApprovedWeb;
	private int totalOrderAll;
	private double amountAvgPlan;
	private double amountAvgApproved;
	private int totalSku;
	/**
	 * aso through numCustomerHaveOrderApproved are set only by initMonthlyDataFromCursor. After a
	 * day load they still hold 0, or whatever an earlier month load left.
	 */
	private int aso;
	private int numOrderNSkuPlan;
	private int numOrderNSkuApproved;
	private int numSkuInOrderPlan;
	private int numSkuInOrderApproved;
	private int numOrderPlan;
	private int numOrderApproved;
	private int numCustomerHaveOrderPlan;
	private int numCustomerHaveOrderApproved;

	/**
	 * These four come from no cursor column; they stay 0 or null until their setters are called.
	 */
	private double amountPerOrder;
	private int exceptionDaysInCycle;
	private int exceptionDaysInCurrent;
	private String exceptionDaysText;

	/**
	 * Each list starts empty. The setters store the passed reference without copying, so later
	 * changes to that list show here.
	 */
	private ArrayList<DashboardItem> categoryList = new ArrayList<>();
	private ArrayList<DashboardItem> subCategoryList = new ArrayList<>();
	private ArrayList<DashboardItem> focusProductList = new ArrayList<>();
	private ArrayList<DashboardItem> kpi5List = new ArrayList<>();
	private ArrayList<DashboardProgramItem> normalProgramList = new ArrayList<>();
	private ArrayList<DashboardProgramItem> otherProgramList = new ArrayList<>();

	/** Reads the columns the day queries select; a missing column or a NULL sum reads as 0. */
	public void initDailyDataFromCursor(Cursor c) {
		// Each column is read by name, so the query may select them in any order, and a day row
		// need not carry the month-only columns.
		amountPlan = CursorUtils.getDouble(c, "AMOUNT_PLAN");
		amountApproved = CursorUtils.getDouble(c, "AMOUNT_APPROVED");
		visitCustomPlan = CursorUtils.getInt(c, "VISIT_CUSTOM_PLAN");
		visitCustomerApprovedInLine = CursorUtils.getInt(c, "VISIT_CUSTOMER_APPROVED_IN_LINE");
		visitCustomerApprovedOffLine = CursorUtils.getInt(c, "VISIT_CUSTOMER_APPROVED_OFF_LINE");
		totalOrderApprovedInLine = CursorUtils.getInt(c, "TOTAL_ORDER_APPROVED_IN_LINE");
		totalOrderApprovedOffLine = CursorUtils.getInt(c, "TOTAL_ORDER_APPROVED_OFF_LINE");
		totalOrderApprovedWeb = CursorUtils.getInt(c, "TOTAL_ORDER_APPROVED_WEB");
		totalOrderAll = CursorUtils.getInt(c, "TOTAL_ORDER_ALL");
		amountAvgPlan = CursorUtils.getDouble(c, "AMOUNT_AVG_PLAN");
		amountAvgApproved = CursorUtils.getDouble(c, "AMOUNT_AVG_APPROVED");
		totalSku = CursorUtils.getInt(c, "TOTAL_SKU");
	}

	/** The day columns plus the month-only ones (ASO, SKU and order counts). */
	public void initMonthlyDataFromCursor(Cursor c) {
		// The day columns are read first, so a month load fills every sum. Calling only the day
		// method on a month row leaves the month-only fields untouched.
		initDailyDataFromCursor(c);
		aso = CursorUtils.getInt(c, "ASO");
		numOrderNSkuPlan = CursorUtils.getInt(c, "NUM_ORDER_N_SKU_PLAN");
		numOrderNSkuApproved = CursorUtils.getInt(c, "NUM_ORDER_N_SKU_APPROVED");
		numSkuInOrderPlan = CursorUtils.getInt(c, "NUM_SKU_IN_ORDER_PLAN");
		numSkuInOrderApproved = CursorUtils.getInt(c, "NUM_SKU_IN_ORDER_APPROVED");
		numOrderPlan = CursorUtils.getInt(c, "NUM_ORDER_PLAN");
		numOrderApproved = CursorUtils.getInt(c, "NUM_ORDER_APPROVED");
		numCustomerHaveOrderPlan = CursorUtils.getInt(c, "NUM_CUSTOMER_HAVE_ORDER_PLAN");
		numCustomerHaveOrderApproved = CursorUtils.getInt(c, "NUM_CUSTOMER_HAVE_ORDER_APPROVED");
	}

	public double getAmountPlan() { return amountPlan; }
	public double getAmountApproved() { return amountApproved; }
	public int getVisitCustomPlan() { return visitCustomPlan; }
	public int getVisitCustomerApprovedInLine() { return visitCustomerApprovedInLine; }
	public int getVisitCustomerApprovedOffLine() { return visitCustomerApprovedOffLine; }
	public int getTotalOrderApprovedInLine() { return totalOrderApprovedInLine; }
	public int getTotalOrderApprovedOffLine() { return totalOrderApprovedOffLine; }
	public int getTotalOrderApprovedWeb() { return totalOrderApprovedWeb; }
	public int getTotalOrderAll() { return totalOrderAll; }
	public double getAmountAvgPlan() { return amountAvgPlan; }
	public double getAmountAvgApproved() { return amountAvgApproved; }
	public int getTotalSku() { return totalSku; }
	public int getAso() { return aso; }
	public int getNumOrderNSkuPlan() { return numOrderNSkuPlan; }
	public int getNumOrderNSkuApproved() { return numOrderNSkuApproved; }
	public int getNumSkuInOrderPlan() { return numSkuInOrderPlan; }
	public int getNumSkuInOrderApproved() { return numSkuInOrderApproved; }
	public int getNumOrderPlan() { return numOrderPlan; }
	public int getNumOrderApproved() { return numOrderApproved; }
	public int getNumCustomerHaveOrderPlan() { return numCustomerHaveOrderPlan; }
	public int getNumCustomerHaveOrderApproved() { return numCustomerHaveOrderApproved; }

	public double getAmountPerOrder() { return amountPerOrder; }
	public void setAmountPerOrder(double amountPerOrder) { this.amountPerOrder = amountPerOrder; }
	public int getExceptionDaysInCycle() { return exceptionDaysInCycle; }
	public void setExceptionDaysInCycle(int exceptionDaysInCycle) { this.exceptionDaysInCycle = exceptionDaysInCycle; }
	public int getExceptionDaysInCurrent() { return exceptionDaysInCurrent; }
	public void setExceptionDaysInCurrent(int exceptionDaysInCurrent) { this.exceptionDaysInCurrent = exceptionDaysInCurrent; }
	public String getExceptionDaysText() { return exceptionDaysText; }
	public void setExceptionDaysText(String exceptionDaysText) { this.exceptionDaysText = exceptionDaysText; }

	/**
	 * The getters hand out the stored list itself, so a caller that adds to it changes this
	 * summary.
	 */
	public ArrayList<DashboardItem> getCategoryList() { return categoryList; }
	public void setCategoryList(ArrayList<DashboardItem> categoryList) { this.categoryList = categoryList; }
	public ArrayList<DashboardItem> getSubCategoryList() { return subCategoryList; }
	public void setSubCategoryList(ArrayList<DashboardItem> subCategoryList) { this.subCategoryList = subCategoryList; }
	public ArrayList<DashboardItem> getFocusProductList() { return focusProductList; }
	public void setFocusProductList(ArrayList<DashboardItem> focusProductList) { this.focusProductList = focusProductList; }
	public ArrayList<DashboardItem> getKpi5List() { return kpi5List; }
	public void setKpi5List(ArrayList<DashboardItem> kpi5List) { this.kpi5List = kpi5List; }
	public ArrayList<DashboardProgramItem> getNormalProgramList() { return normalProgramList; }
	public void setNormalProgramList(ArrayList<DashboardProgramItem> normalProgramList) { this.normalProgramList = normalProgramList; }
	public ArrayList<DashboardProgramItem> getOtherProgramList() { return otherProgramList; }
	public void setOtherProgramList(ArrayList<DashboardProgramItem> otherProgramList) { this.otherProgramList = otherProgramList; }

	// The sales person's dashboard (NvbhDashboardFragment) reads the same sums under its own names.
	public ArrayList<DashboardItem> asoItems = new ArrayList<>();
	/**
	 * Like asoItems, these are public with no setters, so callers fill them in place or reassign
	 * the field.
	 */
	public ArrayList<DashboardItem> completionItems = new ArrayList<>();
	public ArrayList<DashboardItem> sellOutItems = new ArrayList<>();
	/** The n of "orders with n SKU" and "ASO from n SKU"; negative when there is no fixed n. */
	public int asoSkuCount = -1;
	/**
	 * Both start at -1 and are written only directly, as public fields with no setter.
	 */
	public int orderSkuCount = -1;

	/**
	 * The aliases below read the same fields as the column getters above. Sale out is
	 * amountApproved against amountPlan, and visited is in-route visits against visitCustomPlan.
	 * Orders split into in-route, out-of-route and web, so changing a field changes both names at
	 * once.
	 */
	public double getSaleOutValue() { return amountApproved; }
	public double getSaleOutTarget() { return amountPlan; }
	public int getVisitedCount() { return visitCustomerApprovedInLine; }
	public int getOutRouteVisitCount() { return visitCustomerApprovedOffLine; }
	public int getPlannedVisitCount() { return visitCustomPlan; }
	public int getInRouteOrderCount() { return totalOrderApprovedInLine; }
	public int getOutRouteOrderCount() { return totalOrderApprovedOffLine; }
	public int getWebOrderCount() { return totalOrderApprovedWeb; }
	public double getAvgOrderValue() { return amountAvgApproved; }
	public double getAvgOrderTarget() { return amountAvgPlan; }
	/**
	 * getAsoMcpCount is the aso column. Coverage compares customers with an order, approved
	 * against plan. Order count, average SKU and n-SKU orders each pair an approved value with its
	 * plan.
	 */
	public int getAsoMcpCount() { return aso; }
	public int getAsoCoverageValue() { return numCustomerHaveOrderApproved; }
	public int getAsoCoverageTarget() { return numCustomerHaveOrderPlan; }
	public int getOrderCountValue() { return numOrderApproved; }
	public int getOrderCountTarget() { return numOrderPlan; }
	public int getAvgSkuValue() { return numSkuInOrderApproved; }
	public int getAvgSkuTarget() { return numSkuInOrderPlan; }
	public int getSkuOrderValue() { return numOrderNSkuApproved; }
	public int getSkuOrderTarget() { return numOrderNSkuPlan; }
	public int getAsoSkuCount() { return asoSkuCount; }
	public int getOrderSkuCount() { return orderSkuCount; }
	/** Working days of the cycle and working days gone so far (shop's exception days left out). */
	public int getPlanDays() { return exceptionDaysInCycle; }
	/**
	 * getSoldDays and the pace target below both read the two day counts. For example, 13 days
	 * gone of a 26-day cycle gives 13 * 100.0 / 26 = 50.0 percent. A cycle of 0 days gives 0
	 * instead of dividing by zero.
	 */
	public int getSoldDays() { return exceptionDaysInCurrent; }
	/** The pace target: the share of the cycle's working days already gone, in percent. */
	public double getTargetPercent() { return exceptionDaysInCycle == 0 ? 0 : exceptionDaysInCurrent * 100.0 / exceptionDaysInCycle; }
	/**
	 * The industry list is categoryList itself, and the VIP and key shop program lists are
	 * normalProgramList and otherProgramList, so the setters above change what these return.
	 */
	public ArrayList<DashboardItem> getIndustryItems() { return categoryList; }
	public ArrayList<DashboardItem> getAsoItems() { return asoItems; }
	public ArrayList<DashboardItem> getCompletionItems() { return completionItems; }
	public ArrayList<DashboardItem> getSellOutItems() { return sellOutItems; }
	public ArrayList<DashboardProgramItem> getVipShopPrograms() { return normalProgramList; }
	public ArrayList<DashboardProgramItem> getKeyShopPrograms() { return otherProgramList; }
}
