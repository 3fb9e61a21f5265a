/*
 * Serializable object entry with many id, type and selection fields. create builds a row title by
 * looking up a name and code in a list, and clone makes a shallow copy.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row or column object of a KPI report (staff, shop, product, period) and the choice of it
 * in the selection dialogs.
 */
public class RowObject implements Serializable, Cloneable {
    public int id;
    public String name;
    public String code;
    public String key;
    public String value;
    public int objectId;
    public int templateObjectId;
    public int order;
    public int type;
    public int typeId;
    public int status;
    public long customerId;
    public boolean checked;
    public boolean isChecked;
    public boolean selected;
    public boolean isSelected;

    /**
     * The title object of a report row: the name and code of the entry of objects whose id
     * is the row's object; name and code are empty when no entry matches.
     */
    public static RowObject create(int objectId, int parentId, int subObjectId, ArrayList<RowObject> objects) {
        RowObject row = new RowObject();
        row.objectId = objectId;
        row.id = objectId;
        // These defaults keep name and code non-null even when objects is null or has no match.
        row.name = "";
        row.code = "";
        if (objects != null) {
            for (RowObject o : objects) {
                // The first match wins. Example: objectId 7 with an entry (7, "A", null) gives
                // name "A" and code "".
                if (o.id == objectId) {
                    row.name = o.name != null ? o.name : "";
                    row.code = o.code != null ? o.code : "";
                    break;
                }
            }
        }
        return row;
    }

    @Override
    public RowObject clone() {
        try {
            // Fields are primitives and Strings, so the shallow copy shares nothing mutable.
            return (RowObject) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
