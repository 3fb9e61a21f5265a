/*
 * Reads one row of the promotion product conversion query into fields by column name. The cursor
 * must already be positioned on a row.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

/**
 * A product of a promotion's product conversion: the source product (isSourceProduct 1) or one it
 * converts to, with its factor.
 */
public class ConvertProduct implements Serializable {
    private static final long serialVersionUID = 1L;

    public long convertId;
    public long convertDetailId;
    public long productId;
    public double factor;
    public int isSourceProduct;

    public void initFromCursor(Cursor c) {
        convertId = CursorUtils.getLong(c, "PROMOTION_PRODUCT_CONVERT_ID");
        convertDetailId = CursorUtils.getLong(c, "PROMOTION_PRODUCT_CONV_DTL_ID");
        productId = CursorUtils.getLong(c, "PRODUCT_ID");
        factor = CursorUtils.getDouble(c, "FACTOR");
        // 1 marks the source product, and the value is kept as the raw int from IS_SOURCE_PRODUCT.
        isSourceProduct = CursorUtils.getInt(c, "IS_SOURCE_PRODUCT");
    }
}
