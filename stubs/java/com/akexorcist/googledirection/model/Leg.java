/* Stand-in for GoogleDirectionLibrary (com.akexorcist.googledirection.model.Leg): a leg's steps. */
package com.akexorcist.googledirection.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Leg {
    private final List<Step> stepList = new ArrayList<>();

    Leg(JSONObject json) throws JSONException {
        JSONArray steps = json.optJSONArray("steps");
        for (int i = 0; steps != null && i < steps.length(); i++)
            stepList.add(new Step(steps.getJSONObject(i)));
    }

    /**
     * This stub keeps only the steps, while the library's Leg also has getDistance and
     * getDuration.
     */
    public List<Step> getStepList() {
        return stepList;
    }
}
