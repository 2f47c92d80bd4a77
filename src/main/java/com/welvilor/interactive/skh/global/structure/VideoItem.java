package com.welvilor.interactive.skh.global.structure;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One video of an event, parsed from JSON. Each missing key keeps "", and a JSONException stops
 * parsing at that point.
 */
public class VideoItem {

    public String title = "";
    public String content = "";
    public String img = "";
    public String video = "";

    public VideoItem(JSONObject jsonObject) {
        try {
            if (jsonObject.has("title"))
                title = jsonObject.getString("title");

            if (jsonObject.has("content"))
                content = jsonObject.getString("content");

            if (jsonObject.has("img"))
                img = jsonObject.getString("img");

            if (jsonObject.has("video"))
                video = jsonObject.getString("video");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
