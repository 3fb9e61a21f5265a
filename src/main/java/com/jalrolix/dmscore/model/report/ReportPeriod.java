/*
 * A selectable report period: a label, a date range, selection flags, and a clone for copying it.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class ReportPeriod implements Serializable, Cloneable {
    public int index;
    public String label;
    public String fromDate;
    public String toDate;
    public boolean selected;
    public int id;
    public boolean isSelected;
    public String date;
    public boolean checked;
    public String name;
    public boolean isChecked;
    public String timeLabel;

    @Override
    public ReportPeriod clone() {
        try {
            // All fields are primitives or Strings, so this shallow copy is independent of the
            // original.
            return (ReportPeriod) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
