// Stands in for the map SDK's com.jalrolix.vtmsdk.annotations.PolylineOptions: the points, width
// and colour of a line to add to a map.
package com.jalrolix.vtmsdk.annotations;

import android.graphics.Color;

import com.jalrolix.vtmsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    float width = 2f;
    int color = Color.BLACK;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }
}
