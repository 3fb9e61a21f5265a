// Stands in for MPAndroidChart's com.github.mikephil.charting.data.BarEntry: one bar (x position,
// y value).
package com.github.mikephil.charting.data;

public class BarEntry {
    private final float x;
    private final float y;

    public BarEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
