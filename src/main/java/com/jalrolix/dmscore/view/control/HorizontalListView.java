/*
 * Shows every view of a ListAdapter in one horizontal LinearLayout inside a HorizontalScrollView,
 * and rebuilds the whole row whenever the adapter reports a change. No views are recycled: fill
 * removes all children and asks the adapter for each view with a null convertView, so each change
 * costs one new view per item. Each child gets its own click listener, which forwards taps to
 * whatever item click listener is set when the tap happens.
 */
package com.jalrolix.dmscore.view.control;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list of the adapter's views side by side that scrolls horizontally; a tap on an item goes
 * to the item click listener (its parent argument is null: this is not an AdapterView).
 */
public class HorizontalListView extends HorizontalScrollView {

	private final LinearLayout row;
	private ListAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Both a change and an invalidation rebuild the row, so the adapter's notifyDataSetChanged is
	 * enough to refresh what is shown.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		// A HorizontalScrollView holds a single child, so all items go into this row. The
		// WRAP_CONTENT width lets the row grow wider than the screen and scroll.
		addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered before the switch, so its later changes no longer
		// rebuild this row. Passing null leaves the row empty.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	private void fill() {
		row.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			final View v = adapter.getView(i, null, row);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (itemClickListener != null) {
						// The listener and the item id are both read at tap time, so a listener
						// set after fill still gets taps. Example: a tap on the third child
						// reports position 2 and adapter.getItemId(2).
						itemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
					}
				}
			});
			row.addView(v);
		}
	}
}
