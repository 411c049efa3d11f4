/*
 * Drives PaymentActivity as reached from the booking confirm screen. payNow books through the
 * Booking base, taps Pay now and opens the started intent, waiting until the saved cards are
 * listed. The payment outcome is set through StripeSeam.pay and cleared after every test; left
 * unset, the card payment is refused. Tests check the toast, the progress bar, whether the screen
 * finished, and what the stub server's jobs and cards tables hold. A refused or failed payment
 * must leave no booking, and a paid return trip must store both legs with the payment.
 */
package com.elbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.elbebex.stub.StubServer;
import com.stripe.android.StripeSeam;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** PaymentActivity, reached by Pay now on the confirm screen. */
public class PayByCardTest extends Booking {

    @After
    public void unpaid() {
        // Clears the payment outcome so a token set in one test cannot make the next test's
        // payment succeed.
        StripeSeam.pay(null);
    }

    /** anna books a Saloon (and an Estate back, if asked), taps Book and Pay now: the payment screen once it lists her cards. */
    private PaymentActivity payNow(boolean withReturn) {
        BookingFinal confirm = confirmed(withReturn);
        tap(ShadowDialog.getLatestDialog(), "Pay now");
        Intent payment = shadowOf(confirm).getNextStartedActivity();
        // Empties the application's started-activity record so later checks see only what the
        // payment screen starts.
        shadowOf(app).clearNextStartedActivities();
        // The seeded customer has one saved card, hence the count of 1.
        return open(payment, 1);
    }

    private PaymentActivity open(Intent intent, int cards) {
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        RecyclerView list = pay.findViewById(R.id.recyclerView_payment_fragment);
        // Rows are laid out after a background load, so the test waits for the on-screen child
        // count.
        waitFor(() -> list.getChildCount() == cards);
        return pay;
    }

    private static View row(PaymentActivity pay, int i) {
        return ((RecyclerView) pay.findViewById(R.id.recyclerView_payment_fragment)).getChildAt(i);
    }

    private static void payWithFirstCard(PaymentActivity pay) {
        // Tapping a row asks for confirmation; OK on that dialog starts the charge.
        row(pay, 0).performClick();
        tap(ShadowDialog.getLatestDialog(), "OK");
    }

    @Test
    public void aRefusedCardPaymentShowsTheErrorAndCancelsTheBooking() throws Exception {
        PaymentActivity pay = payNow(false);
        assertEquals("4242", text(row(pay, 0), R.id.textView_card_number));
        assertEquals("Visa", text(row(pay, 0), R.id.textView_card_type));
        payWithFirstCard(pay);
        waitFor(pay::isFinishing);
        assertEquals("Some thing went wrong please try again", ShadowToast.getTextOfLatestToast());
        // No job with this pickup means the booking made before payment was removed again.
        assertEquals(0, rows("jobs", "pickup", SAVOY).length());
    }

    @Test
    public void aRefusedCardPaymentForAReturnTripCancelsBothLegs() throws Exception {
        PaymentActivity pay = payNow(true);
        payWithFirstCard(pay);
        waitFor(pay::isFinishing);
        assertEquals(0, rows("jobs", "pickup", SAVOY).length());
        assertEquals(0, rows("jobs", "pickup", WEMBLEY).length());
    }

    @Test
    public void aPaidReturnTripBooksBothLegsWithTheirOwnDetailsAndRecordsThePaymentOnBoth() throws Exception {
        StripeSeam.pay("tok_visa");
        PaymentActivity pay = payNow(true);
        payWithFirstCard(pay);
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals(Home.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        // After a paid return trip, returnYes is set back to "N".
        assertEquals("N", prefs.getString("returnYes", ""));
        JSONObject out = rows("jobs", "pickup", SAVOY).getJSONObject(0);
        // The return leg is found through return_of, which holds the outbound job's id.
        JSONObject back = rows("jobs", "return_of", out.getString("job_id")).getJSONObject(0);
        assertEquals(WEMBLEY, back.getString("pickup"));
        // leg joins date, time, passenger, luggage, number of people and fare, so each leg must
        // keep its own details.
        assertEquals("20-09-2031 09:15 Anna & Tom Carter 2 3 20.00", leg(out));
        assertEquals("27-09-2031 18:40 Paul & Jo Reed 4 2 25.50", leg(back));
        for (JSONObject job : new JSONObject[]{out, back}) {
            assertEquals("tok_visa", job.getJSONObject("payment").getString("token"));
            // 4550 matches both fares together, 20.00 + 25.50 = 45.50, counted in hundredths, and
            // both legs record the same amount.
            assertEquals(4550.0, job.getJSONObject("payment").getDouble("amount"), 0.01);
        }
    }

    @Test
    public void aFailedChargeOrReturnLegSaysSoAndCancelsTheBooking() throws Exception {
        StripeSeam.pay("tok_visa");
        // Each case gives the call to fail, its second argument for failing, and whether the trip
        // has a return leg; the last case fails the booking call instead of the charge.
        for (String[] failure : new String[][]{{"stripe_payment", "0", "N"}, {"stripe_payment", "0", "Y"}, {"customer_makebooking", "1", "Y"}}) {
            // The stub server and toasts are reset per case so leftovers from the previous case
            // cannot satisfy this one's checks.
            StubServer.reset();
            ShadowToast.reset();
            failing(failure[0], Integer.parseInt(failure[1]));
            PaymentActivity pay = payNow(failure[2].equals("Y"));
            payWithFirstCard(pay);
            waitFor(pay::isFinishing);
            assertEquals("Some thing went wrong please try again", ShadowToast.getTextOfLatestToast());
            assertEquals(View.INVISIBLE, pay.findViewById(R.id.progress_bar_payment).getVisibility());
            assertEquals(0, rows("jobs", "pickup", SAVOY).length());
        }
    }

    @Test
    public void aRefusedBookingSaysSo() throws Exception {
        PaymentActivity pay = payNow(false);
        // customer_id is changed after the screen opened, so the booking request goes out with an
        // id the server refuses.
        prefs.edit().putString("customer_id", "999").commit();
        payWithFirstCard(pay);
        waitFor(() -> "Some thing went wrong please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, pay.findViewById(R.id.progress_bar_payment).getVisibility());
        // Unlike a failed charge, a refused booking leaves the screen open.
        assertFalse(pay.isFinishing());
    }

    private static String leg(JSONObject job) {
        return String.join(" ", job.optString("job_date"), job.optString("job_time"), job.optString("passenger"),
                job.optString("luggage"), job.optString("num_of_people"), job.optString("fare"));
    }

    @Test
    public void deletingTheOnlyCardEmptiesTheListAndShowsTheHint() throws Exception {
        PaymentActivity pay = payNow(false);
        row(pay, 0).findViewById(R.id.btn_delete_card).performClick();
        RecyclerView list = pay.findViewById(R.id.recyclerView_payment_fragment);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.text_view_first_add_card).getVisibility());
        // The card is also gone from the stub server's records for customer 101.
        assertEquals(0, rows("cards", "customer_id", "101").length());
    }

    @Test
    public void aCardAddedHereIsListedWhenTheScreenReopens() throws Exception {
        PaymentActivity pay = payNow(false);
        pay.findViewById(R.id.btn_add_card_info).performClick();
        addCard(ShadowDialog.getLatestDialog(), "5555 5555 5555 4444", "11", "2032");
        waitFor(pay::isFinishing);
        Intent again = shadowOf(pay).getNextStartedActivity();
        // The screen restarts itself after the card is added, and the restart keeps the total, 20
        // being the outbound fare.
        assertEquals(20f, again.getFloatExtra("totalPrice", 0), 0.001);
        // Two cards are now listed, with the new one second.
        PaymentActivity reopened = open(again, 2);
        assertEquals("4444", text(row(reopened, 1), R.id.textView_card_number));
    }
}
