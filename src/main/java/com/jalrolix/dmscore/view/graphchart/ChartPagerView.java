/*
 * Hosts a ViewPager inflated from a layout and fills it with one pie-chart page per series that
 * has a positive value. It listens to the pager's touches and scrolls to share gestures with the
 * parent. A page scroll tells the parent to stop intercepting touches. Touch down, touch up, or a
 * vertical move of more than 40 pixels lets the parent intercept again. The label flags are copied
 * into each new adapter, so set them before setChartData.
 */
package com.jalrolix.dmscore.view.graphchart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.jalrolix.dmscore.model.report.ChartSeries;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

public class ChartPagerView extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnTouchListener  {

	Context context;
	ViewPager viewPager;
	
	public boolean showKhLabels = true;
	public boolean showActionLabels = true;
	
	public ChartPagerView(Context context) {
		super(context);
		this.context = context;
		// Inflation attaches the layout to this view, so root is this view and must contain a
		// ViewPager with id mpager.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.layout_list_cycle_chart_view, this, true);
		viewPager = (ViewPager)root.findViewById(R.id.mpager);
		viewPager.setOnTouchListener(this);
		viewPager.addOnPageChangeListener(this);
	}

	// Only series with at least one positive value get a page.
	public void setChartData(String[] namePie, int[] colors, List<ChartSeries> origItems){
		// origItems is left unchanged and a filtered copy goes to the adapter. Example: series {0,
		// 0} and {0, 3} keep only the second. Zero or negative values alone never count as
		// positive.
		List<ChartSeries> items = new ArrayList<ChartSeries>();
		boolean hasNoneZero;
		int numCycle = origItems.size();
		for (int i = 0; i < numCycle; i++) {
				ChartSeries item = origItems.get(i);
				int numTypes = item.values.length;
				hasNoneZero = false;
				for (int j=0; j< numTypes; j++) {
					if (item.values[j] > 0) {
						hasNoneZero = true;
					}
				}
				if(hasNoneZero){
					items.add(item);
				}
		}

		// Each call creates a new adapter that replaces the previous one.
		ChartPagerAdapter adapter = new ChartPagerAdapter(context, namePie, colors, items);
		adapter.setLabelFlags(showKhLabels, showActionLabels);
		viewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	
	}
	
	@Override
	public void onPageScrolled(int idx, float f, int i) {
		 // Any scroll of the pager stops an enclosing scrolling parent from taking over the touch
		 // stream while pages move.
		 viewPager.getParent().requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public void onPageSelected(int idx) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	public void setLabelFlags(boolean showKhLabels,
			boolean showActionLabels) {
		this.showKhLabels = showKhLabels;
		this.showActionLabels = showActionLabels;
	}

	 	/**
	 	 * Touch-down coordinates. touchStartX is stored, but only the Y coordinate is compared.
	 	 */
	 	double touchStartY = 0;
	    double touchStartX = 0;
	    
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	       switch(event.getAction()){
	        case MotionEvent.ACTION_DOWN:{//cham
	        	v.getParent().requestDisallowInterceptTouchEvent(false);
	        	//luu toa do ngay sau khi cham
	        	touchStartY = event.getY();
	        	touchStartX = event.getX();
	        	break;
	        }
	        case MotionEvent.ACTION_MOVE:{// di chuyen
	        	// Example: with touchStartY = 100, a move to 141 or 59 lets the parent intercept
	        	// again. Anything from 60 to 140 leaves the current setting.
	        	int deltaDistanceTOBlockY = 40;
	        	if(touchStartY+deltaDistanceTOBlockY<event.getY()|| touchStartY-deltaDistanceTOBlockY>event.getY())
	        	{
	        		v.getParent().requestDisallowInterceptTouchEvent(false);
	        	}
	        	break;
	        }
	        case MotionEvent.ACTION_UP:{//tha ra
	        	v.getParent().requestDisallowInterceptTouchEvent(false);
	        	break;
	        }
	        case MotionEvent.ACTION_CANCEL:{
	        	break;
	        }
	        }
	        // Returning false passes the event on to the ViewPager's own handling, so paging still
	        // works.
	        return false;
	    }
	    
	   
}
