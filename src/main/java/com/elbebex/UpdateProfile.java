/*
 * An activity screen that loads a customer's stored profile from default SharedPreferences into
 * edit fields and spinners, lets the user change mobile, address, title, currency, dialing prefix,
 * postcode and city, and sends the change to a web service as a GET query. onCreate binds views
 * through initialize, which also reads the saved prefix and currency code; readCodes then fills
 * parallel lists from a raw JSON resource so getIndex can preselect the prefix spinner. The update
 * button runs RequestProfileUpdate, whose background step stores the parsed reply in responseData
 * for onPostExecute to read on the UI thread. Profile values are written back to preferences only
 * when the user confirms the success dialog.
 */
package com.elbebex;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfile extends AppCompatActivity {
    TextInputEditText et_email, tv_username, address, mobile,update_postcode,update_city;
    Spinner gender,currencySpinner,country_prefix;
    Button updateButton;

    /**
     * Value of the type query parameter that selects the profile update operation on the service.
     */
    private final String TYPE ="customer_profile_updated";
    SharedPreferences prefs;
    /**
     * getIndexCountry returns an index into this array and uses it as a currency spinner position,
     * so the order must match the spinner's entries and the 0 = GBP, 1 = EUR, otherwise USD
     * mapping in the click handler.
     */
    String[] countriesCodes = {"UK (GBP)",
            "Europe (EUR)",
            "USD"};
    /**
     * codes and items are parallel lists filled by readCodes: codes holds the "code name" labels
     * shown in the prefix spinner, items the bare code at the same index, so a selected position
     * maps straight back to the prefix to send.
     */
    ArrayList<String> codes = new ArrayList<>();
    ArrayList<String> items = new ArrayList<>();

    /**
     * Both are loaded in initialize and must be set before getIndex and getIndexCountry run;
     * getIndex also rewrites Prefix in place to carry a leading "+".
     */
    String Prefix,cCode;
    /**
     * A stored payment type of "Acct" or "Account", in any case, makes the request send USERNAME
     * instead of the stored email as the username parameter.
     */
    private String payment = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().setTitle("Update Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.update_profile);

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Must run before the setText calls below, which dereference the view fields it assigns.
        initialize();

        payment = prefs.getString("payment", "");
        address.setText(prefs.getString("useradresst", ""));

        tv_username.setText(prefs.getString("USERNAME", ""));
        mobile.setText(prefs.getString("MOBILE_NOt", ""));
        et_email.setText(prefs.getString("usermailt", ""));
        update_postcode.setText(prefs.getString(Constants.POSTCODE, ""));
        update_city.setText(prefs.getString(Constants.CITY, ""));
        // The email field is hidden but its text is still read into the email parameter of the
        // request URL.
        et_email.setVisibility(View.GONE);
        // Both branches disable the username and email fields, so they show their stored values
        // but cannot be edited.
        if(payment.equalsIgnoreCase("Acct") || payment.equalsIgnoreCase("Account")) {

            et_email.setEnabled(false);
            tv_username.setEnabled(false);
        } else {

            tv_username.setEnabled(false);
            et_email.setEnabled(false);
        }
        // Must fill codes and items before the adapter is built and getIndex searches items; if
        // the resource fails to parse, both lists stay short and getIndex falls back to 0.
        readCodes();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                codes);
        country_prefix.setAdapter(adapter);
        Log.e("Error",""+getIndex());
        country_prefix.setSelection(getIndex());
        // A stored currency of "EUR" matches "Europe (EUR)" and selects position 1.
        currencySpinner.setSelection(getIndexCountry());
        // Selects the title whose text exactly equals the saved TITLEt value; with no match the
        // spinner keeps its default, and if several items match, the last one wins.
        for (int i = 0; i < gender.getCount(); i++)
            if (gender.getItemAtPosition(i).toString().equals(prefs.getString("TITLEt", "")))
                gender.setSelection(i);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The position indexes items directly because the adapter was built from the
                    // parallel codes list; with an empty list items.get throws, the catch below
                    // absorbs it, and no request is sent.
                    int selectedPosition = country_prefix.getSelectedItemPosition();
                    final String prefix = items.get(selectedPosition);

                    final String countryCode;
                    if (currencySpinner.getSelectedItemPosition() == 0) {
                        countryCode = "GBP";
                    } else {
                        if (currencySpinner.getSelectedItemPosition() == 1) {
                            countryCode = "EUR";
                        } else {
                            countryCode = "USD";
                        }
                    }
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    // The currency is committed right away, before the request and whatever its
                    // outcome, while the other fields are saved only after a confirmed success.
                    editor.putString("countrycodet", countryCode);
                    editor.commit();
                    // When offline, no request is made and a dialog with the cross image asks the
                    // user to check the connection.
                    if (Constants.isNetworkAvailable(UpdateProfile.this)){

                        // City and postcode are not passed in; the task reads them from the views
                        // when it builds the URL and again when saving.
                        new RequestProfileUpdate(UpdateProfile.this,
                                address.getText().toString().trim(),
                                mobile.getText().toString().trim(),
                                gender.getSelectedItem().toString(),
                                countryCode,
                                prefix).execute();
                    } else {
                        final Dialog dialog = new Dialog(UpdateProfile.this);
                        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                        dialog.setContentView(R.layout.success);
                        dialog.setTitle("City Taxi");
                        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo);

                        Button b = dialog.findViewById(R.id.success_back);
                        b.setText("OK");
                        TextView tv = dialog.findViewById(R.id.dialog_message);
                        tv.setText("Check Internet Connection");
                        ImageView iv = dialog.findViewById(R.id.dialog_image);
                        iv.setImageResource(R.drawable.cross);

                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } catch (Exception e) {
                }
            }
        });
    }
    /**
     * Adds a "+" to the stored prefix if it lacks one and returns the first index in items equal
     * to it after trimming; for example " 44" becomes "+44" and is compared with each entry, and
     * no match returns 0, the first entry.
     */
    private int getIndex() {
        if (!Prefix.startsWith("+")) {
            Prefix = "+" + Prefix.trim();
        }
        for (int i = 0; i < items.size(); i++) {

            if (items.get(i).equals(Prefix.trim())) {
                return i;
            }
        }

        return 0;
    }
    /**
     * Returns the first label containing the stored code by substring, so "USD" gives 2; no match
     * returns 0.
     */
    private int getIndexCountry() {

        for (int i = 0; i < countriesCodes.length; i++) {
            if (countriesCodes[i].contains(cCode)) {
                return i;
            }
        }
        return 0;
    }
    /**
     * Expects an object with a "countries" array whose elements have "code" and "name". Both
     * strings are read before either add happens, so an element missing "name" or "code" throws
     * before any add and the two lists stay the same length. A parse error is only logged, and
     * entries added before it remain.
     */
    private void readCodes() {
        try {
            JSONObject obj = new JSONObject(readFile());
            JSONArray jArray = obj.getJSONArray("countries");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject country = (JSONObject) jArray.get(i);
                codes.add(country.getString("code") + " " + country.getString("name"));
                items.add(country.getString("code"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the raw resource line by line, restoring each newline, and returns the whole text for
     * JSONObject to parse.
     */
    private String readFile() {
        String result = "";
        Scanner in = new Scanner(getResources().openRawResource(R.raw.countries_codes));
        while (in.hasNextLine()) {
            result += in.nextLine() + "\n";
        }
        in.close();
        return result;
    }
    /**
     * Binds all views and loads Prefix and cCode from preferences; onCreate depends on both
     * happening here.
     */
    private void initialize() {

        mobile = findViewById(R.id.update_mobileNo);

        address = findViewById(R.id.update_address);
        et_email = findViewById(R.id.et_email);
        tv_username = findViewById(R.id.tv_username);
        update_city = findViewById(R.id.update_city);
        update_postcode = findViewById(R.id.update_postcode);
        updateButton = findViewById(R.id.update_update_btn);

        gender = findViewById(R.id.update_gender);
        currencySpinner = findViewById(R.id.update_country_code);
        country_prefix = findViewById(R.id.signup_country_prefix);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        Prefix = prefs.getString("COUNTTRY_prefixt", "");
        cCode = prefs.getString("countrycodet", "");
        Log.e("Error",Prefix);
    }

    /**
     * Raw AsyncTask: doInBackground performs the HTTP call and fills responseData, and
     * onPostExecute reads it on the UI thread. The progress dialog opens in onPreExecute and is
     * dismissed at the end of onPostExecute and in the dialog button handlers.
     */
    private class RequestProfileUpdate extends AsyncTask {
        Context context;
        ProgressDialog progressDialog;
        JSONObject responseData;
        String name, address, prefix, gender, countryCode, mobileNumber;

        RequestProfileUpdate(Context context,
                            String address,
                            String mobileNumber,
                            String gender,
                            String countryCode,
                            String prefix) {
            this.context = context;
            this.progressDialog = new ProgressDialog(context);
            this.name = name;
            this.address = address;
            this.prefix = prefix;
            this.gender = gender;
            this.countryCode = countryCode;
            this.mobileNumber = mobileNumber;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                // Success needs RESULT equal to "OK" and a DATA object with msg; if the background
                // step failed, responseData is null and the resulting exception falls into the
                // general catch, which shows the error toast.
                if (responseData.getString("RESULT").equals("OK")) {
                    JSONObject data = (JSONObject) responseData.get("DATA");
            // Success is recognised only by a case-insensitive match on this exact message text;
            // any other message is shown with the cross image and nothing is saved.
            if (data.getString("msg").equalsIgnoreCase("Your profile updated successfully")) {
                final Dialog dialog = new Dialog(UpdateProfile.this);
                dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                dialog.setContentView(R.layout.success);
                dialog.setTitle("City Taxi");
                dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo);

                Button b = dialog.findViewById(R.id.success_back);
                b.setText("Back");
                TextView tv = dialog.findViewById(R.id.dialog_message);
                tv.setText(data.getString("msg"));
                ImageView iv = dialog.findViewById(R.id.dialog_image);

                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Values are persisted only when the user presses Back on the success
                        // dialog: mobile, address, title, currency and prefix come from the task's
                        // fields, while city and postcode are read from the views at that moment.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("MOBILE_NOt", mobileNumber);
                        editor.putString("useradresst", address);
                        editor.putString("TITLEt", gender);
                        editor.putString("countrycodet", countryCode);
                        editor.putString("COUNTTRY_prefixt", prefix);
                        editor.putString(Constants.CITY, update_city.getText().toString());
                        editor.putString(Constants.POSTCODE, update_postcode.getText().toString());
                        Log.e("Error","values putt");
                        editor.commit();
                        // RESULT_OK tells the calling activity that the profile changed before
                        // onBackPressed closes this screen.
                        setResult(RESULT_OK);
                        dialog.cancel();
                        progressDialog.dismiss();
                        onBackPressed();
                    }
                });
                dialog.show();
            } else {
                final Dialog dialog = new Dialog(UpdateProfile.this);
                dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                dialog.setContentView(R.layout.success);
                dialog.setTitle("City Taxi");
                dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo);

                Button b = dialog.findViewById(R.id.success_back);
                b.setText("OK");
                TextView tv = dialog.findViewById(R.id.dialog_message);
                tv.setText(data.getString("msg"));
                ImageView iv = dialog.findViewById(R.id.dialog_image);
                iv.setImageResource(R.drawable.cross);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        progressDialog.dismiss();
                    }
                });
                dialog.show();
            }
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

        // Encodes free-text input for the query string, keeping spaces as %20
        private String encode(String value) throws UnsupportedEncodingException {
            // URLEncoder turns spaces into "+", so replacing "+" with "%20" keeps spaces as %20; a
            // literal "+" in the input is already encoded as %2B before the replace, so it
            // survives.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            StringBuilder builder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            try {
                // Defaults to the stored email; for the account payment types the stored USERNAME
                // is sent instead.
                String usermail = prefs.getString("usermailt", "");
                    if (payment.equalsIgnoreCase("Acct") || payment.equalsIgnoreCase("Account")) {
                        usermail = prefs.getString("USERNAME", "");
                        }

                // Every free-text value goes through encode, except customer_id, which is appended
                // as stored, and office_name, which is fixed. The dialing prefix is sent as
                // countrycode, and the currency code is not part of the query at all.
                String s ="http://taxi-service.example/taxi_app/WebServices/customerapp.php?type="+ TYPE +
                        "&mobile=" + encode(mobileNumber) +"&address="+ encode(address) +
                        "&office_name=" + "ac" + "&title="+ encode(gender) +"&countrycode="+ encode(prefix) +"&username=" + encode(usermail) + "&email=" + encode(et_email.getText().toString()) +
                        "&name=" + encode(prefs.getString("usernamenamet","")) +
                        "&customer_id=" + prefs.getString("customer_id","") +
                        "&post_code="+ encode(update_postcode.getText().toString())+"&city="+ encode(update_city.getText().toString()) +"";
                // Encoded values contain no spaces, so this replace only affects spaces in the
                // unencoded customer_id.
                String url     =s.replace( " ", "%20" );

                Log.e("Error2", url);
                HttpGet httpGet = new HttpGet(url);
                HttpResponse response = client.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                // Only a 200 response is read and parsed; any other status is logged and the
                // method returns null with responseData left unset.
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    reader.close();
                    // A body that is not valid JSON throws here, is caught below, and leaves
                    // responseData null for onPostExecute.
                    responseData = new JSONObject(builder.toString());
                    return builder.toString();
                } else {
                    Log.e("==>", "Failed to download file");
                }
                Log.v("Error2", builder.toString());
            } catch (ClientProtocolException e) {
                Log.e("Error2", e.getLocalizedMessage());
            } catch (IOException e) {
                Log.e("Error2", e.getLocalizedMessage());
            } catch (Exception e) {
                Log.e("Error2", e.getLocalizedMessage());
            } finally {
                // Runs on every path, so the client's connections are released whether the request
                // succeeded, failed or threw.
                client.getConnectionManager().shutdown();
            }
            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it closes the screen with the same
        // transition as the system Back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied right after the activity finishes so the exit uses the custom slide animation.
        overridePendingTransition(R.anim.slide_out_left_m, R.anim.slide_in_right_m);
    }
}
