/* Stand-in for Stripe's Android SDK (com.stripe.android.Stripe), a billing service that can't be had
   here: createToken answers unpaid, always (onError, on the main thread). Only a test class in this
   package (under src/test) may set paidTokenId to make it answer paid with that token. */
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {
    static String paidTokenId;

    public Stripe(Context context, String publishableKey) {
    }

    public void createToken(Card card, final TokenCallback callback) {
        final String tokenId = paidTokenId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (tokenId != null)
                    callback.onSuccess(new Token(tokenId));
                else
                    callback.onError(new Exception("Card payments are not available"));
            }
        });
    }
}
