/*
 * Exercises Home's bottom bar: which fragment fills the content container for each tab, and how a
 * signed-out user is stopped at Profile, Payment and Rides by a sign-in-or-up dialog. It also
 * checks how the result from Login or Signup carries the user on. idle drains the main looper
 * after every tap, so fragment transactions and dialogs exist before assertions read them. Tests
 * needing a signed-in user call signIn before open, because tab visibility is checked straight
 * after setup.
 */
package com.elbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import com.roughike.bottombar.BottomBar;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTest {

    /**
     * Bar positions left to right, used as getTabAtPosition indexes and compared with
     * getCurrentTabPosition.
     */
    private static final int HOME = 0, PROFILE = 1, PAYMENT = 2, RIDES = 3, SUPPORT = 4;

    private static void idle() {
        // Fragment commits and dialog shows are posted to the main looper; without idling,
        // findFragmentById could still return the previous fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Home open() {
        Home home = Robolectric.setupActivity(Home.class);
        idle();
        return home;
    }

    /** Taps a tab of the bottom bar; returns the fragment the screen then shows. */
    private static Fragment tap(Home home, int tab) {
        ((BottomBar) home.findViewById(R.id.bottomBar)).getTabAtPosition(tab).performClick();
        idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
    }

    /** Taps a tab a signed-out user may not open; returns the sign in or up dialog it shows. */
    private static AlertDialog askedToSignIn(Home home, int tab, String message) {
        // A refused tab leaves HomeFragment in the container, so this also proves the protected
        // fragment was never shown.
        assertTrue(tap(home, tab) instanceof HomeFragment);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void keepsTheMapsKeyAndSwitchesTabs() {
        Home home = open();
        // The maps key arrives from a background request, so the test waits until the preference
        // exists.
        waitFor(() -> prefs.contains("key"));
        assertEquals("stub-maps-key", prefs.getString("key", ""));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.contentContainer) instanceof HomeFragment);
        assertTrue(tap(home, SUPPORT) instanceof SupportFragment);
        assertTrue(tap(home, HOME) instanceof HomeFragment);

        AlertDialog dialog = askedToSignIn(home, PROFILE, "Please log in or Sign Up to view and edit your profile.");
        // The positive button is the log-in choice, which starts Login for a result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Login.class.getName(), login.intent.getComponent().getClassName());
        // While the user is away at Login, the bar stays on the Home tab rather than the protected
        // one.
        assertEquals(HOME, ((BottomBar) home.findViewById(R.id.bottomBar)).getCurrentTabPosition());

        // signed in there, the user comes back to the tab asked for
        signIn("paul", "paul123");
        // The user is signed in first, then RESULT_OK is delivered for the Login intent, so Home
        // routes on to the tab first asked for, Profile.
        shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.contentContainer) instanceof ProfileFragment);
    }

    @Test
    public void signedOutPaymentAndRidesAskToSignInOrUp() {
        Home home = open();
        // Cancelling the dialog must leave Home usable for the next tap.
        askedToSignIn(home, PAYMENT, "Please login or sign up to manage payment options.").cancel();
        idle();
        AlertDialog dialog = askedToSignIn(home, RIDES, "Please login or sign up to view and manage your rides.");
        // The negative button is the sign-up choice.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowActivity.IntentForResult signUp = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Signup.class.getName(), signUp.intent.getComponent().getClassName());
        // Robolectric keeps a for-result launch in the plain started list as well, so this drains
        // the Signup intent before the Login started by the result is read.
        shadowOf(home).getNextStartedActivity();
        // registered, the user is taken on to sign in
        shadowOf(home).receiveResult(signUp.intent, Activity.RESULT_OK, null);
        // After a successful sign-up, Home starts Login as a plain activity, not for a result.
        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInUserOpensProfilePaymentAndRides() {
        signIn("anna", "anna123");
        Home home = open();
        // A regular customer sees the payment tab; the account customer in the last test has it
        // GONE.
        assertEquals(View.VISIBLE, ((BottomBar) home.findViewById(R.id.bottomBar)).getTabAtPosition(PAYMENT).getVisibility());
        assertTrue(tap(home, PROFILE) instanceof ProfileFragment);
        assertTrue(tap(home, PAYMENT) instanceof PaymentFragment);
        assertTrue(tap(home, RIDES) instanceof RidesFragment);
    }

    @Test
    public void accountCustomerHasNoPaymentTab() {
        signIn("acme", "acme123");
        Home home = open();
        assertEquals(View.GONE, ((BottomBar) home.findViewById(R.id.bottomBar)).getTabAtPosition(PAYMENT).getVisibility());
    }
}
