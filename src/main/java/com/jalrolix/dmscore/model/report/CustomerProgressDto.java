/*
 * Holds a progress value, a total amount and two lists of ProductGroupItem, items and details.
 * Both lists are created empty, so neither is null after construction.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerProgressDto implements Serializable {
    public double progress;
    public ArrayList<ProductGroupItem> items = new ArrayList<>();
    public double totalAmount;
    public ArrayList<ProductGroupItem> details = new ArrayList<>();
}
