/*
 * Signs a customer in against a web service and stores the returned profile in the default shared
 * preferences. onCreate wires the buttons to onClick, asks for coarse location permission and
 * refills the form when remember-me was saved. The login button starts a RequestLogin task: its
 * background step posts the credentials and parses the reply into its loginData field. Its
 * UI-thread step then reads that field to save the profile and leave, or to show an error. The
 * remember-me flag, username and password keys written on success are the same ones onCreate reads
 * on the next launch.
 */
package com.elbebex;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * both sides must use the same value.
     */
    private static final int REQUEST_PERMISSION_LOCATION = 255;
    CheckBox checkBoxRememberMe;
    LinearLayout main_view;
    Button login, signup;
    TextView forgot;
    EditText username, password;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Sent as the type query parameter of every login request.
     */
    private final String TYPE = "customer_login";
    private static final String TAG = "Login";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Login");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
        // Read before the layout is set; these same default preferences are written by
        // RequestLogin on success.
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        setContentView(R.layout.login);
        // Asked once per creation; the form works whatever the user answers.
        locationPermission();
        checkBoxRememberMe = findViewById(R.id.checkBoxRememberMe);
        login = findViewById(R.id.login_login_btn);
        forgot = findViewById(R.id.login_forgot);
        signup = findViewById(R.id.login_signup_btn);
        username = findViewById(R.id.login_username);
        password = findViewById(R.id.login_password);
        main_view = findViewById(R.id.main_view_login);
        login.setOnClickListener(this);
        signup.setOnClickListener(this);
        forgot.setOnClickListener(this);
            /*
            * get saved data
            * */
        String isSaved = prefs.getString("saveLogin", "");
        if (isSaved.equalsIgnoreCase("Y")) {
            username.setText(prefs.getString("username", ""));
            password.setText(prefs.getString("password", ""));
            checkBoxRememberMe.setChecked(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Nothing follows from either outcome: the grant branch is empty and other request codes
        // fall through.
        switch (requestCode) {
            case REQUEST_PERMISSION_LOCATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // successfully granted

                }
            }
        }

    private void locationPermission() {
        // The request is made only on API 23 and above, where the activity's requestPermissions
        // exists; below that nothing is asked.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                            REQUEST_PERMISSION_LOCATION);
        }
    }

    /*back arrow*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so the menu event is consumed here; the home arrow goes
        // through onBackPressed to get the fade.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Bungee.fade runs after super.onBackPressed, so the activity has already begun closing
        // when it is called.
        super.onBackPressed();
        Bungee.fade(Login.this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_forgot:
                startActivity(new Intent(Login.this, Forgot.class));
                overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);
                break;
            case R.id.login_signup_btn:
                startActivity(new Intent(Login.this, Signup.class));
                overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);
                break;
            case R.id.login_login_btn:
                // Connectivity is checked first; a task starts only with a network and a non-blank
                // trimmed username. The password may be empty and is sent trimmed.
                if (Constants.isNetworkAvailable(Login.this)) {
                    if (!(username.getText().toString().trim().isEmpty())) {
                        new RequestLogin(Login.this, username.getText().toString().trim(), password.getText().toString().trim()).execute();
                    } else {
                        Snackbar.make(main_view, "Username Must not be empty", Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    // Offline path: reuses the success layout as an error dialog, with a cross
                    // image and an OK button that only dismisses it.
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                    dialog.setContentView(R.layout.success);
                    dialog.setTitle("Metro Taxi");
                    dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo);
                    final Button btn = dialog.findViewById(R.id.success_back);
                    btn.setText("OK");
                    TextView msg = dialog.findViewById(R.id.dialog_message);
                    msg.setText("Check Internet Connection");
                    ImageView image = dialog.findViewById(R.id.dialog_image);
                    image.setImageResource(R.drawable.cross);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;

            default:
                break;
        }
    }

    private class RequestLogin extends AsyncTask {
        Context context;
        private String username, password;
        ArrayList<String> vData;
        ProgressDialog progressDialog;
        /**
         * Set only by doInBackground on a 200 reply that parses as JSON. It stays null on any
         * other status or exception, which onPostExecute treats as a failed request.
         */
        JSONObject loginData;
        /**
         * Built on the UI thread; the progress dialog is not cancelable, so the user waits until
         * onPostExecute dismisses it.
         */
        RequestLogin(Context c, String username, String password) {
            this.context = c;
            progressDialog = new ProgressDialog(c);
            progressDialog.setTitle("Signing in..");
            progressDialog.setMessage("Please wait..");
            progressDialog.setCancelable(false);
            this.username = username;
            this.password = password;
            vData = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }


        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (loginData == null) {
                progressDialog.dismiss();
                Snackbar.make(main_view, "Error Retriveing Data", Snackbar.LENGTH_LONG).show();
                return;
            }
            try {
                if (loginData.getString("RESULT").equals("OK")) {
                    JSONObject customer = (JSONObject) loginData.get("DATA");

                    // Any other msg with RESULT OK is treated as wrong credentials and shown in a
                    // dialog, leaving the form open for another try.
                    if (customer.getString("msg").equals("Login Success")) {

                        // Every profile field below must be present in DATA. Editor writes are
                        // held until commit, so one missing key aborts before commit and nothing
                        // is saved.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();

                        editor.putString("usernamenamet", customer.getString("name"));
                        editor.putString("MOBILE_NOt", customer.getString("mobile"));
                        editor.putString("usermailt", customer.getString("email"));
                        editor.putString("useradresst", customer.getString("address"));
                        editor.putString("USERNAME", customer.getString("username"));
                        editor.putString("TITLEt", customer.getString("title"));
                        // Only the country code is trimmed before storing.
                        editor.putString("countrycodet", customer.getString("countrycode").trim());
                        editor.putString("COUNTTRY_prefixt", customer.getString("countryprefix"));
                        editor.putString("customer_id", customer.getString("customer_id"));
                        editor.putString("account_name", customer.getString("Account_name"));
                        editor.putString("pay_time", customer.getString("paytime"));
                        editor.putString(Constants.CITY, customer.getString("city"));
                        editor.putString(Constants.POSTCODE, customer.getString("post_code"));
                        editor.putString("payment",customer.getString("payment"));
                        Log.v("PAPAP",customer.getString("paytime")+"");
                        // With remember-me checked, the next onCreate refills the username;
                        // unchecked clears both fields so the form starts empty.
                        if (checkBoxRememberMe.isChecked()) {
                            editor.putString("saveLogin", "Y");
                            editor.putString("username", username);
                            // only the username is remembered; the password is never stored
                            editor.remove("password");
                        } else {
                            editor.putString("saveLogin", "N");
                            editor.putString("username", "");
                            editor.putString("password", "");
                        }
                        // commit writes synchronously, so the logged flag and profile are stored
                        // before the result is set and the activity finishes.
                        editor.putBoolean("loggedt", true);
                        editor.commit();
                        setResult(RESULT_OK);
                        progressDialog.dismiss();
                        // opened for a result, the caller carries on; else Home opens
                        if (getCallingActivity() == null)
                            startActivity(new Intent(Login.this, Home.class));
                        // Applied in both cases, whether Home is opening or control is returning
                        // to the caller.
                        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                        finish();
                    } else {
                        final Dialog dialog = new Dialog(Login.this);
                        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                        dialog.setContentView(R.layout.success);
                        dialog.setTitle("Metro Taxi");
                        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo);
                        final Button btn = dialog.findViewById(R.id.success_back);
                        btn.setText("OK");
                        TextView msg = dialog.findViewById(R.id.dialog_message);
                        msg.setText("Invalid Credentials,Please login again");
                        ImageView image = dialog.findViewById(R.id.dialog_image);
                        image.setImageResource(R.drawable.cross);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } else {
                    Snackbar.make(main_view, "Error Retriveing Data", Snackbar.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Snackbar.make(main_view, "Error Retriveing Data", Snackbar.LENGTH_LONG).show();

            } catch (Exception e) {
                Snackbar.make(main_view, "Error Retriveing Data", Snackbar.LENGTH_LONG).show();
            }
            // Also reached after the success path, where the dialog was already dismissed; the
            // null path returned early after its own dismiss.
            progressDialog.dismiss();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            StringBuilder builder = null;
            builder = new StringBuilder();
            // A new client per task; the finally block shuts its connection manager down whether
            // the request succeeds or throws.
            HttpClient client = new DefaultHttpClient();
            String url = null;
            try {
                // the credentials go in the request body, over TLS, never in the url
                url = "https://api.example/taxi_app/WebServices/customerapp.php?" + "type=" + TYPE +
                        "&office_name=" + "ac";

                Log.d(TAG, "url: " + url);
                HttpPost httpPost = new HttpPost(url);
                // Form-encoded as UTF-8; for example, user1 with password x&y becomes
                // username=user1&password=x%26y.
                httpPost.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("username", username),
                        new BasicNameValuePair("password", password)), "UTF-8"));

                    HttpResponse response = client.execute(httpPost);
                    StatusLine statusLine = response.getStatusLine();
                    int statusCode = statusLine.getStatusCode();
                // Only status 200 reads the body; any other status logs and falls through to
                // return null, with loginData unset.
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(content));
                    String line;
                    // Lines are joined with no separator, which is harmless for JSON because
                    // newlines there are only whitespace between tokens.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    reader.close();
                    // A parse failure lands in the generic catch, leaving loginData null.
                    loginData = new JSONObject(builder.toString());
                    Log.d("", "doInBackground: " + loginData);
                    // The returned string reaches onPostExecute as o but is not used there.
                    return builder.toString();
                } else {
                    Log.e("==>", "Failed to download file");
                    Log.v("Error",builder.toString());
                }
            } catch (ClientProtocolException e) {
                Log.e("Error", e.getLocalizedMessage());
            } catch (IOException e) {
                Log.e("Error", e.getLocalizedMessage());
            }catch (Exception e) {
                Log.e("Error", e.getLocalizedMessage());

            } finally {
                client.getConnectionManager().shutdown();
            }

            return null;
        }
    }
}
