/*
 * Pairs a Feedback record with a change type, which starts at 0, so a new wrapper means insert
 * until the caller sets another type. load refills the existing record object rather than creating
 * a new one.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.model.Feedback;

import java.io.Serializable;

/**
 * Wraps a Feedback record with a type code that ReportFilter uses to choose insert (0), update (1)
 * or delete (2).
 */
public class FeedbackChange implements Serializable {
    private static final long serialVersionUID = -851391173050248319L;

    public int type = 0;
    public Feedback staff = new Feedback();

    /**
     * Fills the wrapped record in place from the cursor's current row.
     */
    public void load(Cursor cursor) {
        staff.fillFromSyncCursor(cursor);
    }
}
