/*
 * Logs in as Bob through MediaJobs, opens drawer sections and finds list rows by their shown text.
 * It then taps pictures, play buttons and menu items. The full-screen checks cover the speaker,
 * attendee, feed-author and comment-author pictures. The zoom check dispatches synthetic double
 * taps and reads the picture's scale. The video check fires the player's prepared callback by hand
 * and saves the clip. Offline, it expects the saved copy to open in a viewer, or a toast when no
 * copy exists.
 */
package com.welvilor.interactive.skh.global.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.welvilor.interactive.skh.global.AppTestSupport;
import com.welvilor.interactive.skh.global.MediaJobs;
import com.welvilor.interactive.skh.global.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 6 to 8 of the files and media issue: a person's picture full screen from the speaker,
 * attendee, feed and comment rows; a feed picture zoomed; a feed video played and saved.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaViewerJobsTest {

    /**
     * The feed post that carries both the author's picture and the video, so it is used to find
     * that row.
     */
    private static final String TEASER = "A short teaser of my keynote.";

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    /**
     * Opens the drawer section navId, takes the list listId from that section's view and returns
     * the row showing text.
     */
    private static View row(SingleEventActivity activity, int navId, int listId, String text) throws Exception {
        RecyclerView list = (RecyclerView) MediaJobs.drawer(activity, navId).getView().findViewById(listId);
        return MediaJobs.row(list, text);
    }

    /** Taps picture and checks the full-screen picture that opens, then goes back. */
    private static void opensFullScreen(SingleEventActivity activity, View picture, String name, String image)
            throws Exception {
        // The tap must start ImageViewActivity. Its title is the person's name and its image_url
        // ends with the media path. Finishing it lets the next tap start from the event screen
        // again.
        picture.performClick();
        ImageViewActivity full = AppTestSupport.follow(activity, ImageViewActivity.class);
        assertEquals(name, full.getTitle().toString());
        assertTrue(full.getIntent().getStringExtra("image_url").endsWith("/media/" + image));
        full.finish();
    }

    @Test
    public void aPersonsPictureOpensFullScreenFromSpeakerAttendeeFeedAndCommentRows() throws Exception {
        SingleEventActivity activity = MediaJobs.logInAsBob();
        // The first and last names sit on separate lines in a row, so the row is looked up with a
        // newline between them.
        opensFullScreen(activity, row(activity, R.id.nav_speakers, R.id.rv_speakers, "Carla\nDiaz")
                .findViewById(R.id.user_image), "Carla Diaz", "user-carla.png");
        opensFullScreen(activity, row(activity, R.id.nav_attendes, R.id.rv_attendees, "Ann\nLee")
                .findViewById(R.id.user_image), "Ann Lee", "user-ann.png");

        View post = row(activity, R.id.nav_feeds, R.id.rv_feeds, TEASER);
        opensFullScreen(activity, post.findViewById(R.id.iv_user_pic), "Carla Diaz", "user-carla.png");
        // Comments open in a dialog, whose list is taken from the most recent dialog.
        post.findViewById(R.id.tv_comments).performClick();
        RecyclerView comments = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_comment);
        opensFullScreen(activity, MediaJobs.row(comments, "Can't wait!").findViewById(R.id.iv_user_pic),
                "Alice Adams", "attendee.png");
    }

    /**
     * A single tap at (500, 500): DOWN and then UP 50 ms later, both with the same down time.
     */
    private static void tap(View view, long at) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 500, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 500, 500, 0));
    }

    @Test
    public void aFeedPictureOpensZoomable_aDoubleTapZoomsInAndBackOut() throws Exception {
        SingleEventActivity activity = MediaJobs.logInAsBob();
        row(activity, R.id.nav_feeds, R.id.rv_feeds, "Here is my badge photo.").findViewById(R.id.iv_feeds_img).performClick();
        ZoomActivity zoom = AppTestSupport.follow(activity, ZoomActivity.class);
        assertTrue(zoom.getIntent().getStringExtra(WebViewActivity.KEY_FILEURL).endsWith("/media/feed-1.png"));
        View frame = zoom.findViewById(R.id.fl_zoom);
        ImageView picture = (ImageView) zoom.findViewById(R.id.iv_zoom);
        // The view tree is laid out before any touch is dispatched.
        MediaJobs.layout(frame.getRootView(), 1920);

        long now = SystemClock.uptimeMillis();
        // Two taps 150 ms apart fall within the default 300 ms double-tap timeout, so together
        // they count as one double tap.
        tap(frame, now);
        tap(frame, now + 150);
        assertEquals(2.5f, picture.getScaleX(), 0f);
        // Starts 850 ms after the last tap, well outside the timeout, so this pair is a new double
        // tap and is not merged with the one before.
        tap(frame, now + 1000);
        tap(frame, now + 1150);
        assertEquals(1f, picture.getScaleX(), 0f);
    }

    private static FeedsVideoActivity openTeaserVideo() throws Exception {
        SingleEventActivity activity = MediaJobs.logInAsBob();
        row(activity, R.id.nav_feeds, R.id.rv_feeds, TEASER).findViewById(R.id.rl_play).performClick();
        return AppTestSupport.follow(activity, FeedsVideoActivity.class);
    }

    @Test
    public void aFeedVideoPlaysOnceReady_isSavedIntoSavedMedia_andOfflineTheSavedCopyOpens() throws Exception {
        FeedsVideoActivity player = openTeaserVideo();
        assertTrue(player.getIntent().getStringExtra("vid_url").endsWith("/media/feed-clip.mp4"));
        android.widget.VideoView video = (android.widget.VideoView) player.findViewById(R.id.vv_feedsVideo);
        View loader = player.findViewById(R.id.viewGif);
        assertEquals(View.VISIBLE, loader.getVisibility());
        // The activity's own prepared listener is called directly, with no player. It hides the
        // loader and starts playback.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, loader.getVisibility());
        assertTrue(video.isPlaying());

        // The file the save is expected to write, under "Saved Media".
        final File copy = MediaJobs.saved(player, "Saved Media", "feed-clip.mp4");
        shadowOf(player).clickMenuItem(R.id.action_saveImg);
        // The save finishes off the main thread, so the test polls until the toast naming the
        // file's absolute path has shown.
        MediaJobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("Saved to " + copy.getAbsolutePath());
            }
        });
        assertTrue(copy.length() > 0);

        // A later visit without a network opens the copy saved before.
        FeedsVideoActivity offline = openTeaserVideo();
        // The network is turned off after the screen opens, so only the save action runs offline.
        MediaJobs.online(false);
        shadowOf(offline).clickMenuItem(R.id.action_saveImg);
        Intent opened = shadowOf(offline).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // Compared using the canonical path, so that path aliases still match the intent's data.
        assertEquals(copy.getCanonicalPath(), opened.getData().getPath());
        assertEquals("video/mp4", opened.getType());
    }

    @Test
    public void offlineWithoutASavedVideoSaysSo() throws Exception {
        FeedsVideoActivity player = openTeaserVideo();
        MediaJobs.online(false);

        shadowOf(player).clickMenuItem(R.id.action_saveImg);

        // This test saves nothing first, so offline there is no copy to open.
        assertEquals("Offline file not available", ShadowToast.getTextOfLatestToast());
    }
}
