/*
 * Robolectric tests that drive the social feed end to end against the local API server. Each test
 * logs in and opens an event through SocialTestSupport, opens the feed from the drawer, and waits
 * on the fragment's list_feeds before reading rows of rv_feeds, dialogs, toasts or started
 * intents. Posts written by withPost go through AddFeedActivity, so every later step sees them as
 * the server returns them. Results of started screens are handed back by hand with receiveResult,
 * and reopening the feed from the drawer serves as the reload that shows what the server kept.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvilor.interactive.skh.global.AppTestSupport;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.SocialTestSupport;
import com.welvilor.interactive.skh.global.activity.AddFeedActivity;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;
import com.welvilor.interactive.skh.global.dialog.DialogMessage;
import com.welvilor.interactive.skh.global.dialog.Dialog_gif_loader;
import com.welvilor.interactive.skh.global.structure.FeedsItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The social feed from the hub's drawer. Posts that are liked, commented or deleted are made by
 * the test itself in event 1; event 2's feed is only read.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    /**
     * Runs once before the first test of the class, so all tests share one server and whatever
     * earlier tests wrote to it.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    /** Opens the feed from the drawer and waits until its first post has the title (any if null). */
    private static FeedsFragment feed(SingleEventActivity activity, String first) throws Exception {
        // Waits on the drawer and the feed's list id, then takes whatever fragment sits in the
        // hub's frame; the cast fails if that is not the feed.
        SocialTestSupport.drawer(activity, R.id.nav_feeds, R.id.rv_feeds);
        return first((FeedsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame), first);
    }

    private static FeedsFragment first(final FeedsFragment fragment, final String title) throws Exception {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Because && binds tighter than ||, a null title passes at once without waiting
                // for any rows. With "Like me", it waits until at least one post has loaded and
                // post 0 has exactly that title.
                return title == null || fragment.list_feeds.size() > 0 && fragment.list_feeds.get(0).title.equals(title);
            }
        });
        return fragment;
    }

    private static View row(FeedsFragment fragment, int position) {
        // findViewHolderForAdapterPosition gives no holder for rows not yet laid out, so the list
        // is scrolled there and idled first.
        fragment.rv_feeds.scrollToPosition(position);
        SocialTestSupport.idle();
        return fragment.rv_feeds.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void post(final AddFeedActivity add, String title) throws Exception {
        ((EditText) add.findViewById(R.id.et_feed)).setText(title);
        add.findViewById(R.id.bt_post).performClick();
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A finishing post screen is the only sign taken that the post went through;
                // without this wait, the feed could load before the new post exists.
                return add.isFinishing();
            }
        });
    }

    /** Posts a text to event 1 as Ann on the post screen; returns her event hub. */
    private static SingleEventActivity withPost(String title) throws Exception {
        // The hub is opened first, then the post screen is built on its own rather than through
        // the hub's button; the hub's feed is not open yet.
        SingleEventActivity activity = SocialTestSupport.openEvent("ann@example.com", "ann123", "1");
        post(Robolectric.buildActivity(AddFeedActivity.class).setup().get(), title);
        return activity;
    }

    @Test
    public void feedShowsPostsNewestFirstWithAuthorDateTextPictureAndCounts() throws Exception {
        // Event 2's feed is fixed server data, so exact names, dates and counts can be asserted.
        SingleEventActivity activity = SocialTestSupport.openEvent("ann@example.com", "ann123", "2");
        FeedsFragment fragment = feed(activity, null);
        assertEquals("Feeds", activity.getTitle().toString());
        View first = row(fragment, 0);
        assertEquals("Eva Novak", text(first, R.id.tv_username));
        assertEquals("2025-05-09 11:00:00", text(first, R.id.tv_date));
        assertEquals("Design clinic sign-up is open.", text(first, R.id.tv_title));
        assertEquals(View.VISIBLE, first.findViewById(R.id.layout1).getVisibility());
        // An unliked post reads "Like", while a liked one reads "Liked(n)", with no space, as in
        // the second row.
        assertEquals("Like", text(first, R.id.tv_likes));
        assertEquals("Comment (1)", text(first, R.id.tv_comments));
        View second = row(fragment, 1);
        assertEquals("Partner packs are ready at the desk.", text(second, R.id.tv_title));
        // The second post has no picture, so its picture area is hidden rather than empty.
        assertEquals(View.GONE, second.findViewById(R.id.layout1).getVisibility());
        assertEquals("Liked(1)", text(second, R.id.tv_likes));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        final FeedsFragment fragment = feed(SocialTestSupport.openEvent("bob@example.com", "bob123", "1"), null);
        // The first page holds exactly 10 posts.
        assertEquals(10, fragment.list_feeds.size());
        // Reaching row 9, the last one loaded, is what asks for the next page.
        fragment.rv_feeds.scrollToPosition(9);
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.list_feeds.size() > 10;
            }
        });
        int last = fragment.list_feeds.size() - 1;
        // The list must end with the oldest posts, ids 2 then 1, so the last page has arrived too.
        assertEquals(1, fragment.list_feeds.get(last).id);
        assertEquals(2, fragment.list_feeds.get(last - 1).id);
        for (int i = 1; i <= last; i++) {
            // Each date is no later than the one before it, across the page boundary between rows
            // 9 and 10 as well.
            assertTrue(fragment.list_feeds.get(i - 1).date.compareTo(fragment.list_feeds.get(i).date) >= 0);
        }
    }

    @Test
    public void postingTextAndPictureShowsTheNewPostFirstInTheReloadedFeed() throws Exception {
        SingleEventActivity activity = SocialTestSupport.openEvent("ann@example.com", "ann123", "1");
        FeedsFragment fragment = feed(activity, null);
        fragment.view.findViewById(R.id.fab).performClick();
        // peek leaves the request queued so follow can still open the screen; the intent is kept
        // to return the result at the end.
        Intent toPost = shadowOf(activity).peekNextStartedActivityForResult().intent;
        final AddFeedActivity add = AppTestSupport.follow(activity, AddFeedActivity.class);
        add.findViewById(R.id.bt_post).performClick();
        // Posting with neither text nor a photo is refused with this message.
        SocialTestSupport.waitFor(add, "Please enter text or add a photo");

        add.findViewById(R.id.bt_add_photo).performClick();
        // get, unlike peek, takes the picker request off the queue.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = File.createTempFile("booth", ".png");
        // The picked Uri must point to a real file, so a sample image is copied into a temp file.
        Files.copy(new File("stubs/server/data/media/feed-1.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        post(add, "Our team at the booth");
        // Robolectric does not return results by itself; handing the post screen's result to the
        // hub is what makes the feed reload.
        shadowOf(activity).receiveResult(toPost, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // the emptied list can still be scrolled while page 1 reloads
        fragment.rv_feeds.scrollBy(0, 400);
        first(fragment, "Our team at the booth");
        View first = row(fragment, 0);
        assertEquals("Ann Lee", text(first, R.id.tv_username));
        assertEquals(View.VISIBLE, first.findViewById(R.id.layout1).getVisibility());
        // The picture URL comes from the server's upload path, not from the local file.
        assertTrue(fragment.list_feeds.get(0).img.contains("/files/feeds/"));
    }

    @Test
    public void likeAndUnlikeShowTheServersCountAndStayAfterAReload() throws Exception {
        SingleEventActivity activity = withPost("Like me");
        FeedsFragment fragment = feed(activity, "Like me");
        TextView likes = (TextView) row(fragment, 0).findViewById(R.id.tv_likes);
        assertEquals("Like", likes.getText().toString());
        likes.performClick();
        SocialTestSupport.waitFor(likes, "Liked(1)");
        // Rebinding row 0 shows that the label also holds when the row is rebound, not only in the
        // clicked view.
        fragment.adapter_feeds.notifyItemChanged(0);
        assertEquals("Liked(1)", text(row(fragment, 0), R.id.tv_likes));

        // Reopening the feed loads it again, so this label is the count the server kept.
        likes = (TextView) row(feed(activity, "Like me"), 0).findViewById(R.id.tv_likes);
        assertEquals("Liked(1)", likes.getText().toString());
        likes.performClick();
        SocialTestSupport.waitFor(likes, "Like");
        // A third load confirms the unlike reached the server.
        assertFalse(feed(activity, "Like me").list_feeds.get(0).hasLiked);
    }

    @Test
    public void commentsShowNameTextAndTime_andAddingOneRaisesTheCount() throws Exception {
        FeedsFragment fragment = feed(withPost("Comment on me"), "Comment on me");
        assertEquals("Comment", text(row(fragment, 0), R.id.tv_comments));
        row(fragment, 0).findViewById(R.id.tv_comments).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_comments)).setText("   ");
        dialog.findViewById(R.id.iv_send).performClick();
        SocialTestSupport.waitFor(dialog.getWindow().getDecorView(), "Please enter comment");

        ((EditText) dialog.findViewById(R.id.et_comments)).setText("Great stand & people");
        dialog.findViewById(R.id.iv_send).performClick();
        SocialTestSupport.waitFor(dialog.findViewById(R.id.rv_comment), "Great stand & people");
        dialog.findViewById(R.id.iv_close).performClick();
        // Closing the dialog is what updates the row's comment count, from "Comment" to "Comment
        // (1)".
        SocialTestSupport.waitFor(row(fragment, 0), "Comment (1)");

        // Opened again, the comment comes from the server with its author's name and time.
        row(fragment, 0).findViewById(R.id.tv_comments).performClick();
        View comments = ShadowDialog.getLatestDialog().findViewById(R.id.rv_comment);
        SocialTestSupport.waitFor(comments, "Great stand & people");
        String shown = AppTestSupport.texts(comments);
        // (?s) lets . cross line breaks in the joined texts; the time must look like "11:00 AM", a
        // 12-hour clock.
        assertTrue(shown, shown.contains("Ann Lee") && shown.matches("(?s).*\\d\\d:\\d\\d [AP]M.*"));
    }

    @Test
    public void commentsThatFailToLoadSaySo_andTheLoaderCloses() throws Exception {
        SingleEventActivity activity = SocialTestSupport.openEvent("ann@example.com", "ann123", "2");
        FeedsFragment fragment = feed(activity, null);
        // An expired session makes the comments request fail.
        activity.getSharedPreferences("MFox", 0).edit().putString("authToken", "expired").commit();
        row(fragment, 0).findViewById(R.id.tv_comments).performClick();
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Some error occured".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Besides the error toast, no loading dialog may be left showing.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof Dialog_gif_loader && shown.isShowing());
        }
    }

    private static DialogMessage chooseDelete(FeedsFragment fragment) throws Exception {
        row(fragment, 0).findViewById(R.id.iv_feed_dots).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.texts(menu.getWindow().getDecorView()).contains("Select The Action"));
        ListView items = menu.getListView();
        // performItemClick needs a view, so the adapter builds the first item's row; that first
        // item is the delete action.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        // Choosing delete must ask for confirmation first, and the dialog asking is returned.
        return (DialogMessage) SocialTestSupport.dialogWith("Are you sure you want to delete this feed?");
    }

    @Test
    public void deletingMyPostAfterConfirmingRemovesIt_andOthersPostsHaveNoMenu() throws Exception {
        SingleEventActivity activity = withPost("Delete me");
        final FeedsFragment fragment = feed(activity, "Delete me");
        // Cancelling must leave the post in place.
        chooseDelete(fragment).bt_cancel.performClick();
        assertEquals("Delete me", fragment.list_feeds.get(0).title);

        chooseDelete(fragment).bt_done.performClick();
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list gets a new first post once the deletion has gone through.
                return !fragment.list_feeds.get(0).title.equals("Delete me");
            }
        });
        // A fresh load shows the server no longer has the post; within it, only the viewer's own
        // posts show the action menu.
        FeedsFragment reloaded = feed(activity, null);
        for (int i = 0; i < reloaded.list_feeds.size(); i++) {
            FeedsItem item = reloaded.list_feeds.get(i);
            assertFalse("Delete me".equals(item.title));
            assertEquals(item.isMyPost ? View.VISIBLE : View.GONE, row(reloaded, i).findViewById(R.id.iv_feed_dots).getVisibility());
        }
    }

    @Test
    public void sharingAPostOpensTheChooserWithItsTextAndPicture() throws Exception {
        SingleEventActivity activity = SocialTestSupport.openEvent("ann@example.com", "ann123", "2");
        row(feed(activity, null), 0).findViewById(R.id.tv_share).performClick();
        // The send intent is wrapped in a chooser and sits in its EXTRA_INTENT.
        Intent share = SocialTestSupport.started(activity, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Design clinic sign-up is open.", share.getStringExtra(Intent.EXTRA_TEXT));
        // The stream extra carries the post's picture.
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
