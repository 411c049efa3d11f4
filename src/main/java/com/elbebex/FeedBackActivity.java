/*
 * Rates a finished job on four bars (driver, vehicle, service, overall) with a comment and sends
 * the result to a web service. The job id comes from the launching Intent's "key" extra. Each bar
 * listener keeps its bar at one star or more and stores the whole-star value in a field, and Done
 * reads those fields into a new RequestRating task. The task shows a progress dialog, sends a GET
 * request off the main thread and stores the parsed JSON in a field. Back on the main thread it
 * opens Home when the reply's "RESULT" is "OK" and shows an error toast otherwise.
 */
package com.elbebex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.elbebex.HelperClasses.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText etComments;
    private Button btnDone;
    private RatingBar rbDriverRating, rbServiceRating, rbVehicleRating, rbOverAllRating;
    /**
     * These start at 1, matching the one-star floor the listeners keep, so a bar the user never
     * touches is sent as 1.
     */
    private int driverRatingValue = 1, serviceRatingValue = 1, vehicleRatingValue = 1, overallRatingValue = 1;
    /**
     * Stays "" when the Intent has no extras. If extras exist without "key", getString returns
     * null, and String.valueOf in the request then sends the text "null".
     */
    private String comingJobId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            comingJobId = bundle.getString("key");
        }

        etComments = findViewById(R.id.etComments);
        btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection the click does nothing and shows no message.
                if (Util.checkInternetConnection(FeedBackActivity.this)) {
                    String comments = etComments.getText().toString();
                    String driverRating = driverRatingValue + "";
                    String vehicleRating = vehicleRatingValue + "";
                    String serviceRating = serviceRatingValue + "";
                    String overallRating = overallRatingValue + "";
                    String jobId = comingJobId;
                    // A new task is built on every click because an AsyncTask instance can be
                    // executed only once.
                    new RequestRating(FeedBackActivity.this, comments, driverRating, vehicleRating, serviceRating, overallRating, jobId).execute();

                }
            }
        });

        //Driver Rating
        rbDriverRating = findViewById(R.id.rbDriverRating);
        rbDriverRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // A rating below one star is pushed back to 1 and the field is not changed here.
                // Otherwise the cast drops any half star: 3.5 becomes 3, and the bar is set to 3
                // so the display matches the value sent.
                if (v < 1.0f) {
                    ratingBar.setRating(1.0f);
                } else {
                    driverRatingValue = (int) v;
                    ratingBar.setRating(driverRatingValue);
                }
            }
        });
        //Vehicle Rating
        rbVehicleRating = findViewById(R.id.rbVehicleRating);
        rbVehicleRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Same floor and truncation as the driver bar.
                if (v < 1.0f) {
                    ratingBar.setRating(1.0f);
                } else {
                    vehicleRatingValue = (int) v;
                    ratingBar.setRating(vehicleRatingValue);
                }
            }
        });
        //Service Rating
        rbServiceRating = findViewById(R.id.rbServiceRating);
        rbServiceRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Same floor and truncation as the driver bar.
                if (v < 1.0f) {
                    ratingBar.setRating(1.0f);
                } else {
                    serviceRatingValue = (int) v;
                    ratingBar.setRating(serviceRatingValue);
                }
            }
        });
        //overall Rating
        rbOverAllRating = findViewById(R.id.rbOverAllRating);
        rbOverAllRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Same floor and truncation as the driver bar.
                if (v < 1.0f) {
                    ratingBar.setRating(1.0f);
                } else {
                    overallRatingValue = (int) v;
                    ratingBar.setRating(overallRatingValue);
                }
            }
        });


    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Sends the rating on a background thread. doInBackground always returns null, so the parsed
     * reply reaches onPostExecute through the responseData field.
     */
    private class RequestRating extends AsyncTask {
        Context context;
        ProgressDialog progressDialog;
        ArrayList<String> vData;
        JSONObject responseData;
        private String comments;
        private String driverRating;
        private String serviceRating;
        private String vehicleRating;
        private String overallRating;
        private String jobId;

        /**
         * All four ratings arrive as decimal strings of whole numbers, so they can go into the
         * query unencoded.
         */
        RequestRating(Context context, String comments, String driverRating, String vehicleRating, String serviceRating, String overallRating, String jobId) {
            this.context = context;
            progressDialog = new ProgressDialog(context);
            this.comments = comments;
            this.driverRating = driverRating;
            this.vehicleRating = vehicleRating;
            this.serviceRating = serviceRating;
            this.overallRating = overallRating;
            this.jobId = jobId;
            vData = new ArrayList<String>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the dialog is visible for the
            // whole request.
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Dismissed first so the dialog closes on every path, including the early return
            // below.
            progressDialog.dismiss();
            // responseData stays null when the request failed or the reply was not JSON. The screen
            // then stays open with the error toast.
            if (responseData == null) {
                Toast.makeText(context, "Error Retriveing Data", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // Only an exact, case-sensitive "OK" counts as success. A missing "RESULT" key
                // throws JSONException, which ends in the same toast.
                if (responseData.getString("RESULT").equals("OK")) {
                    // "DATA" must also be present and be a JSON object. A missing key throws
                    // JSONException, a value of another type throws ClassCastException, and both
                    // skip the navigation and show the toast.
                    JSONObject dataObj = (JSONObject) responseData.get("DATA");
                    // Sets RESULT_OK, opens Home and closes this screen, so Back does not return
                    // to the rating form.
                    setResult(RESULT_OK);
                    FeedBackActivity.this.startActivity(new Intent(FeedBackActivity.this, Home.class));
                    FeedBackActivity.this.overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                    FeedBackActivity.this.finish();
                } else {
                    Toast.makeText(context, "Error Retriveing Data", Toast.LENGTH_LONG).show();

                }
            } catch (JSONException e) {
                Toast.makeText(context, "Error Retriveing Data", Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                Toast.makeText(context, "Error Retriveing Data", Toast.LENGTH_LONG).show();
            }

            progressDialog.dismiss();

        }

        @Override
        protected Object doInBackground(Object[] params) {
            StringBuilder builder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();

            try {

                // Job id and comments are URL-encoded as UTF-8, which turns spaces into "+". The
                // replace on the next line therefore only affects any space left in the fixed
                // text.
                String op = "http://booking.example/taxi_app/WebServices/customerapp.php?type=driver_rating&office_name=mile5&job_id=" + URLEncoder.encode(String.valueOf(jobId), "UTF-8") + "&comments=" + URLEncoder.encode(comments, "UTF-8") + "&driver_rating=" + driverRating + "&vehicle_rating=" + vehicleRating + "&service_rating=" + serviceRating + "&overall_rating=" + overallRating;
                String url = op.replace(" ", "%20");
                URL serverUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) serverUrl.openConnection();

                // Both limits are 20 seconds. A timeout throws SocketTimeoutException, an
                // IOException handled by the catch below.
                connection.setConnectTimeout(1000 * 20);
                connection.setReadTimeout(1000 * 20);
                connection.setDoOutput(true);

                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");


                // A non-200 code is only logged. For 4xx and 5xx codes, getInputStream below
                // throws IOException, which is caught and leaves responseData null.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e("Error", "Wrong Url");
                }
                Log.d("url", url);
                InputStream dataInputStream = new BufferedInputStream(connection.getInputStream());

                final byte[] buff = new byte[1024];
                int data = 0;
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                // read returns -1 at end of stream. Each chunk holds up to 1024 bytes and is
                // appended in order; the whole reply is decoded once, so no character is split.
                while ((data = dataInputStream.read(buff)) != -1) {
                    reply.write(buff, 0, data);

                }
                dataInputStream.close();
                connection.disconnect();
                String jsonResult = reply.toString("UTF-8");
                // Logs the full reply body at error level on every successful read.
                Log.e("Error", jsonResult);
                try {
                    // A parse failure only prints the trace and leaves responseData null.
                    responseData = new JSONObject(jsonResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } catch (ClientProtocolException e) {
                Log.e("Error", e.getLocalizedMessage());
            } catch (IOException e) {
                Log.e("Error", e.getLocalizedMessage());
            } catch (Exception e) {
                Log.e("Error", e.getLocalizedMessage());

            }


            return null;
        }
    }
}
