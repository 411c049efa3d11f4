/*
 * Covers the Login screen. It checks a normal sign-in that stores the profile in preferences and
 * opens Home, and a sign-in launched for a result that only finishes with RESULT_OK. It also
 * covers wrong credentials, no network, a blank username and the remember-me option. type builds a
 * fully set-up Login and fills both fields without clicking, leaving each test to change other
 * inputs and tap the button. Outcomes are read from shared preferences, the activities Robolectric
 * records as started, and the dialogs or snackbar text on screen.
 */
package com.elbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTest {

    /**
     * Returns before any click, so tests such as the remember-me one can tick the box first.
     */
    private static Login type(String username, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        return login;
    }

    @Test
    public void signInSavesTheProfileAndOpensHome() {
        signIn("anna", "anna123");
        // The keys are read exactly as spelled; each holds one field of the signed-in profile.
        assertEquals("101", prefs.getString("customer_id", ""));
        assertEquals("Anna Carter", prefs.getString("usernamenamet", ""));
        assertEquals("payboth", prefs.getString("pay_time", ""));
        assertEquals("Card", prefs.getString("payment", ""));
        // Read from the application's record because this test holds no Login instance of its own.
        assertEquals(Home.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInAskedForByAnotherScreenReturnsToIt() {
        // Only create() runs, so the calling activity can be set before the screen goes further.
        Login login = Robolectric.buildActivity(Login.class).create().get();
        // A calling activity makes Login act as if Home had opened it for a result.
        shadowOf(login).setCallingActivity(new ComponentName(app, Home.class));
        ((EditText) login.findViewById(R.id.login_username)).setText("anna");
        ((EditText) login.findViewById(R.id.login_password)).setText("anna123");
        login.findViewById(R.id.login_login_btn).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // A sign-in asked for by another screen starts nothing new, so Home is not opened a second
        // time.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsInvalidCredentials() {
        Login login = type("anna", "anna124");
        login.findViewById(R.id.login_login_btn).performClick();
        Dialog dialog = reply();
        assertEquals("Invalid Credentials,Please login again", message(dialog));
        dialog.findViewById(R.id.success_back).performClick();
        // After dismissal the user stays on Login, not signed in and with nothing started.
        assertFalse(dialog.isShowing());
        assertFalse(prefs.getBoolean("loggedt", false));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void offlineSignInAsksToCheckTheConnection() {
        // A null active network is how the shadow simulates being offline; the message is checked
        // at once, with no wait, because no request is sent.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        type("anna", "anna123").findViewById(R.id.login_login_btn).performClick();
        assertEquals("Check Internet Connection", message(ShadowDialog.getLatestDialog()));
        assertFalse(prefs.getBoolean("loggedt", false));
    }

    @Test
    public void emptyUsernameShowsASnackbar() {
        // A username of only spaces counts as empty.
        Login login = type("  ", "anna123");
        login.findViewById(R.id.login_login_btn).performClick();
        ArrayList<View> found = new ArrayList<>();
        // The snackbar appears after posted work, so the search is repeated inside waitFor; found
        // may gather duplicates across attempts, but only its emptiness matters.
        waitFor(() -> {
            login.getWindow().getDecorView().findViewsWithText(found, "Username Must not be empty", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        // No dialog means validation stopped before any request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rememberMeRefillsTheFormUntilUnticked() {
        Login login = type("anna", "anna123");
        ((CheckBox) login.findViewById(R.id.checkBoxRememberMe)).setChecked(true);
        login.findViewById(R.id.login_login_btn).performClick();
        waitFor(() -> prefs.getBoolean("loggedt", false));

        // the username is remembered; the password is neither stored nor refilled
        assertFalse(prefs.getAll().containsValue("anna123"));
        login = Robolectric.setupActivity(Login.class);
        assertEquals("anna", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
        CheckBox remember = login.findViewById(R.id.checkBoxRememberMe);
        assertTrue(remember.isChecked());
        remember.setChecked(false);
        ((EditText) login.findViewById(R.id.login_password)).setText("anna123");
        // loggedt is reset so the next wait really observes the second sign-in.
        prefs.edit().putBoolean("loggedt", false).commit();
        login.findViewById(R.id.login_login_btn).performClick();
        waitFor(() -> prefs.getBoolean("loggedt", false));

        login = Robolectric.setupActivity(Login.class);
        // A sign-in with the box unticked clears the remembered username for the next launch.
        assertEquals("", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
        assertFalse(((CheckBox) login.findViewById(R.id.checkBoxRememberMe)).isChecked());
    }
}
