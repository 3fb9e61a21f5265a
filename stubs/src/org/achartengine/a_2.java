// Stands in for AChartEngine's chart factory (obfuscated build: org.achartengine.a_2): makes the
// chart views: g a bar chart, v a line chart (both of an XY dataset), x a pie chart (of a category
// series).
package org.achartengine;

import android.content.Context;

import org.achartengine.g.g_2;
import org.achartengine.h.e_2;

public final class a_2 {
    private a_2() {
    }

    /**
     * Unlike AChartEngine, which throws IllegalArgumentException, a null or mismatched dataset and
     * renderer aren't rejected here.
     */
    public static b_2 g(Context context, g_2 dataset, e_2 renderer, org.achartengine.f.b_2.a_2 type) {
        return new b_2(context, b_2.Kind.BAR, dataset, null, renderer, type);
    }

    public static b_2 v(Context context, g_2 dataset, e_2 renderer) {
        return new b_2(context, b_2.Kind.LINE, dataset, null, renderer, null);
    }

    public static b_2 x(Context context, org.achartengine.g.a_2 series, e_2 renderer) {
        return new b_2(context, b_2.Kind.PIE, null, series, renderer, null);
    }
}
