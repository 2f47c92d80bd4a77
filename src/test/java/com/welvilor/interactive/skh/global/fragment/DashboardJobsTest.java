package com.welvilor.interactive.skh.global.fragment;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static com.welvilor.interactive.skh.global.AppTestSupport.idleUntil;
import static com.welvilor.interactive.skh.global.AppTestSupport.startServer;
import static com.welvilor.interactive.skh.global.AppTestSupport.texts;
import static com.welvilor.interactive.skh.global.fragment.EventScreens.current;
import static com.welvilor.interactive.skh.global.fragment.EventScreens.login;
import static com.welvilor.interactive.skh.global.fragment.EventScreens.row;
import static com.welvilor.interactive.skh.global.fragment.EventScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The event's dashboard after login: greeting, event header, slider, tiles and the chat entry.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    @Test
    public void dashboardShowsTheEventAndItsTilesOpenTheirScreens() throws Exception {
        final SingleEventActivity activity = login("bob@example.com", "bob123");
        String shown = waitFor(activity, "Spring Tech Summit");
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String greeting = hour < 12 ? "Good Morning" : hour < 16 ? "Good Afternoon" : hour < 21 ? "Good Evening" : "";
        assertTrue(shown, shown.contains(greeting));
        assertTrue(shown, shown.contains("Lisbon, Portugal\n"));
        assertTrue(shown, shown.contains("10 Jun 2027"));
        assertTrue(shown, shown.contains("11 Jun 2027"));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager_event)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_chat).getVisibility());

        assertTrue(SingleEventActivity.chat_toggle.isVisible());

        Class<?>[] screens = {AgendaTabFragment.class, ReservationTabFragment.class, FeedsFragment.class, GalleryFragment.class};
        String[] titles = {"Agenda", "My Reservations", "Feeds", "Gallery"};
        for (int i = 0; i < 4; i++) {
            RecyclerView tiles = (RecyclerView) activity.findViewById(R.id.recyclerview);
            assertEquals(4, tiles.getAdapter().getItemCount());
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
}
