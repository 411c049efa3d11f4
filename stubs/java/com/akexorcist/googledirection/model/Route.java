/* Stand-in for GoogleDirectionLibrary (com.akexorcist.googledirection.model.Route): a route's legs and
   bounds. */
package com.akexorcist.googledirection.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Route {
    private final List<Leg> legList = new ArrayList<>();
    private final Bound bound;

    Route(JSONObject json) throws JSONException {
        JSONArray legs = json.optJSONArray("legs");
        for (int i = 0; legs != null && i < legs.length(); i++)
            legList.add(new Leg(legs.getJSONObject(i)));
        JSONObject bounds = json.optJSONObject("bounds");
        bound = bounds == null ? null : new Bound(bounds);
    }

    /**
     * This stub keeps only legs and bounds, while the library's Route also has getOverviewPolyline
     * and getSummary.
     */
    public List<Leg> getLegList() {
        return legList;
    }

    public Bound getBound() {
        return bound;
    }
}
