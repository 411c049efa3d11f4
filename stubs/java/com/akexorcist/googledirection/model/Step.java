/* Stand-in for GoogleDirectionLibrary (com.akexorcist.googledirection.model.Step): a step's points,
   decoded from its polyline. (The library reaches them through getPolyline().getPointList().) */
package com.akexorcist.googledirection.model;

import com.akexorcist.googledirection.util.DirectionConverter;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Step {
    private final List<LatLng> pointList;

    Step(JSONObject json) {
        JSONObject polyline = json.optJSONObject("polyline");
        pointList = polyline == null ? new ArrayList<LatLng>() : DirectionConverter.decodePoly(polyline.optString("points"));
    }

    public List<LatLng> getPointList() {
        return pointList;
    }
}
