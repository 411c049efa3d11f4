/*
 * Drives the password reset screen end to end under Robolectric. Each test opens Login, follows
 * its forgot link to Forgot, fills the four fields and taps reset through the shared reset helper.
 * It then reads the outcome from the reply dialog, a toast, a field error or the preferences a
 * later sign-in writes. Together the tests cover success, a failed request, a server refusal and
 * local form validation.
 */
package com.elbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ForgotTest extends AppTest {

    /**
     * Builds Forgot from the intent Login actually started, not from a bare intent, so the screen
     * sees whatever Login puts into it; the reset click happens before returning, so callers only
     * inspect results.
     */
    private static Forgot reset(String username, String mobile, String password, String confirm) {
        Login login = Robolectric.setupActivity(Login.class);
        login.findViewById(R.id.login_forgot).performClick();
        // getNextStartedActivity consumes the recorded intent, so this helper must be the only
        // reader of it after the click.
        Forgot forgot = Robolectric.buildActivity(Forgot.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) forgot.findViewById(R.id.forgot_username)).setText(username);
        ((EditText) forgot.findViewById(R.id.forgot_mobile)).setText(mobile);
        ((EditText) forgot.findViewById(R.id.forgot_password)).setText(password);
        ((EditText) forgot.findViewById(R.id.forgot_confirm_password)).setText(confirm);
        forgot.findViewById(R.id.forgot_reset_btn).performClick();
        return forgot;
    }

    private static CharSequence error(Forgot forgot, int id) {
        return ((EditText) forgot.findViewById(id)).getError();
    }

    @Test
    public void resetPasswordSignsIn() {
        // The password holds a space and symbols; the later signIn uses the same string, so the
        // value must reach the server unchanged.
        Forgot forgot = reset("anna", "07700 900101", "fresh#1 &", "fresh#1 &");
        Dialog dialog = reply();
        assertEquals("Your Password Changed Successfully", message(dialog));
        dialog.findViewById(R.id.success_back).performClick();
        assertTrue(forgot.isFinishing());
        signIn("anna", "fresh#1 &");
        // customer_id "101" is only written by a sign-in that succeeded with the new password.
        assertEquals("101", prefs.getString("customer_id", ""));
    }

    @Test
    public void failedRequestClosesTheSpinnerAndSaysSo() throws Exception {
        // The failure is installed before reset so it is already in place when the click sends its
        // request.
        failing("customer_forgotpassword", 0);
        reset("anna", "07700900101", "fresh1", "fresh1");
        // The toast follows a background reply, so the test waits for it instead of asserting at
        // once.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error Retriveing Data", ShadowToast.getTextOfLatestToast());
        // The latest dialog is the progress spinner the request opened, and it must be closed
        // after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wrongMobileShowsTheServersRefusal() {
        // The mobile number differs from the successful case only in its last digit, so the
        // username exists but the pair does not match.
        reset("anna", "07700900103", "fresh1", "fresh1");
        assertEquals("Username and mobile number do not match", message(reply()));
    }

    @Test
    public void formRefusesMissingFieldsAndUnmatchedConfirmation() {
        // Each call builds a fresh Login and Forgot; a single space counts as a missing username.
        assertEquals("Enter Username", error(reset(" ", "07700900101", "fresh1", "fresh1"), R.id.forgot_username));
        assertEquals("Enter Mobile Number", error(reset("anna", "", "fresh1", "fresh1"), R.id.forgot_mobile));
        assertEquals("Password Cannot be Empty", error(reset("anna", "07700900101", "", ""), R.id.forgot_password));
        assertEquals("Password Do not Match..", error(reset("anna", "07700900101", "fresh1", "fresh2"), R.id.forgot_confirm_password));
        // No dialog at all shows that none of the four invalid forms started a request.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
