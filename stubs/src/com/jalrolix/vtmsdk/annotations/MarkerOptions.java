// Stands in for the map SDK's com.jalrolix.vtmsdk.annotations.MarkerOptions: position, icon, title
// and snippet of a marker to add to a map.
package com.jalrolix.vtmsdk.annotations;

import com.jalrolix.vtmsdk.geometry.LatLng;

public class MarkerOptions {
    LatLng position;
    Icon icon;
    String title;
    String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(Icon icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
