/*
 * Lets the user pick a place and returns it to the caller. The map starts at the latitude and
 * longitude extras. Tapping the search field starts PlacesListActivity for a result, whose address
 * and place id are stored. A non-empty place id then triggers a Places details request, and its
 * geometry.location moves the marker and the camera. Done is refused until an address is set;
 * otherwise it returns latitude, longitude, addressLine and placeId with RESULT_OK. showPosition
 * is called both by the map callback and by the details reply, so the marker lands on the latest
 * position whichever of them comes first.
 */
package com.elbebex;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Picks a place on a full screen map: the search field opens PlacesListActivity, the place's
 * coordinates come from the place details service, and Done returns latitude, longitude,
 * addressLine and placeId with RESULT_OK.
 */
public class FullScreenMapActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Request code that onActivityResult uses to recognise the place list's reply.
     */
    private static final int PLACE_REQUEST = 7;
    GoogleMap mMap;
    LatLng position;
    /**
     * Both are empty until a place is chosen, and Done refuses to return while addressLine is
     * empty.
     */
    String addressLine = "", placeId = "";
    TextView search;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.full_screen_map);
        // When the caller passes no coordinates, both default to 0, so the first marker sits at
        // latitude 0, longitude 0.
        position = new LatLng(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0));
        search = findViewById(R.id.map_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(FullScreenMapActivity.this, PlacesListActivity.class), PLACE_REQUEST);
            }
        });
        findViewById(R.id.map_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the address is checked. If the details reply has not arrived yet, the
                // coordinates returned are still the starting ones.
                if (addressLine.isEmpty()) {
                    Toast.makeText(FullScreenMapActivity.this, "Search for a place first", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                data.putExtra("latitude", position.latitude);
                data.putExtra("longitude", position.longitude);
                data.putExtra("addressLine", addressLine);
                data.putExtra("placeId", placeId);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.full_map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        showPosition();
    }

    private void showPosition() {
        // The map may not be ready when a details reply arrives. Drawing is then skipped, and
        // onMapReady later draws the stored position.
        if (mMap != null) {
            // Clearing first removes the earlier marker, so one marker is shown at a time.
            mMap.clear();
            mMap.addMarker(new MarkerOptions().position(position));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PLACE_REQUEST && resultCode == RESULT_OK && data != null) {
            // The extras are read as address and placeid, which differ from the names this screen
            // puts in its own result.
            addressLine = data.getStringExtra("address");
            placeId = data.getStringExtra("placeid");
            search.setText(addressLine);
            if (!placeId.isEmpty()) {
                fetchLocation();
            }
        }
    }

    private void fetchLocation() {
        // The API key comes from the "key" preference. The request runs asynchronously and its
        // reply goes to the handler below.
        String key = PreferenceManager.getDefaultSharedPreferences(this).getString("key", "");
        new AsyncHttpClient().get(this, "https://maps.googleapis.com/maps/api/place/details/json?key=" + key + "&placeid=" + placeId,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        JSONObject result = response.optJSONObject("result");
                        // Each level is checked for null, so a reply without result, geometry or
                        // location leaves the position and the map unchanged.
                        JSONObject geometry = result == null ? null : result.optJSONObject("geometry");
                        JSONObject location = geometry == null ? null : geometry.optJSONObject("location");
                        if (location != null) {
                            position = new LatLng(location.optDouble("lat"), location.optDouble("lng"));
                            showPosition();
                        }
                    }
                });
    }
}
