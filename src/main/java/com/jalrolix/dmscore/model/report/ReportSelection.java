package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Selection state for a report: a list of items with a chosen index, a value, filters and a level.
 */
public class ReportSelection implements Serializable {
    private static final long serialVersionUID = 6819581830458875596L;
    /**
     * -1 means no item is selected.
     */
    private int selectedIndex = -1;
    private ArrayList<CustomerListItem> items;
    private double value;
    private List<InventoryDeviceList> filters = new ArrayList<InventoryDeviceList>();
    private int level;

    /**
     * Starts at level 0 with an empty item list, so getItems does not return null before setItems.
     */
    public ReportSelection() {
        this.setLevel(0);
        this.setItems(new ArrayList<CustomerListItem>());
    }
    /**
     * @return the selectedIndex
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * @return the items
     */
    public ArrayList<CustomerListItem> getItems() {
        return items;
    }


    /**
     * @return the value
     */
    public double getValue() {
        return value;
    }

    /**
     * @return the filters
     */
    public List<InventoryDeviceList> getFilters() {
        return filters;
    }

    /**
     * @return the level
     */
    public int getLevel() {
        return level;
    }

    /**
     * @param selectedIndex
     *            the selectedIndex to set
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * @param items
     *            the items to set
     */
    public void setItems(ArrayList<CustomerListItem> items) {
        this.items = items;
    }


    /**
     * @param value
     *            the value to set
     */
    public void setValue(double value) {
        this.value = value;
    }

    /**
     * @param filters
     *            the filters to set
     */
    public void setFilters(List<InventoryDeviceList> filters) {
        // The given list is kept as is, and a null here replaces the empty default.
        this.filters = filters;
    }

    /**
     * @param level
     *            the level to set
     */
    public void setLevel(int level) {
        this.level = level;
    }
}
