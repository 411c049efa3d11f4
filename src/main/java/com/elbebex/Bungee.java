package com.elbebex;

import android.app.Activity;
import android.content.Context;

/**
 * Screen transitions, played on the activity that has just started another or finished.
 */
public class Bungee {

    /** The new screen comes in from the right while the old one leaves to the left. */
    public static void swipeLeft(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right_m, R.anim.slide_out_left_m);
    }

    public static void fade(Context context) {
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
