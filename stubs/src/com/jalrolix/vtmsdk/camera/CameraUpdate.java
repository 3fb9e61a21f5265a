// Stands in for the map SDK's com.jalrolix.vtmsdk.camera.CameraUpdate: a camera move, worked out
// against the map it is applied to.
package com.jalrolix.vtmsdk.camera;

import com.jalrolix.vtmsdk.maps.VTMap;

public interface CameraUpdate {
    CameraPosition getCameraPosition(VTMap map);
}
