/*
 * Tests the confirm screen that ends a booking. Each test reaches it through the earlier screens
 * with the Booking helpers, taps Book and checks three things: the thank-you dialog, the payment
 * choices, and the jobs the stub server then holds. The trip values travel between screens through
 * shared state: outbound values in prefs and Constants, return-leg values in
 * Constants.bundleReturn. Because next() and pick() each take the next started activity, the
 * screens must be opened in the order a user would open them. Where one test runs two scenarios,
 * StubServer.reset() starts the second on fresh server data, and failing() makes a chosen server
 * call fail.
 */
package com.elbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import com.elbebex.stub.StubServer;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BookingFinalTest extends Booking {
    /**
     * The two thank-you texts the tests expect. RECORDED is shown in the acme bookings and the
     * call-office fare below; PAY_LATER is shown after a return trip, a duration ride or Pay in
     * car.
     */
    static final String RECORDED = "Thank you for your booking, its been recorded into our system for allocation.";
    static final String PAY_LATER = "Thank you for your booking, its added into our system and we will get back to you soon.";

    /** Kings Cross to Heathrow in the vehicle at position, no return trip: the confirm screen. */
    private BookingFinal oneWay(String user, String password, int position) {
        // Continue, then the vehicle row, then its continue button, then No to the return
        // question: each step starts the next screen.
        planned(user, password).findViewById(R.id.continue_booking_one).performClick();
        chooseVehicle(position).findViewById(R.id.cont_layout).performClick();
        next(ExtraInfo.class).findViewById(R.id.radioNo).performClick();
        return next(BookingFinal.class);
    }

    private static int image(BookingFinal screen, int id) {
        // Compares by the resource id the drawable was created from, so asserts can use R.drawable
        // constants.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void confirmedBookingEndsOnThankYouAndHome() throws Exception {
        // For acme, the vehicle at position 1 is the Estate.
        BookingFinal screen = oneWay("acme", "acme123", 1);
        assertEquals(KINGS_CROSS, text(screen, R.id.booking_final_pickup));
        assertEquals(HEATHROW, text(screen, R.id.booking_final_dropoff));
        assertEquals("Estate", text(screen, R.id.booking_final_vehicle_class));
        assertEquals(R.drawable.estate, image(screen, R.id.imageFinal));
        assertEquals(View.GONE, screen.findViewById(R.id.linearReturnLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_price).getVisibility());
        // Saved before Book so it can be matched against the job's "hours" and "mileage" fields,
        // rejoined as "duration | miles MILES".
        String route = text(screen, R.id.booking_final_estimated_route);
        screen.findViewById(R.id.booking_book_btn).performClick();
        assertEquals(RECORDED, thankYou());
        press(app.getString(R.string.ok));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // Home is started with CLEAR_TOP, so the booking screens under it are cleared.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        List<JSONObject> jobs = booked();
        // booked() skips seed jobs (job_id up to 1001), so this is the one job this test made.
        assertEquals(1, jobs.size());
        assertEquals(KINGS_CROSS, jobs.get(0).getString("pickup"));
        assertEquals("Estate", jobs.get(0).getString("vehicle_type"));
        assertEquals("Acct", jobs.get(0).getString("job_type"));
        assertEquals(route, jobs.get(0).getString("hours") + " | " + jobs.get(0).getString("mileage") + " MILES");
    }

    @Test
    public void returnTripBooksEachLegWithItsOwnValues() throws Exception {
        SelectLocation where = planned("paul", "paul123");
        // Outbound route and miles are read now, before the return leg is planned.
        String outRoute = prefs.getString("estimatedRoutet", "");
        double outMiles = Constants.MILES;
        where.findViewById(R.id.continue_booking_one).performClick();
        SelectVehicle vehicles = chooseVehicle(1);
        vehicles.findViewById(R.id.cont_layout).performClick();
        Intent toExtra = shadowOf(app).getNextStartedActivity();
        // Built from its intent by hand, so that its result can be delivered back to
        // SelectVehicle, and SelectVehicle's to SelectLocation.
        ExtraInfo extra = Robolectric.buildActivity(ExtraInfo.class, toExtra).setup().get();
        fill(extra, R.id.Luggage, "2");
        fill(extra, R.id.extra_notes, "Out notes");
        extra.findViewById(R.id.radioYes).performClick();
        shadowOf(vehicles).receiveResult(toExtra, shadowOf(extra).getResultCode(), null);
        // A fresh intent to SelectVehicle stands for the request SelectLocation made. Once the
        // result arrives, pickup and drop-off swap for the return leg.
        shadowOf(where).receiveResult(new Intent(where, SelectVehicle.class), shadowOf(vehicles).getResultCode(), null);
        assertEquals(HEATHROW, text(where, R.id.booking_select_picup));
        assertEquals(KINGS_CROSS, text(where, R.id.duration));

        // The way back ends at the Savoy instead: measured and priced from Heathrow.
        where.findViewById(R.id.duration).performClick();
        pick(where, "p4", SAVOY);
        // Expected return route, built with the same route() helper from the stub's directions
        // reply.
        String backRoute = route("51.47,-0.4543", "51.5104,-0.1203");
        // The return route must land in Constants.bundleReturn, not in the prefs key used by the
        // outbound leg.
        waitFor(() -> backRoute.equals(Constants.bundleReturn.getString("estimatedRoutet")));
        double backMiles = Constants.bundleReturn.getDouble("MILES");
        where.findViewById(R.id.continue_booking_one).performClick();
        SelectVehicle backVehicles = chooseVehicle(2);
        // Picks wan2 on the dialog that choosing this vehicle opened. The wheelchair row and
        // WChair "yes" on the return job follow from this choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.wan2).performClick();
        backVehicles.findViewById(R.id.cont_layout).performClick();
        ExtraInfo back = next(ExtraInfo.class);
        fill(back, R.id.Luggage, "5");
        fill(back, R.id.handLuggage, "1");
        fill(back, R.id.extra_notes, "Back notes");
        back.findViewById(R.id.layout_cont).performClick();
        BookingFinal screen = next(BookingFinal.class);
        assertEquals(HEATHROW, text(screen, R.id.booking_final_pickup_return));
        assertEquals(SAVOY, text(screen, R.id.booking_final_dropoff_return));
        assertEquals(outRoute, text(screen, R.id.booking_final_estimated_route));
        assertEquals(backRoute, text(screen, R.id.booking_final_estimated_route_return));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.wheel_chair_layout).getVisibility());
        assertEquals("MPV 6 Seater", text(screen, R.id.booking_final_vehicle_class_return));
        assertEquals(R.drawable.estate, image(screen, R.id.imageFinal));
        assertEquals(R.drawable.seater6, image(screen, R.id.imageFinal_return));
        // Fares for the return leg's own miles: the return vehicle's price must be the third one
        // here.
        JSONArray fares = server("taxi_app/WebServices/customerapp.php?type=all_vehicle_prices_miles&miles=" + backMiles).getJSONArray("DATA");
        String backPrice = ((Vehicle) Constants.bundleReturn.getSerializable("selectedVehiclet")).getPrice();
        assertEquals(fares.getJSONObject(2).getString("price"), backPrice);
        // The shown fare adds both legs. For example, 30.85 out and 45.00 back gives "£ 75.85".
        float total = Float.parseFloat(new JSONObject(prefs.getString("selectedVehiclet", "")).getString("price")) + Float.parseFloat(backPrice);
        assertEquals("£ " + String.format("%.2f", total), text(screen, R.id.final_fare));

        screen.findViewById(R.id.booking_book_btn).performClick();
        assertEquals(PAY_LATER, thankYou());
        List<JSONObject> jobs = booked();
        // Jobs come in booking order, outbound first.
        assertEquals(2, jobs.size());
        JSONObject out = jobs.get(0), ret = jobs.get(1);
        assertEquals(KINGS_CROSS, out.getString("pickup"));
        assertEquals("Estate", out.getString("vehicle_type"));
        assertEquals("2", out.getString("luggage"));
        assertEquals("Out notes", out.getString("note"));
        assertEquals(outMiles, out.getDouble("mileage"), 0);
        assertEquals("no", out.getString("WChair"));
        assertEquals(HEATHROW, ret.getString("pickup"));
        assertEquals(SAVOY, ret.getString("destination"));
        assertEquals("MPV 6 Seater", ret.getString("vehicle_type"));
        assertEquals("5", ret.getString("luggage"));
        assertEquals("1", ret.getString("hand_luggage"));
        // Booked after the outbound leg, whose booking already tidied the same notes: none of it is lost.
        assertEquals("Back notes, * max 1 w/chair user plus 2 other passengers, max 5 luggage", ret.getString("note"));
        assertEquals(backMiles, ret.getDouble("mileage"), 0);
        assertEquals("yes", ret.getString("WChair"));
        // return_of ties the return job to the outbound job's id.
        assertEquals(out.getString("job_id"), ret.getString("return_of"));
        assertEquals("pay later", out.getString("payment"));
        assertEquals("pay later", ret.getString("payment"));
    }

    @Test
    public void cardCustomerPaysNowOrInTheCar() throws Exception {
        BookingFinal screen = oneWay("anna", "anna123", 0);
        // The price from the vehicle JSON in prefs, shown as given after "£ ".
        String price = new JSONObject(prefs.getString("selectedVehiclet", "")).getString("price");
        assertEquals("£ " + price, text(screen, R.id.final_fare));
        View book = screen.findViewById(R.id.booking_book_btn);
        book.performClick();
        // Pay now opens PaymentActivity with the fare as a float extra.
        press("Pay now");
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(Float.parseFloat(price), pay.getFloatExtra("totalPrice", 0), 0);

        // With pay_time "paynow", Book goes to payment without asking.
        prefs.edit().putString("pay_time", "paynow").commit();
        book.performClick();
        assertEquals(PaymentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With "payboth", the choice comes back, and Pay in car books at once as pay later.
        prefs.edit().putString("pay_time", "payboth").commit();
        book.performClick();
        press("Pay in car");
        assertEquals(PAY_LATER, thankYou());
        JSONObject job = booked().get(0);
        assertEquals(price, job.getString("fare"));
        assertEquals("pay later", job.getString("payment"));
    }

    @Test
    public void callOfficeFareBooksAtOnce() throws Exception {
        // Position 3 for anna is the Minibus 8 Seater. Book records it without a payment choice.
        BookingFinal screen = oneWay("anna", "anna123", 3);
        screen.findViewById(R.id.booking_book_btn).performClick();
        assertEquals(RECORDED, thankYou());
        assertEquals("Minibus 8 Seater", booked().get(0).getString("vehicle_type"));
    }

    @Test
    public void refusedBookingCanBeTriedAgain() throws Exception {
        BookingFinal screen = oneWay("acme", "acme123", 0);
        // The stub refuses id 999 as an unknown customer, so no job is stored and Book must stay
        // clickable.
        prefs.edit().putString("customer_id", "999").commit();
        View book = screen.findViewById(R.id.booking_book_btn);
        book.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Unknown customer"));
        assertTrue(book.isClickable());
        assertEquals(0, booked().size());
        // Setting the id back to 102 lets the same screen book.
        prefs.edit().putString("customer_id", "102").commit();
        book.performClick();
        assertEquals(RECORDED, thankYou());
    }

    @Test
    public void failedOrRefusedBookingCanBeTriedAgain() throws Exception {
        BookingFinal screen = oneWay("acme", "acme123", 0);
        View book = screen.findViewById(R.id.booking_book_btn);
        // Makes the booking call fail, to check the error path.
        failing("customer_makebooking", 0);
        book.performClick();
        tryAgain(screen, "Some thing went wrong please try again");

        // pay later: refused, then failed
        StubServer.reset();
        screen = oneWay("anna", "anna123", 0);
        book = screen.findViewById(R.id.booking_book_btn);
        // The pay-later path is checked against both a refusal and a failure.
        prefs.edit().putString("pay_time", "paylater").putString("customer_id", "999").commit();
        book.performClick();
        tryAgain(screen, "Unknown customer");
        prefs.edit().putString("customer_id", "101").commit();
        failing("customer_makebooking", 0);
        book.performClick();
        tryAgain(screen, "Some thing went wrong please try again");
        // None of the refused or failed attempts left a job.
        assertEquals(0, booked().size());
    }

    /** The toast says what went wrong, the spinner stops and Book can be tapped again. */
    private static void tryAgain(BookingFinal screen, String message) {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(message));
        assertTrue(screen.findViewById(R.id.booking_book_btn).isClickable());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.progressBar_booking_final).getVisibility());
        // Clears the toast so the next waitFor cannot pass on this one.
        ShadowToast.reset();
    }

    @Test
    public void failuresAfterTheOutboundLegIsBookedStopTheSpinner() throws Exception {
        // Here the pay_later call fails after the job is stored: the spinner must still stop, and
        // the job stays.
        failing("pay_later", 0);
        BookingFinal screen = confirmed(false);
        press("Pay in car");
        waitFor(() -> screen.findViewById(R.id.progressBar_booking_final).getVisibility() == View.INVISIBLE);
        assertEquals(1, booked().size());

        StubServer.reset();
        // With the return trip, the test expects the outbound job to be stored and the return one
        // not.
        failing("customer_makebooking", 1);
        BookingFinal withReturn = confirmed(true);
        press("Pay in car");
        waitFor(() -> "Some thing went wrong please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, withReturn.findViewById(R.id.progressBar_booking_final).getVisibility());
        assertEquals(1, booked().size());
    }

    @Test
    public void durationModeBooksAnHourlyRide() throws Exception {
        SelectLocation where = bookFromHome("paul", "paul123");
        where.findViewById(R.id.booking_select_picup).performClick();
        pick(where, "p4", SAVOY);
        // Duration tab: there is no drop-off, and the ride is priced by hours.
        tab(where, 1);
        where.findViewById(R.id.continue_booking_one).performClick();
        SelectVehicle vehicles = chooseVehicle(0);
        assertEquals("£ 90.00", text(vehicle(vehicles, 0), R.id.vehicle_price));
        vehicles.findViewById(R.id.cont_layout).performClick();
        next(ExtraInfo.class).findViewById(R.id.radioNo).performClick();
        BookingFinal screen = next(BookingFinal.class);
        assertEquals("Duration", text(screen, R.id.duration_text));
        // In duration mode, the drop-off field shows the hours.
        assertEquals("3 Hours", text(screen, R.id.booking_final_dropoff));
        screen.findViewById(R.id.booking_book_btn).performClick();
        assertEquals(PAY_LATER, thankYou());
        JSONObject job = booked().get(0);
        // The job's destination carries the hour count, not an address.
        assertEquals("3", job.getString("destination"));
        assertEquals("90.00", job.getString("fare"));
    }
}
