/*
 * Holds one product's id, code, name, amount and quantity, read from a single cursor row.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

public class ProductAmount implements Serializable {
    public long productId;
    public String productCode;
    public String productName;
    public double amount;
    public double quantity;

    /**
     * Reads the five product columns of the cursor's current row into the matching fields.
     */
    public void load(Cursor c, int typeView) {
        productId = CursorUtils.getLong(c, "PRODUCT_ID");
        productCode = CursorUtils.getString(c, "PRODUCT_CODE");
        productName = CursorUtils.getString(c, "PRODUCT_NAME");
        amount = CursorUtils.getDouble(c, "AMOUNT");
        quantity = CursorUtils.getDouble(c, "QUANTITY");
    }

}
