/*
 * Persisted by Realm as one record per event, holding the About screen's name, address, venue,
 * time span, map position and contact details; each accessor simply reads or writes its field.
 */
package com.welvilor.interactive.skh.global.structure.Realm;

import io.realm.RealmObject;

/**
 * Offline copy of an event's About details, keyed by "event_id". Email, website and phone
 * start as "" because the About screen calls length() on them.
 */
public class AboutItemRealm extends RealmObject {

    /**
     * Written but never read through a getter here; queries find the record by this field's name,
     * so renaming it breaks those lookups.
     */
    private String event_id;
    private String event_name;
    private String event_address;
    private String venue;
    /**
     * From, to and the other fields without an initializer read as null until set.
     */
    private String from;
    private String to;
    /**
     * A primitive, so an unset coordinate reads as 0.0 rather than null.
     */
    private double lat;
    private double lng;
    private String email = "";
    private String website = "";
    private String phone = "";

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public String getEvent_address() {
        return event_address;
    }

    public void setEvent_address(String event_address) {
        this.event_address = event_address;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Storing null here undoes the "" default that guards the About screen; the same holds for
     * website and phone.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
