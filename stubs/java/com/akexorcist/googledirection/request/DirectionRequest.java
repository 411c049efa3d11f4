/* Stand-in for GoogleDirectionLibrary (com.akexorcist.googledirection.request): the request built by
   GoogleDirection. execute() asks the directions web service (the URL shape SelectLocation uses, the
   extra points as via: waypoints) on a background thread and hands the parsed reply, or the failure,
   to the callback on the main thread. */
package com.akexorcist.googledirection.request;

import android.os.Handler;
import android.os.Looper;

import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.model.Direction;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class DirectionRequest {
    private final String apiKey;
    private LatLng origin;
    private LatLng destination;
    private final List<LatLng> waypoints = new ArrayList<>();
    private String transportMode = "driving";

    public DirectionRequest(String apiKey) {
        this.apiKey = apiKey;
    }

    public DirectionRequest from(LatLng origin) {
        this.origin = origin;
        return this;
    }

    public DirectionRequest and(List<LatLng> waypoints) {
        this.waypoints.addAll(waypoints);
        return this;
    }

    public DirectionRequest to(LatLng destination) {
        this.destination = destination;
        return this;
    }

    public DirectionRequest transportMode(String transportMode) {
        this.transportMode = transportMode;
        return this;
    }

    private String url() throws Exception {
        StringBuilder via = new StringBuilder();
        for (LatLng point : waypoints)
            via.append(via.length() > 0 ? "|" : "").append("via:").append(point.latitude).append(",").append(point.longitude);
        return "https://maps.googleapis.com/maps/api/directions/json?origin=" + origin.latitude + "," + origin.longitude
                + "&destination=" + destination.latitude + "," + destination.longitude + "&sensor=false"
                + "&key=" + URLEncoder.encode(apiKey, "UTF-8") + "&waypoints=" + via + "&mode=" + transportMode;
    }

    public void execute(final DirectionCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url()).openConnection();
                    InputStream in = connection.getInputStream();
                    final String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    in.close();
                    connection.disconnect();
                    final Direction direction = new Direction(new JSONObject(body));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDirectionSuccess(direction, body);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDirectionFailure(e);
                        }
                    });
                }
            }
        }).start();
    }
}
