/*
 * Grouped report rows with a LevelResult total, level names, a progressStandard value and program
 * and staff filter lists.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ReportGroup implements Serializable {
    /**
     * Wildcard-typed, so elements cannot be added through this field; only a whole list can be
     * assigned.
     */
    public ArrayList<?> columns = new ArrayList<>();
    public ArrayList<ReportRowData> items = new ArrayList<>();
    public ReportRowData.LevelResult total = new ReportRowData.LevelResult();
    public ArrayList<String> levels = new ArrayList<>();
    public double progressStandard;
    public ArrayList<DisplayProgram> programs = new ArrayList<>();
    public ArrayList<com.jalrolix.dmscore.model.StaffDTO> staffs = new ArrayList<>();
    public String levelTotals;
}
