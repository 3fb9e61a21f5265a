// Stands in for MPAndroidChart's axis base (obfuscated build: c.c.a.a.d.a_2): grid lines (g0),
// fixed minimum (d0) and maximum (b0), label count (o0, or p0 with "force"), granularity (j0)
// and the label formatter (s0).
package c.c.a.a.d;

import c.c.a.a.f.e_2;

public class a_2 extends ComponentBase {
    private boolean drawGridLines = true;
    private Float axisMinimum;
    private Float axisMaximum;
    private int labelCount = 6;
    private boolean forceLabels;
    /**
     * Here granularity starts at 0 and j0 only stores it, unlike MPAndroidChart, where granularity
     * starts at 1 and setting it also turns granularity on.
     */
    private float granularity;
    private e_2 valueFormatter;

    public void g0(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void d0(float min) {
        axisMinimum = min;
    }

    public void b0(float max) {
        axisMaximum = max;
    }

    public Float getAxisMinimum() {
        return axisMinimum;
    }

    public Float getAxisMaximum() {
        return axisMaximum;
    }

    public void o0(int count) {
        labelCount = Math.max(2, Math.min(25, count));
        forceLabels = false;
    }

    public void p0(int count, boolean force) {
        o0(count);
        forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void j0(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    public void s0(e_2 formatter) {
        this.valueFormatter = formatter;
    }

    public e_2 getValueFormatter() {
        return valueFormatter;
    }

    /** The label of a value: the formatter's text, or the value with the axis's plain digits. */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.a(value, this);
        }
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
