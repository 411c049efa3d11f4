/* Stand-in for Google Play services (com.google.android.gms.maps.model.Marker): a marker kept in its
   map's list, which it leaves on remove(). */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    final MarkerOptions options;
    private final List<Marker> map;
    float alpha = 1;
    float infoWindowAnchorU = 0.5f;
    float infoWindowAnchorV;
    boolean infoWindowShown;

    public Marker(MarkerOptions options, List<Marker> map) {
        this.options = options;
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setInfoWindowAnchor(float anchorU, float anchorV) {
        infoWindowAnchorU = anchorU;
        infoWindowAnchorV = anchorV;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }
}
