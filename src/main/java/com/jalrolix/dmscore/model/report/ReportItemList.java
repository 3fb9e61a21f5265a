/*
 * Holds chart points with ids for an object and a staff member. clone returns a new ArrayList of
 * cloned points rather than a ReportItemList, so callers must cast the result to a list.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.model.ChartPoint;

import java.io.Serializable;
import java.util.ArrayList;

public class ReportItemList extends KpiReportBase implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<ChartPoint> items;
    public int id;
    public int objectType;
    public int key;
    public int staffId;

    public ReportItemList() {
        items = new ArrayList<ChartPoint>();
    }

    @Override
    public Object clone() {
        ArrayList<Object> items = new ArrayList<Object>();
        for (ChartPoint item: this.items) {
            items.add(item.clone());
        }
        return items;
    }
}
