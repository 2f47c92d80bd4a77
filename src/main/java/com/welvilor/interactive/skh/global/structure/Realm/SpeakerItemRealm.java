/*
 * Stores one speaker as a Realm record with the same fields as AttendeesItemRealm; being its own
 * RealmObject class, it is kept in a separate Realm table, so speakers and attendees never mix in
 * a query.
 */
package com.welvilor.interactive.skh.global.structure.Realm;

import io.realm.RealmObject;

/**
 * Offline copy of one speaker, keyed by "event_id" and "id".
 */
public class SpeakerItemRealm extends RealmObject {

    /**
     * Written only; a query selects an event's speakers by matching this field's name.
     */
    private String event_id;
    private String id;
    /**
     * Every string here has no initializer, so a field never set reads as null; copying it into
     * AttendeesItem would replace that class's "" default with null.
     */
    private String first_name;
    private String last_name;
    private String profile_pic;
    private String email;
    private String bio;
    private String company;
    private String designation;

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }
}
