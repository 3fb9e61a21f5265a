/*
 * Line chart view. Each entry in seriesName becomes one line, plotted from the same index of every
 * ChartSeries at x = 1, 2 and so on. The per-line maxima set the Y-axis limit through fitYAxisMax.
 * buildChart fills the data and labels, then styles the shared renderer. Unlike BarChart, it
 * creates and adds a new chart view on every call.
 */
package com.jalrolix.dmscore.view.graphchart;

import android.content.Context;
import android.util.AttributeSet;

import com.jalrolix.dmscore.model.report.ChartSeries;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

import java.util.List;

import org.achartengine.g.g_2;
import org.achartengine.g.h_2;
import org.achartengine.h.e_2;

public final class LineChartView  extends AbstractChartView {

	
	private g_2 dataset = new g_2();

	public LineChartView(Context context) {
		super(context);
	}

	public LineChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void populateData(String[] seriesName, List<ChartSeries> item) {
		int numPoints = seriesName.length;
		renderer.N2(numPoints + 1);

		values = new double[numPoints];
		// count number of series
		int notifyCnt = item.size();
		double tempValue = 0;
		double maxValue;

		for (int i = 0; i < numPoints; i++) {
			h_2 r = new h_2(seriesName[i], 0);
			// get max value of all series for each line
			maxValue = 0;

			for (int idx = 0, len = notifyCnt; idx < len; idx++) {
				// get max number from all series
				tempValue = item.get(idx).values[0];
				// x starts at 1, so item idx is plotted at idx + 1. With three items, the points
				// sit at x = 1, 2 and 3.
				r.a(idx + 1, item.get(idx).values[i]);
				// As in BarChart, tempValue is the larger of this item's values[0] and values[i].
				// For items {7, 2} and {1, 4}, line i = 1 stores 7.
				if (tempValue < item.get(idx).values[i]) {
					tempValue = item.get(idx).values[i];
				}
				if (maxValue < tempValue) {
					maxValue = tempValue;
				}
			}

			values[i] = maxValue;
			dataset.c(r);
		}
		fitYAxisMax();
	}

	public void buildChart(String title, String xTitile, String yTitle,
			int[] colors, String[] seriesName, List<ChartSeries> item, String[] labels) {
			setupSeriesLabels(seriesName, item, labels);
			setSeriesPointStyles(colors);
			// Pan and zoom are set before applyChartStyle here, while BarChart sets them after it.
			setPanZoomEnabled(true, false);
			applyChartStyle(title, xTitile, yTitle);
			
			// A new chart view is created and added on every call, with no check for an existing
			// one.
			chartView = org.achartengine.a_2.v(context,	dataset, renderer);
			
			addView(chartView);
		}

	public void setupSeriesLabels(String[] seriesName, List<ChartSeries> item, String[] labels) {
		
		populateData(seriesName, item);
			e_2 renderer = this.renderer;
				
			renderer.T2(0);
			int len = labels.length;
			// Label positions start at 1 and advance once per shown label. With only showKhLabels
			// set, two labels land at positions 1 and 2.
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
