/*
 * Persists one event's dashboard data as a Realm record; each accessor only reads or writes its
 * field, with no parsing or conversion.
 */
package com.welvilor.interactive.skh.global.structure.Realm;

import io.realm.RealmObject;

/**
 * Offline copy of an event's dashboard data, keyed by "event_id". slider holds the
 * slider_images array as JSON text and chat the chat_speakers flag. ask_profile, bac_img and
 * chat start as "" because the dashboard dereferences them.
 */
public class SingleEventItemRealm extends RealmObject {

    /**
     * Written only; there is no getter, so the field serves as the name queries match on.
     */
    private String event_id;
    private String event_name;
    private String event_address;
    private String from;
    private String to;
    /**
     * Stored as text and returned as text, so a reader must parse the JSON itself; with no
     * initializer it reads as null until set.
     */
    private String slider;
    private String bac_img = "";
    private String ask_profile = "";
    /**
     * The flag is kept as a string, not a boolean, so the reader decides how to interpret its
     * value.
     */
    private String chat = "";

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

    public String getSlider() {
        return slider;
    }

    public void setSlider(String slider) {
        this.slider = slider;
    }

    public String getBac_img() {
        return bac_img;
    }

    public void setBac_img(String bac_img) {
        this.bac_img = bac_img;
    }

    public String getAsk_profile() {
        return ask_profile;
    }

    public void setAsk_profile(String ask_profile) {
        this.ask_profile = ask_profile;
    }

    public String getChat() {
        return chat;
    }

    /**
     * Passing null undoes the "" default, as it does for bac_img and ask_profile.
     */
    public void setChat(String chat) {
        this.chat = chat;
    }
}
