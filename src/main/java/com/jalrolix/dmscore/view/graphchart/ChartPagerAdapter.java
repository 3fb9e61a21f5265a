/*
 * Builds a new CycleChartView for each page, binds it to items.get(position) with the shared
 * series names and colors, and inserts it at index 0 of the ViewPager. destroyItem removes the
 * view again. The page count follows items.size().
 */
package com.jalrolix.dmscore.view.graphchart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrolix.dmscore.model.report.ChartSeries;

import java.util.List;

/**
 * Pager adapter that shows one pie chart per series.
 */
public class ChartPagerAdapter extends PagerAdapter {
	private int[] colors;
	private String[] seriesNames;
	public boolean showKhLabels = true;
	public boolean showActionLabels = true;
	Context context;
	List<ChartSeries> items;

	public ChartPagerAdapter(Context context, String[] seriesNames, int[] colors,
			List<ChartSeries> items) {
		super();
		this.items = items;
		this.colors = colors;
		this.seriesNames = seriesNames;
		this.context = context;
	}

	/**
	 * container must be the ViewPager because it is cast. object is the view that instantiateItem
	 * returned.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		CycleChartView view = new CycleChartView(context);
		//update data for each view of View Pager
		bindChart(view, items.get(position));
		((ViewPager) container).addView(view, 0);
		// setData has already created the chart view at this point, so refresh takes effect.
		view.refresh();
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is identified by its view itself, which is the object instantiateItem returns.
		return view.equals(object);
	}
	
	/**
	 * seriesNames and colors need at least as many entries as item.values, because setData indexes
	 * both by each value position. The chart title comes from item.title.
	 */
	public void bindChart(CycleChartView chart, ChartSeries item) {
		chart
				.setData(item.title, seriesNames, colors, item);
	}

	public void setLabelFlags(boolean showKhLabels,
			boolean showActionLabels) {
		this.showKhLabels = showKhLabels;
		this.showActionLabels = showActionLabels;
	}
}
