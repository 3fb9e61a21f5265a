/*
 * Accumulates CustomerSearchItem rows from a query cursor. Each add call builds a fresh item from
 * the cursor's current row and appends it, so the caller loops over the rows.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomerSearchResult implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<CustomerSearchItem> items = new ArrayList<>();
    /**
     * -1 until a caller sets a selected position in items.
     */
    public int selectedIndex = -1;

    public void addFromCursor(Cursor cs) {
        CustomerSearchItem item = new CustomerSearchItem();
        item.fillFromCursor(cs);
        items.add(item);
    }

    public void addFromStepCursor(Cursor cs) {
        CustomerSearchItem item = new CustomerSearchItem();
        item.fillFromStepCursor(cs);
        items.add(item);
    }
}
