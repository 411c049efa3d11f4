/*
 * Lists the vehicles and their prices for a journey, and sends the user on to login or to the
 * extra-information screen once a vehicle is chosen. onCreate reads the currency code, the
 * Directions key and the payment type from shared preferences, and builds the adapter over the
 * vehicles list. It then starts GetFare when a network is available, and GetFare refills that same
 * list and refreshes the adapter. The continue button goes through startActivityIntent, and its
 * results come back through onActivityResult under LOGIN_REQUEST or 5656. A second chain, setPath
 * to DownloadTask to ParserTask, fetches a Directions route, keeps its distance in distanceMiles
 * and then also starts GetFare. Static fields in Constants, such as bundleReturn, isWheel,
 * IS_DURATION, MILES and IS_CORPARATE, carry journey state between this screen and the others.
 */
package com.elbebex;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elbebex.HelperClasses.Util;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;

import directions.DirectionsJSONParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import static com.elbebex.BookingFinal.encodeParam;

public class SelectVehicle extends AppCompatActivity {

    RecyclerView vehicleList;
    /**
     * This is the same list instance the adapter holds, so GetFare clears and refills it in place
     * and then notifies the adapter. Assigning a new list here would leave the adapter showing the
     * old one.
     */
    ArrayList<Vehicle> vehicles;

    Button continueButton;
    SharedPreferences prefs;

    ProgressBar mProgressBar;
    ProgressDialog mProgress;
    VehicleAdapter adapter;
    /**
     * Currency code from the "countrycodet" preference. It chooses currencySign in onCreate and is
     * sent as currencyCode by GetFare, which reads it again before each request.
     */
    String code="";

    private final String TAG= "SELECT_VEHICLE";
    /**
     * Set by ParserTask from the distance entry of each route, so after several routes it holds
     * the last route's value, as the string the parser returned.
     */
    private String distanceMiles="0";
    HashMap<String,String> fares=new HashMap<>();
    String currencySign;
    /**
     * Directions API key from the "key" preference, appended to the URL built by getDirectionsUrl.
     */
    private String googleKey="";

    /**
     * Request code for the Login screen, matched in onActivityResult to resume
     * startActivityIntent.
     */
    private final int LOGIN_REQUEST=999;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle("Select Vehicle");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));

        this.setContentView(R.layout.select_vehicle);

        mProgressBar= findViewById(R.id.progressbar_select_vehicle);
        mProgressBar.setVisibility(View.VISIBLE);
        vehicles=new ArrayList<>();

        vehicleList= findViewById(R.id.vehicle_recycle_view);
        vehicleList.setHasFixedSize(true);

        vehicleList.setLayoutManager(new LinearLayoutManager(this));

        continueButton= findViewById(R.id.cont_layout);
        // This only sets the activated state. The click listener below still runs on every tap,
        // and startActivityIntent decides whether a vehicle has been chosen.
        continueButton.setActivated(false);

        prefs= PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        Log.v("asdadadasdda",prefs.getString("DATEt",""));
        code=prefs.getString("countrycodet","");
        googleKey=prefs.getString("key","");

        // Cleared here and again in onResume, so every visit to this screen starts with empty
        // extra information.
        Constants.EXTRA_WAN_INFO="";

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityIntent();
            }
        });

        // The match is exact and case-sensitive. "GBP" gives a pound sign and "EUR" gives a euro
        // sign. Any other value, including "gbp" or the empty default, gives "$".
        if(code.equals("GBP"))
            currencySign="\u00A3";
        else if(code.equals("EUR"))
            currencySign="\u20ac";
        else
            currencySign="$";

        // The payment field is declared at the end of the class. "Acct" or "Account" in any letter
        // case sets IS_CORPARATE to true. Any other value, for example "Cash" or an empty string,
        // sets it to false.
        payment=prefs.getString("payment","");
        if (payment.equalsIgnoreCase("Acct") || payment.equalsIgnoreCase("Account")) {

            Constants.IS_CORPARATE = true;
        } else {
            Constants.IS_CORPARATE = false;

        }
        // The adapter gets the shared list and the sign. Its prev and veh fields are later read by
        // startActivityIntent to tell whether a vehicle was picked and which one.
        adapter=new VehicleAdapter(SelectVehicle.this,vehicles,currencySign);
        vehicleList.setAdapter(adapter);

        // Without a network, no fare request starts and the progress bar made visible above stays
        // on screen.
        if(Constants.isNetworkAvailable(this))
            new GetFare(this).execute();


    }
    void startActivityIntent()
    {
        // Three outcomes are possible. Not logged in opens Login and comes back through
        // onActivityResult with LOGIN_REQUEST. Logged in without a selection shows a toast. Logged
        // in with a selection opens ExtraInfo with request code 5656.
        if(prefs.getBoolean("loggedt",false))
        {
            // A non-null prev in the adapter is taken to mean the user has selected a vehicle, and
            // veh is the vehicle passed on.
            if(adapter.prev!=null)
            {
                // Both branches store the vehicle under the key "selectedVehiclet". For a return
                // trip it goes into Constants.bundleReturn as a Serializable. Otherwise it goes
                // into preferences as Gson JSON. This matches GetFare, which also reads the
                // journey from bundleReturn for a return trip and from preferences otherwise.
                if(prefs.getString("returnYes","").equalsIgnoreCase("Y"))
                {
                    Intent intent=new Intent(this,ExtraInfo.class);
                    Constants.bundleReturn.putSerializable("selectedVehiclet",adapter.veh);
                    Constants.bundleReturn.putString("isWheel",Constants.isWheel);
                    startActivityForResult(intent,5656);
                    overridePendingTransition(R.anim.slide_in_left_m,R.anim.slide_out_right_m);

                }
                else
                {
                    SharedPreferences.Editor editor=prefs.edit();
                    editor.putString("selectedVehiclet",new Gson().toJson(adapter.veh));
                    editor.putString("isWheel",Constants.isWheel);
                    // commit writes synchronously, so both values are stored before ExtraInfo is
                    // started on the next line.
                    editor.commit();
                    startActivityForResult(new Intent(SelectVehicle.this, ExtraInfo.class),5656);
                    overridePendingTransition(R.anim.slide_in_left_m,R.anim.slide_out_right_m);


                }
            }
            else
                Toast.makeText(SelectVehicle.this,"Please Select One Vehicle",Toast.LENGTH_SHORT).show();
            // This runs after the toast as well, when no new activity has been started.
            overridePendingTransition(R.anim.slide_in_left_m,R.anim.slide_out_right_m);
        }
        else
        {
            // The "fromVehicle" extra is set to "Y". On RESULT_OK, onActivityResult calls
            // startActivityIntent again, which reads "loggedt" afresh.
            startActivityForResult(new Intent(SelectVehicle.this, Login.class).putExtra("fromVehicle","Y"),LOGIN_REQUEST);
            overridePendingTransition(R.anim.slide_in_left_m,R.anim.slide_out_right_m);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, including ids other than home.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        Constants.EXTRA_WAN_INFO="";
        // This also runs right after onCreate and each time the user comes back from ExtraInfo.
        // Both values are reset, so a wheelchair choice made earlier does not carry over.
        Constants.isWheel="no";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animations are the reverse of the ones used when moving forward.
        overridePendingTransition(R.anim.slide_out_left_m,R.anim.slide_in_right_m);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode)
        {
            // Request code 1 is the one used by requestPermission. The call to Constants.NUMBER is
            // placed only when the first result is a grant and checkPermission confirms it.
            case 1:
            {
                if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED)
                {
                    Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ Constants.NUMBER));

                    if(checkPermission())
                    {
                        //permission already granted
                        startActivity(intent);
                    }
                }
                break;
            }
            default:break;
        }
    }
    private boolean checkPermission()
    {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both branches send the same CALL_PHONE request with code 1, whose answer is handled in
     * onRequestPermissionsResult.
     */
    private void requestPermission()
    {
        if(ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CALL_PHONE))
        {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CALL_PHONE},1);
        }
        else
        {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CALL_PHONE},1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from login: continue with the selected vehicle
        if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) {
            startActivityIntent();
        }
        // Booking finished: pass the result on and close
        if (requestCode == 5656 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }


    /**
     * Loads the price of each vehicle from the office web service and fills vehicles. The task's
     * result object is not used, because the parsed reply travels in vehicleData.
     */
    private class GetFare extends AsyncTask{
        JSONArray jArray;
        Context context;
        /**
         * Set in doInBackground only after an HTTP 200 reply that parses as JSON. Otherwise it
         * stays null, onPostExecute throws at its first getString, and the catch there shows the
         * error toast.
         */
        JSONObject vehicleData;

        /**
         * The context is kept for the toast shown in onPostExecute when the reply cannot be used.
         */
        GetFare(Context context){
            this.context=context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            StringBuilder stringBuilder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            Log.e("Error", Constants.IS_DURATION+"");
            try {
                // Read again on the background thread, so the request uses the current currency
                // code and not the one read in onCreate.
                code=prefs.getString("countrycodet","");
                String uri="";
                // Four URLs are possible. IS_DURATION false asks for prices by miles and true asks
                // by duration, and the duration value is taken from the "dropofft" entry. A return
                // trip reads its values from Constants.bundleReturn, a single trip from
                // preferences. The date is converted from dd-MM-yyyy to yyyy-MM-dd. A missing
                // "MILES" in bundleReturn gives getDouble's default of 0.0.
                if(!Constants.IS_DURATION)
                {
                    if (prefs.getString("returnYes", "").equalsIgnoreCase("Y")) {
                        uri = "https://taxi-office.example/taxi_app/WebServices/customerapp.php?office_name=png&type=all_vehicle_prices_miles&miles="+encodeParam(Constants.bundleReturn.getDouble("MILES"))+"&currencyCode="+encodeParam(code)+"&pickup="+encodeParam(Constants.bundleReturn.getString("pickupt",""))+"&destination="+encodeParam(Constants.bundleReturn.getString("dropofft",""))+"&job_date="+ encodeParam(Util.convertDateFormat(Constants.bundleReturn.getString("DATEt",""),"dd-MM-yyyy","yyyy-MM-dd"))+"&job_time="+encodeParam(Constants.bundleReturn.getString("timet",""))+"&v1="+encodeParam(Constants.bundleReturn.getString("VIA1",""))+"&v2="+encodeParam(Constants.bundleReturn.getString("VIA2",""))+"&v3="+encodeParam(Constants.bundleReturn.getString("VIA3",""));

                    } else {
                        uri = "https://taxi-office.example/taxi_app/WebServices/customerapp.php?office_name=png&type=all_vehicle_prices_miles&miles="+encodeParam(Constants.MILES)+"&currencyCode="+encodeParam(code)+"&pickup="+encodeParam(prefs.getString("pickupt",""))+"&destination="+encodeParam(prefs.getString("dropofft",""))+"&job_date="+ encodeParam(Util.convertDateFormat(prefs.getString("DATEt",""),"dd-MM-yyyy","yyyy-MM-dd"))+"&job_time="+encodeParam(prefs.getString("timet",""))+"&v1="+encodeParam(prefs.getString("VIA1",""))+"&v2="+encodeParam(prefs.getString("VIA2",""))+"&v3="+encodeParam(prefs.getString("VIA3",""));

                    }

                }
                else
                {
                    if (prefs.getString("returnYes", "").equalsIgnoreCase("Y")) {
                        uri = "https://taxi-office.example/taxi_app/WebServices/customerapp.php?office_name=png&type=all_vehicle_prices_miles&duration="+encodeParam(Constants.bundleReturn.getString("dropofft",""))+"&job_time="+encodeParam(Constants.bundleReturn.getString("timet",""))+"&pickup="+encodeParam(Constants.bundleReturn.getString("pickupt",""))+"&currencyCode="+encodeParam(code)+"&v1="+encodeParam(Constants.bundleReturn.getString("VIA1",""))+"&v2="+encodeParam(Constants.bundleReturn.getString("VIA2",""))+"&v3="+encodeParam(Constants.bundleReturn.getString("VIA3",""))+"&job_date="+ encodeParam(Util.convertDateFormat(Constants.bundleReturn.getString("DATEt",""),"dd-MM-yyyy","yyyy-MM-dd"));

                    } else {
                        uri = "https://taxi-office.example/taxi_app/WebServices/customerapp.php?office_name=png&type=all_vehicle_prices_miles&duration="+encodeParam(prefs.getString("dropofft",""))+"&job_time="+encodeParam(prefs.getString("timet",""))+"&pickup="+encodeParam(prefs.getString("pickupt",""))+"&currencyCode="+encodeParam(code)+"&v1="+encodeParam(prefs.getString("VIA1",""))+"&v2="+encodeParam(prefs.getString("VIA2",""))+"&v3="+encodeParam(prefs.getString("VIA3",""))+"&job_date="+ encodeParam(Util.convertDateFormat(prefs.getString("DATEt",""),"dd-MM-yyyy","yyyy-MM-dd"));

                    }
                }
                HttpGet httpGet = null;

                    // HttpGet(String) goes through URI.create, which throws on a character that
                    // is illegal in a URI. The values are URL-encoded above, so an address keeps
                    // its '&', '#' or '%' and none of them reaches the URI raw.
                    uri=uri.replace(" ","%20");
                    // The full request is logged with the journey details, not the Directions key.
                    Log.d(TAG, "doInBackground: "+uri);
                    httpGet = new HttpGet(uri);
                    // Runs on the task's worker thread, and one new client is created per GetFare
                    // run.
                    HttpResponse response = client.execute(httpGet);
                    StatusLine statusLine = response.getStatusLine();
                    int statusCode = statusLine.getStatusCode();

                    // Only a 200 reply is read. Any other status is logged and falls through to
                    // return null, leaving vehicleData null.
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        HttpEntity entity = response.getEntity();
                        InputStream content = entity.getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            stringBuilder.append(line);

                        }
                        // A body that is not a JSON object throws JSONException, which the last
                        // catch logs, so vehicleData stays null.
                        vehicleData = new JSONObject(stringBuilder.toString());

                        // The body is returned, but onPostExecute reads vehicleData, not this
                        // value.
                        return stringBuilder.toString();
                    } else {
                        Log.e("==>", "Failed to download file");
                        Log.v("Error",stringBuilder.toString());
                    }

            } catch (ClientProtocolException e) {
                Log.e("Error",e.getLocalizedMessage());
            } catch (IOException e) {
                Log.e("Error",e.getLocalizedMessage());
            }
            catch (Exception e) {
                Log.e("Error",e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                // If RESULT is anything other than "OK", the list is left as it was. The adapter
                // is still notified and the progress bar is hidden.
                if (vehicleData.getString("RESULT").equals("OK")) {
                    JSONArray vehicleArray = vehicleData.getJSONArray("DATA");
                    Log.v("infoV",vehicleArray.toString());
                    // Cleared before refilling, because GetFare can run more than once: from
                    // onCreate and again after each ParserTask. Without this, entries would be
                    // duplicated.
                    vehicles.clear();
                    for (int i = 0; i < vehicleArray.length(); i++) {

                        // A missing field or a non-numeric id throws into the catch below.
                        // Vehicles added before that point stay in the list, but the adapter is
                        // not notified on that path.
                        int id = Integer.parseInt(vehicleArray.getJSONObject(i).getString("id"));
                        String vehicleType = vehicleArray.getJSONObject(i).getString("type");
                        String seats = vehicleArray.getJSONObject(i).getString("seats");
                        String price ="";
                        if (Constants.isMapdropoff && Constants.isMapPickup) {
                            price=vehicleArray.getJSONObject(i).getString("price");
                        } else {
                            price = vehicleArray.getJSONObject(i).getString("price");
                        }
                        String description = vehicleArray.getJSONObject(i).getString("description");
                        String luggage = vehicleArray.getJSONObject(i).getString("luggage");
                        String smallLuggage = vehicleArray.getJSONObject(i).getString("small_luggage");



                        // Vehicle takes its arguments in the order id, type, seats, description,
                        // luggage, price, small luggage, which is not the order they are read
                        // above.
                        vehicles.add(new Vehicle(id,vehicleType,seats,description,luggage,price,smallLuggage));
                    }


                }
                adapter.notifyDataSetChanged();

                mProgressBar.setVisibility(View.INVISIBLE);

            } catch (Exception e) {
                Toast.makeText(context, "Error Retriveing Data"+e.toString(), Toast.LENGTH_LONG).show();
                Log.e(TAG, "onPostExecute: "+e.toString() );
                mProgressBar.setVisibility(View.INVISIBLE);

            }
            Log.e("Error", "Fares calculated");
            // Runs after both the success and the error path, so the progress bar is hidden
            // whatever the reply was.
            mProgressBar.setVisibility(View.INVISIBLE);

        }
    }

    /******* Draw path *********/
    private void setPath(String origin,String dest)
    {
        // Getting URL to the Google Directions API
        String url = getDirectionsUrl(origin, dest);

        DownloadTask downloadTask = new DownloadTask();

        // Start downloading json data from Google Directions API
        downloadTask.execute(url);
    }
    /**
     * Only spaces are escaped. For example, "Main Street" becomes "origin=Main%20Street", while
     * any other reserved character passes through unchanged.
     */
    private String getDirectionsUrl(String origin, String dest){

        // Origin of route
        String str_origin = "origin=" + origin.replaceAll(" ", "%20");

        // Destination of route
        String str_dest = "destination=" + dest.replaceAll(" ", "%20");

        // Sensor disabled
        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters+"&key="+ googleKey;

        // Logged without the API key
        Log.e("Error","https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters);
        return url;
    }

    /** A method to download json data from url */
    private String downloadUrl(String strUrl) throws IOException{
        // Returns the whole body as one string with line breaks removed. Any failure inside the
        // try is logged and leaves the empty string, and only close() in finally can throw
        // IOException to the caller.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(strUrl);

            // Creating an http connection to communcate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb  = new StringBuffer();

            String line = "";
            while( ( line = br.readLine())  != null){
                sb.append(line);
            }

            data = sb.toString();
            br.close();

        }catch(Exception e){
            Log.e("Error ",e.toString());
        }finally{
            // The stream is closed and the connection released on both the success and the failure
            // path.
            if(iStream!=null)
                iStream.close();
            if(urlConnection!=null)
                urlConnection.disconnect();
        }
        return data;
    }
    // Fetches data from url passed
    private class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {

            // For storing data from web service
            String data = "";

            // On failure data stays empty, and ParserTask then fails to parse it, which still
            // leads to a fare request.
            try{
                // Logged without the API key
                Log.d(TAG, "doInBackground: "+url[0].split("&key=")[0]);
                // Fetching the data from web service
                data = downloadUrl(url[0]);

            }catch(Exception e){
                Log.e("Error",e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Parsing is handed to a further task, so the download and the JSON parsing both stay
            // off the main thread.
            new ParserTask().execute(result);
        }

    }
    /** A class to parse the Google Directions response in JSON format */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String,String>> >>{

        protected void onPreExecute() {
            super.onPreExecute();
        }
        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jsonObject;
            List<List<HashMap<String, String>>> routes = null;

            try{
                // An empty or malformed reply throws here. The exception is printed and routes is
                // returned as null.
                jsonObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                // Starts parsing data
                routes = parser.parse(jsonObject);
            }catch(Exception e){
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {

            MarkerOptions markerOptions = new MarkerOptions();

            try {

                Log.e("Error",(result!=null?result.size():0)+"raversing route size");
                if(result!=null){
                    if(result.size()>0){
                        // Traversing through all the routes
                        for(int i=0;i<result.size();i++){
                            ArrayList<LatLng> points = new ArrayList<LatLng>();
                            PolylineOptions lineOptions = new PolylineOptions();

                            // Fetching i-th route
                            List<HashMap<String, String>> path = result.get(i);


                            // Fetching all the points in i-th route
                            for(int j=0;j<path.size();j++){
                                HashMap<String,String> point = path.get(j);

                                // The parsed path is read as follows: entry 0 carries the
                                // distance, entry 1 the duration, and only entries from index 2 on
                                // are read as lat and lng points. A path of three entries
                                // therefore yields one point.
                                if(j==0){    // Get distance from the list
                                    String distance = (String)point.get("distance");
                                    distanceMiles=distance;
                                    continue;
                                }else if(j==1){ // Get duration from the list
                                    String duration = (String)point.get("duration");
                                    continue;
                                }

                                // A missing or non-numeric lat or lng throws to the outer catch.
                                // Because that skips the GetFare starts below, no fare request
                                // follows a malformed point.
                                double lat = Double.parseDouble(point.get("lat"));
                                double lng = Double.parseDouble(point.get("lng"));
                                LatLng position = new LatLng(lat, lng);

                                int halfSize=path.size()/2;
                                points.add(position);

                            }

                            // Adding all the points in the route to LineOptions
                            lineOptions.addAll(points);
                            lineOptions.width(6);
                            lineOptions.color(Color.parseColor("#db3259"));

                        }
                        // The route found, empty route and null result branches each start GetFare
                        // when a network is available. Fares are therefore requested whatever the
                        // Directions reply was, unless parsing a point failed.
                        if(Constants.isNetworkAvailable(SelectVehicle.this))
                            new GetFare(SelectVehicle.this).execute();
                    }
                    else {
                        if(Constants.isNetworkAvailable(SelectVehicle.this))
                            new GetFare(SelectVehicle.this).execute();
                    }
                }
                else {
                    if(Constants.isNetworkAvailable(SelectVehicle.this))
                        new GetFare(SelectVehicle.this).execute();
                }



            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Payment type read from preferences in onCreate. It decides Constants.IS_CORPARATE.
     */
    private String payment="";

}
