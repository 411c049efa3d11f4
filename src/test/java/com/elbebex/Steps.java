package com.elbebex;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONObject;

/** Small steps shared by the tests of jobs 16-21: what the stand-in server holds, taps and reads on screens. */
final class Steps {
    /** A GET to the stand-in server, e.g. "stub/db" (all it holds) or an office request. */
    static JSONObject server(String pathAndQuery) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1/" + pathAndQuery).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The rows of a server table whose key has the value. */
    static JSONArray rows(String table, String key, String value) throws Exception {
        JSONArray all = server("stub/db").getJSONArray(table), found = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (value.equals(all.getJSONObject(i).optString(key)))
                found.put(all.getJSONObject(i));
        return found;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the view showing this text inside the dialog (buttons of the dialogs). */
    static void tap(Dialog dialog, String label) {
        View view = find(dialog.getWindow().getDecorView(), label);
        if (view == null)
            throw new AssertionError("no \"" + label + "\" on the dialog");
        view.performClick();
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Fills the add-card form (CollectCardInfoActivity) and taps Save. */
    static void addCard(Dialog form, String number, String month, String year) {
        ((EditText) form.findViewById(R.id.card_number)).setText(number);
        ((EditText) form.findViewById(R.id.card_exp_month)).setText(month);
        ((EditText) form.findViewById(R.id.card_exp_year)).setText(year);
        ((EditText) form.findViewById(R.id.card_cvc)).setText("321");
        form.findViewById(R.id.card_save).performClick();
    }
}
