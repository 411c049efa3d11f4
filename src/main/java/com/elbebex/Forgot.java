/*
 * Lets a customer reset a password. The reset button's handler checks the four fields in order and
 * checks connectivity, then starts a background request with the username, mobile number and new
 * password. The nested AsyncTask shows a progress dialog and posts the form to the web service on
 * a worker thread. It keeps the parsed JSON reply in a field, and back on the UI thread it picks a
 * dialog or toast from the RESULT and DATA values. The success dialog's button closes the screen
 * through onBackPressed, which also plays the exit slide animation.
 */
package com.elbebex;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class Forgot extends AppCompatActivity {

    Button reset;
    TextInputEditText username,password,phoneNumber,confirmPassword;
    /**
     * Request type sent in the query string; the inner task reads this final field when it builds
     * the url.
     */
    final String TYPE = "customer_forgotpassword";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // These action bar calls run before setContentView and rely on the activity theme
        // supplying a support action bar; without one getSupportActionBar returns null and
        // onCreate fails.
        getSupportActionBar().setTitle("Reset Password");
        // The up arrow shown here is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.forgot_password);
        reset = findViewById(R.id.forgot_reset_btn);
        username = findViewById(R.id.forgot_username);
        password = findViewById(R.id.forgot_password);
        confirmPassword = findViewById(R.id.forgot_confirm_password);
        // The confirm field gets a password transformation in code, so its typed characters
        // display masked.
        confirmPassword.setTransformationMethod(new PasswordTransformationMethod());
        phoneNumber = findViewById(R.id.forgot_mobile);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in a fixed order and stop at the first failure, so one tap marks at
                // most one field. Username and mobile are trimmed, so whitespace alone counts as
                // empty. The password is not trimmed, so a password of only spaces passes.
                if (username.getText().toString().trim().isEmpty())
                {
                    username.setError("Enter Username");
                }
                else if (phoneNumber.getText().toString().trim().isEmpty())
                {
                    phoneNumber.setError("Enter Mobile Number");
                }
                else if (password.getText().toString().isEmpty())
                {
                    password.setError("Password Cannot be Empty");
                }
                else if (password.getText().toString().equals(confirmPassword.getText().toString()))
                {
                   // The request starts only when Constants reports a network; otherwise an error
                   // dialog is shown and nothing is sent.
                   if(Constants.isNetworkAvailable(Forgot.this))
                   {
                       // Values are read untrimmed, so leading or trailing spaces in the username
                       // or mobile number go to the server as typed, even though the emptiness
                       // checks trimmed them.
                       String user = username.getText().toString();
                       String phone = phoneNumber.getText().toString();
                       String pass = password.getText().toString();

                       // A new task instance is needed per tap because an AsyncTask can execute
                       // only once; each valid tap starts its own request.
                       new RequestPasswordReset(Forgot.this,user,phone,pass).execute();

                   }
                   else {
                       // Reuses the success layout as an error dialog, with a cross image and an
                       // OK label. The left icon feature is requested before setContentView
                       // because window features must be requested before content is set.
                       final Dialog dialog = new Dialog(Forgot.this);
                       dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                       dialog.setContentView(R.layout.success);
                       dialog.setTitle("Metro Taxi");
                       dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo);
                       Button btn_ok = dialog.findViewById(R.id.success_back);
                       btn_ok.setText("OK");
                       TextView top_text = dialog.findViewById(R.id.dialog_message);
                       top_text.setText("Check Internet Connection");
                       ImageView image = dialog.findViewById(R.id.dialog_image);
                       image.setImageResource(R.drawable.cross);

                       btn_ok.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               dialog.dismiss();
                           }
                       });
                       dialog.show();
                   }
                }else {
                    confirmPassword.setError("Password Do not Match..");
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar home item leads back, but every item returns true, so each one counts
        // as handled and none reaches the superclass.
        if (item.getItemId() == android.R.id.home)
        {
           onBackPressed();
        }
        return true;
    }

    /**
     * doInBackground fills responseData on a worker thread, and onPostExecute reads it on the UI
     * thread after that step ends, so the field carries the parsed reply between the two. The
     * value doInBackground returns is not read.
     */
    private class RequestPasswordReset extends AsyncTask {


        JSONObject responseData;
        ArrayList<String> vData;

        Context context;
        ProgressDialog progressDialog;
        private String username;
        private String password;
        String phone;

        RequestPasswordReset(Context context, String username, String phone, String password) {
            this.context = context;
            // The progress dialog is built here from the passed context and shown in onPreExecute;
            // every path out of onPostExecute dismisses it.
            progressDialog = new ProgressDialog(this.context);
            this.username = username;
            this.password = password;
            this.phone = phone;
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

            // Null means the background step failed: a non-200 status, an I/O or protocol error,
            // or a body that was not valid JSON, since responseData is set only after the parse
            // succeeds.
            if (responseData == null) {
                progressDialog.dismiss();
                Toast.makeText(context,"Error Retriveing Data",Toast.LENGTH_LONG).show();
                return;
            }
            try{

                Log.e("Error",responseData.toString());
                // getString throws JSONException when RESULT or DATA is missing, which lands in
                // the catch below and shows the generic toast.
                String result = responseData.getString("RESULT");
                // Only the exact text "OK" goes on to the DATA check; any other RESULT value shows
                // the generic error toast.
                if (result.equals("OK"))
                {

                    String data = responseData.getString("DATA");
                    // Success is recognised by this exact message text. Any other DATA string is
                    // shown to the user word for word in the error dialog below.
                    if (data.equals("Your password changed successfully"))
                    {

                        final Dialog dialog = new Dialog(Forgot.this);
                        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                        dialog.setContentView(R.layout.success);
                        dialog.setTitle("Metro Taxi");
                        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo);
                        Button btn_ok = dialog.findViewById(R.id.success_back);
                        btn_ok.setText("Back");
                        TextView top_text = dialog.findViewById(R.id.dialog_message);
                        top_text.setText("Your Password Changed Successfully");
                        ImageView image = dialog.findViewById(R.id.dialog_image);

                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Closing the success dialog also leaves this screen through
                                // onBackPressed, with its slide animation.
                                onBackPressed();
                            }
                        });
                        dialog.show();

                    }
                    else
                    {

                        final Dialog dialog = new Dialog(Forgot.this);
                        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                        dialog.setContentView(R.layout.success);
                        dialog.setTitle("Metro Taxi");
                        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo);
                        Button btn_ok = dialog.findViewById(R.id.success_back);
                        btn_ok.setText("OK");
                        TextView top_text = dialog.findViewById(R.id.dialog_message);
                        top_text.setText(data);
                        ImageView image = dialog.findViewById(R.id.dialog_image);
                        image.setImageResource(R.drawable.cross);

                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }

                }else{
                    Toast.makeText(context,"Error Retriveing Data",Toast.LENGTH_LONG).show();
                }


            }catch (JSONException e)
            {

                Toast.makeText(context,"Error Retriveing Data",Toast.LENGTH_LONG).show();

            }
            catch (Exception ex)
            {
                Toast.makeText(context,"Error Retriveing Data",Toast.LENGTH_LONG).show();
            }
            // Runs after the success branch, the error branch or either catch; any dialog shown
            // above stays open on top.
            progressDialog.dismiss();
        }

        @Override
        protected Object doInBackground(Object[] params) {

            // Collects the response line by line. readLine drops the line breaks, so a multi-line
            // body is joined into one string; breaks between JSON tokens do not matter to the
            // parser.
            StringBuilder builder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpPost httpPost ;

            try{

                // The values go form-encoded in the request body, over TLS, so the new password
                // stays out of the url and characters like '&' or '#' survive
                String url ="https://taxi-backend.example/taxi_app/WebServices/customerapp.php"+"?type="+TYPE
                        +"&office_name=ac";
                httpPost= new HttpPost(url);
                httpPost.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("username", username),
                        new BasicNameValuePair("newpassword", password), new BasicNameValuePair("mobile", phone)), "UTF-8"));

                HttpResponse response = client.execute(httpPost);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                // Only HTTP 200 is read; any other status leaves responseData null, so
                // onPostExecute shows the error toast.
                if ( statusCode == HttpStatus.SC_OK ){
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    // InputStreamReader uses the platform default charset here, which on Android
                    // is UTF-8.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    while((line = reader.readLine()) != null){
                        builder.append(line);
                    }
                    reader.close();
                    // A malformed body throws JSONException, which is caught by the generic
                    // Exception handler below and leaves responseData null.
                    responseData = new JSONObject(builder.toString());
                    return builder.toString();
                } else {
                    Log.e("==>", "Failed to download file");
                    Log.v("Error",builder.toString());
                }
            }catch(ClientProtocolException ex){
                Log.e("Error",ex.getLocalizedMessage());
            }catch(IOException e){
                Log.e("Error",e.getLocalizedMessage());
            }
            catch (Exception ee)
            {
                Log.e("Error",ee.getLocalizedMessage());
            }
            finally {
                // Runs on every path, including the successful return, and shuts down the client
                // built for this one request.
                client.getConnectionManager().shutdown();
            }
            return null;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the exit slide animation applies to the finishing activity; the
        // toolbar up item and the success dialog both go through here.
        overridePendingTransition(R.anim.slide_out_left_m,R.anim.slide_in_right_m);
    }
}
