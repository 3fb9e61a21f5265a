// Stands in for the map SDK's com.jalrolix.vtmsdk.maps.Projection: turns map points into screen
// pixels of the map view and back (Web Mercator, 512-pixel world at zoom 0, camera target at the
// view's centre).
package com.jalrolix.vtmsdk.maps;

import android.graphics.PointF;

import com.jalrolix.vtmsdk.camera.CameraPosition;
import com.jalrolix.vtmsdk.geometry.LatLng;

public class Projection {
    public static final double TILE_SIZE = 512;
    private static final double MAX_LATITUDE = 85.05112878;

    private final VTMap map;

    Projection(VTMap map) {
        this.map = map;
    }

    public static double worldSize(double zoom) {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    public static double worldX(double longitude, double zoom) {
        return (longitude + 180) / 360 * worldSize(zoom);
    }

    public static double worldY(double latitude, double zoom) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize(zoom);
    }

    static LatLng fromWorld(double x, double y, double zoom) {
        double size = worldSize(zoom);
        double longitude = x / size * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(latitude, longitude);
    }

    public int getWidth() {
        return map.getView() == null ? 0 : map.getView().getWidth();
    }

    public int getHeight() {
        return map.getView() == null ? 0 : map.getView().getHeight();
    }

    public PointF toScreenLocation(LatLng point) {
        CameraPosition camera = map.getCameraPosition();
        double x = worldX(point.getLongitude(), camera.zoom) - worldX(camera.target.getLongitude(), camera.zoom);
        double y = worldY(point.getLatitude(), camera.zoom) - worldY(camera.target.getLatitude(), camera.zoom);
        return new PointF((float) (x + getWidth() / 2.0), (float) (y + getHeight() / 2.0));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        double x = worldX(camera.target.getLongitude(), camera.zoom) + point.x - getWidth() / 2.0;
        double y = worldY(camera.target.getLatitude(), camera.zoom) + point.y - getHeight() / 2.0;
        return fromWorld(x, y, camera.zoom);
    }
}
