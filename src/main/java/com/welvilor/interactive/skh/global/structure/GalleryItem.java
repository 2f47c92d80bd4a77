package com.welvilor.interactive.skh.global.structure;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One gallery or slider image. It is built empty and given a url, or parsed from an element of
 * "upload_images". It travels as a Serializable extra.
 */
public class GalleryItem implements Serializable {

    public String url = "";

    public GalleryItem() {
    }

    public GalleryItem(JSONObject jsonObject) {
        try {
            if (jsonObject.has("url"))
                url = jsonObject.getString("url");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
