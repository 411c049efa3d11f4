/*
 * Shows the last screen of a taxi booking and sends the booking to the booking web service.
 * onCreate binds the views, fills in the outbound leg and an optional return leg, and wires up the
 * book button. The outbound data comes from the default SharedPreferences and the return data from
 * the static Constants.bundleReturn. The click picks a path from the fare, the payment type and
 * the stored pay_time: a direct booking, a pay-later booking, the payment screen, or a dialog
 * offering both. Each booking is a GET request built with encodeParam. A successful outbound
 * booking can chain to returnBooking and payLater, which use jobId and the returnYes preference to
 * decide when to show the closing dialog.
 */
package com.elbebex;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elbebex.HelperClasses.Util;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.torbetix.ResponseCard;
import com.torbetix.ResponseError;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HTTP callbacks read fields such as jobId, corporate and payment after the request finishes.
 * Their values at response time therefore decide which step comes next.
 */
public class BookingFinal extends AppCompatActivity {

	private final static String TAG = "BookingFinal";

	TextView time, time_return, pickup, pickup_return, drop, drop_return, estimated, estimated_return, clas, clas_return, type, type_return, durationText, durationText_return, fare_return;
	TextView seats, seats_return, luggage, luggage_return, fare, info, info_return, small_luggage_return, small_luggage;
	ImageView imageFinal, imageFinal_return;
	LinearLayout optional, optional_return, wheelLayout, linearReturnLayout;
	Button book;
	/**
	 * Currency code read from the "countrycodet" preference in onCreate. When Constants.isPayment
	 * is set, the booking methods compare it against "EUR" and "USD" to choose the Currency tag
	 * added to Constants.notes.
	 */
	String code = "";
	GoogleMap mMap;
	ProgressBar mProgressBar;
	Vehicle vehicle;
	LinearLayout route, ll_price, route_return;
	SharedPreferences prefs;
	/**
	 * Request code that onActivityResult matches before it reads any card or error extras.
	 */
	private final int SAVE_CARD = 847;
	/**
	 * Vehicle pictures. They are indexed by the "pos" preference for the outbound leg and by
	 * Constants.IMAGE_INDEX for the return leg, so both values must lie in 0..5 or setValues
	 * throws.
	 */
	final int[] images = new int[]{ R.drawable.saloon, R.drawable.estate,
			R.drawable.seater6, R.drawable.seater8, R.drawable.f,
			R.drawable.d };

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results for other request codes are ignored. In the 10000 and 10001 branches, data must
		// be non-null because an extra is read from it.
		if (requestCode == SAVE_CARD) {
			if (resultCode == 10000) {

				// The card details are copied into fields here; nothing in this method sends them
				// anywhere. The currency falls back to "GBP" when no code is stored.
				ResponseCard responseCard = (ResponseCard) data.getSerializableExtra("com.torbetix.ResponseCard");
				token = responseCard.getToken();
				name = responseCard.getName();
				amount = "10";
				cardIssuer = responseCard.getCardIssuer();
				cardCountryCode = responseCard.getCountryCode();
				Log.e("Error",cardCountryCode);
				currencyCode = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).getString("countrycodet", "GBP");
				Log.e("Error",responseCard.toString());
			} else if (resultCode == 10001) {
				// The 10001 and 10002 branches show the same failure dialog. Only 10001 also reads
				// and logs a ResponseError extra, after the dialog is shown.
				final Dialog dialg = new Dialog(this);
				dialg.requestWindowFeature(Window.FEATURE_LEFT_ICON);
				dialg.setContentView(R.layout.success);
				dialg.setTitle("City Taxis");
				dialg.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo);

				Button back = dialg.findViewById(R.id.success_back);

				back.setText("OK");

				TextView msg = dialg.findViewById(R.id.dialog_message);
				msg.setText("Booking Unsuccessful. Try again or Call office");

				ImageView dialogImage = dialg.findViewById(R.id.dialog_image);
				dialogImage.setImageResource(R.drawable.cross);

				back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialg.dismiss();
					}
				});

				dialg.show();

				ResponseError responseError = (ResponseError) data.getSerializableExtra("com.torbetix.ResponseError");
				Log.e("Error",responseError.getMessage());
			} else if (resultCode == 10002) {
				final Dialog dialg = new Dialog(this);
				dialg.requestWindowFeature(Window.FEATURE_LEFT_ICON);
				dialg.setContentView(R.layout.success);
				dialg.setTitle("City Taxis");
				dialg.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo);

				Button back = dialg.findViewById(R.id.success_back);

				back.setText("OK");

				TextView msg = dialg.findViewById(R.id.dialog_message);
				msg.setText("Booking Unsuccessful. Try again or Call office");

				ImageView dialogImage = dialg.findViewById(R.id.dialog_image);
				dialogImage.setImageResource(R.drawable.cross);

				back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialg.dismiss();
					}
				});

				dialg.show();
			}
		}
	}


	public BookingFinal() {
	}
	LatLng starting, ending;
	/**
	 * Fares of the two legs as parsed from Vehicle.getPrice(). Each stays 0 when its price string
	 * is exactly "0.0", or when setValues returns before reaching it.
	 */
	float price = 0.0f, priceReturn = 0.0f;
	String amount, name, token, currencyCode, cardIssuer, cardCountryCode;
	private String customerId = "";
	/**
	 * Job id from the last successful booking response. returnBooking sends it as job_id to link
	 * the return leg to the outbound one, and payLater sends it to mark that job as paid later.
	 */
	private String jobId = "";
	/**
	 * Sum of both legs, handed to PaymentActivity as the "totalPrice" extra. It is set only when
	 * the outbound price is not "0.0", otherwise it stays 0.
	 */
	float totalPrice=0.0f;
	private String payment="";
	/**
	 * Set by the book button before a booking starts. returnBooking reads it afterwards: true ends
	 * on the thank-you dialog, false calls payLater.
	 */
	boolean corporate=false;
	TextView tv_passengername, txt_flightNumber,txtReferences,txtNotes;
	/**
	 * Returns whole seconds since the epoch for midnight UTC of the given date. Month is
	 * zero-based as in Calendar, so getSeconds(1970, 0, 2) gives 86400. clear() removes the
	 * current time of day so only the date counts.
	 */
	private long getSeconds(int year, int month, int day) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, month, day);

		return c.getTimeInMillis() / 1000;
	}
	/**
	 * Turns any value into one query parameter. String.valueOf makes null into "null" and uses
	 * toString for objects such as Vehicle. Apostrophes are removed, then the text is UTF-8
	 * form-encoded, so "O'Neil Rd" becomes "ONeil+Rd". If encoding throws, the raw text (without
	 * apostrophes) is returned.
	 */
	static String encodeParam(Object value) {
		String text = String.valueOf(value).replace("'", "");
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
	/**
	 * Hour and minute parts left by convertStringHours. They are fields, so a value not
	 * overwritten by a call keeps the one from the previous call.
	 */
	String h="",minute="";
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar is styled before setContentView. Later lookups through findViewById need
		// the booking_final layout set here.
		getSupportActionBar().setTitle("Confirm Booking");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
		setContentView(R.layout.booking_final);

		wheelLayout = findViewById(R.id.wheel_chair_layout);
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		linearReturnLayout = findViewById(R.id.linearReturnLayout);
		ll_price = findViewById(R.id.ll_price);

		tv_passengername= findViewById(R.id.tv_passengername);

		// The wheelchair row is hidden only when both legs say "no"; either leg saying otherwise
		// keeps it visible. Constants.bundleReturn must already be non-null here even when there
		// is no return leg.
		if (prefs.getString("isWheel", "no").equals("no") && Constants.bundleReturn.getString("isWheel", "no").equals("no")) {
			wheelLayout.setVisibility(View.GONE);
		}

		fare = findViewById(R.id.final_fare);
		fare_return = findViewById(R.id.final_fare_return);
		code = prefs.getString("countrycodet", "");
		customerId = prefs.getString("customer_id", "");
		if (code.equals("GBP")) {

		} else if (code.equals("EUR")) {

		}
		// initialize must run before setValues, because setValues writes into the views that
		// initialize binds.
		initialize();
		setValues();

		book = findViewById(R.id.booking_book_btn);
		book.setClickable(true);
		payment = prefs.getString("payment", "");
		// Account payments show no price, matching the booking request, which sends an empty fare
		// for every payment type other than "Card".
		if (payment.equalsIgnoreCase("Acct") || payment.equalsIgnoreCase("Account")) {
			ll_price.setVisibility(View.GONE);
		} else {
			ll_price.setVisibility(View.VISIBLE);
		}
		// When no passenger name was entered, the account name is shown instead in both branches.
		// That value is also stored in the name field.
		String passenger=prefs.getString("pickupsignt","");
		if (passenger.trim().isEmpty()){
			if (payment.equalsIgnoreCase("Acct") || payment.equalsIgnoreCase("Account")) {
				name=prefs.getString("account_name", "");
				passenger=name;
			}else{
				name=prefs.getString("account_name", "");
				passenger=name;
			}
		}


		tv_passengername.setText("Passenger : "+passenger);


		book.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// pay_time is read at click time rather than in onCreate, so the latest stored
				// choice is used.
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				String c = preferences.getString("pay_time", "");
				Log.d(TAG, "onClick: " + c);
				// "Call Office" fares and account payments always book without payment and set
				// corporate. Other payments dispatch on the stored pay_time. A pay_time other than
				// paynow, paylater or payboth makes the button do nothing.
				if (Constants.FARE.equalsIgnoreCase("Call Office") || payment.equalsIgnoreCase("Acct") || payment.equalsIgnoreCase("Account")) {
					corporate=true;
					makeBookingForNoPriceCar((Button) view);
				} else {
					if (c.equalsIgnoreCase("paynow")) {
						// Pay-now creates no booking here; it only opens PaymentActivity with the
						// combined fare of both legs.
						startActivity(new Intent(BookingFinal.this, PaymentActivity.class).putExtra("totalPrice",totalPrice));
					} else if (c.equalsIgnoreCase("paylater")) {
						corporate=false;
						makeBookingForNoPriceCarPayLater((Button) view);
					} else if (c.equalsIgnoreCase("payboth")) {
						corporate=false;
						openPaymentOptions();
					}
				}


			}

		});

	}

	/**
	 * Binds the outbound views and their "_return" counterparts. Views inside the return layout
	 * are bound even when that layout is hidden.
	 */
	private void initialize() {

		time = findViewById(R.id.booking_final_datetime);
		time_return = findViewById(R.id.booking_final_datetime_return);

		pickup = findViewById(R.id.booking_final_pickup);
		pickup_return = findViewById(R.id.booking_final_pickup_return);
		drop = findViewById(R.id.booking_final_dropoff);
		drop_return = findViewById(R.id.booking_final_dropoff_return);
		estimated = findViewById(R.id.booking_final_estimated_route);
		estimated_return = findViewById(R.id.booking_final_estimated_route_return);
		clas = findViewById(R.id.booking_final_vehicle_class);
		clas_return = findViewById(R.id.booking_final_vehicle_class_return);
		type = findViewById(R.id.booking_final_vehicle_type);
		type_return = findViewById(R.id.booking_final_vehicle_type_return);
		seats = findViewById(R.id.booking_final_seats);
		seats_return = findViewById(R.id.booking_final_seats_return);
		luggage = findViewById(R.id.booking_final_luggage);
		luggage_return = findViewById(R.id.booking_final_luggage_return);
		info = findViewById(R.id.booking_final_optional_info);
		info_return = findViewById(R.id.booking_final_optional_info_return);
		imageFinal = findViewById(R.id.imageFinal);
		imageFinal_return = findViewById(R.id.imageFinal_return);
		optional = findViewById(R.id.optionalInfo);
		optional_return = findViewById(R.id.optionalInfo_return);
		route = findViewById(R.id.route_layout);
		route_return = findViewById(R.id.route_layout_return);
		durationText = findViewById(R.id.duration_text);
		durationText_return = findViewById(R.id.duration_text_return);
		mProgressBar = findViewById(R.id.progressBar_booking_final);
		small_luggage = findViewById(R.id.small_luggage);
		small_luggage_return = findViewById(R.id.small_luggage_return);

	}

	private void setValues() {

		// Only the exact value "Y" (any case) shows the return leg. Its details come from
		// Constants.bundleReturn, not from preferences.
		if (prefs.getString("returnYes", "").equalsIgnoreCase("Y")) {
			linearReturnLayout.setVisibility(View.VISIBLE);
			time_return.setText(Constants.bundleReturn.getString("DATEt") + " , " + Constants.bundleReturn.getString("timet"));
			vehicle = (Vehicle) Constants.bundleReturn.getSerializable("selectedVehiclet");
			// A missing return vehicle ends the method here. The outbound fare and details below
			// are then never filled in.
			if (vehicle == null) {
				return;
			}

			if (!vehicle.getPrice().equals("0.0")) {
				priceReturn=Float.parseFloat(vehicle.getPrice());
			}

			pickup_return.setText(Constants.bundleReturn.getString("pickupt"));
			drop_return.setText(Constants.bundleReturn.getString("dropofft"));
			estimated_return.setText(Constants.bundleReturn.getString("estimatedRoutet"));
			imageFinal_return.setImageResource(images[Constants.IMAGE_INDEX]);
			String optionalInfo = Constants.bundleReturn.getString("optionalinfot");

			if (Constants.IS_DURATION) {
				drop_return.setText(Constants.bundleReturn.getString("dropofft") + " Hours");
				durationText_return.setText("Duration");
			}


			if (!Constants.isMapdropoff || !Constants.isMapPickup) {
				route_return.setVisibility(View.GONE);

			}

			if (!TextUtils.isEmpty(optionalInfo)) {
				info_return.setText(Html.fromHtml(optionalInfo).toString().trim());

			}

			clas_return.setText(vehicle.getType());
			type_return.setText(vehicle.getDescription());
			seats_return.setText("max. " + vehicle.getSeats());
			luggage_return.setText("max. " + vehicle.getLuggage());
			small_luggage_return.setText("max. " + vehicle.getSmall_luggage());

		} else {
			linearReturnLayout.setVisibility(View.GONE);
		}

		// The outbound vehicle is stored as JSON in preferences. An empty string makes Gson return
		// null, which leaves the screen unfilled.
		vehicle = new Gson().fromJson(prefs.getString("selectedVehiclet", ""), Vehicle.class);
		if (vehicle == null) {
			return;
		}
		// Example: outbound "12.5" and return "10.0" give totalPrice 22.5, shown as "£ 22.50".
		// This format uses the device's default locale, unlike the request fare, which is
		// formatted with Locale.US.
		if (!vehicle.getPrice().equals("0.0")) {

			Log.d("Tag", "onCreate: " + vehicle.getPrice());
			price=Float.parseFloat(vehicle.getPrice());
			totalPrice=price+priceReturn;

			fare.setText("£ " + String.format("%.2f", totalPrice));
		} else {
			fare.setText("N.A");
		}
		time.setText(prefs.getString("DATEt", "") + " , " + prefs.getString("timet", ""));

		pickup.setText(prefs.getString("pickupt", ""));
		drop.setText(prefs.getString("dropofft", ""));
		estimated.setText(prefs.getString("estimatedRoutet", ""));
		imageFinal.setImageResource(images[prefs.getInt("pos", 0)]);

		String optionalInfo = prefs.getString("optionalinfot", "");

		if (Constants.IS_DURATION) {
			drop.setText(prefs.getString("dropofft", "") + " Hours");
			durationText.setText("Duration");
		}


		// The route row is shown only when both pickup and drop-off were chosen on the map; either
		// flag false hides it.
		if (!Constants.isMapdropoff || !Constants.isMapPickup) {
			route.setVisibility(View.GONE);

		}

		if (!TextUtils.isEmpty(optionalInfo)) {
			// The optional info is stored as HTML. fromHtml strips the markup so plain text is
			// shown.
			info.setText(Html.fromHtml(optionalInfo).toString().trim());

		}

		clas.setText(vehicle.getType());
		type.setText(vehicle.getDescription());
		seats.setText("max. " + vehicle.getSeats());
		luggage.setText("max. " + vehicle.getLuggage());
		small_luggage.setText("max. " + vehicle.getSmall_luggage());


	}

	/**
	 * Every menu item, including the home arrow enabled in onCreate, acts as back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		onBackPressed();
		return true;
	}

	@Override
	public void onBackPressed() {
		// The transition override comes after super.onBackPressed so it applies to the closing
		// animation of this activity.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_out_left_m, R.anim.slide_in_right_m);
	}

	/**
	 * Books the outbound leg with no payment step. It is used for "Call Office" fares and account
	 * payments. Without a connection it returns silently and leaves the button clickable.
	 */
	void makeBookingForNoPriceCar(final Button bookButton) {

		if (Util.checkInternetConnection(this)) {

			// Disabled while the request runs. It is re-enabled when the request fails or the server
			// answers with something other than the success message.
			bookButton.setClickable(false);
			mProgressBar.setVisibility(View.VISIBLE);
			if (Constants.isPayment){

			}
			if (Constants.IS_DURATION) {

				// Constants.notes is static: returnBooking, after an outbound booking, finds the
				// tags there and adds them no second time. The hourly tag ends with a comma. It
				// stays as a separator when a currency follows, e.g. "Booking Type:
				// Hourly,Currency: EUR". On other paths a trailing separator (comma and spaces) is cut.
				Constants.notes += "Booking Type: Hourly,";
			}

				if (Constants.isPayment) {
					if (code.equals("EUR")) {
						Constants.notes +="Currency: EUR";
					} else if (code.equals("USD")) {
						Constants.notes +="Currency: USD";
					} else {
						// drop the trailing separator
						if (!Constants.notes.isEmpty()) {
							Constants.notes = Constants.notes.replaceAll("[,\\s]+$", "");
						}
					}

				} else {
					if (!Constants.notes.isEmpty()) {
						Constants.notes = Constants.notes.replaceAll("[,\\s]+$", "");
					}

				}


			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
			final String URL = "https://taxi.example/taxi_app/WebServices/customerapp.php?";
			String account_name = prefs.getString("account_name", "");
			// name is the passenger sign text, while the request's name parameter carries
			// account_name. Account payments send the stored USERNAME as username; the others send
			// the customer's email.
			String name = prefs.getString("pickupsignt", "");
			String user_name;
			if (payment.equalsIgnoreCase("Acct") || payment.equalsIgnoreCase("Account")) {
				user_name=prefs.getString("USERNAME","");
			}else{
				user_name = prefs.getString("usermailt", "");
			}


			String notes = Constants.notes;
			Vehicle sv = new Gson().fromJson(prefs.getString("selectedVehiclet", ""), Vehicle.class);
			if (sv == null) {
				return;
			}
			// Only card bookings send a fare, formatted with Locale.US to two decimals so the
			// separator is always a dot: "12.5" becomes "12.50". This path reads the vehicle field
			// filled in by setValues, not sv.
			String fare="";
			if (payment.equalsIgnoreCase("Card")){
				fare = String.format(Locale.US, "%.2f", Double.parseDouble(vehicle.getPrice()));
			}

			// The outbound note parameter takes the "notes" preference, not the Constants.notes
			// string edited above; only returnBooking sends Constants.notes. The date is converted
			// from dd-MM-yyyy to dd MMM yyyy, and paymentstatus is always sent empty.
			String URI = URL + "type=customer_makebooking&name=" + encodeParam(account_name) + "&countrycode=" + encodeParam(prefs.getString("countrycodet", "")) + "&mobile_no="
					+ encodeParam(prefs.getString("MOBILE_NOt", "")) + "&office_name=ac&pickup=" + encodeParam(prefs.getString("pickupt", "")) + "&destination="
					+ encodeParam(prefs.getString("dropofft", "")) + "&job_date=" + encodeParam(Util.convertDateFormat(prefs.getString("DATEt", ""), "dd-MM-yyyy", "dd MMM yyyy")) + "&job_time=" + encodeParam(prefs.getString("timet", "")) + "&vehicle_type=" + encodeParam(sv) + "&job_type="+encodeParam(payment) +

					"&note=" + encodeParam(prefs.getString("notes", "")) + "&flight_no=" + encodeParam(prefs.getString("flightt", "")) + "&passenger=" + encodeParam(name) + "&paymentstatus=" + "&mileage=" + encodeParam(Constants.MILES) +
					"&hours=" + encodeParam(prefs.getString("hours", "")) + "&otherref=" + encodeParam(prefs.getString("ref","")) + "&fare=" +encodeParam(fare)+
					"&WChair=" + encodeParam(prefs.getString("isWheel", "no")) + "&VIA1=" + encodeParam(prefs.getString("VIA1","")) + "&VIA2=" + encodeParam(prefs.getString("VIA2", "")) + "&VIA3=" + encodeParam(prefs.getString("VIA3", "")) +
					"&username=" + encodeParam(user_name) + "&email=" + encodeParam(prefs.getString("usermailt", "")) +
					"&luggage=" + encodeParam(prefs.getString("luggage","")) + "&hand_luggage=" + encodeParam(prefs.getString("handluggage","")) + "&num_of_people=" + encodeParam(prefs.getString("noofpeople",""))+
          				"&customer_id="+encodeParam(prefs.getString("customer_id",""))
					;
			URI = URI.replace(" ", "%20").replace("'", "");

			Log.d(TAG, "doInBackground: " + URI);

			AsyncHttpClient client = new AsyncHttpClient();
			// the values are encoded already: the client's own pass would decode them first
			client.setURLEncodingEnabled(false);
			client.get(URI, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();

				}

				@Override
				public void onFinish() {
					super.onFinish();

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					JSONObject result = null;
					try {
						// Success is recognised only by the exact message "Booking Successfully."
						// inside the DATA object. Any other message is treated as a server
						// rejection.
						result = new JSONObject(new String(responseBody));
						Log.d(TAG, "onSuccess: " + result.toString());
						JSONObject jsonObject = (JSONObject) result.get("DATA");
						if (jsonObject.getString("msg").equals("Booking Successfully.")) {
							jobId = "0";
							jobId = jsonObject.getString("job_id");
							// returnYes is read after clearBookingData. A value other than "N",
							// including an empty one, leads on to the return booking, not to the
							// closing dialog.
							Util.clearBookingData(prefs);
							if (prefs.getString("returnYes", "").equalsIgnoreCase("N")) {
								final Dialog dialg = new Dialog(BookingFinal.this);
								dialg.requestWindowFeature(Window.FEATURE_LEFT_ICON);
								dialg.setContentView(R.layout.success);
								dialg.setTitle("City Taxis");
								dialg.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo);

								Button back = dialg.findViewById(R.id.success_back);

								TextView msg = dialg.findViewById(R.id.dialog_message);
								msg.setText("Thank you for your booking, its been recorded into our system for allocation.");

								ImageView dialogImage = dialg.findViewById(R.id.dialog_image);
								dialogImage.setImageResource(R.drawable.checked);
								back.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialg.dismiss();

										Intent intent = new Intent(BookingFinal.this, Home.class);
										// CLEAR_TOP brings an existing Home to the front and
										// closes the activities above it, this screen included.
										intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);
									}
								});
								dialg.show();


							} else {
								if (Util.checkInternetConnection(BookingFinal.this)) {
									returnBooking();
								}
							}
						} else {
							// The whole DATA value is shown as the toast text, so the user sees
							// the server's response object as a string.
							Toast.makeText(BookingFinal.this, result.getString("DATA"), Toast.LENGTH_SHORT).show();
							bookButton.setClickable(true);
							mProgressBar.setVisibility(View.INVISIBLE);

						}

					} catch (JSONException e) {
						e.printStackTrace();
						// A response that is not the expected JSON is handled like a network
						// failure: toast, button enabled again, spinner hidden.
						onFailure(statusCode, headers, responseBody, e);
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Toast.makeText(BookingFinal.this, "Some thing went wrong please try again", Toast.LENGTH_SHORT).show();
					bookButton.setClickable(true);
					mProgressBar.setVisibility(View.INVISIBLE);
				}
			});

		}

	}

	/**
	 * Same request as makeBookingForNoPriceCar, but it is used for card bookings paid in the car.
	 * Every successful booking goes on to payLater, which then decides between the closing dialog
	 * and the return leg.
	 */
	void makeBookingForNoPriceCarPayLater(final Button bookButton) {

		if (Util.checkInternetConnection(this)) {

			bookButton.setClickable(false);
			mProgressBar.setVisibility(View.VISIBLE);
			if (Constants.isPayment){

			}
			if (Constants.IS_DURATION) {

				Constants.notes += "Booking Type: Hourly,";
			}

			if (Constants.isPayment) {
				if (code.equals("EUR")) {
					Constants.notes +="Currency: EUR";
				} else if (code.equals("USD")) {
					Constants.notes +="Currency: USD";
				} else {
					if (!Constants.notes.isEmpty()) {
						Constants.notes = Constants.notes.replaceAll("[,\\s]+$", "");
					}
				}

			} else {
				if (!Constants.notes.isEmpty()) {
					Constants.notes = Constants.notes.replaceAll("[,\\s]+$", "");
				}

			}


			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
			final String URL = "https://taxi.example/taxi_app/WebServices/customerapp.php?";
			String account_name = prefs.getString("account_name", "");
			String name = prefs.getString("pickupsignt", "");
			String user_name;
			if (payment.equalsIgnoreCase("Acct") || payment.equalsIgnoreCase("Account")) {
				user_name=prefs.getString("USERNAME","");
			}else{
				user_name = prefs.getString("usermailt", "");
			}


			Vehicle sv = new Gson().fromJson(prefs.getString("selectedVehiclet", ""), Vehicle.class);
			if (sv == null) {
				return;
			}
			String fare="";
			if (payment.equalsIgnoreCase("Card")){
				// Unlike the direct booking, the card fare here comes from sv, the vehicle just
				// read from preferences.
				fare = String.format(Locale.US, "%.2f", Double.parseDouble(sv.getPrice()));
			}

			String URI = URL + "type=customer_makebooking&name=" + encodeParam(account_name) + "&countrycode=" + encodeParam(prefs.getString("countrycodet", "")) + "&mobile_no="
					+ encodeParam(prefs.getString("MOBILE_NOt", "")) + "&office_name=ac&pickup=" + encodeParam(prefs.getString("pickupt", "")) + "&destination="
					+ encodeParam(prefs.getString("dropofft", "")) + "&job_date=" + encodeParam(Util.convertDateFormat(prefs.getString("DATEt", ""), "dd-MM-yyyy", "dd MMM yyyy")) + "&job_time=" + encodeParam(prefs.getString("timet", "")) + "&vehicle_type=" + encodeParam(sv) + "&job_type="+encodeParam(payment)+

					"&note=" + encodeParam(prefs.getString("notes", "")) + "&flight_no=" + encodeParam(prefs.getString("flightt", "")) + "&passenger=" + encodeParam(name) + "&paymentstatus=" + "&mileage=" + encodeParam(Constants.MILES) +
					"&hours=" + encodeParam(prefs.getString("hours", "")) + "&otherref=" + encodeParam(prefs.getString("ref","")) + "&fare=" +encodeParam(fare)+
					"&WChair=" + encodeParam(prefs.getString("isWheel", "no")) + "&VIA1=" + encodeParam(prefs.getString("VIA1","")) + "&VIA2=" + encodeParam(prefs.getString("VIA2", "")) + "&VIA3=" + encodeParam(prefs.getString("VIA3", "")) +
					"&username=" + encodeParam(user_name) + "&email=" + encodeParam(prefs.getString("usermailt", ""))+
					"&luggage=" + encodeParam(prefs.getString("luggage","")) + "&hand_luggage=" + encodeParam(prefs.getString("handluggage","")) + "&num_of_people=" + encodeParam(prefs.getString("noofpeople",""))+
          				"&customer_id="+encodeParam(prefs.getString("customer_id",""))
					;
			URI = URI.replace(" ", "%20").replace("'", "");

			Log.d(TAG, "doInBackground: " + URI);

			AsyncHttpClient client = new AsyncHttpClient();
			// the values are encoded already: the client's own pass would decode them first
			client.setURLEncodingEnabled(false);
			client.get(URI, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();

				}

				@Override
				public void onFinish() {
					super.onFinish();

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					JSONObject result = null;
					try {
						result = new JSONObject(new String(responseBody));
						Log.d(TAG, "onSuccess: " + result.toString());
						JSONObject jsonObject = (JSONObject) result.get("DATA");
						if (jsonObject.getString("msg").equals("Booking Successfully.")) {
							// There is no dialog or button reset on success. payLater takes over,
							// and the button stays unclickable until the flow leaves this screen.
							jobId = jsonObject.getString("job_id");
							Util.clearBookingData(prefs);
							payLater();
						} else {
							Toast.makeText(BookingFinal.this, result.getString("DATA"), Toast.LENGTH_SHORT).show();
							bookButton.setClickable(true);
							mProgressBar.setVisibility(View.INVISIBLE);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						onFailure(statusCode, headers, responseBody, e);
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Toast.makeText(BookingFinal.this, "Some thing went wrong please try again", Toast.LENGTH_SHORT).show();
					bookButton.setClickable(true);
					mProgressBar.setVisibility(View.INVISIBLE);
				}
			});

		}

	}

	/**
	 * Books the return leg using the details in Constants.bundleReturn and the outbound jobId. It
	 * is called only after the outbound booking, or its pay-later step, has succeeded. It does not
	 * disable or re-enable the book button, which stays as the outbound request left it.
	 */
	void returnBooking() {

		if (Util.checkInternetConnection(this)) {

			mProgressBar.setVisibility(View.VISIBLE);

			if (Constants.isPayment) {

			}
			// The outbound booking has already added its tags to the shared notes: not again.
			if (Constants.IS_DURATION && !Constants.notes.contains("Booking Type: Hourly")) {
				Constants.notes += "Booking Type: Hourly,";
			}

				if (Constants.isPayment && !Constants.notes.contains("Currency: ")) {
					if (code.equals("EUR")) {
						Constants.notes +="Currency: EUR";
					} else if (code.equals("USD")) {
						Constants.notes +="Currency: USD";
					} else {
						if (!Constants.notes.isEmpty()) {
							Constants.notes = Constants.notes.replaceAll("[,\\s]+$", "");
						}
					}

				} else {
					if (!Constants.notes.isEmpty()) {
						Constants.notes = Constants.notes.replaceAll("[,\\s]+$", "");
					}

				}


			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
			final String URL = "https://taxi.example/taxi_app/WebServices/customerapp.php?";
			String account_name = prefs.getString("account_name", "");
			// Passenger, route, date, vias, luggage and mileage come from the return bundle.
			// Account name, contact details and customer id are shared with the outbound leg and
			// come from preferences.
			String name = Constants.bundleReturn.getString("pickupsignt", "");
			String user_name;
			if (payment.equalsIgnoreCase("Acct") || payment.equalsIgnoreCase("Account")) {
				user_name=prefs.getString("USERNAME","");
			}else{
				user_name = prefs.getString("usermailt", "");
			}

			Vehicle sv = (Vehicle) Constants.bundleReturn.getSerializable("selectedVehiclet");
			if (sv == null) {
				return;
			}
			String fare="";
			if (payment.equalsIgnoreCase("Card")){
				fare =String.format(Locale.US, "%.2f", Double.parseDouble(sv.getPrice()));
			}
			// The return leg sends Constants.OtherRef and the shared Constants.notes. The outbound
			// leg sends the "ref" and "notes" preferences instead.
			String OtherRef= Constants.OtherRef;

			String notes = Constants.notes;

			String URI = URL + "type=customer_makebooking&name=" + encodeParam(account_name) + "&countrycode=" + encodeParam(prefs.getString("countrycodet", "")) + "&mobile_no="
					+ encodeParam(prefs.getString("MOBILE_NOt", "")) + "&office_name=ac&pickup=" + encodeParam(Constants.bundleReturn.getString("pickupt")) + "&destination="
					+ encodeParam(Constants.bundleReturn.getString("dropofft")) + "&job_date=" + encodeParam(Util.convertDateFormat(Constants.bundleReturn.getString("DATEt", ""), "dd-MM-yyyy", "dd MMM yyyy")) + "&job_time=" + encodeParam(Constants.bundleReturn.getString("timet", "")) +
					"&vehicle_type=" + encodeParam(sv) + "&job_type=" + encodeParam(payment) +

					"&note=" + encodeParam(notes) + "&flight_no=" + encodeParam(Constants.bundleReturn.getString("flightt"))
					+ "&passenger=" + encodeParam(name) + "&paymentstatus=" + "&mileage=" + encodeParam(Constants.bundleReturn.getDouble("MILES")) + "&hours=" + encodeParam(prefs.getString("hoursReturn", "")) + "&otherref=" + encodeParam(OtherRef) + "&fare=" +encodeParam(fare)+
					"&WChair=" + encodeParam(Constants.bundleReturn.getString("isWheel")) + "&VIA1=" + encodeParam(Constants.bundleReturn.getString("VIA1")) +
					"&VIA2=" + encodeParam(Constants.bundleReturn.getString("VIA2")) +
					"&VIA3=" + encodeParam(Constants.bundleReturn.getString("VIA3")) +
					"&username=" + encodeParam(user_name) + "&email=" + encodeParam(prefs.getString("usermailt", "")) + "&job_id="+encodeParam(jobId)+
					"&luggage=" + encodeParam(Constants.bundleReturn.getString("luggage")) + "&hand_luggage="+encodeParam(Constants.bundleReturn.getString("handluggage")) +
					"&num_of_people="+encodeParam(Constants.bundleReturn.getString("noofpeople"))+"&customer_id="+encodeParam(prefs.getString("customer_id",""))
					;

			URI = URI.replace(" ", "%20").replace("'", "");

			Log.d(TAG, "doInBackground: " + URI);

			AsyncHttpClient client = new AsyncHttpClient();
			// the values are encoded already: the client's own pass would decode them first
			client.setURLEncodingEnabled(false);
			client.get(URI, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();

				}

				@Override
				public void onFinish() {
					super.onFinish();

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					JSONObject result = null;
					try {
						// The spinner is hidden before parsing, so a JSON error does not leave it
						// spinning.
						mProgressBar.setVisibility(View.INVISIBLE);
						result = new JSONObject(new String(responseBody));
						Log.d(TAG, "onSuccess: " + result.toString());
						JSONObject jsonObject = (JSONObject) result.get("DATA");
						if (jsonObject.getString("msg").equals("Booking Successfully.")) {
							SharedPreferences.Editor editor = prefs.edit();
							// Setting returnYes to "N" ends the chain. When payLater runs next, it
							// reads "N" and shows the closing dialog instead of calling
							// returnBooking again. commit writes synchronously, so the new value
							// is in place before payLater is reached.
							editor.putString("returnYes", "N");
							editor.commit();
							jobId=jsonObject.getString("job_id");
							// corporate is true for "Call Office" fares and account payments. Those
							// legs skip pay_later and end on the thank-you dialog. Card flows
							// route through payLater instead.
							if (!corporate){
								payLater();
							}else{
								final Dialog dialg = new Dialog(BookingFinal.this);
								dialg.requestWindowFeature(Window.FEATURE_LEFT_ICON);
								dialg.setContentView(R.layout.success);
								dialg.setTitle("City Taxis");
								dialg.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo);

								Button back = dialg.findViewById(R.id.success_back);

								TextView msg = dialg.findViewById(R.id.dialog_message);
								msg.setText("Thank you for your booking, its been recorded into our system for allocation.");

								ImageView dialogImage = dialg.findViewById(R.id.dialog_image);
								dialogImage.setImageResource(R.drawable.checked);
								back.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialg.dismiss();

										Intent intent = new Intent(BookingFinal.this, Home.class);
										intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);
									}
								});
								dialg.show();

							}
						} else {
							Toast.makeText(BookingFinal.this, result.getString("DATA"), Toast.LENGTH_SHORT).show();
							mProgressBar.setVisibility(View.INVISIBLE);

						}

					} catch (JSONException e) {
						e.printStackTrace();
						onFailure(statusCode, headers, responseBody, e);
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Toast.makeText(BookingFinal.this, "Some thing went wrong please try again", Toast.LENGTH_SHORT).show();
					mProgressBar.setVisibility(View.INVISIBLE);
				}
			});

		}

	}


	/**
	 * Marks jobId as pay-later on the server. Unlike the booking requests, this GET keeps the
	 * client's default URL encoding on top of encodeParam.
	 */
	void payLater() {

		String url = "https://taxi.example/taxi_app/WebServices/customerapp.php?type=pay_later&job_id="+encodeParam(jobId)+"&office_name=ac";
		Log.v("PAPAPA", url);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				mProgressBar.setVisibility(View.INVISIBLE);
				// Only a RESULT of "OK" (any case) moves the flow on. Any other JSON object, and
				// every other success or failure variant, just hides the spinner and logs, with no
				// message to the user.
				if (response.optString("RESULT").equalsIgnoreCase("OK")){
					// Card flow with a return leg: the outbound pay-later finds returnYes not yet
					// "N" and calls returnBooking. That method sets "N" and calls payLater again
					// for the return job, which then arrives here and shows the dialog.
					if (prefs.getString("returnYes", "").equalsIgnoreCase("N")) {
						final Dialog dialg = new Dialog(BookingFinal.this);
						dialg.requestWindowFeature(Window.FEATURE_LEFT_ICON);
						dialg.setContentView(R.layout.success);
						dialg.setTitle("City Taxis");
						dialg.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo);

						Button back = dialg.findViewById(R.id.success_back);

						TextView msg = dialg.findViewById(R.id.dialog_message);
						msg.setText("Thank you for your booking, its added into our system and we will get back to you soon.");

						ImageView dialogImage = dialg.findViewById(R.id.dialog_image);
						dialogImage.setImageResource(R.drawable.checked);
						back.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialg.dismiss();

								Intent intent = new Intent(BookingFinal.this, Home.class);
								intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);
							}
						});
						dialg.show();


					} else {
						if (Util.checkInternetConnection(BookingFinal.this)) {
							returnBooking();
						}
					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				mProgressBar.setVisibility(View.INVISIBLE);
				Log.v("ERRORLOR", response.toString());

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				mProgressBar.setVisibility(View.INVISIBLE);
				Log.v("ERRORLOR", String.valueOf(errorResponse));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				mProgressBar.setVisibility(View.INVISIBLE);
				Log.v("ERRORLOR", String.valueOf(errorResponse));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
				super.onFailure(statusCode, headers, res, throwable);
				mProgressBar.setVisibility(View.INVISIBLE);
				Log.v("ERRORLOR", String.valueOf(res));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String res) {
				super.onSuccess(statusCode, headers, res);
				mProgressBar.setVisibility(View.INVISIBLE);
				Log.v("ERRORLOR", res.toString());

			}
		});


	}

	/**
	 * Offers both choices when pay_time is "payboth". "Pay now" opens the payment screen with the
	 * combined fare. "Pay in car" runs the pay-later booking and passes it the clicked dialog
	 * view.
	 */
	void openPaymentOptions(){

		new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.VERTICAL)
				.setIcon(R.drawable.ic_credit_card_payment)
				.setTopColorRes(R.color.colorPrimaryDark)
				.setButtonsColorRes(R.color.black)
				.setTitle("Payment options")
				.setPositiveButton("Pay now", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(BookingFinal.this, PaymentActivity.class).putExtra("totalPrice",totalPrice));
					}
				})
				.setNegativeButton("Pay in car", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						makeBookingForNoPriceCarPayLater((Button) v);
					}
				})
				.show();
	}


	/**
	 * Splits the text in Constants.hours into hour and minute parts and joins them with a dot,
	 * keeping any spaces. For example, "2 hours 30 mins" splits on "hours" into "2 " and " 30
	 * mins", then on "mins" into " 30 ", giving "2 . 30 ".
	 */
	String convertStringHours(){

		String[] parts;
		if (Constants.hours.contains("hours")) {
			// "hours" is tested first because splitting on "hour" would leave a stray "s" at the
			// start of the minutes part.
			parts = Constants.hours.split("hours");
		}else{
			parts = Constants.hours.split("hour");
		}

		// split drops trailing empty strings, so "2 hours" yields only "2 ". Then minute keeps its
		// earlier value, which is empty until the first call that sets it.
		if (parts!=null&&parts.length>0){
			h = parts[0];

			// no minutes part when the text ends with the hour unit
			String t = parts.length > 1 ? parts[1] : null;
			if (t!=null&&t.length()>0){

				String[] parts1;
				// "mins" is checked before "min" for the same reason, so "5 min" and "5 mins" both
				// give " 5 ".
				if (t.contains("mins")){
					parts1  = t.split("mins");
				}else{
					parts1  = t.split("min");
				}
				if (parts1!=null&&parts1.length>0){
					minute = parts1[0];
				}
			}

		}
		Log.v("asdadadad", h+" : "+minute);

		// The result is always h, a dot and minute, even when both are empty, in which case it is
		// just ".".
		return h+"."+minute;
	}

}
