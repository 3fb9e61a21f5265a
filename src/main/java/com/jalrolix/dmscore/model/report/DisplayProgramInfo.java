/*
 * Describes one display program, built either empty through the default constructor or from the
 * current row of a cursor.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class DisplayProgramInfo implements Serializable {

    private static final long serialVersionUID = -7184198439225859929L;
    public String id;
    public String code;
    public String name;
    public String remark;
    public ArrayList<ReportItemData> levels;
    public ReportItemData level;

    public DisplayProgramInfo() {
        super();
        levels = new ArrayList<ReportItemData>();
        level = new ReportItemData();
        code = "";
        name = "";
        remark = "";
    }

    /**
     * Reads only the program code and name, so levels, level and remark stay null here, unlike the
     * default constructor, which fills all of them.
     */
    public DisplayProgramInfo(Cursor c) {

        code = CursorUtils.getString(c, "DISPLAY_PROGRAM_CODE");
        name = CursorUtils.getString(c, "DISPLAY_PROGRAM_NAME");

    }
}
