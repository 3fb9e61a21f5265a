/*
 * Holds one point of a KPI chart, filled from a report row and copyable with clone().
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

/**
 * One period of a KPI report row: the done and planned values summed over the period and the
 * period's date parts (DIM_DATE).
 */
public class ChartPoint implements Serializable, Cloneable {
    public double done;
    public double plan;
    public double doneValue;
    public double planValue;
    public double actionValue;
    public double percent;
    public String date;
    public String dateText;
    public int day;
    public int week;
    public int weekOfMonth;
    public int month;
    public int quarter;
    public int year;

    /**
     * Reads a row of the KPI report queries (KpiInDateDao, RptKpiInWeekDao, RptKpiInQuarterDao):
     * VALUE_SUM, VALUE_PLAN_SUM and the DIM_DATE columns. percent is 100 when nothing is planned.
     */
    public void initFromCursor(Cursor c, int kpiType) {
        done = CursorUtils.getDouble(c, "VALUE_SUM");
        plan = CursorUtils.getDouble(c, "VALUE_PLAN_SUM");
        doneValue = done;
        planValue = plan;
        actionValue = done;
        // For example, 45 done against a plan of 60 gives 100 * 0.75 = 75. A plan of 0 or below
        // gives 100 whatever was done.
        percent = plan > 0 ? 100 * (done / plan) : 100;
        String fromDate = CursorUtils.getString(c, "FROM_DATE");
        // Only a FROM_DATE of at least ten characters sets date, dateText and day. It is taken as
        // YYYY-MM-DD, so day comes from the two DD digits. Anything else in those two places makes
        // parseInt throw NumberFormatException.
        if (fromDate != null && fromDate.length() >= 10) {
            date = fromDate.substring(0, 10);
            dateText = date;
            day = Integer.parseInt(date.substring(8, 10));
        }
        year = CursorUtils.getInt(c, "YEAR_NUM");
        month = CursorUtils.getInt(c, "MONTH_IN_YEAR_NUM");
        quarter = CursorUtils.getInt(c, "QUARTER_IN_YEAR_NUM");
        weekOfMonth = CursorUtils.getInt(c, "WEEK_IN_MONTH_NUM");
        // week gets the same week-within-month value as weekOfMonth.
        week = weekOfMonth;
    }

    @Override
    public ChartPoint clone() {
        try {
            // The copy is shallow, but every field is a primitive or an immutable String, so the
            // clone shares nothing that can change.
            return (ChartPoint) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
