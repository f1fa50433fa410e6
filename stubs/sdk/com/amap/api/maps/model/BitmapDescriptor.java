// Stand-in for the AMap SDK's marker image: the map is a renderer, not rebuilt here, so nothing
// draws it.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
