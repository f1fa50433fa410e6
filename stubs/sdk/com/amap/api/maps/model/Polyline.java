// Stand-in for the AMap SDK's drawn line: the map is a renderer, not rebuilt here; the app only
// declares a field of this type.
package com.amap.api.maps.model;

public class Polyline {
}
