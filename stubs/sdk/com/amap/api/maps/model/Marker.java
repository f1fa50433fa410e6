// Stand-in for the AMap SDK's map marker: the map is a renderer, not rebuilt here; a marker keeps
// its position, and its info window is the AMap's InfoWindowAdapter view shown in the MapView.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
    private final AMap map;
    private LatLng position;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        map.removeMarker(this);
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }
}
