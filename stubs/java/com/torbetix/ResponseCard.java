/* Stand-in for the card SDK's result (com.torbetix.ResponseCard): the saved card's token and details. */
package com.torbetix;

import java.io.Serializable;

public class ResponseCard implements Serializable {
    private final String token;
    private final String name;
    private final String cardIssuer;
    private final String countryCode;

    public ResponseCard(String token, String name, String cardIssuer, String countryCode) {
        this.token = token;
        this.name = name;
        this.cardIssuer = cardIssuer;
        this.countryCode = countryCode;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getCardIssuer() {
        return cardIssuer;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
