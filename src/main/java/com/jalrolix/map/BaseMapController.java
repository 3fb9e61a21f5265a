package com.jalrolix.map;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalrolix.dmscore.listener.ViewFactory;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.vtmsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller dieu khien Map.
 */
public abstract class BaseMapController {

	/**
	 * Map callback listener, de UI xu ly mot so truong hop
	 */
	public interface MapTouchListener {
		/**
		 * Callbacks from the map implementation to the UI; the boolean methods return true when
		 * the event was handled.
		 */
		public void refreshLocation();
		public boolean onMapLongClick(LatLng location, Point point);
		public boolean onSingleTapUp(LatLng latLng, Point point);
		public boolean onSingleTapConfirmed(LatLng latLng, Point point);
		public void onInfoWindowHidden();
	}

	public enum Corner {
		TOP_LEFT
	}

	public enum Anchor {
		BOTTOM_CENTER,
		CENTER,
		BOTTOM_LEFT
	}

	/**
	 * Structure ve duong route
	 */
	public static class RoutePoint {
		public double latitude;
		public double longitude;
		/**
		 * Kept as given; what it means is decided by the drawRoute implementation.
		 */
		public int type;
		public String title;
		public String snippet;
	}

	public static class Route {
		/**
		 * Danh sach diem se ve.
		 */
		public List<RoutePoint> points = new ArrayList<RoutePoint>();

		/**
		 * Zoom range for showing the route, as read by drawRoute implementations.
		 */
		public int minZoom;

		public int maxZoom;
	}

	/**
	 * Controller cho giao dien chinh (GlobalBaseActivity)
	 */
	protected GlobalBaseActivity activity;

	/**
	 * RouteLayout view
	 */
	protected RelativeLayout routeLayout;

	/**
	 * Map touch listener
	 */
	protected MapTouchListener touchListener;

	/**
	 * Tham chieu map
	 */
	Object mapData = null;

	/**
	 * Initially true.
	 */
	protected boolean visible = true;

	/**
	 * @param activity Activity can hien thi ban do
	 */
	public BaseMapController(GlobalBaseActivity activity) {
		this.activity = activity;
	}

	public void setTouchListener (MapTouchListener listener) {
		touchListener = listener;
	}

	/**
	 * Implementations receive calls in this order: initMap, then loadMap.
	 */
	public abstract void initMap();

	public abstract void loadMap();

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
	public abstract Object addMarker(double latitude, double longtitude, int drawable,
			Anchor position, String title, String snippet, int width, int height);

	/**
	 * Like addMarker, but also keeps the adapter, last visit point and user data so that
	 * updateMarker can refresh the marker later.
	 */
	public abstract Object addMarkerWithData(double latitude, double longtitude, int drawable,
			Anchor position, String title, String snippet, int width, int height, ViewFactory adapter,
			int lastVisitPoint, Object data);

	public abstract void updateMarker(Object data, ViewFactory adapter, int lastVisitPoint,
			Object userData);

	/**
	 *  Ve tuyen
	 */
	public abstract void drawRoute(Route route);

	/**
	 * Ve polyline
	 */
	public abstract void drawPolyline(ArrayList<LatLng> latLngArray);

	/**
	 * Them diem
	 */
	public abstract void addPoint(MapEventListener listener, LatLng location);

	/**
	 * Xoa tuyen
	 */
	public abstract void clearRoute();

	/**
	 * @return Map instance dung trong UI
	 */
	public abstract Object getMapView();

	/**
	 * Clear toan bo tat ca cac doi tuong tren ban do
	 */
	public abstract void clearMap();

	/**
	 * Add infoView to map
	 *
	 * @param view
	 * @param corner
	 */
	public abstract void addInfoMarker(double latitude, double longitude, View view, Corner corner);

	/**
	 * Wraps a view so it can sit on top of the map; BaseMapFragment.addInfoView ignores the returned
	 * view.
	 */
	public abstract View wrapView(View view);

	public abstract void reset();

	/**
	 * Shows view as the info window anchored at point and returns the view that was placed.
	 */
	public abstract View showInfoWindow(View view, LatLng point);

	/**
	 * Di chuyen toi dia diem
	 *
	 * @param latitude
	 * @param longitude
	 */
	public abstract void moveToLocation(double latitude, double longitude);

	/**
	 * Returns the root layout for the map; BaseMapFragment casts it to RelativeLayout, so
	 * implementations must return one.
	 */
	public abstract ViewGroup createMapView(Bundle savedInstanceState);

	public abstract void locateUser();

	/**
	 * Phong to
	 */
	public abstract void zoomIn();

	/**
	 * Thu nho
	 */
	public abstract void zoomOut();

	/**
	 * Restart map
	 */
	public abstract void reload();

	/**
	 * Enable infowindow
	 */
	public abstract void enableInfoWindow();

	/**
	 * Co route khong
	 */
	public abstract boolean hasRoute();

	public abstract void animateTo (double lat, double lon);

	public abstract void setCenter (double lat, double lon);

	public abstract void refresh();

	/**
	 * Giai phong tai nguyen
	 */
	public abstract void release();

	/**
	 * Trim memory
	 */
	public abstract void trimMemory();

	/**
	 * Pause map
	 */
	public abstract void pause();

	/**
	 * Resume Map
	 */
	public abstract void resume();

	public abstract void stopNavigation();
}
