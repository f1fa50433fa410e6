// Stand-in for the AMap SDK's location source contract: the map's location layer activates the
// source with a listener to report to, and deactivates it.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
