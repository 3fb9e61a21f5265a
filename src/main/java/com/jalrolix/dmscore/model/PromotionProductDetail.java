/*
 * Holds one product entry of a promotion program, filled from a cursor row.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

public class PromotionProductDetail extends BaseEntity {

    private static final long serialVersionUID = 1L;

    public long detailId;
    public long promotionProgramId;
    public long productId;
    public String productCode;
    public String productName;
    public String unitName;
    public long quantity;
    public String description;
    public int sortOrder;
    public long amount;
    
    /**
     * Reads only program id, product id, quantity and amount; detailId, codes, names, unitName,
     * description and sortOrder stay as they were.
     */
    public void fillFromCursor(final Cursor c) {
        this.promotionProgramId = CursorUtils.getLong(c, "PROMOTION_PROGRAM_ID");
        this.productId = CursorUtils.getLong(c, "PRODUCT_ID");
        this.quantity = CursorUtils.getLong(c, "QUANTITY");
        this.amount = CursorUtils.getLong(c, "AMOUNT");
    }
}
