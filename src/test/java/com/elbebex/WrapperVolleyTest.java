/*
 * Each test builds a WrapperVolley on the Robolectric application, sends one request with an
 * anonymous CustomResponse, and gives AppTest's waitFor a condition that only that callback makes
 * true; the callback that must not run throws an AssertionError naming the reply it got.
 */
package com.elbebex;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** WrapperVolley's get and post reach the office service and hand its JSON reply to the callback. */
public class WrapperVolleyTest extends AppTest {

    /**
     * Sends a post when post is true, else a get, and returns the JSONObject that reached
     * onSuccess; body goes to the chosen call as given, null included.
     */
    private static JSONObject reply(boolean post, String type, JSONObject body) {
        // Starts empty, so the wait below ends only after onSuccess has stored a non-null reply.
        AtomicReference<JSONObject> got = new AtomicReference<>();
        WrapperVolley.CustomResponse callback = new WrapperVolley.CustomResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                got.set(jsonObject);
            }

            @Override
            public void onError(JSONObject jsonObject) {
                throw new AssertionError("onError " + jsonObject);
            }
        };
        WrapperVolley volley = new WrapperVolley(RuntimeEnvironment.getApplication());
        if (post)
            volley.post(type, body, callback);
        else
            volley.get(type, body, callback);
        waitFor(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void getAndPostHandTheOfficeReplyToTheCallback() throws Exception {
        assertEquals("pk_test_stub", reply(false, "payment_type_check", null).getString("public_key"));
        JSONObject cards = reply(true, "card_list", new JSONObject().put("customer_id", "101"));
        assertEquals("4242424242424242", cards.getJSONArray("DATA").getJSONObject(0).getString("cardnumber"));
    }

    @Test
    public void aFailedRequestReachesOnError() throws Exception {
        // Called before the request is sent, so the post below goes out after it.
        failing("card_list", 0);
        AtomicBoolean failed = new AtomicBoolean();
        new WrapperVolley(RuntimeEnvironment.getApplication()).post("card_list", new JSONObject().put("customer_id", "101"),
                new WrapperVolley.CustomResponse() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        throw new AssertionError("onSuccess " + jsonObject);
                    }

                    @Override
                    public void onError(JSONObject jsonObject) {
                        failed.set(true);
                    }
                });
        // Ends once onError has set the flag; the error body itself is not checked.
        waitFor(failed::get);
    }
}
