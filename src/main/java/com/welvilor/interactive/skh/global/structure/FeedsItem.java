package com.welvilor.interactive.skh.global.structure;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One post of the social feed, parsed from JSON. Each missing key keeps its default value, and a
 * JSONException stops parsing at that point. img and video stay "" when the post has none.
 */
public class FeedsItem {

    public int id = 0;
    public String title = "";
    public String date = "";
    public String img = "";
    public String video = "";
    public int likes_count = 0;
    public int comments_count = 0;
    public boolean hasLiked = false;
    /**
     * True when the author's id equals the logged-in user's id; such posts get the delete menu.
     */
    public boolean isMyPost = false;
    /**
     * An empty author until "userCreated" is read, so the holder never meets null.
     */
    public UserCreated userCreated = new UserCreated(new JSONObject());

    public FeedsItem(JSONObject jsonObject, int loggedInUserId) {
        try {
            if (jsonObject.has("id"))
                id = jsonObject.getInt("id");

            if (jsonObject.has("title"))
                title = jsonObject.getString("title");

            if (jsonObject.has("date"))
                date = jsonObject.getString("date");

            if (jsonObject.has("img"))
                img = jsonObject.getString("img");

            if (jsonObject.has("video"))
                video = jsonObject.getString("video");

            if (jsonObject.has("likes_count"))
                likes_count = jsonObject.getInt("likes_count");

            if (jsonObject.has("comments_count"))
                comments_count = jsonObject.getInt("comments_count");

            if (jsonObject.has("hasLiked"))
                hasLiked = jsonObject.getBoolean("hasLiked");

            if (jsonObject.has("userCreated"))
                userCreated = new UserCreated(jsonObject.getJSONObject("userCreated"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Decided here from the author's id rather than taken from the server.
        isMyPost = userCreated.id == loggedInUserId;
    }

    /**
     * Called with the server's new total after a comment is posted.
     */
    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    /**
     * The author of a post.
     */
    public class UserCreated {
        public int id = 0;
        public String name = "";
        public String profileImg = "";

        public UserCreated(JSONObject jsonObject) {
            try {
                if (jsonObject.has("id"))
                    id = jsonObject.getInt("id");

                if (jsonObject.has("name"))
                    name = jsonObject.getString("name");

                if (jsonObject.has("profileImg"))
                    profileImg = jsonObject.getString("profileImg");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
