/*
 * Holds the price id, product id and VAT of a price row; readFromCursor fills them by column name
 * from the cursor's current row.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

/**
 * The price that applies to a product, as found by PriceTempDao.
 */
public class PriceItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public long priceId;
    public long productId;
    public double vat;

    public void readFromCursor(Cursor c) {
        priceId = CursorUtils.getLong(c, "PRICE_ID");
        productId = CursorUtils.getLong(c, "PRODUCT_ID");
        vat = CursorUtils.getDouble(c, "VAT");
    }
}
