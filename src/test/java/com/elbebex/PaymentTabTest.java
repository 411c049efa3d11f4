/*
 * Tests the card list on Home's Payment tab. paymentTab signs in the seeded customer, taps the tab
 * and waits until the fragment's list shows the single seeded card. Deleting that card shows the
 * empty hint, and adding one through the form lists it again and stores it on the stub server. The
 * form flags blank fields itself and shows a server refusal inline.
 */
package com.elbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The Payment tab of Home (PaymentFragment) and its add-card form. */
public class PaymentTabTest extends AppTest {

    private Home paymentTab() {
        signIn("anna", "anna123");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.tab_payment).performClick();
        // The list view exists only once the fragment is attached, so null is checked before its
        // children are counted.
        waitFor(() -> home.findViewById(R.id.payment_cards) != null
                && ((RecyclerView) home.findViewById(R.id.payment_cards)).getChildCount() == 1);
        return home;
    }

    @Test
    public void thePaymentTabListsDeletesAndAddsCards() throws Exception {
        Home home = paymentTab();
        RecyclerView cards = home.findViewById(R.id.payment_cards);
        assertEquals("4242", text(cards.getChildAt(0), R.id.textView_card_number));
        cards.getChildAt(0).findViewById(R.id.btn_delete_card).performClick();
        waitFor(() -> home.findViewById(R.id.payment_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, rows("cards", "customer_id", "101").length());

        home.findViewById(R.id.payment_add_card).performClick();
        // The number is typed without spaces and is stored exactly as typed.
        addCard(ShadowDialog.getLatestDialog(), "5555555555554444", "11", "2032");
        waitFor(() -> cards.getChildCount() == 1 && home.findViewById(R.id.payment_empty).getVisibility() == View.GONE);
        assertEquals("4444", text(cards.getChildAt(0), R.id.textView_card_number));
        JSONObject stored = rows("cards", "customer_id", "101").getJSONObject(0);
        // The four stored fields are joined with spaces so one comparison covers number, month,
        // year and card type.
        assertEquals("5555555555554444 11 2032 Visa", stored.getString("cardnumber") + " " + stored.getString("exp_month")
                + " " + stored.getString("exp_year") + " " + stored.getString("cardtype"));
    }

    @Test
    public void theCardFormAsksForBlankFieldsAndShowsWhyTheOfficeRefusesACard() throws Exception {
        Home home = paymentTab();
        home.findViewById(R.id.payment_add_card).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // A blank month is caught by the form itself, before any request.
        addCard(form, "4000056655665556", "", "2032");
        assertEquals("Required", ((EditText) form.findViewById(R.id.card_exp_month)).getError());
        // With every field filled, the card goes to the server, whose refusal appears in
        // card_error while the form stays open.
        addCard(form, "4000056655665556", "1", "2020");
        waitFor(() -> form.findViewById(R.id.card_error).getVisibility() == View.VISIBLE);
        assertEquals("Invalid card", text(form.getWindow().getDecorView(), R.id.card_error));
        assertTrue(form.isShowing());
        // A count of 1 is only the seeded card, so the refused card was not stored.
        assertEquals(1, rows("cards", "customer_id", "101").length());
    }
}
