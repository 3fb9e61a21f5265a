/*
 * A serializable, cloneable staff selection entry with shop, code and line-type fields.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class StaffFeedback implements Serializable, Cloneable {
    public Integer staffId;
    public String staffName;
    public boolean selected;
    public String shopId;
    public String shopCode;
    public String shopName;
    public String staffCode;
    public int lineType;
    public String id;
    public String staffType;

    /** A copy kept as the backup of a selection, so that edits to one leave the other as it was. */
    @Override
    public Object clone() {
        try {
            // Object.clone makes a shallow copy. Since the fields are an Integer, strings and
            // primitives, a copy shares only immutable values with its source.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable; the AssertionError marks
            // that.
            throw new AssertionError(e);
        }
    }
}
