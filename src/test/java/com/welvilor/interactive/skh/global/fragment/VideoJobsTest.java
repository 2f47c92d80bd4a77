/*
 * Two Robolectric tests of the videos screen. Online, a tapped row downloads into the "Videos"
 * folder and confirms with a "Saved to" toast. Offline, after one online visit, the rows still
 * appear, a tap gives "No Internet", and no file is written.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.support.v7.widget.RecyclerView;

import com.welvilor.interactive.skh.global.AppTestSupport;
import com.welvilor.interactive.skh.global.MediaJobs;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 4 of the files and media issue: the event's videos, a tapped one downloaded into the
 * "Videos" folder; offline the list comes from the cache and a tap says "No Internet".
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before either test, so both share what startServer sets up.
        AppTestSupport.startServer();
    }

    private static RecyclerView videos(SingleEventActivity activity) throws Exception {
        return (RecyclerView) MediaJobs.drawer(activity, R.id.nav_videos).getView().findViewById(R.id.rv_videos);
    }

    @Test
    public void aTappedVideoIsDownloadedIntoTheVideosFolder() throws Exception {
        SingleEventActivity activity = MediaJobs.logInAsBob();
        RecyclerView list = videos(activity);
        // The row result is unused, so this only confirms the list has loaded before the tap.
        MediaJobs.row(list, "Welcome");
        final File video = MediaJobs.saved(activity, "Videos", "highlights.mp4");

        MediaJobs.row(list, "Highlights 2026\nLast year's highlights.").performClick();
        // The download is asynchronous, so the looper is idled until the exact toast naming the
        // file's absolute path has been shown. Only then is the file checked to be non-empty.
        MediaJobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("Saved to " + video.getAbsolutePath());
            }
        });
        assertTrue(video.length() > 0);
    }

    @Test
    public void offlineTheListComesFromTheCache_andATapSaysNoInternet() throws Exception {
        SingleEventActivity activity = MediaJobs.logInAsBob();
        MediaJobs.row(videos(activity), "Welcome");
        // Leaving the screen and turning the network off before reopening it means the second list
        // can only come from what was stored online.
        activity.onBackPressed();

        MediaJobs.online(false);
        MediaJobs.row(videos(activity), "Welcome").performClick();

        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        // The offline tap must not create the file for the tapped video.
        assertFalse(MediaJobs.saved(activity, "Videos", "welcome.mp4").exists());
    }
}
