/*
 * items starts null, unlike most lists here, so a reader must check it before use; totalRow
 * defaults to zero.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the sale plan's products and, when asked for, the number of all matching rows.
 */
public class PagedResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<SaleProductRow> items;
    public int totalRow;
}
