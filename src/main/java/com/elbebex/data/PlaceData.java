package com.elbebex.data;

/**
 * One place autocomplete suggestion: its text and place id.
 */
public class PlaceData {
    private String placeText;
    private String placeId;

    public PlaceData(String placeText, String placeId) {
        this.placeText = placeText;
        this.placeId = placeId;
    }

    public String getPlaceText() {
        return placeText;
    }

    public String getPlaceId() {
        return placeId;
    }
}
