/*
 * Shared static values: the preference key for the passenger's name, and a country code list that
 * screens fill when it is empty.
 */
package com.elbebex.HelperClasses;

import com.elbebex.data.CountryCode;

import java.util.ArrayList;

public class Constant {
    public static final String SharedPreferences_PassgengerName = "passengerNamet";
    public static ArrayList<CountryCode> countryCodes = new ArrayList<>();
}
