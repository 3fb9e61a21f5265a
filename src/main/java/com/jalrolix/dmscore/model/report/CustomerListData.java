/*
 * Holds the rows of one customer list page and the total row count. The chooser lists use a
 * simpler row type, CustomerItem, kept apart from rows, and all lists start empty.
 */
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
    /** The customer chooser's rows: this page's customers and every customer of the list. */
    public ArrayList<CustomerItem> pageCustomers = new ArrayList<CustomerItem>();
    public ArrayList<CustomerItem> allCustomers = new ArrayList<CustomerItem>();
}
