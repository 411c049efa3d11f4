/*
 * Lists the customer's saved cards from a booking web service, lets the user delete a card or pay
 * with one, and on payment books the ride and then charges the card through the Stripe SDK.
 * onCreate requests the card list and the Stripe publishable key in parallel. sendRequestForData
 * fills data_arr and builds the adapter, and setAdapterClickListeners routes each row's delete and
 * pay buttons. Paying runs makeBooking, then either a Stripe token and a stripe_payment request,
 * or, when the "returnYes" preference is "Y", returnBooking, which books the return leg before
 * charging. If a payment step fails after a job exists, deleteRide cancels the job ids held in
 * jobId and returnJobId.
 */
package com.elbebex;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elbebex.HelperClasses.Card;
import com.elbebex.HelperClasses.Util;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Token;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.elbebex.BookingFinal.encodeParam;

/**
 * Acts as the click listener for the add-card button only; row buttons are handled by the listener
 * set on the adapter.
 */
public class PaymentActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Each request in this class goes to this one endpoint, with a type query parameter choosing
     * the operation and office_name=ac on each.
     */
    private static final String BASE_URL = "https://bookings.example/taxi_app/WebServices/customerapp.php";
    /**
     * Cards in the order the server sent them; adapter positions index straight into this list, so
     * a removal here must be matched by a notify call on the adapter.
     */
    ArrayList<Card> data_arr = new ArrayList<>();
    RecyclerView mRecyclerView_payment;
    ProgressBar mProgressBar;
    FloatingActionButton btn_add_card;
    TextView info_textView;
    ConstraintLayout main_bg;
    final String TAG = "PaymentActivity";
    /**
     * Stays empty until getKey's response arrives; makeBooking and returnBooking build their
     * Stripe client with whatever value it holds at that moment.
     */
    String stripeKey = "";
    /**
     * Set from the outbound booking response in makeBooking; the charge request, returnBooking and
     * deleteRide all read it afterwards.
     */
    String jobId = "";
    /**
     * Set only by returnBooking once the return leg is booked; deleteRide joins it to jobId when
     * the return flag is set.
     */
    String returnJobId = "";
    /**
     * h and minute are filled as a side effect of convertStringHours.
     */
    String h = "";
    String minute = "";
    /**
     * Job type read from the "payment" preference; the values "Acct" and "Account" (any case)
     * switch which stored username is sent with a booking.
     */
    private String payment = "";
    /**
     * Fare passed in the "totalPrice" extra, 0 when absent; the charge sends it times 100, so 25.5
     * becomes 2550.0 in the URL.
     */
    float totalPrice = 0;
    /**
     * Last parsed return-booking response; when the booking message is not the success text, its
     * DATA value is shown in a toast.
     */
    JSONObject bookingData;
    /**
     * Country code preference, compared against "EUR" and "USD" in returnBooking to choose the
     * currency note.
     */
    String code = "";
    /**
     * Default shared preferences, assigned in onCreate; callbacks read job flags and booking
     * fields from it.
     */
    SharedPreferences prefs;
    View v;


    /**
     * Every menu item, including the Up arrow enabled in onCreate, acts as the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before sendRequestForData runs, because its callbacks use the progress
        // bar, the recycler view and the hint text.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        Bundle bundle = getIntent().getExtras();
        // totalPrice keeps its default of 0 when the extra is missing.
        if (bundle != null) {
            if (bundle.containsKey("totalPrice")) {
                totalPrice = bundle.getFloat("totalPrice");
            }
        }

        // Read after prefs is assigned, since payment depends on it.
        payment = prefs.getString("payment", "");


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Payment");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));

        mProgressBar = findViewById(R.id.progress_bar_payment);
        mRecyclerView_payment = findViewById(R.id.recyclerView_payment_fragment);
        btn_add_card = findViewById(R.id.btn_add_card_info);
        btn_add_card.setOnClickListener(this);
        info_textView = findViewById(R.id.text_view_first_add_card);
        main_bg = findViewById(R.id.main_view_payment);

        // The layout manager is set now; the adapter is attached only when the card list response
        // arrives.
        mRecyclerView_payment.setLayoutManager(new LinearLayoutManager(PaymentActivity.this));
        // The card list is requested without a network check, while the key fetch below is skipped
        // offline, leaving stripeKey empty.
        sendRequestForData();
        if (Constants.isNetworkAvailable(PaymentActivity.this)) {
            getKey();
        }


    }

    /**
     * Fetches the payment configuration; only the JSON object success overload stores anything,
     * copying public_key into stripeKey (optString gives an empty string when the key is missing).
     * Array bodies, plain-text bodies and failures just pass to the base handler or are logged,
     * leaving stripeKey as it was.
     */
    void getKey() {
        Log.d("JEJEJEE", "onSuccess:  " + BASE_URL + "?type=payment_type_check&office_name=ac");
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(BASE_URL + "?type=payment_type_check&office_name=ac", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // An empty object is skipped, so stripeKey keeps its earlier value.
                if (response != null && response.length() > 0)
                    stripeKey = response.optString("public_key");
                Log.v("responsesfasfasf", response.toString() + " : " + stripeKey);

            }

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
                Log.v("responseString", responseString);
            }
        });

    }

    /**
     * One listener serves both buttons of a card row and tells them apart by view id; position is
     * the row's adapter position when the click happened and indexes data_arr.
     */
    private void setAdapterClickListeners(final RecyclerAdapterPaymentmethod adapter) {
        adapter.setOnItemClickListener(new OnDeleteCardClickListener() {
            @Override
            public void onClick(final int position, final View v, final View progress_bar) {
                // Deleting posts card_id and cardnumber; while the request runs, onStart hides the
                // delete button and shows the row's spinner, and onFinish reverses that.
                if (v.getId() == R.id.btn_delete_card) {
                    AsyncHttpClient client = new AsyncHttpClient();
                    // the card's details go in the request body, not in the url
                    String url = BASE_URL + "?type=card_delete&office_name=ac";
                    RequestParams params = new RequestParams("card_id", data_arr.get(position).getCard_id(),
                            "cardnumber", data_arr.get(position).getCard_number());
                    Log.d(TAG, "url card_delete card_id=" + data_arr.get(position).getCard_id());
                    client.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            v.setVisibility(View.INVISIBLE);
                            progress_bar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            v.setVisibility(View.VISIBLE);
                            progress_bar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            Log.d(TAG, "onSuccess: " + new String(response));
                            try {
                                JSONObject jsonObject = new JSONObject(new String(response));
                                if (jsonObject.has("message")) {
                                    String message = jsonObject.getString("message");
                                    // Only the exact message "success" removes the card; any other
                                    // message, or a body without "message", leaves the list as it
                                    // is.
                                    if (message.equals("success")) {
                                        Snackbar.make(main_bg, "Card deleted successfully", Snackbar.LENGTH_LONG).show();
                                        // The item leaves data_arr and the empty hint is updated
                                        // before the adapter is told, so the adapter's removal
                                        // matches the list's new size.
                                        data_arr.remove(position);
                                        checkIfCardsAreAddedOrNot();
                                        synchronized (adapter) {
                                            adapter.notifyItemRemoved(position);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                            // Restores the button and spinner and shows the throwable's text in a
                            // Snackbar.
                            v.setVisibility(View.VISIBLE);
                            progress_bar.setVisibility(View.INVISIBLE);
                            Snackbar.make(main_bg, throwable.toString(), Snackbar.LENGTH_LONG).show();
                        }
                    });
                } else if (v.getId() == R.id.btn_payment) {

                    new LovelyStandardDialog(PaymentActivity.this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                            .setIcon(R.drawable.ic_credit_card_payment)
                            .setTopColorRes(R.color.colorSecondary)
                            .setButtonsColorRes(R.color.colorSecondary)
                            .setTitle("Payment")
                            .setMessage("Are you sure you want to proceed? ")
                            .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (Constants.isNetworkAvailable(PaymentActivity.this))
                                        makeBooking(position);
                                }
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .show();


                }


            }
        });
    }

    /**
     * Books the outbound ride with a GET built from stored preferences, then, on success, saves
     * jobId and either hands over to returnBooking for a return trip or tokenises the chosen card
     * and sends the charge. The progress bar shown here is hidden on the charge outcome or when
     * the booking response can't be parsed.
     */
    void makeBooking(final int position) {

        mProgressBar.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        // the values are encoded below: the client's own pass would decode them first
        client.setURLEncodingEnabled(false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String name = prefs.getString("account_name", "");
        String pickupsignt = prefs.getString("pickupsignt", "");
        // Account-type jobs send the "USERNAME" preference; all other job types send
        // "usernamenamet".
        String username = payment.equalsIgnoreCase("Acct") || payment.equalsIgnoreCase("Account") ? prefs.getString("USERNAME", "") : prefs.getString("usernamenamet", "");
        String isPayment = Constants.isPayment ? "yes" : "no";
        Gson gson = new Gson();
        // The selected vehicle is stored as JSON text; the booking URL is only built when it
        // decodes to a non-null Vehicle.
        Vehicle vehicle = gson.fromJson(prefs.getString("selectedVehiclet", ""), Vehicle.class);
        String price = "";
        String url = "";
        if (vehicle != null) {
            // Formats the vehicle price with two decimals under Locale.US so the separator is
            // always a dot: "12.5" becomes "12.50".
            price = String.format(Locale.US, "%.2f", Double.parseDouble(vehicle.getPrice()));

            // Each value passes through encodeParam because client-side encoding is off; the
            // stored date is rewritten from the dd-MM-yyyy pattern to dd MMM yyyy before being
            // encoded.
            url = BASE_URL + "?type=customer_makebooking&name=" + encodeParam(name) + "&countrycode=" + encodeParam(prefs.getString("countrycodet", "")) + "&mobile_no=" + encodeParam(prefs.getString("MOBILE_NOt", "")) +
                    "&office_name=ac&pickup=" + encodeParam(prefs.getString("pickupt", "")) + "&destination=" + encodeParam(prefs.getString("dropofft", "")) +
                    "&job_date=" + encodeParam(Util.convertDateFormat(prefs.getString("DATEt", ""), "dd-MM-yyyy", "dd MMM yyyy")) + "&job_time=" + encodeParam(prefs.getString("timet", ""))
                    + "&vehicle_type=" + encodeParam(vehicle) + "&job_type=" + encodeParam(payment) + "&note=" + encodeParam(prefs.getString("notes", ""))
                    + "&flight_no=" + encodeParam(prefs.getString("flightt", "")) + "&passenger=" + encodeParam(pickupsignt) + "&paymentstatus=" + encodeParam(isPayment) + "&mileage=" + encodeParam(Constants.MILES)
                    + "&hours=" + encodeParam(prefs.getString("hours", "")) + "&otherref=" + encodeParam(prefs.getString("ref", "")) + "&fare=" + encodeParam(price) + "&WChair=" + encodeParam(prefs.getString("isWheel", "no")) + "&VIA1=" + encodeParam(prefs.getString("VIA1", "")) + "&VIA2=" + encodeParam(prefs.getString("VIA2", "")) + "&VIA3=" + encodeParam(prefs.getString("VIA3", "")) + "&username=" + encodeParam(username) + "&email=" + encodeParam(prefs.getString("usermailt", ""))
                    + "&luggage=" + encodeParam(prefs.getString("luggage", "")) + "&hand_luggage=" + encodeParam(prefs.getString("handluggage", "")) + "&num_of_people=" + encodeParam(prefs.getString("noofpeople", "")) + "&customer_id=" + encodeParam(prefs.getString("customer_id", ""));
        }
        Log.d(TAG, "onSuccess:  " + url);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    final JSONObject result = new JSONObject(new String(response));
                    // The response must hold a DATA object with job_id; a missing or mistyped
                    // field throws JSONException, handled by the catch below.
                    JSONObject data = (JSONObject) result.get("DATA");
                    jobId = data.getString("job_id");

                    // For a return trip the charge is deferred: returnBooking books the second leg
                    // and charges both job ids together.
                    if (prefs.getString("returnYes", "").equalsIgnoreCase("Y")) {
                        returnBooking(position);
                    } else {
                        Card cardInfo = data_arr.get(position);
                        // Builds a Stripe card from the stored strings; the expiry month and year
                        // are parsed to integers.
                        com.stripe.android.model.Card card = new com.stripe.android.model.Card(cardInfo.getCard_number(),
                                Integer.valueOf(Integer.parseInt(cardInfo.getExp_month())),
                                Integer.valueOf(Integer.parseInt(cardInfo.getExp_year())), cardInfo.getCvc());
                        // Uses the publishable key fetched by getKey.
                        Stripe stripe = new Stripe(PaymentActivity.this, stripeKey);

                        stripe.createToken(
                                card,
                                new TokenCallback() {
                                    public void onSuccess(Token token) {
                                        // Send token to your server
                                        AsyncHttpClient client2 = new AsyncHttpClient();
                                        Gson gson = new Gson();
                                        Vehicle vehicle = gson.fromJson(prefs.getString("selectedVehiclet", ""), Vehicle.class);
                                        // Converts the fare to hundredths: 19.99 times 100 gives a
                                        // float near 1999, appended in Float text form with a
                                        // decimal point.
                                        float amount = totalPrice * 100;
                                        String finalUrl = BASE_URL + "?type=stripe_payment&amount=" + amount + "&office_name=ac" +
                                                "&job_id=" + jobId + "&stripeToken=" + token.getId() + "&email=" + prefs.getString("usermailt", "") +
                                                "&description=" + jobId;
                                        // Spaces anywhere in the URL, such as in the email, become
                                        // %20.
                                        finalUrl = finalUrl.replaceAll(" ", "%20");
                                        Log.d("StripePayment", "onSuccess: amount=" + amount + " job_id=" + jobId);
                                        client2.get(finalUrl, new AsyncHttpResponseHandler() {

                                            @Override
                                            public void onStart() {
                                                super.onStart();
                                            }

                                            @Override
                                            public void onFinish() {
                                                super.onFinish();

                                            }

                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                                mProgressBar.setVisibility(View.INVISIBLE);
                                                Toast.makeText(PaymentActivity.this, "Congratulations Ride is booked", Toast.LENGTH_SHORT).show();
                                                // CLEAR_TOP makes the system close any activities
                                                // above Home in the back stack and bring Home
                                                // forward.
                                                Intent intent = new Intent(PaymentActivity.this, Home.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                mProgressBar.setVisibility(View.INVISIBLE);
                                                // A failed charge reuses onError, so cancelling the
                                                // unpaid job happens in one place.
                                                onError(new Exception(error));
                                            }
                                        });
                                    }

                                    // Called by the Stripe SDK when tokenising fails and by the
                                    // charge failure above; the outbound job already exists, so it
                                    // is cancelled through deleteRide when the network is
                                    // available.
                                    public void onError(Exception error) {
                                        Toast.makeText(PaymentActivity.this, "Some thing went wrong please try again", Toast.LENGTH_LONG).show();
                                        if (Constants.isNetworkAvailable(PaymentActivity.this)) {
                                            deleteRide();
                                        }
                                        Log.e(TAG, "onError: " + error.toString());
                                    }
                                }
                        );

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure hides the spinner and goes through onFailure so the user
                    // sees the same message as for a network error.
                    mProgressBar.setVisibility(View.INVISIBLE);
                    onFailure(statusCode, headers, response, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                Toast.makeText(PaymentActivity.this, "Some thing went wrong please try again", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "onFailure: ", throwable);
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v == btn_add_card) {
            CollectCardInfoActivity collectCardInfoActivity = new CollectCardInfoActivity(PaymentActivity.this);
            collectCardInfoActivity.show();
            collectCardInfoActivity.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            collectCardInfoActivity.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (CollectCardInfoActivity.cardAdded) {
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(getIntent());
                        overridePendingTransition(0, 0);
                    }
                }
            });
        }
    }


    /**
     * Requests the customer's cards; on success it replaces data_arr and builds a new adapter,
     * then attaches the row listeners. onFinish hides the spinner whatever the outcome, and a
     * failure is otherwise ignored.
     */
    private void sendRequestForData() {
        AsyncHttpClient client = new AsyncHttpClient();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String customer_id = prefs.getString("customer_id", "");
        String url = BASE_URL + "?type=card_list&customer_id=" + customer_id + "&office_name=ac";
        Log.d(TAG, "url: " + url);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();


            }

            @Override
            public void onFinish() {
                super.onFinish();
                mProgressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The card list holds card numbers and CVCs, so only its size is logged
                Log.d("asvfasfasf", "card list response length: " + response.length);
                try {
                    JSONObject object = new JSONObject(new String(response));
                    // Clearing first keeps a repeated load from duplicating cards.
                    data_arr.clear();
                    // A response without DATA leaves the list empty and sets no adapter, so
                    // earlier rows stay on screen.
                    if (object.has("DATA")) {
                        JSONArray array = object.getJSONArray("DATA");
                        // Each entry must have all six keys; a missing one throws, ending the loop
                        // with the cards read so far kept in data_arr but no adapter attached.
                        for (int i = 0; i < array.length(); i++) {
                            Card card_item = new Card();
                            card_item.setCard_id(array.getJSONObject(i).getString("card_id"));
                            card_item.setCard_number(array.getJSONObject(i).getString("cardnumber"));
                            card_item.setExp_month(array.getJSONObject(i).getString("exp_month"));
                            card_item.setExp_year(array.getJSONObject(i).getString("exp_year"));
                            card_item.setCvc(array.getJSONObject(i).getString("cvc"));
                            card_item.setCard_type(array.getJSONObject(i).getString("cardtype"));
                            data_arr.add(card_item);
                        }
                        // The empty hint is updated before the adapter is attached.
                        checkIfCardsAreAddedOrNot();
                        RecyclerAdapterPaymentmethod adapter = new RecyclerAdapterPaymentmethod(data_arr, getApplicationContext());
                        mRecyclerView_payment.setAdapter(adapter);
                        // Listeners are wired per adapter, since each load creates a new one.
                        setAdapterClickListeners(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Error: " + e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {

            }
        });

    }

    /**
     * Shows the "add a card" hint when no cards are held; INVISIBLE hides it while keeping its
     * layout space.
     */
    private void checkIfCardsAreAddedOrNot() {
        if (data_arr.size() <= 0) {
            info_textView.setVisibility(View.VISIBLE);
        } else {
            info_textView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Cancels booked jobs after a payment failure: with the return flag set it sends both ids
     * comma-joined, for example job ids 101 and 102 give "101,102", otherwise only jobId. On
     * success the activity finishes; a failure is ignored.
     */
    private void deleteRide() {
        AsyncHttpClient client = new AsyncHttpClient();
        String jobids = jobId + "," + returnJobId;
        String url;
        if (prefs.getString("returnYes", "").equalsIgnoreCase("Y")) {
            url = BASE_URL + "?type=delete_job&job_id=" + jobids + "&office_name=ac";
        }else{
            url = BASE_URL + "?type=delete_job&job_id=" + jobId + "&office_name=ac";
        }
        Log.d(TAG, "url: " + url);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.d("asvfasfasf", new String(response));
                // Closing the screen returns the user to the previous activity once the jobs are
                // cancelled.
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {

            }
        });
    }

    /**
     * Splits the duration text into hours and minutes and joins them with a dot, keeping
     * surrounding spaces: "2 hours 30 mins" splits to "2 " and " 30 mins", then " 30 ", so the
     * result is "2 . 30 ". The parts are also stored in h and minute.
     */
    String convertStringHours() {
        String[] paresedHours;
        // "hours" is tested first because splitting on "hour" would leave the "s" in the minute
        // part, giving "s 30 mins".
        if (Constants.hours.contains("hours"))
            paresedHours = Constants.hours.split("hours");
        else
            paresedHours = Constants.hours.split("hour");
        if (paresedHours != null && paresedHours.length > 0) {
            h = paresedHours[0];
            String min = paresedHours[1];
            if (min != null && min.length() > 0) {
                String[] parsedmin;
                // Same reason as for hours: "mins" is tried before "min" so no stray "s" remains.
                if (min.contains("mins"))
                    parsedmin = min.split("mins");
                else
                    parsedmin = min.split("min");

                if (parsedmin != null && parsedmin.length > 0)
                    minute = parsedmin[0];
            }
        }
        Log.v("asdadadad", h + " : " + minute);
        return h + "." + minute;
    }

    /**
     * Books the return leg from Constants.bundleReturn, sending the outbound jobId with it, and on
     * success charges both legs in one stripe_payment call. It needs jobId from makeBooking first;
     * if the booking request fails, the outbound job is cancelled.
     */
    void returnBooking(final int cardInfoPosition) {


        code = prefs.getString("countrycodet", "");
        if (Util.checkInternetConnection(PaymentActivity.this)) {
            mProgressBar.setVisibility(View.VISIBLE);
            String isPayment = Constants.isPayment ? "yes" : "no";
            // Notes live in Constants.notes, so each call appends to whatever text is already
            // there.
            if (Constants.IS_DURATION)
                Constants.notes += "Booking Type: Hourly,";
            // When paying, a EUR or USD code appends the currency after the booking type, for
            // example "Booking Type: Hourly,Currency: EUR"; with any other code, or when not
            // paying, trailing commas and spaces are stripped, so "Booking Type: Hourly," becomes
            // "Booking Type: Hourly".
            if (Constants.isPayment) {
                if (code.equals("EUR"))
                    Constants.notes += "Currency: EUR";
                else if (code.equals("USD"))
                    Constants.notes += "Currency: USD";
                else if (!Constants.notes.isEmpty())
                    Constants.notes = Constants.notes.replaceAll("[,\\s]+$", "");
            } else if (!Constants.notes.isEmpty())
                Constants.notes = Constants.notes.replaceAll("[,\\s]+$", "");

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            String name = prefs.getString("account_name", "");
            // The passenger name comes from the return bundle when the return flag is "Y",
            // otherwise from the outbound preference.
            String passengername = prefs.getString("returnYes", "").equalsIgnoreCase("Y") ? Constants.bundleReturn.getString("pickupsignt") : prefs.getString("pickupsignt", "");
            String username = payment.equalsIgnoreCase("Acct") || payment.equalsIgnoreCase("Account") ? prefs.getString("USERNAME", "") : prefs.getString("usernamenamet", "");
            String isPaymentPaid = Constants.isPayment ? "yes" : "no";
            Vehicle vehicle;
            // The return vehicle is stored as a Serializable in the bundle; without one the method
            // returns before any request is sent.
            vehicle = (Vehicle) Constants.bundleReturn.getSerializable("selectedVehiclet");
            if (vehicle == null)
                return;

            double dprice = Double.parseDouble(vehicle.getPrice());
            // Same two-decimal, dot-separated price formatting as the outbound booking.
            String price = String.format(Locale.US, "%.2f", dprice);
            String note = Constants.notes;
            String url = BASE_URL + "?type=customer_makebooking&name=" + encodeParam(name) + "&countrycode=" + encodeParam(prefs.getString("countrycodet", "")) + "&mobile_no=" + encodeParam(prefs.getString("MOBILE_NOt", "")) +
                    "&office_name=ac&pickup=" + encodeParam(Constants.bundleReturn.getString("pickupt")) + "&destination=" + encodeParam(Constants.bundleReturn.getString("dropofft")) +
                    "&job_date=" + encodeParam(Util.convertDateFormat(Constants.bundleReturn.getString("DATEt", ""), "dd-MM-yyyy", "dd MMM yyyy")) + "&job_time=" + encodeParam(Constants.bundleReturn.getString("timet", ""))
                    + "&vehicle_type=" + encodeParam(vehicle) + "&job_type=" + encodeParam(payment) + "&note=" + encodeParam(note)
                    + "&flight_no=" + encodeParam(Constants.bundleReturn.getString("flightt")) + "&passenger=" + encodeParam(passengername) + "&paymentstatus=" + encodeParam(isPayment) + "&mileage=" + encodeParam(Constants.bundleReturn.getDouble("MILES"))
                    + "&hours=" + encodeParam(prefs.getString("hoursReturn", "")) + "&otherref=" + encodeParam(Constants.OtherRef) + "&fare=" + encodeParam(price) + "&WChair=" + encodeParam(Constants.bundleReturn.getString("isWheel")) + "&VIA1=" + encodeParam(Constants.bundleReturn.getString("VIA1")) + "&VIA2=" + encodeParam(Constants.bundleReturn.getString("VIA2")) + "&VIA3=" + encodeParam(Constants.bundleReturn.getString("VIA3")) + "&username=" + encodeParam(username) + "&email=" + encodeParam(prefs.getString("usermailt", ""))
                    + "&job_id=" + encodeParam(jobId) + "&luggage=" + encodeParam(Constants.bundleReturn.getString("luggage")) + "&hand_luggage=" + encodeParam(Constants.bundleReturn.getString("handluggage")) + "&num_of_people=" + encodeParam(Constants.bundleReturn.getString("noofpeople")) + "&customer_id=" + encodeParam(prefs.getString("customer_id", ""));
            // After the URL is built, spaces become %20 and apostrophes are removed; with client
            // encoding off, these are the only changes made to the encoded values.
            url = url.replace(" ", "%20");
            url = url.replace("'", "");
            Log.d("BookingFinal", "doInBackground: " + url);
            AsyncHttpClient client = new AsyncHttpClient();
            client.setURLEncodingEnabled(false);
            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        bookingData = new JSONObject(new String(response));
                        Log.d(TAG, "onSuccess: " + bookingData.toString());
                        JSONObject object = (JSONObject) bookingData.get("DATA");
                        // Only this exact message counts as booked; any other is shown to the user
                        // from DATA.
                        if (object.getString("msg").equals("Booking Successfully.")) {
                            mProgressBar.setVisibility(View.INVISIBLE);
                            // Stored before charging, so deleteRide can cancel both legs if
                            // tokenising or charging fails.
                            returnJobId = object.getString("job_id");
                            Card cardInfo = data_arr.get(cardInfoPosition);
                            com.stripe.android.model.Card card = new com.stripe.android.model.Card(cardInfo.getCard_number(),
                                    Integer.valueOf(Integer.parseInt(cardInfo.getExp_month())),
                                    Integer.valueOf(Integer.parseInt(cardInfo.getExp_year())), cardInfo.getCvc());
                            Stripe stripe = new Stripe(PaymentActivity.this, stripeKey);

                            stripe.createToken(
                                    card,
                                    new TokenCallback() {
                                        public void onSuccess(Token token) {
                                            // Send token to your server
                                            AsyncHttpClient client2 = new AsyncHttpClient();
                                            Gson gson = new Gson();
                                            Vehicle vehicle = gson.fromJson(prefs.getString("selectedVehiclet", ""), Vehicle.class);
                                            float amount = totalPrice * 100;
                                            // Both job ids go in one charge for the full
                                            // totalPrice, while the description carries only the
                                            // outbound id.
                                            String jobids = jobId + "," + returnJobId;
                                            String finalUrl = BASE_URL + "?type=stripe_payment&amount=" + amount + "&office_name=ac" +
                                                    "&job_id=" + jobids + "&stripeToken=" + token.getId() + "&email=" + prefs.getString("usermailt", "") +
                                                    "&description=" + jobId;
                                            finalUrl = finalUrl.replaceAll(" ", "%20");
                                            Log.d("StripePayment", "onSuccess: amount=" + amount + " job_id=" + jobids);
                                            client2.get(finalUrl, new AsyncHttpResponseHandler() {

                                                @Override
                                                public void onStart() {
                                                    super.onStart();
                                                }

                                                @Override
                                                public void onFinish() {
                                                    super.onFinish();

                                                }

                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                                    mProgressBar.setVisibility(View.INVISIBLE);
                                                    SharedPreferences.Editor editor = prefs.edit();
                                                    // Resets the return flag so a later booking isn't
                                                    // treated as a return trip; commit writes it
                                                    // synchronously before leaving the screen.
                                                    editor.putString("returnYes", "N");
                                                    editor.commit();
                                                    Toast.makeText(PaymentActivity.this, "Congratulations Ride is booked", Toast.LENGTH_SHORT).show();
                                                    Intent intent = new Intent(PaymentActivity.this, Home.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                    overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);
                                                }

                                                @Override
                                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                    mProgressBar.setVisibility(View.INVISIBLE);
                                                    onError(new Exception(error));
                                                }
                                            });
                                        }

                                        // Tokenising or charge failure: both legs are booked but
                                        // unpaid, so deleteRide cancels them together when the
                                        // network is available.
                                        public void onError(Exception error) {
                                            Toast.makeText(PaymentActivity.this, "Some thing went wrong please try again", Toast.LENGTH_LONG).show();
                                            if (Constants.isNetworkAvailable(PaymentActivity.this)) {
                                                deleteRide();
                                            }
                                            Log.e(TAG, "onError: " + error.toString());
                                        }
                                    }
                            );


                        } else {
                            Toast.makeText(PaymentActivity.this, bookingData.getString("DATA"), Toast.LENGTH_SHORT).show();
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                    // the outbound leg is booked but unpaid: it is cancelled
                    mProgressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(PaymentActivity.this, "Some thing went wrong please try again", Toast.LENGTH_LONG).show();
                    if (Constants.isNetworkAvailable(PaymentActivity.this)) {
                        deleteRide();
                    }
                }
            });
        }
    }


}
