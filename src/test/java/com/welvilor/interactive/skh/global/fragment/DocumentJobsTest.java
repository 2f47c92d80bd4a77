/*
 * Exercises the documents screen of event 1 against the test server, reached through the MediaJobs
 * drawer helper once both category tabs exist. documents waits for the tabs and document picks a
 * row by title from a given tab's page. The cases check that the first open downloads into the
 * Documents folder and later opens use that file, that a document with two files opens both, and
 * that offline the tabs still appear while only a saved file opens.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welvilor.interactive.skh.global.AppTestSupport;
import com.welvilor.interactive.skh.global.MediaJobs;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.activity.PdfViewActivity;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3 of the files and media issue: the documents by category, a tapped document downloaded
 * and shown in PdfViewActivity, and opened from the local copy after that.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    /** Documents from the drawer, once its tabs are there. */
    private static View documents(SingleEventActivity activity) throws Exception {
        final View view = MediaJobs.drawer(activity, R.id.nav_documents).getView();
        MediaJobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tabs arrive after the category request answers; two is the number of seeded
                // categories.
                return ((TabLayout) view.findViewById(R.id.tabs_documents)).getTabCount() == 2;
            }
        });
        return view;
    }

    private static View document(View documents, int tab, String title) throws Exception {
        View page = MediaJobs.page((ViewPager) documents.findViewById(R.id.viewpager_documents), tab);
        return MediaJobs.row((RecyclerView) page.findViewById(R.id.rv_documents), title);
    }

    @Test
    public void aTabPerCategory_aTappedDocumentIsDownloadedAndShown_andTheNextTapOpensTheLocalCopy() throws Exception {
        SingleEventActivity activity = MediaJobs.logInAsBob();
        View documents = documents(activity);
        assertEquals("Event guides\nTravel\n", AppTestSupport.texts(documents.findViewById(R.id.tabs_documents)));
        File copy = MediaJobs.saved(activity, "Documents", "travel-policy.pdf");
        // The local copy must not exist yet, so the first tap has to download it.
        assertFalse(copy.exists());

        View row = document(documents, 1, "Travel policy");
        row.performClick();
        PdfViewActivity pdf = AppTestSupport.follow(activity, PdfViewActivity.class);
        // The viewer gets the file's path in the file extra, which must equal the canonical path
        // of the expected saved copy.
        assertEquals(copy.getCanonicalPath(), pdf.getIntent().getStringExtra("file"));
        // The one-page PDF renders, as its page label shows.
        assertEquals("Page 1 of 1\n", AppTestSupport.texts(pdf.findViewById(R.id.pdfView)));

        // No download this time: the viewer is asked for at once.
        row.performClick();
        // No idling or follow is needed here: the existing copy makes the tap start the viewer at
        // once, with the same path.
        assertEquals(copy.getCanonicalPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("file"));
    }

    @Test
    public void aDocumentOfSeveralFilesOpensEachOfThem() throws Exception {
        SingleEventActivity activity = MediaJobs.logInAsBob();
        document(documents(activity), 0, "Welcome pack").performClick();

        // The two downloads run side by side, so either may open first.
        Set<String> opened = new HashSet<>();
        // follow is called once per started viewer, and each viewer's file extra goes into the
        // set.
        opened.add(AppTestSupport.follow(activity, PdfViewActivity.class).getIntent().getStringExtra("file"));
        opened.add(AppTestSupport.follow(activity, PdfViewActivity.class).getIntent().getStringExtra("file"));
        assertEquals(new HashSet<>(Arrays.asList(MediaJobs.saved(activity, "Documents", "guide.pdf").getCanonicalPath(),
                MediaJobs.saved(activity, "Documents", "venue-map.pdf").getCanonicalPath())), opened);
    }

    @Test
    public void offlineTheTabsComeFromTheCache_aSavedDocumentOpens_andAnotherSaysNoInternet() throws Exception {
        SingleEventActivity activity = MediaJobs.logInAsBob();
        // Opening the venue map once while online saves its file, which the offline part relies
        // on.
        document(documents(activity), 0, "Venue map").performClick();
        AppTestSupport.follow(activity, PdfViewActivity.class);
        activity.onBackPressed();

        MediaJobs.online(false);
        View documents = documents(activity);
        // Loading offline toasts No Internet, yet both tabs still appear from the cache.
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        document(documents, 0, "Venue map").performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewActivity.class.getName(), opened.getComponent().getClassName());

        document(documents, 1, "Travel policy").performClick();
        // Travel policy was never downloaded, so offline its tap starts nothing and toasts again.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
    }
}
