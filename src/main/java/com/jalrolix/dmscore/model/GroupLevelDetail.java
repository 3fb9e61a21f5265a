/*
 * Holds one product requirement of a promotion level, read from a GROUP_LEVEL_DETAIL row by
 * fromCursor. amount is working state that fromCursor never reads.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

/**
 * A product of a promotion level (GROUP_LEVEL_DETAIL): the volume (valueType 1) or money (2) it
 * takes, and whether it is required (mode 1).
 */
public class GroupLevelDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    public long groupLevelDetailId;
    public long groupLevelId;
    public long productId;
    public int valueType;
    public double value;
    public int mode;
    /** Money of the order that the level used up on this product. */
    public double amount;

    public void fromCursor(Cursor c) {
        groupLevelDetailId = CursorUtils.getLong(c, "GROUP_LEVEL_DETAIL_ID");
        groupLevelId = CursorUtils.getLong(c, "GROUP_LEVEL_ID");
        productId = CursorUtils.getLong(c, "PRODUCT_ID");
        valueType = CursorUtils.getInt(c, "VALUE_TYPE");
        value = CursorUtils.getDouble(c, "VALUE");
        // mode takes the IS_REQUIRED column, not a column named MODE.
        mode = CursorUtils.getInt(c, "IS_REQUIRED");
    }
}
