// Stands in for AChartEngine's XY multiple series renderer (obfuscated build:
// org.achartengine.h.e_2): how a chart is drawn, with its series renderers (b adds, p gets one).
//   axes: R2/N2 x min/max, f3/d3 y min/max, T2 number of x number labels, G0 x text label,
//   t2 bar spacing, D2 orientation (nested enum a_2);
//   text: Y chart title, p3/b3 x/y titles, s2 labels, Z axis titles, i0 chart title, k0 legend
//   sizes; V2/n3 x/y label padding; U2/i3 x/y label alignment;
//   colours: V axes, g0 labels, W2 x labels, l3 y labels (scale, colour), W background,
//   C2 margins; I2 point size;
//   switches: A0 legend, T background colour, f0 grid, c0 values, B0 labels, v0 zoom buttons,
//   w0 zoom, a0 clicks, G2 pan in x and y.
package org.achartengine.h;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class e_2 {
    public enum a_2 {
        HORIZONTAL, VERTICAL
    }

    private final List<d_2> renderers = new ArrayList<>();
    private final TreeMap<Double, String> xTextLabels = new TreeMap<>();
    private double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;
    private int xLabels = 5;
    private double barSpacing;
    private a_2 orientation = a_2.HORIZONTAL;
    private String chartTitle = "", xTitle = "", yTitle = "";
    private float labelsTextSize = 10, axisTitleTextSize = 12, chartTitleTextSize = 15, legendTextSize = 12;
    private float xLabelsPadding, yLabelsPadding, pointSize = 3;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER, yLabelsAlign = Paint.Align.CENTER;
    private int axesColor = Color.LTGRAY, labelsColor = Color.LTGRAY, xLabelsColor = Color.LTGRAY,
            yLabelsColor = Color.LTGRAY, backgroundColor = Color.BLACK, marginsColor = Color.TRANSPARENT;
    private boolean showLegend = true, applyBackgroundColor, showGrid, displayValues, showLabels = true,
            zoomButtonsVisible, zoomEnabled = true, clickEnabled, panX = true, panY = true;

    public void b(d_2 renderer) {
        renderers.add(renderer);
    }

    public d_2 p(int index) {
        return renderers.get(index);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public void R2(double min) { xMin = min; }
    public void N2(double max) { xMax = max; }
    public void f3(double min) { yMin = min; }
    public void d3(double max) { yMax = max; }
    public double getXAxisMin() { return xMin; }
    public double getXAxisMax() { return xMax; }
    public double getYAxisMin() { return yMin; }
    public double getYAxisMax() { return yMax; }

    public void T2(int count) { xLabels = count; }
    public int getXLabels() { return xLabels; }

    public void G0(double x, String text) { xTextLabels.put(x, text); }
    public TreeMap<Double, String> getXTextLabels() { return xTextLabels; }

    public void t2(double spacing) { barSpacing = spacing; }
    public double getBarSpacing() { return barSpacing; }

    public void D2(a_2 orientation) { this.orientation = orientation; }

    public void Y(String title) { chartTitle = title == null ? "" : title; }
    public void p3(String title) { xTitle = title == null ? "" : title; }
    public void b3(String title) { yTitle = title == null ? "" : title; }
    public String getChartTitle() { return chartTitle; }
    public String getXTitle() { return xTitle; }
    public String getYTitle() { return yTitle; }

    public void s2(float size) { labelsTextSize = size; }
    public void Z(float size) { axisTitleTextSize = size; }
    public void i0(float size) { chartTitleTextSize = size; }
    public void k0(float size) { legendTextSize = size; }
    public float getLabelsTextSize() { return labelsTextSize; }
    public float getAxisTitleTextSize() { return axisTitleTextSize; }
    public float getChartTitleTextSize() { return chartTitleTextSize; }
    public float getLegendTextSize() { return legendTextSize; }

    public void V2(float padding) { xLabelsPadding = padding; }
    public void n3(float padding) { yLabelsPadding = padding; }
    public float getXLabelsPadding() { return xLabelsPadding; }
    public float getYLabelsPadding() { return yLabelsPadding; }

    public void U2(Paint.Align align) { xLabelsAlign = align; }
    public void i3(Paint.Align align) { yLabelsAlign = align; }

    public void I2(float size) { pointSize = size; }
    public float getPointSize() { return pointSize; }

    public void V(int color) { axesColor = color; }
    public void g0(int color) { labelsColor = color; }
    public void W2(int color) { xLabelsColor = color; }
    /**
     * The scale argument is ignored, so one y label colour serves every scale, unlike
     * AChartEngine, which keeps a separate y label colour for each scale.
     */
    public void l3(int scale, int color) { yLabelsColor = color; }
    public void W(int color) { backgroundColor = color; }
    public void C2(int color) { marginsColor = color; }
    public int getAxesColor() { return axesColor; }
    public int getLabelsColor() { return labelsColor; }
    public int getXLabelsColor() { return xLabelsColor; }
    public int getYLabelsColor() { return yLabelsColor; }
    public int getBackgroundColor() { return backgroundColor; }

    public void A0(boolean show) { showLegend = show; }
    public void T(boolean apply) { applyBackgroundColor = apply; }
    public void f0(boolean show) { showGrid = show; }
    public void c0(boolean display) { displayValues = display; }
    public void B0(boolean show) { showLabels = show; }
    public void v0(boolean visible) { zoomButtonsVisible = visible; }
    public void w0(boolean enabled) { zoomEnabled = enabled; }
    public void a0(boolean enabled) { clickEnabled = enabled; }
    public void G2(boolean x, boolean y) { panX = x; panY = y; }
    public boolean isShowLegend() { return showLegend; }
    public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
    public boolean isShowGrid() { return showGrid; }
    public boolean isDisplayValues() { return displayValues; }
    public boolean isShowLabels() { return showLabels; }
}
