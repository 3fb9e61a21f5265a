/*
 * Holds a product code and its minimum quantity, read from the PRODUCT_CODE and QUANTITY_MINIMUM
 * columns of a cursor row. Before filling, they are "" and 0.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

public class ProductMinimum extends BaseEntity {
    public String productCode = "";
    public double quantityMinimum = 0;
    public void fillFromCursor(Cursor c) {
        this.productCode = CursorUtils.getString(c, "PRODUCT_CODE");
        this.quantityMinimum = CursorUtils.getDouble(c, "QUANTITY_MINIMUM");
    }
}
