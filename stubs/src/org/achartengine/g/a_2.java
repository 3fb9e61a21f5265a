// Stands in for AChartEngine's category series (obfuscated build: org.achartengine.g.a_2): a titled
// list of values, each with an optional category name; a(value) / b(category, value) add one,
// f() counts them, k() gives them as an XY series (x = 1, 2, ...).
package org.achartengine.g;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    private final String title;
    private final List<String> categories = new ArrayList<>();
    private final List<Double> values = new ArrayList<>();

    public a_2(String title) {
        this.title = title;
    }

    public synchronized void a(double value) {
        b(String.valueOf(categories.size()), value);
    }

    public synchronized void b(String category, double value) {
        categories.add(category);
        values.add(value);
    }

    public synchronized int f() {
        return values.size();
    }

    public synchronized String getCategory(int index) {
        return categories.get(index);
    }

    public synchronized double getValue(int index) {
        return values.get(index);
    }

    public synchronized h_2 k() {
        h_2 series = new h_2(title, 0);
        for (int i = 0; i < values.size(); i++) {
            series.a(i + 1, values.get(i));
        }
        return series;
    }
}
