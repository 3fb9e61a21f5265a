/*
 * Bar chart view. Each name in seriesName becomes one bar series, filled from the same index of
 * every ChartSeries in item, and the per-bar maxima feed fitYAxisMax. buildChart first fills the
 * data and labels, then styles the shared renderer. It creates and adds the chart view only on the
 * first call; later calls reuse that view.
 */
package com.jalrolix.dmscore.view.graphchart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalrolix.dmscore.model.report.ChartSeries;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.kirin.R;

import java.util.List;

import org.achartengine.g.g_2;
import org.achartengine.h.e_2;

public class BarChart extends AbstractChartView {

	private g_2 dataset = new g_2();

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Every ChartSeries needs at least seriesName.length values, because index i runs up to that
	 * length for each item.
	 */
	private void populateData(String[] seriesName, List<ChartSeries> item) {
		int numBar = seriesName.length;

		renderer.N2(numBar + 1);
		values = new double[numBar];

		// count number of series
		int notifyCnt = item.size();
		double tempValue = 0;
		double maxValue;

		for (int i = 0; i < numBar; i++) {
			org.achartengine.g.a_2 r = new org.achartengine.g.a_2(seriesName[i]);
			// get max value of all series for each bar
			maxValue = 0;

			for (int idx = 0, len = notifyCnt; idx < len; idx++) // notifyCnt
			{
				// get max number from all series
				tempValue = item.get(idx).values[0];
				// tempValue starts at this item's values[0] and is raised to values[i] if that is
				// larger, so maxValue tracks the larger of the two across items. For items {8, 3}
				// and i = 1, the bar's max is 8.
				r.a(item.get(idx).values[i]);
				if (tempValue < item.get(idx).values[i]) {
					tempValue = item.get(idx).values[i];
				}
				if (maxValue < tempValue) {
					maxValue = tempValue;
				}
			}
			// maxValue starts at 0, so a bar with no items or only negative values stores 0.
			values[i] = maxValue;
			dataset.c(r.k());
		}
		fitYAxisMax();
	}

	public void buildChart(String title, String xTitile, String yTitle,
			int[] colors, String[] seriesName, List<ChartSeries> item, String[] labels) {
		// Data and labels are set up before point styles and the general style are applied.
		setupSeriesLabels(seriesName, item, labels);
		setSeriesPointStyles(colors);
		renderer.t2(0.5);
		renderer.D2(e_2.a_2.HORIZONTAL);
		renderer
				.W(ColorUtils.getColor(R.color.BG_FRAGMENT));
		applyChartStyle(title, xTitile, yTitle);

		// The chart view is created and added only once. Later calls keep the same view and the
		// same dataset and renderer objects.
		if (chartView == null) {
			chartView = org.achartengine.a_2.g(context, dataset, renderer,
					org.achartengine.f.b_2.a_2.DEFAULT);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT);
			addView(chartView, params);
		}
		// Panning is enabled on X and disabled on Y. This runs after applyChartStyle.
		setPanZoomEnabled(true, false);
	}

	public void setupSeriesLabels(String[] seriesName, List<ChartSeries> item, String[] labels) {
		populateData(seriesName, item);
		e_2 renderer = this.renderer;

		// idx starts at 1 and increases once per shown label. With both flags on, labels {A, B}
		// take positions 1 to 4 as A-kh, A-action, B-kh, B-action, using the TEXT_KH and
		// TEXT_ACTION strings. With both flags off, no labels are set.
		renderer.T2(0);
		int len = labels.length;
		int idx = 1;
		for (int i = 0; i < len; i++) {
			if(showKhLabels) {
				renderer.G0(idx, labels[i] + "-"
						+ StringUtils.getString(R.string.TEXT_KH));
				idx++;
			}
			if(showActionLabels) {
				renderer.G0(idx, labels[i] + "-"
						+ StringUtils.getString(R.string.TEXT_ACTION));
				idx++;
			}

		}
	}

}
