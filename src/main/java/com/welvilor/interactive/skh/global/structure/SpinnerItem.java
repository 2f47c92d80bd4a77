package com.welvilor.interactive.skh.global.structure;

/**
 * One entry of a drop-down: a profile question's option, or a document or enquiry type. The
 * placeholder entry at position 0 has no id.
 */
public class SpinnerItem {

    private String id;
    private String value = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
