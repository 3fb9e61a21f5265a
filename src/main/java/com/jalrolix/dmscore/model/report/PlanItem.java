/*
 * Maps one cursor row into a plan row and derives remain and percent from plan and done.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

/** A row of the ASO plan report: planned, done, what remains and the percent done. */
public class PlanItem implements Serializable {
    public String code;
    public String name;
    /**
     * fillFromCursor does not set typeName.
     */
    public String typeName;
    public long plan;
    public long done;
    public long remain;
    public double percent;

    /** Reads a row of SalesReportDao's ASO plan query (PLAN, DONE). */
    public void fillFromCursor(Cursor c) {
        code = CursorUtils.getString(c, "CODE");
        name = CursorUtils.getString(c, "NAME");
        plan = CursorUtils.getLong(c, "PLAN");
        done = CursorUtils.getLong(c, "DONE");
        // remain goes negative when done exceeds plan.
        remain = plan - done;
        // A plan of 0 gives 0 percent instead of dividing by zero. The 100.0 keeps the division in
        // floating point: plan 200 and done 50 give 25.0.
        percent = plan > 0 ? done * 100.0 / plan : 0;
    }
}
