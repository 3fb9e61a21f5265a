// Stands in for AChartEngine's series selection (obfuscated build: org.achartengine.g.e_2): the
// series and point (slice) last touched on a chart; a() is the point index.
package org.achartengine.g;

/**
 * Unlike AChartEngine's selection, this one keeps no x value or value.
 */
public class e_2 {
    private final int seriesIndex;
    private final int pointIndex;

    public e_2(int seriesIndex, int pointIndex) {
        this.seriesIndex = seriesIndex;
        this.pointIndex = pointIndex;
    }

    public int a() {
        return pointIndex;
    }
}
