// Stands in for the map SDK's com.jalrolix.vtmsdk.camera.CameraUpdateFactory: makes the camera
// moves (to a point, to a full position, to fit a box of points).
package com.jalrolix.vtmsdk.camera;

import com.jalrolix.vtmsdk.geometry.LatLng;
import com.jalrolix.vtmsdk.geometry.LatLngBounds;
import com.jalrolix.vtmsdk.maps.Projection;
import com.jalrolix.vtmsdk.maps.VTMap;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(VTMap map) {
                CameraPosition current = map.getCameraPosition();
                return new CameraPosition(
                        position.target != null ? position.target : current.target,
                        position.zoom >= 0 ? position.zoom : current.zoom,
                        position.tilt >= 0 ? position.tilt : current.tilt,
                        position.bearing >= 0 ? position.bearing : current.bearing);
            }
        };
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return newCameraPosition(new CameraPosition.Builder().target(latLng).build());
    }

    public static CameraUpdate zoomTo(double zoom) {
        return newCameraPosition(new CameraPosition.Builder().zoom(zoom).build());
    }

    /** Centres the box and picks the largest zoom at which it fits, padding pixels inside each edge. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBounds(bounds, -1, -1, padding);
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final double bearing, final double tilt,
                                               final int padding) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(VTMap map) {
                CameraPosition current = map.getCameraPosition();
                int width = map.getProjection().getWidth() - 2 * padding;
                int height = map.getProjection().getHeight() - 2 * padding;
                double zoom = current.zoom;
                if (width > 0 && height > 0) {
                    double dx = Projection.worldX(bounds.getNorthEast().getLongitude(), 0)
                            - Projection.worldX(bounds.getSouthWest().getLongitude(), 0);
                    double dy = Projection.worldY(bounds.getSouthWest().getLatitude(), 0)
                            - Projection.worldY(bounds.getNorthEast().getLatitude(), 0);
                    double zx = dx > 0 ? Math.log(width / dx) / Math.log(2) : VTMap.MAX_ZOOM;
                    double zy = dy > 0 ? Math.log(height / dy) / Math.log(2) : VTMap.MAX_ZOOM;
                    zoom = Math.max(VTMap.MIN_ZOOM, Math.min(VTMap.MAX_ZOOM, Math.min(zx, zy)));
                }
                return new CameraPosition(bounds.getCenter(), zoom,
                        tilt >= 0 ? tilt : current.tilt, bearing >= 0 ? bearing : current.bearing);
            }
        };
    }
}
