// Stand-in for the AMap SDK's camera position: the map is a renderer, not rebuilt here; this is
// where the map looks (target, null until moved there) and its zoom level.
package com.amap.api.maps.model;

public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
