/*
 * Holds a page of customer month rows with two separate counters, totalSize and totalCount.
 * Nothing here derives either counter from the list.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomerMonthReport implements Serializable {
    public int totalSize;
    public ArrayList<CustomerMonthItem> items = new ArrayList<>();
    public int totalCount;
}
