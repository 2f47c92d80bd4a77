/*
 * Covers the information screens of event 1 after logging in with the one-event account, plus one
 * case on the other account's second event. Each test starts from the dashboard that openEvent
 * leaves loaded, moves with taps, the drawer or the toolbar menu, waits for text with waitFor, and
 * checks the current fragment, the activity title and the intents or toasts that taps produce.
 * Some cases edit the Realm cache and go offline to reach data the server seed lacks, and the
 * enquiry case captures standard output to read what the server recorded.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.activity.CompleteProfileActivity;
import com.welvilor.interactive.skh.global.activity.MultiEventActivity;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;
import com.welvilor.interactive.skh.global.dialog.DialogMessage;
import com.welvilor.interactive.skh.global.structure.Realm.AgendaItemRealm;
import com.welvilor.interactive.skh.global.utility.Constant;
import com.welvilor.interactive.skh.global.utility.RealmFunctions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import io.realm.Realm;

import static com.welvilor.interactive.skh.global.AppTestSupport.follow;
import static com.welvilor.interactive.skh.global.AppTestSupport.idleUntil;
import static com.welvilor.interactive.skh.global.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The event's information screens as bob (event 1) reaches them from the dashboard and the drawer:
 * about, agenda, good to know and FAQ.
 */
@RunWith(RobolectricTestRunner.class)
public class EventInfoJobsTest extends EventScreens {

    SingleEventActivity activity;

    @Before
    public void openEvent() throws Exception {
        installMaps();
        activity = login("bob@example.com", "bob123");
        // Every test begins on a loaded dashboard, so this waits for the event's name.
        waitFor(activity, "Spring Tech Summit");
    }

    @Test
    public void aboutShowsTheVenueOnTheMapAndSendsMailDialAndMapIntents() throws Exception {
        activity.findViewById(R.id.tv_trip_name).performClick();
        String shown = waitFor(activity, "Event Venue (38.7107, -9.1366)");
        assertTrue(current(activity) instanceof AboutFragment);
        assertEquals("About", activity.getTitle().toString());
        assertShows(shown, "Spring Tech Summit\n10 Jun 2027 to 11 Jun 2027\nLisbon, Portugal\n", "Rua Augusta 100, 1100-053 Lisbon",
                "info@summit.example", "+351 210 000 000", "https://summit.example");

        activity.findViewById(R.id.tv_email).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent inner = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a mailto intent whose scheme-specific part is the bare address and
        // whose subject is Enquiry.
        assertEquals("mailto", inner.getData().getScheme());
        assertEquals("info@summit.example", inner.getData().getSchemeSpecificPart());
        assertEquals("Enquiry", inner.getStringExtra(Intent.EXTRA_SUBJECT));

        activity.findViewById(R.id.tv_phone).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI keeps the number as shown, with its plus sign and spaces.
        assertEquals("tel:+351 210 000 000", dial.getData().toString());

        activity.findViewById(R.id.tv_venue).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        // The map intent names the maps app's package, and getSchemeSpecificPart decodes the URI,
        // so the address compares here with plain spaces and comma.
        assertEquals("com.google.android.apps.maps", map.getPackage());
        assertEquals("geo:0,0?q=Rua Augusta 100, 1100-053 Lisbon", map.getData().getScheme() + ":" + map.getData().getSchemeSpecificPart());

        // The venue images button must open the gallery fragment, titled Gallery.
        activity.findViewById(R.id.btn_venueImages).performClick();
        waitFor(activity, "Venue");
        assertTrue(current(activity) instanceof GalleryFragment);
        assertEquals("Gallery", activity.getTitle().toString());
    }

    @Test
    public void agendaHasATabPerDayWithItsSessionsAndVenuesOpenMaps() throws Exception {
        drawer(R.id.nav_agenda);
        waitFor(activity, "Registration");
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs_agenda);
        assertEquals(2, tabs.getTabCount());
        assertEquals("10 Jun", tabs.getTabAt(0).getText().toString());
        assertEquals("11 Jun", tabs.getTabAt(1).getText().toString());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_agenda);
        RecyclerView day1 = (RecyclerView) pager.getChildAt(0).findViewById(R.id.rv_agenda);
        // Day one holds three sessions; the keynote row shows title, description and venue, and
        // only rows with a picture show the image view.
        assertEquals(3, day1.getAdapter().getItemCount());
        View keynote = row(day1, 1);
        assertEquals("Keynote: Apps that travel well\nHow to build apps that work anywhere.\nVenue: Main hall\n", texts(keynote));
        assertEquals(View.VISIBLE, keynote.findViewById(R.id.tv_image).getVisibility());
        assertEquals(View.GONE, row(day1, 0).findViewById(R.id.tv_image).getVisibility());

        drain(activity);
        keynote.findViewById(R.id.tv_venue).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        // getDataString is the encoded form, so the address appears with %20 for spaces and %2C
        // for the comma, unlike the decoded form compared in the about case.
        assertEquals("geo:0,0?q=Rua%20Augusta%20100%2C%20Lisbon", map.getDataString());

        row(day1, 2).findViewById(R.id.tv_venue).performClick();
        // A session with no location gives this toast and starts nothing.
        assertEquals("Location no available.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // back from the toolbar's enquiry form, the days are not listed twice
        shadowOf(activity).clickMenuItem(R.id.action_message);
        waitFor(activity, "Select enquiry type");
        activity.onBackPressed();
        waitFor(activity, "Registration");
        // Coming back from the enquiry form must leave two day tabs, not four.
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tabs_agenda)).getTabCount());
    }

    @Test
    public void goodToKnowRowsOpenAndCloseOnTap() throws Exception {
        drawer(R.id.nav_goodToKnow);
        waitFor(activity, "Dress code");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_good_to_know);
        assertEquals(3, list.getAdapter().getItemCount());
        // Rows start closed; a header tap opens its row and a second tap closes it.
        assertFalse(isOpen(list, 1));
        assertFalse(isOpen(list, 2));
        tapHeader(list, 2);
        assertTrue(isOpen(list, 2));
        assertEquals("Dress code\nSmart casual.", texts(row(list, 2)).trim());
        tapHeader(list, 2);
        assertFalse(isOpen(list, 2));
        // an open row's holder bound again to another item shows that one closed
        tapHeader(list, 2);
        RecyclerView.ViewHolder open = list.findViewHolderForAdapterPosition(2);
        // Binding position 1 into the holder that shows open row 2 must hide rl_child, so the open
        // state follows the item, not the view holder.
        list.getAdapter().bindViewHolder(open, 1);
        assertEquals(View.GONE, open.itemView.findViewById(R.id.rl_child).getVisibility());
    }

    @Test
    public void faqHasATabPerCategoryAndAQuestionTapTogglesItsAnswer() throws Exception {
        drawer(R.id.nav_faqs);
        waitFor(activity, "Where do I pick up my badge?");
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs_faq);
        assertEquals("General", tabs.getTabAt(0).getText().toString());
        assertEquals("Travel", tabs.getTabAt(1).getText().toString());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_faq);
        RecyclerView general = (RecyclerView) pager.getChildAt(0).findViewById(R.id.rv_faq);
        // In the FAQ the first question starts open and the next closed; a header tap toggles that
        // row.
        assertTrue(isOpen(general, 0));
        assertFalse(isOpen(general, 1));
        tapHeader(general, 1);
        assertTrue(isOpen(general, 1));
        assertTrue(texts(row(general, 1)).contains("Yes: network Summit, password spring2027."));
        tapHeader(general, 1);
        assertFalse(isOpen(general, 1));
    }

    @Test
    public void enquiryFromDashboardOrToolbarIsStoredByTheServerAndOneWithoutTypeOrMessageIsRefused() throws Exception {
        // The enquiry form is reached first from the dashboard's tile and then, after leaving it,
        // from the toolbar menu while About is shown.
        activity.findViewById(R.id.tv_enquiry).performClick();
        waitFor(activity, "Select enquiry type");
        assertTrue(current(activity) instanceof EnquiryFragment);
        activity.onBackPressed();
        drawer(R.id.nav_about);
        waitFor(activity, "Event Venue");
        shadowOf(activity).clickMenuItem(R.id.action_message);
        waitFor(activity, "Select enquiry type");
        assertTrue(current(activity) instanceof EnquiryFragment);
        assertEquals("Enquiry", activity.getTitle().toString());
        final Spinner types = (Spinner) activity.findViewById(R.id.sp_enquiry_type);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Five spinner entries mean the enquiry types have loaded; position 0 is where the
                // form returns after a successful submit.
                return types.getAdapter().getCount() == 5;
            }
        });
        EditText message = (EditText) activity.findViewById(R.id.et_message);
        // Standard output is swapped for a buffer during the submits, since the server's record of
        // the enquiry is read from it; the finally restores the real stream even when a wait or
        // assertion fails.
        PrintStream out = System.out;
        ByteArrayOutputStream inbox = new ByteArrayOutputStream();
        System.setOut(new PrintStream(inbox, true));
        try {
            message.setText("Hello?");
            activity.findViewById(R.id.bt_submit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(texts(activity.getWindow().getDecorView()).contains("Please select an enquiry type"));
            // Position 2 is the type printed as Hotel in the expected record.
            types.setSelection(2);
            shadowOf(Looper.getMainLooper()).idle();
            // A message of spaces only is refused like an empty one.
            message.setText("   ");
            activity.findViewById(R.id.bt_submit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(texts(activity.getWindow().getDecorView()).contains("Please enter message"));

            message.setText("Is there a late check-in at Hotel Central?");
            activity.findViewById(R.id.bt_submit).performClick();
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() instanceof DialogMessage && ShadowDialog.getLatestDialog().isShowing();
                }
            });
        } finally {
            System.setOut(out);
        }
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your enquiry has been submitted"));
        // The record joins the account's email, the event name, the chosen type and the message.
        assertEquals("enquiry from bob@example.com (Spring Tech Summit, Hotel): Is there a late check-in at Hotel Central?\n",
                inbox.toString());
        // After success the form is reset: an empty message and the spinner back at position 0.
        assertEquals("", message.getText().toString());
        assertEquals(0, types.getSelectedItemPosition());
    }

    /** Opens the notification list from the drawer and taps the row whose text contains text. */
    private void tapNotification(String text) throws Exception {
        drawer(R.id.nav_notification);
        waitFor(activity, "See all your events");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_notification);
        // Rows are scanned in adapter order and the first whose text contains the words is tapped;
        // if none matches, an AssertionError naming the text fails the test.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (texts(row(list, i)).contains(text)) {
                drain(activity);
                row(list, i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void notificationsShowTextAndTimeAndEachRedirectPageOpensItsScreen() throws Exception {
        drawer(R.id.nav_notification);
        String shown = waitFor(activity, "Welcome to Spring Tech Summit!");
        // The notification shows its text followed by its date as dd-MM-yyyy.
        assertTrue(shown, shown.contains("Welcome to Spring Tech Summit!\n08-05-2025\n"));
        assertEquals("Notifications", activity.getTitle().toString());

        // Each pair is a phrase from a notification's text and the simple class name of the
        // fragment its redirect page must open; two of them lead to the feeds.
        String[][] pages = {
                {"New documents", "DocumentsTabFragment"}, {"We answered", "FAQTabFragment"},
                {"Someone posted", "FeedsFragment"}, {"agenda was updated", "AgendaTabFragment"},
                {"Good to know:", "GoodToKnowFragment"}, {"reservation for", "ReservationTabFragment"},
                {"Welcome to", "SingleEventFragment"}, {"You were mentioned", "FeedsFragment"}};
        for (String[] page : pages) {
            tapNotification(page[0]);
            assertEquals(page[0], page[1], current(activity).getClass().getSimpleName());
        }
        // This notification leaves the event for the event list, started as a new activity.
        tapNotification("See all your events");
        MultiEventActivity events = follow(activity, MultiEventActivity.class);
        waitFor(events, "Spring Tech Summit");
        // the list opens an event with the flag still set, and no pushed notification behind it
        drain(events);
        row((RecyclerView) events.findViewById(R.id.rv_multi_event), 0).performClick();
        SingleEventActivity again = follow(events, SingleEventActivity.class);
        waitFor(again, "Spring Tech Summit");
        // Constant.NOTIFICATION is static and must be false after opening an event from the list
        // this way.
        assertFalse(Constant.NOTIFICATION);

        tapNotification("Please tell us a little more");
        // The profile notification starts CompleteProfileActivity and finishes the event screen.
        follow(activity, CompleteProfileActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutLeftBeforeItsAnswer() throws Exception {
        leaveBeforeAnswer(activity, R.id.nav_about);
        // leaveBeforeAnswer is given About's drawer item, and afterwards the dashboard's fragment
        // must still be the current one.
        assertTrue(current(activity) instanceof SingleEventFragment);
    }

    @Test
    public void aboutHidesTheContactRowsTheEventLeavesEmpty() throws Exception {
        MultiEventActivity events = login("ann@example.com", "ann123", MultiEventActivity.class);
        waitFor(events, "Autumn Partner Meetup");
        RecyclerView list = (RecyclerView) events.findViewById(R.id.rv_multi_event);
        // The list's order is not relied on, so the meetup's row is picked by its text; the list
        // is taken to hold the two events at rows 0 and 1.
        int meetup = texts(row(list, 0)).contains("Autumn Partner Meetup") ? 0 : 1;
        drain(events);
        row(list, meetup).performClick();
        // The field now points at the meetup's screen, so the rest of this test works on that
        // event.
        activity = follow(events, SingleEventActivity.class);
        waitFor(activity, "Autumn Partner Meetup");
        drawer(R.id.nav_about);
        String shown = waitFor(activity, "Event Venue (52.5219, 13.4132)");
        // The meetup has no phone, so both the phone value and its label are gone, while the email
        // label stays.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_phone).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lbl_phone).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lbl_email).getVisibility());
        assertTrue(shown, shown.contains("partners@meetup.example"));
    }

    @Test
    public void agendaVenueWithoutAddressUsesTheCoordinatesAndAnImageWithoutLocationSaysSo() throws Exception {
        drawer(R.id.nav_agenda);
        waitFor(activity, "Workshop: Offline first");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_agenda);
        RecyclerView day2 = (RecyclerView) pager.getChildAt(1).findViewById(R.id.rv_agenda);
        drain(activity);
        row(day2, 0).findViewById(R.id.tv_venue).performClick();
        // Day two's first session has no address, so the geo query is built from its coordinates.
        assertEquals("geo:0,0?q=38.7110,-9.1370", shadowOf(activity).getNextStartedActivity().getDataString());

        // no session of the seed has a picture without a place: a cached agenda has one
        Realm realm = Realm.getInstance(new RealmFunctions().configuration(activity));
        // The cached JSON has one day, June 12,2027, with a Dinner session carrying an image and a
        // venue name, and a second session with no title and image set to false.
        realm.where(AgendaItemRealm.class).equalTo("event_id", "1").findFirst().setJson("[{\"agenda\":[{\"date\":"
                + "\"June 12,2027\",\"time\":[{\"title\":\"Dinner\",\"image\":\"media/agenda-1.png\",\"venue\":\"Harbour\"},{\"image\":\"false\"}]}]}]");
        goOffline();
        drawer(R.id.nav_agenda);
        waitFor(activity, "Dinner");
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs_agenda);
        // The tab label is built from the cached date as 12 Jun.
        assertEquals("12 Jun", tabs.getTabAt(0).getText().toString());
        pager = (ViewPager) activity.findViewById(R.id.viewpager_agenda);
        RecyclerView day = (RecyclerView) pager.getChildAt(0).findViewById(R.id.rv_agenda);
        row(day, 0).findViewById(R.id.tv_image).performClick();
        // Tapping the image of a session without a location toasts instead of starting a map.
        assertEquals("Location is not available.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // the untitled session's holder bound again to a titled one shows its title
        RecyclerView.ViewHolder untitled = day.getChildViewHolder(row(day, 1));
        assertEquals(View.GONE, untitled.itemView.findViewById(R.id.tv_header).getVisibility());
        // Binding the titled session into the untitled row's holder must show the header again, so
        // the adapter sets its visibility both ways.
        day.getAdapter().bindViewHolder(untitled, 0);
        assertEquals(View.VISIBLE, untitled.itemView.findViewById(R.id.tv_header).getVisibility());
    }
}
