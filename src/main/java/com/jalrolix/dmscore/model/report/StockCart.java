/*
 * Combines a ProductStock with customer entries and a double total that starts at 0.
 */
package com.jalrolix.dmscore.model.report;

import java.util.ArrayList;

import com.jalrolix.dmscore.model.CustomerEntry;

public class StockCart {
    public ProductStock stock = new ProductStock();
    public ArrayList<CustomerEntry> items = new ArrayList<>();
    public double total = 0;
}
