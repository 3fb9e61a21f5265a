/*
 * Holds a page of order rows with the row total, a count of unsent orders and sync text.
 * pendingItems is a wildcard list, so callers can read it but can add only null.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderListData implements Serializable {
    public int totalRows;
    public int notSentCount;
    public String syncInfo;
    public ArrayList<?> pendingItems = new ArrayList<>();
    public ArrayList<OrderItem> items = new ArrayList<>();

    public ArrayList<OrderItem> getItems() {
        return items;
    }
}
