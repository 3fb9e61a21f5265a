// Stands in for the map SDK's com.jalrolix.vtmsdk.location.LocationComponent: shows the device
// location on its map. The app feeds it fixes (forceLocationUpdate); in a tracking camera mode
// (24, 32, 34, 36) the camera follows each fix.
package com.jalrolix.vtmsdk.location;

import android.location.Location;

import com.jalrolix.vtmsdk.camera.CameraUpdateFactory;
import com.jalrolix.vtmsdk.geometry.LatLng;
import com.jalrolix.vtmsdk.maps.VTMap;

public class LocationComponent {
    public static final int CAMERA_MODE_NONE = 8;
    public static final int RENDER_MODE_NORMAL = 18;

    private final VTMap map;
    private LocationComponentActivationOptions activationOptions;
    private boolean enabled;
    private int cameraMode = CAMERA_MODE_NONE;
    private int renderMode = RENDER_MODE_NORMAL;
    private Location lastKnownLocation;

    public LocationComponent(VTMap map) {
        this.map = map;
    }

    public void activateLocationComponent(LocationComponentActivationOptions options) {
        this.activationOptions = options;
    }

    private void checkActivated() {
        if (activationOptions == null) {
            throw new IllegalStateException("The LocationComponent has to be activated with one of the "
                    + "LocationComponent#activateLocationComponent overloads before any other methods are invoked.");
        }
    }

    public void setLocationComponentEnabled(boolean enabled) {
        checkActivated();
        this.enabled = enabled;
        map.invalidate();
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    public void setCameraMode(int cameraMode) {
        checkActivated();
        this.cameraMode = cameraMode;
        follow();
    }

    public void setRenderMode(int renderMode) {
        checkActivated();
        this.renderMode = renderMode;
        map.invalidate();
    }

    public Location getLastKnownLocation() {
        return lastKnownLocation;
    }

    public void forceLocationUpdate(Location location) {
        checkActivated();
        lastKnownLocation = location;
        follow();
        map.invalidate();
    }

    private void follow() {
        boolean tracking = cameraMode == 24 || cameraMode == 32 || cameraMode == 34 || cameraMode == 36;
        if (tracking && lastKnownLocation != null) {
            map.moveCamera(CameraUpdateFactory.newLatLng(
                    new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude())));
        }
    }
}
