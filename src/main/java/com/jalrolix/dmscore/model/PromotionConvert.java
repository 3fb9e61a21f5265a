/*
 * Carries a promotion product conversion entry, with one ConvertProduct and a list of them created
 * empty up front, so neither is null on a fresh object.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.util.ArrayList;

public class PromotionConvert extends BaseEntity {
    private static final long serialVersionUID = 1L;
    public long convertId;
    public String productCode;
    public String unit;
    public String name;
    public int status;
    public String description;
    public String convertProductName;
    public long programId;
    public ConvertProduct convertProduct = new ConvertProduct();
    public ArrayList<ConvertProduct> convertProducts = new ArrayList<>();

    /**
     * Fills only the conversion and program ids; every other field is left as it was.
     */
    public void loadConvert(Cursor cursor) {
        convertId = CursorUtils.getLong(cursor, "PROMOTION_PRODUCT_CONVERT_ID");
        programId = CursorUtils.getLong(cursor, "PROMOTION_PROGRAM_ID");
    }
}
