package com.welvilor.interactive.skh.global.structure;

import java.io.Serializable;

/**
 * One attendee or speaker, filled field by field from the attendee and speaker lists or from
 * their Realm caches. It travels as a Serializable intent extra. Every string starts as "",
 * because the holders call length() on designation and company.
 */
public class AttendeesItem implements Serializable {

    private String id = "";
    private String fname = "";
    private String lname = "";
    private String profile_pic = "";
    private String email = "";
    private String about = "";
    private String company = "";
    private String designation = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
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
