/*
 * Registers a new customer. register checks seven required fields and the password confirmation,
 * then builds the request from the fields, the title spinner and the chosen country prefix, and
 * posts it to customer_registration. An OK reply shows a success dialog whose button sets
 * RESULT_OK and finishes, which LogSignOptionScreen uses to open Login. message and showMessage
 * are static helpers that other screens also use to read a reply's text and show it in the same
 * dialog.
 */
package com.elbebex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elbebex.HelperClasses.Constant;
import com.elbebex.adapter.CountryAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a customer (customer_registration). On success it ends with RESULT_OK.
 */
public class Signup extends AppCompatActivity {
    EditText name, username, password, confirmPassword, mobile, address, city, postcode;
    Spinner title, prefix;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Sign Up");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.signup);
        title = findViewById(R.id.signup_title);
        name = findViewById(R.id.signup_name);
        username = findViewById(R.id.signup_username);
        password = findViewById(R.id.signup_password);
        confirmPassword = findViewById(R.id.signup_confirm_password);
        prefix = findViewById(R.id.signup_prefix);
        mobile = findViewById(R.id.signup_mobile);
        address = findViewById(R.id.signup_address);
        city = findViewById(R.id.signup_city);
        postcode = findViewById(R.id.signup_postcode);

        // The shared country list is loaded only when it is empty, so a list already filled by
        // another screen is reused.
        if (Constant.countryCodes.isEmpty()) {
            ProfileFragment.readCodes(this);
        }
        // The adapter shows Constant.countryCodes directly, so spinner positions match list
        // indexes; register relies on this when it reads the prefix.
        prefix.setAdapter(new CountryAdapter(this, R.layout.list_country_code, Constant.countryCodes));

        findViewById(R.id.signup_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void register() {
        // confirmPassword is not in this list. Because password must be non-blank, an empty
        // confirmation always fails the match check below.
        EditText[] fields = {name, username, password, mobile, address, city, postcode};
        for (EditText field : fields) {
            if (field.getText().toString().trim().isEmpty()) {
                field.setError("Required");
                return;
            }
        }
        // The comparison uses the raw text, while the password sent below is trimmed.
        if (!password.getText().toString().equals(confirmPassword.getText().toString())) {
            confirmPassword.setError("Password Do not Match..");
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("title", title.getSelectedItem().toString());
            body.put("name", name.getText().toString().trim());
            body.put("username", username.getText().toString().trim());
            body.put("password", password.getText().toString().trim());
            body.put("mobile", mobile.getText().toString().trim());
            // The prefix is read by position from the same list the spinner adapter shows.
            body.put("countryprefix", Constant.countryCodes.get(prefix.getSelectedItemPosition()).getCode());
            body.put("address", address.getText().toString().trim());
            body.put("city", city.getText().toString().trim());
            body.put("post_code", postcode.getText().toString().trim());
        } catch (JSONException e) {
            return;
        }
        new WrapperVolley(this).post("customer_registration", body, new WrapperVolley.CustomResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                boolean ok = jsonObject.optString("RESULT").equals("OK");
                showMessage(Signup.this, message(jsonObject), ok, ok ? new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                } : null);
            }

            @Override
            public void onError(JSONObject jsonObject) {
            }
        });
    }

    /** The "msg" of a reply's DATA, or the DATA text itself. */
    static String message(JSONObject reply) {
        // For example, {"DATA":{"msg":"Saved"}} gives "Saved", {"DATA":"Bad login"} gives "Bad
        // login", and a reply without DATA gives an empty string.
        JSONObject data = reply.optJSONObject("DATA");
        return data != null ? data.optString("msg") : reply.optString("DATA");
    }

    /**
     * Shows the success dialog, with the cross image when success is false. Its button closes the
     * dialog and then runs onBack, if given.
     */
    static void showMessage(Context context, String message, boolean success, final Runnable onBack) {
        final Dialog dialog = new Dialog(context);
        // Requested before setContentView, as Android requires for window features; the icon
        // drawable is set afterwards.
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setContentView(R.layout.success);
        dialog.setTitle(R.string.app_name);
        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo);
        Button btn = dialog.findViewById(R.id.success_back);
        // Success shows a Back button and the checked image; failure shows OK and the cross image.
        btn.setText(success ? "Back" : "OK");
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
        ((ImageView) dialog.findViewById(R.id.dialog_image)).setImageResource(success ? R.drawable.checked : R.drawable.cross);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before onBack runs, so a finish() inside onBack closes
                // the activity after the dialog is gone.
                dialog.dismiss();
                if (onBack != null) {
                    onBack.run();
                }
            }
        });
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes back like the Back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every menu item is reported as handled.
        return true;
    }
}
