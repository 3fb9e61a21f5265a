/*
 * Builds one stock lot record from a database row through the static factory fromLotCursor. The
 * quantities are read as longs and convFact as an int, matching the lot query's columns.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

/** A stock lot of a product: its lot name, expiry date and stock and available quantities. */
public class PromotionItem implements Serializable {
    public String lotName;
    public String expiryDate;
    public long stockQuantity;
    public long availableQuantity;
    public int convFact;

    /** Reads a row of StockTotalLotTable's lot query (LOT, EXPIRY_DATE, QUANTITY, AVAILABLE_QUANTITY, CONVFACT). */
    public static PromotionItem fromLotCursor(Cursor c) {
        // Each call returns a new item and never moves the cursor, so the caller advances it and
        // gets one object per row.
        PromotionItem item = new PromotionItem();
        item.lotName = CursorUtils.getString(c, "LOT");
        item.expiryDate = CursorUtils.getString(c, "EXPIRY_DATE");
        item.stockQuantity = CursorUtils.getLong(c, "QUANTITY");
        item.availableQuantity = CursorUtils.getLong(c, "AVAILABLE_QUANTITY");
        item.convFact = CursorUtils.getInt(c, "CONVFACT");
        return item;
    }
}
