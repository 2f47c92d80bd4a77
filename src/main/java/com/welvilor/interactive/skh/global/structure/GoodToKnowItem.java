/*
 * Parses an info entry from JSON and turns the HTML in info_title and description into plain text
 * through Html.fromHtml; a missing key leaves its field null.
 */
package com.welvilor.interactive.skh.global.structure;

import android.support.annotation.NonNull;
import android.text.Html;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodToKnowItem {

    public String title, content;

    public GoodToKnowItem(@NonNull JSONObject jsonObject) {
        try {
            if (jsonObject.has("info_title"))
                title = String.valueOf(Html.fromHtml(jsonObject.getString("info_title")));

            if (jsonObject.has("description"))
                content = String.valueOf(Html.fromHtml(jsonObject.getString("description")));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
