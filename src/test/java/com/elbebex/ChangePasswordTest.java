/*
 * Tests the change-password screen. Each check fills the current, new and confirm fields on a
 * fresh screen and taps the button. A good change shows a success dialog, closes the screen and
 * lets the user sign in with the new password. A wrong current password keeps the screen open.
 * Empty or mismatched fields are refused with an error on the field.
 */
package com.elbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ChangePasswordTest extends AppTest {

    private ChangePasswordActivity submit(String current, String fresh, String confirm) {
        // A fresh screen on each call, so errors from an earlier submit never carry over.
        ChangePasswordActivity screen = Robolectric.setupActivity(ChangePasswordActivity.class);
        ((EditText) screen.findViewById(R.id.cp_current)).setText(current);
        ((EditText) screen.findViewById(R.id.cp_new)).setText(fresh);
        ((EditText) screen.findViewById(R.id.cp_confirm)).setText(confirm);
        screen.findViewById(R.id.cp_btn).performClick();
        return screen;
    }

    private static CharSequence error(ChangePasswordActivity screen, int id) {
        return ((EditText) screen.findViewById(id)).getError();
    }

    @Test
    public void changedPasswordSignsIn() {
        signIn("anna", "anna123");
        // The new password has spaces and "&", to check they survive as typed.
        ChangePasswordActivity screen = submit("anna123", "n3w pass& ", "n3w pass& ");
        Dialog dialog = reply();
        assertEquals("Password changed successfully", message(dialog));
        dialog.findViewById(R.id.success_back).performClick();
        assertTrue(screen.isFinishing());
        // Clearing prefs makes the customer id below come only from the new sign-in.
        prefs.edit().clear().commit();
        signIn("anna", "n3w pass& ");
        assertEquals("101", prefs.getString("customer_id", ""));
    }

    @Test
    public void wrongCurrentPasswordIsRefused() {
        signIn("anna", "anna123");
        ChangePasswordActivity screen = submit("anna124", "other1", "other1");
        Dialog dialog = reply();
        assertEquals("Current password is wrong", message(dialog));
        dialog.findViewById(R.id.success_back).performClick();
        // After a refusal, closing the dialog leaves the form open for another try.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void formRefusesMissingOrUnmatchedPasswords() {
        // Sets the customer id without signing in. Each case below is checked by the error on the
        // field it names.
        prefs.edit().putString("customer_id", "101").commit();
        assertEquals("Enter Current Password", error(submit("", "other1", "other1"), R.id.cp_current));
        assertEquals("Password Cannot be Empty", error(submit("anna123", "", ""), R.id.cp_new));
        assertEquals("Password Do not Match..", error(submit("anna123", "other1", "other2"), R.id.cp_confirm));
    }
}
