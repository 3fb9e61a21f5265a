// Stands in for the map SDK's com.jalrolix.vtmsdk.maps.OnMapReadyCallback: told the map once its
// view is ready (MapView.getMapAsync / MapFragment.getMapAsync).
package com.jalrolix.vtmsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(VTMap map);
}
