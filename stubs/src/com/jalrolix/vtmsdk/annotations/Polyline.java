// Stands in for the map SDK's com.jalrolix.vtmsdk.annotations.Polyline: a line on a map through
// its points, with a width (pixels) and colour.
package com.jalrolix.vtmsdk.annotations;

import com.jalrolix.vtmsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final List<LatLng> points;
    private final float width;
    private final int color;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
