/*
 * A serializable list of StatisticsRow entries with total and remain counts kept beside it.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class TotalStatisticsData implements Serializable {
    public ArrayList<StatisticsRow> rows = new ArrayList<>();
    public int total;
    public int remain;
}
