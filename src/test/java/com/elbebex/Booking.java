package com.elbebex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import com.google.gson.Gson;
import android.widget.EditText;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Base of the booking screens' tests: the steps a user takes through them, and the server's side. */
abstract class Booking extends AppTest {
    static final String KINGS_CROSS = "Kings Cross Station, Euston Road, London, N1 9AL, UK";
    static final String HEATHROW = "Heathrow Airport, Longford, Hounslow, TW6 1QG, UK";
    static final String SAVOY = "The Savoy Hotel, Strand, London, WC2R 0EZ, UK";
    static final String WEMBLEY = "Wembley Stadium, Wembley, London, HA9 0WS, UK";

    @Before
    public void noBookingYet() {
        Constants.bundleReturn = new Bundle();
        Constants.IS_DURATION = false;
        Constants.isMapPickup = Constants.isMapdropoff = true;
        Constants.MILES = 0;
        Constants.FARE = Constants.notes = Constants.OtherRef = Constants.EXTRA_WAN_INFO = "";
        Constants.isWheel = "no";
        Constants.IMAGE_INDEX = 0;
    }

    /** anna's Saloon from the Savoy to Wembley (and an Estate back, if asked) as the earlier screens leave it: the confirm screen, Book tapped. */
    protected BookingFinal confirmed(boolean withReturn) {
        signIn("anna", "anna123");
        prefs.edit().putString("pickupt", SAVOY).putString("dropofft", WEMBLEY).putString("DATEt", "20-09-2031")
                .putString("timet", "09:15").putString("pickupsignt", "Anna & Tom Carter").putString("luggage", "2")
                .putString("handluggage", "1").putString("noofpeople", "3").putString("returnYes", withReturn ? "Y" : "N")
                .putString("selectedVehiclet", new Gson().toJson(new Vehicle(51, "Saloon", "4", "Toyota Prius", "2", "20.00", "2")))
                .commit();
        Constants.FARE = "20.00";
        Constants.isPayment = false;
        if (withReturn) {
            Bundle back = Constants.bundleReturn;
            back.putString("pickupt", WEMBLEY);
            back.putString("dropofft", SAVOY);
            back.putString("DATEt", "27-09-2031");
            back.putString("timet", "18:40");
            back.putSerializable("selectedVehiclet", new Vehicle(52, "Estate", "4", "Skoda Octavia", "4", "25.50", "2"));
            back.putString("pickupsignt", "Paul & Jo Reed");
            back.putString("luggage", "4");
            back.putString("handluggage", "0");
            back.putString("noofpeople", "2");
        }
        BookingFinal confirm = Robolectric.buildActivity(BookingFinal.class).setup().get();
        confirm.findViewById(R.id.booking_book_btn).performClick();
        return confirm;
    }

    /** The screen that the app started last, built from its intent and set up. */
    protected <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Signs in, opens Home and taps Book: the SelectLocation that opens, its map ready. */
    protected SelectLocation bookFromHome(String user, String password) {
        signIn(user, password);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        waitFor(() -> !prefs.getString("key", "").isEmpty());
        home.findViewById(R.id.home_book_btn).performClick();
        SelectLocation screen = next(SelectLocation.class);
        waitFor(() -> screen.findViewById(R.id.pb).getVisibility() == View.GONE);
        return screen;
    }

    /** Kings Cross to Heathrow picked on SelectLocation, its route fetched. */
    protected SelectLocation planned(String user, String password) {
        SelectLocation screen = bookFromHome(user, password);
        screen.findViewById(R.id.booking_select_picup).performClick();
        pick(screen, "p3", KINGS_CROSS);
        screen.findViewById(R.id.duration).performClick();
        pick(screen, "p1", HEATHROW);
        waitFor(() -> !prefs.getString("estimatedRoutet", "").isEmpty());
        return screen;
    }

    /** The route from origin to destination ("lat,lng") as the directions service measures it and SelectLocation shows it. */
    protected static String route(String origin, String destination) throws Exception {
        JSONObject leg = server("maps/api/directions/json?origin=" + origin + "&destination=" + destination)
                .getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0);
        double km = Double.parseDouble(leg.getJSONObject("distance").getString("text").replace(" km", ""));
        return leg.getJSONObject("duration").getString("text") + " | " + String.format("%.2f", km / 1.60934) + " MILES";
    }

    /** On the map screen that screen just opened: the place found by search (as PlacesListActivity returns it), Done. */
    protected void pick(Activity screen, String placeId, String address) {
        Intent toMap = shadowOf(app).getNextStartedActivity();
        FullScreenMapActivity map = Robolectric.buildActivity(FullScreenMapActivity.class, toMap).setup().get();
        map.findViewById(R.id.map_search).performClick();
        shadowOf(map).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("placeid", placeId).putExtra("address", address));
        waitFor(() -> map.position.latitude != toMap.getDoubleExtra("latitude", 0));
        map.findViewById(R.id.map_done).performClick();
        shadowOf(screen).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    /** On the SelectVehicle just opened: waits for the fares and taps the vehicle at position. */
    protected SelectVehicle chooseVehicle(int position) {
        SelectVehicle screen = next(SelectVehicle.class);
        RecyclerView list = screen.findViewById(R.id.vehicle_recycle_view);
        waitFor(() -> list.getAdapter().getItemCount() > position);
        vehicle(screen, position).findViewById(R.id.card_view_vehicle).performClick();
        return screen;
    }

    /** The row of the vehicle at position, scrolled into view. */
    protected static View vehicle(SelectVehicle screen, int position) {
        RecyclerView list = screen.findViewById(R.id.vehicle_recycle_view);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The message of the dialog that ends a booking, once it shows. */
    protected static String thankYou() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.success_back) != null);
        return message(ShadowDialog.getLatestDialog());
    }

    protected static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Taps the SelectLocation tab at position (0 Location, 1 Duration). */
    protected static void tab(SelectLocation screen, int position) {
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(position).performClick();
    }

    /** The jobs the server holds beyond its seed, in the order booked. */
    protected static List<JSONObject> booked() throws Exception {
        JSONArray jobs = server("stub/db").getJSONArray("jobs");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < jobs.length(); i++)
            if (jobs.getJSONObject(i).getInt("job_id") > 1001)
                found.add(jobs.getJSONObject(i));
        return found;
    }

    /** Taps the button that shows text on the dialog on top. */
    protected static void press(String text) {
        tap(ShadowDialog.getLatestDialog(), text);
    }

    /** The view under root that is wanted. */
    protected static <T extends View> T find(View root, Class<T> type) {
        return type.cast(find(root, type::isInstance));
    }
}
