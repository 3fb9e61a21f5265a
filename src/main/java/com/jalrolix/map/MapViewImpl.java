/*
 * Adapts the vtmsdk map to the BaseMapController interface. createMapView builds the view tree and
 * requests the map asynchronously. Later, setupMap stores the VTMap, replays queued work and
 * installs the click and info-window handlers. Camera moves and marker additions requested before
 * the map is ready are queued in pendingActions and run once, in order. Markers can carry a
 * MarkerInfo, keyed by marker id, that info windows and marker clicks use to build a popup. Route
 * options are kept so reset can redraw a route after the map is cleared, and addPoint turns a
 * tapped point into a place name through reverse geocoding.
 */
package com.jalrolix.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.mapbox.api.geocoding.v5.MapboxGeocoding;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;
import com.mapbox.api.geocoding.v5.models.GeocodingResponse;

import com.mapbox.geojson.Point;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.listener.ViewFactory;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;
import com.jalrolix.map.marker.TextMarkerView;
import com.jalrolix.vtmsdk.MapVT;
import com.jalrolix.vtmsdk.annotations.IconFactory;
import com.jalrolix.vtmsdk.annotations.Marker;
import com.jalrolix.vtmsdk.annotations.MarkerOptions;
import com.jalrolix.vtmsdk.annotations.Polyline;
import com.jalrolix.vtmsdk.annotations.PolylineOptions;
import com.jalrolix.vtmsdk.camera.CameraPosition;
import com.jalrolix.vtmsdk.camera.CameraUpdate;
import com.jalrolix.vtmsdk.camera.CameraUpdateFactory;
import com.jalrolix.vtmsdk.geometry.LatLng;
import com.jalrolix.vtmsdk.geometry.LatLngBounds;
import com.jalrolix.vtmsdk.maps.MapView;
import com.jalrolix.vtmsdk.maps.OnMapReadyCallback;
import com.jalrolix.vtmsdk.maps.Projection;
import com.jalrolix.vtmsdk.maps.VTMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as both the map click listener and the marker click listener in setupMap, so neither
 * handler is active until the map is ready.
 */
public class MapViewImpl extends BaseMapController implements VTMap.OnMapClickListener, VTMap.OnMarkerClickListener {
    /**
     * A single reusable view that addMarker and addMarkerWithData restyle and render to a bitmap
     * for each marker icon. It is created in createMapView, so those methods need createMapView to
     * have run first.
     */
    TextMarkerView infoView;
    /**
     * Null until onMapReady runs setupMap. Most methods check it and either skip their work or
     * queue it while it is null.
     */
    public VTMap vtMap = null;
    public MapView mapView;
    public VTMapWrapperLayout mapWrapper;
    /**
     * Initial camera target, which setupMap shows at zoom 4.
     */
    final LatLng defaultLocation = new LatLng(16.2872609, 107.1993245);
    /**
     * Markers of the current route. drawRoute sets this list together with mMarkerOptions, so
     * whenever mMarkerOptions is non-null this list is too, and reset relies on that.
     */
    private List<Marker> markers = null;
    /**
     * Route marker options kept after drawRoute, so reset can add the same markers again once the
     * map has been cleared.
     */
    private List<MarkerOptions> mMarkerOptions;
    private Polyline polyline = null;
    /**
     * Map size that drawPolyline caches from the wrapper the first time both values come back
     * positive; zero means the size is not yet known.
     */
    private int mapWidth = 0, mapHeight = 0;
    /**
     * Work requested before the map was ready. Each runnable dereferences vtMap, so the list runs
     * only in setupMap after vtMap is set, and is then cleared so each action runs once.
     */
    private List<Runnable> pendingActions = new ArrayList<>();
    private VTMap.InfoWindowAdapter infoWindowAdapter;
    private Marker mlocationMarker;
    private PolylineOptions polylineOptions;
    /**
     * Popup data keyed by the string form of the marker id. It is created in setupMap, so
     * updateMarker stores nothing before the map is ready.
     */
    private HashMap<String, MarkerInfo> markerInfos;
    /**
     * Per-marker popup data: the info-window adapter calls content.createView with kind and data
     * to build the popup view.
     */
    class MarkerInfo {
        ViewFactory content;
        int kind;
        Object data;
        BaseFragment view;

    }
    /**
     * Padding passed as the last argument of newLatLngBounds when drawPolyline fits the camera to
     * its points.
     */
    public int getBoundsPadding() {
        return 40;
    }

    public MapViewImpl(GlobalBaseActivity activity, VTMap.InfoWindowAdapter infoWindowAdapter) {
        super(activity);
        this.infoWindowAdapter = infoWindowAdapter;
    }

    /**
     * Runs once the async map load completes. setupMap runs first, then the listener is told that
     * no info window is shown.
     */
    private OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(VTMap viettelMap) {
            setupMap(viettelMap);
            touchListener.onInfoWindowHidden();
        }
    };

    /**
     * Renders an unattached view to a bitmap. The object must be a View and the context an
     * Activity, whose display metrics are read. The bitmap takes the view's measured width and
     * height, and view.draw paints into it through a Canvas. A view that measures zero in either
     * dimension makes Bitmap.createBitmap throw.
     */
    public static Bitmap toBitmap(Context context, Object bitmap) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);

        View view = (View) bitmap;
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels,
                displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);
        return b;
    }

    /**
     * Returns null without touching the map while vtMap is null, so a caller that stores the
     * result is left with no location marker. The icon is the drawable decoded from resources,
     * passed along with the string form of its resource id.
     */
    private Marker addLocationMarker(double lat, double lon, int resId) {
        return vtMap == null ? null : vtMap.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lon))
                .icon(IconFactory.recreate(String.valueOf(resId), BitmapFactory.decodeResource(GlobalInfo.getInstance().getResources(), resId))
                ));
    }

    /**
     * Converts dp to pixels using the activity's density, rounding by adding 0.5 before
     * truncating. For example, 59 dp at density 1.5 is 88.5 + 0.5 = 89 px.
     */
    public static int dpToPx(BaseMapController controller, double dp) {
        return (int) (dp * (controller.activity.getResources().getDisplayMetrics().density) + 0.5);
    }

    /**
     * Centers the camera on a point pixelOffset pixels above the marker on screen, so the marker
     * settles that far below the view's center. Does nothing while the map is not ready.
     */
    private void centerOnMarker(Marker marker, int pixelOffset) {
        if (vtMap != null) {
            Projection projection = vtMap.getProjection();
            PointF point = projection.toScreenLocation(marker.getPosition());
            // Screen y grows downward, so subtracting moves the target up; with an offset of 80,
            // the new center lies 80 px above the marker.
            point.y -= pixelOffset;
            LatLng latLng = projection.fromScreenLocation(point);

            CameraUpdate center = CameraUpdateFactory.newLatLng(latLng);
            vtMap.animateCamera(center);
        }
    }

    /**
     * Sends reverse-geocoding results to onGeocodeResponse; failures are only logged.
     */
    private Callback<GeocodingResponse> geocodingCallback = new Callback<GeocodingResponse>() {

        @Override
        public void onFailure(Call<GeocodingResponse> call, Throwable throwable) {
            Log.e("Geocoding Failure: %s", throwable.getMessage());
        }

        @Override
        public void onResponse(Call<GeocodingResponse> call, Response<GeocodingResponse> response) {
            onGeocodeResponse(call, response);
        }
    };

    /**
     * Stores the place name of the first feature in address. A null body or an empty feature list
     * leaves address unchanged.
     */
    private void onGeocodeResponse(Call<GeocodingResponse> call, Response<GeocodingResponse> response) {
        GeocodingResponse result = response.body();
        if (result != null) {
            List<CarmenFeature> items = result.features();
            if (items.size() > 0) {
                CarmenFeature firstMatchedItem = items.get(0);
                String addressString = firstMatchedItem.placeName();
                address = addressString;
            }
        }
    }

    /**
     * The order matters. vtMap is stored before the default camera move and the queued actions,
     * because both call animateCamera on it. markerInfos is created before the queue runs, so
     * queued addMarkerWithData calls can register their popup data.
     */
    private void setupMap(VTMap map) {
        this.vtMap = map;
        map.setStyle("v4-style.json");
        map.addOnMapClickListener(this);
        markerInfos = new HashMap<>();
        // The location button is added only if the controller is visible at the moment the map
        // becomes ready.
        if (this.visible) {
            loadMap();
        }
        initMap();
        // Runs at once because vtMap is already set; queued camera moves run after it and so
        // replace this default view.
        moveCameraZoom(defaultLocation, 4);
        for (Runnable r : pendingActions) {
            r.run();
        }
        pendingActions.clear();
        mapWrapper.setMap(map, dpToPx(this,59));
        map.setOnMarkerClickListener(this);
        map.addOnMapClickListener(this);
        map.setInfoWindowAdapter(infoWindowAdapter);
        // Builds the info window from the marker's MarkerInfo; a marker without one gets no window
        // because null is returned. When a window is shown, the marker is recorded as selected and
        // the view is handed to mapWrapper.
        map.setInfoWindowAdapter(new VTMap.InfoWindowAdapter() {
            private MarkerInfo lastInfo;

            @Override
            public View getInfoWindow(@NonNull Marker marker) {
                if (markerInfos != null) {
                    lastInfo = markerInfos.get(String.valueOf(marker.getId()));
                    if (lastInfo != null) {
                        // A new view is created for every request, using the registered kind and
                        // data and a null second argument.
                        infoWindowView = lastInfo.content.createView(lastInfo.kind, null, lastInfo.data);
                    } else {
                        infoWindowView = null;
                    }
                }
                if (infoWindowView == null)
                    return null;
                // Showing a window counts as selecting the marker, which onMarkerClick and zoomOut
                // later read.
                selectedMarker =marker;
                mapWrapper.setInfoWindow(marker, infoWindowView);
                return infoWindowView;
            }
        });
    }

    private void applyAnchor(final Marker marker, Anchor anchor) {
        if (marker != null) {
            // no position-specific adjustment is made for any anchor
            switch (anchor) {
                case CENTER:
                case BOTTOM_CENTER:
                case BOTTOM_LEFT:
                    break;
            }
        }
    }

    /**
     * Registers popup data only for a marker id that has no entry yet; a second call for the same
     * marker keeps the first content, kind and data. markerO must be a Marker. Nothing is stored
     * before the map is ready, because markerInfos is still null.
     */
    @Override
    public void updateMarker(Object markerO, ViewFactory content, int kind, Object data) {
        if (markerInfos != null) {
            Marker marker = (Marker) markerO;
            MarkerInfo info = markerInfos.get(String.valueOf(marker.getId()));
            if (info == null) {
                info = new MarkerInfo();
                info.kind = kind;
                info.data = data;
                info.content = content;
                markerInfos.put(String.valueOf(marker.getId()), info);
            }
        }
    }

    /**
     * Animates to zoom 4 and bearing 8 without setting a target. Nothing on the map is removed,
     * and the call is dropped, not queued, while the map is not ready.
     */
    @Override
    public void clearMap() {
        CameraPosition position = new CameraPosition.Builder()
                .zoom(4.0D)
                .bearing(8.0D)
                .build();
        if (vtMap != null)
            vtMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
    }

    /**
     * Adds the saved route polyline and markers again, appending the new markers to markers so
     * clearRoute can remove them. Expects a ready map; any part that drawRoute has not saved is
     * skipped.
     */
    @Override
    public void reset() {
        if(polylineOptions != null) {
            polyline = vtMap.addPolyline(polylineOptions);
        }
        if(mMarkerOptions!=null) {
            for (MarkerOptions markerOption : mMarkerOptions) {
                Marker marker =vtMap.addMarker(markerOption);
                markers.add(marker);
            }
        }
    }

    /**
     * Builds a position at zoom 16 around the point. If the map is not ready, the same position is
     * queued and animated once setupMap runs.
     */
    public void focusOn(final LatLng point) {
        final CameraPosition position = new CameraPosition.Builder()
                .target(point)
                .zoom(16.0D)
                .bearing(8.0D)
                .build();
        if (vtMap != null)
            vtMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
        else
            pendingActions.add(new Runnable() {
                @Override
                public void run() {
                    vtMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
                }
            });
    }
    /**
     * Works like focusOn but takes the zoom from the caller; the int zoom is widened to double for
     * the builder.
     */
    public void moveCameraZoom(final LatLng point, final int zoom) {
        final CameraPosition position = new CameraPosition.Builder()
                .target(point)
                .zoom(zoom)
                .bearing(8.0D)
                .build();
        if (vtMap != null)
            vtMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
        else
            pendingActions.add(new Runnable() {
                @Override
                public void run() {
                    vtMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
                }
            });
    }

    /**
     * Adds a marker at point whose icon is the given view rendered to a bitmap, and returns that
     * same view. There is no null check or queueing here, so the map must already be ready.
     */
    @Override
    public View showInfoWindow(View view, LatLng point) {
        vtMap.addMarker(new MarkerOptions()
                .position(point)
                .icon(IconFactory.getInstance(activity).fromBitmap(toBitmap(activity, view))));

        return view;
    }

    /**
     * The shared infoView is restyled and rendered to an icon. When queued, null is returned, so
     * the caller gets no marker handle. The queued action uses the icon rendered from infoView at
     * the time of the call.
     */
    @Override
    public Object addMarker(double lat, double lon, int flag, Anchor anchor, String title, String content, int imgId, int eventId) {
        infoView.setMarkerImage(flag);
        infoView.setIndex(title);
        infoView.setName(content);
        if (vtMap != null) {
            Marker marker = vtMap.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lon))
                    .icon(IconFactory.getInstance(activity).fromBitmap(toBitmap(activity, infoView))));
            // applyAnchor makes no change for any anchor, so the anchor has no effect on the
            // returned marker.
            applyAnchor(marker, anchor);
            return marker;
        } else {
            final Bitmap icon = toBitmap(activity, infoView);
            pendingActions.add(new Runnable() {
                @Override
                public void run() {
                    vtMap.addMarker(new MarkerOptions()
                            .position(new LatLng(lat, lon))
                            .icon(IconFactory.getInstance(activity).fromBitmap(icon)));
                }
            });
            return null;
        }
    }

    /**
     * Like addMarker, but also registers view, kind and data as the marker's popup content through
     * updateMarker; imgId and eventId are not used. When the call is queued, registration happens
     * inside the runnable, after setupMap has created markerInfos, and null is returned.
     */
    @Override
    public Object addMarkerWithData(double lat, double lon, int flag, Anchor anchor, String title, String content, int imgId, int eventId, final ViewFactory view, final int kind, final Object data) {

        infoView.setMarkerImage(flag);
        infoView.setIndex(title);
        infoView.setName(content);
        if (vtMap != null) {
            Marker marker = vtMap.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lon))
                    .icon(IconFactory.getInstance(activity).fromBitmap(toBitmap(activity, infoView))));
            updateMarker(marker, view, kind, data);
            return marker;
        } else {
            // Rendered now because later calls will restyle infoView before the queue runs.
            final Bitmap icon = toBitmap(activity, infoView);
            pendingActions.add(new Runnable() {
                @Override
                public void run() {
                    Marker marker = vtMap.addMarker(new MarkerOptions()
                            .position(new LatLng(lat, lon))
                            .icon(IconFactory.getInstance(activity).fromBitmap(icon)));
                    updateMarker(marker, view, kind, data);
                }
            });
            return null;
        }
    }

    /**
     * Goes through focusOn, so the zoom becomes 16 and the move is queued while the map is not
     * ready.
     */
    @Override
    public void animateTo(final double lat, final double lon) {
        focusOn(new LatLng(lat, lon));
    }

    /**
     * Removes every annotation from a ready map; markerInfos entries are kept, unlike in zoomIn.
     */
    @Override
    public void locateUser() {
        if (vtMap != null)
            vtMap.clear();
    }

    /**
     * Drops all popup registrations and clears the map. The route options remain, so reset can
     * redraw the route afterwards. Does nothing before the map is ready.
     */
    @Override
    public void zoomIn() {
        if (vtMap != null) {
            markerInfos.clear();
            vtMap.clear();
        }
    }

    /**
     * Hides the selected marker's info window. The selection is cleared only when that marker
     * equals mapData; otherwise the marker stays selected.
     */
    @Override
    public void zoomOut() {
        if (selectedMarker != null) {
            selectedMarker.hideInfoWindow();
            if (selectedMarker.equals(mapData))
                selectedMarker = null;
        }
    }

    /**
     * Replaces the location marker with one at the profile's last known location. Only strictly
     * positive latitude and longitude get a marker, so a zero or negative coordinate still removes
     * the old marker but adds none.
     */
    @Override
    public void stopNavigation() {
        if (mlocationMarker != null)
            mlocationMarker.remove();

        if (GlobalInfo.getInstance().getProfile().getLastLocation().getLatitude() > 0 && GlobalInfo.getInstance().getProfile().getLastLocation().getLongitude() > 0)
            mlocationMarker = addLocationMarker(GlobalInfo.getInstance().getProfile().getLastLocation().getLatitude(),
                    GlobalInfo.getInstance().getProfile().getLastLocation().getLongitude(),
                    R.drawable.icon_location);

        mapView.invalidate();
    }

    /**
     * Follows the same replacement rule as stopNavigation, using the given coordinates. For
     * example, (1.0, 2.0) adds a marker, while (-1.0, 2.0) only removes the old one.
     */
    @Override
    public void moveToLocation(double lat, double lon) {
        if (mlocationMarker != null)
            mlocationMarker.remove();

        if (lat > 0 && lon > 0)
            mlocationMarker = addLocationMarker(lat, lon,R.drawable.icon_location);

        mapView.invalidate();
    }

    /**
     * Builds one polyline through all route points in order, plus one marker per point whose icon
     * comes from the point's type resource; the options are kept for reset. The line width comes
     * from route.minZoom and its color from route.maxZoom. Requires a ready map.
     */
    @Override
    public void drawRoute(Route route) {
        markers = new ArrayList<>();
        polylineOptions = new PolylineOptions().width(route.minZoom).color(route.maxZoom);
        mMarkerOptions = new ArrayList<>();
        int ep = route.points.size();
        for (int i = 0; i < ep; ++i) {
            RoutePoint point = route.points.get(i);
            LatLng latLng = new LatLng(point.latitude, point.longitude);
            polylineOptions.add(latLng);
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(latLng)
                    .title(point.title)
                    .snippet(point.snippet)
                    .icon(IconFactory.getInstance(activity).fromResource(point.type));
            mMarkerOptions.add(markerOptions);
        }
        polyline = vtMap.addPolyline(polylineOptions);
        for (MarkerOptions m : mMarkerOptions) {
            Marker marker = vtMap.addMarker(m);
            markers.add(marker);
        }

    }

    /**
     * Only moves the camera to fit the points; no line is added. The points are copied, and
     * nothing happens for fewer than two points, or while the map or its wrapper has no size yet.
     */
    @Override
    public void drawPolyline(final ArrayList<LatLng> points) {
        if (vtMap == null)
            return;
        ArrayList<LatLng> pointsCopy = new ArrayList<>();
        for (LatLng l : points)
            pointsCopy.add(new LatLng(l.getLatitude(), l.getLongitude()));

        if(pointsCopy.size() > 1) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng l : pointsCopy)
                builder.include(l) ;
            LatLngBounds bounds = builder.build();
            // The wrapper's size is read only until a positive pair is cached; after that, later
            // layout changes are not picked up.
            if (mapWidth <= 0 || mapHeight <= 0)
            {
                mapWidth =  mapWrapper.getWidth();
                mapHeight = mapWrapper.getHeight();
            }
            if (mapWidth > 0 && mapHeight > 0)
            {
                CameraUpdate center = CameraUpdateFactory.newLatLngBounds(bounds, 8, 0, getBoundsPadding());
                if (vtMap != null)
                    vtMap.animateCamera(center);
            }
        }
    }

    /**
     * Reverse-geocodes latLng asynchronously, limited to address results; Point.fromLngLat takes
     * longitude first. If features come back, the listener gets the first place name and then
     * onFlagChanged(false); with no features, it gets only onFlagChanged(false). A null body or a
     * failed call leaves the listener uncalled, and a failure is logged.
     */
    @Override
    public void addPoint(final MapEventListener listener, final LatLng latLng) {
        MapboxGeocoding.builder().accessToken("YOUR_VTMAP_API_KEY").
                baseUrl("https://api.viettelmaps.vn/gateway/searching/v1/").query(Point.fromLngLat(latLng.getLongitude(), latLng.getLatitude())).geocodingTypes("address").build().enqueueCall(new Callback<GeocodingResponse>() {
            @Override
            public void onFailure(Call<GeocodingResponse> call, Throwable throwable) {
                Log.e("Geocoding Failure: %s", throwable.getMessage());
            }

            @Override
            public void onResponse(Call<GeocodingResponse> call, Response<GeocodingResponse> response) {
                GeocodingResponse result = response.body();
                if (result != null) {
                    List<CarmenFeature> items = result.features();
                    if (items.size() > 0) {
                        CarmenFeature firstMatchedItem = items.get(0);
                        if (listener != null) {
                            listener.onMessage(firstMatchedItem.placeName());
                            listener.onFlagChanged(false);
                        }
                    } else {
                        if (listener != null) {
                            listener.onFlagChanged(false);
                        }
                    }
                }
            }
        });

    }
    /**
     * Returns the VTMap, not the MapView, and returns null before the map is ready.
     */
    @Override
    public Object getMapView() {
        return vtMap;
    }

    /**
     * Removes the drawn route but keeps polyline, polylineOptions and mMarkerOptions, so reset can
     * draw the route again and hasRoute stays true.
     */
    @Override
    public void clearRoute() {
        if (polyline != null)
            vtMap.removePolyline(polyline);
        if(markers != null) {
            for (Marker marker : markers)
                vtMap.removeMarker(marker);
            markers.clear();
        }
    }

    View infoWindowView= null;
    String address = "";
    private Marker selectedMarker = null;

    /**
     * Builds routeLayout, which holds mapWrapper, which holds mapView. It initializes the MapVT
     * singleton before the MapView is constructed and starts the async load that ends in setupMap.
     * Must run before any method that touches mapView, mapWrapper or infoView. Returns
     * routeLayout, to which loadMap later adds the location button.
     */
    @Override
    public ViewGroup createMapView(Bundle savedInstanceState) {

        mapWrapper = new VTMapWrapperLayout(activity);
        mapWrapper.setBackgroundColor(Color.rgb(0xed, 0xea, 0xe2));

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mapWrapper.setLayoutParams(params);
        MapVT.getInstance(GlobalInfo.getInstance().getAppContext(), "YOUR_VTMAP_API_KEY");
        routeLayout = new RelativeLayout(activity);
        routeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        routeLayout.addView(mapWrapper);

        mapView = new MapView(activity);
        // The MapView lifecycle starts here with the saved state; pause, resume, trimMemory and
        // release forward the later lifecycle calls.
        mapView.onCreate(savedInstanceState);
        mapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mapWrapper.addView(mapView);

        mapView.getMapAsync(mapReadyCallback);
        // Created after the async request but still inside this call, so it exists before any
        // marker call can run.
        infoView = new TextMarkerView(activity, R.drawable.icon_map, "", "",  -1,-1);
        return this.routeLayout;

    }

    /**
     * Adds a 48 dp location button at the bottom right of routeLayout, with 5 dp margins and
     * padding; tapping it asks touchListener to refresh the location. Each call adds another
     * button.
     */
    @Override
    public void loadMap() {
        ImageView ic = new ImageView(activity);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = DialogUtils.dpToPx(48);
        params.height= DialogUtils.dpToPx(48);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, 0, DialogUtils.dpToPx(5), DialogUtils.dpToPx(5));
        ic.setLayoutParams(params);
        ic.setScaleType(ImageView.ScaleType.FIT_CENTER);

        ic.setPadding(DialogUtils.dpToPx(5),DialogUtils.dpToPx(5),DialogUtils.dpToPx(5),DialogUtils.dpToPx(5));
        ic.setImageResource(R.drawable.icon_location_2);
        ic.setBackgroundResource(R.drawable.custom_button_with_border);
        ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (touchListener != null)
                    touchListener.refreshLocation();
            }
        });
        routeLayout.addView(ic);
    }

    /**
     * Passes a copy of the tapped point to touchListener, with a null second argument. The click
     * counts as handled only when a listener is set.
     */
    @Override
    public boolean onMapClick(@NonNull LatLng point) {

        LatLng position = new LatLng(point.getLatitude(), point.getLongitude());
        if (touchListener != null) {
            touchListener.onSingleTapConfirmed(position, null);
            return true;
        }
        return false;
    }



    /**
     * Clicking the marker that is already selected turns the selection off. Otherwise the clicked
     * marker becomes selected; if it has popup data, it is selected on the map and the camera
     * centers 80 px above it. Every path returns true, so the click is always consumed.
     */
    @Override
    public boolean onMarkerClick( @NonNull Marker vtMarker) {


        if (selectedMarker != null) {
            vtMap.deselectMarker(vtMarker);
            if (selectedMarker.equals(vtMarker)) {
                selectedMarker = null;
                return true;
            }

        }
        selectedMarker = vtMarker;
        MarkerInfo info = markerInfos.get(String.valueOf(vtMarker.getId()));
        if (info != null) { //popup
            vtMap.selectMarker(vtMarker);
            centerOnMarker(vtMarker, 80);
            return true;
        }
        return true;
    }



    /**
     * Only adds layout rules, and only when the view uses RelativeLayout params. The margin is 10
     * dp on every side, which is 20 px at density 2.
     */
    @Override
    public void initMap() {
        // move the map view's child with id 1 to the bottom-left corner
        View logo = this.mapView.findViewById(Integer.parseInt("1"));
        if (logo != null &&
                logo.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logo.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics());
            params.setMargins(margin, margin, margin, margin);
        }
    }

    /**
     * Accepts the call and does nothing.
     */
    @Override
    public void addInfoMarker(double lat, double lon, View view, Corner anchor) {

    }
    /**
     * Returns the view unchanged, with no wrapper added.
     */
    @Override
    public View wrapView(View view) {
        return view;
    }

    /**
     * Only requests a redraw of the map view.
     */
    @Override
    public void enableInfoWindow() {
        mapView.invalidate();
    }

    /**
     * True once drawRoute has run: nothing here sets polyline or markers back to null, and
     * clearRoute only empties markers.
     */
    @Override
    public boolean hasRoute() {
        return polyline != null && markers != null;
    }
    @Override
    public void setCenter(double lat, double lng) {
        focusOn(new LatLng(lat, lng));

    }

    /**
     * Pans to the profile's last location without setting a zoom, under the same
     * positive-coordinate rule as stopNavigation. Returns at once while the map is not ready.
     */
    @Override
    public void refresh() {
        if (vtMap == null)
            return;
        if (GlobalInfo.getInstance().getProfile().getLastLocation().getLatitude() > 0 && GlobalInfo.getInstance().getProfile().getLastLocation().getLongitude() > 0)
        {
            CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(GlobalInfo.getInstance().getProfile().getLastLocation().getLatitude(),
                    GlobalInfo.getInstance().getProfile().getLastLocation().getLongitude()));
            vtMap.animateCamera(center);
        }
    }

    /**
     * Checks mapView for null, whereas trimMemory, reload, pause and resume expect createMapView
     * to have run.
     */
    @Override
    public void release() {
        if (mapView != null)
            mapView.onDestroy();
    }

    @Override
    public void trimMemory() {
        mapView.onLowMemory();
    }

    @Override
    public void reload() {
        mapView.invalidate();
    }

    @Override
    public void pause() {
        mapView.onPause();
    }

    @Override
    public void resume() {
        mapView.onResume();
    }
}
