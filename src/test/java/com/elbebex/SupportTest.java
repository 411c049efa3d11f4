/*
 * Taps the Support tab of Home and checks that each of its two call buttons starts an ACTION_DIAL
 * intent with its own office number.
 */
package com.elbebex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The Support tab of Home (SupportFragment), open to anyone. */
public class SupportTest extends AppTest {

    @Test
    public void theSupportTabDialsTheUkAndUsOffices() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.tab_support).performClick();
        // Idling lets the tab's fragment attach, so the call buttons exist before they are looked
        // up.
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.support_call_uk).performClick();
        // Each intent is read straight after its click, so it belongs to that button.
        Intent uk = shadowOf(app).getNextStartedActivity();
        home.findViewById(R.id.support_call_us).performClick();
        Intent us = shadowOf(app).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, uk.getAction());
        assertEquals("tel:+44(0)20 7946 0123", uk.getData().toString());
        assertEquals(Intent.ACTION_DIAL, us.getAction());
        assertEquals("tel:+1 (555)5550123", us.getData().toString());
    }
}
