/*
 * Checks where each button of LogSignOptionScreen leads: sign-in to Login, skip to Introduction,
 * and sign-up to Signup started for a result. Started intents are read from the activity's shadow
 * one after each click, so the order of clicks and reads must match.
 */
package com.elbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class SignInOptionsTest extends AppTest {

    @Test
    public void offersSignInSignUpAndSkip() {
        LogSignOptionScreen options = Robolectric.setupActivity(LogSignOptionScreen.class);
        ShadowActivity screen = shadowOf(options);
        options.findViewById(R.id.option_sign_in).performClick();
        assertEquals(Login.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        options.findViewById(R.id.option_skip).performClick();
        assertEquals(Introduction.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());

        options.findViewById(R.id.option_sign_up).performClick();
        // The for-result record and the plain started-intent record are read separately; the first
        // is kept so its intent can be answered below.
        ShadowActivity.IntentForResult signUp = screen.getNextStartedActivityForResult();
        assertEquals(Signup.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        // leaving Sign up without registering opens nothing
        screen.receiveResult(signUp.intent, Activity.RESULT_CANCELED, null);
        // null shows that a cancelled sign-up starts no further screen.
        assertNull(screen.getNextStartedActivity());
    }
}
