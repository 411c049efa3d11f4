package com.elbebex.HelperClasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.elbebex.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Util {

    // Keys the booking screens write for the current booking. "returnYes" is not among them, and
    // neither is "hoursReturn": BookingFinal reads both after clearing, for the return leg.
    private static final String[] BOOKING_KEYS = {"pickupt", "dropofft", "DATEt", "timet", "asap",
            "VIA1", "VIA2", "VIA3", "LATSTARTt", "LANGSTARTt", "LATENDt", "LANGENDt", "hours",
            "estimatedRoutet", "selectedVehiclet", "isWheel", "pickupsignt", "flightt", "luggage", "handluggage",
            "noofpeople", "pos", "notes", "ref", "optionalinfot", Constant.SharedPreferences_PassgengerName};

    // The session: the customer's profile as Login and UpdateProfile store it, the signed-in flag
    // and the return leg's keys.
    private static final String[] SESSION_KEYS = {"usernamenamet", "MOBILE_NOt", "usermailt",
            "useradresst", "USERNAME", "TITLEt", "countrycodet", "COUNTTRY_prefixt", "customer_id",
            "account_name", "pay_time", "payment", Constants.CITY, Constants.POSTCODE, "loggedt",
            "returnYes", "hoursReturn"};

    public static void clearBookingData(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : BOOKING_KEYS) {
            editor.remove(key);
        }
        editor.commit();
    }

    /**
     * Ends the session. Remember me's "saveLogin" and "username" stay for Login.
     */
    public static void clearPreferences(SharedPreferences prefs) {
        clearBookingData(prefs);
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : SESSION_KEYS) {
            editor.remove(key);
        }
        editor.commit();
    }

    /**
     * The device's country name in English, e.g. "United Kingdom": from the network or SIM
     * country, else from the locale.
     */
    public static String getCountryCodeValue(Context context) {
        String iso = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            iso = tm.getNetworkCountryIso();
            if (iso == null || iso.isEmpty())
                iso = tm.getSimCountryIso();
        }
        if (iso == null || iso.isEmpty())
            iso = Locale.getDefault().getCountry();
        return new Locale("", iso.toUpperCase(Locale.US)).getDisplayCountry(Locale.ENGLISH);
    }

    public static boolean checkInternetConnection(Context context) {
        return Constants.isNetworkAvailable(context);
    }

    /**
     * Rewrites a date from one pattern to another, e.g. "05-03-2025" from "dd-MM-yyyy" to
     * "dd MMM yyyy" gives "05 Mar 2025". A date that does not parse is returned as it is.
     */
    public static String convertDateFormat(String date, String from, String to) {
        try {
            return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    public static SharedPreferences.Editor putDouble(SharedPreferences.Editor editor, String key, double value) {
        return editor.putLong(key, Double.doubleToRawLongBits(value));
    }
}
