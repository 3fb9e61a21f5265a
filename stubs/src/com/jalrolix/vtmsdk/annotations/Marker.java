// Stands in for the map SDK's com.jalrolix.vtmsdk.annotations.Marker: a point on a map with an
// icon. setVTMap(map) / setMapView(view) put it on that map (null takes it off), remove() takes it
// off; its info window is the view the map's InfoWindowAdapter gives for it.
package com.jalrolix.vtmsdk.annotations;

import com.jalrolix.vtmsdk.geometry.LatLng;
import com.jalrolix.vtmsdk.maps.MapView;
import com.jalrolix.vtmsdk.maps.VTMap;

public class Marker {
    private static long nextId;

    private final long id;
    private LatLng position;
    private final Icon icon;
    private VTMap map;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        synchronized (Marker.class) {
            id = nextId++;
        }
        position = options.position;
        icon = options.icon;
    }

    public long getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        if (map != null) {
            map.invalidate();
        }
    }

    public Icon getIcon() {
        return icon;
    }

    /** Puts the marker on this map (off any other); null takes it off its map. */
    public void setVTMap(VTMap vtMap) {
        if (map == vtMap) {
            return;
        }
        if (map != null) {
            map.removeMarker(this);
        }
        if (vtMap != null) {
            vtMap.addMarker(this);
        }
    }

    /** Puts the marker on the map of this view; null takes it off its map. */
    public void setMapView(MapView mapView) {
        setVTMap(mapView == null ? null : mapView.getMap());
    }

    /** Called by VTMap when the marker joins or leaves it. */
    public void attach(VTMap vtMap) {
        if (vtMap == null) {
            infoWindowShown = false;
        }
        this.map = vtMap;
    }

    public void remove() {
        if (map != null) {
            map.removeMarker(this);
        }
    }

    public void hideInfoWindow() {
        if (map != null && infoWindowShown) {
            map.deselectMarker(this);
        }
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Called by VTMap when it shows or hides this marker's info window. */
    public void setInfoWindowShown(boolean shown) {
        infoWindowShown = shown;
    }

    @Override
    public String toString() {
        return "Marker [position[" + position + "]]";
    }
}
