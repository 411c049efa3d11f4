/*
 * Checks SelectVehicle's fare list and what it stores when a vehicle is chosen and Continue
 * pressed. tripPlanned writes the preferences and Constants.MILES that SelectLocation would leave
 * and then starts the screen; chooseVehicle and vehicle, inherited from Booking, pick a row and
 * return the screen or a row view. Continue opens ExtraInfo for a signed-in customer, or Login
 * first for a signed-out one, and the chosen vehicle is read back as JSON from "selectedVehiclet".
 * Static Constants fields carry part of the trip, so tests set them before starting the screen.
 */
package com.elbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SelectVehicleTest extends Booking {

    /** The trip as SelectLocation leaves it: Kings Cross to Heathrow, 12.34 miles. */
    private void tripPlanned() {
        // The three via keys are written empty so stops left by an earlier test cannot change the
        // fare.
        prefs.edit().putString("pickupt", KINGS_CROSS).putString("dropofft", HEATHROW).putString("DATEt", "15-08-2035")
                .putString("timet", "10:30").putString("VIA1", "").putString("VIA2", "").putString("VIA3", "").commit();
        // MILES is a static field the screen prices from, so it is set directly rather than
        // through a route answer.
        Constants.MILES = 12.34;
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an activity.
        app.startActivity(new Intent(app, SelectVehicle.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Test
    public void listsFaresAndGoesOnToExtraInfo() throws Exception {
        signIn("anna", "anna123");
        tripPlanned();
        SelectVehicle screen = chooseVehicle(0);
        assertEquals(6, ((RecyclerView) screen.findViewById(R.id.vehicle_recycle_view)).getAdapter().getItemCount());
        assertEquals("£ 30.85", text(vehicle(screen, 0), R.id.vehicle_price));
        screen.findViewById(R.id.cont_layout).performClick();
        next(ExtraInfo.class);
        // The chosen vehicle is stored as JSON; its price is the fare without the pound sign and
        // space, here "30.85".
        JSONObject chosen = new JSONObject(prefs.getString("selectedVehiclet", ""));
        assertEquals(51, chosen.getInt("id"));
        assertEquals("30.85", chosen.getString("price"));
    }

    @Test
    public void addressesWithReservedCharactersStillGetFares() {
        signIn("anna", "anna123");
        tripPlanned();
        // The pickup now contains # and &, which would break a query string unless encoded; the
        // fare must still arrive.
        prefs.edit().putString("pickupt", "Unit #4 & Gate #5, " + HEATHROW).commit();
        assertEquals("£ 30.85", text(vehicle(chooseVehicle(0), 0), R.id.vehicle_price));
    }

    @Test
    public void theReturnLegOfAnHourlyBookingIsPricedByItsHours() {
        signIn("anna", "anna123");
        // The outward leg sits in preferences and the return leg in Constants.bundleReturn; with
        // IS_DURATION on, drop-off holds hours, "5" outward and "3" for the return, and the fare
        // shown follows the return leg's hours.
        prefs.edit().putString("returnYes", "Y").putString("pickupt", KINGS_CROSS).putString("dropofft", "5").commit();
        Constants.IS_DURATION = true;
        Constants.bundleReturn.putString("pickupt", SAVOY);
        Constants.bundleReturn.putString("dropofft", "3");
        Constants.bundleReturn.putString("DATEt", "15-08-2035");
        Constants.bundleReturn.putString("timet", "18:30");
        app.startActivity(new Intent(app, SelectVehicle.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertEquals("£ 90.00", text(vehicle(chooseVehicle(0), 0), R.id.vehicle_price));
    }

    @Test
    public void vehiclesThatNeedAWordFirst() {
        signIn("anna", "anna123");
        tripPlanned();
        // Row 3 has no fare: both the row and Constants.FARE read "Call Office", and a call dialog
        // opens.
        SelectVehicle screen = chooseVehicle(3);
        assertEquals("Call Office", text(vehicle(screen, 3), R.id.vehicle_price));
        assertEquals("Call Office", Constants.FARE);
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("No", text(call.getWindow().getDecorView(), R.id.call_done));
        call.findViewById(R.id.call_done).performClick();

        // Row 4 asks the customer to confirm availability by phone before booking.
        vehicle(screen, 4).findViewById(R.id.card_view_vehicle).performClick();
        assertEquals("Please call us to confirm availability before booking.",
                message(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(R.id.call_done).performClick();

        // 53 asks about a wheelchair: Yes books one, No or another vehicle none; Cancel leaves no vehicle to continue with.
        vehicle(screen, 2).findViewById(R.id.card_view_vehicle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wan2).performClick();
        assertEquals("yes", Constants.isWheel);
        assertEquals("* max 1 w/chair user plus 2 other passengers, max 5 luggage", Constants.EXTRA_WAN_INFO);
        vehicle(screen, 2).findViewById(R.id.card_view_vehicle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.van).performClick();
        assertEquals("no", Constants.isWheel);
        vehicle(screen, 2).findViewById(R.id.card_view_vehicle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wan2).performClick();
        // Choosing another vehicle after a Yes clears the wheelchair flag and the extra info, so
        // Continue stores "no".
        vehicle(screen, 1).findViewById(R.id.card_view_vehicle).performClick();
        screen.findViewById(R.id.cont_layout).performClick();
        next(ExtraInfo.class);
        assertEquals("no", prefs.getString("isWheel", ""));
        assertEquals("", Constants.EXTRA_WAN_INFO);
        vehicle(screen, 2).findViewById(R.id.card_view_vehicle).performClick();
        // Cancel on the wheelchair question leaves no vehicle chosen, which disables Continue.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertFalse(screen.findViewById(R.id.cont_layout).isEnabled());
    }

    @Test
    public void signedOutCustomerSignsInOnTheWay() {
        tripPlanned();
        SelectVehicle screen = chooseVehicle(1);
        screen.findViewById(R.id.cont_layout).performClick();
        // Without a sign-in, Continue starts Login instead of ExtraInfo.
        Intent toLogin = shadowOf(app).getNextStartedActivity();
        assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());
        Login login = Robolectric.buildActivity(Login.class, toLogin).setup().get();
        fill(login, R.id.login_username, "paul");
        fill(login, R.id.login_password, "paul123");
        login.findViewById(R.id.login_login_btn).performClick();
        // Login finishes only after the sign-in answer arrives, so the test waits for isFinishing.
        waitFor(login::isFinishing);
        // Login's result is handed back so SelectVehicle carries on to ExtraInfo with the vehicle
        // chosen before sign-in, row 1, the Estate.
        shadowOf(screen).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        next(ExtraInfo.class);
        assertTrue(prefs.getString("selectedVehiclet", "").contains("Estate"));
    }

    @Test
    public void accountCustomersSeeNoFares() {
        signIn("acme", "acme123");
        tripPlanned();
        SelectVehicle screen = chooseVehicle(0);
        // For an account customer each row's price view is hidden.
        assertEquals(View.GONE, vehicle(screen, 0).findViewById(R.id.vehicle_price).getVisibility());
    }
}
