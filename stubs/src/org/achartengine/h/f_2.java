// Stands in for AChartEngine's XY series renderer (obfuscated build: org.achartengine.h.f_2): a
// series renderer with a point style (V), filled points (S), line width (T) and value text
// alignment (t).
package org.achartengine.h;

import android.graphics.Paint;

import org.achartengine.f.m;

public class f_2 extends d_2 {
    private m pointStyle = m.POINT;
    private boolean fillPoints;
    private float lineWidth = 1f;
    private Paint.Align valuesAlign = Paint.Align.CENTER;

    public void V(m style) {
        this.pointStyle = style;
    }

    public m getPointStyle() {
        return pointStyle;
    }

    public void S(boolean fill) {
        this.fillPoints = fill;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }

    public void T(float width) {
        this.lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void t(Paint.Align align) {
        this.valuesAlign = align;
    }
}
