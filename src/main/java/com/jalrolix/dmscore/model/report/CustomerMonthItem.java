/*
 * Holds one customer's month totals and fills them from the current row of a cursor, one column
 * per field, through CursorUtils. The caller must move the cursor to the wanted row before calling
 * fillFromCursor.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

/** A customer of the month's sales report: approved and total amounts and quantities. */
public class CustomerMonthItem implements Serializable {
    public long customerId;
    public String customerCode;
    public String customerName;
    public double amountApprovedPre;
    public double amountApproved;
    public double amount;
    public double quantityApprovedPre;
    public double quantityApproved;
    public double quantity;

    /** Reads a row of SalesReportDao's customer month query. */
    public void fillFromCursor(Cursor c) {
        // Column names must match the query's aliases exactly. Each field reads only its own
        // column, so the order of these reads does not matter.
        customerId = CursorUtils.getLong(c, "CUSTOMER_ID");
        customerCode = CursorUtils.getString(c, "CUSTOMER_CODE");
        customerName = CursorUtils.getString(c, "CUSTOMER_NAME");
        // Each measure comes in three stages (approved-pre, approved and total), and both amounts
        // and quantities are read as doubles.
        amountApprovedPre = CursorUtils.getDouble(c, "MONTH_AMOUNT_APPROVED_PRE");
        amountApproved = CursorUtils.getDouble(c, "MONTH_AMOUNT_APPROVED");
        amount = CursorUtils.getDouble(c, "MONTH_AMOUNT");
        quantityApprovedPre = CursorUtils.getDouble(c, "MONTH_QUANTITY_APPROVED_PRE");
        quantityApproved = CursorUtils.getDouble(c, "MONTH_QUANTITY_APPROVED");
        quantity = CursorUtils.getDouble(c, "MONTH_QUANTITY");
    }
}
