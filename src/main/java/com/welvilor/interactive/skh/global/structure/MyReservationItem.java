package com.welvilor.interactive.skh.global.structure;

import java.io.Serializable;

/**
 * One reservation row: title as header, remarks as body, and the attachment's url and file
 * name (url is "No" when there is no attachment). It travels in a Bundle as Serializable.
 */
public class MyReservationItem implements Serializable {

    private String id = "";
    private String header = "";
    private String body = "";
    private String url = "";
    private String filename = "";

    public void setId(String id) {
        this.id = id;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
