// Stands in for AChartEngine's bar chart (obfuscated build: org.achartengine.f.b_2); only its kind
// enum a_2 is named: DEFAULT puts the series' bars side by side, STACKED on top of each other.
package org.achartengine.f;

public final class b_2 {
    public enum a_2 {
        DEFAULT, STACKED
    }

    private b_2() {
    }
}
