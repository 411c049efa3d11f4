package com.elbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BookingFinalTest extends Booking {
    static final String RECORDED = "Thank you for your booking, its been recorded into our system for allocation.";
    static final String PAY_LATER = "Thank you for your booking, its added into our system and we will get back to you soon.";

    /** Kings Cross to Heathrow in the vehicle at position, no return trip: the confirm screen. */
    private BookingFinal oneWay(String user, String password, int position) {
        planned(user, password).findViewById(R.id.continue_booking_one).performClick();
        chooseVehicle(position).findViewById(R.id.cont_layout).performClick();
        next(ExtraInfo.class).findViewById(R.id.radioNo).performClick();
        return next(BookingFinal.class);
    }

    private static int image(BookingFinal screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void confirmedBookingEndsOnThankYouAndHome() throws Exception {
        BookingFinal screen = oneWay("acme", "acme123", 1);
        assertEquals(KINGS_CROSS, text(screen, R.id.booking_final_pickup));
        assertEquals(HEATHROW, text(screen, R.id.booking_final_dropoff));
        assertEquals("Estate", text(screen, R.id.booking_final_vehicle_class));
        assertEquals(R.drawable.estate, image(screen, R.id.imageFinal));
        assertEquals(View.GONE, screen.findViewById(R.id.linearReturnLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_price).getVisibility());
        String route = text(screen, R.id.booking_final_estimated_route);
        screen.findViewById(R.id.booking_book_btn).performClick();
        assertEquals(RECORDED, thankYou());
        press(app.getString(R.string.ok));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        List<JSONObject> jobs = booked();
        assertEquals(1, jobs.size());
        assertEquals(KINGS_CROSS, jobs.get(0).getString("pickup"));
        assertEquals("Estate", jobs.get(0).getString("vehicle_type"));
        assertEquals("Acct", jobs.get(0).getString("job_type"));
        assertEquals(route, jobs.get(0).getString("hours") + " | " + jobs.get(0).getString("mileage") + " MILES");
    }

    @Test
    public void returnTripBooksEachLegWithItsOwnValues() throws Exception {
        SelectLocation where = planned("paul", "paul123");
        where.findViewById(R.id.continue_booking_one).performClick();
        SelectVehicle vehicles = chooseVehicle(1);
        vehicles.findViewById(R.id.cont_layout).performClick();
        Intent toExtra = shadowOf(app).getNextStartedActivity();
        ExtraInfo extra = Robolectric.buildActivity(ExtraInfo.class, toExtra).setup().get();
        fill(extra, R.id.Luggage, "2");
        fill(extra, R.id.extra_notes, "Out notes");
        extra.findViewById(R.id.radioYes).performClick();
        shadowOf(vehicles).receiveResult(toExtra, shadowOf(extra).getResultCode(), null);
        shadowOf(where).receiveResult(new Intent(where, SelectVehicle.class), shadowOf(vehicles).getResultCode(), null);
        assertEquals(HEATHROW, text(where, R.id.booking_select_picup));
        assertEquals(KINGS_CROSS, text(where, R.id.duration));

        where.findViewById(R.id.continue_booking_one).performClick();
        chooseVehicle(0).findViewById(R.id.cont_layout).performClick();
        ExtraInfo back = next(ExtraInfo.class);
        fill(back, R.id.Luggage, "5");
        fill(back, R.id.handLuggage, "1");
        fill(back, R.id.extra_notes, "Back notes");
        back.findViewById(R.id.layout_cont).performClick();
        BookingFinal screen = next(BookingFinal.class);
        assertEquals(HEATHROW, text(screen, R.id.booking_final_pickup_return));
        assertEquals("Saloon", text(screen, R.id.booking_final_vehicle_class_return));
        assertEquals(R.drawable.estate, image(screen, R.id.imageFinal));
        assertEquals(R.drawable.saloon, image(screen, R.id.imageFinal_return));
        float total = Float.parseFloat(new JSONObject(prefs.getString("selectedVehiclet", "")).getString("price"))
                + Float.parseFloat(((Vehicle) Constants.bundleReturn.getSerializable("selectedVehiclet")).getPrice());
        assertEquals("£ " + String.format("%.2f", total), text(screen, R.id.final_fare));

        screen.findViewById(R.id.booking_book_btn).performClick();
        assertEquals(PAY_LATER, thankYou());
        List<JSONObject> jobs = booked();
        assertEquals(2, jobs.size());
        JSONObject out = jobs.get(0), ret = jobs.get(1);
        assertEquals(KINGS_CROSS, out.getString("pickup"));
        assertEquals("Estate", out.getString("vehicle_type"));
        assertEquals("2", out.getString("luggage"));
        assertEquals("Out notes", out.getString("note"));
        assertEquals(HEATHROW, ret.getString("pickup"));
        assertEquals(KINGS_CROSS, ret.getString("destination"));
        assertEquals("Saloon", ret.getString("vehicle_type"));
        assertEquals("5", ret.getString("luggage"));
        assertEquals("1", ret.getString("hand_luggage"));
        assertEquals("Back notes", ret.getString("note"));
        assertEquals(out.getString("job_id"), ret.getString("return_of"));
        assertEquals("pay later", out.getString("payment"));
        assertEquals("pay later", ret.getString("payment"));
    }

    @Test
    public void cardCustomerPaysNowOrInTheCar() throws Exception {
        BookingFinal screen = oneWay("anna", "anna123", 0);
        String price = new JSONObject(prefs.getString("selectedVehiclet", "")).getString("price");
        assertEquals("£ " + price, text(screen, R.id.final_fare));
        View book = screen.findViewById(R.id.booking_book_btn);
        book.performClick();
        press("Pay now");
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(Float.parseFloat(price), pay.getFloatExtra("totalPrice", 0), 0);

        prefs.edit().putString("pay_time", "paynow").commit();
        book.performClick();
        assertEquals(PaymentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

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
        BookingFinal screen = oneWay("anna", "anna123", 3);
        screen.findViewById(R.id.booking_book_btn).performClick();
        assertEquals(RECORDED, thankYou());
        assertEquals("Minibus 8 Seater", booked().get(0).getString("vehicle_type"));
    }

    @Test
    public void refusedBookingCanBeTriedAgain() throws Exception {
        BookingFinal screen = oneWay("acme", "acme123", 0);
        prefs.edit().putString("customer_id", "999").commit();
        View book = screen.findViewById(R.id.booking_book_btn);
        book.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Unknown customer"));
        assertTrue(book.isClickable());
        assertEquals(0, booked().size());
        prefs.edit().putString("customer_id", "102").commit();
        book.performClick();
        assertEquals(RECORDED, thankYou());
    }

    @Test
    public void durationModeBooksAnHourlyRide() throws Exception {
        SelectLocation where = bookFromHome("paul", "paul123");
        where.findViewById(R.id.booking_select_picup).performClick();
        pick(where, "p4", "The Savoy Hotel, Strand, London, WC2R 0EZ, UK");
        tab(where, 1);
        where.findViewById(R.id.continue_booking_one).performClick();
        SelectVehicle vehicles = chooseVehicle(0);
        assertEquals("£ 90.00", text(vehicle(vehicles, 0), R.id.vehicle_price));
        vehicles.findViewById(R.id.cont_layout).performClick();
        next(ExtraInfo.class).findViewById(R.id.radioNo).performClick();
        BookingFinal screen = next(BookingFinal.class);
        assertEquals("Duration", text(screen, R.id.duration_text));
        assertEquals("3 Hours", text(screen, R.id.booking_final_dropoff));
        screen.findViewById(R.id.booking_book_btn).performClick();
        assertEquals(PAY_LATER, thankYou());
        JSONObject job = booked().get(0);
        assertEquals("3", job.getString("destination"));
        assertEquals("90.00", job.getString("fare"));
    }

    @Test
    public void convertStringHoursSplitsHoursAndMinutes() {
        BookingFinal screen = Robolectric.buildActivity(BookingFinal.class).setup().get();
        Constants.hours = "2 hours 30 mins";
        assertEquals("2 . 30 ", screen.convertStringHours());
        Constants.hours = "1 hour 5 mins";
        assertEquals("1 . 5 ", screen.convertStringHours());
        Constants.hours = "3 hours";
        assertEquals("3 .", screen.convertStringHours());
    }
}
