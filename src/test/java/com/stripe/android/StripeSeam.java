package com.stripe.android;

/** Makes the Stripe stand-in answer paid with the given token id; null makes it answer unpaid again. */
public final class StripeSeam {
    public static void pay(String tokenId) {
        Stripe.paidTokenId = tokenId;
    }
}
