package com.welvilor.interactive.skh.global.structure;

/**
 * One notification row: the URL-encoded text, its schedule time, the page a tap opens and the
 * event it belongs to.
 */
public class NotificationItem {

    private String message = "";
    private String date = "";
    private String page = "";
    private String event_id = "";

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }
}
