/*
 * Entry screen whose three buttons share one click handler: sign in opens Login, sign up opens
 * Signup for a result, and skip opens Introduction. When Signup ends with RESULT_OK, Login is
 * opened next, so a newly registered customer goes on to sign in. Each launch plays the same slide
 * transition.
 */
package com.elbebex;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

/**
 * Offers Sign in (Login), Sign up (Signup, then Login on success) and Skip (the tour).
 */
public class LogSignOptionScreen extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code that identifies Signup's reply in onActivityResult.
     */
    private final int SIGNUP_REQUEST = 888;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.log_sign_option);
        findViewById(R.id.option_sign_in).setOnClickListener(this);
        findViewById(R.id.option_sign_up).setOnClickListener(this);
        findViewById(R.id.option_skip).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.option_sign_in:
                startActivity(new Intent(this, Login.class));
                break;
            case R.id.option_sign_up:
                startActivityForResult(new Intent(this, Signup.class), SIGNUP_REQUEST);
                break;
            case R.id.option_skip:
                startActivity(new Intent(this, Introduction.class));
                break;
        }
        // Runs after every click this handler receives, right after the launch, so the started
        // screen slides in from the left.
        overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving Signup with Back gives the default RESULT_CANCELED, so only a completed
        // registration goes on to Login.
        if (requestCode == SIGNUP_REQUEST && resultCode == RESULT_OK) {
            startActivity(new Intent(this, Login.class));
            overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);
        }
    }
}
