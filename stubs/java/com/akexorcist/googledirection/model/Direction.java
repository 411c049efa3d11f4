/* Stand-in for GoogleDirectionLibrary (com.akexorcist.googledirection.model.Direction): a directions
   reply, read from its JSON. */
package com.akexorcist.googledirection.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Direction {
    private final String status;
    private final List<GeocodedWaypoint> geocodedWaypointList = new ArrayList<>();
    private final List<Route> routeList = new ArrayList<>();

    public Direction(JSONObject json) throws JSONException {
        status = json.optString("status");
        JSONArray waypoints = json.optJSONArray("geocoded_waypoints");
        for (int i = 0; waypoints != null && i < waypoints.length(); i++)
            geocodedWaypointList.add(new GeocodedWaypoint(waypoints.getJSONObject(i)));
        JSONArray routes = json.optJSONArray("routes");
        for (int i = 0; routes != null && i < routes.length(); i++)
            routeList.add(new Route(routes.getJSONObject(i)));
    }

    /**
     * Status is read only here: unlike the library, this stub has no getStatus or getErrorMessage.
     */
    public boolean isOK() {
        return "OK".equals(status);
    }

    public List<GeocodedWaypoint> getGeocodedWaypointList() {
        return geocodedWaypointList;
    }

    public List<Route> getRouteList() {
        return routeList;
    }
}
