/*
 * Holds one staff row with its parent staff and shop, filled by loadFromCursor from the matching
 * columns. selected starts false and is never read from the cursor, so reloading leaves it
 * unchanged. shopId is kept as a string, while the staff ids are ints.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

public class StaffInfo {
    public int staffId;
    public boolean selected ;
    public int status;
    public String staffCode;
    public String staffName;
    public int parentStaffId;
    public String parentStaffName;
    public String parentStaffCode;
    public String shopId;
    public String shopName;

    public StaffInfo() {
        selected = false;
    }

    public void loadFromCursor(Cursor c) {
        staffId = CursorUtils.getInt(c, "STAFF_ID");
        staffCode = CursorUtils.getString(c, "STAFF_CODE");
        staffName = CursorUtils.getString(c, "STAFF_NAME");
        parentStaffId = CursorUtils.getInt(c, "PARENT_STAFF_ID");
        parentStaffName = CursorUtils.getString(c, "PARENT_STAFF_NAME");
        parentStaffCode = CursorUtils.getString(c, "PARENT_STAFF_CODE");
        shopId = CursorUtils.getString(c, "SHOP_ID");
        shopName = CursorUtils.getString(c, "SHOP_NAME");
        status = CursorUtils.getInt(c, "STATUS");
    }
}
