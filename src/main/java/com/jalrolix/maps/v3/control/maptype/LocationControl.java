/*
 * Puts a my-location button widget into the map view, activates the map's location component and
 * runs a location engine whose fixes reach that component through onSuccess. addToMap has to run
 * first. It stores the context that the permission checks and component options read, and it
 * creates the widget and image that the layout, image and visibility setters act on. A click
 * reactivates the component against the current style. It then either animates the camera to the
 * last known fix or tells the listener that no location was found.
 */
package com.jalrolix.maps.v3.control.maptype;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.android.core.permissions.PermissionsManager;

import com.jalrolix.maps.v3.R;
import com.jalrolix.vtmsdk.MapVT;
import com.jalrolix.vtmsdk.camera.CameraPosition;
import com.jalrolix.vtmsdk.camera.CameraUpdateFactory;
import com.jalrolix.vtmsdk.geometry.LatLng;
import com.jalrolix.vtmsdk.location.LocationComponent;
import com.jalrolix.vtmsdk.location.LocationComponentActivationOptions;
import com.jalrolix.vtmsdk.location.LocationComponentOptions;
import com.jalrolix.vtmsdk.maps.MapView;
import com.jalrolix.vtmsdk.maps.Style;
import com.jalrolix.vtmsdk.maps.VTMap;

/**
 * Map location control. It adds a "my location" button to the map view and receives location
 * results through LocationEngineCallback callbacks, which arrive in onSuccess and onFailure.
 */
public class LocationControl implements LocationEngineCallback<LocationEngineResult> {
    private final VTMap vtMap;
    private final MapView mapView;
    private LocationEngine locationEngine;

    private LocationWidget locationWidget;
    private ImageButton btnMyLocation;
    private ImageView imvLocation;
    private Context context;
    private LocationComponent locationComponent;
    /**
     * addToMap reads this to pick VISIBLE or GONE; setEnabled cannot change it before a widget
     * exists, so the first addToMap shows the button.
     */
    private boolean enabled = true;

    private int ZOOM_DEFAULT = 15;

    private OnLocationClickListener onLocationClickListener;

    private static final long DEFAULT_INTERVAL_IN_MILLISECONDS = 1000L;
    /**
     * Engine requests ask for an update every 1000 ms and let results wait at most 1000 × 5 = 5000
     * ms.
     */
    private static final long DEFAULT_MAX_WAIT_TIME = 1000L * 5;

    public LocationControl(MapView mapView, VTMap vtMap) {
        this.mapView = mapView;
        this.vtMap = vtMap;
    }

    private View.OnClickListener createOnLocationClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloading here uses the style current at click time and picks up a permission
                // granted after addToMap; without permission the field keeps its earlier value,
                // possibly null.
                loadLocationComponent(vtMap.getStyle());

                // A missing component and a component with no fix yet both count as not found; the
                // listener is optional in both branches.
                if (locationComponent == null
                        || locationComponent.getLastKnownLocation() == null) {
                    if (onLocationClickListener != null) {
                        onLocationClickListener.onLocationNotFound();
                    }
                } else {
                    goToMyLocation();

                    if (onLocationClickListener != null) {
                        onLocationClickListener.onLocationClick();
                    }
                }
            }
        };
    }

    /**
     * Set up the LocationEngine and the parameters for querying the device's location
     */
    private void initializeLocationEngine() {
        // Detaching this callback from the previous engine keeps a repeated addToMap from leaving
        // two engines that both feed onSuccess.
        if (locationEngine != null) {
            locationEngine.removeLocationUpdates(this);
        }
        locationEngine = LocationEngineProvider.getBestLocationEngine(MapVT.getApplicationContext());

        LocationEngineRequest request = new LocationEngineRequest.Builder(DEFAULT_INTERVAL_IN_MILLISECONDS)
                .setPriority(0)
                .setMaxWaitTime(DEFAULT_MAX_WAIT_TIME)
                .build();

        // Only fine location permission is checked here; without it the engine is still created
        // but asked for nothing, so onSuccess gets no engine results.
        if (isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationEngine.requestLocationUpdates(request, this, null);
            // The cached last location comes back through the same onSuccess callback, so the
            // component can get a position before the first periodic update.
            locationEngine.getLastLocation(this);
        }
    }

    private boolean isPermissionGranted(String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(
                context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Calling it again removes the earlier widget from the map view so one button is shown, then
     * wires the new button, reloads the component and restarts the engine.
     */
    public LocationWidget addToMap(Context context) {
        this.context = context;

        if (locationWidget != null) {
            mapView.removeView(locationWidget);
        }

        locationWidget = new LocationWidget(context);
        btnMyLocation = locationWidget.getBtnMyLocation();
        imvLocation = locationWidget.getLocationImage();

        mapView.addView(locationWidget);

        vtMap.getUiSettings().setCompassEnabled(false);

        // Keeps a state set by setEnabled after an earlier addToMap, so a hidden control stays
        // hidden in the new widget.
        locationWidget.setVisibility(enabled ? View.VISIBLE : View.GONE);

        btnMyLocation.setOnClickListener(createOnLocationClickListener());
        // The component is activated before the engine starts, so the results that onSuccess
        // forwards reach an activated component.
        loadLocationComponent(vtMap.getStyle());
        initializeLocationEngine();

        return locationWidget;
    }

    public LatLng getMyLocation() {
        if (locationComponent != null && locationComponent.getLastKnownLocation() != null)
            return new LatLng(
                    locationComponent.getLastKnownLocation().getLatitude(),
                    locationComponent.getLastKnownLocation().getLongitude());

        return null;
    }

    public void goToMyLocation() {
        // Does nothing until a fix exists; otherwise the camera moves to that fix at ZOOM_DEFAULT
        // over a 2000 ms animation.
        if (locationComponent == null || locationComponent.getLastKnownLocation() == null)
            return;

        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(
                        locationComponent.getLastKnownLocation().getLatitude(),
                        locationComponent.getLastKnownLocation().getLongitude()))
                .zoom(ZOOM_DEFAULT) // Sets the zoom
                .build();

        vtMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 2000);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The MissingPermission lint warning is suppressed because activation runs only inside the
     * permission check below.
     */
    @SuppressWarnings({"MissingPermission"})
    public void loadLocationComponent(Style style) {
        // Activation is skipped entirely when location permissions are not granted, and locationComponent then
        // stays as it was.
        if (PermissionsManager.areLocationPermissionsGranted(context)) {
            // The accuracy circle is drawn at 40% opacity in the my_location_color resource, with
            // its animation and the compass animation turned on.
            LocationComponentOptions locationComponentOptions =
                    LocationComponentOptions.builder(context)
                            .elevation(12)
                            .accuracyAlpha(.4f)
                            .accuracyColor(context.getResources().getColor(R.color.my_location_color))
                            .accuracyAnimationEnabled(true)
                            .compassAnimationEnabled(true)
                            .build();

            locationComponent = vtMap.getLocationComponent();

            LocationComponentActivationOptions locationComponentActivationOptions =
                    LocationComponentActivationOptions.builder(context, style)
                            .locationComponentOptions(locationComponentOptions)
                            .build();

            // Activate with options
            locationComponent.activateLocationComponent(locationComponentActivationOptions);
            locationComponent.setCameraMode(24);
            locationComponent.setRenderMode(18);

            // Enable to make component visible
            locationComponent.setLocationComponentEnabled(true);
        }
    }

    public void setCustomSize(int size) {

    }

    /**
     * Ignored before addToMap and when the value is unchanged; GONE also frees the space the
     * button took in the map view.
     */
    public void setEnabled(boolean enabled) {
        if (locationWidget == null) {
            return;
        }

        if (this.enabled == enabled) {
            return;
        }

        this.enabled = enabled;
        locationWidget.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setImage(Drawable drawable) {
        if (Build.VERSION.SDK_INT < 16) {
            imvLocation.setBackgroundDrawable(drawable);
        } else {
            imvLocation.setBackground(drawable);
        }
    }

    /**
     * Takes effect only on Lollipop and later and expects the image to have a background; mutate
     * keeps the tint from reaching other users of the same drawable state.
     */
    public void setImageColorTint(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imvLocation.getBackground().mutate().setTint(color);
        }
    }

    public void setLocationControlGravity(int gravity) {
        // Needs addToMap first; the cast expects FrameLayout.LayoutParams, the type the widget
        // gives itself when built, and setting the params back triggers a new layout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) locationWidget.getLayoutParams();
        layoutParams.gravity = gravity;
        locationWidget.setLayoutParams(layoutParams);
    }

    public void setLocationControlMargins(int left, int top, int right, int bottom) {
        locationWidget.setMargins(left, top, right, bottom);
    }

    public void setOnLocationClickListener(OnLocationClickListener onLocationClickListener) {
        this.onLocationClickListener = onLocationClickListener;
    }

    public void setRippleColor(int color) {

    }

    public void setZoom(int zoom) {
        ZOOM_DEFAULT = zoom;
    }

    @Override
    public void onSuccess(LocationEngineResult result) {
        // Forwards the location delivered by the location engine to the location component.
        if (vtMap == null
                || result.getLastLocation() == null) {
            return;
        }

        vtMap.getLocationComponent().forceLocationUpdate(result.getLastLocation());
    }

    @Override
    public void onFailure(@NonNull Exception exception) {

    }

    public interface OnLocationClickListener {
        void onLocationClick();

        void onLocationNotFound();
    }
}
