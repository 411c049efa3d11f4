package com.elbebex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.elbebex.stub.StubServer;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared set-up of the tests: the stand-in server with its seed, a phone with its permissions and position. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void phone() throws Exception {
        StubServer.start();
        StubServer.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5074);
        here.setLongitude(-0.1278);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** Runs the main looper until the condition holds, while replies arrive from the server. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in through the Login screen, as the user does. */
    protected void signIn(String username, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_login_btn).performClick();
        waitFor(() -> prefs.getBoolean("loggedt", false));
    }

    /** The app's message dialog (R.layout.success and the like), once it shows. */
    protected static Dialog reply() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
        return ShadowDialog.getLatestDialog();
    }

    protected static String message(Dialog dialog) {
        return text(dialog.getWindow().getDecorView(), R.id.dialog_message);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view under view, itself included, that is wanted. */
    protected static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Taps the button showing this text inside the dialog. */
    protected static void tap(Dialog dialog, String label) {
        View view = find(dialog.getWindow().getDecorView(),
                v -> v instanceof Button && label.contentEquals(((Button) v).getText()));
        if (view == null)
            throw new AssertionError("no \"" + label + "\" on the dialog");
        view.performClick();
    }

    /** Fills the add-card form (CollectCardInfoActivity) and taps Save. */
    protected static void addCard(Dialog form, String number, String month, String year) {
        ((EditText) form.findViewById(R.id.card_number)).setText(number);
        ((EditText) form.findViewById(R.id.card_exp_month)).setText(month);
        ((EditText) form.findViewById(R.id.card_exp_year)).setText(year);
        ((EditText) form.findViewById(R.id.card_cvc)).setText("321");
        form.findViewById(R.id.card_save).performClick();
    }
    /** A GET to the stand-in server, e.g. "stub/db" (all it holds) or an office request. */
    protected static JSONObject server(String pathAndQuery) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1/" + pathAndQuery).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Makes the server answer an office request type (or a maps path) with a bare 500, once skip of them have passed. */
    protected static void failing(String type, int skip) throws Exception {
        server("stub/fail?type=" + type + "&skip=" + skip);
    }

    /** The rows of a server table whose key has the value. */
    protected static JSONArray rows(String table, String key, String value) throws Exception {
        JSONArray all = server("stub/db").getJSONArray(table), found = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (value.equals(all.getJSONObject(i).optString(key)))
                found.put(all.getJSONObject(i));
        return found;
    }
}
