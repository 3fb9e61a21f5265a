/*
 * Shows a map inside a non-cancelable dialog so the user can pick a point, then reports the chosen
 * latitude and longitude back through sendResult under the dialog's requestCode. When GlobalInfo's
 * map type is 2 it hosts a map fragment; otherwise it hosts a MapView whose VTMap arrives
 * asynchronously through mapReadyCallback and setupMap. Until that map exists, marker work is
 * queued in pendingActions and replayed in setupMap in the order it was queued. The shared fields
 * lastLatitude, lastLongitude and fixedPosition hold the current selection, which map taps, the
 * "use my position" button and setSelectedPosition all update.
 */
package com.jalrolix.dmscore.customer.create;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.kirin.R;
import com.jalrolix.map.VTMapWrapperLayout;
import com.jalrolix.vtmsdk.MapVT;
import com.jalrolix.vtmsdk.annotations.IconFactory;
import com.jalrolix.vtmsdk.annotations.Marker;
import com.jalrolix.vtmsdk.annotations.MarkerOptions;
import com.jalrolix.vtmsdk.camera.CameraPosition;
import com.jalrolix.vtmsdk.camera.CameraUpdate;
import com.jalrolix.vtmsdk.camera.CameraUpdateFactory;
import com.jalrolix.vtmsdk.geometry.LatLng;
import com.jalrolix.vtmsdk.maps.MapFragment;
import com.jalrolix.vtmsdk.maps.MapView;
import com.jalrolix.vtmsdk.maps.OnMapReadyCallback;
import com.jalrolix.vtmsdk.maps.VTMap;

import java.util.ArrayList;
import java.util.List;

import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.view.main.BaseDialog;
import com.jalrolix.dmscore.view.main.BaseFragment;

public class EventMapDialog extends BaseDialog implements View.OnClickListener, VTMap.OnMapClickListener {
    View headerView;
    private RelativeLayout mapContainer;
    private MapView mapView;
    /**
     * flagMarker marks the selected point and locationMarker marks the device position; both are
     * created lazily and set back to null by resetLocation so they are rebuilt.
     */
    private Marker selectedMarker, pendingMarker, flagMarker, locationMarker;
    private VTMap map;
    /**
     * Marker and camera work requested while map is still null, run and then cleared by setupMap.
     */
    private List<Runnable> pendingActions = new ArrayList<>();
    private volatile MapFragment mapFragment;
    /**
     * True only when GlobalInfo's map type is 2; in that mode every marker path is skipped and
     * only the stored coordinates and info views change.
     */
    private boolean useFragmentMap;
    private View infoView, infoEditView;
    private Button cancelButton, okButton, useMyPositionButton;

    private final int requestCode;
    /**
     * -1 is the "nothing chosen" value, and it is the same pair the cancel button reports.
     */
    double lastLatitude = -1;
    double lastLongitude = -1;

    /**
     * When true, map taps are ignored and the read-only info view is shown instead of the edit
     * view.
     */
    private boolean fixedPosition = false;

    /**
     * Registered only through getMapAsync in initMapView, so setupMap never runs in fragment mode.
     */
    private OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(VTMap vtMap) {
            setupMap(vtMap);
        }
    };

    public EventMapDialog(final Context context, BaseFragment mBaseFragment, CharSequence title, int requestCode) {
        super(context, mBaseFragment, title);
        // The content width is 50 less than the screen width reported by DialogUtils.
        View view = inflateContent(R.layout.layout_map_view_event_dialog, DialogUtils.getInstance().getScreenWidth() - 50);
        // With both set to false, back presses and outside taps don't close the dialog, so OK or
        // cancel is the normal way out and each sends a result.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.requestCode = requestCode;
        mapContainer = (RelativeLayout) view.findViewById(R.id.rlMap);

        if (GlobalInfo.getInstance().getTypeMapIsUse() == 2) {
            useFragmentMap = true;
        }
        // The map is added to mapContainer before the header, so the header views are laid over
        // the map.
        if (useFragmentMap) {
            initMapFragment();
        } else {
            initMapView();
        }


        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a root attaches the header to mapContainer and returns mapContainer
        // itself, so the lookups below search the whole container.
        headerView = inflater.inflate(R.layout.layout_map_header_view_event_dialog, mapContainer);
        infoView = headerView.findViewById(R.id.llInfoView);
        infoEditView = headerView.findViewById(R.id.llInfoEdit);
        useMyPositionButton = (Button) headerView.findViewById(R.id.btUseMyPosition);
        useMyPositionButton.setOnClickListener(this);
        okButton = (Button) headerView.findViewById(R.id.btOK);
        okButton.setOnClickListener(this);
        cancelButton = (Button) headerView.findViewById(R.id.btHuy);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Creates the location marker and moves the camera there only on the first call; after that
     * the existing marker keeps its position and is only shown or removed.
     */
    private void placeLocationMarker(double lat, double lng) {
        // create the marker options
        LatLng latLng = new LatLng(lat, lng);
        if (locationMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .icon(IconFactory.getInstance(context).fromResource(R.drawable.icon_location));
            // add the marker to the map
            locationMarker = map.addMarker(markerOptions);
            map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }
        // A coordinate counts as usable only when both parts are positive: (21.0, 105.8) is shown,
        // while (-1, -1) or (0, 0) removes the marker.
        if (lat > 0 && lng > 0) {
            locationMarker.setVTMap(map);
        } else {
            locationMarker.remove();
        }
        mapView.invalidate();
    }

    /**
     * Shows the flag at the given point and animates to it at zoom 16, or hides the flag when
     * either coordinate is not positive; it then sets whether map taps may move the selection.
     */
    private void placeFlagMarker(double lat, double lng, boolean fixedPosition) {
        // create the marker options
        if (flagMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .icon(IconFactory.getInstance(context).fromResource(R.drawable.icon_flag));
            // add the marker to the map
            flagMarker = map.addMarker(markerOptions);
            if (lat > 0 && lng > 0) {
                flagMarker.setMapView(mapView);
                animateToLocation(new LatLng(lat, lng));
            } else {
                flagMarker.setMapView(null);
            }
        } else {
            if (lat > 0 && lng > 0) {
                flagMarker.setPosition(new LatLng(lat, lng));
                flagMarker.setMapView(mapView);
                animateToLocation(new LatLng(lat, lng));
            } else {
                flagMarker.setMapView(null);
            }
        }
        // Fixed mode detaches this dialog from map taps; otherwise the listener is removed before
        // being added again, so repeated calls re-attach it rather than stacking extra
        // registrations.
        if (fixedPosition) {
            map.removeOnMapClickListener(this);
        } else {
            map.removeOnMapClickListener(this);
            map.addOnMapClickListener(this);
        }
        mapView.invalidate();
    }

    /**
     * Reads the profile's current location each time it is called; in MapView mode it draws and
     * animates right away if the map is ready, or queues the same steps for setupMap.
     */
    private void centerOnCurrentLocation() {
        final double lat = GlobalInfo.getInstance().getProfile().getMyLocation().getLatitude();
        final double lng = GlobalInfo.getInstance().getProfile().getMyLocation().getLongitude();
        if (!useFragmentMap) {
            if (map != null) {
                placeLocationMarker(lat, lng);
                animateToLocation(new LatLng(lat, lng));
            } else {
                // map not ready yet: run once setupMap is called
                pendingActions.add(new Runnable() {
                    @Override
                    public void run() {
                        placeLocationMarker(lat, lng);
                        animateToLocation(new LatLng(lat, lng));
                    }
                });
            }
        }
    }

    /**
     * true shows the read-only info view and false shows the edit view; it does nothing if either
     * view was not found in the header.
     */
    private void showInfoView(boolean result) {
        if (infoView != null && infoEditView != null) {
            if (result) {
                infoView.setVisibility(View.VISIBLE);
                infoEditView.setVisibility(View.GONE);
            } else {
                infoView.setVisibility(View.GONE);
                infoEditView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Fragment path: inflates the shared map layout and looks up the fragment by R.id.mapView in
     * the activity's fragment manager; adjustFragmentLayout dereferences mapFragment, so the
     * layout must contain a fragment with that id.
     */
    private void initMapFragment() {
        RelativeLayout mapLayout = new VTMapWrapperLayout(context);
        mapLayout.setBackgroundColor(Color.rgb(237, 234, 226));
        mapLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_map_view_v3, mapLayout);
        mapContainer.addView(mapLayout);
        mapFragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.mapView);


        adjustFragmentLayout();

        addLocationButton();
    }



/**
 * Adds a bottom-right overlay, 5 dp in from the right and bottom edges, holding a button that
 * calls moveToMyLocation.
 */
private void addLocationButton() {
    LinearLayout layout = new LinearLayout(context);
    RelativeLayout.LayoutParams lp =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    lp.setMargins(0, 0, DialogUtils.dpToPx(5), DialogUtils.dpToPx(5));
    layout.setLayoutParams(lp);
    layout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
    layout.setOrientation(LinearLayout.VERTICAL);
    ImageView btn = new ImageView(context);
    btn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    btn.setPadding(DialogUtils.dpToPx(5), DialogUtils.dpToPx(5), DialogUtils.dpToPx(5), DialogUtils.dpToPx(5));
    btn.setImageResource(R.drawable.icon_location_2);
    btn.setBackgroundResource(R.drawable.custom_button_with_border);
    btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            moveToMyLocation();
        }
    });
    layout.addView(btn);
    mapContainer.addView(layout);
}


    /**
     * MapView path: inflates the same map layout, keeps its MapView and asks for the map
     * asynchronously.
     */
    private void initMapView() {

        RelativeLayout mapLayout = new VTMapWrapperLayout(context);
        mapLayout.setBackgroundColor(Color.rgb(237, 234, 226));
        mapLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Get a reference to the shared MapVT instance and set Access Token
        MapVT.getInstance(context, "YOUR_VTMAP_ACCESS_TOKEN");

        // Creating MapView and Layout Parameters
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View addAllView = inflater.inflate(R.layout.layout_map_view_v3,
                mapLayout);
        mapView = (MapView)addAllView.findViewById(R.id.mapView);
        // setupMap runs later, so map stays null until then and the position methods queue their
        // work.
        mapView.getMapAsync(mapReadyCallback);
        mapContainer.addView(mapLayout);
        addLocationButton();

    }

    /**
     * Moves to the profile location without changing zoom, but only in MapView mode, with the map
     * ready and both coordinates positive; otherwise it does nothing.
     */
    private void moveToMyLocation(){
        final double lat = GlobalInfo.getInstance().getProfile().getMyLocation().getLatitude();
        final double lng = GlobalInfo.getInstance().getProfile().getMyLocation().getLongitude();
        if (lat > 0 && lng > 0 && !useFragmentMap && map != null){
            if (locationMarker == null) {
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(new LatLng(lat, lng))
                        .icon(IconFactory.getInstance(context).fromResource(R.drawable.icon_location));
                // add the marker to the map
                locationMarker = map.addMarker(markerOptions);
            }
            LatLng latLng = new LatLng(lat, lng);
            // Repositioning here is what moves an existing location marker, since
            // placeLocationMarker leaves an existing marker where it is.
            locationMarker.setPosition(latLng);
            locationMarker.setVTMap(map);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
            map.animateCamera(cameraUpdate);
        }
    }

    /**
     * Stores the map, applies the style and listens for taps, then starts a zoom-4 camera move to
     * the profile location before draining the queue.
     */
    private void setupMap(VTMap vtmap) {
        this.map = vtmap;
        map.setStyle("v4-style.json");
        map.addOnMapClickListener(this);
        final double lat = GlobalInfo.getInstance().getProfile().getMyLocation().getLatitude();
        final double lng = GlobalInfo.getInstance().getProfile().getMyLocation().getLongitude();

        CameraPosition position = null;
        position = new CameraPosition.Builder()
                .target(new LatLng(lat, lng))
                .zoom(4.00)
                .build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(position));
        // Queued actions run after the initial camera move, so their zoom-16 animateToLocation
        // calls are issued later; clearing the list afterwards keeps them from running a second
        // time.
        for (Runnable r : pendingActions) {
            r.run();
        }
        pendingActions.clear();
    }

    /**
     * With a ready map, clears every annotation and forgets both markers so the place methods
     * create fresh ones; the new selection is applied even without a map, in which case it is
     * queued.
     */
    public void resetLocation(double lat, double lng, boolean fixed) {
        if (map != null) {
            map.removeAnnotations();
            flagMarker = null;
            locationMarker = null;
            centerOnCurrentLocation();
        }
        setSelectedPosition(lat, lng, fixed);
    }

    public void recenter() {
        centerOnCurrentLocation();
    }

    /**
     * OK reports the stored pair, for example {10.77, 106.70} after a tap there, or {-1, -1} if
     * nothing was chosen; cancel always reports {-1, -1}.
     */
    @Override
    public void onClick(View v) {
        if (v == okButton) {
            double[] latlng = new double[]{lastLatitude, lastLongitude};
            sendResult(requestCode, null, latlng);
            dismiss();
        } else if (v == cancelButton) {
            double[] latlng = new double[]{-1, -1};
            sendResult(requestCode, null, latlng);
            dismiss();
        } else if (v == useMyPositionButton) {
            // The profile location is used only when both parts are positive, and the current
            // fixedPosition is kept.
            double lat = GlobalInfo.getInstance().getProfile().getMyLocation().getLatitude();
            double lng = GlobalInfo.getInstance().getProfile().getMyLocation().getLongitude();
            if (lat > 0 && lng > 0) {
                setSelectedPosition(lat, lng, fixedPosition);
                moveToMyLocation();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * In MapView mode this adds another bottom-right overlay, horizontal this time, with the same
     * location button, then centers on the profile location, queued if the map isn't ready yet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (useFragmentMap) {
            centerOnCurrentLocation();
        }else {
            LinearLayout layout = new LinearLayout(mapView.getContext());
            RelativeLayout.LayoutParams lp =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, 0, DialogUtils.dpToPx(5), DialogUtils.dpToPx(5));
            layout.setLayoutParams(lp);
            layout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            layout.setOrientation(LinearLayout.HORIZONTAL);

            ImageView btn = new ImageView(context);
            btn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            btn.setPadding(DialogUtils.dpToPx(5), DialogUtils.dpToPx(5), DialogUtils.dpToPx(5), DialogUtils.dpToPx(5));
            btn.setImageResource(R.drawable.icon_location_2);
            btn.setBackgroundResource(R.drawable.custom_button_with_border);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveToMyLocation();
                }
            });

            layout.addView(btn);
            mapContainer.addView(layout);
            centerOnCurrentLocation();
        }
    }


    /**
     * Returns true to report the tap as handled, even when the fixed mode ignores it.
     */
    @Override
    public boolean onMapClick(@NonNull LatLng point) {
        if (!fixedPosition) {
            setSelectedPosition(point.getLatitude(), point.getLongitude(), fixedPosition);
        }
        return true;
    }

    /**
     * In fragment mode the dim amount is set to 0, so the window behind the dialog is not
     * darkened.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
        if (useFragmentMap) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.dimAmount = 0f;
            getWindow().setAttributes((WindowManager.LayoutParams) params);
        }
    }

    /**
     * Whenever the base class reports the touch as handled, sends a result carrying the touched
     * view and no coordinates.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = super.onTouch(v, event);
        if (result) {
            sendResult(requestCode, v, null);
        }
        return result;
    }

    /**
     * Finds a child view of the fragment's view by id; if it sits in a RelativeLayout, pins it to
     * the bottom-left with equal margins on all sides.
     */
    public void adjustFragmentLayout() {
        // get map fragment view

        View mapView = mapFragment.getView().findViewById(Integer.parseInt("1"));
        if (mapView != null && mapView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            // get the layout params
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mapView.getLayoutParams();

            // 12 - ALIGN_PARENT_BOTTOM,
            // 10 - ALIGN_PARENT_RIGHT,
            // 9 - ALIGN_PARENT_LEFT
            // 11 - ALIGN_PARENT_TOP
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // 10 dp is converted to pixels, so at a display density of 2.0 each margin is 20 px.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            layoutParams.setMargins(px, px, px, px);
        }
    }

    /**
     * Centers on the point at zoom 16 and needs a non-null map; every caller checks that first or
     * runs through the queue.
     */
    public void animateToLocation(LatLng latLng) {
        CameraPosition position = null;
        position = new CameraPosition.Builder()
                .target(latLng)
                .zoom(16)
                .build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(position));
    }

    /**
     * Always records the coordinates and the fixed flag and switches the info view; the flag
     * marker is drawn only in MapView mode, right away or through the queue.
     */
    public void setSelectedPosition(final double lat, final double lng, final boolean fixedPosition) {
        lastLatitude = lat;
        lastLongitude = lng;
        this.lastLatitude = lat;
        this.fixedPosition = fixedPosition;
        showInfoView(fixedPosition);
        if (!useFragmentMap) {
            if (map != null) {
                placeFlagMarker(lat, lng, fixedPosition);
            } else {
                pendingActions.add(new Runnable() {
                    @Override
                    public void run() {
                        placeFlagMarker(lat, lng, fixedPosition);
                    }
                });
            }


        }
    }


}
