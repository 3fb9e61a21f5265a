// Stands in for MPAndroidChart's com.github.mikephil.charting.utils.Transformer: turns chart
// values (x, y) into pixels of the content rectangle for the value ranges the chart shows.
package com.github.mikephil.charting.utils;

public class Transformer {
    private final ViewPortHandler viewPort;
    private float xMin, xMax = 1, yMin, yMax = 1;

    public Transformer(ViewPortHandler viewPort) {
        this.viewPort = viewPort;
    }

    public void prepareMatrixValuePx(float xMin, float xRange, float yRange, float yMin) {
        this.xMin = xMin;
        // A zero range counts as 1 here; MPAndroidChart sets that axis's scale to 0 instead, so
        // every value lands on the content's edge.
        this.xMax = xMin + (xRange == 0 ? 1 : xRange);
        this.yMin = yMin;
        this.yMax = yMin + (yRange == 0 ? 1 : yRange);
    }

    /** Turns pairs of values (x0, y0, x1, y1, ...) into pixels in place. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = viewPort.contentLeft() + (pts[i] - xMin) / (xMax - xMin) * viewPort.contentWidth();
            pts[i + 1] = viewPort.contentBottom() - (pts[i + 1] - yMin) / (yMax - yMin) * viewPort.contentHeight();
        }
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }
}
