// Stands in for AChartEngine's XY multiple series dataset (obfuscated build:
// org.achartengine.g.g_2): the XY series a bar or line chart shows; c(series) adds one.
package org.achartengine.g;

import java.util.ArrayList;
import java.util.List;

public class g_2 {
    private final List<h_2> series = new ArrayList<>();

    public synchronized void c(h_2 s) {
        series.add(s);
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }

    public synchronized h_2 getSeriesAt(int index) {
        return series.get(index);
    }
}
