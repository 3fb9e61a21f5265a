/*
 * Pairs a list of report selections with a count that is stored separately and is never derived
 * from the list size.
 */
package com.jalrolix.dmscore.model.report;

import java.util.ArrayList;
import java.util.List;

public class ItemList {
    private List<ReportSelection> items = null;
    private int count = 0;
    public ItemList() {
         items = new ArrayList<ReportSelection>();
    }

    public List<ReportSelection> getItems() {
        return items;
    }

    public int getCount() {
        return count;
    }

    /**
     * Stores the given list reference in place of the one created by the constructor.
     */
    public void setItems(List<ReportSelection> items) {
        this.items = items;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
