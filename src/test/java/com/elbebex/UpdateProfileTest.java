/*
 * Checks UpdateProfile: it opens filled from the profile saved at sign-in, sends the changes, and
 * on success stores them locally and finishes, while a refusal keeps both the form and the stored
 * profile. The first test reaches the screen from Home's profile tab, stops Home while the update
 * runs and resumes it to see the tab refresh, then clears preferences and signs in again to show
 * the server kept the change. text and selected read an EditText's text and a Spinner's selected
 * item.
 */
package com.elbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import com.roughike.bottombar.BottomBar;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class UpdateProfileTest extends AppTest {

    private static String text(UpdateProfile screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private static String selected(UpdateProfile screen, int id) {
        return ((Spinner) screen.findViewById(id)).getSelectedItem().toString();
    }

    @Test
    public void updateIsStoredAndShownOnTheProfile() {
        signIn("anna", "anna123");
        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
        ((BottomBar) home.get().findViewById(R.id.bottomBar)).getTabAtPosition(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.get().findViewById(R.id.btnSave).performClick();
        // Home is paused and stopped as it would be under UpdateProfile, so resuming it later goes
        // through the same lifecycle as coming back.
        home.pause().stop();
        UpdateProfile update = Robolectric.buildActivity(UpdateProfile.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
        assertEquals("07700900101", text(update, R.id.update_mobileNo));
        assertEquals("12 Baker Street, London", text(update, R.id.update_address));
        // The prefix spinner's label joins the prefix and the country name.
        assertEquals("+44 United Kingdom", selected(update, R.id.signup_country_prefix));
        assertEquals("UK (GBP)", selected(update, R.id.update_country_code));
        assertEquals("Mrs", selected(update, R.id.update_gender));

        ((EditText) update.findViewById(R.id.update_mobileNo)).setText("+44 7700 900999");
        ((EditText) update.findViewById(R.id.update_address)).setText("7 Mill Lane & Co, Bath");
        ((EditText) update.findViewById(R.id.update_city)).setText("Bath");
        ((EditText) update.findViewById(R.id.update_postcode)).setText("BA1 1AA");
        ((Spinner) update.findViewById(R.id.update_gender)).setSelection(3);
        ((Spinner) update.findViewById(R.id.update_country_code)).setSelection(1);
        // The new mobile number holds a plus and spaces and the address an ampersand; the
        // assertions after the second sign-in show they come back from the server unchanged.
        update.findViewById(R.id.update_update_btn).performClick();
        Dialog dialog = reply();
        assertEquals("Your profile updated successfully", message(dialog));
        dialog.findViewById(R.id.success_back).performClick();
        assertTrue(update.isFinishing());
        assertEquals("+44 7700 900999", prefs.getString("MOBILE_NOt", ""));
        assertEquals("7 Mill Lane & Co, Bath", prefs.getString("useradresst", ""));
        assertEquals("Bath", prefs.getString(Constants.CITY, ""));
        assertEquals("BA1 1AA", prefs.getString(Constants.POSTCODE, ""));
        // Gender position 3 is stored as "Ms" and country code position 1 as "EUR".
        assertEquals("Ms", prefs.getString("TITLEt", ""));
        assertEquals("EUR", prefs.getString("countrycodet", ""));

        // Resuming Home must show the updated number and address on the profile tab.
        home.start().resume();
        assertEquals("+44 7700 900999", ((EditText) home.get().findViewById(R.id.editText_phone_number)).getText().toString());
        assertEquals("7 Mill Lane & Co, Bath", ((EditText) home.get().findViewById(R.id.ediTextStreet)).getText().toString());

        // the server keeps the new profile, the rest as it was
        prefs.edit().clear().commit();
        signIn("anna", "anna123");
        assertEquals("+44 7700 900999", prefs.getString("MOBILE_NOt", ""));
        assertEquals("7 Mill Lane & Co, Bath", prefs.getString("useradresst", ""));
        assertEquals("BA1 1AA", prefs.getString(Constants.POSTCODE, ""));
        assertEquals("Ms", prefs.getString("TITLEt", ""));
        // The prefix and the fields left untouched come back as they were.
        assertEquals("+44", prefs.getString("COUNTTRY_prefixt", ""));
        assertEquals("Anna Carter", prefs.getString("usernamenamet", ""));
        assertEquals("anna@example.com", prefs.getString("usermailt", ""));
    }

    @Test
    public void refusedUpdateKeepsTheLocalProfile() {
        // The server refuses customer id 999 with "Unknown customer".
        prefs.edit().putString("customer_id", "999").putString("MOBILE_NOt", "07700900101").commit();
        UpdateProfile update = Robolectric.setupActivity(UpdateProfile.class);
        ((EditText) update.findViewById(R.id.update_mobileNo)).setText("+44 7700 900999");
        update.findViewById(R.id.update_update_btn).performClick();
        Dialog dialog = reply();
        assertEquals("Unknown customer", message(dialog));
        dialog.findViewById(R.id.success_back).performClick();
        // After the refusal the form stays open and the stored mobile number is unchanged.
        assertFalse(update.isFinishing());
        assertEquals("07700900101", prefs.getString("MOBILE_NOt", ""));
    }

    @Test
    public void savedPrefixWithoutPlusIsSelected() {
        // The saved prefix has no plus sign; the screen must still select the "+353" entry.
        prefs.edit().putString("COUNTTRY_prefixt", "353").putString("countrycodet", "EUR").commit();
        UpdateProfile update = Robolectric.setupActivity(UpdateProfile.class);
        assertEquals("+353 Ireland", selected(update, R.id.signup_country_prefix));
        assertEquals("Europe (EUR)", selected(update, R.id.update_country_code));
    }
}
