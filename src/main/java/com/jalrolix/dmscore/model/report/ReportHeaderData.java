/*
 * Header, row and column SpinnerItem lists with ShopTable totals that report screens fill before
 * reading; code that iterates any of them must handle null.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.model.ShopTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds report header, row and column items plus totals; every list starts null until assigned.
 */
public class ReportHeaderData implements Serializable {
    private static final long serialVersionUID = 7596321589292684289L;
    public ArrayList<SpinnerItem> headerItems = null;
    public ArrayList<SpinnerItem> rowItems = null;
    public ArrayList<SpinnerItem> columnItems = null;
    public ArrayList<ShopTable> totals = null;
}
