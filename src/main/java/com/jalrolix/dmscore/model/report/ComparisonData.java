/*
 * Holds two product sales lists, left and right, with a count, an index and a total; everything
 * starts empty or zero.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ComparisonData implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<ProductSales> leftItems;
    public ArrayList<ProductSales> rightItems;
    public int count;
    public int index;
    public double total;

    public ComparisonData() {
        count = 0;
        index = 0;
        total = 0;
        leftItems = new ArrayList<ProductSales>();
        rightItems = new ArrayList<ProductSales>();
    }
}
