// Stand-in for the AMap SDK's marker options: the map is a renderer, not rebuilt here; this keeps
// what a marker is made with (builder style).
package com.amap.api.maps.model;

public class MarkerOptions {
    private BitmapDescriptor icon;
    private LatLng position;
    private float anchorU = 0.5f;
    private float anchorV = 1f;
    private String snippet;
    private int period = 20;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions period(int period) {
        this.period = period;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
