/*
 * Drives the SelectLocation booking screen under Robolectric and checks what it leaves in the
 * shared preferences and in static Constants fields for SelectVehicle. Helpers inherited from
 * Booking open a screen with a trip already set (planned) or fresh from Home (bookFromHome),
 * answer the place picker (pick), wait on asynchronous results (waitFor) and check the next screen
 * (next). Route figures arrive later than the clicks that cause them, so each test captures a
 * value first and then waits for it to change before asserting. The private helpers at the end
 * read via rows, set the date and time picker and dismiss the call-us dialog.
 */
package com.elbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TimePicker;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SelectLocationTest extends Booking {

    @Test
    public void stepOneGathersTheTripForSelectVehicle() {
        SelectLocation screen = planned("anna", "anna123");
        screen.findViewById(R.id.imgAddAddress).performClick();
        RecyclerView vias = screen.findViewById(R.id.rvViaAddress);
        // The direct route text is kept before the via is added so the wait below can tell when
        // the route has been recomputed with the via; reading it straight after the pick would
        // race the directions answer.
        String direct = prefs.getString("estimatedRoutet", "");
        // Tapping the new via row's address field opens the place picker, which pick answers with
        // place id p4 and the SAVOY address.
        via(vias, 0).findViewById(R.id.txt_via_address).performClick();
        pick(screen, "p4", SAVOY);
        waitFor(() -> !prefs.getString("estimatedRoutet", "").equals(direct));

        // Continue is pressed only after the route has changed, so the preferences checked below
        // describe the trip with its via.
        screen.findViewById(R.id.continue_booking_one).performClick();
        next(SelectVehicle.class);
        assertEquals(KINGS_CROSS, prefs.getString("pickupt", ""));
        assertEquals(HEATHROW, prefs.getString("dropofft", ""));
        assertEquals(SAVOY, prefs.getString("VIA1", ""));
        // The button label is the date and the time joined by one space, so it must equal DATEt, a
        // space, then timet.
        assertEquals(text(screen, R.id.btn_select_date_and_time), prefs.getString("DATEt", "") + " " + prefs.getString("timet", ""));
    }

    @Test
    public void routeFiguresFollowTheDirectionsAnswer() throws Exception {
        SelectLocation screen = planned("anna", "anna123");
        // The route helper returns the directions text for these coordinates; the screen is
        // expected to store it unchanged.
        String direct = route("51.5308,-0.1238", "51.47,-0.4543");
        assertEquals(direct, prefs.getString("estimatedRoutet", ""));
        // The text has the shape "duration | N MILES", so figure 0 is the duration and figure 1
        // the miles with its suffix; for example "x | 12.3 MILES" gives 12.3.
        String[] figures = direct.split(" \\| ");
        String duration = figures[0], miles = figures[1].replace(" MILES", "");
        assertEquals(duration, prefs.getString("hours", ""));
        // A delta of 0 demands the exact double, so any rounding by the screen would fail here.
        assertEquals(Double.parseDouble(miles), Constants.MILES, 0);

        // A via point lengthens the route; removing it brings the direct route back.
        screen.findViewById(R.id.imgAddAddress).performClick();
        RecyclerView vias = screen.findViewById(R.id.rvViaAddress);
        via(vias, 0).findViewById(R.id.txt_via_address).performClick();
        pick(screen, "p5", "Wembley Stadium, Wembley, London, HA9 0WS, UK");
        // Constants.MILES is static and only written when a route answer lands, so it is polled
        // rather than read once.
        waitFor(() -> Constants.MILES > Double.parseDouble(miles));
        via(vias, 0).findViewById(R.id.img_remove_via).performClick();
        // Exact equality holds because the same direct answer parses to the same double again.
        waitFor(() -> Constants.MILES == Double.parseDouble(miles));
        assertEquals(direct, prefs.getString("estimatedRoutet", ""));
    }

    @Test
    public void routeFiguresInADecimalCommaLocale() throws Exception {
        // The expected figures are fetched and later parsed in the default locale, with a decimal
        // point.
        String[] figures = route("51.5308,-0.1238", "51.47,-0.4543").split(" \\| ");
        Locale was = Locale.getDefault();
        // Under Locale.GERMANY numbers format and parse with a decimal comma; the screen must
        // still store the same MILES as the point-parsed figure.
        Locale.setDefault(Locale.GERMANY);
        try {
            planned("anna", "anna123");
        } finally {
            // Restored in finally so a failing set-up cannot leave later tests running in the
            // German locale.
            Locale.setDefault(was);
        }
        assertEquals(Double.parseDouble(figures[1].replace(" MILES", "")), Constants.MILES, 0);
        assertEquals(figures[0], prefs.getString("hours", ""));
    }

    @Test
    public void withoutADirectionsAnswerTheStraightLineIsMeasured() throws Exception {
        // With the directions path failing, the screen falls back to measuring a straight line, so
        // only the shape of the text is checked.
        failing("/maps/api/directions/json", 0);
        planned("anna", "anna123");
        // Only whole numbers are accepted, as in "42 MINUTES | 15 MILES".
        assertTrue(prefs.getString("estimatedRoutet", "").matches("\\d+ MINUTES \\| \\d+ MILES"));
    }

    @Test
    public void refusedLocationStillOpensTheScreen() {
        // Permission is denied before the screen starts, so its request is refused.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        signIn("anna", "anna123");
        SelectLocation screen = Robolectric.buildActivity(SelectLocation.class).setup().get();
        // The denial is delivered straight to the screen's permission callback, with 2 as the
        // request code.
        screen.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Once the progress bar is gone, the window must not still carry FLAG_NOT_TOUCHABLE, which
        // would leave the screen unusable after the refusal.
        waitFor(() -> screen.findViewById(R.id.pb).getVisibility() == View.GONE);
        assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void atMostThreeViaPoints() {
        SelectLocation screen = bookFromHome("anna", "anna123");
        View add = screen.findViewById(R.id.imgAddAddress);
        // Three taps fill the via list; the add button then hides, so a fourth cannot be added.
        add.performClick();
        add.performClick();
        add.performClick();
        RecyclerView vias = screen.findViewById(R.id.rvViaAddress);
        assertEquals(3, vias.getAdapter().getItemCount());
        assertEquals(View.GONE, add.getVisibility());
        // Removing the middle row drops the count to 2 and shows the add button again.
        via(vias, 1).findViewById(R.id.img_remove_via).performClick();
        assertEquals(2, vias.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, add.getVisibility());
    }

    @Test
    public void pickupTimeRules() throws Exception {
        SelectLocation screen = bookFromHome("anna", "anna123");
        // The label is kept so callUs can check that a refused time leaves it unchanged.
        String shown = text(screen, R.id.btn_select_date_and_time);
        // Ten minutes ahead is under the 30-minute limit, so the call-us dialog opens instead of
        // taking the time.
        choose(screen, 10);
        callUs(screen, shown);

        // Any time from now + 30 minutes on is taken, whatever is shown: tomorrow, then five hours ahead.
        assertEquals(choose(screen, 24 * 60), text(screen, R.id.btn_select_date_and_time));
        assertEquals(choose(screen, 300), text(screen, R.id.btn_select_date_and_time));

        // ASAP: now, and eight minutes ahead is still too soon; a later time turns ASAP off again.
        Switch asap = screen.findViewById(R.id.switchASAP);
        tap(asap);
        String now = text(screen, R.id.btn_select_date_and_time);
        // minutesFromNow rounds to whole minutes; one minute of slack covers the clock crossing a
        // minute between the tap and the read.
        assertTrue(Math.abs(minutesFromNow(now)) <= 1);
        assertEquals("Y", prefs.getString("asap", ""));
        // With ASAP on, eight minutes ahead is still refused with the same dialog.
        choose(screen, 8);
        callUs(screen, now);
        // Three hours ahead is taken, and a taken later time switches ASAP off and stores "N".
        assertEquals(choose(screen, 180), text(screen, R.id.btn_select_date_and_time));
        assertFalse(asap.isChecked());
        assertEquals("N", prefs.getString("asap", ""));
    }

    @Test
    public void durationModeBooksTheHoursShown() {
        SelectLocation screen = bookFromHome("anna", "anna123");
        screen.findViewById(R.id.booking_select_picup).performClick();
        pick(screen, "p4", SAVOY);
        // Tab 1 is Duration: the drop-off field hides and the duration shows its first choice,
        // three hours.
        tab(screen, 1);
        assertEquals("3 Hours (60 Km)", text(screen, R.id.duration));
        assertEquals(View.GONE, screen.findViewById(R.id.edit_drop).getVisibility());
        screen.findViewById(R.id.duration).performClick();
        Dialog hours = ShadowDialog.getLatestDialog();
        ((Spinner) hours.findViewById(R.id.duration_spinner)).setSelection(2);
        // The looper is idled so the spinner's selection is delivered before Done reads it.
        shadowOf(Looper.getMainLooper()).idle();
        hours.findViewById(R.id.duration_done).performClick();
        assertEquals("5 Hours (100Km)", text(screen, R.id.duration));

        // Back to Location and again to Duration: the first duration again, and that is what is booked.
        tab(screen, 0);
        // Going back to Location clears the duration label; returning to Duration shows the first
        // choice again.
        assertEquals("", text(screen, R.id.duration));
        tab(screen, 1);
        screen.findViewById(R.id.continue_booking_one).performClick();
        next(SelectVehicle.class);
        // In duration mode the drop-off preference holds the hours, "3" for the three-hour choice,
        // not an address.
        assertEquals("3", prefs.getString("dropofft", ""));
        // The start latitude is stored as the long bits of a double, so it is read back with
        // Double.longBitsToDouble and compared within 1e-9.
        assertEquals(51.5104, Double.longBitsToDouble(prefs.getLong("LATSTARTt", 0)), 1e-9);

        // Back for the return leg of the hire: its pickup and hours stay.
        shadowOf(screen).receiveResult(new Intent(screen, SelectVehicle.class), Activity.RESULT_OK, null);
        assertEquals(SAVOY, text(screen, R.id.booking_select_picup));
        assertEquals("3 Hours (60 Km)", text(screen, R.id.duration));
    }

    /** The call-us dialog of a time too soon is showing, the time shown is still shown; OK. */
    private static void callUs(SelectLocation screen, String shown) {
        // getLatestDialog returns the last dialog created, so callUs must come straight after the
        // refused choose.
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(call.isShowing());
        assertEquals("For Booking less than 30 minute,Please call us", message(call));
        assertEquals(shown, text(screen, R.id.btn_select_date_and_time));
        call.findViewById(R.id.call_done).performClick();
    }

    private static View via(RecyclerView vias, int position) {
        // Idling first lets the RecyclerView lay out rows after an add or remove;
        // findViewHolderForAdapterPosition gives null for a row not yet bound.
        shadowOf(Looper.getMainLooper()).idle();
        return vias.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap on the switch: pressed while it toggles. */
    private static void tap(View view) {
        // The pressed state is set around performClick and cleared after, so a change listener
        // that checks isPressed sees the click as a user tap.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    private static long minutesFromNow(String shown) throws Exception {
        // The label is parsed with the screen's own pattern and the millisecond gap rounded to
        // minutes; a label 90 seconds ahead gives 1.5, which rounds to 2.
        return Math.round((new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(shown).getTime() - System.currentTimeMillis()) / 60000.0);
    }

    /** Opens the date and time picker, sets it to minutesFromNow and taps OK: the time chosen, as shown. */
    private static String choose(SelectLocation screen, int minutesFromNow) {
        screen.findViewById(R.id.btn_select_date_and_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The target is now plus the offset, so 24 * 60 minutes rolls the date to tomorrow, and
        // the month or year too when needed.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutesFromNow);
        View root = picker.findViewById(android.R.id.content);
        DatePicker date = find(root, DatePicker.class);
        // Calendar.MONTH counts from 0, as DatePicker.updateDate does.
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        TimePicker time = find(root, TimePicker.class);
        time.setHour(at.get(Calendar.HOUR_OF_DAY));
        time.setMinute(at.get(Calendar.MINUTE));
        // The screen checks the chosen time only when OK is tapped.
        press("OK");
        // Formatted with the label's pattern and without seconds, so callers can compare it
        // directly with the button text.
        return new SimpleDateFormat("dd-MM-yyyy HH:mm").format(at.getTime());
    }
}
