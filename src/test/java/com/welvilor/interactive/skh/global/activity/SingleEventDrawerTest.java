/*
 * Seeds a login session directly rather than logging in through the server, then builds the single
 * event screen. It compares the drawer's visible titles with the sections followed by Logout. It
 * then marks the event as having a SPOC, opens the drawer and runs pending work. After that, SPOC
 * is expected to show just before Logout.
 */
package com.welvilor.interactive.skh.global.activity;

import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;

import com.welvilor.interactive.skh.global.AppTestSupport;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.utility.Constant;
import com.welvilor.interactive.skh.global.utility.SessionManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer holds the event's sections at the indexes the fragments check, then the screens of
 * their own; SPOC shows once the session says the event has one.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleEventDrawerTest {

    /**
     * Sixteen titles, from Home at index 0 to Scan QR Code at index 15.
     */
    private static final List<String> SECTIONS = Arrays.asList("Home", "About", "My Reservations",
            "Documents", "Videos", "Agenda", "Good to Know", "Feeds", "FAQs", "Enquiry",
            "Notifications", "Speakers", "Attendees", "Gallery", "Live Poll", "Scan QR Code");

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void listsTheSectionsInOrder_andSpocOnlyWhenTheEventHasOne() {
        Constant.NOTIFICATION = false;
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // A token the server refuses: the dashboard's own call then changes nothing in the session.
        session.createLoginSession("refused", "2", "Bob", "Brown", "bob@example.com", "", "", "bob123", "", "", "", "");
        // Set before the screen is built, so the first menu is built with no SPOC.
        session.putHasSpoc(false);

        SingleEventActivity activity = Robolectric.buildActivity(SingleEventActivity.class).setup().get();
        Menu menu = SingleEventActivity.navigationView.getMenu();

        List<String> expected = new ArrayList<>(SECTIONS);
        expected.add("Logout");
        assertEquals(expected, visibleTitles(menu));

        session.putHasSpoc(true);
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        shadowOf(Looper.getMainLooper()).idle();

        // Inserting at size - 1 puts SPOC just before Logout. With 17 entries, SPOC lands at index
        // 16 and Logout moves to 17.
        expected.add(expected.size() - 1, "SPOC");
        assertEquals(expected, visibleTitles(menu));
    }

    /**
     * Collects the titles of the menu's visible top-level items in menu order. Hidden items are
     * skipped, so a hidden SPOC simply doesn't appear in the list.
     */
    private static List<String> visibleTitles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titles.add(menu.getItem(i).getTitle().toString());
            }
        }
        return titles;
    }
}
