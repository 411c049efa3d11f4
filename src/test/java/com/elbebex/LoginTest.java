package com.elbebex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void signInSavesTheProfileAndOpensHome() {
        signIn("anna", "anna123");
        assertEquals("101", prefs.getString("customer_id", ""));
        assertEquals(Home.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
