/*
 * Two OrderData lists, items and records, and a total count for paging; it has plain fields only.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class AdjustmentRecord implements Serializable {
    public ArrayList<OrderData> items = new ArrayList<>();
    public ArrayList<OrderData> records = new ArrayList<>();
    public int totalCount;
}
