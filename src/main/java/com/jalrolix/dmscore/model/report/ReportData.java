/*
 * Report header figures and ObjectInfo rows, held under several alternative names for dates, day
 * counts, progress, rows and total.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ReportData implements Serializable {
    public String fromDate;
    public String toDate;
    public String cycleName;
    public String planSaleDays;
    public String soldSaleDays;
    public double progress;
    public ArrayList<ObjectInfo> reportItems = new ArrayList<>();
    public ObjectInfo totalItem;
    public String periodName;
    public String planDays;
    public String soldDays;
    /**
     * Declared with a wildcard, so nothing but null can be added through this field. Callers
     * assign a whole list and cast elements when reading them.
     */
    public ArrayList<?> items = new ArrayList<>();
    public String total;
    public String planDateCount;
    public String soldDateCount;
    public double progressPercent;
    public ArrayList<ObjectInfo> staffList = new ArrayList<>();
    public ObjectInfo totalInfo;
    public String planDate;
    public String soldDate;
    public ArrayList<ObjectInfo> rows = new ArrayList<>();
    public ObjectInfo totalRow;
}
