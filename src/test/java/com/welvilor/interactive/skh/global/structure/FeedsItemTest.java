package com.welvilor.interactive.skh.global.structure;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A feed post read from a getSocialFeed element is the logged-in user's own post only when its
 * author is that user.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsItemTest {

    /**
     * One element of the getSocialFeed array as the server sends it, written by user 12.
     */
    private static final String FEED = "{\"id\":41,\"title\":\"Great keynote!\",\"date\":\"2025-03-05 10:15:00\","
            + "\"img\":\"http://127.0.0.1/files/feeds/41.jpg\",\"video\":\"\","
            + "\"likes_count\":3,\"comments_count\":2,\"hasLiked\":true,\"isMyPost\":%s,"
            + "\"userCreated\":{\"id\":12,\"name\":\"Ann Lee\",\"profileImg\":\"http://127.0.0.1/files/u12.jpg\"}}";

    @Test
    public void marksTheLoggedInUsersOwnPost() throws Exception {
        FeedsItem item = new FeedsItem(new JSONObject(String.format(FEED, "true")), 12);

        assertTrue(item.isMyPost);
        assertEquals(41, item.id);
        assertEquals("Ann Lee", item.userCreated.name);
        assertEquals("", item.video);
    }

    @Test
    public void doesNotMarkAnotherUsersPost() throws Exception {
        FeedsItem item = new FeedsItem(new JSONObject(String.format(FEED, "false")), 7);

        assertFalse(item.isMyPost);
        assertEquals("Ann Lee", item.userCreated.name);
    }
}
