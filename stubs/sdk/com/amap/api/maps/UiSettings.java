// Stand-in for the AMap SDK's map UI settings: the map is a renderer, not rebuilt here, and nothing
// reads the flags back, so the setters do nothing.
package com.amap.api.maps;

public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
