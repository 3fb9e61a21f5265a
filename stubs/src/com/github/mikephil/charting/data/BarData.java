// Stands in for MPAndroidChart's com.github.mikephil.charting.data.BarData: the bar data sets a
// bar chart shows.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BarData {
    private final List<BarDataSet> dataSets;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }

    /**
     * With no entries each bound is 0 here; MPAndroidChart keeps its start values, Float.MAX_VALUE
     * for minima and -Float.MAX_VALUE for maxima.
     */
    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (BarDataSet set : dataSets) for (BarEntry e : set.getEntries()) min = Math.min(min, e.getX());
        return min == Float.MAX_VALUE ? 0 : min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (BarDataSet set : dataSets) for (BarEntry e : set.getEntries()) max = Math.max(max, e.getX());
        return max == -Float.MAX_VALUE ? 0 : max;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (BarDataSet set : dataSets) for (BarEntry e : set.getEntries()) min = Math.min(min, e.getY());
        return min == Float.MAX_VALUE ? 0 : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (BarDataSet set : dataSets) for (BarEntry e : set.getEntries()) max = Math.max(max, e.getY());
        return max == -Float.MAX_VALUE ? 0 : max;
    }
}
