/*
 * Read-only holder of one job, where getJob_id and getJobId return the same field, and TripAdapter
 * calls getters such as getOtherRef, getNotes and getFlightNo without null checks.
 */
package com.elbebex;

/**
 * One ride of customer_jobs, made with Gson; the fields carry the reply's key names.
 */
public class Trip {
    /**
     * When Gson builds a Trip through the default constructor, a key absent from the reply leaves
     * "" here, which TripAdapter's comparisons with "" and isEmpty rely on.
     */
    private String job_id = "";
    private String job_date = "";
    private String job_time = "";
    private String pickup = "";
    private String destination = "";
    private String passenger = "";
    private String otherref = "";
    private String note = "";
    private String vehicle_type = "";
    private String flight_no = "";
    /**
     * False when the key is absent; TripAdapter shows the rating button only when this is true.
     */
    private boolean completed;

    public String getJob_id() {
        return job_id;
    }

    public String getJobId() {
        return job_id;
    }

    public String getJobDate() {
        return job_date;
    }

    public String getJobTime() {
        return job_time;
    }

    public String getPickup() {
        return pickup;
    }

    public String getDestination() {
        return destination;
    }

    public String getPassenger() {
        return passenger;
    }

    public String getOtherRef() {
        return otherref;
    }

    public String getNotes() {
        return note;
    }

    public String getVehicle_type() {
        return vehicle_type;
    }

    public String getFlightNo() {
        return flight_no;
    }

    public boolean getisTripCompleted() {
        return completed;
    }
}
