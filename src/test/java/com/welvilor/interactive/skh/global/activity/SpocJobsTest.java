/*
 * Opens the SPOC screen through the event hub's navigation drawer and checks what it shows and
 * what its taps start. openSpoc selects the drawer item directly on the static navigationView and
 * follows to the started SPOCActivity; each contact view is then tapped and the next started
 * intent inspected. The three cases cover an event with a contact, an event without one, and a
 * SPOC screen opened on its own with nothing stored.
 */
package com.welvilor.interactive.skh.global.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import com.welvilor.interactive.skh.global.AppTestSupport;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.SocialTestSupport;
import com.welvilor.interactive.skh.global.chat.activity.ChatPageActivity;
import com.welvilor.interactive.skh.global.dialog.DialogMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SPOC screen from the hub's drawer, filled from what the dashboard saved.
 */
@RunWith(RobolectricTestRunner.class)
public class SpocJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    private static SPOCActivity openSpoc(SingleEventActivity event) throws Exception {
        // Calling onNavigationItemSelected ignores the item's visibility, which lets the no-SPOC
        // case open the screen although its drawer item is hidden.
        event.onNavigationItemSelected(SingleEventActivity.navigationView.getMenu().findItem(R.id.nav_spoc));
        return AppTestSupport.follow(event, SPOCActivity.class);
    }

    private static String text(SPOCActivity spoc, int id) {
        return ((TextView) spoc.findViewById(id)).getText().toString();
    }

    @Test
    public void theSpocsContactSendsMailCallsAndChats() throws Exception {
        SPOCActivity spoc = openSpoc(SocialTestSupport.openEvent("ann@example.com", "ann123", "1"));
        assertEquals("Sam Kent", text(spoc, R.id.tv_speaker_name));
        assertEquals("sam@example.com", text(spoc, R.id.spocEmailTv));
        assertEquals("9876543213", text(spoc, R.id.spocPhoneTv));

        spoc.findViewById(R.id.spocEmailTv).performClick();
        // The email tap wraps an ACTION_SEND in a chooser, so the address is read from the
        // chooser's EXTRA_INTENT, not from the outer intent.
        Intent mail = shadowOf(spoc).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"sam@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Without the call permission the tap asks for it; once granted, a tap calls.
        spoc.findViewById(R.id.spocPhoneTv).performClick();
        // Robolectric records the permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS, so this first tap produces no call intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(spoc).getNextStartedActivity().getAction());
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(spoc).getLastRequestedPermission().requestedPermissions);
        // Granting on the application's shadow makes the next permission check pass, so the same
        // tap now starts ACTION_CALL with a tel: URI of the shown number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        spoc.findViewById(R.id.spocPhoneTv).performClick();
        Intent call = shadowOf(spoc).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:9876543213"), call.getData());

        spoc.findViewById(R.id.iv_speaker_chat).performClick();
        ChatPageActivity chat = AppTestSupport.follow(spoc, ChatPageActivity.class);
        assertEquals("Sam Kent", chat.getTitle().toString());
        // The chat page is addressed by the SPOC's user id, passed in the friendId extra and here
        // equal to 4.
        assertEquals("4", chat.getIntent().getStringExtra("friendId"));
    }

    @Test
    public void anEventWithNoSpocSaysSoAndCloses() throws Exception {
        SingleEventActivity event = SocialTestSupport.openEvent("bob@example.com", "bob123", "1");
        assertFalse(SingleEventActivity.navigationView.getMenu().findItem(R.id.nav_spoc).isVisible());
        SPOCActivity spoc = openSpoc(event);
        // The hub hid the drawer item, yet the screen still opens; it answers with a message
        // dialog whose done button closes it.
        DialogMessage none = (DialogMessage) SocialTestSupport.dialogWith("No SPOC assigned yet.");
        none.bt_done.performClick();
        assertTrue(spoc.isFinishing());
    }

    @Test
    public void withNoContactStoredItsTapsDoNothing() {
        // Built without an intent or an earlier dashboard visit, the screen has no stored contact,
        // so neither tap may start anything.
        SPOCActivity spoc = Robolectric.buildActivity(SPOCActivity.class).setup().get();
        spoc.findViewById(R.id.iv_speaker_chat).performClick();
        spoc.findViewById(R.id.spocEmailTv).performClick();
        assertEquals(null, shadowOf(spoc).getNextStartedActivity());
    }
}
