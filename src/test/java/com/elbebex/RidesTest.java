/*
 * Tests the Rides tab. ridesTab signs in the seeded customer, opens Home, taps the tab and waits
 * until the upcoming and past lists show the given row counts. The tall screen qualifier lets each
 * RecyclerView lay out every row, so getChildCount counts them all. The seeded customer has one
 * upcoming and one past ride; bookHourlyRide adds an earlier upcoming ride, so it comes first of
 * two. Tests check row text, which actions each row offers, the feedback screen started by Rate
 * now, the track driver dialog and rebinding a reused row.
 */
package com.elbebex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The Rides tab of Home (RidesFragment, TripAdapter rows made from Trip). */
@Config(qualifiers = "h1400dp")
public class RidesTest extends AppTest {

    /** anna's Rides tab once it shows this many upcoming and past rides. */
    private Home ridesTab(int upcoming, int past) {
        signIn("anna", "anna123");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.tab_rides).performClick();
        waitFor(() -> home.findViewById(R.id.rides_upcoming) != null
                && ((RecyclerView) home.findViewById(R.id.rides_upcoming)).getChildCount() == upcoming
                && ((RecyclerView) home.findViewById(R.id.rides_past)).getChildCount() == past);
        // Clears started activities so the Rate now check reads only the feedback intent.
        shadowOf(app).clearNextStartedActivities();
        return home;
    }

    private static View row(Home home, int list, int i) {
        return ((RecyclerView) home.findViewById(list)).getChildAt(i);
    }

    /** An hourly ride booked at the office for anna, before her seeded one, with no driver yet. */
    private static void bookHourlyRide() throws Exception {
        // Books straight through a request URL; destination "3" is what the hourly row later shows
        // as "3 Hours".
        server("taxi_app/WebServices/customerapp.php?type=customer_makebooking&customer_id=101"
                + "&pickup=The%20Savoy%20Hotel&destination=3&job_date=01-06-2030&job_time=08:00"
                + "&note=Booking%20Type:%20Hourly&otherref=PO-7&flight_no=&passenger=Anna%20Carter&vehicle_type=Executive");
    }

    @Test
    public void theRidesTabShowsUpcomingAndPastRidesAndRateNowOpensFeedbackForThatRide() {
        Home home = ridesTab(1, 1);
        View next = row(home, R.id.rides_upcoming, 0), done = row(home, R.id.rides_past, 0);
        assertEquals("#Ref.No : 1001", text(next, R.id.tv_refno));
        assertEquals("15-08-2035, 10:30", text(next, R.id.past_date_time));
        // An upcoming ride offers driver tracking but not rating; the past ride below offers the
        // reverse.
        assertEquals(View.VISIBLE, next.findViewById(R.id.txtTrackDriver).getVisibility());
        assertEquals(View.GONE, next.findViewById(R.id.rateNow).getVisibility());
        assertEquals("#Ref.No : 1000", text(done, R.id.tv_refno));
        assertEquals(View.GONE, done.findViewById(R.id.txtTrackDriver).getVisibility());
        assertEquals(View.VISIBLE, done.findViewById(R.id.rateNow).getVisibility());

        done.findViewById(R.id.rateNow).performClick();
        Intent feedback = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), feedback.getComponent().getClassName());
        // The feedback screen receives the ride's reference number under "key".
        assertEquals("1000", feedback.getStringExtra("key"));
    }

    @Test
    public void trackDriverShowsWhereTheDriverIsOrThatNoneIsAssignedYet() throws Exception {
        bookHourlyRide();
        Home home = ridesTab(2, 1);
        // Row 1 is the seeded ride, which has a driver, so the dialog lists driver, car and
        // current position.
        row(home, R.id.rides_upcoming, 1).findViewById(R.id.txtTrackDriver).performClick();
        assertEquals("Driver: Tom Hughes\nCar: Toyota Prius, silver (LB19 XKT)\nNow at: Euston Road, London (51.529, -0.126)",
                message(reply()));
        // Dismissed so it is not mistaken for the next dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // Row 0 is the new hourly ride, which has no driver yet.
        row(home, R.id.rides_upcoming, 0).findViewById(R.id.txtTrackDriver).performClick();
        assertEquals("No driver assigned yet", message(reply()));
    }

    @Test
    public void rowsShowNoneForMissingDetailsAndTheDurationOfHourlyRides() throws Exception {
        bookHourlyRide();
        Home home = ridesTab(2, 1);
        View hourly = row(home, R.id.rides_upcoming, 0), seeded = row(home, R.id.rides_upcoming, 1);
        assertEquals("Duration", text(hourly, R.id.past_drop_option));
        assertEquals("3 Hours", text(hourly, R.id.past_dropoff));
        assertEquals("PO-7", text(hourly, R.id.tv_ref));
        assertEquals("Booking Type: Hourly", text(hourly, R.id.tv_notes));
        // Any missing detail is shown as "(None)".
        assertEquals("(None)", text(hourly, R.id.past_flightNo));
        assertEquals("Drop-off", text(seeded, R.id.past_drop_option));
        assertEquals("(None)", text(seeded, R.id.tv_ref));
        assertEquals("(None)", text(seeded, R.id.tv_notes));
        assertEquals("BA117", text(seeded, R.id.past_flightNo));

        // the hourly ride's row, reused for the other ride, shows its drop-off again
        RecyclerView upcoming = home.findViewById(R.id.rides_upcoming);
        ((RecyclerView.Adapter) upcoming.getAdapter()).bindViewHolder(upcoming.getChildViewHolder(hourly), 1);
        // Checks the label is set on every bind, not left over from the hourly ride's earlier
        // binding.
        assertEquals("Drop-off", text(hourly, R.id.past_drop_option));
    }
}
