/*
 * Holds one page of KPI items with the page count and a total; the fields are public, and the
 * accessors only mirror them.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class KpiListResponse implements Serializable {
    public int totalPage;
    /**
     * Starts empty, and getItems returns this same list, so adding to what it returns changes the
     * response.
     */
    public ArrayList<KpiItem> items = new ArrayList<>();
    public int total;

    public int getTotalPage() {
        return totalPage;
    }

    public ArrayList<KpiItem> getItems() {
        return items;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
