/*
 * Holds a list of category items with two counts, total and totalRows, which are set separately.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderTransfer implements Serializable {
    public ArrayList<CategoryItem> items = new ArrayList<>();
    public int total;
    public int totalRows;
}
