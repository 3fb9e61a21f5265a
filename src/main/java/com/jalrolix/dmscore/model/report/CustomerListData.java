package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of a customer list and, when asked for, the number of all its rows.
 */
public class CustomerListData implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<CustomerListItem> rows = new ArrayList<CustomerListItem>();
    public int totalRows;
}
