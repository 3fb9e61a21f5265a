/*
 * Maps a row of either the category query or the product query into one chooser item.
 * loadFromCursor picks its columns by whether the cursor has PRODUCT_ID, and checked holds the
 * user's choice.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

/** A category (PRODUCT_INFO) or a product with its category and sub-category, to choose in a report. */
public class CategoryItem implements Serializable {
    public int id;
    public String code;
    public String name;
    public int status;
    public boolean checked;
    public int categoryId;
    public String categoryName;
    public int subCategoryId;
    public String subCategoryName;

    /** Reads a row of ReportTemplateObjectDao's category query or of its product query. */
    public void loadFromCursor(Cursor c) {
        // getColumnIndex returns -1 for a column the cursor lacks, so the presence of PRODUCT_ID
        // marks a product row; otherwise id, code and name come from the PRODUCT_INFO columns.
        if (c.getColumnIndex("PRODUCT_ID") >= 0) {
            id = CursorUtils.getInt(c, "PRODUCT_ID");
            code = CursorUtils.getString(c, "PRODUCT_CODE");
            name = CursorUtils.getString(c, "PRODUCT_NAME");
        } else {
            id = CursorUtils.getInt(c, "PRODUCT_INFO_ID");
            code = CursorUtils.getString(c, "PRODUCT_INFO_CODE");
            name = CursorUtils.getString(c, "PRODUCT_INFO_NAME");
        }
        status = CursorUtils.getInt(c, "STATUS");
        // These are read for both kinds of row; for a category row, categoryId repeats id and
        // categoryName repeats name.
        categoryId = CursorUtils.getInt(c, "PRODUCT_INFO_ID");
        categoryName = CursorUtils.getString(c, "PRODUCT_INFO_NAME");
        subCategoryId = CursorUtils.getInt(c, "SUB_CAT_ID");
        subCategoryName = CursorUtils.getString(c, "SUB_CAT_NAME");
    }
}
