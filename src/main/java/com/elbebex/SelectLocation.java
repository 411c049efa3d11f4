/*
 * Collects a ride booking (a pickup, then a drop-off point or an hourly duration, up to three via
 * points, and a date and time), shows it on a Google map and hands it to SelectVehicle. onCreate
 * blocks touches and builds the location client. onStart connects it and onConnected asks for a
 * fix. onLocationChanged stores the fix and calls getMapAsync, and the load callback set in
 * onMapReady unblocks the screen. Points picked in FullScreenMapActivity return through
 * onActivityResult, which places markers and calls setPath once both ends exist; its download task
 * feeds ParserTask, which draws the route and saves time, distance and miles. Static flags in
 * Constants hold the hourly and map-or-typed modes the handlers share.
 */
package com.elbebex;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.GoogleDirection;
import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.akexorcist.googledirection.model.Step;
import com.akexorcist.googledirection.util.DirectionConverter;
import com.elbebex.HelperClasses.Util;
import com.elbebex.adapter.ViaAddressAdapter;
import com.elbebex.services.LinearLayoutManagerWrapper;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import directions.DirectionsJSONParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The activity is its own listener for map readiness, tab changes, clicks, location fixes and
 * client connection events, so each of these callbacks works on the same fields declared below
 * rather than on separate objects.
 */
public class SelectLocation extends AppCompatActivity implements OnMapReadyCallback, TabLayout.OnTabSelectedListener, View.OnClickListener, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    TextView date_time;
    Calendar calendar;
    Button continueButton;
    /**
     * Request code for the fine-location permission prompt. It shares the value 2 with the
     * drop-off picker's request code, but permission results arrive in onRequestPermissionsResult
     * and picker results in onActivityResult, so the two never meet.
     */
    private static final int REQUEST_CODE_LOCATION = 2;

    /**
     * Intervals are in milliseconds: 10 000 ms is the normal update period and 5 000 ms the
     * fastest, both fed to the LocationRequest in createLocationRequest.
     */
    private static final long INTERVAL = 1000 * 10;
    private static final long FASTEST_INTERVAL = 1000 * 5;

    int hour;
    int minute;
    String date,time;
    ProgressBar pb;
    RelativeLayout mView;
    EditText edit_text_flight_no;
    TextView whenLabel;

    boolean selected_new_date  = false;
    LocationRequest mLocationRequest;
    /**
     * onConnected starts location updates while this is true, and onResume restarts them only when
     * it is false.
     */
    boolean mRequestingLocationUpdates = true;
    GoogleApiClient mGoogleApiClient;
    Location mCurrentLocation;
    /**
     * Spinner entries for hourly hire. An entry's index i stands for i + 3 hours, which is how
     * onItemSelected turns a position into durationHours: index 0 is 3 hours, index 21 is 24
     * hours, and the km figure in each label is 20 per hour.
     */
    String[] durations ={"3 Hours (60 Km)","4 Hours (80Km)","5 Hours (100Km)","6 Hours (120Km)","7 Hours (140Km)","8 Hours (160Km)",
                    "9 Hours (180Km)","10 Hours (200Km)","11 Hours (220Km)","12 Hours (240Km)","13 Hours (260Km)","14 Hours (280Km)",
                    "15 Hours (300Km)","16 Hours (320Km)","17 Hours (340Km)","18 Hours (360Km)","19 Hours (380Km)","20 Hours (400Km)",
                            "21 Hours (420Km)","22 Hours (440Km)","23 Hours (460Km)","24 Hours (480Km)"};
    /**
     * Hours as text, kept in step with the chosen durations entry; for an hourly booking this, not
     * the field text, is what gets saved as "dropofft".
     */
    String durationHours = "3";
    float[] distance = new float[1];
    /**
     * Request codes for the map picker: 1 for pickup and 2 for drop-off. Via points use 18, 19 and
     * 20 in wayPointsStart, and 99 is the return from SelectVehicle.
     */
    final int PLACE_AUTOCOMPLETE_REQUEST_CODE_START = 1;
    final int PLACE_AUTOCOMPLETE_REQUEST_CODE_END = 2;
    ImageView imgAddAddress;

    ConstraintLayout dynamic;
    RecyclerView rvViaAddress;
    ImageView durationImage,editPickup,editDrop;
    /**
     * start and end are the A and B markers; viaMarker1 to viaMarker3 belong to via rows 0 to 2.
     * Each is removed before being replaced, so one marker at most shows per slot unless the map
     * is cleared.
     */
    Marker start,end,viaMarker1,viaMarker2,viaMarker3;
    /**
     * Coordinates matching the markers above. starting or ending set to null means that end is not
     * chosen yet, and several handlers test both before drawing a route.
     */
    LatLng starting,ending,viaLatLng1,viaLatLng2,viaLatLng3;
    LinearLayout linearHeader;

    TextView txtViaAddress;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The title feature has to be requested before setContentView, or the framework throws
        // because the window content already exists.
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.booking_one);
        // prefs is assigned first because listeners, the continue button and the route parser all
        // read and write booking values through it.
        prefs =PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        rvViaAddress = findViewById(R.id.rvViaAddress);
        linearHeader = findViewById(R.id.linearHeader);
        whenLabel = findViewById(R.id.textView2);
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map stays invisible, with the progress bar showing, until onMapLoaded sets its alpha
        // back to 1.
        mapFragment.getView().setAlpha(0);

        continueButton = findViewById(R.id.continue_booking_one);
        continueButton.setOnClickListener(this);

        mView = findViewById(R.id.rootView);
        pb= findViewById(R.id.pb);

        // Block touches until the map has loaded
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        edit_text_flight_no = findViewById(R.id.edit_text_flight_no);

        // The flight number field starts locked; the duration text watcher unlocks it only when
        // pickup and drop-off or duration both hold text.
        edit_text_flight_no.setFocusableInTouchMode(false);
        edit_text_flight_no.setFocusable(false);
        edit_text_flight_no.setEnabled(false);
        edit_text_flight_no.setCursorVisible(false);

        whenLabel.setOnClickListener(this);

        // The request must exist before gpsChecker, which adds mLocationRequest to the settings
        // check, and the client must be built before it too, since checkLocationSettings takes it.
        createLocationRequest();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        gpsChecker();

        dynamic = findViewById(R.id.dynamic_layout);

        // Not focusable, so a tap reaches onClick and opens the picker or the duration dialog
        // instead of the keyboard; edit_drop makes it focusable again for typed entry.
        dynamic.findViewById(R.id.duration).setFocusable(false);

        switchASAP  = findViewById(R.id.switchASAP);

        imgAddAddress  = findViewById(R.id.imgAddAddress);

        pickup = findViewById(R.id.booking_select_picup);
        // Same idea for pickup: while in map mode a tap goes to the booking_select_picup case and
        // opens the map picker.
        pickup.setFocusable(false);
        duration = findViewById(R.id.duration);

        duration.setOnClickListener(this);
        date_time = findViewById(R.id.btn_select_date_and_time);

        editPickup  = findViewById(R.id.edit_pickup);
        editDrop  = findViewById(R.id.edit_drop);
        pickup.setOnClickListener(this);
        editPickup.setOnClickListener(this);
        // Fills the date field with now plus 30 minutes, so a fresh screen already has a bookable
        // time.
        displayTimeDate();
        date_time.setOnClickListener(this);
        editDrop.setOnClickListener(this);


        date_time.setOnClickListener(this);
        // Runs after switchASAP, duration, pickup, imgAddAddress and continueButton are looked up,
        // since each listener it installs reaches those fields.
        setListener();
        tabs = findViewById(R.id.tabs);
        tabs.addOnTabSelectedListener(this);

        // The adapter gets the wayPoints list itself, so rows added by imgAddAddress and removed
        // by removeMarker change the same list the adapter shows.
        LinearLayoutManagerWrapper mLayoutManager = new LinearLayoutManagerWrapper(this, LinearLayoutManager.VERTICAL, false);
        rvViaAddress.setLayoutManager(mLayoutManager);
        viaAddressAdapter = new ViaAddressAdapter(this, wayPoints);
        rvViaAddress.setAdapter(viaAddressAdapter);

    }

    /**
     * Formats now + 30 minutes as "dd-MM-yyyy HH:mm"; at 23:50 the Calendar rolls to 00:20 of the
     * next day. The continue button later splits this text at its single space into the date part
     * and the time part.
     */
    void displayTimeDate(){
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 30);

        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");

        System.out.println(format.format(calendar.getTime()));
        date_time.setText(format.format(calendar.getTime()));

    }

    void setListener() {

        switchASAP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // isPressed is true only for a user's touch, so setChecked(false) called from the
                // date picker does not run this branch.
                if (buttonView.isPressed())
                {
                    // ASAP on stores "asap" as "Y" and shows the current time with no 30-minute
                    // offset, the one way a time sooner than half an hour is set.
                    if (isChecked) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("asap", "Y");
                        editor.commit();
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
                        date_time.setText(format.format(calendar.getTime()));

                    } else {
                        // ASAP off stores "N" and restores the default of now plus 30 minutes.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("asap", "N");
                        editor.commit();
                        displayTimeDate();
                    }
                }

            }
        });

        // Only edits to the duration field run this check; it reads pickup's text as it stands at
        // that moment.
        duration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both fields are trimmed first, so text of spaces alone counts as empty and keeps
                // the button disabled and grey.
                if(pickup.getText().toString().trim().length() > 0 && duration.getText().toString().trim().length() > 0){
                    continueButton.setTextColor(ContextCompat.getColor(SelectLocation.this,R.color.black));
                    continueButton.setBackgroundColor(ContextCompat.getColor(SelectLocation.this, R.color.colorPrimaryDark));
                    continueButton.setEnabled(true);
                    edit_text_flight_no.setFocusableInTouchMode(true);
                    edit_text_flight_no.setFocusable(true);
                    edit_text_flight_no.setEnabled(true);
                    edit_text_flight_no.setCursorVisible(true);
                }else {
                    continueButton.setEnabled(false);
                    edit_text_flight_no.setFocusableInTouchMode(false);
                    edit_text_flight_no.setFocusable(false);
                    edit_text_flight_no.setEnabled(false);
                    edit_text_flight_no.setCursorVisible(false);
                    continueButton.setTextColor(ContextCompat.getColor(SelectLocation.this,R.color.grey_bg));
                    continueButton.setBackgroundColor(ContextCompat.getColor(SelectLocation.this,R.color.continue_unselect));
                }
            }
        });

        // Each tap appends an empty placeholder row; the row's address is filled later through
        // wayPointsStart and onActivityResult.
        imgAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvViaAddress.setVisibility(View.VISIBLE);
                wayPoints.add("");
                viaAddressAdapter.refreshAdapter(wayPoints);
                // At three rows the add button hides, so this button adds three via rows at most,
                // matching the three via slots and request codes.
                if(wayPoints != null && wayPoints.size() == 3){
                    imgAddAddress.setVisibility(View.GONE);
                }
            }
        });

    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // Tab 0 is the point-to-point mode: the field becomes the drop-off location, the old
        // drop-off is forgotten and the typed-or-map toggle is shown again.
        if (tab.getPosition() == 0)
        {
            EditText duration  = dynamic.findViewById(R.id.duration);

            duration.setHint("Location");
            duration.setText("");
            ending = null;
            editDrop.setVisibility(View.VISIBLE);
            // Constants.IS_DURATION is the flag onClick, onActivityResult and ParserTask read to
            // tell point-to-point from hourly.
            Constants.IS_DURATION = false;
            Constants.isMapdropoff = true;
            duration.setFocusable(false);

        }
        else
        {
            EditText duration  = dynamic.findViewById(R.id.duration);
            duration.setHint("Duration");
            // Text and durationHours are reset together so the field and the saved hours agree on
            // 3 hours.
            duration.setText(durations[0]);
            durationHours = "3";
            editDrop.setVisibility(View.GONE);
            duration.setFocusable(false);
            Constants.isMapdropoff = true;

            Constants.IS_DURATION = true;

            // With both ends set, clear() wipes every marker and the route line, so the A marker
            // alone is put back and the camera recentred on it.
            if(starting != null && ending != null){
                ending = null;
                mMap.clear();
                start = mMap.addMarker(new MarkerOptions().position(starting).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_a)));
                setCamera(starting);
            }else if(ending != null){
                ending = null;
                if(end != null)
                    end.remove();
            }

        }

    }


    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // The map reference is kept so marker, camera and route code can reach it; those calls run
        // without a null check and rely on this having happened.
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setTiltGesturesEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(false);

        // getMapAsync is called from onLocationChanged after mCurrentLocation is set, or with no
        // location when the location permission is refused; the map then keeps its own camera.
        if (!set_from_map && mCurrentLocation != null)
        {
            // Zoom 16 is a street-level view around the device's fix.
            LatLng latLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());

            if (mMap != null)
            {
                mMap.setMyLocationEnabled(true);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            }
        }
        else if (set_from_map)
        {
            Log.v("CCCCC","N");

            if (mMap != null)
            {
                setLocationOnMap(maplati, maplong);
            }
        }

        // The callback undoes the loading state from onCreate: hides the progress bar, lets
        // touches through again and shows the map.
        if (mMap != null)
            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
            {
                @Override
                public void onMapLoaded() {

                    pb.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    mapFragment.getView().setAlpha(1);
                }
            });



    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.duration:
                // In hourly mode this field opens the duration dialog; in point-to-point mode it
                // opens the picker only when drop-off is in map mode, otherwise the tap just edits
                // the text.
                if (!Constants.IS_DURATION) {
                    if (Constants.isMapdropoff) {
                        Intent intent = new Intent(this, FullScreenMapActivity.class);
                        // The picker opens at the last chosen point, 0,0 until anything is picked.
                        intent.putExtra("latitude",maplati);
                        intent.putExtra("longitude",maplong);
                        intent.putExtra("pickUp","Y");
                        startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE_END);
                    }
                    break;

                } else {
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                    dialog.setContentView(R.layout.duration_select);
                    dialog.setTitle("Example Taxi");
                    dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo);

                    Spinner spinner = dialog.findViewById(R.id.duration_spinner);

                    spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, durations));
                    // Preset to the first entry so pressing Done without touching the spinner
                    // still writes a valid duration.
                    resultDuration  = durations[0];
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // durationHours follows every spinner selection, while the field text
                            // changes only when Done is pressed.
                            resultDuration  = durations[i];
                            durationHours = String.valueOf(i + 3);
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });

                    dialog.show();
                    TextView duration_done = dialog.findViewById(R.id.duration_done);
                    duration_done.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            duration.setText(resultDuration);
                            dialog.dismiss();

                        }
                    });
                }
                break;

            case R.id.continue_booking_one:

                // validated marks each empty field in red; nothing is saved and no screen opens
                // until all are filled.
                if (validated()) {
                    // "returnYes" of "Y" means this screen is booking the return leg, so values go
                    // into Constants.bundleReturn and leave the outbound values in prefs
                    // untouched.
                    if (prefs.getString("returnYes", "").equalsIgnoreCase("Y")) {
                        Intent in = new Intent(SelectLocation.this, SelectVehicle.class);
                        Constants.bundleReturn.putString("pickupt", pickup.getText().toString());
                        // Point-to-point sends the drop-off text; hourly sends the hour count, for
                        // example "5".
                        if (!Constants.IS_DURATION) {

                            Constants.bundleReturn.putString("dropofft", duration.getText().toString());
                        } else {

                            Constants.bundleReturn.putString("dropofft", durationHours);


                        }
                        // The date text has the form "dd-MM-yyyy HH:mm", so index 0 of the split
                        // is the date and index 1 the time.
                        Constants.bundleReturn.putString("DATEt",date_time.getText().toString().split(" ")[0]);
                        Constants.bundleReturn.putString("timet",date_time.getText().toString().split(" ")[1]);

                        // Only hourly map bookings store pickup coordinates here; for
                        // point-to-point, putValues in ParserTask stores both ends' coordinates.
                        if (Constants.IS_DURATION && Constants.isMapPickup) {
                            Constants.bundleReturn.putDouble("LATSTARTt", starting.latitude);
                            Constants.bundleReturn.putDouble("LANGSTARTt", starting.longitude);
                        }
                        Constants.bundleReturn.putString("VIA1", viaA1);
                        Constants.bundleReturn.putString("VIA2", viaA2);
                        Constants.bundleReturn.putString("VIA3", viaA3);

                        // Request code 99 makes onActivityResult set the screen up for the return
                        // leg when SelectVehicle finishes with OK.
                        startActivityForResult(in,99);
                        overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);
                    } else {

                        Intent in = new Intent(SelectLocation.this, SelectVehicle.class);
                        SharedPreferences.Editor editor = prefs.edit();

                        editor.putString("pickupt", pickup.getText().toString());

                        if (!Constants.IS_DURATION) {

                            editor.putString("dropofft", duration.getText().toString());
                        } else {
                            editor.putString("dropofft", durationHours);



                        }
                        // Same split as the return branch: the date part goes under "DATEt" and
                        // the time part under "timet".
                        editor.putString("DATEt", date_time.getText().toString().split(" ")[0]);
                        editor.putString("timet", date_time.getText().toString().split(" ")[1]);


                        if (Constants.IS_DURATION && Constants.isMapPickup) {
                            Util.putDouble(editor, "LATSTARTt", starting.latitude);
                            Util.putDouble(editor, "LANGSTARTt", starting.longitude);
                        }
                        editor.putString("VIA1", viaA1);
                        editor.putString("VIA2", viaA2);
                        editor.putString("VIA3", viaA3);

                        // commit writes synchronously, so the values are in prefs before
                        // SelectVehicle starts and reads them.
                        editor.commit();

                        startActivityForResult(in,99);
                        overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);
                    }
                }
                break;
            // Both the date text and the "when" label open the same picker.
            case R.id.btn_select_date_and_time:
            case R.id.textView2:

                // One-minute steps, 24-hour display without AM/PM, and minDateRange of now, so
                // past times cannot be chosen at all.
                new SingleDateAndTimePickerDialog.Builder(this)
                        .minutesStep(1)
                        .title("Picker")
                        .curved()
                        .bottomSheet()
                        .displayAmPm(false)
                        .displayListener(new SingleDateAndTimePickerDialog.DisplayListener() {
                            @Override
                            public void onDisplayed(SingleDateAndTimePicker picker) {
                                // The wheel opens at the current time rather than at whatever the
                                // date field shows.
                                Date curDate = new Date();
                                curDate.setTime(Calendar.getInstance().getTimeInMillis());
                                picker.setDefaultDate(curDate);

                            }
                        })
                        .listener(new SingleDateAndTimePickerDialog.Listener() {
                            @Override
                            public void onDateSelected(Date date) {

                                    // The picked time is compared against now + 30 minutes.
                                    // Anything earlier brings up the call-the-office dialog and
                                    // leaves the text unchanged.
                                    if (date.before(new Date(new Date().getTime() + 30 * 60 * 1000))) {

                                        // The dialog offers two call buttons and a plain OK
                                        // button; each one dismisses it.
                                        final Dialog dialog = new Dialog(SelectLocation.this);

                                        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                                        dialog.setContentView(R.layout.call_office);
                                        dialog.setTitle("Example Taxi");
                                        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo);

                                        final Button done = dialog.findViewById(R.id.call_done);
                                        done.setText("OK");

                                        TextView message  = dialog.findViewById(R.id.dialog_message);
                                        message.setText("For Booking less than 30 minute,Please call us");
                                        final Button call_uk = dialog.findViewById(R.id.call_uk);
                                        final Button call_us = dialog.findViewById(R.id.call_us);

                                        call_uk.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The number is kept in Constants.NUMBER because,
                                                // when CALL_PHONE is not yet granted, the call is
                                                // placed later from onRequestPermissionsResult.
                                                Constants.NUMBER = "+44(0)1632 960 001";
                                                makeCall("+44(0)1632 960 001");
                                                dialog.dismiss();

                                            }
                                        });

                                        call_us.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Constants.NUMBER = "+1 (555)0100123";
                                                makeCall(Constants.NUMBER);
                                                dialog.dismiss();

                                            }
                                        });

                                        ImageView image = dialog.findViewById(R.id.dialog_image);
                                        image.setImageResource(R.drawable.cross);
                                        done.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();
                                            }
                                        });

                                        dialog.show();
                                    } else {

                                        // Clearing ASAP here does not pass the isPressed check, so
                                        // the switch listener does not run: the flag is cleared here.
                                        if (switchASAP.isChecked()) {
                                            switchASAP.setChecked(false);
                                            prefs.edit().putString("asap", "N").commit();
                                        }
                                        // before() is strict, so a pick exactly at now + 30
                                        // minutes passes: at 10:00, 10:30 is accepted and 10:29
                                        // brings up the dialog.
                                        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                                        String selectedDate = format.format(date);
                                        date_time.setText(selectedDate);
                                    }
                                    System.out.println(date);

                            }
                        })
                        .mainColor(getResources().getColor(R.color.colorPrimary))
                        .titleTextColor(getResources().getColor(R.color.colorPrimary))
                        .minDateRange(new Date())
                        .display();
                break;

            case R.id.booking_select_picup:
                // Opens the picker only in map mode; in typed mode the field is focusable and
                // takes keyboard input instead.
                if (Constants.isMapPickup) {
                    Intent intent = new Intent(this, FullScreenMapActivity.class);
                    intent.putExtra("latitude",maplati);
                    intent.putExtra("longitude",maplong);
                    intent.putExtra("pickUp","Y");

                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE_START);
                }
                break;

            case R.id.edit_pickup:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                // Toggles pickup between map picking and typing. Either way the old text is
                // dropped, so a typed address and a picked one never mix.
                if (Constants.isMapPickup) {
                    Constants.isMapPickup = false;
                    editPickup.setImageResource(R.drawable.ic_create_black_24dp);
                    pickup.setFocusableInTouchMode(true);
                    pickup.setFocusable(true);
                    pickup.setText("");
                    // If a route was drawn, the map is cleared and only the B marker put back,
                    // since the pickup is about to change.
                    if(starting != null && ending != null){

                        mMap.clear();
                        end = mMap.addMarker(new MarkerOptions().position(ending).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_b)));
                        setCamera(ending);

                    }
                    // Forgetting the pickup point stops setPath from running until a new one is
                    // chosen, and MILES is reset so no old distance is carried on.
                    starting = null;
                    if(start != null)
                        start.remove();

                    Constants.MILES = 0;
                    imm.showSoftInput(pickup, InputMethodManager.SHOW_IMPLICIT);


                } else {
                    // Back to map mode: the field stops taking focus, the A icon returns and the
                    // keyboard is hidden.
                    Constants.isMapPickup = true;
                    pickup.setFocusable(false);
                    pickup.setText("");
                    editPickup.setImageResource(R.drawable.ic_a);
                    imm.hideSoftInputFromWindow(pickup.getWindowToken(), 0);
                }
                break;

            case R.id.edit_drop:
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                // Only point-to-point mode can toggle drop-off entry; in hourly mode neither
                // branch runs, and editDrop is hidden anyway.
                if ((Constants.isMapdropoff) && !Constants.IS_DURATION) {
                    Constants.isMapdropoff = false;
                    editDrop.setImageResource(R.drawable.ic_create_black_24dp);
                    duration.setFocusableInTouchMode(true);
                    duration.setFocusable(true);
                    duration.setText("");

                    // With a route drawn, clearing leaves only the A marker, which is put back and
                    // centred.
                    if(starting != null && ending != null){

                        mMap.clear();
                        start = mMap.addMarker(new MarkerOptions().position(starting).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_a)));
                        setCamera(starting);
                    }
                    if(end != null)
                        end.remove();

                    // As with pickup, forgetting the drop-off point blocks setPath, and MILES is
                    // reset to 0.
                    ending = null;

                    Constants.MILES =0;

                    inputMethodManager.showSoftInput(duration,InputMethodManager.SHOW_IMPLICIT);


                }
                else
                {
                    // Back to map mode for drop-off: the field takes no focus, its text is cleared
                    // and the B icon returns.
                    if ((!Constants.isMapdropoff) && !Constants.IS_DURATION)
                    {
                        Constants.isMapdropoff = true;
                        duration.setFocusable(false);

                        duration.setText("");
                        editDrop.setImageResource(R.drawable.ic_b);
                        inputMethodManager.hideSoftInputFromWindow(duration.getWindowToken(), 0);
                    }
                }

                break;
        }
    }

    /**
     * Checks every field instead of stopping at the first empty one, so all empty fields turn red
     * at once.
     */
    private boolean validated(){
        boolean condition = true;
        if(pickup.getText().toString().isEmpty()) {
            condition = false;
            pickup.setHintTextColor(Color.RED);
        }
        if(duration.getText().toString().isEmpty()) {
            condition = false;
            duration.setHintTextColor(Color.RED);
        }
        if(date_time.getText().toString().isEmpty()) {
            condition = false;
            date_time.setHintTextColor(Color.RED);
        }
        if(date_time.getText().toString().isEmpty()){
            condition = false;
            date_time.setHintTextColor(Color.RED);
        }
        return condition;
    }

    /**
     * Jumps to the point, then animates to zoom 7 with tilt and bearing 0, a regional view wide
     * enough to show a route's far end.
     */
    private void setCamera(LatLng latLng) {

        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition
                (new CameraPosition(latLng, 7, 0, 0)));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE_START )
        {
            // The pickup result carries the picked latitude, longitude and address text as extras;
            // each coordinate falls back to 0 when absent.
            if (resultCode == RESULT_OK) {
                starting = new LatLng(maplati, maplong);

                if(data != null) {
                    // Once a point is picked, later location fixes no longer recentre the map, and
                    // onMapReady uses maplati and maplong.
                    set_from_map=true;
                    maplati = data.getDoubleExtra("latitude", 0);
                    maplong = data.getDoubleExtra("longitude", 0);
                    String addressLine = data.getStringExtra("addressLine");
                    String placeId = data.getStringExtra("placeId");
                    pickup.setText(addressLine);

                    starting = null;
                    starting = new LatLng(maplati, maplong);
                    // The old A marker goes before the new one is added, so only one pickup marker
                    // shows.
                    if(start != null)
                        start.remove();

                    start = mMap.addMarker(new MarkerOptions().position(starting).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_a)));
                    setCamera(starting);

                    // The route is fetched only when the drop-off is already known; picking the
                    // drop-off later triggers it from the other branch.
                    if(starting != null && ending !=null ){
                        setPath();
                    }

                }
            }
        }

        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE_END)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if(data!=null) {
                    // The drop-off branch mirrors pickup, with the B marker and the ending point.
                    set_from_map=true;

                    maplati = data.getDoubleExtra("latitude", 0);
                    maplong = data.getDoubleExtra("longitude", 0);
                    String addressLine = data.getStringExtra("addressLine");
                    String placeId = data.getStringExtra("placeId");
                    duration.setText(addressLine);
                    ending = null;
                    ending = new LatLng(maplati,maplong);
                    if(end != null)
                        end.remove();

                    end = mMap.addMarker(new MarkerOptions().position(ending).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_b)));
                    setCamera(ending);

                    if(starting != null && ending !=null ){
                            setPath();
                    }

                }

            }
        }
        // Via row 0 comes back on code 18. The address goes into the row's TextView that
        // wayPointsStart kept, and the point is appended to latLngs for drawPath.
        if(requestCode == 18){
            if (resultCode == Activity.RESULT_OK)
            {
                // maplati and maplong also change here, so the next picker opens at this via
                // point.
                maplati = data.getDoubleExtra("latitude", 0);
                maplong = data.getDoubleExtra("longitude", 0);
                viaA1 = data.getStringExtra("addressLine");
                String placeId = data.getStringExtra("placeId");
                txtViaAddress.setText(viaA1);
                viaLatLng1 = null;
                viaLatLng1 = new LatLng(maplati,maplong);
                if(viaMarker1 != null)
                    viaMarker1.remove();

                viaMarker1 = mMap.addMarker(new MarkerOptions().position(viaLatLng1).icon(BitmapDescriptorFactory.fromResource(R.drawable.via_address)));
                setCamera(viaLatLng1);
                latLngs.add(viaLatLng1);
                // The route is redrawn only when both ends exist; getDirectionsUrl then adds this
                // point as a waypoint.
                if(viaLatLng1 != null && starting!= null && ending!= null)
                    setPath();

            }
        }
        // Via row 1 on code 19, handled as row 0 but in slot 2.
        if(requestCode == 19){
            if (resultCode == Activity.RESULT_OK)
            {
                maplati = data.getDoubleExtra("latitude", 0);
                maplong = data.getDoubleExtra("longitude", 0);
                viaA2 = data.getStringExtra("addressLine");
                String placeId = data.getStringExtra("placeId");
                txtViaAddress.setText(viaA2);
                viaLatLng2 = null;
                viaLatLng2 = new LatLng(maplati,maplong);
                if(viaMarker2 != null)
                    viaMarker2.remove();

                viaMarker2 = mMap.addMarker(new MarkerOptions().position(viaLatLng2).icon(BitmapDescriptorFactory.fromResource(R.drawable.via_address)));
                setCamera(viaLatLng2);
                latLngs.add(viaLatLng2);
                if(viaLatLng2 != null && starting!= null && ending!= null)
                    setPath();

            }
        }
        // Via row 2 on code 20, handled as row 0 but in slot 3.
        if(requestCode == 20){
            if (resultCode == Activity.RESULT_OK)
            {
                maplati = data.getDoubleExtra("latitude", 0);
                maplong = data.getDoubleExtra("longitude", 0);
                viaA3 = data.getStringExtra("addressLine");
                String placeId = data.getStringExtra("placeId");
                txtViaAddress.setText(viaA3);
                viaLatLng3 = null;
                viaLatLng3 = new LatLng(maplati,maplong);
                if(viaMarker3 != null)
                    viaMarker3.remove();

                viaMarker3 = mMap.addMarker(new MarkerOptions().position(viaLatLng3).icon(BitmapDescriptorFactory.fromResource(R.drawable.via_address)));
                setCamera(viaLatLng3);
                latLngs.add(viaLatLng3);
                if(viaLatLng3 != null && starting!= null && ending!= null)
                    setPath();
            }
        }
        if(requestCode == 99)
        {
            // Returning OK from SelectVehicle shows the header and refills both fields from the
            // values saved in prefs, swapped for the return leg; its points and markers swap with
            // them and the return route is measured. An hourly hire has no drop-off to swap: its
            // pickup and hours stay.
            if(resultCode == Activity.RESULT_OK)
            {
                linearHeader.setVisibility(View.VISIBLE);
                if (!Constants.IS_DURATION) {
                    pickup.setText(prefs.getString("dropofft",""));
                    duration.setText(prefs.getString("pickupt",""));
                }
                // Swapping starting and ending reverses the route: the old drop-off now carries
                // the A marker and the old pickup B, and setPath measures the reverse trip.
                if(!Constants.IS_DURATION && starting != null && ending != null){
                    LatLng outboundStart = starting;
                    starting = ending;
                    ending = outboundStart;
                    if(start != null)
                        start.remove();
                    if(end != null)
                        end.remove();
                    start = mMap.addMarker(new MarkerOptions().position(starting).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_a)));
                    end = mMap.addMarker(new MarkerOptions().position(ending).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_b)));
                    setPath();
                }
            }
        }
    }

    /**
     * Needs both starting and ending set, since getDirectionsUrl reads their coordinates. The
     * route arrives asynchronously: DownloadTask fetches the JSON and hands it to ParserTask,
     * which draws it on the main thread.
     */
    private void setPath(){
        String url = getDirectionsUrl(starting, ending);

        DownloadTask downloadTask = new DownloadTask();


        // Start downloading json data from Google Directions API
        downloadTask.execute(url);
    }

    /**
     * Opens a date dialog and, once a date is set, the time dialog in setTime. The date field is
     * parsed as "dd-MM-yyyy HH:mm" so the dialog's earliest allowed date is the date already
     * shown; a parse failure leaves it at now.
     */
    private void setDate(){

        Calendar mcurrentDate = Calendar.getInstance(TimeZone.getDefault());
        Calendar presentDate = Calendar.getInstance(TimeZone.getDefault());

        if(date_time.getText().toString().length() > 0){
            String compare = date_time.getText().toString().trim();
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");

            try {
                mcurrentDate.setTime(formatter.parse(compare));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }else{
            mcurrentDate.set(Calendar.YEAR,mcurrentDate.get(Calendar.YEAR));
        }

        DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {

                // The chosen day is stored in Constants.day so setTime can tell whether the
                // booking is for today.
                Constants.year = selectedyear;
                Constants.month = selectedmonth;
                Constants.day = selectedday;

                // DatePicker months count from 0, hence the + 1: day 5 and month index 2 give
                // "05/03/" followed by the year.
                date = String.format("%02d/%02d/%02d", selectedday,
                        selectedmonth + 1, selectedyear);

                Calendar currentDate = Calendar.getInstance();
                currentDate.set(Calendar.HOUR,hour);
                currentDate.set(Calendar.MINUTE,minute);

                Calendar presentDate = Calendar.getInstance();
                presentDate.set(Calendar.MINUTE,presentDate.get(Calendar.MINUTE) + 30);

                setTime();

            }
        },mcurrentDate.get(Calendar.YEAR),mcurrentDate.get(Calendar.MONTH), Constants.day);

        mDatePicker.getDatePicker().setMinDate(mcurrentDate.getTimeInMillis());

        mDatePicker.show();
    }

    /**
     * Opens a 24-hour time dialog whose starting hour is the current hour and whose starting
     * minute is the current minute plus 30.
     */
    private void setTime(){
        Calendar mcurrentTime = Calendar.getInstance();

        mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int newTime;

        int min = (mcurrentTime.get(Calendar.MINUTE) + 30);
        int hours;

        if(min > 59) {
            hours = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            mcurrentTime.set(Calendar.MINUTE, min);
            newTime = mcurrentTime.get(Calendar.MINUTE) + 30;
        }else{
            // Below an hour's end the start time is simply 30 minutes on: at 10:20, min is 50, so
            // the dialog opens at 10:50.
            hours = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            newTime = mcurrentTime.get(Calendar.MINUTE) + 30;

        }

        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(SelectLocation.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {



                // Choosing a time by hand turns ASAP off; setChecked here does not pass the switch
                // listener's isPressed check.
                if (switchASAP.isChecked()) {
                    switchASAP.setChecked(false);
                }
                Calendar currentTime = Calendar.getInstance();
                currentTime.set(Calendar.HOUR,selectedHour);
                currentTime.set(Calendar.MINUTE,selectedMinute);

                Calendar presentTime = Calendar.getInstance();
                presentTime.set(Calendar.MINUTE,presentTime.get(Calendar.MINUTE) + 30);

                Calendar d1 = Calendar.getInstance();

                // The 30-minute rule applies only when the chosen day of the month equals today's;
                // for any other day every time is accepted.
                if(currentTime.compareTo(presentTime) <= 0 && d1.get(Calendar.DAY_OF_MONTH) == Constants.day) {

                    final Dialog dialog = new Dialog(SelectLocation.this);

                    dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                    dialog.setContentView(R.layout.call_office);
                    dialog.setTitle("Example Taxi");
                    dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo);

                    final Button done = dialog.findViewById(R.id.call_done);
                    done.setText("OK");

                    TextView message  = dialog.findViewById(R.id.dialog_message);
                    message.setText("For Booking less than 30 minute,Please call us");
                    final Button call_uk = dialog.findViewById(R.id.call_uk);
                    final Button call_us = dialog.findViewById(R.id.call_us);

                    call_uk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Constants.NUMBER = "+44(0)1632 960 001";
                            makeCall("+44(0)1632 960 001");
                            dialog.dismiss();

                        }
                    });

                    call_us.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Constants.NUMBER = "+1 (555)0100123";
                            makeCall(Constants.NUMBER);
                            dialog.dismiss();

                        }
                    });

                    ImageView image = dialog.findViewById(R.id.dialog_image);
                    image.setImageResource(R.drawable.cross);
                    done.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }else {

                    // Zero-padded to "HH:mm", so 9 and 5 give "09:05", and appended to the date
                    // string from setDate.
                    time = String.format("%02d:%02d", selectedHour, selectedMinute);

                    hour = selectedHour;
                    minute = selectedMinute;

                    date_time.setText(date + " " + time);
                }
            }
        }, hours, newTime, true);// 24 hour time
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();

    }

    /**
     * From API 23 CALL_PHONE is granted at run time, so without it the code only asks, and the
     * call is placed in onRequestPermissionsResult using Constants.NUMBER. Below 23 the permission
     * comes with installation and the call starts at once.
     */
    private void makeCall(String number) {

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if (!checkPermission()) {

                requestPermission();

            }else {
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number)));
            }
        }else {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number)));
        }

    }

    private boolean checkPermission()
    {
        return ( ContextCompat.checkSelfPermission(SelectLocation.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Both branches make the same request with code 1, the case onRequestPermissionsResult handles
     * for calls.
     */
    private void requestPermission()
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(SelectLocation.this, Manifest.permission.CALL_PHONE))
        {
            ActivityCompat.requestPermissions(SelectLocation.this,new String[]{Manifest.permission.CALL_PHONE}, 1);
        }
        else
        {
            ActivityCompat.requestPermissions(SelectLocation.this,new String[]{Manifest.permission.CALL_PHONE}, 1);
        }
    }

    /**
     * Builds the Directions request from the two ends and the via points. Doubles are joined
     * through Java's own number-to-text conversion, which never uses a locale's decimal comma.
     */
    private String getDirectionsUrl(LatLng origin,LatLng dest){
        // Origin of route
        String str_origin = "origin="+origin.latitude+","+origin.longitude;

        // Destination of route
        String str_dest = "destination="+dest.latitude+","+dest.longitude;

        // Sensor disabled
        String sensor = "sensor=false";

        // Each via point is written with the "via:" prefix and joined by "|"; with only slot 1 set
        // the value is "via:10.5,20.25", and with none it is empty.
        StringBuilder stringBuilder = new StringBuilder();
        if(viaLatLng1 != null){
            stringBuilder.append("via:"+viaLatLng1.latitude+","+viaLatLng1.longitude);
        }
        if(viaLatLng2!= null){
            stringBuilder.append("|via:"+viaLatLng2.latitude+","+viaLatLng2.longitude);
        }
        if(viaLatLng3!= null){
            stringBuilder.append("|via:"+viaLatLng3.latitude+","+viaLatLng3.longitude);
        }

        // The waypoints parameter is always added, even with an empty value when no via point is
        // set.
        String wayp = "&waypoints="+stringBuilder.toString();

        // Building the parameters to the web service
        String parameters = str_origin+"&"+str_dest+"&"+sensor;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/"+output+"?"+parameters+"&key="+prefs.getString("key","")+wayp;

        // The API key is left out of the log
        Log.e("DIDIDIID","https://maps.googleapis.com/maps/api/directions/"+output+"?"+parameters+wayp);
        return url;
    }

    /** A method to download json data from url */
    private String downloadUrl(String strUrl) throws IOException {
        // data stays "" unless the whole body has been read, so any failure inside the try returns
        // an empty string.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            // With no charset given, the platform default is used, which on Android is UTF-8.
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb  = new StringBuffer();

            String line = "";
            // Lines are joined without their line breaks; that does not change JSON, whose line
            // breaks are only whitespace.
            while( ( line = br.readLine()) != null){
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        }catch(Exception e){
            Log.e("Error ", e.toString());
        }finally{
            // The stream is closed in finally, so a failed read still releases it.
            if (iStream != null)
                iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /** A class to download data from Google Directions URL */
    private class DownloadTask extends AsyncTask<String, Void, String>{

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {

            // For storing data from web service
            String data = "";

            // Any error from downloadUrl is logged and "" is returned, so onPostExecute always has
            // a string to pass on.
            try{
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            }catch(Exception e){
                Log.e("Error", e.toString());
            }
            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // An empty result still goes to ParserTask: new JSONObject("") throws, routes stays
            // null, and onPostExecute falls back to the straight-line estimate.
            ParserTask parserTask = new ParserTask();

            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);
        }
    }





    /**
     * Encodes text for use in a URL; UTF-8 is supported on every Java platform, so the fallback
     * that returns the input unchanged is not reached in practice.
     */
    String urlEncode (String in) {
        try {
            return URLEncoder.encode(in, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return in;
        }
    }

    /**
     * One entry per via row; the text is a placeholder and the row count is what drives the add
     * button and removeMarker.
     */
    List<String> wayPoints = new ArrayList<>();
    ViaAddressAdapter viaAddressAdapter;
    /**
     * Address text for via slots 1 to 3, "" while a slot is empty, sent on as VIA1 to VIA3.
     */
    String viaA1 = "",viaA2 = "",viaA3 = "";
    /**
     * Via points in the order they were picked, used by drawPath; each pick appends one.
     */
    List<LatLng> latLngs = new ArrayList<>();

    /**
     * Draws the route through the GoogleDirection library rather than the hand-built URL, using
     * the key in prefs, the via points in latLngs and driving mode. A failure is ignored and
     * leaves the map unchanged.
     */
    void drawPath(){

        GoogleDirection.withServerKey(prefs.getString("key",""))
                .from(starting)
                .and(latLngs)
                .to(ending)
                .transportMode("driving")
                .execute(new DirectionCallback() {
                    @Override
                    public void onDirectionSuccess(Direction direction, String rawBody) {
                        int color = Color.RED;
                        // Only an OK reply is drawn, and then only the first route; every leg's
                        // steps become polylines.
                        if(direction.isOK()) {
                            Log.v("rasasa",rawBody+" : "+direction.getGeocodedWaypointList()+" : "+direction.getRouteList());
                            Route route = direction.getRouteList().get(0);
                            int legCount = route.getLegList().size();
                            for (int index = 0; index < legCount; index++) {
                                Leg leg = route.getLegList().get(index);
                                List<Step> stepList = leg.getStepList();
                                ArrayList<PolylineOptions> polylineOptionList = DirectionConverter.createTransitPolyline(SelectLocation.this, stepList, 5, color, 3, Color.BLUE);
                                for (PolylineOptions polylineOption : polylineOptionList) {
                                    mMap.addPolyline(polylineOption);
                                }
                            }
                            setCameraWithCoordinationBounds(route);
                        }
                    }

                    @Override
                    public void onDirectionFailure(Throwable t) {

                    }
                });
    }

    /**
     * Fits the camera to the route's own bounding box with 100 px of padding on each side.
     */
    private void setCameraWithCoordinationBounds(Route route) {
        LatLng southwest = route.getBound().getSouthwestCoordination().getCoordination();
        LatLng northeast = route.getBound().getNortheastCoordination().getCoordination();
        LatLngBounds bounds = new LatLngBounds(southwest, northeast);
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }

    /** A class to parse the Google Directions response in JSON format */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>> > {

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            // Left null when parsing fails, which sends onPostExecute to the straight-line
            // fallback.
            List<List<HashMap<String, String>>> routes = null;

            try{
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                // Starts parsing data
                routes = parser.parse(jObject);
            }catch(Exception e){
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        // Executes in UI thread, after the parsing process
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {

            String estDuration = "";
            String estDistance = "";
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;
            MarkerOptions markerOptions = new MarkerOptions();
            LatLng position=null;
            // Removes the last route's line first, so a redrawn route replaces the old one instead
            // of stacking on it; the list is created on first use.
            if(polylines!=null) {
                for (Polyline line : polylines) {
                    line.remove();
                }
                polylines.clear();
            }
            else
            {
                polylines = new ArrayList<Polyline>();
            }
            try {
                Log.e("Error", "" + (result == null ? 0 : result.size()) + "rraversing route size");

                if (result != null && result.size()>0) {
                    // Traversing through all the routes
                    for (int i = 0; i < result.size(); i++) {
                        points = new ArrayList<LatLng>();
                        lineOptions = new PolylineOptions();

                        // Fetching i-th route
                        List<HashMap<String, String>> path = result.get(i);

                        // Fetching all the points in i-th route
                        for (int j = 0; j < path.size(); j++) {
                            HashMap<String, String> point = path.get(j);

                            // In each parsed path, entry 0 carries the distance text and entry 1
                            // the duration text; only entries from 2 on are coordinates.
                            if (j == 0) {    // Get Estimated distance from the list.
                                estDistance = (String) point.get("distance");
                                continue;
                            } else if (j == 1) { // Get Estimated duration from the list.
                                estDuration = (String) point.get("duration");
                                continue;
                            }

                            double lat = Double.parseDouble(point.get("lat"));
                            double lng = Double.parseDouble(point.get("lng"));
                            LatLng latLng = new LatLng(lat, lng);
                            // The point at index size / 2 anchors the info marker, for example
                            // index 5 in a path of 10 entries, roughly halfway along the line.
                            if(j==path.size()/2)
                                position=latLng;
                            points.add(latLng);
                        }

                        // Adding all the points in the route to LineOptions
                        lineOptions.addAll(points);
                        lineOptions.width(6);
                        lineOptions.color(Color.parseColor("#db3259"));
                    }
                }
                SharedPreferences.Editor prefsEditor = prefs.edit();

                double totalMinute;
                // A parsed route exists: draw it, store both ends' coordinates, and derive hours
                // and miles from the route's own text.
                if (lineOptions != null)
                {
                    polylines.clear();
                    polylines.add(mMap.addPolyline(lineOptions));
                    putValues(prefsEditor);

                    // The marker carries "duration | distance" as its snippet; it is made
                    // invisible below so that only its info window shows.
                    Marker marker = mMap.addMarker(new MarkerOptions().position(position).title("Estimated Route").snippet(estDuration+" | "+estDistance));
                    Constants.hours  = estDuration;

                    String[] distanceParts = estDistance.split(" ");
                    // A short route's distance comes in metres, e.g. "850 m": made km here.
                    if (distanceParts.length > 1 && distanceParts[1].equals("m"))
                        distanceParts[0] = String.valueOf(Double.parseDouble(distanceParts[0].replace(",", "")) / 1000);

                    // Takes the number before the first space, strips thousands separators and
                    // converts km to miles. For example, "1,234 km" gives 1234 / 1.60934 = 766.77,
                    // and "12.5 km" gives 7.77. The value is rounded to two decimals through
                    // String.format (in Locale.US, so a decimal comma never appears) before it is
                    // parsed back.
                    double miles = Double.parseDouble(String.format(Locale.US, "%.2f",(Double.parseDouble(distanceParts[0].replace(",", "")) / 1.60934)));

                    // For a return trip, the hours go under "hoursReturn" instead of "hours", and
                    // the route text and miles into Constants.bundleReturn.
                    if(prefs.getString("returnYes","").equalsIgnoreCase("Y")) {
                        // The return leg keeps its hours under "hoursReturn" and its route text
                        // and miles in the bundle, so the outbound "hours" and "estimatedRoutet"
                        // stay as they were.
                        prefsEditor.putString("hoursReturn", Constants.hours);
                        Constants.bundleReturn.putString("estimatedRoutet", estDuration + " | " + String.format("%.2f", (Double.parseDouble(distanceParts[0].replace(",", "")) / 1.60934)) + " MILES");
                        Constants.bundleReturn.putDouble("MILES", miles);
                    }else {
                        prefsEditor.putString("hours", Constants.hours);
                        // The summary text is formatted with the default locale, for example "25
                        // mins | 7.77 MILES" for a 12.5 km route.
                        prefsEditor.putString("estimatedRoutet", estDuration + " | " + String.format("%.2f", (Double.parseDouble(distanceParts[0].replace(",", "")) / 1.60934)) + " MILES");
                        Constants.MILES = miles;
                    }
                    prefsEditor.commit();
                    // Alpha 0 hides the pin, and an anchor of 0.5, 1 puts the info window's base
                    // at the bottom middle of the marker, right at the route point.
                    marker.setAlpha(0);
                    marker.setInfoWindowAnchor(0.5f, 1);
                    marker.showInfoWindow();

                    String[] durationArray = estDuration.split(" ");

                    // The duration text is split on spaces. "1 hour 25 mins" becomes
                    // ["1","hour","25","mins"], which gives 1*60 + 25 = 85 minutes. "2 hours"
                    // gives 120, and "25 mins" gives 25.
                    if(durationArray.length>2)
                        totalMinute=Double.parseDouble(durationArray[0])*60+Double.parseDouble(durationArray[2]);
                    else if(durationArray.length>1 && durationArray[1].startsWith("hour"))
                        totalMinute=Double.parseDouble(durationArray[0])*60;
                    else
                        totalMinute=Double.parseDouble(durationArray[0]);



                }
                else
                {
                    // No parsed route: the straight-line distance between the two ends, in metres,
                    // stands in. For 16093.4 m the text becomes "10 MILES", rounded to whole
                    // miles.
                    float[] distanceResult = new float[1];
                    Location.distanceBetween(starting.latitude, starting.longitude, ending.latitude, ending.longitude, distanceResult);
                    estDistance = String.format("%.0f MILES",((distanceResult[0]/1000.0f)/1.60934));

                    putValues(prefsEditor);
                    // Minutes are the metres divided by 11 and then by 60, rounded to one decimal
                    // and then up to a whole minute: 16093.4 m gives 24.38, which rounds to 24.4
                    // and then 25.
                    double round = Math.round((distanceResult[0] / 11 / 60.0) * 10) / 10.;
                    double total = Math.ceil(round);
                    String durationText	= Integer.toString((int) total);
                    // A zero distance would give "0", so one minute is the smallest estimate.
                    if(durationText.equals("0")){
                        durationText =  "1";
                    }
                    totalMinute = Double.parseDouble(durationText);
                    long wholeMinutes = (long) totalMinute;
                    // An hour or more is split into hours and minutes: 66 000 m gives 100 minutes,
                    // shown as "1 Hours 40 MINUTES". The local hour does not touch the hour field.
                    if(wholeMinutes >= 60){
                        int hour = (int) (wholeMinutes / 60);
                        int min = (int) (wholeMinutes % 60);
                        durationText = String.format(hour+" Hours ")+String.format(min+"");
                    }
                    durationText +=" MINUTES";

                    // As in the route branch, return-leg text goes to the bundle; this branch
                    // stores neither hours nor MILES.
                    if(prefs.getString("returnYes","").equalsIgnoreCase("Y")) {
                        Constants.bundleReturn.putString("estimatedRoutet", durationText + " | " + estDistance);
                    }else {
                        prefsEditor.putString("estimatedRoutet", durationText + " | " + estDistance);
                    }
                    prefsEditor.commit();

                }

                // The bounds take in both ends and any via points, so the camera shows the whole
                // trip with 50 px of padding.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(starting);
                builder.include(ending);
                if(viaLatLng1 != null)
                    builder.include(viaLatLng1);
                if(viaLatLng2 != null)
                    builder.include(viaLatLng2);
                if(viaLatLng3 != null)
                    builder.include(viaLatLng3);
                builder.include(ending);

                int padding = 50; // offset from edges of the map in pixels
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);

                // Stored as the text of a double, so 85 minutes becomes "85.0".
                Constants.MINUTES =  (totalMinute+"");

                mMap.animateCamera(cu, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });

            }
            catch (Exception e)
            {
                // Any exception, such as a NumberFormatException from an unexpected distance or
                // duration text, skips the rest of this method, including the camera move.
                e.printStackTrace();
            }
        }
    }


    /**
     * Called with a via row's position and its TextView, which is kept for onActivityResult to
     * fill in. Rows 0, 1 and 2 map to request codes 18, 19 and 20; any other position starts
     * nothing.
     */
    public void wayPointsStart(int position, TextView txtViaAddress) {
        this.txtViaAddress = txtViaAddress;
        if(position == 0){
            Intent intent = new Intent(this, FullScreenMapActivity.class);
            intent.putExtra("latitude",maplati);
            intent.putExtra("longitude",maplong);
            intent.putExtra("pickUp","Y");
            startActivityForResult(intent,18);
        }
        if(position == 1){
            Intent intent = new Intent(this, FullScreenMapActivity.class);
            intent.putExtra("latitude",maplati);
            intent.putExtra("longitude",maplong);
            intent.putExtra("pickUp","Y");
            startActivityForResult(intent,19);
        }
        if(position == 2){
            Intent intent = new Intent(this, FullScreenMapActivity.class);
            intent.putExtra("latitude",maplati);
            intent.putExtra("longitude",maplong);
            intent.putExtra("pickUp","Y");
            startActivityForResult(intent,20);
        }
    }

    /**
     * Clears the slot's marker, point and address only when that slot has a marker, then removes
     * the row and redraws the route if both ends are set.
     */
    public void removeMarker(int pos){
        if(pos == 0) {
            if (viaMarker1 != null) {
                viaMarker1.remove();
                viaLatLng1 = null;
                viaA1 = "";
            }
        }
        if(pos == 1) {
            if (viaMarker2 != null) {
                viaMarker2.remove();
                viaLatLng2 = null;
                viaA2 = "";
            }
        }
        if(pos == 2) {
            if (viaMarker3 != null) {
                viaMarker3.remove();
                viaLatLng3 = null;
                viaA3 = "";
            }
        }

        Log.v("posisisiis",pos+"");

        // pos is an int, so List.remove(int) runs and removes by index, not by value; a position
        // outside the list throws IndexOutOfBoundsException.
        wayPoints.remove(pos);
        viaAddressAdapter.notifyItemRemoved(pos);

        Log.v("wayPoints",wayPoints.size()+"");

        // With fewer than three rows left, the add button is shown again.
        if(wayPoints.size() == 3){
            imgAddAddress.setVisibility(View.GONE);
        }else {
                imgAddAddress.setVisibility(View.VISIBLE);
            }

        if(starting != null && ending != null){
            // When the last row goes, every via point and marker is cleared and latLngs emptied,
            // so the redrawn route runs straight from pickup to drop-off.
            if(wayPoints.size() == 0){
                latLngs.clear();
                if(viaMarker1 != null)
                    viaMarker1.remove();
                if(viaMarker2 != null)
                    viaMarker2.remove();
                if(viaMarker3 != null)
                    viaMarker3.remove();
                viaLatLng1 = null;
                viaLatLng2 = null;
                viaLatLng3 = null;
            }
            setPath();
        }
    }

    @Override
    public void onBackPressed() {
        // The reverse slide animation is applied after the activity starts finishing, undoing the
        // transition used on the way in.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left_m, R.anim.slide_in_right_m);
    }

    /**
     * Null until onMapReady runs.
     */
    private GoogleMap mMap;
    /**
     * Turns true on the first picked point and stays true: location fixes are then ignored and
     * onMapReady centres on maplati and maplong.
     */
    private boolean set_from_map=false;
    EditText pickup,duration;
    SupportMapFragment mapFragment;
    /**
     * maplati and maplong hold the most recently picked point, whether pickup, drop-off or via,
     * and are 0 until the first pick.
     */
    double maplati=0,maplong=0,maplatiDrop=0,maplongDrop=0;
    /**
     * Lines of the route drawn by ParserTask, null until its first run.
     */
    List<Polyline> polylines =null;
    SharedPreferences prefs;
    String resultDuration;
    TabLayout tabs;
    Switch switchASAP;

    /**
     * Needs both starting and ending set, since it reads their coordinates. It commits at once,
     * and the caller commits its own edits again later.
     */
    private void putValues(SharedPreferences.Editor prefsEditor){
        Util.putDouble(prefsEditor, "LATSTARTt", starting.latitude);
        Util.putDouble(prefsEditor, "LANGSTARTt", starting.longitude);
        Util.putDouble(prefsEditor, "LATENDt", ending.latitude);
        Util.putDouble(prefsEditor, "LANGENDt", ending.longitude);
        prefsEditor.commit();
    }

    /**
     * A high-accuracy request with updates every 10 s and at most every 5 s; it also describes the
     * settings that gpsChecker checks.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Updates restart here only when the client is connected and mRequestingLocationUpdates is
        // false.
        if (mGoogleApiClient.isConnected() && !mRequestingLocationUpdates) {
            startLocationUpdates();
            Log.d("", "Location update resumed ...");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("", "onStart called...");

        // Connecting is asynchronous; onConnected runs once it succeeds and starts the location
        // updates.
        mGoogleApiClient.connect();

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("", "onStop called ...");
        // Disconnecting in onStop pairs with connect in onStart, so the client is connected only
        // while the activity is visible.
        mGoogleApiClient.disconnect();
        Log.d("", "isConnected ...: " + mGoogleApiClient.isConnected());
    }

    /**
     * Three cases: if a rationale should be shown, a snackbar offers to request or, if already
     * granted, to start updates; if permission is missing, it is requested with
     * REQUEST_CODE_LOCATION; otherwise updates start at once with this activity as listener.
     */
    protected void startLocationUpdates() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(SelectLocation.this, Manifest.permission.ACCESS_FINE_LOCATION)) {


            Snackbar.make(
                    findViewById(android.R.id.content),
                    "Please Grant Permissions",
                    Snackbar.LENGTH_INDEFINITE).setAction(
                    "ENABLE",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if(ActivityCompat.checkSelfPermission(SelectLocation.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                                ActivityCompat.requestPermissions(SelectLocation.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);

                            }else {
                                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, SelectLocation.this);
                                Log.d("", "Location update started ...: ");
                            }
                        }
                    }).show();

        } else if(ActivityCompat.checkSelfPermission(SelectLocation.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(SelectLocation.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);

        }else {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, SelectLocation.this);
            Log.d("", "Location update started ...: ");
        }

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {


        Log.d("Connected", "onConnected - isConnected ...: " + mGoogleApiClient.isConnected());

        // Updates start on each connection while the flag is true, which after onStart means a new
        // fix after each return to the screen.
        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        // Once a point has been picked, a fix neither replaces mCurrentLocation nor reloads the
        // map.
        if (!set_from_map) {

            Log.d("changed", "onLocationChanged...");
            mCurrentLocation = location;
            Log.d("mCurrentLocation", mCurrentLocation.getLatitude() + " : " + mCurrentLocation.getLongitude());


            // getMapAsync is posted to the main thread, where map calls have to run, and
            // onMapReady then centres on this fix.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mapFragment.getMapAsync(SelectLocation.this);

                }
            });
        }
        // Updates stop after any fix, even an ignored one, so each connection asks for one
        // location only.
        stopLocationUpdates();
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        Log.d("Updates", "Location update stopped ...");
    }


    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("Failed", "Connection failed: " + connectionResult.toString());
    }




    /**
     * Checks whether the device's location settings can serve the high-accuracy request;
     * setAlwaysShow asks for the settings dialog to be shown when a change is needed.
     */
    public void gpsChecker(){

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        break;
                    // The user can fix the settings from a system dialog, started with request
                    // code 1000.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult().

                            status.startResolutionForResult(SelectLocation.this, 1000);

                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied and cannot be fixed here.
                        break;

                }
            }


        });

    }


    /**
     * Centres the camera at zoom 16 on the given point; with no map yet the call does nothing.
     */
    public void setLocationOnMap(double latitude, double longitude) {
        LatLng location = new LatLng(latitude, longitude);

        CameraPosition cameraPosition = new CameraPosition.Builder()
                // Sets the center of the map to the location
                .target(location)
                .zoom(16)       // Sets the zoom
                .tilt(0)        // Sets the tilt of the camera to 0 degrees
                .build();       // Creates a CameraPosition from the builder


        if (mMap != null)
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {

        switch (requestCode) {
            // Code 1 is the CALL_PHONE request; once granted, the number saved in Constants.NUMBER
            // is dialled, with a second permission check before the call.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {

                    Intent in = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+Constants.NUMBER));

                    if (checkPermission())
                        startActivity(in);
                }
                break;

            // A grant re-enters startLocationUpdates, which now finds the permission and asks for
            // updates; a denial, or a cancelled request with empty results, goes to the else
            // branch.
            case REQUEST_CODE_LOCATION:
                if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    startLocationUpdates();
                }
                else{
                    Toast.makeText(SelectLocation.this,"Permission was denied or request was cancelled",Toast.LENGTH_SHORT).show();
                    // no fix will come: the map loads without it, which unblocks the screen
                    mapFragment.getMapAsync(SelectLocation.this);
                }

                break;

        }
    }
}
