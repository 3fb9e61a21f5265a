// Stands in for the map SDK's com.jalrolix.vtmsdk.maps.UiSettings: the map's on-screen controls
// that can be turned on and off (the compass; the plain map host draws none).
package com.jalrolix.vtmsdk.maps;

public class UiSettings {
    private boolean compassEnabled = true;

    public void setCompassEnabled(boolean compassEnabled) {
        this.compassEnabled = compassEnabled;
    }
}
