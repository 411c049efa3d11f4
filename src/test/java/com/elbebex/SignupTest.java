/*
 * Checks Signup: a complete form registers and ends with RESULT_OK, after which the options screen
 * opens Login and the new customer signs in; a taken username or a form error keeps the form open.
 * fill starts a Signup and types values into the fields in FIELDS order, and reply and message,
 * inherited from AppTest, return the answer dialog and its text.
 */
package com.elbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import com.elbebex.HelperClasses.Constant;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SignupTest extends AppTest {
    /**
     * The order matches the values given to fill: name, username, password, confirmation, mobile,
     * address, city, postcode.
     */
    private static final int[] FIELDS = {R.id.signup_name, R.id.signup_username, R.id.signup_password,
            R.id.signup_confirm_password, R.id.signup_mobile, R.id.signup_address, R.id.signup_city, R.id.signup_postcode};

    /**
     * A null intent starts Signup without extras; fewer values than fields leave the remaining
     * fields empty.
     */
    private static Signup fill(Intent intent, String... values) {
        Signup signup = Robolectric.buildActivity(Signup.class, intent).setup().get();
        for (int i = 0; i < values.length; i++)
            ((EditText) signup.findViewById(FIELDS[i])).setText(values[i]);
        return signup;
    }

    @Test
    public void signUpEndsOkThenTheNewCustomerSignsIn() {
        LogSignOptionScreen options = Robolectric.setupActivity(LogSignOptionScreen.class);
        options.findViewById(R.id.option_sign_up).performClick();
        Intent toSignup = shadowOf(options).getNextStartedActivity();
        // The password ends in a space, and the later sign-in uses the same string, so the space
        // must be kept and not trimmed.
        Signup signup = fill(toSignup, "Jane Doe", "jane", "jane123 ", "jane123 ", "07700900104", "3 Elm Row", "Oxford", "OX1 2JD");
        ((Spinner) signup.findViewById(R.id.signup_title)).setSelection(4);
        // The United Kingdom position is found by name in Constant.countryCodes rather than fixed;
        // get would throw if that entry were absent.
        int uk = 0;
        while (!Constant.countryCodes.get(uk).getName().equals("United Kingdom"))
            uk++;
        ((Spinner) signup.findViewById(R.id.signup_prefix)).setSelection(uk);
        signup.findViewById(R.id.signup_btn).performClick();
        Dialog dialog = reply();
        assertEquals("Registration Success", message(dialog));
        dialog.findViewById(R.id.success_back).performClick();
        assertTrue(signup.isFinishing());
        // RESULT_OK is what lets the options screen go on to Login.
        assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());

        shadowOf(options).receiveResult(toSignup, Activity.RESULT_OK, null);
        assertEquals(Login.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
        signIn("jane", "jane123 ");
        // These keys are written by the sign-in answer, so they show that sign-up sent the title,
        // the "+44" prefix and the postcode.
        assertEquals("104", prefs.getString("customer_id", ""));
        assertEquals("Dr", prefs.getString("TITLEt", ""));
        assertEquals("+44", prefs.getString("COUNTTRY_prefixt", ""));
        assertEquals("OX1 2JD", prefs.getString(Constants.POSTCODE, ""));
    }

    @Test
    public void takenUsernameIsRefusedAndTheFormStays() {
        Signup signup = fill(null, "Anna Other", "anna", "pw1", "pw1", "07700900200", "1 Road", "Leeds", "LS1 1AA");
        signup.findViewById(R.id.signup_btn).performClick();
        Dialog dialog = reply();
        assertEquals("Username already exists", message(dialog));
        // A refusal shows the cross drawable, checked through the resource id the shadow records
        // it was created from.
        assertEquals(R.drawable.cross, shadowOf(((ImageView) dialog.findViewById(R.id.dialog_image)).getDrawable()).getCreatedFromResId());
        dialog.findViewById(R.id.success_back).performClick();
        assertFalse(dialog.isShowing());
        // The form stays open for correction after the refusal.
        assertFalse(signup.isFinishing());
    }

    @Test
    public void formRefusesAnEmptyFieldAndUnmatchedPasswords() {
        // The sixth value, the address, is empty, so that field gets the "Required" error.
        Signup signup = fill(null, "Jane Doe", "jane", "jane123", "jane123", "07700900104", "", "Oxford", "OX1 2JD");
        signup.findViewById(R.id.signup_btn).performClick();
        assertEquals("Required", ((EditText) signup.findViewById(R.id.signup_address)).getError());

        // A fresh form, complete but with a mismatched confirmation, flags the confirmation field.
        signup = fill(null, "Jane Doe", "jane", "jane123", "jane124", "07700900104", "3 Elm Row", "Oxford", "OX1 2JD");
        signup.findViewById(R.id.signup_btn).performClick();
        assertEquals("Password Do not Match..", ((EditText) signup.findViewById(R.id.signup_confirm_password)).getError());
    }
}
