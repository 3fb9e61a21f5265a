/*
 * A serializable summary of a staff member's orders and day: document types, the day's plan and
 * sold values as strings with a percent, statistic rows by day, month and category, a location,
 * attendance history and a total visited time.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class StaffOrderInfo implements Serializable {
    public ArrayList<com.jalrolix.dmscore.model.DocumentType> documentTypes = new ArrayList<>();
    public String daySalePlan;
    public String daySold;
    public double soldPercent;
    public ArrayList<StatisticRowData> dayRows = new ArrayList<>();
    public ArrayList<StatisticRowData> monthRows = new ArrayList<>();
    public ArrayList<StatisticRowData> categoryRows = new ArrayList<>();
    public com.jalrolix.dmscore.util.GeoPoint location = new com.jalrolix.dmscore.util.GeoPoint();
    public ArrayList<AttendanceItem> historyItems = new ArrayList<>();
    /**
     * summaryItem starts null, unlike location and actionLog, which start as fresh objects.
     */
    public AttendanceItem summaryItem;
    public AttendanceItem actionLog = new AttendanceItem();
    public String totalTimeVisited;
}
