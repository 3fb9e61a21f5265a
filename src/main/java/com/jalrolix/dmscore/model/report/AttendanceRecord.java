/*
 * Holds two AccumulationItem lists, items and customers, and a total for paging; it has plain
 * fields only.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class AttendanceRecord implements Serializable {
    public ArrayList<AccumulationItem> items = new ArrayList<>();
    public ArrayList<AccumulationItem> customers = new ArrayList<>();
    public int total;
}
