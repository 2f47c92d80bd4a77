/*
 * Parses a gallery folder from JSON: its id, title, cover image, image count and a GalleryItem for
 * each upload_images element.
 */
package com.welvilor.interactive.skh.global.structure;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryFolderItem {
    /**
     * No defaults: a missing key leaves its field null.
     */
    public String folder_id, folder_title, folder_img, count_images;
    public ArrayList<GalleryItem> list_images = new ArrayList<>();

    public GalleryFolderItem(JSONObject jsonObject) {
        try {
            if (jsonObject.has("id"))
                folder_id = jsonObject.getString("id");

            if (jsonObject.has("title"))
                folder_title = jsonObject.getString("title");

            if (jsonObject.has("img"))
                folder_img = jsonObject.getString("img");

            if (jsonObject.has("upload_images")) {
                JSONArray jsonArray = jsonObject.getJSONArray("upload_images");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    GalleryItem item = new GalleryItem(jsonObj);
                    list_images.add(item);
                }
            }

            // Read last, so a failure in the image list leaves count_images null.
            if (jsonObject.has("count_images"))
                count_images = jsonObject.getString("count_images");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: title "Trip" with count "12" gives "Trip (12)"; a missing count gives "Trip
     * (null)".
     */
    public String getFolder_title() {
        return folder_title + " (" + count_images + ")";
    }
}
