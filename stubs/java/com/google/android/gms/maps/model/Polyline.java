/* Stand-in for Google Play services (com.google.android.gms.maps.model.Polyline): a line kept in its
   map's list, which it leaves on remove(). */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    final PolylineOptions options;
    private final List<Polyline> map;

    public Polyline(PolylineOptions options, List<Polyline> map) {
        this.options = options;
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }
}
