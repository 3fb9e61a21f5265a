/*
 * A staff member and shop pairing read from one query row, plus a selected flag for choosing
 * entries.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

public class StaffShopInfo {
    public int shopId;
    public String staffId;
    public String staffCode;
    public String staffName;
    public String shopCode;
    public String shopName;
    public int status;
    public boolean selected = false;

    /**
     * Reads the cursor's current row. selected is not a column and keeps its value. shopId is read
     * as an int, while staffId is read as text.
     */
    public void fillFromCursor(Cursor c) {
        shopId = CursorUtils.getInt(c, "SHOP_ID");
        staffId = CursorUtils.getString(c, "STAFF_ID");
        staffCode = CursorUtils.getString(c, "STAFF_CODE");
        staffName = CursorUtils.getString(c, "STAFF_NAME");
        shopCode = CursorUtils.getString(c, "SHOP_CODE");
        shopName = CursorUtils.getString(c, "SHOP_NAME");
        status = CursorUtils.getInt(c, "STATUS");
    }
}
