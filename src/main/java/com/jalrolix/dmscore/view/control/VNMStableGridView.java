package com.jalrolix.dmscore.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class VNMStableGridView extends GridView {

	boolean expanded=false;
	public VNMStableGridView(Context context){
		super(context);
	}

	public VNMStableGridView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public VNMStableGridView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * When expanded, the grid is measured with a near-unbounded height so every row is laid out,
	 * which suits nesting inside a scrolling parent.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// HACK! TAKE THAT ANDROID!
		if (isExpanded())
		{
			// Calculate entire height by providing a very large height hint.
			// But do not use the highest 2 bits of this integer; those are
			// reserved for the MeasureSpec mode.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);

			ViewGroup.LayoutParams params = getLayoutParams();
			// Writing the measured height into the layout params makes the next layout pass keep
			// the full height; getLayoutParams must already be set here, or this throws.
			params.height = getMeasuredHeight();		
		}else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}
}
