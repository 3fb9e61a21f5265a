/*
 * Adds group, sub-group and shop code strings to the level results inherited from ReportRowData,
 * so one object serves both the report list and its detail screen.
 */
package com.jalrolix.dmscore.model.dto;

import com.jalrolix.dmscore.model.report.ReportRowData;

/**
 * One row of the display program report: a distributor (code, supervisor) with its results per
 * level. Rows of the same group and sub-group are merged into one on screen. The detail screen
 * (202) reads it as its ReportRowData.
 */
public class TBHVDisProComProgReportItem extends ReportRowData {
    public String groupCode;
    public String subGroupCode;
    public String shopCode;
}
