// Stand-in for the AMap SDK's map controller: the map is a renderer, not rebuilt here. It keeps what
// it needs back (location source, info window adapter, markers, camera, UI settings) so the app runs
// and a test can see where the map looks; nothing is clicked on a map that is not drawn, so the
// click listeners and map type are not kept. The shown info window is a child view of the MapView.
package com.amap.api.maps;

import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private LatLng target;
    private float zoom = 10;
    private Marker infoWindowMarker;
    private View infoWindow;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapType(int mapType) {
    }

    public void setLocationSource(LocationSource locationSource) {
        this.locationSource = locationSource;
    }

    /** Turning the location layer on activates the location source, which reports to this map. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource == null) {
            return;
        }
        if (enabled) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                }
            });
        } else {
            locationSource.deactivate();
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** The markers on the map now, in the order they were added. */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.getZoom() != null) {
            zoom = update.getZoom();
        }
        if (update.getTarget() != null) {
            target = update.getTarget();
        }
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Called by Marker.remove(). */
    public void removeMarker(Marker marker) {
        hideInfoWindow(marker);
        markers.remove(marker);
    }

    /** Called by Marker.showInfoWindow(): the adapter's view replaces any info window shown. */
    public void showInfoWindow(Marker marker) {
        if (!markers.contains(marker) || infoWindowAdapter == null) {
            return;
        }
        View view = infoWindowAdapter.getInfoWindow(marker);
        if (view == null) {
            view = infoWindowAdapter.getInfoContents(marker);
        }
        if (view == null) {
            return;
        }
        if (infoWindowMarker != null) {
            hideInfoWindow(infoWindowMarker);
        }
        mapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        infoWindowMarker = marker;
        infoWindow = view;
    }

    /** Called by Marker.hideInfoWindow(). */
    public void hideInfoWindow(Marker marker) {
        if (marker != infoWindowMarker) {
            return;
        }
        mapView.removeView(infoWindow);
        infoWindowMarker = null;
        infoWindow = null;
    }
}
