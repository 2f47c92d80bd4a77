/*
 * Opens event 1 as a user kept for this test and opens the scanner from the drawer. Through
 * reflection, it passes text straight to the scanner's private callback as a QR_CODE result. A
 * first scan of the session code is recorded, and the same code is refused on a second scan. Codes
 * of another event, text that is not such a code and a code with a different name are each turned
 * away with a message. A media-info provider set before each test covers the scanner's beep.
 */
package com.welvilor.interactive.skh.global.activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.welvilor.interactive.skh.global.AppTestSupport;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.SocialTestSupport;
import com.welvilor.interactive.skh.global.dialog.DialogMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import static org.junit.Assert.assertTrue;

/**
 * Attendance by QR code, from the hub's drawer: the scanner's callback is given the text a camera
 * would read. Attendance is recorded for a user no other test uses.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeJobsTest {

    /**
     * A code for event 1 and agenda 12. The tests alter its event_id or name value to build the
     * rejected variants.
     */
    private static final String SESSION_12 = "{\"name\":\"foxtrot\",\"event_id\":\"1\",\"agenda_id\":\"12\",\"meta_id\":\"\",\"type\":\"agenda\"}";

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    /** The host's media player knows the scanner's beep as a sound of no length. */
    @Before
    public void beep() {
        // Robolectric's shadow media player needs media info for each data source it prepares.
        // This provider returns default info for any source.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo();
            }
        });
    }

    /** Opens the scanner from the drawer and hands it the text read from a code. */
    private static QrCodeActivity scan(SingleEventActivity event, String text) throws Exception {
        // Calls the selection handler with the drawer's QR item directly, rather than tapping the
        // item.
        event.onNavigationItemSelected(SingleEventActivity.navigationView.getMenu().findItem(R.id.nav_qr_code));
        QrCodeActivity scanner = AppTestSupport.follow(event, QrCodeActivity.class);
        // The scanner's callback is a private field named "callback". If that name changes, the
        // lookup throws NoSuchFieldException.
        Field callback = QrCodeActivity.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(scanner)).barcodeResult(
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        return scanner;
    }

    @Test
    public void aCodeOfThisEventIsRecorded_andTheSameCodeTwiceIsRefused() throws Exception {
        SingleEventActivity event = SocialTestSupport.openEvent("vera.vance@example.com", "pass123", "1");
        QrCodeActivity scanner = scan(event, SESSION_12);
        assertTrue(scanner.getTitle().toString().equals("Scan QR Code"));
        DialogMessage done = (DialogMessage) SocialTestSupport.dialogWith("Attendance marked successfully");
        done.bt_done.performClick();
        // Pressing the dialog's done button finishes the scanner.
        assertTrue(scanner.isFinishing());

        // The same code, scanned from a new scanner.
        scan(event, SESSION_12);
        SocialTestSupport.dialogWith("Attendance already marked");
    }

    @Test
    public void anotherEventsCodeAndTextsThatAreNotSuchCodesAreTurnedAway() throws Exception {
        SingleEventActivity event = SocialTestSupport.openEvent("vera.vance@example.com", "pass123", "1");
        // Only event_id's value is exactly "1" in quotes, because agenda_id's "12" does not match.
        // So only the event changes, to 2.
        scan(event, SESSION_12.replace("\"1\"", "\"2\""));
        SocialTestSupport.dialogWith("This QR code belongs to a different event");
        scan(event, "https://example.com/ticket/12");
        SocialTestSupport.dialogWith("This QR code not supported");
        // The event and agenda are unchanged and only the name differs, yet the code is still
        // refused, so the name is checked.
        scan(event, SESSION_12.replace("foxtrot", "golf"));
        SocialTestSupport.dialogWith("This QR code not supported");
    }
}
