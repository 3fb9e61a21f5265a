/*
 * Fills BaseList's allItems from its own group list when collectItems is called.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

/** A page of a KPI report by object: one group (row) per staff member, shop or customer. */
public class ObjectKpiReport extends BaseList implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * groups is bound to this same list object at construction, so if items is later replaced,
     * groups still points at the old list.
     */
    public ArrayList<GroupReport> items = new ArrayList<>();
    /** The groups the screens draw: the same list as items. */
    public ArrayList<GroupReport> groups = items;

    @Override
    public void collectItems() {
        // Only appends, so calling it twice adds the groups twice; nothing here clears allItems
        // first.
        allItems.addAll(items);
    }
}
