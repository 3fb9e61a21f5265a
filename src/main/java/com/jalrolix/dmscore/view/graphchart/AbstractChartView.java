/*
 * Base LinearLayout for chart views. Every constructor creates one renderer, which subclasses
 * share. Subclasses fill the values array and create chartView. They call setSeriesPointStyles and
 * applyChartStyle to configure the renderer, and call fitYAxisMax after values is filled. refresh
 * has no effect until chartView exists. Subclasses read the two label flags while building axis
 * labels, so set the flags before the labels are built.
 */
package com.jalrolix.dmscore.view.graphchart;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.kirin.R;

import org.achartengine.f.m;
import org.achartengine.h.e_2;
import org.achartengine.h.f_2;

public class AbstractChartView extends LinearLayout implements
		View.OnClickListener {

	protected final e_2 renderer;
	protected final Context context;
	protected double[] values;
	protected org.achartengine.b_2 chartView;

	public boolean showKhLabels = true;
	public boolean showActionLabels = true;

	public AbstractChartView(Context context) {
		super(context);
		this.context = context;
		renderer = new e_2();
	}

	public AbstractChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		renderer = new e_2();
	}

	public AbstractChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		renderer = new e_2();
	}

	/**
	 * Creates one f_2 per entry in colors, in array order, and passes each to renderer.b, so
	 * series i takes colors[i]. An empty array adds none.
	 */
	protected final void setSeriesPointStyles(int[] colors) {
		renderer.U2(Paint.Align.CENTER);
		renderer.i3(Paint.Align.RIGHT);
		renderer.I2(5.0f);

		f_2 r;
		int len = colors.length;
		for (int i = 0; i < len; i++) {
			r = new f_2();
			r.v(colors[i]);

			r.V(m.CIRCLE);
			r.S(true);
			r.T(2.0f);
			r.t(Paint.Align.CENTER);
			r.y(true);
			renderer.b(r);
		}
	}

	// Sets the Y axis maximum to 120% of the largest value.
	protected void fitYAxisMax() {
		// values must already be set or this throws NullPointerException. An empty array leaves
		// the renderer unchanged.
		int numValues = values.length;
		if (numValues > 0) {
			// Example: values {10, 25, 5} gives max 25 and passes 30.0. All-negative input such as
			// {-10} passes -12.0.
			double max = values[0];
			for (int i = 0; i < numValues; i++) {
				if (max < values[i]) {
					max = values[i];
				}
			}
			renderer.d3(max * 1.2);
		}
	}

	public void refresh() {
		// Has no effect until a subclass has created chartView. invalidate asks Android to redraw
		// the view before the library call g runs.
		if (chartView != null) {
			chartView.invalidate();
			chartView.g();
		}
	}

	public final void setLabelTextSize(int size) {
		renderer.s2(size);
	}

	public final void setAxisTitleTextSize(int size) {
		renderer.Z(size);
	}

	public final void setChartTitleTextSize(int size) {
		renderer.i0(size);
	}

	public final void setLegendTextSize(int size) {
		renderer.k0(size);
	}

	public final void setPanZoomEnabled(boolean enabled) {
		// One flag sets both axes.
		setPanZoomEnabled(enabled, enabled);
	}

	public final void setPanZoomEnabled(boolean panX, boolean panY) {
		renderer.G2(panX, panY);
	}

	/**
	 * Does nothing here; subclasses handle clicks on the chart.
	 * */
	@Override
	public void onClick(View v) {
	}

	/**
	 * Call order matters. i3 is called again here with LEFT after setSeriesPointStyles passed
	 * RIGHT. Z, i0, s2 and k0 are the same methods the public text-size setters call, so sizes set
	 * before this method are followed by these fixed values.
	 */
	protected final void applyChartStyle(String title, String xTitle,
			String yTitle) {
		renderer.A0(true);
		renderer.Y(title);

		renderer.b3(yTitle);
		renderer.p3(xTitle);

		renderer.R2(0.0);
		renderer.f3(0.0);

		renderer.n3(10.f);

		renderer.V(ColorUtils.getColor(R.color.BLACK));
		renderer.g0(ColorUtils
				.getColor(R.color.BLACK));

		renderer.T(true);
		renderer
				.W2(ColorUtils.getColor(R.color.BLACK));

		renderer.l3(0, ColorUtils
				.getColor(R.color.BLACK));
		renderer.i3(Paint.Align.LEFT);
		renderer.Z(16.0f);
		renderer.i0(16.0f);
		renderer.s2(16.0f);
		renderer.k0(13.0f);
		renderer.C2(ColorUtils
				.getColor(R.color.BG_FRAGMENT));
		renderer.V2(10.0f);

		renderer.f0(true);

	}

	/**
	 * Only stores the flags. Labels that are already built keep their text until setupSeriesLabels
	 * runs again.
	 */
	public void setLabelVisibility(boolean khLabels, boolean actionLabels) {
		showKhLabels = khLabels;
		showActionLabels = actionLabels;
	}

}
