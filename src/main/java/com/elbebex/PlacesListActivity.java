/*
 * Lets the user pick a place in an autocomplete field and returns the chosen place id and address
 * text to the calling screen as the activity result. On create, if the connection check passes,
 * GoogleKeyTask fetches a key from a web service. A non-empty key binds the autocomplete adapter
 * through bindData; an empty one shows the server's msg instead. Picking a suggestion stores its
 * place id and asks the Google Place Details service for that place, and getFormattedAddress
 * merges the returned postcode and name into the field text. The fields placeid and apiKey carry
 * state between these steps, and Done returns whatever they and the field hold at that moment.
 */
package com.elbebex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elbebex.HelperClasses.Util;
import com.elbebex.adapter.CustomAutoCompleteAdapter;
import com.elbebex.data.PlaceData;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesListActivity extends AppCompatActivity {


    AutoCompleteTextView search_place;
    ImageView imgBack;
    TextView txtDone;
    /**
     * Stays empty until a suggestion is picked, so Done after free typing returns an empty id
     * together with the typed text.
     */
    String placeid = "";
    /**
     * Filled from the "link" field of the key reply and used twice: to build the adapter and in
     * the place-details URL.
     */
    String apiKey = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places);
        imgBack = findViewById(R.id.imgBAck);
        txtDone = findViewById(R.id.txtDone);
        search_place = findViewById(R.id.search_place);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With no connection the key task never runs and the adapter is never bound, so no
        // suggestions appear, but Done still returns the typed text.
        if (Util.checkInternetConnection(this)) {
            new GoogleKeyTask(this).execute();
        }
        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result carries the extras "placeid" and "address". The address is the
                // trimmed field text, either typed by hand or rewritten by getFormattedAddress.
                Intent intent = new Intent();
                intent.putExtra("placeid", placeid);
                intent.putExtra("address", search_place.getText().toString().trim());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Runs the key request off the UI thread. doInBackground stores the parsed reply in responseData,
     * and onPostExecute reads it back on the UI thread.
     */
    private class GoogleKeyTask extends AsyncTask {
        /**
         * Set only inside doInBackground, and only when the body parses as JSON. onPostExecute
         * reads this field, not its Object argument.
         */
        JSONObject responseData;
        Context context;
        ProgressDialog progressDialog;

        GoogleKeyTask(Context context) {
            this.context = context;
            progressDialog = new ProgressDialog(context);
            // Not cancelable, so the user cannot close it while the key is being fetched. It
            // closes only in onPostExecute.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Fetching data");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            progressDialog.dismiss();
            // responseData is null when the request failed or the body was not JSON. In that case
            // nothing is shown, and the dialog has already been dismissed.
            if (responseData == null) {
                return;
            }
            try {
                Log.d("TAG", "onPostExecute: " + responseData.toString());
                // Both "msg" and "link" must be present. If either is missing, getString throws
                // JSONException, the error toast is shown and the adapter is not bound.
                String msg = responseData.getString("msg");
                apiKey = responseData.getString("link");
                // An empty link means the server sent no key, so the server's msg is shown and no
                // suggestions will work.
                if (!apiKey.equalsIgnoreCase("")) {
                    bindData();
                } else {
                    Toast.makeText(PlacesListActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(context, "Error Retriveing Data", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            } catch (Exception e) {
                Toast.makeText(context, "Error Retriveing Data3", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();

            }

            progressDialog.dismiss();

        }

        @Override
        protected Object doInBackground(Object[] params) {
            HttpURLConnection urlConnection = null;
            StringBuilder buffer = new StringBuilder();
            DefaultHttpClient httpClient = new DefaultHttpClient();
            JSONObject jsonData = null;
            try {
                URL url = new URL("https://cabs-dispatch.example/taxi_app/WebServices/customerapp.php?type=get_google_key" +
                        "&office_name=ac");

                Log.d("url", "https://cabs-dispatch.example/taxi_app/WebServices/customerapp.php?type=get_google_key" +
                        "&office_name=ac");

                urlConnection = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 20 s. A timeout leaves responseData null.
                urlConnection.setConnectTimeout(20000);
                urlConnection.setReadTimeout(20000);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // A status other than 200 is only logged. The code still goes on to read the body.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e("Error", "Wrong Url");
                }

                Log.d("url", "https://cabs-dispatch.example/taxi_app/WebServices/customerapp.php?type=get_google_key" +
                        "&office_name=ac");
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                // Reads the stream in 1024-byte chunks and appends each chunk's text to data until
                // read returns -1, so data holds the whole body.
                final byte[] chunk = new byte[1024];
                int n = 0;
                String data = "";
                while ((n = inputStream.read(chunk)) != -1) {
                    data += new String(chunk, 0, n);
                }
                Log.e("Error", data);

                // An unparsable body returns null right away, so responseData stays null.
                try {
                    responseData = new JSONObject(data);
                    jsonData = responseData;

                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (SocketTimeoutException es) {
                es.printStackTrace();
            } catch (IOException ee) {
                ee.printStackTrace();
            } finally {
                // The disconnect also runs on the early return after a parse failure, because it
                // sits in finally.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // This return value only mirrors responseData. onPostExecute does not use it.
            if (jsonData == null)
                return null;
            else
                return jsonData;
        }
    }


    /**
     * Must run only after apiKey is non-empty, because the adapter is built with the key.
     */
    void bindData() {
        // The adapter is built with the current apiKey, so a later change to apiKey does not reach
        // an adapter that is already bound.
        CustomAutoCompleteAdapter customAutoCompleteAdapter = new CustomAutoCompleteAdapter(this, apiKey);
        search_place.setAdapter(customAutoCompleteAdapter);
        search_place.setOnItemClickListener(onItemClickListener);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            // The picked item is cast to PlaceData. placeid must be updated before
            // getFormattedAddress runs, because that method builds its URL from the field, not
            // from a parameter.
            PlaceData placeData = (PlaceData) adapterView.getItemAtPosition(i);
            Log.v("Asdasdasddas", placeData.getPlaceText());
            placeid = placeData.getPlaceId();
            // Hides the soft keyboard once a suggestion is chosen.
            PlacesListActivity.this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // With no connection, placeid is still updated, but the field keeps the text the
            // selection put there.
            if (Util.checkInternetConnection(PlacesListActivity.this))
                getFormattedAddress(placeData.getPlaceText());
        }
    };

    void getFormattedAddress(final String location) {
        AsyncHttpClient client = new AsyncHttpClient();
        // The details request gets 30 s, longer than the 20 s connect and read limits of the key
        // request.
        client.setTimeout(30000);
        // Only apiKey and placeid go into the request. location, the suggestion text, is used only
        // to build the text shown afterwards.
        client.get(this, "https://maps.googleapis.com/maps/api/place/details/json?&key=" + apiKey + "&placeid=" + placeid, new JsonHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.v("fsdfsdfsf", response.toString());

                // The reply is processed only if it is a non-empty object, its status equals "OK"
                // ignoring case, and its result is a non-empty object. In every other case the
                // field text stays as it is.
                if (response != null) {
                    if (response.length() > 0) {
                        String status = response.optString("status");
                        if (status.equalsIgnoreCase("OK")) {
                            JSONObject jsonObject = response.optJSONObject("result");
                            if (jsonObject != null && jsonObject.length() > 0) {
                                // optString gives "" when "name" is missing. An empty name is
                                // contained in any string, so the name-prefix step below then adds
                                // nothing.
                                String name = jsonObject.optString("name");
                                JSONArray jsonArray = jsonObject.optJSONArray("address_components");
                                // Every address component is checked. Each one typed postal_code
                                // rewrites the field, built again from the original location text
                                // each time.
                                for (int h = 0; h < jsonArray.length(); h++) {
                                    JSONObject jsonobj = jsonArray.optJSONObject(h);
                                    JSONArray arr = jsonobj.optJSONArray("types");
                                    // The brackets are stripped from the types array, and contains
                                    // then matches the quoted entry "postal_code" alone, not
                                    // "postal_code_prefix" or "postal_code_suffix".
                                    String types = arr.toString().replace("[", "").replace("]", "");
                                    if (types.contains("\"postal_code\"")) {
                                        String postcode = jsonobj.optString("long_name");
                                        if (location != null && location.length() > 0) {
                                            // Insert the postcode before the last address part unless it is already present
                                            String finalAddress;
                                            // Example: "10 High St, London, UK" with postcode
                                            // "SW1A 1AA" becomes "10 High St, London, SW1A 1AA,
                                            // UK". The last part's leading space is trimmed.
                                            // A text with no comma is all address part: the postcode
                                            // follows it.
                                            int lastComma = location.lastIndexOf(",");
                                            String addressHead = lastComma < 0 ? location : location.substring(0, lastComma);
                                            String lastAddressPart = location.substring(lastComma + 1).trim();
                                            if (lastComma < 0)
                                                finalAddress = addressHead.contains(postcode) ? addressHead : addressHead + ", " + postcode;
                                            else if (!addressHead.contains(postcode))
                                                finalAddress = addressHead + ", " + postcode + ", " + lastAddressPart;
                                            else
                                                finalAddress = addressHead + ", " + lastAddressPart;
                                            // Example: name "Big Ben" missing from "10 High St,
                                            // London, UK" gives "Big Ben, 10 High St, London, SW1A
                                            // 1AA, UK".
                                            if (!location.contains(name))
                                                finalAddress = name + ", " + finalAddress;
                                            search_place.setText(finalAddress);
                                        }


                                    }

                                }
                                // setText on an AutoCompleteTextView runs its filter, which can
                                // reopen the suggestion list. The list is closed after the scan,
                                // even when no postcode was found.
                                search_place.dismissDropDown();
                            }
                        }
                    }
                }


            }

            // This handler and the remaining overrides only call super, so array or text replies
            // and every failure leave the field unchanged and show the user nothing.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
            }
        });
    }
}
