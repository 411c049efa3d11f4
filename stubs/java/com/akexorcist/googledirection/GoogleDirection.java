/* Stand-in for GoogleDirectionLibrary (com.akexorcist.googledirection.GoogleDirection): starts a
   directions request. */
package com.akexorcist.googledirection;

import com.akexorcist.googledirection.request.DirectionRequest;

public class GoogleDirection {
    private GoogleDirection() {
    }

    public static DirectionRequest withServerKey(String apiKey) {
        return new DirectionRequest(apiKey);
    }
}
