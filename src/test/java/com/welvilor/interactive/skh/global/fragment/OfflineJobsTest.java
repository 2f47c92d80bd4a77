/*
 * Tests what the event screens show without a network, using the EventScreens helpers for login,
 * drawer navigation, waiting and going offline. The first test visits every screen in SCREENS
 * online, which fills what is stored locally. It then rebuilds SingleEventActivity offline and
 * expects each screen's text along with a "No Internet" toast. The second test clears the stored
 * Realm tables before the offline start and expects "No offline data available" instead. The third
 * test does the same for MultiEventActivity's event list. All three depend on state that outlives
 * an activity, the Realm database and the network state, so the order of online visit, going
 * offline and rebuilding is what they test.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.content.Intent;
import android.os.Looper;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.activity.MultiEventActivity;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;
import com.welvilor.interactive.skh.global.structure.Realm.AboutItemRealm;
import com.welvilor.interactive.skh.global.structure.Realm.AgendaItemRealm;
import com.welvilor.interactive.skh.global.structure.Realm.AttendeesItemRealm;
import com.welvilor.interactive.skh.global.structure.Realm.DocumentsItemRealm;
import com.welvilor.interactive.skh.global.structure.Realm.GalleryItemRealm;
import com.welvilor.interactive.skh.global.structure.Realm.MultiEventItemRealm;
import com.welvilor.interactive.skh.global.structure.Realm.ReservationItemRealm;
import com.welvilor.interactive.skh.global.structure.Realm.SingleEventItemRealm;
import com.welvilor.interactive.skh.global.structure.Realm.SpeakerItemRealm;
import com.welvilor.interactive.skh.global.utility.RealmFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

import static com.welvilor.interactive.skh.global.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Without a network the screens show what their last online visit cached, with "No Internet";
 * with nothing cached they say "No offline data available".
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest extends EventScreens {

    /** Drawer item and a text its screen shows for bob's event. */
    private static final Object[][] SCREENS = {
            {R.id.nav_about, "Rua Augusta 100, 1100-053 Lisbon"}, {R.id.nav_agenda, "Registration"},
            {R.id.nav_speakers, "Carla"}, {R.id.nav_attendes, "Ann"}, {R.id.nav_gallery, "Last year"},
            {R.id.nav_videos, "Highlights 2026"}, {R.id.nav_documents, "Welcome pack"},
            {R.id.nav_myReservation, "Hotel Central"}, {R.id.nav_faqs, "Where do I pick up my badge?"}};

    /**
     * Resets toasts first, so a showedToast check afterwards sees only what this screen raised.
     * Then it idles the looper so the drawer's transaction runs, and waits for the screen's text.
     */
    private static String open(SingleEventActivity activity, Object[] screen) throws Exception {
        ShadowToast.reset();
        drawer((Integer) screen[0]);
        shadowOf(Looper.getMainLooper()).idle();
        return waitFor(activity, (String) screen[1]);
    }

    /**
     * Goes offline before the activity is built, so its creation already sees no network. The
     * toast reset keeps earlier toasts from counting.
     */
    private static SingleEventActivity reopenOffline() {
        goOffline();
        ShadowToast.reset();
        // as the splash opens it without a network: no event id, the stored one is kept
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleEventActivity.class);
        intent.putExtra("event_id", "");
        // setup() takes the activity through create, start and resume, and the idle then runs what
        // those steps posted.
        SingleEventActivity activity = Robolectric.buildActivity(SingleEventActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void afterOneVisitOnlineTheEventScreensShowTheirCacheWithNoInternet() throws Exception {
        SingleEventActivity online = login("bob@example.com", "bob123");
        // Login lands on the event whose name is awaited here, and each screen is then opened once
        // online so its data is stored.
        waitFor(online, "Spring Tech Summit");
        for (Object[] screen : SCREENS) {
            open(online, screen);
        }

        SingleEventActivity offline = reopenOffline();
        assertTrue(ShadowToast.showedToast("No Internet"));
        // The offline dashboard must show the event's name and place lines from what was stored
        // online.
        String dashboard = texts(offline.findViewById(R.id.frame));
        assertShows(dashboard, "Spring Tech Summit\nLisbon, Portugal\n");
        for (Object[] screen : SCREENS) {
            open(offline, screen);
            // screen[1] is the failure message, naming the screen whose "No Internet" toast was
            // missing.
            assertTrue((String) screen[1], ShadowToast.showedToast("No Internet"));
        }
        // The loop ends on the last entry, the FAQ screen, so its question must still be in the
        // frame.
        assertTrue(texts(offline.findViewById(R.id.frame)).contains("Where do I pick up my badge?"));

        installMaps();
        open(offline, SCREENS[0]);
        // drain is called once before the tap, so the intent it returns afterwards comes from the
        // venue tap alone.
        drain(offline);
        offline.findViewById(R.id.tv_venue).performClick();
        Intent map = drain(offline);
        // getSchemeSpecificPart returns the decoded form, so the address is compared as plain text
        // whatever escaping the URI used. The expected form is a geo URI at 0,0 with the stored
        // address as its query.
        assertEquals("geo:0,0?q=Rua Augusta 100, 1100-053 Lisbon", map.getData().getScheme() + ":" + map.getData().getSchemeSpecificPart());
    }

    @Test
    public void withNothingCachedTheScreensSayNoOfflineDataAvailable() throws Exception {
        // Logging in first stores the event, so the later offline start with an empty event_id
        // reopens this event.
        login("bob@example.com", "bob123");
        Realm realm = Realm.getInstance(new RealmFunctions().configuration(RuntimeEnvironment.getApplication()));
        Class<?>[] cached = {SingleEventItemRealm.class, AboutItemRealm.class, AgendaItemRealm.class,
                SpeakerItemRealm.class, AttendeesItemRealm.class, GalleryItemRealm.class,
                DocumentsItemRealm.class, ReservationItemRealm.class};
        // The raw Class cast lets one loop pass each entity type to clear.
        for (Class<?> type : cached) {
            realm.clear((Class) type);
        }
        SingleEventActivity offline = reopenOffline();
        // With the event table itself cleared, the offline start has nothing to show and says so
        // at once.
        assertTrue(ShadowToast.showedToast("No offline data available"));
        int[] screens = {R.id.nav_about, R.id.nav_agenda, R.id.nav_speakers, R.id.nav_attendes,
                R.id.nav_gallery, R.id.nav_documents, R.id.nav_myReservation};
        // Each screen resets toasts, and must then raise both "No Internet" and the no-data toast.
        // The resource entry name labels a failing screen. Videos and FAQs are left out, and their
        // tables are not among those cleared.
        for (int screen : screens) {
            ShadowToast.reset();
            drawer(screen);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowToast.showedToast("No Internet"));
            assertTrue(offline.getResources().getResourceEntryName(screen), ShadowToast.showedToast("No offline data available"));
        }
    }

    @Test
    public void theEventListShowsItsCacheOfflineOrSaysNothingIsCached() throws Exception {
        // This account's login opens MultiEventActivity, so its list of events is what gets
        // stored.
        MultiEventActivity online = login("ann@example.com", "ann123", MultiEventActivity.class);
        waitFor(online, "Autumn Partner Meetup");
        goOffline();
        ShadowToast.reset();
        // Built without an intent, like a fresh start, so the list can only come from what was
        // stored online.
        MultiEventActivity offline = Robolectric.buildActivity(MultiEventActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = texts(offline.findViewById(R.id.frame));
        assertShows(shown, "Spring Tech Summit", "Autumn Partner Meetup");
        assertTrue(ShadowToast.showedToast("No Internet"));

        // Only the event-list table is cleared. The rebuilt activity must then report no offline
        // data and show no event from before.
        Realm.getInstance(new RealmFunctions().configuration(offline)).clear(MultiEventItemRealm.class);
        ShadowToast.reset();
        offline = Robolectric.buildActivity(MultiEventActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("No offline data available"));
        assertFalse(texts(offline.findViewById(R.id.frame)).contains("Spring Tech Summit"));
    }
}
