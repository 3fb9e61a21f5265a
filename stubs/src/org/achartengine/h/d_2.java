// Stands in for AChartEngine's simple series renderer (obfuscated build: org.achartengine.h.d_2):
// how one series (or pie slice) is drawn: v colour, y whether its values are written, E
// highlighted, p() its style flag (gradient; off unless set).
package org.achartengine.h;

import android.graphics.Color;

public class d_2 {
    private int color = Color.BLUE;
    private boolean displayValues;
    private boolean highlighted;
    private boolean gradient;

    public void v(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void y(boolean display) {
        this.displayValues = display;
    }

    public boolean isDisplayChartValues() {
        return displayValues;
    }

    public void E(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean p() {
        return gradient;
    }

    public void setGradientEnabled(boolean gradient) {
        this.gradient = gradient;
    }
}
