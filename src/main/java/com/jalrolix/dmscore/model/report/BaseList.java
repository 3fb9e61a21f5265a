/*
 * Keeps a KPI report page's rows in one list. process clears it and calls collectItems, which a
 * subclass overrides to add its groups' items back, so process can run again whenever the groups
 * change.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of a KPI report: the items of every group in one list, with the row count and the
 * number of pages.
 */
public class BaseList implements Serializable {
    public ArrayList<KpiReportBase> items = new ArrayList<>();
    /** The same list as items, filled by a subclass from its own groups (collectItems). */
    protected ArrayList<KpiReportBase> allItems = items;
    public int totalCount;
    public int totalPage;

    /** Adds the subclass's own items to allItems. */
    public void collectItems() {
    }

    /** Fills the item list again from the subclass's groups. */
    public void process() {
        // allItems is the same object as items, so this also empties the public list; if items is
        // later given a new list, allItems still points at the old one.
        allItems.clear();
        collectItems();
    }
}
