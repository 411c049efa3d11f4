/* Stand-in for the card SDK's error result (com.torbetix.ResponseError). */
package com.torbetix;

import java.io.Serializable;

public class ResponseError implements Serializable {
    private final String message;

    public ResponseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
