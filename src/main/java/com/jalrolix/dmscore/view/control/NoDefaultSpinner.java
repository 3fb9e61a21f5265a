/*
 * A plain Spinner subclass with only the three standard constructors and no behaviour of its own,
 * so it acts exactly as a Spinner wherever a layout names it.
 */
package com.jalrolix.dmscore.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The spinner of the problem type on the feedback screens, which put it back on its first entry
 * (setSelection(0)) after each save.
 */
public class NoDefaultSpinner extends Spinner {

	public NoDefaultSpinner(Context context) {
		super(context);
	}

	public NoDefaultSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
