/*
 * Holds plan-versus-actual figures for one product, in both amount and quantity, loaded from a
 * cursor row. load reads the plan, actual, approved and pending columns for each measure. It then
 * derives a rate and a remaining value for each measure through StringUtils helpers.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.StringUtils;

import java.io.Serializable;

public class ProductSales implements Serializable {

    private static final long serialVersionUID = 1L;

    public long productId = 0;
    public String productCode = "";
    public String productName = "";
    public String productInfoName = "";
    public String productInfoCode = "";
    public String focusType = "";

    // amount
    public double amountPlan = 0;
    public double amount = 0;
    public double amountApproved;
    public double amountPending;
    /**
     * Derived in load from amountPlan and amount, not read from the cursor.
     */
    public double amountRate = 0;
    public double amountRemaining = 0;

    // quantity
    public double quantityPlan;
    public double quantity;
    public double quantityApproved;
    public double quantityPending;
    /**
     * Derived in load from quantityPlan and quantity, not read from the cursor.
     */
    public double quantityRate;
    public double quantityRemaining;

    /**
     * Within each measure, the plan and actual values are read first because the rate and
     * remaining calls take them as inputs. Moving those calls above the reads would compute from
     * the previous or default values.
     */
    public void load(Cursor c) {
        productId = CursorUtils.getLong(c, "PRODUCT_ID");
        productCode = CursorUtils.getString(c, "PRODUCT_CODE");
        productName = CursorUtils.getString(c, "PRODUCT_NAME");
        productInfoName = CursorUtils.getString(c, "PRODUCT_INFO_NAME");
        productInfoCode = CursorUtils.getString(c, "PRODUCT_INFO_CODE");
        focusType = CursorUtils.getString(c, "TYPE_PRODUCT_FOCUS");
        // amount
        amountPlan = CursorUtils.getDouble(c, "AMOUNT_PLAN");
        amount = CursorUtils.getDouble(c, "AMOUNT");
        amountApproved = CursorUtils.getDouble(c, "AMOUNT_APPROVED");
        amountPending = CursorUtils.getDouble(c, "AMOUNT_PENDING");
        // Amount and quantity use separate rate helpers but share calculateRemaining.
        amountRate = StringUtils.calculateAmountRate(amountPlan, amount);
        amountRemaining = StringUtils.calculateRemaining(amountPlan, amount);
        // quantity
        quantityPlan = CursorUtils.getDouble(c, "QUANTITY_PLAN");
        quantity = CursorUtils.getDouble(c, "QUANTITY");
        quantityApproved = CursorUtils.getDouble(c, "QUANTITY_APPROVED");
        quantityPending = CursorUtils.getDouble(c, "QUANTITY_PENDING");
        quantityRate = StringUtils.calculateQuantityRate(quantityPlan, quantity);
        quantityRemaining = StringUtils.calculateRemaining(quantityPlan, quantity);
    }
}
