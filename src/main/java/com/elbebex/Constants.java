package com.elbebex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.Calendar;

/**
 * State shared by the booking and account screens while a booking is being made.
 */
public class Constants {
    // Pref keys of the profile's city and postcode.
    public static final String CITY = "cityt";
    public static final String POSTCODE = "postcodet";

    // The return leg's values, filled by the booking screens when returnYes is "Y".
    public static Bundle bundleReturn = new Bundle();
    public static String OtherRef = "";
    public static String notes = "";
    public static String EXTRA_WAN_INFO = "";
    public static String FARE = "";
    public static String NUMBER = "";
    public static String hours = "";
    public static String MINUTES = "";
    public static String isWheel = "no";
    public static int IMAGE_INDEX = 0;
    public static boolean IS_CORPARATE = false;
    public static boolean isWheelSelected = false;
    public static boolean isPayment = false;
    public static boolean IS_DURATION = false;
    public static boolean isMapPickup = true;
    public static boolean isMapdropoff = true;
    public static double MILES = 0;
    // The picked date; today until the date picker sets it.
    public static int year = Calendar.getInstance().get(Calendar.YEAR);
    public static int month = Calendar.getInstance().get(Calendar.MONTH);
    public static int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
