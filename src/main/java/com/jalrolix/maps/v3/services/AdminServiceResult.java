/*
 * Holds the outcome of an admin service request: a ServiceStatus, a total count and a list of
 * AdminItem. The constructor starts every result with an empty, non-null list. That lets
 * AdminService build error and empty results from a status code alone.
 */
package com.jalrolix.maps.v3.services;

import java.util.ArrayList;

public class AdminServiceResult {

    private ServiceStatus status;
    private int total;
    private ArrayList<AdminItem> items;

    /**
     * Instantiates a new admin service result.
     */
    public AdminServiceResult(int nStatus) {
        status = ServiceStatus.OK;
        total = 0;
        items = new ArrayList<>();
        // The status converted from the int always replaces the OK assigned above.
        status = ServiceStatus.toStatus(nStatus);
    }

    /**
     * Add AdminItem in map service result
     */
    public void addItem(AdminItem mapItem) {
        if (null == mapItem)
            return;

        items.add(mapItem);
        // Through addItem, total only grows. After setTotal(10), adding a third item keeps it at
        // 10, while adding an eleventh raises it to 11.
        if (total < items.size())
            total = items.size();
    }

    /**
     * Gets admin item
     */
    public final AdminItem getItem(int index) {
        // Out-of-range indexes, negatives included, return null instead of throwing.
        return ((index < 0) || (index >= items.size())) ? null : items.get(index);
    }

    /**
     * Gets items size
     */
    public int getItemSize() {
        return items.size();
    }

    /**
     * Gets items
     */
    public final ArrayList<AdminItem> getItems() {
        return items;
    }

    /**
     * Gets status
     */
    public ServiceStatus getStatus() {
        return status;
    }

    /**
     * Gets total
     */
    public int getTotal() {
        return total;
    }

    /**
     * Sets items
     */
    public void setItems(ArrayList<AdminItem> items) {
        this.items = items;
    }

    /**
     * Sets status
     */
    public void setStatus(ServiceStatus stats) {
        status = stats;
    }

    /**
     * Sets total
     */
    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Sets status
     */
    public void setStatus(int nStatus) {
        this.status = ServiceStatus.toStatus(nStatus);
    }

}
