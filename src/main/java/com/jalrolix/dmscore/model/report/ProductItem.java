/*
 * Maps one product query row into a serializable product with its category and sub-category names.
 * loadFromCursor fills only the query-backed fields, so checked and selected stay false until a
 * caller changes them.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

/** A product to choose for a report, with its category and sub-category names. */
public class ProductItem implements Serializable {
    public int productId;
    public String productCode;
    public String productName;
    public String cat;
    public String subCat;
    public int status;
    public boolean checked;
    public boolean selected;

    /** Reads a row of ReportTemplateObjectDao's product query. */
    public void loadFromCursor(Cursor c) {
        productId = CursorUtils.getInt(c, "PRODUCT_ID");
        productCode = CursorUtils.getString(c, "PRODUCT_CODE");
        productName = CursorUtils.getString(c, "PRODUCT_NAME");
        // The category name comes from the PRODUCT_INFO_NAME column, so a change to the query's
        // column aliases must keep these names.
        cat = CursorUtils.getString(c, "PRODUCT_INFO_NAME");
        subCat = CursorUtils.getString(c, "SUB_CAT_NAME");
        status = CursorUtils.getInt(c, "STATUS");
    }
}
