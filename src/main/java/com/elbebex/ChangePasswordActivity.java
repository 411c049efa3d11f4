/*
 * Lets the signed-in customer change their password. The button runs change(), which checks the
 * three fields locally and then posts the customer id from default shared preferences with the old
 * and new passwords to customer_changepassword through WrapperVolley. The reply's text is shown
 * with Signup.showMessage, and the screen closes only when the reply is OK and the dialog's button
 * is pressed. The up arrow in the action bar acts as Back.
 */
package com.elbebex;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the signed-in customer's password (customer_changepassword).
 */
public class ChangePasswordActivity extends AppCompatActivity {
    EditText current, newPassword, confirmPassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar is used before setContentView and relies on the activity's theme
        // providing an action bar.
        getSupportActionBar().setTitle("Change Password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.change_password);
        current = findViewById(R.id.cp_current);
        newPassword = findViewById(R.id.cp_new);
        confirmPassword = findViewById(R.id.cp_confirm);
        findViewById(R.id.cp_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change();
            }
        });
    }

    private void change() {
        // The checks run in order and stop at the first failure, so at most one field shows an
        // error at a time.
        if (current.getText().toString().isEmpty()) {
            current.setError("Enter Current Password");
            return;
        }
        if (newPassword.getText().toString().isEmpty()) {
            newPassword.setError("Password Cannot be Empty");
            return;
        }
        // The match is tested on the raw text, while the values sent below are trimmed.
        if (!newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
            confirmPassword.setError("Password Do not Match..");
            return;
        }
        JSONObject body = new JSONObject();
        try {
            // When no customer_id preference is stored, an empty string is sent as the id.
            body.put("customer_id", PreferenceManager.getDefaultSharedPreferences(this).getString("customer_id", ""));
            body.put("old_password", current.getText().toString().trim());
            body.put("new_password", newPassword.getText().toString().trim());
        } catch (JSONException e) {
            return;
        }
        new WrapperVolley(this).post("customer_changepassword", body, new WrapperVolley.CustomResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Only a RESULT of "OK" counts as success. Any other or missing RESULT shows the
                // message with the cross image and leaves the screen open.
                boolean ok = jsonObject.optString("RESULT").equals("OK");
                Signup.showMessage(ChangePasswordActivity.this, Signup.message(jsonObject), ok, ok ? new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                } : null);
            }

            @Override
            public void onError(JSONObject jsonObject) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes back like the Back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every item is reported as handled, whatever its id.
        return true;
    }
}
