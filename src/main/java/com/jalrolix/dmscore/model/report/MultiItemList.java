/*
 * Groups ReportItemList entries and feeds them into the allItems collection inherited from
 * BaseList.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class MultiItemList extends BaseList implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<ReportItemList> items;

    public MultiItemList() {
        super();
        items = new ArrayList<>();
        // items was just created empty, so this call adds nothing. collectItems copies whatever
        // items holds at the time it is called.
        allItems.addAll(items);
    }

    @Override
    public void collectItems() {
        allItems.addAll(items);
    }
}
