/*
 * Runs AsyncFileDownload and FileHandler against a loopback HttpServer and checks where the
 * downloaded bytes land on Robolectric's external storage. Files are expected under a folder named
 * by the app's label, with a subfolder given per call, and success or failure is reported by a
 * toast that waitForToast polls for. The handler answers a path ending in missing.mp4 with 404 and
 * no body, and any other path with CONTENT. The FileHandler test also checks that a fetched file
 * opens in PdfViewActivity and is found locally afterwards.
 */
package com.welvilor.interactive.skh.global.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welvilor.interactive.skh.global.activity.PdfViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads from a local endpoint land where the app's offline paths look for them.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncFileDownloadTest {

    /**
     * Fixed bytes, so a saved file can be compared byte for byte; they need not match the file's
     * type.
     */
    private static final byte[] CONTENT = "%PDF-1.4 not really a video".getBytes();

    private HttpServer server;
    private String baseUrl;
    private Activity activity;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/media/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean missing = exchange.getRequestURI().getPath().endsWith("missing.mp4");
                // A length of -1 tells the server the 404 reply has no body at all.
                exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : CONTENT.length);
                OutputStream out = exchange.getResponseBody();
                if (!missing) {
                    out.write(CONTENT);
                }
                // Closing the body ends the exchange even when nothing was written.
                out.close();
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/media/";
        // A real activity, so toasts, the app label and started activities can all be read through
        // it and its shadow.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The folder that FeedsVideoActivity and VideosFragment files are built from.
     */
    private File appFolder() {
        // The app label is the top folder, so the first test's file is expected at the storage
        // root, then the label, then Saved Media/clip.mp4.
        return new File(Environment.getExternalStorageDirectory() + "/"
                + activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
    }

    /**
     * The download runs on a background thread and reports on the main looper.
     */
    private void waitForToast() throws InterruptedException {
        // Up to 250 rounds of 20 ms; the toast appears only after the main looper runs the
        // download's result.
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no toast", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savesIntoTheSavedMediaFolderThatFeedsVideoActivityReadsOffline() throws Exception {
        // The object is not kept, since building it is enough to start the download.
        new AsyncFileDownload(activity, baseUrl + "clip.mp4", "clip.mp4", "Saved Media", 0);
        waitForToast();

        File saved = new File(appFolder() + "/Saved Media" + "/" + "clip.mp4");
        assertArrayEquals(CONTENT, Files.readAllBytes(saved.toPath()));
        // The success toast names the full path of the saved file.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(saved.getAbsolutePath()));
    }

    @Test
    public void aFailedDownloadSaysSoAndLeavesNoFile() throws Exception {
        new AsyncFileDownload(activity, baseUrl + "missing.mp4", "missing.mp4", "Videos", 0);
        waitForToast();

        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        // A 404 leaves no partial file behind.
        assertFalse(new File(appFolder() + "/Videos/missing.mp4").exists());
    }

    @Test
    public void aDocumentFetchedByFileHandlerOpensInThePdfViewer_andIsFoundLocallyNextTime() throws Exception {
        // Checked first, so the true result at the end is known to come from this download.
        assertFalse(Constant.checkFileExists("guide.pdf"));

        FileHandler.openFileHandler(activity, baseUrl + "guide.pdf", "guide.pdf");
        Intent opened = null;
        // Polls for a started activity instead of a toast, because a successful fetch opens the
        // viewer.
        for (int i = 0; i < 250 && opened == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(20);
        }

        assertNotNull("nothing opened", opened);
        assertEquals(PdfViewActivity.class.getName(), opened.getComponent().getClassName());
        // The viewer receives the local file path in its file extra.
        File saved = new File(opened.getStringExtra("file"));
        assertArrayEquals(CONTENT, Files.readAllBytes(saved.toPath()));
        assertTrue(Constant.checkFileExists("guide.pdf"));

        // With the file now stored locally, view opens that same path at once, with no download to
        // wait for.
        AsyncFileDownload.view(activity, "guide.pdf");
        assertEquals(saved.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("file"));
    }
}
