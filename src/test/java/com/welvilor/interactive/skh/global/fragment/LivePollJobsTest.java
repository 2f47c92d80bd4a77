/*
 * A single Robolectric test takes a live poll from the drawer through a complete vote. It covers
 * the empty-choice warning, undoing a choice by tapping it twice, submitting a choice, the
 * percentage results that follow, and a second submit that the server refuses. Server answers
 * arrive asynchronously, so the test waits on conditions that AppTestSupport.idleUntil re-checks,
 * either directly or through waitForToast. Rows are looked up again in polls after each wait
 * rather than kept, so the assertions see the row as bound after each answer.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvilor.interactive.skh.global.AppTestSupport;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.SocialTestSupport;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Live polls from the hub's drawer, voted on by a user no other test uses.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePollJobsTest {

    /**
     * Runs once, before the single test, so the test talks to a started server.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    /**
     * Ends the wait only when the most recent toast equals text exactly. An older toast with the
     * same text does not count once another toast has replaced it.
     */
    private static void waitForToast(final String text) throws Exception {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void choosingAnOptionAndSubmittingShowsThePercentages_andViewUpdatedResultRefreshes() throws Exception {
        // The account must not have voted before. Otherwise the first real submit would already be
        // answered "You have already voted".
        SingleEventActivity event = SocialTestSupport.openEvent("will.white@example.com", "pass123", "1");
        RecyclerView polls = SocialTestSupport.drawer(event, R.id.nav_live_poll, R.id.rv_live_poll);
        assertEquals("Live Poll", event.getTitle().toString());
        final View question = polls.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Which session are you most looking forward to?", ((TextView) question.findViewById(R.id.tv_question)).getText().toString());
        final Button submit = (Button) question.findViewById(R.id.btn_submit);
        assertEquals("Submit", submit.getText().toString());
        RecyclerView options = (RecyclerView) question.findViewById(R.id.optionRecyclerview);
        String shown = AppTestSupport.texts(options);
        // Before a vote the options list their labels, and no percentage appears anywhere among
        // them.
        assertTrue(shown, shown.contains("Keynote") && shown.contains("Design for small screens") && !shown.contains("%"));

        submit.performClick();
        // A submit with nothing chosen is refused with a toast, before any vote is sent.
        assertEquals("Please select an option", ShadowToast.getTextOfLatestToast());
        // a second tap takes the choice back
        for (int tap = 0; tap < 2; tap++) {
            options.findViewHolderForAdapterPosition(2).itemView.performClick();
            SocialTestSupport.idle();
        }
        // The two taps leave nothing chosen, so this submit is refused the same way, which makes
        // two toasts in all.
        submit.performClick();
        assertEquals(2, ShadowToast.shownToastCount());

        // A single tap on option 2 leaves it chosen, so this submit sends the vote and is thanked.
        options.findViewHolderForAdapterPosition(2).itemView.performClick();
        SocialTestSupport.idle();
        submit.performClick();
        waitForToast("Thank you for voting");
        final RecyclerView rows = polls;
        // The button label turns to "VIEW UPDATED RESULT" only once the row is bound in its voted
        // state, so the result assertions wait for it.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View row = rows.findViewHolderForAdapterPosition(0).itemView;
                return ((Button) row.findViewById(R.id.btn_submit)).getText().toString().equals("VIEW UPDATED RESULT");
            }
        });
        View voted = polls.findViewHolderForAdapterPosition(0).itemView;
        RecyclerView results = (RecyclerView) voted.findViewById(R.id.optionRecyclerview);
        View design = results.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.answerTv);
        assertEquals(View.VISIBLE, design.getVisibility());
        // The chosen option must show a non-zero percentage. The pattern accepts "100 %" and "7 %"
        // but rejects "0 %" and "07 %".
        assertTrue(((TextView) design).getText().toString().matches("[1-9][0-9]* %"));

        // Tapping the button in its voted state asks the server again. The answer is "You have
        // already voted", and the row keeps its results label and its " %" values.
        voted.findViewById(R.id.btn_submit).performClick();
        waitForToast("You have already voted");
        SocialTestSupport.waitFor(polls.findViewHolderForAdapterPosition(0).itemView, "VIEW UPDATED RESULT");
        assertTrue(AppTestSupport.texts(polls.findViewHolderForAdapterPosition(0).itemView).contains(" %"));
    }
}
