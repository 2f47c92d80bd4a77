package com.welvilor.interactive.skh.global.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welvilor.interactive.skh.global.AppTestSupport;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.SocialTestSupport;
import com.welvilor.interactive.skh.global.activity.AddFeedActivity;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;
import com.welvilor.interactive.skh.global.dialog.DialogMessage;
import com.welvilor.interactive.skh.global.structure.FeedsItem;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.SessionManager;
import com.welvilor.interactive.skh.global.utility.Url;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The social feed of an event, reached from the hub's drawer: reading, paging, posting, likes,
 * comments, deleting and sharing, against the API stand-in. Posts that are changed are made
 * by the test itself.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    private static FeedsFragment feed(SingleEventActivity activity) throws Exception {
        SocialTestSupport.drawer(activity, R.id.nav_feeds, R.id.rv_feeds);
        return (FeedsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static View row(FeedsFragment fragment, int position) {
        fragment.rv_feeds.scrollToPosition(position);
        SocialTestSupport.idle();
        return fragment.rv_feeds.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Posts a text for the logged-in user through the app's API call, as the post screen does. */
    private static void post(Activity activity, String title) throws Exception {
        SessionManager session = new SessionManager(activity);
        Map<String, String> params = new HashMap<>();
        params.put("userId", session.getDetails().get("id"));
        params.put("eventId", "1");
        params.put("title", title);
        final boolean[] done = new boolean[1];
        ApiCalling.apiCall(activity, Url.INSERT_FEEDS, 1, session.getDetails().get("authToken"), params,
                new ApiCalling.VolleyNetworkCallback() {
                    @Override
                    public void onSuccess(int code, String body, String url) {
                        done[0] = body.contains("success");
                    }

                    @Override
                    public void onError(int code, VolleyError error) {
                    }
                });
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }

    @Test
    public void feedShowsPostsNewestFirstWithAuthorDateTextPictureAndCounts() throws Exception {
        SingleEventActivity activity = SocialTestSupport.openEvent("ann@example.com", "ann123", "2");
        FeedsFragment fragment = feed(activity);

        assertEquals("Feeds", activity.getTitle().toString());
        View first = row(fragment, 0);
        assertEquals("Eva Novak", text(first, R.id.tv_username));
        assertEquals("2025-05-09 11:00:00", text(first, R.id.tv_date));
        assertEquals("Design clinic sign-up is open.", text(first, R.id.tv_title));
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_feeds_img).getVisibility());
        assertEquals("Like", text(first, R.id.tv_likes));
        assertEquals("Comment (1)", text(first, R.id.tv_comments));
        View second = row(fragment, 1);
        assertEquals("Partner packs are ready at the desk.", text(second, R.id.tv_title));
        assertEquals(View.GONE, second.findViewById(R.id.layout1).getVisibility());
        assertEquals("Liked(1)", text(second, R.id.tv_likes));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        SingleEventActivity activity = SocialTestSupport.openEvent("bob@example.com", "bob123", "1");
        final FeedsFragment fragment = feed(activity);
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.list_feeds.size() == 10;
            }
        });

        fragment.rv_feeds.scrollToPosition(9);
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.list_feeds.size() > 10;
            }
        });

        // The oldest seed posts close the list, which stays newest first.
        int last = fragment.list_feeds.size() - 1;
        assertEquals(1, fragment.list_feeds.get(last).id);
        assertEquals(2, fragment.list_feeds.get(last - 1).id);
        for (int i = 1; i < fragment.list_feeds.size(); i++) {
            assertTrue(fragment.list_feeds.get(i - 1).date.compareTo(fragment.list_feeds.get(i).date) >= 0);
        }
    }

    @Test
    public void postingTextAndPictureShowsTheNewPostFirstInTheReloadedFeed() throws Exception {
        SingleEventActivity activity = SocialTestSupport.openEvent("ann@example.com", "ann123", "1");
        FeedsFragment fragment = feed(activity);

        fragment.view.findViewById(R.id.fab).performClick();
        Intent toPost = shadowOf(activity).peekNextStartedActivityForResult().intent;
        AddFeedActivity add = AppTestSupport.follow(activity, AddFeedActivity.class);
        add.findViewById(R.id.bt_post).performClick();
        SocialTestSupport.waitFor(add, "Please enter text or add a photo");

        ((EditText) add.findViewById(R.id.et_feed)).setText("Our team at the booth");
        add.findViewById(R.id.bt_add_photo).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = File.createTempFile("booth", ".png");
        Files.copy(new File("stubs/server/data/media/feed-1.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        add.findViewById(R.id.bt_post).performClick();
        final AddFeedActivity posting = add;
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return posting.isFinishing();
            }
        });

        shadowOf(activity).receiveResult(toPost, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitForFirst(fragment, "Our team at the booth");
        View first = row(fragment, 0);
        assertEquals("Ann Lee", text(first, R.id.tv_username));
        assertEquals(View.VISIBLE, first.findViewById(R.id.layout1).getVisibility());
        assertTrue(fragment.list_feeds.get(0).img.contains("/files/feeds/"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_feed_dots).getVisibility());
    }

    private static void waitForFirst(final FeedsFragment fragment, final String title) throws Exception {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.list_feeds.size() > 0 && fragment.list_feeds.get(0).title.equals(title);
            }
        });
    }

    @Test
    public void likeAndUnlikeShowTheServersCountAndStayAfterAReload() throws Exception {
        SingleEventActivity activity = SocialTestSupport.openEvent("ann@example.com", "ann123", "1");
        post(activity, "Like me");
        FeedsFragment fragment = feed(activity);
        waitForFirst(fragment, "Like me");
        final View likes = row(fragment, 0).findViewById(R.id.tv_likes);
        assertEquals("Like", ((TextView) likes).getText().toString());

        likes.performClick();
        SocialTestSupport.waitFor(likes, "Liked(1)");
        fragment = feed(activity);
        waitForFirst(fragment, "Like me");
        final View reloaded = row(fragment, 0).findViewById(R.id.tv_likes);
        assertEquals("Liked(1)", ((TextView) reloaded).getText().toString());

        reloaded.performClick();
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) reloaded).getText().toString().equals("Like");
            }
        });
        fragment = feed(activity);
        waitForFirst(fragment, "Like me");
        assertFalse(fragment.list_feeds.get(0).hasLiked);
    }

    @Test
    public void commentsShowNameTextAndTime_andAddingOneRaisesTheCount() throws Exception {
        SingleEventActivity activity = SocialTestSupport.openEvent("ann@example.com", "ann123", "1");
        post(activity, "Comment on me");
        FeedsFragment fragment = feed(activity);
        waitForFirst(fragment, "Comment on me");
        View first = row(fragment, 0);
        assertEquals("Comment", text(first, R.id.tv_comments));

        first.findViewById(R.id.tv_comments).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View sheet = dialog.getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.et_comments)).setText("   ");
        dialog.findViewById(R.id.iv_send).performClick();
        SocialTestSupport.waitFor(sheet, "Please enter comment");

        ((EditText) dialog.findViewById(R.id.et_comments)).setText("Great stand & people");
        dialog.findViewById(R.id.iv_send).performClick();
        SocialTestSupport.waitFor(dialog.findViewById(R.id.rv_comment), "Great stand & people");
        assertTrue(AppTestSupport.texts(dialog.findViewById(R.id.rv_comment)).contains("Ann Lee"));
        dialog.findViewById(R.id.iv_close).performClick();
        SocialTestSupport.waitFor(row(fragment, 0), "Comment (1)");

        // Opened again, the comment comes from the server with the author's name and its time.
        row(fragment, 0).findViewById(R.id.tv_comments).performClick();
        View comments = ShadowDialog.getLatestDialog().findViewById(R.id.rv_comment);
        SocialTestSupport.waitFor(comments, "Great stand & people");
        String shown = AppTestSupport.texts(comments);
        assertTrue(shown, shown.contains("Ann Lee") && shown.matches("(?s).*\\d\\d:\\d\\d [AP]M.*"));
    }

    private static void chooseDelete() {
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.texts(menu.getWindow().getDecorView()).contains("Select The Action"));
        ListView items = menu.getListView();
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
    }

    @Test
    public void deletingMyPostAfterConfirmingRemovesIt_andOthersPostsHaveNoMenu() throws Exception {
        SingleEventActivity activity = SocialTestSupport.openEvent("ann@example.com", "ann123", "1");
        post(activity, "Delete me");
        FeedsFragment fragment = feed(activity);
        waitForFirst(fragment, "Delete me");

        row(fragment, 0).findViewById(R.id.iv_feed_dots).performClick();
        chooseDelete();
        DialogMessage confirm = (DialogMessage) SocialTestSupport.dialogWith("Are you sure you want to delete this feed?");
        confirm.bt_cancel.performClick();
        assertEquals("Delete me", fragment.list_feeds.get(0).title);

        row(fragment, 0).findViewById(R.id.iv_feed_dots).performClick();
        chooseDelete();
        confirm = (DialogMessage) SocialTestSupport.dialogWith("Are you sure you want to delete this feed?");
        confirm.bt_done.performClick();
        final FeedsFragment shown = fragment;
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shown.list_feeds.get(0).title.equals("Delete me");
            }
        });

        fragment = feed(activity);
        SocialTestSupport.idle();
        for (FeedsItem item : fragment.list_feeds) {
            assertFalse("Delete me".equals(item.title));
        }
        for (int i = 0; i < fragment.list_feeds.size(); i++) {
            if (!fragment.list_feeds.get(i).isMyPost) {
                assertEquals(View.GONE, row(fragment, i).findViewById(R.id.iv_feed_dots).getVisibility());
                return;
            }
        }
    }

    @Test
    public void sharingAPostOpensTheChooserWithItsTextAndPicture() throws Exception {
        SingleEventActivity activity = SocialTestSupport.openEvent("ann@example.com", "ann123", "2");
        FeedsFragment fragment = feed(activity);
        row(fragment, 0).findViewById(R.id.tv_share).performClick();
        final Intent[] started = new Intent[1];
        final SingleEventActivity host = activity;
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(host).getNextStartedActivity();
                return started[0] != null && Intent.ACTION_CHOOSER.equals(started[0].getAction());
            }
        });
        Intent chooser = started[0];
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Design clinic sign-up is open.", share.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
