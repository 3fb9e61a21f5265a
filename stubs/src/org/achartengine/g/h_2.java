// Stands in for AChartEngine's XY series (obfuscated build: org.achartengine.g.h_2): a titled list
// of (x, y) points; a(x, y) adds one.
package org.achartengine.g;

import java.util.ArrayList;
import java.util.List;

public class h_2 {
    private final String title;
    private final int scaleNumber;
    private final List<double[]> points = new ArrayList<>();

    public h_2(String title, int scaleNumber) {
        this.title = title;
        this.scaleNumber = scaleNumber;
    }

    /**
     * Points stay in the order they are added, and a repeated x is kept as a second point, unlike
     * AChartEngine, which sorts points by x.
     */
    public synchronized void a(double x, double y) {
        points.add(new double[]{x, y});
    }

    public String getTitle() {
        return title;
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }
}
