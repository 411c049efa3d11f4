/* Stand-in for GoogleDirectionLibrary (com.akexorcist.googledirection.model.Coordination): a point. */
package com.akexorcist.googledirection.model;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's Coordination also has getLatitude and getLongitude, which this stub lacks.
 */
public class Coordination {
    private final LatLng coordination;

    Coordination(JSONObject json) throws JSONException {
        coordination = new LatLng(json.getDouble("lat"), json.getDouble("lng"));
    }

    public LatLng getCoordination() {
        return coordination;
    }
}
