/*
 * Sums up KPI sales as plan and sold date texts and a numeric progress, with the criterion rows
 * behind them.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class KpiSaleSummary implements Serializable {
    public String planDate;
    public String soldDate;
    public double progress;
    public ArrayList<KpiReportItem> items = new ArrayList<>();
}
