// Stand-in for the AMap SDK's camera change: the map is a renderer, not rebuilt here; an update
// carries a new zoom or a new target (null = left as it is), applied by AMap.moveCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
    private final Float zoom;
    private final LatLng target;

    CameraUpdate(Float zoom, LatLng target) {
        this.zoom = zoom;
        this.target = target;
    }

    Float getZoom() {
        return zoom;
    }

    LatLng getTarget() {
        return target;
    }
}
