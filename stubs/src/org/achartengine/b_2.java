// Stands in for AChartEngine's graphical view (obfuscated build: org.achartengine.b_2): the view a
// chart is drawn in. It draws its data plainly in onDraw: bars (side by side or stacked), lines
// with point marks, or pie slices, with title, axes, grid, labels and legend as the renderer says.
// g() repaints; c() is the series/point last touched (for a pie, the slice), or null.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.g.e_2;
import org.achartengine.g.g_2;
import org.achartengine.g.h_2;
import org.achartengine.h.d_2;
import org.achartengine.h.f_2;

import java.util.Map;

public class b_2 extends View {
    enum Kind { BAR, LINE, PIE }

    private static final float MARGIN = 20f;

    private final Kind kind;
    private final g_2 dataset;
    private final org.achartengine.g.a_2 series;
    private final org.achartengine.h.e_2 renderer;
    private final org.achartengine.f.b_2.a_2 barType;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF plot = new RectF();
    private float touchX = -1, touchY = -1;

    b_2(Context context, Kind kind, g_2 dataset, org.achartengine.g.a_2 series,
        org.achartengine.h.e_2 renderer, org.achartengine.f.b_2.a_2 barType) {
        super(context);
        this.kind = kind;
        this.dataset = dataset;
        this.series = series;
        this.renderer = renderer;
        this.barType = barType;
    }

    public void g() {
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches only record where the finger went down or up; a pan or zoom the renderer may
        // allow is never applied here, unlike AChartEngine, which moves or scales the chart on a
        // drag or pinch when those are enabled.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            touchX = event.getX();
            touchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    /**
     * For an XY chart this stub returns the point whose x is nearest to the touch, ignoring y,
     * whenever the touch falls inside the plot; AChartEngine matches a point only when the touch
     * lands within that point's own clickable area, and gives null otherwise.
     */
    public e_2 c() {
        if (touchX < 0) {
            return null;
        }
        if (kind == Kind.PIE) {
            double total = pieTotal();
            float cx = plot.centerX(), cy = plot.centerY(), r = Math.min(plot.width(), plot.height()) / 2;
            double dx = touchX - cx, dy = touchY - cy;
            if (total <= 0 || dx * dx + dy * dy > r * r) {
                return null;
            }
            double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
            double start = 0;
            for (int i = 0; i < series.f(); i++) {
                double sweep = series.getValue(i) / total * 360;
                if (angle >= start && angle < start + sweep) {
                    return new e_2(0, i);
                }
                start += sweep;
            }
            return null;
        }
        if (dataset == null || !plot.contains(touchX, touchY)) {
            return null;
        }
        double x = xMin() + (touchX - plot.left) / plot.width() * (xMax() - xMin());
        int bestSeries = -1, bestPoint = -1;
        double best = Double.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            h_2 xy = dataset.getSeriesAt(s);
            for (int i = 0; i < xy.getItemCount(); i++) {
                double d = Math.abs(xy.getX(i) - x);
                if (d < best) {
                    best = d;
                    bestSeries = s;
                    bestPoint = i;
                }
            }
        }
        return bestSeries < 0 ? null : new e_2(bestSeries, bestPoint);
    }

    private double pieTotal() {
        double total = 0;
        for (int i = 0; i < series.f(); i++) {
            total += Math.max(0, series.getValue(i));
        }
        return total;
    }

    private double xMin() {
        if (!Double.isNaN(renderer.getXAxisMin())) return renderer.getXAxisMin();
        double min = Double.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++)
            for (int i = 0; i < dataset.getSeriesAt(s).getItemCount(); i++) min = Math.min(min, dataset.getSeriesAt(s).getX(i));
        return min == Double.MAX_VALUE ? 0 : min - (kind == Kind.BAR ? 1 : 0);
    }

    private double xMax() {
        if (!Double.isNaN(renderer.getXAxisMax())) return renderer.getXAxisMax();
        double max = -Double.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++)
            for (int i = 0; i < dataset.getSeriesAt(s).getItemCount(); i++) max = Math.max(max, dataset.getSeriesAt(s).getX(i));
        return max == -Double.MAX_VALUE ? 1 : max + (kind == Kind.BAR ? 1 : 0);
    }

    private double yMin() {
        if (!Double.isNaN(renderer.getYAxisMin())) return renderer.getYAxisMin();
        double min = 0;
        for (int s = 0; s < dataset.getSeriesCount(); s++)
            for (int i = 0; i < dataset.getSeriesAt(s).getItemCount(); i++) min = Math.min(min, dataset.getSeriesAt(s).getY(i));
        return min;
    }

    private double yMax() {
        if (!Double.isNaN(renderer.getYAxisMax())) return renderer.getYAxisMax();
        double max = 1;
        for (int s = 0; s < dataset.getSeriesCount(); s++)
            for (int i = 0; i < dataset.getSeriesAt(s).getItemCount(); i++) max = Math.max(max, dataset.getSeriesAt(s).getY(i));
        return max;
    }

    private float px(double x) {
        double min = xMin(), max = xMax();
        return (float) (plot.left + (x - min) / (max == min ? 1 : max - min) * plot.width());
    }

    private float py(double y) {
        double min = yMin(), max = yMax();
        return (float) (plot.bottom - (y - min) / (max == min ? 1 : max - min) * plot.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = getResources().getDisplayMetrics().density;
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getBackgroundColor());
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(renderer.getChartTitleTextSize() * d);
        paint.setColor(renderer.getLabelsColor());
        float top = MARGIN;
        if (renderer.getChartTitle().length() > 0) {
            canvas.drawText(renderer.getChartTitle(), getWidth() / 2f, top - paint.ascent(), paint);
            top += paint.descent() - paint.ascent();
        }
        float legendHeight = renderer.isShowLegend() ? renderer.getLegendTextSize() * d * 1.5f : 0;
        float labels = renderer.getLabelsTextSize() * d * 1.5f;
        if (kind == Kind.PIE) {
            // The plot keeps a fixed MARGIN on every side; margins the app sets on the renderer
            // are ignored here, unlike AChartEngine, which lays the chart out inside them.
            plot.set(MARGIN, top + MARGIN, getWidth() - MARGIN, getHeight() - MARGIN - legendHeight);
            drawPie(canvas, d);
        } else {
            plot.set(MARGIN + 3 * labels, top + MARGIN, getWidth() - MARGIN, getHeight() - MARGIN - legendHeight - 2 * labels);
            drawXY(canvas, d);
        }
        if (renderer.isShowLegend()) {
            drawLegend(canvas, d, getHeight() - MARGIN);
        }
    }

    private void drawXY(Canvas canvas, float d) {
        if (plot.width() <= 0 || plot.height() <= 0) return;
        paint.setStrokeWidth(1);
        paint.setTextSize(renderer.getLabelsTextSize() * d);
        // y labels and grid
        double yMin = yMin(), yMax = yMax();
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= 5; i++) {
            double y = yMin + (yMax - yMin) * i / 5;
            float yy = py(y);
            if (renderer.isShowGrid()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(plot.left, yy, plot.right, yy, paint);
            }
            if (renderer.isShowLabels()) {
                paint.setColor(renderer.getYLabelsColor());
                canvas.drawText(y == Math.rint(y) ? String.valueOf((long) y) : String.format("%.1f", y),
                        plot.left - 6 - renderer.getYLabelsPadding(), yy + paint.getTextSize() / 3, paint);
            }
        }
        // x labels: text labels, else numbers
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(renderer.getXLabelsColor());
        float xLabelY = plot.bottom + paint.getTextSize() + 4 + renderer.getXLabelsPadding();
        if (renderer.isShowLabels()) {
            for (Map.Entry<Double, String> e : renderer.getXTextLabels().entrySet()) {
                canvas.drawText(e.getValue(), px(e.getKey()), xLabelY, paint);
            }
            if (renderer.getXTextLabels().isEmpty() && renderer.getXLabels() > 0) {
                double xMin = xMin(), xMax = xMax();
                for (int i = 0; i <= renderer.getXLabels(); i++) {
                    double x = xMin + (xMax - xMin) * i / renderer.getXLabels();
                    canvas.drawText(String.valueOf(Math.round(x)), px(x), xLabelY, paint);
                }
            }
        }
        // axes
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        // titles
        paint.setTextSize(renderer.getAxisTitleTextSize() * d);
        paint.setColor(renderer.getLabelsColor());
        canvas.drawText(renderer.getXTitle(), plot.centerX(), xLabelY + paint.getTextSize() + 4, paint);
        canvas.save();
        canvas.rotate(-90, MARGIN, plot.centerY());
        canvas.drawText(renderer.getYTitle(), MARGIN, plot.centerY() + paint.getTextSize(), paint);
        canvas.restore();

        int n = dataset.getSeriesCount();
        paint.setTextSize(renderer.getLabelsTextSize() * d);
        if (kind == Kind.BAR) {
            float slot = Math.abs(px(1) - px(0));
            float width = (float) (slot / (1 + renderer.getBarSpacing()));
            boolean stacked = barType == org.achartengine.f.b_2.a_2.STACKED;
            float each = stacked ? width : width / Math.max(1, n);
            for (int s = 0; s < n; s++) {
                h_2 xy = dataset.getSeriesAt(s);
                // A series without its own renderer is drawn blue here; AChartEngine's chart
                // factory refuses a dataset whose series count differs from the renderer's.
                d_2 r = s < renderer.getSeriesRendererCount() ? renderer.p(s) : null;
                paint.setColor(r == null ? Color.BLUE : r.getColor());
                for (int i = 0; i < xy.getItemCount(); i++) {
                    float cx = px(xy.getX(i));
                    float left = stacked ? cx - width / 2 : cx - width / 2 + s * each;
                    float yTop = py(xy.getY(i)), yBase = py(Math.max(yMin, 0));
                    canvas.drawRect(left, Math.min(yTop, yBase), left + each, Math.max(yTop, yBase), paint);
                    if (r != null && r.isDisplayChartValues()) {
                        canvas.drawText(format(xy.getY(i)), left + each / 2, Math.min(yTop, yBase) - 4, paint);
                    }
                }
            }
        } else {
            for (int s = 0; s < n; s++) {
                h_2 xy = dataset.getSeriesAt(s);
                d_2 r = s < renderer.getSeriesRendererCount() ? renderer.p(s) : null;
                paint.setColor(r == null ? Color.BLUE : r.getColor());
                paint.setStrokeWidth(r instanceof f_2 ? ((f_2) r).getLineWidth() * d : d);
                for (int i = 0; i < xy.getItemCount(); i++) {
                    float x = px(xy.getX(i)), y = py(xy.getY(i));
                    if (i > 0) {
                        canvas.drawLine(px(xy.getX(i - 1)), py(xy.getY(i - 1)), x, y, paint);
                    }
                    // Any point style other than POINT is drawn as a circle here, whereas
                    // AChartEngine draws the shape the style names, such as a square, triangle,
                    // diamond or cross.
                    if (r instanceof f_2 && ((f_2) r).getPointStyle() != org.achartengine.f.m.POINT) {
                        paint.setStyle(((f_2) r).isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                        canvas.drawCircle(x, y, renderer.getPointSize() * d, paint);
                        paint.setStyle(Paint.Style.FILL);
                    }
                    if (r != null && r.isDisplayChartValues()) {
                        canvas.drawText(format(xy.getY(i)), x, y - renderer.getPointSize() * d - 4, paint);
                    }
                }
            }
        }
    }

    private void drawPie(Canvas canvas, float d) {
        double total = pieTotal();
        float r = Math.min(plot.width(), plot.height()) / 2;
        if (total <= 0 || r <= 0) return;
        RectF oval = new RectF(plot.centerX() - r, plot.centerY() - r, plot.centerX() + r, plot.centerY() + r);
        float start = 0;
        paint.setTextSize(renderer.getLabelsTextSize() * d);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < series.f(); i++) {
            float sweep = (float) (Math.max(0, series.getValue(i)) / total * 360);
            d_2 sr = i < renderer.getSeriesRendererCount() ? renderer.p(i) : null;
            double mid = Math.toRadians(start + sweep / 2);
            RectF o = oval;
            if (sr != null && sr.isHighlighted()) {
                float off = r * 0.08f;
                o = new RectF(oval);
                o.offset((float) Math.cos(mid) * off, (float) Math.sin(mid) * off);
            }
            paint.setColor(sr == null ? Color.BLUE : sr.getColor());
            canvas.drawArc(o, start, sweep, true, paint);
            if (renderer.isShowLabels() && sweep > 0) {
                paint.setColor(renderer.getLabelsColor());
                String text = series.getCategory(i);
                if (renderer.isDisplayValues() && (sr == null || sr.isDisplayChartValues())) {
                    text += " " + format(series.getValue(i));
                }
                canvas.drawText(text, o.centerX() + (float) Math.cos(mid) * r * 0.6f,
                        o.centerY() + (float) Math.sin(mid) * r * 0.6f, paint);
            }
            start += sweep;
        }
    }

    private void drawLegend(Canvas canvas, float d, float baseline) {
        paint.setTextSize(renderer.getLegendTextSize() * d);
        paint.setTextAlign(Paint.Align.LEFT);
        float x = MARGIN;
        float box = paint.getTextSize() * 0.8f;
        int count = kind == Kind.PIE ? series.f() : dataset.getSeriesCount();
        for (int i = 0; i < count; i++) {
            String title = kind == Kind.PIE ? series.getCategory(i) : dataset.getSeriesAt(i).getTitle();
            d_2 r = i < renderer.getSeriesRendererCount() ? renderer.p(i) : null;
            paint.setColor(r == null ? Color.BLUE : r.getColor());
            canvas.drawRect(x, baseline - box, x + box, baseline, paint);
            paint.setColor(renderer.getLabelsColor());
            canvas.drawText(title == null ? "" : title, x + box * 1.5f, baseline, paint);
            x += box * 3 + paint.measureText(title == null ? "" : title);
        }
    }

    private static String format(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.2f", v);
    }
}
