/*
 * Checks the dashboard of event 1 right after login, using the login, waitFor, row, current and
 * drawer helpers from EventScreens. One case reads the greeting, header, slider and chat entry,
 * then opens each of the four tiles in turn and comes back. One moves the default time zone so the
 * greeting can be checked at chosen hours, and one edits the cached event in Realm and goes
 * offline to see chat, the profile link and the tiles follow that copy.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;
import com.welvilor.interactive.skh.global.structure.Realm.SingleEventItemRealm;
import com.welvilor.interactive.skh.global.utility.RealmFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import io.realm.Realm;

import static com.welvilor.interactive.skh.global.AppTestSupport.idleUntil;
import static com.welvilor.interactive.skh.global.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The event's dashboard after login: greeting, event header, slider, tiles and the chat entry.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest extends EventScreens {

    @Test
    public void dashboardShowsTheEventAndItsTilesOpenTheirScreens() throws Exception {
        final SingleEventActivity activity = login("bob@example.com", "bob123");
        String shown = waitFor(activity, "Spring Tech Summit");
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The expected bands: before 12 Good Morning, 12 to 15 Good Afternoon, 16 to 20 Good
        // Evening, and from 21 no greeting; at 14 o'clock this gives Good Afternoon.
        String greeting = hour < 12 ? "Good Morning" : hour < 16 ? "Good Afternoon" : hour < 21 ? "Good Evening" : "";
        assertShows(shown, greeting, "Spring Tech Summit\nLisbon, Portugal\n", "10 Jun 2027", "11 Jun 2027");
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager_event)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_chat).getVisibility());
        assertTrue(SingleEventActivity.chat_toggle.isVisible());

        Class<?>[] screens = {AgendaTabFragment.class, ReservationTabFragment.class, FeedsFragment.class, GalleryFragment.class};
        String[] titles = {"Agenda", "My Reservations", "Feeds", "Gallery"};
        for (int i = 0; i < 4; i++) {
            // The list is looked up on every pass, and after back the loop waits until it has four
            // tiles again, so row i always comes from the dashboard now shown; each tile's text is
            // its title, and the fragment and activity title it opens must match that index.
            RecyclerView tiles = (RecyclerView) activity.findViewById(R.id.recyclerview);
            assertEquals(titles[i] + "\n", texts(row(tiles, i)));
            row(tiles, i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], current(activity).getClass());
            assertEquals(titles[i], activity.getTitle().toString());
            activity.onBackPressed();
            waitFor(activity, "Spring Tech Summit");
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 4;
                }
            });
        }
    }

    @Test
    public void greetingFollowsTheHourOfTheDay() throws Exception {
        SingleEventActivity activity = login("bob@example.com", "bob123");
        waitFor(activity, "Spring Tech Summit");
        TimeZone zone = TimeZone.getDefault();
        int[] hours = {0, 11, 12, 15, 16, 20, 21, 23};
        String[] greetings = {"Good Morning", "Good Morning", "Good Afternoon", "Good Afternoon",
                "Good Evening", "Good Evening", "", ""};
        try {
            for (int i = 0; i < hours.length; i++) {
                // a zone in which it is now hours[i] o'clock
                int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
                // The whole-hour offset, from -12 to +11, at which local time is now hours[i].
                // With UTC at 10 and a target of 23: (13 % 24 + 36) % 24 - 12 = -11, and 10 - 11
                // wraps to 23; a target of 0 gives (-10 + 36) % 24 - 12 = -10. The added 24 keeps
                // a negative remainder positive.
                int offset = ((hours[i] - utc) % 24 + 24 + 12) % 24 - 12;
                // %+03d always prints a sign and two digits, so -11 gives GMT-11:00 and 5 gives
                // GMT+05:00.
                TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
                // Going home through the drawer draws the dashboard again, so the greeting is
                // worked out under the new zone.
                drawer(R.id.nav_home);
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(hours[i] + " o'clock", greetings[i], ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
            }
        } finally {
            // The default zone is shared by the whole JVM, so it is restored even when an
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void chatAndProfileLinkFollowTheEventsFlags() throws Exception {
        SingleEventActivity activity = login("bob@example.com", "bob123");
        waitFor(activity, "Spring Tech Summit");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_more_info).getVisibility());
        // the seed enables chat in every event; a cached copy of event 1 with chat off and the
        // profile already asked for, shown offline
        Realm realm = Realm.getInstance(new RealmFunctions().configuration(activity));
        SingleEventItemRealm cached = realm.where(SingleEventItemRealm.class).equalTo("event_id", "1").findFirst();
        // Chat 0 should turn off the chat tile and toolbar toggle, and ask_profile 2 hide the
        // more-info link, once the dashboard is drawn from this cached copy.
        cached.setChat("0");
        cached.setAsk_profile("2");
        goOffline();
        drawer(R.id.nav_home);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_chat).getVisibility());
        assertFalse(SingleEventActivity.chat_toggle.isVisible());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_more_info).getVisibility());
        assertEquals("Spring Tech Summit", ((TextView) activity.findViewById(R.id.tv_trip_name)).getText().toString());
        // Offline the header still comes from the cache, but the tile list is empty.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        // back from the about screen, the cached slides are not shown twice
        activity.findViewById(R.id.tv_trip_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager_event)).getAdapter().getCount());
        // Clearing the cached events removes the edited copy for later uses of this Realm.
        realm.clear(SingleEventItemRealm.class);
    }
}
