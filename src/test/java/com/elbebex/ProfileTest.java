/*
 * Checks the Profile tab of Home for a regular and an account customer, and the logout button.
 * profileTab signs in, opens Home, taps the second tab and drains the main looper so the
 * fragment's fields are filled before assertions. next reads and consumes Home's next started
 * activity, so each call sees the screen started by the click just before it.
 */
package com.elbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import com.elbebex.data.CountryCode;
import com.roughike.bottombar.BottomBar;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfileTest extends AppTest {

    private Home profileTab(String username, String password) {
        signIn(username, password);
        Home home = Robolectric.setupActivity(Home.class);
        ((BottomBar) home.findViewById(R.id.bottomBar)).getTabAtPosition(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static EditText field(Home home, int id) {
        return home.findViewById(id);
    }

    private String next(Home home) {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheProfileAndOpensChangePasswordAndUpdate() {
        // Set before Home opens so the country spinner can select the United Kingdom entry from
        // it.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("gb");
        Home home = profileTab("anna", "anna123");
        assertEquals("Anna Carter", field(home, R.id.editText_name).getText().toString());
        assertEquals("07700900101", field(home, R.id.editText_phone_number).getText().toString());
        assertEquals("12 Baker Street, London", field(home, R.id.ediTextStreet).getText().toString());
        assertEquals("London", field(home, R.id.ediTextCity).getText().toString());
        assertEquals("NW1 6XE", field(home, R.id.ediTextpostcode).getText().toString());
        // For a regular customer, both the username field and its label stay hidden.
        assertEquals(View.GONE, home.findViewById(R.id.et_username).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.username).getVisibility());
        assertEquals("United Kingdom", ((CountryCode) ((Spinner) home.findViewById(R.id.spinner_profile)).getSelectedItem()).getName());

        home.findViewById(R.id.btnChangePwd).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), next(home));
        // btnSave opens UpdateProfile rather than saving in place.
        home.findViewById(R.id.btnSave).performClick();
        assertEquals(UpdateProfile.class.getName(), next(home));
    }

    @Test
    public void accountCustomerHasNameAndEmailLockedAndAUsernameRow() {
        Home home = profileTab("acme", "acme123");
        // For the account customer, name and email are disabled and the username row shows the
        // account name instead.
        assertFalse(field(home, R.id.editText_name).isEnabled());
        assertFalse(field(home, R.id.edit_text_email).isEnabled());
        EditText username = field(home, R.id.et_username);
        assertEquals(View.VISIBLE, username.getVisibility());
        assertEquals("Acme Travel Ltd", username.getText().toString());
    }

    @Test
    public void logoutEndsTheSessionButKeepsRememberMe() {
        // Pre-stores the remember-me entries (saveLogin "Y", username and password) so the test
        // can check that logout keeps them.
        prefs.edit().putString("saveLogin", "Y").putString("username", "anna").putString("password", "anna123").commit();
        Home home = profileTab("anna", "anna123");
        home.findViewById(R.id.btnLogout).performClick();
        // Logout clears loggedt, customer_id and MOBILE_NOt.
        assertFalse(prefs.getBoolean("loggedt", false));
        assertFalse(prefs.contains("customer_id"));
        assertFalse(prefs.contains("MOBILE_NOt"));
        Intent options = shadowOf(home).getNextStartedActivity();
        assertEquals(LogSignOptionScreen.class.getName(), options.getComponent().getClassName());
        // The flags are compared exactly, so any extra flag would fail the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, options.getFlags());
        assertTrue(home.isFinishing());
        Login login = Robolectric.setupActivity(Login.class);
        // Login refilling the username proves the remember-me entries survived logout.
        assertEquals("anna", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
    }
}
