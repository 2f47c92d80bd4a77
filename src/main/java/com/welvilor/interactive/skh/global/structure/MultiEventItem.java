/*
 * Holds one event of the list as five plain strings with no parsing or checks; each setter stores
 * its argument as given and each getter returns it unchanged.
 */
package com.welvilor.interactive.skh.global.structure;

/**
 * One event of the multi-event list. trip_date holds "start to end". The background picture
 * starts as "" because the holder logs it.
 */
public class MultiEventItem {

    private String id = "";
    private String trip_name = "";
    /**
     * Kept as a single string; nothing here splits the start from the end.
     */
    private String trip_date = "";
    private String trip_address = "";
    private String trip_background_pic = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTrip_name() {
        return trip_name;
    }

    public void setTrip_name(String trip_name) {
        this.trip_name = trip_name;
    }

    public String getTrip_date() {
        return trip_date;
    }

    public void setTrip_date(String trip_date) {
        this.trip_date = trip_date;
    }

    public String getTrip_address() {
        return trip_address;
    }

    public void setTrip_address(String trip_address) {
        this.trip_address = trip_address;
    }

    public String getTrip_background_pic() {
        return trip_background_pic;
    }

    /**
     * Passing null here replaces the "" default, so the holder's logging would then meet null.
     */
    public void setTrip_background_pic(String trip_background_pic) {
        this.trip_background_pic = trip_background_pic;
    }
}
