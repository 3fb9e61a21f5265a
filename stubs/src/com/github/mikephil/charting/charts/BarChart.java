// Stands in for MPAndroidChart's com.github.mikephil.charting.charts.BarChart (members as its
// obfuscated build names them where the app calls them so). A plain view that keeps its data and
// draws it in onDraw: bars in their colours (values over them if asked), the left value axis
// labels and grid, the x axis labels through its XAxisRenderer and the legend.
//   setData/M0 data, U0 extra offsets (left, top, right, bottom), q0 x axis, z1/B1 left/right
//   axis, g0 legend, W description, p0 view port, e transformer of an axis side, J2 x axis
//   renderer, y2/v2/j2/n1 touch options (kept; the plain chart has no gestures).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import c.c.a.a.d.Description;
import c.c.a.a.d.Legend;
import c.c.a.a.d.j_2;
import c.c.a.a.d.k_2;

public class BarChart extends View {
    private static final float BAR_WIDTH = 0.85f;
    private static final float BASE_OFFSET = 16f;

    private BarData data;
    private final ViewPortHandler viewPort = new ViewPortHandler();
    private final j_2 xAxis = new j_2();
    private final k_2 axisLeft = new k_2(k_2.a_2.LEFT);
    private final k_2 axisRight = new k_2(k_2.a_2.RIGHT);
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Transformer leftTransformer = new Transformer(viewPort);
    private final Transformer rightTransformer = new Transformer(viewPort);
    private XAxisRenderer xAxisRenderer = new XAxisRenderer(viewPort, xAxis, leftTransformer);
    private float extraLeft, extraTop, extraRight, extraBottom;
    private boolean scaleEnabled = true, pinchZoom, doubleTapToZoom = true, touchEnabled = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void M0(BarData data) {
        setData(data);
    }

    public void U0(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
        invalidate();
    }

    public j_2 q0() {
        return xAxis;
    }

    public k_2 z1() {
        return axisLeft;
    }

    public k_2 B1() {
        return axisRight;
    }

    public Legend g0() {
        return legend;
    }

    public Description W() {
        return description;
    }

    public ViewPortHandler p0() {
        return viewPort;
    }

    public Transformer e(k_2.a_2 side) {
        return side == k_2.a_2.LEFT ? leftTransformer : rightTransformer;
    }

    public void J2(XAxisRenderer renderer) {
        this.xAxisRenderer = renderer;
        invalidate();
    }

    public void y2(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void v2(boolean enabled) {
        pinchZoom = enabled;
    }

    public void j2(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void n1(boolean enabled) {
        touchEnabled = enabled;
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = density();
        paint.setTextSize(12 * d);
        if (data == null) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float textHeight = paint.descent() - paint.ascent();
        float left = BASE_OFFSET + extraLeft * d + (axisLeft.isEnabled() ? 40 * d : 0);
        float right = getWidth() - BASE_OFFSET - extraRight * d - (axisRight.isEnabled() ? 40 * d : 0);
        float top = BASE_OFFSET + extraTop * d + textHeight;
        float bottom = getHeight() - BASE_OFFSET - extraBottom * d - (xAxis.isEnabled() ? textHeight + 6 : 0)
                - (legend.isEnabled() ? textHeight + 8 : 0);
        viewPort.setContentRect(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));

        float xMin = data.getXMin() - 0.5f;
        float xMax = data.getXMax() + 0.5f;
        // The range is the data's extent with zero included and no headroom above the tallest bar,
        // unlike MPAndroidChart, whose y axis adds ten percent space at the top by default.
        float yMin = axisLeft.getAxisMinimum() != null ? axisLeft.getAxisMinimum() : Math.min(0, data.getYMin());
        float yMax = axisLeft.getAxisMaximum() != null ? axisLeft.getAxisMaximum() : Math.max(yMin + 1, data.getYMax());
        leftTransformer.prepareMatrixValuePx(xMin, xMax - xMin, yMax - yMin, yMin);
        float ryMin = axisRight.getAxisMinimum() != null ? axisRight.getAxisMinimum() : yMin;
        float ryMax = axisRight.getAxisMaximum() != null ? axisRight.getAxisMaximum() : yMax;
        rightTransformer.prepareMatrixValuePx(xMin, xMax - xMin, ryMax - ryMin, ryMin);

        drawValueAxis(canvas, axisLeft, leftTransformer, yMin, yMax, true);
        drawValueAxis(canvas, axisRight, rightTransformer, ryMin, ryMax, false);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        for (BarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntries().size(); i++) {
                BarEntry e = set.getEntries().get(i);
                float[] pts = {e.getX() - BAR_WIDTH / 2, Math.max(e.getY(), yMin), e.getX() + BAR_WIDTH / 2, Math.max(Math.min(0, e.getY()), yMin)};
                leftTransformer.pointValuesToPixel(pts);
                paint.setColor(set.getColor(i));
                canvas.drawRect(pts[0], Math.min(pts[1], pts[3]), pts[2], Math.max(pts[1], pts[3]), paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(Color.BLACK);
                    // Bar values are drawn with the left axis's label formatter here, whereas
                    // MPAndroidChart draws them with the data set's value formatter.
                    canvas.drawText(axisLeft.getFormattedLabel(e.getY()), (pts[0] + pts[2]) / 2, Math.min(pts[1], pts[3]) - 4, paint);
                }
            }
        }
        xAxisRenderer.renderAxisLabels(canvas);

        // The description is never drawn in this stub, unlike MPAndroidChart, which draws its text
        // in the lower right corner while it is enabled.
        paint.setTextAlign(Paint.Align.LEFT);
        if (legend.isEnabled()) {
            float x = left;
            float y = getHeight() - BASE_OFFSET - extraBottom * d;
            for (BarDataSet set : data.getDataSets()) {
                paint.setColor(set.getColor(0));
                canvas.drawRect(x, y - textHeight * 0.7f, x + textHeight * 0.7f, y, paint);
                paint.setColor(Color.BLACK);
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, x + textHeight, y, paint);
                x += textHeight * 2 + paint.measureText(label);
            }
        }
    }

    private void drawValueAxis(Canvas canvas, k_2 axis, Transformer trans, float min, float max, boolean leftSide) {
        // Only grid lines and labels are drawn here and no axis line, while MPAndroidChart draws
        // an axis line by default.
        if (!axis.isEnabled() && !axis.isDrawGridLinesEnabled()) {
            return;
        }
        int count = axis.getLabelCount();
        paint.setStrokeWidth(1);
        paint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
        // Labels are spread evenly from min to max whatever granularity or force flag the axis
        // holds, whereas MPAndroidChart spreads them evenly only for a forced count and otherwise
        // picks rounded steps.
        for (int i = 0; i < count; i++) {
            float value = min + (max - min) * i / (count - 1);
            float[] pt = {0, value};
            trans.pointValuesToPixel(pt);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(viewPort.contentLeft(), pt[1], viewPort.contentRight(), pt[1], paint);
            }
            if (axis.isEnabled()) {
                paint.setColor(Color.BLACK);
                float x = leftSide ? viewPort.contentLeft() - 6 : viewPort.contentRight() + 6;
                canvas.drawText(axis.getFormattedLabel(value), x, pt[1] + paint.getTextSize() / 3, paint);
            }
        }
    }
}
