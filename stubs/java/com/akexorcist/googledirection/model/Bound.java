/* Stand-in for GoogleDirectionLibrary (com.akexorcist.googledirection.model.Bound): a route's box. */
package com.akexorcist.googledirection.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Bound {
    private final Coordination northeast;
    private final Coordination southwest;

    Bound(JSONObject json) throws JSONException {
        northeast = new Coordination(json.getJSONObject("northeast"));
        southwest = new Coordination(json.getJSONObject("southwest"));
    }

    public Coordination getNortheastCoordination() {
        return northeast;
    }

    public Coordination getSouthwestCoordination() {
        return southwest;
    }
}
