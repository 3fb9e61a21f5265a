package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ReportGroup implements Serializable {
    public ArrayList<?> columns = new ArrayList<>();
    public ArrayList<ReportRowData> items = new ArrayList<>();
    public String total;
    public ArrayList<String> levels = new ArrayList<>();
    public double progressStandard;
    public ArrayList<?> programs = new ArrayList<>();
    public ArrayList<?> staffs = new ArrayList<>();
    public String levelTotals;
}
