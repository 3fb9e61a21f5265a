/*
 * Popup layout with a close button and a map container. Both constructors inflate the same layout
 * and look up the two views through initViews. A click on close calls onLoadComplete on the parent
 * screen, so setParentScreen or setMapScreen must be called before the popup is shown.
 */
package com.jalrolix.dmscore.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;
import com.jalrolix.map.VTMapFragment;

public class PositionPopupView extends RelativeLayout implements View.OnClickListener {
	BaseFragment parentScreen;
    private Button closeButton;
    public RelativeLayout mapLayout;
	public PositionPopupView(Context context) {
		super(context);
		// read interface
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View ll = inflater.inflate(R.layout.layout_popup_show_position, this);
		// Goi function init view
		initViews(ll);
	}

	/**
	 * closeButton and mapLayout must exist in layout_popup_show_position, or the lookups return
	 * null and the listener call throws.
	 */
	private void initViews(View ll) {
		closeButton = (Button) ll.findViewById(R.id.btClose);
	    closeButton.setOnClickListener(this);
	    mapLayout = (RelativeLayout) ll.findViewById(R.id.rlMap);
	}

	public RelativeLayout getMapLayout() {
		return this.mapLayout;
	}

	public PositionPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// read interface
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This constructor inflates the same layout as the one-argument constructor;
		// initViews looks up btClose and rlMap in it as well.
		View ll = inflater.inflate(R.layout.layout_popup_show_position, this);
		// Goi function init view
		initViews(ll);
	}

	public void release() {
	}

	public void hide() {
		this.setVisibility(View.GONE);
	}
	
	public void setParentScreen(BaseFragment parentScreen) {
		this.parentScreen = parentScreen;
	}

	/**
	 * Stores the map fragment in the same field as setParentScreen, so whichever of the two is
	 * called last receives the close callback.
	 */
	public void setMapScreen(VTMapFragment mapScreen) {
		this.parentScreen = mapScreen;
	}

	@Override
	public void onClick(View v) {
	     // Only the close button is handled; parentScreen is used without a null check.
	     if (v == closeButton) {
			parentScreen.onLoadComplete();
	     }
	}

}
