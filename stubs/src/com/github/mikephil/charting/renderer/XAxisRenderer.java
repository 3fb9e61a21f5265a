// Stands in for MPAndroidChart's com.github.mikephil.charting.renderer.XAxisRenderer: draws the x
// axis labels (one per whole x value in range, from the axis's formatter) under or over the
// content rectangle. A subclass may override drawLabel to draw a label its own way.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import c.c.a.a.d.j_2;

public class XAxisRenderer {
    protected final ViewPortHandler mViewPortHandler;
    protected final j_2 mXAxis;
    protected final Transformer mTrans;
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XAxisRenderer(ViewPortHandler viewPortHandler, j_2 xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
        mAxisLabelPaint.setColor(Color.BLACK);
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
        mAxisLabelPaint.setTextSize(28f);
    }

    /**
     * This stub writes black 28 px text at every whole x step and ignores isDrawLabelsEnabled;
     * MPAndroidChart draws the axis's computed label entries in the axis's own text size and
     * colour.
     */
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        boolean bottom = mXAxis.getPosition() != j_2.a_2.TOP && mXAxis.getPosition() != j_2.a_2.TOP_INSIDE;
        float y = bottom ? mViewPortHandler.contentBottom() - mAxisLabelPaint.ascent() + 6
                : mViewPortHandler.contentTop() - mAxisLabelPaint.descent() - 6;
        float step = mXAxis.getGranularity() > 0 ? mXAxis.getGranularity() : 1f;
        for (float x = (float) Math.ceil(mTrans.getXMin()); x <= mTrans.getXMax(); x += step) {
            float[] pt = {x, 0};
            mTrans.pointValuesToPixel(pt);
            if (pt[0] < mViewPortHandler.contentLeft() - 1 || pt[0] > mViewPortHandler.contentRight() + 1) {
                continue;
            }
            drawLabel(c, mXAxis.getFormattedLabel(x), pt[0], y);
        }
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y) {
        c.drawText(formattedLabel, x, y, mAxisLabelPaint);
    }
}
