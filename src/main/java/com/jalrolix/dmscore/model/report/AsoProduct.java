/*
 * Maps one row of the ASO object query from a cursor; AsoReportItem holds these objects in its
 * productMap.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

/** A product or category of the ASO report: its code and name, and done against planned. */
public class AsoProduct implements Serializable {
    public long id;
    public String code;
    public String detail;
    public long doneCount;
    public long totalCount;

    /** Reads a row of SalesReportDao's ASO object query (OBJECT_ID, CODE, NAME, PLAN, DONE). */
    public void fillFromCursor(Cursor c) {
        // The names differ from the columns: detail reads NAME, doneCount reads DONE, and
        // totalCount reads PLAN. For example, DONE 3 and PLAN 4 mean 3 of 4 done.
        id = CursorUtils.getLong(c, "OBJECT_ID");
        code = CursorUtils.getString(c, "CODE");
        detail = CursorUtils.getString(c, "NAME");
        doneCount = CursorUtils.getLong(c, "DONE");
        totalCount = CursorUtils.getLong(c, "PLAN");
    }
}
