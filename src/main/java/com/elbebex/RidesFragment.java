/*
 * The Rides tab shows the customer's rides in two lists, upcoming and past, from one customer_jobs
 * request made when the view is created. Each array in the reply's DATA object is mapped to Trip
 * objects with Gson and given to a new TripAdapter. Only the upcoming adapter gets this fragment
 * as its track listener. track posts a job id to track_driver and shows the driver, car,
 * registration and location, or the server's message, in Signup's dialog.
 */
package com.elbebex;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Rides tab: upcoming rides (with Track driver) and past rides (Rate now on completed ones),
 * from customer_jobs.
 */
public class RidesFragment extends Fragment implements TripAdapter.TrackDriverListener {
    RecyclerView upcomingList, pastList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rides_fragment, null);
        upcomingList = view.findViewById(R.id.rides_upcoming);
        pastList = view.findViewById(R.id.rides_past);
        upcomingList.setLayoutManager(new LinearLayoutManager(getActivity()));
        pastList.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadRides();
        return view;
    }

    void loadRides() {
        JSONObject body = new JSONObject();
        try {
            body.put("customer_id", PreferenceManager.getDefaultSharedPreferences(getContext()).getString("customer_id", ""));
        } catch (JSONException e) {
            return;
        }
        new WrapperVolley(getActivity()).post("customer_jobs", body, new WrapperVolley.CustomResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // DATA must be an object that holds the upcoming and past arrays; otherwise
                // nothing is shown.
                JSONObject data = jsonObject.optJSONObject("DATA");
                // isAdded skips a reply that arrives after the fragment has left its activity,
                // before any view is touched.
                if (!isAdded() || data == null) {
                    return;
                }
                upcomingList.setAdapter(new TripAdapter(trips(data.optJSONArray("upcoming")), "upcoming", RidesFragment.this));
                // Passing a null listener leaves past rides without driver tracking.
                pastList.setAdapter(new TripAdapter(trips(data.optJSONArray("past")), "past", null));
            }

            @Override
            public void onError(JSONObject jsonObject) {
            }
        });
    }

    private ArrayList<Trip> trips(JSONArray jobs) {
        ArrayList<Trip> trips = new ArrayList<>();
        Gson gson = new Gson();
        // A missing array gives an empty list, so the adapter is still set and shows no rows.
        for (int i = 0; jobs != null && i < jobs.length(); i++) {
            // Each job object is turned back into a JSON string so that Gson can map it onto Trip.
            trips.add(gson.fromJson(jobs.optJSONObject(i).toString(), Trip.class));
        }
        return trips;
    }

    @Override
    public void track(String jobId) {
        JSONObject body = new JSONObject();
        try {
            body.put("job_id", jobId);
        } catch (JSONException e) {
            return;
        }
        new WrapperVolley(getActivity()).post("track_driver", body, new WrapperVolley.CustomResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (!isAdded()) {
                    return;
                }
                JSONObject data = jsonObject.optJSONObject("DATA");
                // The reply needs both a RESULT of "OK" and a DATA object. Otherwise the server's
                // message is shown with the cross image.
                if (jsonObject.optString("RESULT").equals("OK") && data != null) {
                    // This builds three lines: "Driver: <driver_name>", "Car: <vehicle>
                    // (<registration>)" and "Now at: <location> (<latitude>, <longitude>)". Any
                    // field missing from DATA appears as an empty string.
                    String text = "Driver: " + data.optString("driver_name")
                            + "\nCar: " + data.optString("vehicle") + " (" + data.optString("registration") + ")"
                            + "\nNow at: " + data.optString("location")
                            + " (" + data.optString("latitude") + ", " + data.optString("longitude") + ")";
                    Signup.showMessage(getActivity(), text, true, null);
                } else {
                    Signup.showMessage(getActivity(), Signup.message(jsonObject), false, null);
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
            }
        });
    }
}
