/*
 * Turns taps on table header cells into sort changes. bindColumns must run first: it matches
 * header TextViews to TableColumns by position and hooks each column's change listener and click
 * handler. A tap finds the column owning the view, makes it the single active column, cycles its
 * order and passes the resulting SortState to the SortListener. Every order change also redraws
 * that cell's sort icon through changeListener.
 */
package com.jalrolix.dmscore.view.control.table;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.kirin.R;

public class ColumnSortController {
    private DMSTableView table;
    private SortListener sortListener;
    private SparseArray<TableColumn> columns;
    private TableColumn activeColumn;

    /**
     * No callback happens when the tapped view belongs to no column and none was active, because
     * the state is then null.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SortState sortState = findSortState(v);
            if (sortState != null && sortListener != null) {
                sortListener.onSort(table, sortState);
            }
        }
    };

    /**
     * Draws an icon below the header text for the column's current order; any other order value
     * removes the icon.
     */
    TableColumn.ColumnListener changeListener = new TableColumn.ColumnListener() {

        @Override
        public void onColumnChanged(TableColumn column) {
            View v = column.getView();
            if (v != null && v instanceof TextView) {
                TextView textView = (TextView) v;
                int sortState = column.getSortState().getState();
                // Sets no gap between the header text and its icon.
                textView.setCompoundDrawablePadding(0);
                switch (sortState) {
                    case SortState.ORDER_ASC:
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_sort_asc);
                        break;
                    case SortState.ORDER_DESC:
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_sort_desc);
                        break;
                    case SortState.ORDER_DEFAULT:
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_sort_default);
                        break;
                    default:
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        break;
                }
            }
        }
    };

    public ColumnSortController(DMSTableView table) {
        this.table = table;
    }

    /**
     * Activates the column showing the given view and returns the resulting sort state.
     */
    private SortState findSortState(View view) {
        TableColumn clickedColumn = null;
        // Matches by view identity, so only views given to setView during bindColumns are found.
        for (int i = 0, count = columns.size(); i < count; i++) {
            TableColumn tc = columns.valueAt(i);
            if (view == tc.getView()) {
                clickedColumn = tc;
                break;
            }
        }
        if (clickedColumn != null) {
            activateColumn(clickedColumn);
        }
        // If nothing matched, the previously active column's state is returned unchanged, or null
        // if there is none.
        return getSortState();
    }

    /**
     * Makes the column the sorted one, resetting the previously sorted column.
     */
    private void activateColumn(TableColumn column) {
        if (column != null) {
            // Tapping the active column again only cycles it, ASC to DESC and back. A different
            // column resets the old one to ORDER_DEFAULT, which redraws its icon, and the new one
            // cycles from its own state, DEFAULT to ASC once reset.
            if (activeColumn != null && column != activeColumn) {
                activeColumn.resetSort();
            }
            activeColumn = column;
            activeColumn.cycleSort();
        }
    }

    public SortState getSortState() {
        return activeColumn != null ? activeColumn.getSortState() : null;
    }

    /**
     * Clears the sort info.
     */
    public void reset() {
        if (activeColumn != null) {
            activeColumn.resetSort();
        }
        // With no active column, the next tap simply cycles the tapped column from its current
        // state.
        activeColumn = null;
    }

    /**
     * Looks the column up by its key in the array given to bindColumns; it does nothing before
     * that call or for an unknown key. Each call cycles the column, so two calls on one column go
     * ASC then DESC.
     */
    public void selectColumn(int columnId, int order) {
        if (columns != null) {
            TableColumn column = columns.get(columnId);
            if (column != null) {
                activateColumn(column);
            }
        }
    }

    /**
     * Links the columns to the header's TextViews, numbered from 1 in layout order.
     * A header cell group with one child uses that child; with more children, the
     * TextViews inside its last child are used.
     */
    public void bindColumns(ViewGroup headerLayout, SparseArray<TableColumn> columnSpecs) {
        // The array is stored even when headerLayout is null, so taps and selectColumn always use
        // the latest specs.
        columns = columnSpecs;
        if (columnSpecs != null && headerLayout != null) {
            View child;
            int lastColLayoutID = 0;
            // Example: header children TextView A, group(TextView B) and group(label,
            // group(TextView C, TextView D)) are numbered A=1, B=2, C=3, D=4. Keys with no
            // matching TextView keep a null view.
            for (int i = 0, count = headerLayout.getChildCount(); i < count; i++) {
                child = headerLayout.getChildAt(i);
                if (child instanceof ViewGroup) {
                    ViewGroup row = (ViewGroup) child;
                    int len = row.getChildCount();
                    if (len == 1) {
                        child = row.getChildAt(0);
                    } else if (len > 1) {
                        View col = row.getChildAt(len - 1);
                        child = null;
                        if (col instanceof ViewGroup) {
                            row = (ViewGroup) col;
                            for (int j = 0, length = row.getChildCount(); j < length; j++) {
                                child = row.getChildAt(j);
                                if (child != null && child instanceof TextView) {
                                    lastColLayoutID++;
                                    TableColumn tableColumn = columns.get(lastColLayoutID);
                                    if (tableColumn != null) {
                                        tableColumn.setView(child);
                                    }
                                }
                            }
                        }
                        // Clearing child keeps the shared check below from numbering the group
                        // itself.
                        child = null;
                    } else {
                        child = null;
                    }
                }
                if (child != null && child instanceof TextView) {
                    lastColLayoutID++;
                    TableColumn tableColumn = columns.get(lastColLayoutID);
                    if (tableColumn != null) {
                        tableColumn.setView(child);
                    }
                }
                // This pass hooks the change listener and click handler and calls bindView, which
                // also draws each column's starting icon. It runs after each header child;
                // bindView moves bottom padding only once, since it leaves zero behind.
                for (int k = 0, size = columns.size(); k < size; k++) {
                    TableColumn tableColumn = columns.valueAt(k);
                    tableColumn.setListener(changeListener);
                    View view = tableColumn.getView();
                    if (view != null) {
                        view.setOnClickListener(clickListener);
                    }
                    tableColumn.bindView();
                }
            }
        }
    }

    public void setSortListener(SortListener listener) {
        sortListener = listener;
    }

    public interface SortListener {
        void onSort(DMSTableView table, SortState sortState);
    }
}
