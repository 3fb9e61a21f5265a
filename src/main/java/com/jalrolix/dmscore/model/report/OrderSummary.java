/*
 * Carries the last-order entries and customer category levels for a summary, along with a status
 * code that starts at 0.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.model.CustomerCategoryLevel;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderSummary implements Serializable {
    int status = 0;
    ArrayList<LastOrderInfo> items = new ArrayList<LastOrderInfo>();
    ArrayList<CustomerCategoryLevel> products = new ArrayList<CustomerCategoryLevel>();

    /**
     * Returns the held list itself, so changes the caller makes to it show up in this summary.
     */
    public ArrayList<LastOrderInfo> getItems() {
        return items;
    }

    public ArrayList<CustomerCategoryLevel> getProducts() {
        return products;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Replaces the list reference, and a null argument is stored as it is.
     */
    public void setItems(ArrayList<LastOrderInfo> items) {
        this.items = items;
    }

    public void setProducts(ArrayList<CustomerCategoryLevel> products) {
        this.products = products;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
