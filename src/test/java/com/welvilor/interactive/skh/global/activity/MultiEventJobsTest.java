/*
 * Logs in as Ann and polls until the event list shows two cards, then checks each card's text and
 * the drawer header's name, designation and company. Tapping the header opens profile editing with
 * the list named as the page it came from. Tapping the second card opens that event and stores its
 * id, "2", in the session.
 */
package com.welvilor.interactive.skh.global.activity;

import android.support.v7.widget.RecyclerView;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.utility.SessionManager;

import org.junit.Test;

import java.util.concurrent.Callable;

import static com.welvilor.interactive.skh.global.AppTestSupport.follow;
import static com.welvilor.interactive.skh.global.AppTestSupport.idleUntil;
import static com.welvilor.interactive.skh.global.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;

/**
 * Job 6: the event list shows every event of the user as a card and opens the tapped one; its
 * drawer header shows who is logged in.
 */
public class MultiEventJobsTest extends AccountSteps {

    @Test
    public void listsTheUsersEventsAsCards_andTheTappedOneOpensWithItsIdStored() throws Exception {
        MultiEventActivity multi = logIn("ann@example.com", "ann123", MultiEventActivity.class);
        final RecyclerView list = (RecyclerView) multi.findViewById(R.id.rv_multi_event);
        // The cards fill in after the server replies, so the test polls for both of them.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        });
        assertEquals("Spring Tech Summit\n10 Jun 2027 to 11 Jun 2027\nLisbon, Portugal\n", texts(list.getChildAt(0)));
        assertEquals("Autumn Partner Meetup\n15 Sep 2027 to 16 Sep 2027\nBerlin, Germany\n", texts(list.getChildAt(1)));

        // The header views are static fields of MultiEventActivity, read here without going
        // through the instance.
        assertEquals("Ann", MultiEventActivity.tv_fname.getText().toString());
        assertEquals("Lee", MultiEventActivity.tv_lname.getText().toString());
        // The designation carries a trailing ", " ahead of the company shown beside it.
        assertEquals("Product Manager, ", MultiEventActivity.tv_designation.getText().toString());
        assertEquals("Acme Corp", MultiEventActivity.tv_company.getText().toString());

        // Cleared before the header tap, so the activity followed next is the edit screen.
        drainStarted();
        multi.findViewById(R.id.nav_view).findViewById(R.id.ll_header).performClick();
        EditProfileActivity edit = follow(multi, EditProfileActivity.class);
        assertEquals("multi_event", edit.getIntent().getStringExtra("fromPage"));

        list.getChildAt(1).performClick();
        SingleEventActivity single = follow(multi, SingleEventActivity.class);
        // The second card is the event with id 2.
        assertEquals("2", new SessionManager(single).getEventId().get("event_id"));
    }
}
