/*
 * Carries a list of Location items with integer status and total fields; every member is a plain
 * accessor, so the code that fills it decides what status and total mean.
 */
package com.jalrolix.maps.v3.response;

import com.jalrolix.maps.v3.object.Location;

import java.util.List;

public class GetLocationsResponse {
    private List<Location> items;
    private int status;
    private int total;

    public List<Location> getItems() {
        return items;
    }

    public int getStatus() {
        return status;
    }

    public int getTotal() {
        return total;
    }

    public void setItems(List<Location> items) {
        this.items = items;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
