/*
 * Supplies place suggestions to an autocomplete text field. Its filter calls fetch on the
 * filtering thread for each non-null constraint, querying the autocomplete endpoint with the typed
 * text and the API key and turning each prediction into a PlaceData of description and place_id.
 * publishResults then swaps that list into places on the UI thread and notifies the view; each row
 * shows the place text, which is also what goes into the field when a suggestion is picked.
 */
package com.elbebex.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.elbebex.data.PlaceData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Place suggestions for what is typed, from the place autocomplete service.
 */
public class CustomAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private static final String AUTOCOMPLETE_URL = "https://maps.googleapis.com/maps/api/place/autocomplete/json";
    private final Context context;
    private final String apiKey;
    /**
     * Replaced whole by publishResults and never changed in place; it starts empty, so getCount is
     * 0 before the first search.
     */
    private List<PlaceData> places = new ArrayList<>();

    public CustomAutoCompleteAdapter(Context context, String apiKey) {
        this.context = context;
        this.apiKey = apiKey;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public PlaceData getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(getItem(position).getPlaceText());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Runs on a background thread.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint leaves values null, so publishResults invalidates the data set
                // and the previous suggestions stay in places.
                if (constraint != null) {
                    List<PlaceData> found = fetch(constraint.toString());
                    results.values = found;
                    results.count = found.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.values != null) {
                    // publishResults runs on the UI thread, so the list is swapped here rather
                    // than in performFiltering.
                    places = (List<PlaceData>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((PlaceData) resultValue).getPlaceText();
            }
        };
    }

    /**
     * On any exception it logs and returns what was collected so far, usually an empty list, and
     * the connection is disconnected in every case; getInputStream throws on an HTTP error status,
     * and a reply without predictions throws in getJSONArray.
     */
    private List<PlaceData> fetch(String input) {
        List<PlaceData> found = new ArrayList<>();
        HttpURLConnection connection = null;
        try {
            // Both the input and the key are URL-encoded, e.g. "10 Main St" goes out as
            // input=10+Main+St.
            URL url = new URL(AUTOCOMPLETE_URL + "?input=" + URLEncoder.encode(input, "UTF-8")
                    + "&key=" + URLEncoder.encode(apiKey, "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            // Each timeout is 20 seconds, and it blocks only the filtering thread.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
            JSONArray predictions = new JSONObject(body.toString()).getJSONArray("predictions");
            for (int i = 0; i < predictions.length(); i++) {
                JSONObject prediction = predictions.getJSONObject(i);
                found.add(new PlaceData(prediction.getString("description"), prediction.getString("place_id")));
            }
        } catch (Exception e) {
            Log.e("CustomAutoComplete", "place autocomplete failed: " + e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return found;
    }
}
