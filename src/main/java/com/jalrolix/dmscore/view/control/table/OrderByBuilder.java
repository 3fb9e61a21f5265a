package com.jalrolix.dmscore.view.control.table;

import android.util.SparseArray;

import com.jalrolix.dmscore.util.DebugLog;

/**
 * Builds ORDER BY clauses from a sort state.
 */
public class OrderByBuilder {
    /**
     * Maps SortState column ids, not layout numbers, to SQL column names.
     */
    SparseArray<String> columnNames = new SparseArray<>();
    String defaultOrder = "";

    public OrderByBuilder putColumnName(int columnId, String name) {
        columnNames.put(columnId, name);
        return this;
    }

    /**
     * Returns the ORDER BY clause for the sorted column, or the default order
     * when there is no sort state or no column name for it.
     */
    public String buildOrderBy(SortState sortState) {
        String orderBy = defaultOrder;
        if (sortState != null) {
            String column = columnNames.get(sortState.getColumnId());
            if (column != null) {
                // Any state other than ascending, including default, gives DESC.
                String order = sortState.getState() == SortState.ORDER_ASC ? "ASC" : "DESC";
                // Names are inserted verbatim; e.g. name with TYPE_UPPER gives " ORDER BY
                // UPPER(name) ASC ".
                orderBy = String.format(" ORDER BY %s %s ", sortState.getType() == SortState.TYPE_UPPER ? "UPPER(" + column + ")" : column, order);
            }
        }
        // A null default order becomes an empty string.
        if (orderBy == null) {
            orderBy = "";
        }
        DebugLog.debug("build sort info", orderBy);
        return orderBy;
    }

    public String buildOrderByWithDefault(SortState sortState, String orderBy) {
        // Also becomes the default for every later buildOrderBy call.
        defaultOrder = orderBy;
        return buildOrderBy(sortState);
    }

    public OrderByBuilder setDefaultOrder(String defaultOrder) {
        this.defaultOrder = defaultOrder;
        return this;
    }
}
