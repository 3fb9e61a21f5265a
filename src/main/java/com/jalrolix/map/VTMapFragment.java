/*
 * Builds a map screen in code and draws the user's stored profile location on it.
 * createContentView stacks a background view, a MapView, an optional locate button and a hidden
 * info table in one RelativeLayout, which becomes the fragment's content. The map object arrives
 * later through mapReadyCallback and is kept in the map field; showLocation, zoomToRoute,
 * moveToCurrentLocation and showCurrentLocation use that field without a null check, so they rely
 * on the callback having run, while clearMap skips when it is null. addInfoView fills the info
 * table and adds a toggle button that shows or hides it.
 */
package com.jalrolix.map;

import static com.jalrolix.dmscore.util.DialogUtils.dpToPx;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.AnimatedImageView;
import com.jalrolix.dmscore.view.control.AnimatedLinearLayout;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;
import com.jalrolix.vtmsdk.MapVT;
import com.jalrolix.vtmsdk.annotations.IconFactory;
import com.jalrolix.vtmsdk.annotations.Marker;
import com.jalrolix.vtmsdk.annotations.MarkerOptions;
import com.jalrolix.vtmsdk.camera.CameraUpdateFactory;
import com.jalrolix.vtmsdk.geometry.LatLng;
import com.jalrolix.vtmsdk.geometry.LatLngBounds;
import com.jalrolix.vtmsdk.maps.MapView;
import com.jalrolix.vtmsdk.maps.OnMapReadyCallback;
import com.jalrolix.vtmsdk.maps.VTMap;

import java.util.ArrayList;

public class VTMapFragment extends BaseFragment implements ItemClickListener,
		OnMapReadyCallback, VTMap.OnMarkerClickListener {

	public RelativeLayout rootLayout;

	public LinearLayout controlsLayout;

	public View backgroundView;

	public MapView mapView;

	public VTMap map;

	final LatLng defaultLocation = new LatLng(10.784829, 106.683070);

	/**
	 * Read only while createContentView runs, so it must be set before onCreateView to take
	 * effect.
	 */
	protected boolean showLocateButton = true;

	/**
	 * InfoTable
	 */
	AnimatedLinearLayout infoTable;

	@Override public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		// The built root layout is passed to BaseFragment.onCreateView in the container argument.
		return super.onCreateView(inflater, createContentView(bundle), bundle);
	}

	/**
	 * Tao view chua map
	 */
	private ViewGroup createContentView (Bundle bundle) {
		backgroundView = new View(activity);
		// Sits underneath the map so the area has a fill colour wherever the map does not draw.
		backgroundView.setBackgroundColor(Color.rgb(237, 234, 226));
		backgroundView.setLayoutParams(new ViewGroup.LayoutParams(
		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		rootLayout = new RelativeLayout(activity);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Children are added in drawing order: background first, then map, locate button and info
		// table on top.
		rootLayout.addView(backgroundView);

		// Map
		mapView = new MapView(activity);
		try{
			// Initialises the map SDK with the application context; a failure is logged and the
			// view is still built.
			MapVT.getInstance(GlobalInfo.getInstance().getApplicationContext(), "YOUR_VTMAP_API_KEY");
		} catch (Exception ex){
			DebugLog.errorStackTrace("", ex);
		}

		mapView.onCreate(bundle);
		mapView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The ready map is delivered to mapReadyCallback, which stores it through setMap.
		mapView.getMapAsync(mapReadyCallback);
		rootLayout.addView(mapView);

		// Locate button
		if (showLocateButton) addLocateButton();

		infoTable = new AnimatedLinearLayout(activity);
		// The id lets addToggleButton align its layout with the table's bottom edge.
		infoTable.setId(R.id.table);
		infoTable.setLayoutParams(new ViewGroup.LayoutParams(
		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		infoTable.setOrientation(LinearLayout.HORIZONTAL);
		infoTable.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		infoTable.setVisibility(View.GONE);
		rootLayout.addView(infoTable);

		return rootLayout;
	}

	/**
	 * Toggle button
	 */
	AnimatedImageView toggleButton = null;

	private OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
		@Override
		public void onMapReady(final VTMap googleMap) {
			setMap(googleMap);
		}
	};

	/**
	 * Left empty; the map is received through mapReadyCallback instead.
	 */
	@Override public void onMapReady(@NonNull VTMap map) {

	}

	private void toggleInfoTable () {
		// Flips between expanded (table visible, up icon, no background) and collapsed (table
		// gone, down icon, bordered background), hiding the button during each swap. An INVISIBLE
		// table matches neither branch and is left alone. toggleButton must already exist, which
		// addToggleButton ensures.
		if (infoTable.getVisibility() == View.VISIBLE) {
			toggleButton.setVisibility(View.GONE);
			infoTable.setVisibility(View.GONE);
			toggleButton.setImageResource(R.drawable.icon_go_down);
			toggleButton
					.setBackgroundResource(R.drawable.custom_button_with_border);
			toggleButton.setVisibility(View.VISIBLE);
		} else if (infoTable.getVisibility() == View.GONE) {
			toggleButton.setVisibility(View.GONE);
			infoTable.setVisibility(View.VISIBLE);
			toggleButton.setImageResource(R.drawable.icon_go_up);
			toggleButton.setBackgroundDrawable(null);
			toggleButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Luu tham chieu map
	 *
	 * @param googleMap
	 */
	private void setMap (VTMap googleMap) {
		map = googleMap;
	}

	/**
	 * Show location
	 */
	protected void showLocation (double latitude, double longitude) {

		clearMap();
		LatLng latLng = new LatLng(latitude, longitude);

		// The camera goes to the given point, but the marker below is placed at the profile
		// location, not at latitude and longitude.
		map.moveCamera(CameraUpdateFactory.newLatLng(latLng));

		MarkerOptions markerCurrentLocation = new MarkerOptions();
		markerCurrentLocation.position(new LatLng(GlobalInfo.getInstance().getProfile().getLocation()
				.getLatitude(), GlobalInfo.getInstance().getProfile().getLocation().getLongitude()));
		markerCurrentLocation.icon(IconFactory.recreate(String.valueOf(R.drawable.icon_location), null));
		map.addMarker(markerCurrentLocation);
	}

	public void zoomToRoute (ArrayList<LatLng> coordinates) {
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		for (LatLng coord : coordinates) {
			b.include(coord);
		}
		// The camera is fitted to the smallest box holding every coordinate, with 16 passed as
		// padding.
		LatLngBounds bounds = b.build();

		//move to position
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 16));
	}

	/**
	 * Them button display/hide table info tren man hinh map
	 */
	public void addToggleButton () {
		// Layout
		LinearLayout tableLayout = new LinearLayout(mapView.getContext());
		RelativeLayout.LayoutParams tableLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Anchors this layout to the info table's bottom edge, with the button pushed right by the
		// gravity set below.
		tableLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, infoTable.getId());
		tableLayoutParams.setMargins(0, dpToPx(5), dpToPx(5), 0);
		tableLayout.setLayoutParams(tableLayoutParams);
		tableLayout.setGravity(Gravity.RIGHT);
		tableLayout.setOrientation(LinearLayout.VERTICAL);

		// Button
		toggleButton = new AnimatedImageView(activity);
		toggleButton.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		toggleButton.setPadding(dpToPx(5), dpToPx(5),
		dpToPx(5), dpToPx(5));
		toggleButton.setImageResource(R.drawable.icon_go_down);
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick (View v) {
				toggleInfoTable();
			}
		});
		// Each call makes a new button and layout, and toggleButton then refers to the newest one.
		tableLayout.addView(toggleButton);
		rootLayout.addView(tableLayout);
	}

	/**
	 * Them nut locate voi su kien
	 */
	public void addLocateButton () {

		// Layout
		LinearLayout locateLayout = new LinearLayout(mapView.getContext());
		// A full-size layout with bottom-right gravity places the button in the map's lower right
		// corner, 5 dp in from the edges.
		RelativeLayout.LayoutParams locateLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		locateLayoutParams.setMargins(0, 0, dpToPx(5), dpToPx(5));
		locateLayout.setLayoutParams(locateLayoutParams);
		locateLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		locateLayout.setOrientation(LinearLayout.VERTICAL);

		// Button
		ImageView locateButton = new ImageView(activity);
		locateButton.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		locateButton.setPadding(dpToPx(5), dpToPx(5),
		dpToPx(5), dpToPx(5));
		locateButton.setImageResource(R.drawable.icon_location_2);
		locateButton
				.setBackgroundResource(R.drawable.custom_button_with_border);
		locateButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick (View v) {
				refreshLocation();
			}
		});
		locateLayout.addView(locateButton);
		rootLayout.addView(locateLayout);
	}

	/**
	 * Moves the camera only when both stored coordinates are above zero; for example (10.78,
	 * 106.68) moves it, while a zero latitude or a negative longitude such as -74.0 leaves it
	 * where it is.
	 */
	protected void moveToCurrentLocation () {
		// getLocation is not null-checked here, unlike in BaseMapFragment.
		if (GlobalInfo.getInstance().getProfile().getLocation()
				.getLatitude() > 0
				&& GlobalInfo.getInstance().getProfile().getLocation()
				.getLongitude() > 0) {
			LatLng latLong = new LatLng(GlobalInfo.getInstance().getProfile().getLocation()
					.getLatitude(), GlobalInfo.getInstance().getProfile().getLocation()
					.getLongitude());
			map.moveCamera(CameraUpdateFactory.newLatLng(latLong));
		}
	}

	protected void addInfoView (View view) {
		infoTable.addView(view);
		// Creates the toggle button, then puts the table and button in the expanded state,
		// matching the second branch of toggleInfoTable.
		addToggleButton();
		toggleButton.setVisibility(View.GONE);
		infoTable.setVisibility(View.VISIBLE);
		toggleButton.setImageResource(R.drawable.icon_go_up);
		toggleButton.setVisibility(View.VISIBLE);
	}

	@Override public boolean onMarkerClick(@NonNull Marker marker) {
		// Returns false, so the click is not reported as handled.
		return false;
	}

	public void refreshLocation () {
		// Clears the map and redraws the marker, or shows a dialog when there is no usable
		// location, before the camera move.
		showCurrentLocation();
		moveToCurrentLocation();
	}

	public void clearMap () {
		if (map != null)
			map.clear();
	}

	protected void showCurrentLocation () {
		// Anything drawn on the map is cleared first, so the location marker is the only one left.
		clearMap();
		if (GlobalInfo.getInstance().getProfile().getLocation()
				.getLatitude() > 0
				&& GlobalInfo.getInstance().getProfile().getLocation()
						.getLongitude() > 0) {
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(new LatLng(GlobalInfo.getInstance().getProfile().getLocation()
					.getLatitude(), GlobalInfo.getInstance().getProfile().getLocation().getLongitude()));
			markerOptions.icon(IconFactory.recreate(String.valueOf(R.drawable.icon_location), null));
			map.addMarker(markerOptions);
		} else {
			// Shown when either stored coordinate is zero or negative; the map stays cleared.
			this.activity.showMessageDialog(StringUtils.getString(R.string.TEXT_ALERT_CANT_LOCATE_YOUR_POSITION));
		}
	}
}
