// Stands in for the map SDK's com.jalrolix.vtmsdk.maps.Style: the map style in use, known by its
// URI (style file name, with the SDK's access token as the query).
package com.jalrolix.vtmsdk.maps;

public class Style {
    private final String uri;

    Style(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }
}
