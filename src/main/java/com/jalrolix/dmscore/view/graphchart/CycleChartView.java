/*
 * Pie chart view for one ChartSeries. setData adds one slice per value, with the matching title
 * and color, then creates the chart view, registers this class as its click listener and adds it
 * to the layout. onClick updates the per-slice renderers and asks the chart to redraw. Each
 * setData call also adds another chart view to the layout; the pager adapter calls it once per new
 * view.
 */
package com.jalrolix.dmscore.view.graphchart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalrolix.dmscore.model.report.ChartSeries;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.kirin.R;

import org.achartengine.g.e_2;
import org.achartengine.h.d_2;

public class CycleChartView extends AbstractChartView {
  private final org.achartengine.g.a_2 series = new org.achartengine.g.a_2("Pie chart");

  /**
  * Highlights the clicked slice and clears the highlight on the others.
  * */
  @Override
  public void onClick(View v) {
    // chartView is set in setData together with this listener, so a click only arrives after
    // setData has run.
    e_2 seriesSelection = chartView.c();
    if (seriesSelection != null) {
      // For slice renderers where p() is false, only the one at the selected index gets true.
      // Every other renderer, including all where p() is true, gets false.
      for (int i = 0; i < series.f(); i++) {
        if (!renderer.p(i).p()) {
          renderer.p(i).E(i == seriesSelection.a());
        } else {
          renderer.p(i).E(false);
        }
      }
    }
    // This runs even when the click selected nothing.
    chartView.g();
  }


  public CycleChartView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }


  public CycleChartView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }


  public CycleChartView(Context context) {
    super(context);
  }

  public void setData(String title, String[] pieChartTitles, int[] mColors,
      ChartSeries list) {
    // mColors and pieChartTitles need at least list.values.length entries.
    int len = list.values.length;
    for (int i = 0; i < len; i++) {
      d_2 r = new d_2();
      r.v(mColors[i]);
      renderer.b(r);

      // Non-positive values are added as 0 with y(false) on their renderer, so the slice count
      // always equals the value count. Example: values {5, -2} add 5 and 0.
      if (list.values[i] > 0) {
        series.b(pieChartTitles[i], list.values[i]);
      } else {
        r.y(false);
        series.b(pieChartTitles[i], 0);
      }

    }

    renderer.Y(title);
    renderer.c0(true);
    renderer.A0(true);
    renderer.g0(ColorUtils.getColor(R.color.BLACK));
    renderer.B0(true);
    renderer.T(true);
    renderer.Z(16.0f);
    renderer.v0(true);
    renderer.i0(16.0f);
    renderer.k0(16.0f);
    renderer.w0(true);
    renderer.f0(true);
    
    // The chart is created only after every renderer setting above has been applied.
    chartView = org.achartengine.a_2.x(context, series, renderer);
    renderer.a0(true);
    renderer.G2(true, true);
    chartView.setOnClickListener(this);
    addView(chartView);
  }
}
