package com.welvilor.interactive.skh.global.structure.Realm;

import io.realm.RealmObject;

/**
 * Offline copy of the raw getFaqByCategory response of one event, looked up by "event_id".
 */
public class FAQsItemRealm extends RealmObject {

    private String event_id;
    private String json;

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
