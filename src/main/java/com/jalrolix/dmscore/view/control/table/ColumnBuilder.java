/*
 * Collects sort column specs keyed by header position for the table's sort controller. Adding a
 * second column with the same layoutId replaces the first, and build hands back this builder's own
 * array rather than a new one.
 */
package com.jalrolix.dmscore.view.control.table;

import android.util.SparseArray;

public class ColumnBuilder {

    SparseArray<TableColumn> columns = new SparseArray<>();

    public ColumnBuilder addColumn(int layoutId, int columnId) {
        columns.put(layoutId, new TableColumn(layoutId, columnId));
        return this;
    }


    /**
     * Adds a column that is sorted case-insensitively.
     */
    public ColumnBuilder addSortableColumn(int layoutId, int columnId) {
        columns.put(layoutId, new TableColumn(layoutId, columnId, SortState.TYPE_UPPER));
        return this;
    }

    public SparseArray<TableColumn> build() {
        return columns;
    }
}
