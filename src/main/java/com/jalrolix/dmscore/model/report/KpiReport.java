/*
 * Groups a KPI report: the overall criterion rows, plan and sold date texts, a progress text, and
 * one block of rows per staff member.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class KpiReport implements Serializable {
    public ArrayList<KpiReportItem> criteria = new ArrayList<>();
    public String planDate;
    public String soldDate;
    public String progress;
    public ArrayList<KpiStaffReport> staffReports = new ArrayList<>();
}
