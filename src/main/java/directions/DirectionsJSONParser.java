/*
 * parse walks the routes, then each route's legs, then each leg's steps, summing distances in
 * metres and durations in seconds and appending every step's decoded points in reply order.
 * durationText and decodePoly turn those raw totals and encoded strings into text and coordinates,
 * and every value ends up as a string.
 */
package directions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Reads a directions reply. Each route gives a list whose entry 0 is {"distance": "12.3 km"},
 * entry 1 {"duration": "1 hour 25 mins"}, then one {"lat","lng"} entry per point of the route,
 * decoded from its steps' polylines. Distance and duration are the totals over the route's legs.
 */
public class DirectionsJSONParser {

    /**
     * Throws JSONException when a route, leg or step lacks a field read here; a reply with an
     * empty routes array gives an empty list.
     */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            List<HashMap<String, String>> path = new ArrayList<>();
            long metres = 0;
            long seconds = 0;
            List<double[]> points = new ArrayList<>();
            for (int j = 0; j < jLegs.length(); j++) {
                JSONObject leg = jLegs.getJSONObject(j);
                // Summed across legs before formatting, e.g. legs of 7400 m and 4900 m give 12300
                // m, shown as "12.3 km".
                metres += leg.getJSONObject("distance").getLong("value");
                seconds += leg.getJSONObject("duration").getLong("value");
                JSONArray jSteps = leg.getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    String encoded = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    points.addAll(decodePoly(encoded));
                }
            }
            HashMap<String, String> distance = new HashMap<>();
            // Locale.US keeps the decimal separator a dot on devices whose locale uses a comma.
            distance.put("distance", String.format(Locale.US, "%.1f km", metres / 1000.0));
            path.add(distance);
            HashMap<String, String> duration = new HashMap<>();
            duration.put("duration", durationText(seconds));
            path.add(duration);
            for (double[] p : points) {
                HashMap<String, String> point = new HashMap<>();
                point.put("lat", Double.toString(p[0]));
                point.put("lng", Double.toString(p[1]));
                path.add(point);
            }
            routes.add(path);
        }
        return routes;
    }

    /** E.g. 5100 s gives "1 hour 25 mins", 1500 s "25 mins"; at least "1 min". */
    private static String durationText(long seconds) {
        // Rounds to the nearest minute, e.g. 5100 s is 85 min, which splits into 1 hour 25 mins;
        // 20 s rounds to 0 and is raised to 1.
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        long h = minutes / 60;
        long m = minutes % 60;
        String mins = m + (m == 1 ? " min" : " mins");
        if (h == 0)
            return mins;
        return h + (h == 1 ? " hour " : " hours ") + mins;
    }

    /** Decodes the encoded polyline format into {lat, lng} pairs. */
    private static List<double[]> decodePoly(String encoded) {
        List<double[]> poly = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] value = new int[2];
            for (int n = 0; n < 2; n++) {
                int b, shift = 0, result = 0;
                do {
                    // After 63 is subtracted, each character carries 5 bits, and bit 0x20 set
                    // means another chunk follows for this value.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Zig-zag sign, where an odd result is negative: e.g. result 3 gives ~1 = -2, and
                // result 4 gives 2.
                value[n] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += value[0];
            lng += value[1];
            // Values are deltas from the previous point in hundred-thousandths of a degree, so the
            // running sums are divided by 1E5.
            poly.add(new double[]{lat / 1E5, lng / 1E5});
        }
        return poly;
    }
}
