/*
 * Tests the extra-info screen that sits between choosing a vehicle and confirming. The opened()
 * helper fills prefs the way the earlier screens would, then builds the screen. The tests follow
 * its two exits: answering the return question, which saves outbound values to prefs, and Continue
 * on a return leg, which writes to Constants.bundleReturn. They also check how the pickup sign,
 * notes and reference are joined into the optional info and the job.
 */
package com.elbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ExtraInfoTest extends Booking {

    /** Signed in, the trip and the vehicle as Home, SelectLocation and SelectVehicle leave them: ExtraInfo opened. */
    private ExtraInfo opened(String user, String password) {
        signIn(user, password);
        // A one-way trip with no via points and a Saloon, as the earlier screens would leave it.
        prefs.edit().putString("returnYes", "N").putString("pickupt", KINGS_CROSS).putString("dropofft", HEATHROW).putString("DATEt", "15-08-2035")
                .putString("timet", "10:30").putString("VIA1", "").putString("VIA2", "").putString("VIA3", "")
                .putString("selectedVehiclet", "{\"id\":51,\"type\":\"Saloon\",\"seats\":\"4\",\"description\":\"Toyota Prius or similar\",\"luggage\":\"2\",\"price\":\"30.85\",\"small_luggage\":\"2\"}")
                .commit();
        return Robolectric.buildActivity(ExtraInfo.class).setup().get();
    }

    @Test
    public void returnTripQuestion() {
        ExtraInfo outbound = opened("paul", "paul123");
        // The sign and mobile number come from the signed-in customer's details.
        assertEquals("Paul Reed", text(outbound, R.id.extra_pickup_sign));
        assertEquals("07700900103", text(outbound, R.id.extra_mobilenumber));
        fill(outbound, R.id.Luggage, "2");
        fill(outbound, R.id.noOfPeople, "3");
        fill(outbound, R.id.edit_text_flight_no, "BA117");
        outbound.findViewById(R.id.radioYes).performClick();
        // Yes ends the screen with RESULT_OK, so the caller goes on to plan the way back.
        assertTrue(outbound.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(outbound).getResultCode());
        assertEquals("Y", prefs.getString("returnYes", ""));
        assertEquals("2", prefs.getString("luggage", ""));
        assertEquals("BA117", prefs.getString("flightt", ""));
        // The pickup sign alone becomes the optional info.
        assertEquals("Paul Reed", prefs.getString("optionalinfot", ""));

        // The return leg: no question; its values go to the return bundle, the outbound ones stay.
        ExtraInfo back = Robolectric.buildActivity(ExtraInfo.class).setup().get();
        // returnYes is now "Y", so the return leg hides the question.
        assertEquals(View.GONE, back.findViewById(R.id.linearReturn).getVisibility());
        fill(back, R.id.Luggage, "4");
        back.findViewById(R.id.layout_cont).performClick();
        next(BookingFinal.class);
        assertEquals("4", Constants.bundleReturn.getString("luggage"));
        // The flight number is not carried into the return leg.
        assertEquals("", Constants.bundleReturn.getString("flightt"));
        assertEquals("2", prefs.getString("luggage", ""));
    }

    @Test
    public void optionalInfoAndNotesOfAnAsapBooking() throws Exception {
        ExtraInfo screen = opened("acme", "acme123");
        // Set after opening, so the ASAP flag is read when Continue is tapped.
        prefs.edit().putString("asap", "Y").commit();
        fill(screen, R.id.extra_notes, "Meet at gate 3 & 4");
        fill(screen, R.id.extra_refrence_number, "PO-7");
        screen.findViewById(R.id.layout_cont).performClick();
        BookingFinal confirm = next(BookingFinal.class);
        // The sign, "ASAP " plus the notes, and the reference are joined with <br/>. The confirm
        // screen then shows them on separate lines.
        assertEquals("Acme Travel Ltd<br/>ASAP Meet at gate 3 & 4<br/>PO-7", prefs.getString("optionalinfot", ""));
        assertEquals("Acme Travel Ltd\nASAP Meet at gate 3 & 4\nPO-7", text(confirm, R.id.booking_final_optional_info));
        confirm.findViewById(R.id.booking_book_btn).performClick();
        thankYou();
        JSONObject job = booked().get(0);
        // The job gets the notes with the ASAP prefix, with the "&" kept.
        assertEquals("ASAP Meet at gate 3 & 4", job.getString("note"));
        assertEquals("PO-7", job.getString("otherref"));
        assertEquals("Acme Travel Ltd", job.getString("passenger"));
    }

    @Test
    public void aBlankSignGivesNoOptionalInfo() {
        ExtraInfo screen = opened("paul", "paul123");
        // A sign of only spaces counts as blank.
        fill(screen, R.id.extra_pickup_sign, "   ");
        screen.findViewById(R.id.radioNo).performClick();
        next(BookingFinal.class);
        // The "x" default tells an empty saved value apart from one never saved.
        assertEquals("", prefs.getString("optionalinfot", "x"));
    }
}
