/* Stand-in for GoogleDirectionLibrary (com.akexorcist.googledirection.model.GeocodedWaypoint): one of
   the reply's geocoded_waypoints, kept as its JSON. */
package com.akexorcist.googledirection.model;

import org.json.JSONObject;

public class GeocodedWaypoint {
    private final JSONObject json;

    GeocodedWaypoint(JSONObject json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
