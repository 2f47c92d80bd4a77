/*
 * Parses an FAQ category from JSON: its term id, its name as the header, and an ExpandableTabItem
 * for each element of the faq_by_category array.
 */
package com.welvilor.interactive.skh.global.structure;

import android.support.annotation.NonNull;
import android.text.Html;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandableItem implements Serializable {

    public int term_id = 0;
    public String headerTitle = "";
    public ArrayList<ExpandableTabItem> tabItemList = new ArrayList<>();

    public ExpandableItem(@NonNull JSONObject jsonObject) {
        try {
            if (jsonObject.has("term_id"))
                term_id = jsonObject.getInt("term_id");

            if (jsonObject.has("name"))
                headerTitle = jsonObject.getString("name");

            // A failing element ends the loop; entries already added are kept.
            if (jsonObject.has("faq_by_category")) {
                JSONArray jsonArray = jsonObject.getJSONArray("faq_by_category");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    ExpandableTabItem item = new ExpandableTabItem(jsonObj);
                    tabItemList.add(item);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class, so each entry holds a reference to its enclosing ExpandableItem, which
     * serialization writes with it.
     */
    public class ExpandableTabItem implements Serializable {

        public int id = 0;
        public String title = "";
        public String content = "";
        public String img = "";

        public ExpandableTabItem(@NonNull JSONObject jsonObject) {
            try {
                if (jsonObject.has("id"))
                    id = jsonObject.getInt("id");

                if (jsonObject.has("title"))
                    title = jsonObject.getString("title");

                // Only content is converted. Html.fromHtml parses the markup and String.valueOf
                // keeps just the text, so "<b>Tea</b> &amp; cake" becomes "Tea & cake". title
                // stays raw.
                if (jsonObject.has("content"))
                    content = String.valueOf(Html.fromHtml(jsonObject.getString("content")));

                if (jsonObject.has("img"))
                    img = jsonObject.getString("img");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
