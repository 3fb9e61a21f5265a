/*
 * A Spinner that keeps the listener given to setSelectedListener. In special mode, setSelection on
 * the position already selected calls that listener again, a case in which Spinner's own listener
 * mechanism reports nothing.
 */
package com.jalrolix.dmscore.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * A spinner whose listener is kept; in special mode (the supervisor's route spinner) choosing
 * the item already selected is reported too.
 */
public class MySpinner extends Spinner {

	private AdapterView.OnItemSelectedListener selectedListener;
	private boolean specialMode;

	public MySpinner(Context context) {
		super(context);
	}

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Set the listener here rather than through setOnItemSelectedListener: only a listener set
	 * here is kept for the repeated call in setSelection.
	 */
	public void setSelectedListener(AdapterView.OnItemSelectedListener listener) {
		this.selectedListener = listener;
		setOnItemSelectedListener(listener);
	}

	public void setSpecialMode(boolean specialMode) {
		this.specialMode = specialMode;
	}

	@Override
	public void setSelection(int position) {
		// Compared before the change, because afterwards the two positions always match. Example:
		// with item 2 selected, setSelection(2) in special mode calls the listener with 2, while
		// setSelection(3) takes only the normal Spinner path.
		boolean same = position == getSelectedItemPosition();
		super.setSelection(position);
		if (same && specialMode && selectedListener != null) {
			selectedListener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
		}
	}
}
