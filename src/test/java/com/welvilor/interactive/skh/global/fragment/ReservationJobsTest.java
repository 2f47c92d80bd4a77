/*
 * Tests the My Reservations screen: one tab per reservation type, new items pushed into a tab
 * through its pager adapter, the upload flow of AddDocumentActivity, and what tapping a
 * reservation opens. The helpers build on each other. reservations opens the screen and waits for
 * its tabs, reservation finds a row on one tab's page, and uploadScreen opens the upload activity
 * and waits for its type spinner to fill. Robolectric does not pass results between activities by
 * itself, so the upload test hands the upload screen's result back to the event activity
 * explicitly, and that starts the reload checked afterwards.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.welvilor.interactive.skh.global.AppTestSupport;
import com.welvilor.interactive.skh.global.MediaJobs;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.activity.AddDocumentActivity;
import com.welvilor.interactive.skh.global.activity.PdfViewActivity;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;
import com.welvilor.interactive.skh.global.structure.MyReservationItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5 of the files and media issue: my reservations by type, opening an attachment, and
 * uploading a document, after which the list reloads with it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before the first test, so every test in the class talks to a started server.
        AppTestSupport.startServer();
    }

    /** My Reservations from the drawer, once its three type tabs are there. */
    private static View reservations(SingleEventActivity activity) throws Exception {
        // The tabs come from the server's answer, so the helper waits until exactly three are
        // present before returning the view.
        final View view = MediaJobs.drawer(activity, R.id.nav_myReservation).getView();
        MediaJobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TabLayout) view.findViewById(R.id.tabs_reservation)).getTabCount() == 3;
            }
        });
        return view;
    }

    /**
     * Tab indexes are 0-based in the order Flight, Hotel, Visa, so 1 is hotel and 2 is visa.
     */
    private static View reservation(View reservations, int tab, String text) throws Exception {
        View page = MediaJobs.page((ViewPager) reservations.findViewById(R.id.viewpager_reservation), tab);
        return MediaJobs.row((RecyclerView) page.findViewById(R.id.rv_reservation), text);
    }

    /** The upload screen of "Upload document", once the document types have arrived. */
    private static AddDocumentActivity uploadScreen(SingleEventActivity activity, View reservations) throws Exception {
        // The drawer fragment's upload button starts AddDocumentActivity, which follow returns.
        reservations.findViewById(R.id.bt_upload_doc).performClick();
        AddDocumentActivity upload = AppTestSupport.follow(activity, AddDocumentActivity.class);
        final Spinner types = (Spinner) upload.findViewById(R.id.sp_document_type);
        MediaJobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The spinner fills from the server, so the wait is for all 4 entries. The tests
                // then select entries 3 and 1.
                return types.getCount() == 4;
            }
        });
        return upload;
    }

    @Test
    public void aTabPerType_anUploadedDocumentShowsOnTheReloadedList_andOpensWhenTapped() throws Exception {
        SingleEventActivity activity = MediaJobs.logInAsBob();
        View reservations = reservations(activity);
        // The tab strip's texts must list the three types in this order.
        assertEquals("Flight\nHotel\nVisa\n", AppTestSupport.texts(reservations.findViewById(R.id.tabs_reservation)));
        reservation(reservations, 1, "Hotel Central\nCheck-in 10 Jun, check-out 11 Jun");
        // a shown tab given new items lists them
        MyReservationItem hotel = new MyReservationItem();
        // Only the header is set, and it is the text the tab's list must show.
        hotel.setHeader("Hotel Dom");
        ((ReservationTabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame))
                .pagerAdapter.updateReservationItemsFor(1, new ArrayList<>(Collections.singletonList(hotel)));
        reservation(reservations, 1, "Hotel Dom");

        AddDocumentActivity upload = uploadScreen(activity, reservations);
        // The intent that started the upload screen is kept, because receiveResult needs it to
        // deliver the upload's result later.
        Intent uploadIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ((Spinner) upload.findViewById(R.id.sp_document_type)).setSelection(3);
        upload.findViewById(R.id.bt_choose_file).performClick();
        Intent choose = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, choose.getAction());
        // nanoTime makes the name unique, so the reloaded row and the downloaded copy cannot come
        // from an earlier upload.
        String name = "visa-" + System.nanoTime() + ".pdf";
        File file = new File(upload.getCacheDir(), name);
        // A few bytes of PDF structure give the upload a non-empty file with a PDF header.
        Files.write(file.toPath(), "%PDF-1.4\n1 0 obj << /Type /Page >> endobj\n%%EOF\n".getBytes());
        // Stands in for the file chooser answering with the file's URI, as the started
        // ACTION_GET_CONTENT request would be answered.
        shadowOf(upload).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ((EditText) upload.findViewById(R.id.et_remarks)).setText("Visa for Portugal");
        upload.findViewById(R.id.bt_upload).performClick();
        final AddDocumentActivity screen = upload;
        // The upload finishes asynchronously, so the test waits until the screen is finishing,
        // then checks that it set RESULT_OK.
        MediaJobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());

        // Hands the upload's result to the reservations activity, which starts the reload behind a
        // loader dialog.
        shadowOf(activity).receiveResult(uploadIntent, Activity.RESULT_OK, shadowOf(upload).getResultIntent());
        // The list reloads behind the loader; its pages are made anew once the answer is in.
        final Dialog loader = ShadowDialog.getLatestDialog();
        MediaJobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loader.isShowing();
            }
        });
        // On the Visa tab the new row shows the file name over the remarks. Tapping it must open
        // PdfViewActivity with the canonical path of the copy in the "Documents" folder as its
        // "file" extra.
        reservation(reservations, 2, name + "\nVisa for Portugal").performClick();
        PdfViewActivity pdf = AppTestSupport.follow(activity, PdfViewActivity.class);
        assertEquals(MediaJobs.saved(activity, "Documents", name).getCanonicalPath(), pdf.getIntent().getStringExtra("file"));
    }

    @Test
    public void theUploadNeedsATypeAndAFile() throws Exception {
        SingleEventActivity activity = MediaJobs.logInAsBob();
        AddDocumentActivity upload = uploadScreen(activity, reservations(activity));
        View root = upload.getWindow().getDecorView();

        // The default spinner entry counts as no type, so the first click is refused for the type.
        // With entry 1 chosen but no file, the second click is refused for the file.
        upload.findViewById(R.id.bt_upload).performClick();
        shadowOf(upload.getMainLooper()).idle();
        assertTrue(AppTestSupport.texts(root).contains("Please select a document type"));

        ((Spinner) upload.findViewById(R.id.sp_document_type)).setSelection(1);
        shadowOf(upload.getMainLooper()).idle();
        upload.findViewById(R.id.bt_upload).performClick();
        shadowOf(upload.getMainLooper()).idle();
        assertTrue(AppTestSupport.texts(root).contains("Please choose a file"));
    }

    @Test
    public void aReservationWithoutAttachmentSaysSo_evenOnceDocumentsWereDownloaded() throws Exception {
        SingleEventActivity activity = MediaJobs.logInAsBob();
        View reservations = reservations(activity);
        // mkdirs must return true, so the "Documents" folder is created here. The toast that
        // follows therefore cannot come from a missing folder.
        assertTrue(MediaJobs.saved(activity, "Documents", "x").getParentFile().mkdirs());

        reservation(reservations, 1, "Hotel Central").performClick();

        // A reservation without an attachment starts no activity and explains with a toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No attachment available", ShadowToast.getTextOfLatestToast());
    }
}
