/*
 * Holds a staff member's id, code and name, filled from the current cursor row by load.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

public class StaffItem implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The fields default to 0 and empty strings, so an item that has not been loaded has no null
     * fields.
     */
    public long staffId = 0;
    public String staffCode = "";
    public String staffName = "";

    public void load(Cursor c) {
        staffId = CursorUtils.getLong(c, "STAFF_ID");
        staffCode = CursorUtils.getString(c, "STAFF_CODE");
        staffName = CursorUtils.getString(c, "STAFF_NAME");
    }
}
