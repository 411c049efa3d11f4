/*
 * Hosts the main screen, where a bottom bar swaps fragments into one container. The profile,
 * payment and rides tabs open only when a logged-in flag in the default shared preferences is set;
 * otherwise a dialog offers sign in or sign up. On creation it fetches a key from the web service
 * in the background, stores it in preferences under "key" and then asks for coarse location
 * permission. Login and signup are started for a result, and a finished signup leads straight into
 * login. Logout clears the preferences and restarts at the options screen.
 */
package com.elbebex;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.elbebex.HelperClasses.Util;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends AppCompatActivity {
    BottomBar bottomBar;
    FragmentTransaction fragmentTransaction;
    SharedPreferences prefs;
    /**
     * Request codes that onActivityResult uses to tell which screen returned; HomeFragment uses
     * the same 999 for its own login request.
     */
    private final int LOGIN_REQUEST = 999,SIGNUP_REQUEST = 888;

    /**
     * Request code passed with the coarse location prompt.
     */
    private static final int REQUEST_PERMISSION_LOCATION = 255;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The location permission result is not acted upon.
    }
    /**
     * Asks only when coarse location is not yet granted. The runtime request API exists from
     * Android 6.0 (M) on; older versions grant the permission at install, so nothing is asked
     * there.
     */
    private void locationPermission() {
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED ) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},REQUEST_PERMISSION_LOCATION);

        }

    }

    /**
     * Set at the start of every tab selection, including gated tabs, and passed to
     * setDefaultTabPosition after the sign-in dialog is cancelled or a login returns.
     */
    int tabPosition = 0;
    private String payment  = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed before setContentView, since window features must be requested
        // before content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // The key request starts before the views are looked up. Its progress dialog cannot be
        // cancelled, so the screen stays covered until the request finishes.
        new GoogleKeyTask(this).execute();

        bottomBar = findViewById(R.id.bottomBar);

        payment = prefs.getString("payment","");

        // "Acct" or "Account", in any letter case, hides the tab at position 2. Every other value
        // shows it, including the empty default used when nothing is stored.
        if (payment.equalsIgnoreCase("Acct") || payment.equalsIgnoreCase("Account"))
        {
            bottomBar.getTabAtPosition(2).setVisibility(View.GONE);
        }
        else {
            bottomBar.getTabAtPosition(2).setVisibility(View.VISIBLE);
        }

        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                tabPosition = bottomBar.getCurrentTabPosition();
                if (tabId == R.id.tab_home_check)
                {

                    // A fresh transaction is stored in the field before each showFragment call
                    // because showFragment commits whatever transaction the field holds. The home
                    // and profile tabs add no custom animations.
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    Fragment fragment = new HomeFragment();
                    showFragment(fragment);

                }
                else if (tabId == R.id.tab_profile)
                {

                    // The gated tabs read the "loggedt" flag on every selection, so a login done
                    // elsewhere takes effect on the next tap.
                    if (isLogged())
                    {
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        Fragment fragment = new ProfileFragment();
                        showFragment(fragment);
                    }
                    else {
                        askToSignIn("profile");
                    }






                }
                else if (tabId == R.id.tab_payment)
                {



                    if (isLogged())
                    {
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.push_down_in, R.anim.push_down_out);
                        Fragment fragment = new PaymentFragment();
                        showFragment(fragment);
                    }
                    else {
                        askToSignIn("payment");
                    }





                }
                else if (tabId == R.id.tab_rides)
                {


                    if (isLogged())
                    {
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.push_down_in, R.anim.push_down_out);
                        Fragment fragment = new RidesFragment();
                        showFragment(fragment);
                    }
                    else {
                        askToSignIn("rides");
                    }




                }
                else if (tabId == R.id.tab_support)
                {

                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.push_down_in, R.anim.push_down_out);
                    Fragment fragment = new SupportFragment();
                    showFragment(fragment);

                }
            }
        });


    }

    /**
     * fragmentTransaction must hold a new, uncommitted transaction, because committing the same
     * transaction twice throws. replace removes whichever fragment the container held.
     */
    private void showFragment(Fragment fragment)
    {
        fragmentTransaction.replace(R.id.contentContainer, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only logout and update are handled, yet every item, including unknown ones, returns
        // true.
        switch (item.getItemId())
        {
            case R.id.logout:
                doLogout();
                break;

            case R.id.update:
                startActivity(new Intent(this,UpdateProfile.class));
                break;
        }
        return true;
    }

    /**
     * The logged-in state is this boolean in the default shared preferences, false when it was
     * never written.
     */
    private boolean isLogged()
    {
        return prefs.getBoolean("loggedt",false);
    }

    /**
     * Builds a dialog whose positive button opens login and negative button opens signup, both for
     * a result. The data string only picks the message and, for "profile", the icon; any other
     * string gives a dialog with no message.
     */
    private void askToSignIn(String data)
    {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("Sign in", new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startActivityForResult(new
                                Intent(Home.this, Login.class), LOGIN_REQUEST);
                        overridePendingTransition(R.anim.slide_in_left_m,R.anim.slide_out_right_m);
                        // cancel, unlike dismiss, fires the cancel listener below, so pressing
                        // either button also runs the tab reset check.
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton("Sign Up", new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startActivityForResult(new
                                Intent(Home.this, Signup.class), SIGNUP_REQUEST);
                        overridePendingTransition(R.anim.slide_in_left_m,R.anim.slide_out_right_m);
                        dialog.cancel();
                    }
                });



        if (data.equals("profile"))
        builder.setMessage("Please log in or Sign Up to view and edit your profile.");
        else if (data.equals("rides"))
            builder.setMessage("Please login or sign up to view and manage your rides.");
        else if (data.equals("payment"))
            builder.setMessage("Please login or sign up to manage payment options.");

        AlertDialog dialog = builder.create();

        if (data.equals("profile"))
        dialog.setIcon(R.drawable.ic_profile);

        // Runs on back press, on an outside touch, or after either button; if the user is still
        // logged out, the bar is set back to tabPosition.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
               if(!isLogged())
               {
                   bottomBar.setDefaultTabPosition(tabPosition);
               }
            }
        });
        dialog.show();

    }

    private void doLogout() {
        logout();
    }

    private void logout() {
        // Util.clearPreferences is given the same default preferences that hold the login flag and
        // the stored key.
        Util.clearPreferences(prefs);
        Intent intent = new Intent(this, LogSignOptionScreen.class);
        // NEW_TASK with CLEAR_TOP, followed by finishAffinity, closes this activity and the ones
        // below it in the task, so back cannot return to a logged-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(RESULT_CANCELED);

        startActivity(intent);
        finishAffinity();

        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK counts; a cancelled login leaves the bar as it is, and the bar is reset
        // only if the flag is now set.
        if (resultCode == RESULT_OK && (requestCode == LOGIN_REQUEST)) {
            if (isLogged())
            {
                bottomBar.setDefaultTabPosition(tabPosition);
            }
        }
        else if (resultCode == RESULT_OK && (requestCode == SIGNUP_REQUEST)) {

            // A finished signup opens login straight away with LOGIN_REQUEST, so its result comes
            // back through the first branch.
            startActivityForResult(
                    new Intent(Home.this, Login.class), LOGIN_REQUEST);
            overridePendingTransition(R.anim.slide_in_left_m,R.anim.slide_out_right_m);


        }

    }

    /**
     * Public methods taking a View are the form a layout's android:onClick attribute can call.
     */
    public void update(View view) {

        startActivity(new Intent(this,UpdateProfile.class));

    }

    public void logout(View view) {
        doLogout();
    }


    /**
     * Fetches a key once per onCreate. doInBackground stores the parsed JSON in responseData;
     * onPostExecute, on the UI thread, saves a non-empty "link" value under "key" and only then
     * asks for location permission.
     */
    private class GoogleKeyTask extends AsyncTask {

        JSONObject responseData;

        Context context;
        ProgressDialog progressDialog;

        GoogleKeyTask(Context context) {
            this.context = context;
            progressDialog = new ProgressDialog(this.context);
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

            // Null when the connection, the read or the JSON parse failed.
            if (responseData == null) {
                Toast.makeText(context, "Error Retriveing Data", Toast.LENGTH_LONG).show();
                return;
            }
            try {

                // Both fields must be present, or getString throws and the generic toast is shown.
                String msg = responseData.getString("msg");
                String value = responseData.getString("link");

                // An empty link stores nothing; the server's msg is shown instead and no
                // permission is asked for.
                if (!value.equals("")) {
                    SharedPreferences.Editor editPref = prefs.edit();
                    editPref.putString("key", value);
                    // commit writes synchronously, so the key is already in preferences when this
                    // method returns.
                    editPref.commit();
                    // Sets Home's own result to OK for whatever started it; logout later sets it
                    // to RESULT_CANCELED.
                    setResult(RESULT_OK);
                    locationPermission();

                }else{
                    Toast.makeText(Home.this,msg,Toast.LENGTH_SHORT).show();
                }






            } catch (JSONException e) {
                Toast.makeText(context, "Error Retriveing Data", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();

            }
            catch (Exception ex) {
                Toast.makeText(context, "Error Retriveing Data3", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
            progressDialog.dismiss();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            StringBuilder builder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpURLConnection c=null;
            try {


                String ur="?type=get_google_key&office_name=ac";
                Log.d("url","https://taxi-backend.example/taxi_app/WebServices/customerapp.php"+ur);
                java.net.URL url = new URL("https://taxi-backend.example/taxi_app/WebServices/customerapp.php"+ur);
                c = (HttpURLConnection) url.openConnection();
                // Allows 20 seconds to connect and 20 seconds per read; a timeout raises
                // SocketTimeoutException, which is caught below and leaves responseData null.
                c.setConnectTimeout(20000);
                c.setReadTimeout(20000);
                c.setDoOutput(true);
                c.setRequestMethod("GET");
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // getResponseCode sends the request. A non-200 status is only logged and reading
                // goes on; getInputStream throws IOException for statuses of 400 and above, so
                // those still end with null.
                int status = c.getResponseCode();

                if (status!= HttpURLConnection.HTTP_OK){
                    Log.e("Error","Wrong Url");
                }


                Log.d("url","https://taxi-backend.example/taxi_app/WebServices/customerapp.php"+ur);

                InputStream in = new BufferedInputStream(c.getInputStream());
                // Reads 1024-byte chunks until read returns -1 at end of stream, appending each
                // decoded chunk to the string.
                byte[] contents = new byte[1024];
                int bytesRead=0;
                String strFileContents = "";
                while((bytesRead = in.read(contents)) != -1){
                    strFileContents += new String(contents, 0, bytesRead);
                }

                try {
                    // responseData is assigned only when the whole body parses; a parse failure
                    // leaves it null for onPostExecute.
                    responseData = new JSONObject(strFileContents);
                    return responseData;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // c is null when building the URL or opening the connection failed, so disconnect
                // runs only on an opened connection.
                if (c != null){
                    c.disconnect();
                }
            }
            return null;
        }

    }
}
