/*
 * Draws the x labels of MPAndroidChart bar charts line by line. drawLabel splits the formatted
 * label at line breaks and hands each piece to the library's own drawLabel.
 */
package com.jalrolix.dmscore.util;

import android.graphics.Canvas;

import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import c.c.a.a.d.j_2;

/**
 * X axis renderer of the dashboard bar charts: a label holding line breaks (the "down line" labels
 * used on narrow screens) is drawn one line under another instead of on a single line.
 */
public class ChartAxisRenderer extends XAxisRenderer {

    public ChartAxisRenderer(ViewPortHandler viewPortHandler, j_2 xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    @Override
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y) {
        String[] lines = formattedLabel.split("\n");
        // The font's line spacing is the step from one line to the next.
        float lineHeight = mAxisLabelPaint.getFontSpacing();
        for (int i = 0; i < lines.length; i++) {
            // For example, "Jan\n2024" draws "Jan" at y and "2024" one spacing lower; a label
            // without a break is drawn once, as usual.
            super.drawLabel(c, lines[i], x, y + i * lineHeight);
        }
    }
}
