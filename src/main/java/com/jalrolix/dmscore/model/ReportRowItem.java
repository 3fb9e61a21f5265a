/*
 * Holds one KPI column's done and planned sums with their percentage, read from a report cursor
 * row; clone gives an independent copy of its primitive fields.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

/** One column cell of a KPI report row: done against planned for a column criterion. */
public class ReportRowItem implements Serializable, Cloneable {
    public int id;
    public int objectId;
    public int columnId;
    public double done;
    public double plan;
    public double doneValue;
    public double planValue;
    public double actionValue;
    public double percent;

    /**
     * Reads a row of KpiInDateDao's report query: COLUMN_CRI_ID, VALUE_SUM and VALUE_PLAN_SUM.
     * With a zero plan, any done value counts as 100 percent.
     */
    public void initFromCursor(Cursor c, int kpiType) {
        columnId = CursorUtils.getInt(c, "COLUMN_CRI_ID");
        // id and objectId both repeat the column criterion id, and the value fields repeat done
        // and plan.
        id = columnId;
        objectId = columnId;
        done = CursorUtils.getDouble(c, "VALUE_SUM");
        plan = CursorUtils.getDouble(c, "VALUE_PLAN_SUM");
        doneValue = done;
        planValue = plan;
        actionValue = done;
        // For example, done 45 against plan 60 gives 75; a plan of 0 or below gives 100 when
        // anything is done, and 0 otherwise.
        if (plan > 0) {
            percent = (done / plan) * 100;
        } else if (done > 0) {
            percent = 100;
        } else {
            percent = 0;
        }
    }

    @Override
    public ReportRowItem clone() {
        try {
            return (ReportRowItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
