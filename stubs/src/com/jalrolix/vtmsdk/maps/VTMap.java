// Stands in for the map SDK's com.jalrolix.vtmsdk.maps.VTMap: the map shown by a MapView. It keeps
// the camera, the markers and lines on the map, the style and the listeners the app sets, and
// calls them back: the marker-click listener when a marker is tapped (when it returns false the
// marker's info window opens, from the InfoWindowAdapter), the map-click listener for a tap
// elsewhere. addOnMapClickListener sets the one map-click listener (null clears it), and
// removeOnMapClickListener clears it when it is that listener.
package com.jalrolix.vtmsdk.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.jalrolix.vtmsdk.MapVT;
import com.jalrolix.vtmsdk.annotations.Marker;
import com.jalrolix.vtmsdk.annotations.MarkerOptions;
import com.jalrolix.vtmsdk.annotations.Polyline;
import com.jalrolix.vtmsdk.annotations.PolylineOptions;
import com.jalrolix.vtmsdk.camera.CameraPosition;
import com.jalrolix.vtmsdk.camera.CameraUpdate;
import com.jalrolix.vtmsdk.geometry.LatLng;
import com.jalrolix.vtmsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

public class VTMap {
    public static final double MIN_ZOOM = 0;
    public static final double MAX_ZOOM = 22;
    static final String STYLE_BASE = "http://app-server.example:8086/maps/styles/";

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
    }

    private final MapView view;
    private final Projection projection = new Projection(this);
    private final UiSettings uiSettings = new UiSettings();
    private final LocationComponent locationComponent = new LocationComponent(this);
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 1, 0, 0);
    private Style style;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker selectedMarker;

    VTMap(MapView view) {
        this.view = view;
    }

    MapView getView() {
        return view;
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.getCameraPosition(this);
        double zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        invalidate();
    }

    /** The stand-in moves at once; a plain map has nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return projection;
    }

    // ---- annotations ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        addMarker(marker);
        return marker;
    }

    /** Puts an existing marker (back) on this map. */
    public void addMarker(Marker marker) {
        if (!markers.contains(marker)) {
            markers.add(marker);
            marker.attach(this);
            invalidate();
        }
    }

    public void removeMarker(Marker marker) {
        if (marker == selectedMarker) {
            deselectMarker(marker);
        }
        if (markers.remove(marker)) {
            marker.attach(null);
            invalidate();
        }
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        invalidate();
        return polyline;
    }

    public void removePolyline(Polyline polyline) {
        polylines.remove(polyline);
        invalidate();
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Takes every marker and line off the map. */
    public void removeAnnotations() {
        deselectMarkers();
        for (Marker marker : new ArrayList<>(markers)) {
            marker.attach(null);
        }
        markers.clear();
        polylines.clear();
        invalidate();
    }

    public void clear() {
        removeAnnotations();
    }

    // ---- info windows ----

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    /** Opens the marker's info window (the adapter's view for it; none when the adapter gives null). */
    public void selectMarker(Marker marker) {
        if (selectedMarker != null && selectedMarker != marker) {
            deselectMarker(selectedMarker);
        }
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            return;
        }
        selectedMarker = marker;
        marker.setInfoWindowShown(true);
        if (view != null) {
            view.showInfoWindow(marker, window);
        }
    }

    public void deselectMarker(Marker marker) {
        if (marker == selectedMarker) {
            selectedMarker = null;
            if (view != null) {
                view.hideInfoWindow();
            }
        }
        marker.setInfoWindowShown(false);
    }

    public void deselectMarkers() {
        if (selectedMarker != null) {
            deselectMarker(selectedMarker);
        }
    }

    // ---- listeners ----

    public void addOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void removeOnMapClickListener(OnMapClickListener listener) {
        if (mapClickListener == listener) mapClickListener = null;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    /** A tap at a point of the view: the topmost marker under it, else the map itself. */
    boolean onTap(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (view != null && view.markerBounds(marker).contains(x, y)) {
                if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
                    return true;
                }
                if (marker.isInfoWindowShown()) {
                    deselectMarker(marker);
                } else {
                    selectMarker(marker);
                }
                return true;
            }
        }
        deselectMarkers();
        if (mapClickListener != null) {
            return mapClickListener.onMapClick(projection.fromScreenLocation(new android.graphics.PointF(x, y)));
        }
        return false;
    }

    // ---- style, settings, location ----

    public void setStyle(String styleName) {
        setStyle(styleName, null);
    }

    /** A bare style file name gets the styles' base and the SDK's access token. */
    public void setStyle(String styleName, final Style.OnStyleLoaded loaded) {
        String uri = styleName;
        if (!uri.contains("://")) {
            uri = STYLE_BASE + uri;
        }
        if (!uri.contains("access_token=")) {
            String token = MapVT.getAccessToken();
            uri = uri + (uri.contains("?") ? "&" : "?") + "access_token=" + (token == null ? "" : token);
        }
        final Style next = new Style(uri);
        style = next;
        invalidate();
        if (loaded != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loaded.onStyleLoaded(next);
                }
            });
        }
    }

    public Style getStyle() {
        return style;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    public void invalidate() {
        if (view != null) {
            view.refresh();
        }
    }
}
