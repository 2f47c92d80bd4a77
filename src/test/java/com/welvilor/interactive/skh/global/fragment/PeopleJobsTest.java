/*
 * Tests the people screens of one event using the EventScreens helpers, with a fresh login before
 * each test. Speakers are counted in the title and open a details screen whose message action
 * leads to the enquiry form. Attendees load 20 at first and 25 after scrolling to the end; the
 * test checks that no row repeats and that returning from a search keeps the loaded pages without
 * adding more. search drives the toolbar's search through SingleEventActivity's static searchView
 * and reads the frame text, while SearchFragment's static list gives the result count. scrollToEnd
 * and waitForList wait for the asynchronous loads.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;
import com.welvilor.interactive.skh.global.activity.SpeakerDetailsActivity;
import com.welvilor.interactive.skh.global.structure.Realm.AttendeesItemRealm;
import com.welvilor.interactive.skh.global.structure.Realm.SpeakerItemRealm;
import com.welvilor.interactive.skh.global.utility.RealmFunctions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import io.realm.Realm;

import static com.welvilor.interactive.skh.global.AppTestSupport.follow;
import static com.welvilor.interactive.skh.global.AppTestSupport.idleUntil;
import static com.welvilor.interactive.skh.global.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The people of bob's event: speakers with their details, attendees page by page, and the
 * search bar of both screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest extends EventScreens {

    /**
     * Set anew by openEvent before each test, and read by the title, scrollToEnd, waitForList and
     * search helpers.
     */
    SingleEventActivity activity;

    @Before
    public void openEvent() throws Exception {
        // the search reads what the lists cached; start without what other tests left there
        Realm realm = Realm.getInstance(new RealmFunctions().configuration(org.robolectric.RuntimeEnvironment.getApplication()));
        realm.clear(SpeakerItemRealm.class);
        realm.clear(AttendeesItemRealm.class);
        // Waiting for the event name means each test starts on the loaded dashboard.
        activity = login("bob@example.com", "bob123");
        waitFor(activity, "Spring Tech Summit");
    }

    private String title() {
        return activity.getTitle().toString();
    }

    @Test
    public void speakersAreCountedInTheTitleAndATapOpensTheDetails() throws Exception {
        drawer(R.id.nav_speakers);
        waitFor(activity, "Carla");
        assertTrue(current(activity) instanceof SpeakerFragment);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_speakers);
        // The adapter holds three speakers, and the title shows that count in parentheses.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Speakers (3)", title());
        View carla = row(list, 0);
        // The row's texts join line by line: first name, last name, role with a trailing comma,
        // then company. The full text is the failure message.
        assertTrue(texts(carla), texts(carla).startsWith("Carla\nDiaz\nCTO,\nInitech\n"));

        carla.findViewById(R.id.rl_main).performClick();
        // follow returns the details activity the row tap started. Its whole view text must hold
        // the joined name, role, company and bio.
        SpeakerDetailsActivity details = follow(activity, SpeakerDetailsActivity.class);
        String shown = texts(details.findViewById(R.id.tv_speaker_name).getRootView());
        assertShows(shown, "Carla Diaz\n", "CTO\n", "Initech\n", "Carla builds event platforms and talks about mobile apps.\n");
        // its message item opens the enquiry form of the event
        shadowOf(details).clickMenuItem(R.id.action_message);
        SingleEventActivity enquiry = follow(details, SingleEventActivity.class);
        waitFor(enquiry, "Select enquiry type");
        assertTrue(current(enquiry) instanceof EnquiryFragment);
    }

    @Test
    public void attendeesPageOneThenTheNextPageOnScrollWithoutRepeats() throws Exception {
        drawer(R.id.nav_attendes);
        // Only 20 rows are loaded while the title already reads 25, so the title's count is not
        // the number of rows loaded.
        waitForList(R.id.rv_attendees, 20);
        assertEquals("Attendees (25)", title());
        scrollToEnd();
        waitForList(R.id.rv_attendees, 25);
        // A second scroll after all 25 rows are loaded must not add rows. Twenty-five distinct row
        // texts then show that no row was repeated.
        scrollToEnd();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_attendees);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 25; i++) {
            names.add(texts(row(list, i)));
        }
        assertEquals(25, names.size());

        // back from the search, paging goes on after the pages loaded
        search("grace");
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        waitForList(R.id.rv_attendees, 25);
        // Two more scrolls after coming back from the search leave the count at 25, so paging
        // resumes after the loaded pages and appends none of them again.
        scrollToEnd();
        scrollToEnd();
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void speakersAndAttendeesLeftBeforeTheirAnswer() throws Exception {
        leaveBeforeAnswer(activity, R.id.nav_speakers);
        leaveBeforeAnswer(activity, R.id.nav_attendes);
        // After both screens are left before their answers, the activity must be back on its
        // dashboard fragment.
        assertTrue(current(activity) instanceof SingleEventFragment);
    }

    /** Scrolls the attendees to their end and waits for what that asked the server. */
    private void scrollToEnd() throws Exception {
        // Robolectric does no real layout, so the list is measured and laid out at a fixed 480 by
        // 800 to give it a viewport. Scrolling by 100000 pixels then goes past any plausible
        // length and reaches the last row.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_attendees);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.scrollBy(0, 100000);
        // The wait ends when the most recent dialog, the loader of the page request, is no longer
        // showing.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    /**
     * Waits until the list exists and its adapter holds exactly count items, then returns the
     * list. A count that differs, higher or lower, keeps it waiting.
     */
    private View waitForList(final int id, final int count) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) activity.findViewById(id);
                return list != null && list.getAdapter().getItemCount() == count;
            }
        });
        return activity.findViewById(id);
    }

    /** Opens the toolbar's search and types query; returns the results shown. */
    private String search(String query) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The search is opened only when it is closed, so a second search in the same session just
        // replaces the query.
        if (!SingleEventActivity.searchView.isSearchOpen()) {
            toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The text field is taken as the first child of the search view's first child, so this
        // depends on that view's layout.
        EditText field = (EditText) ((ViewGroup) SingleEventActivity.searchView.getChildAt(0)).getChildAt(0);
        field.setText(query);
        shadowOf(Looper.getMainLooper()).idle();
        return texts(activity.findViewById(R.id.frame));
    }

    @Test
    public void searchFromSpeakersAndAttendeesListsMatchingNamesOrNoResult() throws Exception {
        drawer(R.id.nav_speakers);
        waitForList(R.id.rv_speakers, 3);
        // "ev" matches two speakers whose order is not fixed, so either may come first.
        String shown = search("ev");
        assertTrue(current(activity) instanceof SearchFragment);
        assertTrue(shown, shown.startsWith("Eva\nNovak\n") || shown.startsWith("Dev\nPatel\n"));
        assertEquals(2, SearchFragment.rv_data_list.getAdapter().getItemCount());
        // A query with no match leaves only "No result found" in the frame.
        assertEquals("No result found\n", search("zz"));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back from the search returns to the speaker list it was opened from.
        assertTrue(current(activity) instanceof SpeakerFragment);
        drawer(R.id.nav_attendes);
        waitForList(R.id.rv_attendees, 20);
        // the search looks through the pages loaded so far (the first 20)
        shown = search("grace");
        assertEquals(1, SearchFragment.rv_data_list.getAdapter().getItemCount());
        assertTrue(shown, shown.startsWith("Grace\nGreen\n"));
        // A speaker's name finds nothing from the attendee screen, so the search covers only the
        // list it was opened from.
        assertEquals("No result found\n", search("Carla"));
    }
}
