/*
 * Column headers with one LevelResult per column and an overall total, which starts zeroed rather
 * than null.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ReportSummary implements Serializable {
    public ArrayList<?> columns = new ArrayList<>();
    public ArrayList<ReportRowData.LevelResult> items = new ArrayList<>();
    public ReportRowData.LevelResult total = new ReportRowData.LevelResult();
}
