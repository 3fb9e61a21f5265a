// Stands in for MPAndroidChart's com.github.mikephil.charting.data.BarDataSet: a labelled list of
// bars with their colours (setColors, or q1 in the obfuscated build) and whether each bar's value
// is written over it (V0).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {
    private final List<BarEntry> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<BarEntry>() : entries;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    public void q1(List<Integer> colors) {
        setColors(colors);
    }

    public void V0(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public List<BarEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    /** The colour of the index-th bar; the colours repeat when there are fewer than bars. */
    public int getColor(int index) {
        // With no colours this stub gives Color.GRAY; MPAndroidChart takes the index modulo the
        // colour count, so an empty list throws there.
        return colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }
}
