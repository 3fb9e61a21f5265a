/*
 * Hosts a map whose drawing, markers, routes and camera are handled by a BaseMapController, while
 * the fragment forwards its public map calls and lifecycle events to that controller. onCreateView
 * picks or reuses the controller, takes its map view as the root layout, registers itself as the
 * touch listener and then adds a hidden help panel and info button over the map. Most public
 * methods call mapController directly, so they must run only after onCreateView has set it.
 * Location-based moves skip any coordinate that is not strictly positive.
 */
package com.jalrolix.map;

import static com.jalrolix.dmscore.util.DialogUtils.dpToPx;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrolix.dmscore.listener.ViewFactory;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.util.locating.LocationResult;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.view.control.AnimatedImageView;
import com.jalrolix.dmscore.view.control.AnimatedLinearLayout;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;
import com.jalrolix.vtmsdk.annotations.Marker;
import com.jalrolix.vtmsdk.geometry.LatLng;
import com.jalrolix.vtmsdk.maps.VTMap;

import java.util.ArrayList;

/**
 * Map screen that delegates map work to a BaseMapController and adds routing help controls over
 * the map.
 */
public class BaseMapFragment extends BaseFragment implements BaseMapController.MapTouchListener {

	/**
	 * Constants for callers; they are not read in this class.
	 */
	public final static int MODE_ROUTE_START = 4;
	public final static int MODE_ROUTE_END = 5;

	public static final int TYPE_INFO = 16;
	public static final int TYPE_HELP = 17;

	/**
	 * Assigned from the controller's map view in onCreateView. initRoutingControls adds its
	 * overlays to this layout, so it must be non-null before that call.
	 */
	public RelativeLayout rootLayout;

	/**
	 * Either created in onCreateView or set beforehand when the map type is 2. Every forwarding
	 * method dereferences it without a null check, unlike the lifecycle callbacks.
	 */
	public BaseMapController mapController;

	/**
	 * Routing controls
	 */
	AnimatedLinearLayout routingControl;

	/**
	 * Toggle button
	 */
	private AnimatedImageView infoButton;

	/**
	 * Tham chieu toi object instance
	 */
	public Object mapData;

	VTMap.InfoWindowAdapter infoWindowAdapter;

	VTMap.InfoWindowAdapter annotatedInfoWindowAdapter;


	/**
	 * Needs rootLayout to exist, so it may only run after createMapView in onCreateView.
	 */
	private void initRoutingControls () {

		// Vung control routing
		routingControl = new AnimatedLinearLayout(activity);
		RelativeLayout.LayoutParams stopLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		stopLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		stopLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		stopLayoutParams.bottomMargin = dpToPx(5);
		routingControl.setLayoutParams(stopLayoutParams);
		routingControl.setOrientation(LinearLayout.HORIZONTAL);
		// GONE rather than INVISIBLE, so the empty panel takes no layout space until it is shown.
		routingControl.setVisibility(View.GONE);
		// Starts hidden and gets its children only from showHelpOverlay.
		rootLayout.addView(routingControl);

		// Toggle button
		infoButton = new AnimatedImageView(activity);
		infoButton.setBackgroundResource(R.drawable.bg_white_rounded);
		infoButton.setVisibility(View.GONE);
		infoButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		RelativeLayout.LayoutParams stopButtonLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		stopButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		stopButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// A fixed 48dp square with 5dp padding on each side leaves a 38dp area, and FIT_CENTER
		// scales the icon into that area.
		stopButtonLayoutParams.width = dpToPx(48);
		stopButtonLayoutParams.height = dpToPx(48);
		// The 65dp left margin puts the button to the right of other controls at the bottom-left.
		stopButtonLayoutParams.leftMargin = dpToPx(65);
		stopButtonLayoutParams.bottomMargin = dpToPx(5);
		infoButton.setLayoutParams(stopButtonLayoutParams);
		infoButton.setPadding(dpToPx(5), dpToPx(5),
				dpToPx(5), dpToPx(5));
		infoButton.setImageResource(R.drawable.icon_info);
		infoButton.createAnimations();
		// Swaps the collapsed info button for the help panel; the panel's close button does the
		// reverse.
		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				infoButton.setVisibility(View.GONE);
				routingControl.setVisibility(View.VISIBLE);
			}
		});
		rootLayout.addView(infoButton);
	}

	public void zoomIn () {
		mapController.zoomIn();
	}

	public void zoomOut () {
		mapController.zoomOut();
	}


	@Override public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both adapters return null, so the map SDK uses its default window; only
		// annotatedInfoWindowAdapter is passed to the controller.
		infoWindowAdapter = new VTMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				return null;
			}
		};

		annotatedInfoWindowAdapter = new VTMap.InfoWindowAdapter() {
			@Nullable
			@Override
			public View getInfoWindow(@NonNull Marker marker) {
				return null;
			}
		};

	}

	/**
	 * Khoi tao viewGroup chua map.
	 */
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// When the map type is 2, no controller is created here and mapController must already be
		// set, or createMapView throws.
		if (GlobalInfo.getInstance().getTypeMapIsUse() != 2) {
			mapController = new MapViewImpl(activity, annotatedInfoWindowAdapter);
		}
		// The cast requires the controller's view to be a RelativeLayout, otherwise a
		// ClassCastException is thrown.
		rootLayout = (RelativeLayout) mapController.createMapView(savedInstanceState);
		mapData = mapController.getMapView();
		// Registering this fragment lets the controller call the MapTouchListener methods below,
		// including refreshLocation and onInfoWindowHidden.
		mapController.setTouchListener(this);

		initRoutingControls();
		// rootLayout is passed as the container to the base fragment.
		return super.onCreateView(inflater, rootLayout, savedInstanceState);
	}

	/**
	 * show current location của user
	 */
	protected void updateCurrentLocation () {
		LocationResult orientation = GlobalInfo.getInstance().getProfile().getLocation();
		// Zero or negative coordinates are treated as no fix, so locations in the southern or
		// western hemispheres are ignored.
		if (orientation != null && orientation.getLatitude() > 0 && orientation.getLongitude() > 0) {
			moveToLocation(orientation.getLatitude(), orientation.getLongitude());
		}
	}

	/**
	 * Unlike moveTo and centerOnCurrentLocation, this passes the coordinates to the controller's
	 * moveToLocation with no positivity check.
	 */
	protected void moveToLocation (double lat, double lon) {
		mapController.moveToLocation(lat, lon);
	}

	/**
	 * These thin forwards each throw if called before onCreateView has assigned mapController.
	 */
	public void drawRoute(BaseMapController.Route route) {
		mapController.drawRoute(route);
	}

	public void drawPolyline(ArrayList<LatLng> arrLatLng) {
		mapController.drawPolyline(arrLatLng);
	}

	public void addPoint(MapEventListener listener, LatLng location) {
		mapController.addPoint(listener, location);
	}

	public void clearRoute () {
		mapController.clearRoute();
	}

	public boolean hasRoute () {
		return mapController.hasRoute();
	}

	/**
	 * Wraps the pair in a LatLng and defers to the protected overload, so the same positivity
	 * check applies. For example, (21.0, 105.8) moves the center, while (-33.9, 151.2) does
	 * nothing.
	 */
	public void moveTo (double lat, double lon) {
		LatLng location = new LatLng(lat, lon);
		moveTo(location);
	}

	protected void moveTo (LatLng location) {
		// Same positivity test as for the current location, so such targets are silently skipped.
		if (location != null && location.getLatitude() > 0 && location.getLongitude() > 0) {
			mapController.setCenter(location.getLatitude(), location.getLongitude());
		}
	}

	/**
	 * Applies the same check as updateCurrentLocation but moves the map through setCenter rather
	 * than moveToLocation.
	 */
	protected void centerOnCurrentLocation () {
		LocationResult orientation = GlobalInfo.getInstance().getProfile().getLocation();
		if (orientation != null && orientation.getLatitude() > 0 && orientation.getLongitude() > 0) {
			mapController.setCenter(orientation.getLatitude(), orientation.getLongitude());
		}
	}

	public void updateMarker(Object data, ViewFactory adapter, int lastVisitPoint, Object userData) {
		mapController.updateMarker(data, adapter, lastVisitPoint, userData);
	}

	public void clearMap () {
		mapController.clearMap();
	}

	public void addInfoView (View view) {
		mapController.wrapView(view);
	}

	public void reset() {
		mapController.reset();
	}

	/** Closes the info popup; the controller's zoomOut hides the selected marker's info window. */
	public void removeInfoView() {
		zoomOut();
	}



	/**
	 * Both steps set the map center to the same stored location.
	 */
	@Override
	public void refreshLocation() {
		updateCurrentLocation();
		centerOnCurrentLocation();
	}

	@Override
	public boolean onMapLongClick(LatLng location, Point point) {
		// Returns false for every long click and does nothing else. A subclass can override this
		// to react to long clicks.
		return false;
	}

	@Override
	public boolean onSingleTapUp(LatLng latLng, Point point) {
		DebugLog.debug("GIS", "onSingleTapUp : " + latLng.toString());
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(LatLng latLng, Point point) {
		// Logs with the same tag as onSingleTapUp, so the two taps are not told apart in logs.
		DebugLog.debug("GIS", "onSingleTapUp : " + latLng.toString());
		return false;
	}

	@Override
	public void onInfoWindowHidden() {

	}

	/**
	 * Pause map
	 */
	@Override public void onPause () {
		super.onPause();
		// Lifecycle calls are null-checked, because mapController may not exist if the view was
		// never created.
		if (mapController != null) {
			mapController.pause();
		}
	}

	/**
	 * Resume map
	 */
	@Override public void onResume () {
		super.onResume();
		if (mapController != null) {
			mapController.resume();
		}
	}


	@Override public void onLowMemory () {
		super.onLowMemory();
		if (mapController != null) {
			mapController.trimMemory();
		}
	}

	@Override public void onDestroy () {
		super.onDestroy();
		if (mapController != null) {
			mapController.release();
		}
	}

	public void reload () {
		mapController.reload();
	}

	/**
	 * Them mot doi tuong vao ban do
	 *
	 * @param latitude
	 * @param longtitude
	 * @param drawable
	 * @param position
	 * @param title
	 * @param snippet
	 */
	public Object addMarker(double latitude, double longtitude, int drawable,
							BaseMapController.Anchor position, String title, String snippet, int width, int height) {
		// Returns the controller's marker object typed as Object. The drawable resource id,
		// anchor, texts and size are passed through unchanged.
		return mapController.addMarker(latitude, longtitude, drawable, position, title, snippet, width, height);
	}

	public void showInfoWindow (View view, LatLng position) {
		mapController.showInfoWindow(view, position);
	}

	public void showHelpOverlay() {
		// Builds the panel only once; later calls while it has children do nothing, not even show
		// it again.
		if (routingControl != null && routingControl.getChildCount() == 0) {
			routingControl.createAnimations();
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating against routingControl with attachToRoot false gives the layout root
			// LinearLayout params without attaching it, so it is added exactly once, below.
			ViewGroup thisView = (ViewGroup) inflater.inflate(R.layout.layout_help_routing, routingControl, false);
			// This local infoButton is the close button; the outer field is reached through
			// BaseMapFragment.this.
			ImageView infoButton = (ImageView) thisView.findViewById(R.id.btClose);
			infoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (routingControl != null) {
						routingControl.setVisibility(View.GONE);
						BaseMapFragment.this.infoButton.setVisibility(View.VISIBLE);
					}
				}
			});
			routingControl.addView(thisView);
			// On first display infoButton stays hidden. It becomes visible only after the panel's
			// close button is pressed, and from then on the two views swap places on each click.
			routingControl.setVisibility(View.VISIBLE);
		}
	}

}
