/*
 * Adds to KpiReportBase one report row's ids, object type and key, and its list of cells, which is
 * created empty.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.model.ReportRowItem;

import java.util.ArrayList;

/** One row of a KPI report (a staff member, shop or customer) with its column cells. */
public class GroupReport extends KpiReportBase {
    public int id;
    public int objectType;
    public int key;
    public int staffId;
    public ArrayList<ReportRowItem> items = new ArrayList<>();
}
