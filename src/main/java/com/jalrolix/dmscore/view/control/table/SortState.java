/*
 * Carries one column's sort: the column id it reports, an order (ORDER_ASC, ORDER_DESC or
 * ORDER_DEFAULT) and a type choosing plain or case-insensitive comparison. It is Serializable with
 * a fixed serialVersionUID.
 */
package com.jalrolix.dmscore.view.control.table;

import java.io.Serializable;

public class SortState implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int ORDER_ASC = 1;
    public static final int ORDER_DESC = 2;
    public static final int ORDER_DEFAULT = 3;

    public static final int TYPE_PLAIN = 0;
    public static final int TYPE_UPPER = 1;

    private int type = TYPE_PLAIN;
    private int columnId;
    private int state;


    public SortState(int columnId, int state, int type) {
        super();
        this.columnId = columnId;
        this.state = state;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getColumnId() {
        return columnId;
    }

    public int getState() {
        return state;
    }

    /**
     * Protected, so the order changes only from this package or subclasses, as
     * TableColumn.applySortState does.
     */
    protected void setState(int state) {
        this.state = state;
    }
}
