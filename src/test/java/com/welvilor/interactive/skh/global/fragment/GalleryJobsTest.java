/*
 * Robolectric tests that drive the gallery against a test server started once for the class. Each
 * test logs in, opens the gallery's albums from the drawer, chooses an album and a picture, and
 * then checks the full-screen pager's position counter and its save button. openPicture is the
 * shared route from login to a GalleryDetailsActivity, and the save test calls it twice so that
 * its offline step starts on a new pager. That test links its steps through one expected file: the
 * online tap must write it, and the offline tap must open that same path.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.welvilor.interactive.skh.global.AppTestSupport;
import com.welvilor.interactive.skh.global.MediaJobs;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.activity.GalleryDetailsActivity;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 and 2 of the files and media issue: browsing the gallery's albums into the full-screen
 * pager, and saving the picture on screen (offline: opening the saved copy).
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    /** Gallery from the drawer, the album "Venue", then its picture at index. */
    private GalleryDetailsActivity openPicture(int index) throws Exception {
        SingleEventActivity activity = MediaJobs.logInAsBob();
        GalleryFragment albums = (GalleryFragment) MediaJobs.drawer(activity, R.id.nav_gallery);
        RecyclerView list = (RecyclerView) albums.getView().findViewById(R.id.rv_gallery);
        // The result of finding the "Last year (2)" row is discarded, so that call only confirms
        // the album list is there. The click then goes to the image of the "Venue (3)" row, whose
        // count matches the three pictures asserted below.
        MediaJobs.row(list, "Last year (2)");
        MediaJobs.row(list, "Venue (3)").findViewById(R.id.iv_gallery).performClick();
        // Idling the main looper runs the work the click posted, so R.id.frame holds the album's
        // pictures afterwards.
        shadowOf(activity.getMainLooper()).idle();

        // GalleryFragment serves both the album list and the picture grid, so the fragment is
        // looked up again in the frame instead of reusing albums.
        GalleryFragment pictures = (GalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        RecyclerView grid = (RecyclerView) pictures.getView().findViewById(R.id.rv_gallery);
        // Locating position 2, the last of three, with no text to match comes before the child
        // count, so the grid has reached its last picture when exactly 3 children are asserted.
        MediaJobs.row(grid, null, 2);
        assertEquals(3, grid.getChildCount());
        MediaJobs.row(grid, null, index).findViewById(R.id.iv_gallery).performClick();
        // The index is 0-based: openPicture(1) opens the pager on the second of the three
        // pictures.
        return AppTestSupport.follow(activity, GalleryDetailsActivity.class);
    }

    /**
     * Joins the two counter texts as "current of total". For example, pager item 1 of 3 reads "2
     * of 3", because the current text is 1-based.
     */
    private static String counter(GalleryDetailsActivity pager) {
        return ((TextView) pager.findViewById(R.id.tv_current)).getText() + " of "
                + ((TextView) pager.findViewById(R.id.tv_total)).getText();
    }

    @Test
    public void anAlbumOpensItsPictures_andAPictureTheCountedPagerThatFollowsSwipes() throws Exception {
        GalleryDetailsActivity pager = openPicture(1);
        ViewPager viewPager = (ViewPager) pager.findViewById(R.id.viewPager_event);

        assertEquals(1, viewPager.getCurrentItem());
        assertEquals("2 of 3", counter(pager));
        // Each read follows setCurrentItem with no looper idle, so the counter must change as the
        // page changes. Moving both to the last item and back to the first is checked.
        viewPager.setCurrentItem(2);
        assertEquals("3 of 3", counter(pager));
        viewPager.setCurrentItem(0);
        assertEquals("1 of 3", counter(pager));
    }

    @Test
    public void theVenueImagesOfAboutOpenTheAlbums() throws Exception {
        SingleEventActivity activity = MediaJobs.logInAsBob();
        // The About screen's venue-images button must lead to the same album list as the drawer
        // item, and the title must then read the gallery's nav string.
        MediaJobs.drawer(activity, R.id.nav_about).getView().findViewById(R.id.btn_venueImages).performClick();
        shadowOf(activity.getMainLooper()).idle();

        GalleryFragment albums = (GalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        MediaJobs.row((RecyclerView) albums.getView().findViewById(R.id.rv_gallery), "Venue (3)");
        assertEquals(activity.getString(R.string.nav_gallery), activity.getTitle().toString());
    }

    @Test
    public void savingDownloadsThePictureOnScreenIntoSavedMedia_andOfflineOpensThatCopy() throws Exception {
        final GalleryDetailsActivity pager = openPicture(1);
        // The expected path is built before the save, so the toast text and the later offline
        // intent can both be matched to it. The second picture is expected as photo-2.png in
        // "Saved Media".
        final File photo = MediaJobs.saved(pager, "Saved Media", "photo-2.png");

        pager.findViewById(R.id.iv_save).performClick();
        // The download finishes asynchronously, so the looper is idled until the exact "Saved to
        // <absolute path>" toast has been shown. Only then is the file checked to be non-empty.
        MediaJobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("Saved to " + photo.getAbsolutePath());
            }
        });
        assertTrue(photo.length() > 0);

        // A later visit without a network opens the copy saved before.
        GalleryDetailsActivity offline = openPicture(1);
        // The network is turned off only after the second pager has opened, so its pictures load
        // online and only the save tap runs offline.
        MediaJobs.online(false);
        offline.findViewById(R.id.iv_save).performClick();
        // Offline, the same save button must start an ACTION_VIEW intent for the earlier copy
        // instead of downloading again.
        Intent opened = shadowOf(offline).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The canonical path resolves symbolic links and "." or ".." segments, so the comparison
        // does not depend on how the cache directory path is spelled.
        assertEquals(photo.getCanonicalPath(), opened.getData().getPath());
        assertEquals("image/png", opened.getType());
    }

    @Test
    public void offlineWithoutASavedCopySaysSo() throws Exception {
        // Only index 1 is ever saved in this class, so picture 0 has no copy. Offline, the tap
        // must give "Offline file not available" and start no activity.
        GalleryDetailsActivity pager = openPicture(0);
        MediaJobs.online(false);

        pager.findViewById(R.id.iv_save).performClick();

        assertEquals("Offline file not available", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(pager).getNextStartedActivity());
    }
}
