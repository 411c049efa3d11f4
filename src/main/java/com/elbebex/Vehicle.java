/*
 * Serializable value object for one vehicle's type, seats, description, luggage sizes and fare.
 * Every field is set once in the constructor and only read afterwards, so an instance can be
 * passed whole as an Intent or Bundle extra.
 */
package com.elbebex;

import java.io.Serializable;

/**
 * A vehicle with its fare, as all_vehicle_prices_miles lists it.
 */
public class Vehicle implements Serializable {
    private int id;
    private String type;
    private String seats;
    private String description;
    private String luggage;
    /**
     * Kept as the reply's text and not parsed to a number here; seats and both luggage counts are
     * text too.
     */
    private String price;
    private String small_luggage;

    public Vehicle(int id, String type, String seats, String description, String luggage, String price, String small_luggage) {
        this.id = id;
        this.type = type;
        this.seats = seats;
        this.description = description;
        this.luggage = luggage;
        this.price = price;
        this.small_luggage = small_luggage;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getSeats() {
        return seats;
    }

    public String getDescription() {
        return description;
    }

    public String getLuggage() {
        return luggage;
    }

    public String getPrice() {
        return price;
    }

    public String getSmall_luggage() {
        return small_luggage;
    }

    /** The type name, sent as a booking's vehicle_type. */
    @Override
    public String toString() {
        return type;
    }
}
