// Stand-in for the AMap SDK's marker options: the map is a renderer, not rebuilt here; this keeps
// the position a marker is made at (builder style); nothing draws the rest.
package com.amap.api.maps.model;

public class MarkerOptions {
    private LatLng position;

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public MarkerOptions period(int period) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
