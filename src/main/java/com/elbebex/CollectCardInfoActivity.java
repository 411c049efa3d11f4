/*
 * A dialog that collects a card's number, expiry month and year, CVC and type, and posts them with
 * the customer id to card_add. cardAdded is static: the constructor resets it to false, and only
 * an OK reply sets it to true just before dismissing. A dismiss listener, such as
 * PaymentFragment's, can therefore read it to decide whether to reload. A failed reply keeps the
 * dialog open and shows the reply's message in the error view, while Cancel dismisses with
 * cardAdded still false.
 */
package com.elbebex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that adds a card (card_add) for the signed-in customer. cardAdded tells the caller's
 * dismiss listener whether a card was saved.
 */
public class CollectCardInfoActivity extends Dialog {
    /**
     * Static, so one value is shared by every instance, and constructing a new dialog clears it.
     */
    public static boolean cardAdded = false;
    EditText number, month, year, cvc;
    Spinner type;
    TextView error;

    public CollectCardInfoActivity(Context context) {
        super(context);
        cardAdded = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.collect_card_info);
        number = findViewById(R.id.card_number);
        month = findViewById(R.id.card_exp_month);
        year = findViewById(R.id.card_exp_year);
        cvc = findViewById(R.id.card_cvc);
        error = findViewById(R.id.card_error);
        type = findViewById(R.id.card_type);
        // The three labels are sent unchanged as cardtype, and the first one is selected until the
        // user picks another.
        type.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item,
                new String[]{"Visa", "MasterCard", "American Express"}));
        findViewById(R.id.card_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.card_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCard();
            }
        });
    }

    private void addCard() {
        EditText[] fields = {number, month, year, cvc};
        // The loop stops at the first blank field in array order, so only that field is marked.
        // Text made only of spaces counts as blank because it is trimmed first.
        for (EditText field : fields) {
            if (field.getText().toString().trim().isEmpty()) {
                field.setError("Required");
                return;
            }
        }
        JSONObject body = new JSONObject();
        try {
            body.put("customer_id", PreferenceManager.getDefaultSharedPreferences(getContext()).getString("customer_id", ""));
            body.put("cardnumber", number.getText().toString().trim());
            body.put("exp_month", month.getText().toString().trim());
            body.put("exp_year", year.getText().toString().trim());
            body.put("cvc", cvc.getText().toString().trim());
            body.put("cardtype", type.getSelectedItem().toString());
        } catch (JSONException e) {
            return;
        }
        new WrapperVolley(getContext()).post("card_add", body, new WrapperVolley.CustomResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject.optString("RESULT").equals("OK")) {
                    // Set before dismiss, so the dismiss listener finds it true.
                    cardAdded = true;
                    dismiss();
                } else {
                    // The error view stays hidden until a reply that is not OK arrives. After that
                    // it shows that reply's text, read by Signup.message.
                    error.setText(Signup.message(jsonObject));
                    error.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
            }
        });
    }
}
