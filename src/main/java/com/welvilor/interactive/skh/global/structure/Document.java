package com.welvilor.interactive.skh.global.structure;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One document of a category, parsed from an element of "documentDetail". docUrls is never null;
 * it stays empty when the key is absent. It travels in a Bundle as Serializable.
 */
public class Document implements Serializable {

    public String title = "";
    public String[] docUrls = new String[0];

    public Document(JSONObject jsonObject) {
        try {
            if (jsonObject.has("title"))
                title = jsonObject.getString("title");

            if (jsonObject.has("docUrls")) {
                JSONArray jsonArray = jsonObject.getJSONArray("docUrls");
                String[] urls = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    urls[i] = jsonArray.getString(i);
                }
                docUrls = urls;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
