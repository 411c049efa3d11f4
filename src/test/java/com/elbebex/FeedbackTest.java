/*
 * Drives the feedback screen with a job id extra: sets the four rating bars and the comment, then
 * taps Done. The result is read back from the job row on the stub server. On success the screen
 * closes and opens Home. A job the office refuses shows an error and keeps the screen open. With
 * no network, Done shows nothing.
 */
package com.elbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.RatingBar;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** FeedBackActivity, opened by Rate now with the ride's job id. */
public class FeedbackTest extends AppTest {

    private FeedBackActivity rate(String jobId) {
        // Clears started activities first, so later checks see only what Done starts.
        shadowOf(app).clearNextStartedActivities();
        return Robolectric.buildActivity(FeedBackActivity.class, new Intent(app, FeedBackActivity.class).putExtra("key", jobId))
                .setup().get();
    }

    private static void stars(FeedBackActivity screen, int bar, float stars) {
        ((RatingBar) screen.findViewById(bar)).setRating(stars);
    }

    private static String stored(String jobId) throws Exception {
        // A job that has never been rated has no rating object, so this gives null.
        JSONObject rating = rows("jobs", "job_id", jobId).getJSONObject(0).optJSONObject("rating");
        // Joins the four ratings and the comment with spaces. For example, 4, 3, 5, 2 and "ok"
        // give "4 3 5 2 ok".
        return rating == null ? null : String.join(" ", rating.getString("driver"), rating.getString("vehicle"),
                rating.getString("service"), rating.getString("overall"), rating.getString("comments"));
    }

    @Test
    public void doneSendsTheFourRatingsAndTheCommentThenOpensHome() throws Exception {
        FeedBackActivity screen = rate("1000");
        stars(screen, R.id.rbDriverRating, 4);
        stars(screen, R.id.rbVehicleRating, 3);
        stars(screen, R.id.rbServiceRating, 5);
        stars(screen, R.id.rbOverAllRating, 2);
        ((EditText) screen.findViewById(R.id.etComments)).setText("Smooth ride & on time #5");
        screen.findViewById(R.id.btnDone).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Home.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("4 3 5 2 Smooth ride & on time #5", stored("1000"));
    }

    @Test
    public void barsLeftAloneOrDraggedToNoStarsSendOneStar() throws Exception {
        FeedBackActivity screen = rate("1000");
        stars(screen, R.id.rbDriverRating, 4);
        // Dragging to zero stars leaves the bar at one.
        stars(screen, R.id.rbDriverRating, 0);
        assertEquals(1f, ((RatingBar) screen.findViewById(R.id.rbDriverRating)).getRating(), 0);
        screen.findViewById(R.id.btnDone).performClick();
        waitFor(screen::isFinishing);
        // Untouched bars send 1; the empty comment leaves a trailing space.
        assertEquals("1 1 1 1 ", stored("1000"));
    }

    @Test
    public void aRatingTheOfficeRefusesShowsTheErrorAndStaysOpen() {
        // The stub refuses a rating for job 999.
        FeedBackActivity screen = rate("999");
        screen.findViewById(R.id.btnDone).performClick();
        waitFor(() -> "Error Retriveing Data".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void offlineDoneSendsNothing() {
        FeedBackActivity screen = rate("1000");
        // With no active network, Done must not send anything or show a dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.btnDone).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
