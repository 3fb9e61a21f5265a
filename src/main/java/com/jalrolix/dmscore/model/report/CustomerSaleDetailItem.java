/*
 * Reads one customer row of the daily staff sales detail from a cursor into a flat item with a
 * nested SaleInfo of plan, done and approved figures. fillFromCursor builds the address from two
 * columns. It also derives isInPlan from the same IS_OR value it stores as rowType, so the two
 * always agree right after a read. SaleInfo.merge lets a caller add many items' figures into one
 * SaleInfo for a total row before calling finish.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.StringUtils;

import java.io.Serializable;

/**
 * One customer's sales of the day for a staff member (RPT_STAFF_SALE_DETAIL), as
 * SalesReportDao.getCustomerSaleDetails selects it.
 */
public class CustomerSaleDetailItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public long customerId;
	public String customerCode;
	public String customerName;
	public String address;
	/** False for a customer outside the route (IS_OR = 1). */
	public boolean isInPlan = true;
	public boolean visited;
	public SaleInfo saleInfo = new SaleInfo();

	/** Plan, done and approved amounts and quantities; also the running sum of the total row. */
	public static class SaleInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		/** 1 for a customer outside the route. */
		public int rowType;
		public double amountPlan;
		public double amountDone;
		public double amountApproved;
		public long quantityPlan;
		public long quantityDone;
		public long quantityApproved;

		/**
		 * Adds each amount and quantity of other into this one; for example, amountDone 100 merged
		 * with 50 gives 150. rowType is left as it was, so a total row keeps its own type.
		 */
		public void merge(SaleInfo other) {
			amountPlan += other.amountPlan;
			amountDone += other.amountDone;
			amountApproved += other.amountApproved;
			quantityPlan += other.quantityPlan;
			quantityDone += other.quantityDone;
			quantityApproved += other.quantityApproved;
		}

		/** Called once all rows are merged; the sums need no further step. */
		public void finish() {
		}
	}

	public void fillFromCursor(Cursor c) {
		customerId = CursorUtils.getLong(c, "CUSTOMER_ID");
		customerCode = CursorUtils.getString(c, "CUSTOMER_CODE");
		customerName = CursorUtils.getString(c, "CUSTOMER_NAME");
		String house = CursorUtils.getString(c, "HOUSENUMBER");
		String street = CursorUtils.getString(c, "STREET");
		// Joins house and street with one space and drops whichever is empty. 12 and Main give "12
		// Main", 12 and an empty street give "12", and an empty house with a null street gives an
		// empty string, so address is never null.
		address = StringUtils.isNullOrEmpty(house) ? (street == null ? "" : street)
				: (StringUtils.isNullOrEmpty(street) ? house : house + " " + street);
		saleInfo.rowType = CursorUtils.getInt(c, "IS_OR");
		// Any IS_OR value other than 1, including 0, counts as in plan.
		isInPlan = saleInfo.rowType != 1;
		// Only an exact 1 marks the customer as visited; 0 or any other value leaves visited
		// false.
		visited = CursorUtils.getInt(c, "VISITED") == 1;
		saleInfo.amountPlan = CursorUtils.getDouble(c, "DAY_AMOUNT_PLAN");
		saleInfo.amountDone = CursorUtils.getDouble(c, "DAY_AMOUNT");
		saleInfo.amountApproved = CursorUtils.getDouble(c, "DAY_AMOUNT_APPROVED");
		saleInfo.quantityPlan = CursorUtils.getLong(c, "DAY_QUANTITY_PLAN");
		saleInfo.quantityDone = CursorUtils.getLong(c, "DAY_QUANTITY");
		saleInfo.quantityApproved = CursorUtils.getLong(c, "DAY_QUANTITY_APPROVED");
	}
}
