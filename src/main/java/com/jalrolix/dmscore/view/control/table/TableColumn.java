/*
 * Links one header cell view to its SortState and reports each order change or view binding to a
 * single ColumnListener. cycleSort and resetSort both go through applySortState, which clamps the
 * value and then notifies, so the listener always sees the new state.
 */
package com.jalrolix.dmscore.view.control.table;

import android.view.View;

public class TableColumn {
    private int columnId;
    private View view;
    private SortState sortState;
    ColumnListener listener;

    public interface ColumnListener {
        void onColumnChanged(TableColumn column);
    }

    public TableColumn(int id, int columnId, int sortType) {
        // columnId here takes the first argument, the header position, while the sort state
        // reports the second argument.
        this.columnId = id;
        this.sortState = new SortState(columnId, SortState.ORDER_DEFAULT, sortType);
    }

    public TableColumn(int id, int columnId) {
        this(id, columnId, SortState.TYPE_PLAIN);
    }

    /**
     * Switches to the next sort order: ascending becomes descending, anything else ascending.
     */
    public void cycleSort() {
        // DEFAULT is reached again only through resetSort or applySortState; any other stored
        // value is left as is.
        switch (sortState.getState()) {
            case SortState.ORDER_ASC:
                applySortState(SortState.ORDER_DESC);
                break;
            case SortState.ORDER_DESC:
                applySortState(SortState.ORDER_ASC);
                break;
            case SortState.ORDER_DEFAULT:
                applySortState(SortState.ORDER_ASC);
                break;
            default:
                break;
        }
    }

    public int getColumnId() {
        return columnId;
    }

    public SortState getSortState() {
        return sortState;
    }

    public View getView() {
        return view;
    }

    /**
     * Moves the bottom padding of the view to the top and notifies the listener.
     */
    public void bindView() {
        if (view != null) {
            int paddingLeft = view.getPaddingLeft();
            int paddingRight = view.getPaddingRight();
            int paddingTop = view.getPaddingTop();
            int paddingBottom = view.getPaddingBottom();
            // Once moved, the bottom padding is zero, so repeated calls leave the padding
            // unchanged.
            if (paddingBottom > 0) {
                view.setPadding(paddingLeft, paddingTop + paddingBottom, paddingRight, 0);
            }
        }
        // The listener fires even without a view; ColumnSortController's listener then skips
        // drawing.
        if (listener != null) {
            listener.onColumnChanged(this);
        }
    }

    public void resetSort() {
        applySortState(SortState.ORDER_DEFAULT);
    }

    public void setListener(ColumnListener l) {
        listener = l;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    /**
     * Replaces the object without notifying, so the cell's icon keeps the old order until the next
     * change.
     */
    public void setSortState(SortState sortState) {
        this.sortState = sortState;
    }

    /**
     * Sets the sort order; unknown values fall back to ascending.
     */
    public void applySortState(int newState) {
        // Example: applySortState(7) stores ORDER_ASC.
        if (newState != SortState.ORDER_ASC && newState != SortState.ORDER_DESC && newState != SortState.ORDER_DEFAULT) {
            newState = SortState.ORDER_ASC;
        }
        // Changes the shared SortState in place, so any caller holding it from getSortState sees
        // the new order.
        sortState.setState(newState);
        if (listener != null) {
            listener.onColumnChanged(this);
        }
    }

    public void setView(View view) {
        this.view = view;
    }
}
