/*
 * Drives the event questions screen through a logged-in dashboard and checks three places at once:
 * the form's inline errors and toasts, the server's `ask_profile` value read back with the session
 * token, and the dashboard link's visibility after the screen returns. The second test opens the
 * same screen directly and keeps a date dialog open while the screen is stopped, saved and
 * restarted, and again across `recreate()`. It then checks that the picked date still lands in the
 * field. The questions are found by fixed view ids (201, 203) and by child position inside the
 * form layout, so a change to the form's build order breaks these lookups.
 */
package com.welvilor.interactive.skh.global.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.dialog.DialogMessage;
import com.welvilor.interactive.skh.global.utility.SessionManager;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.welvilor.interactive.skh.global.AppTestSupport.follow;
import static com.welvilor.interactive.skh.global.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10: the dashboard's "Additional user information" link opens the event's questions; the
 * answers are sent only when all are given, and the dashboard then hides the link.
 */
public class CompleteProfileJobsTest extends AccountSteps {

    /**
     * Uses `raw` rather than `post` because `getEvents` answers with a JSON array; only the first
     * event's `ask_profile` string is read, and the test expects "1" before a complete submit and
     * "2" after.
     */
    private static String askProfile(String token) throws Exception {
        return new JSONArray(raw("getEvents", token, "eventId", "1"))
                .getJSONObject(0).getString("ask_profile");
    }

    @Test
    public void answersAreSentOnlyWhenComplete_andTheDashboardThenHidesTheLink() throws Exception {
        final SingleEventActivity single = logIn("alice.adams@example.com", "pass123", SingleEventActivity.class);
        final TextView link = (TextView) single.findViewById(R.id.tv_more_info);
        // The link's text is set once the dashboard's data arrives, so clicking before this would
        // act on an empty view.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return link.getText().toString().equals("Additional user information");
            }
        });
        // Clears the started-activity list left by the login, so the only pending start is the one
        // the link's tap makes.
        drainStarted();
        link.performClick();
        final CompleteProfileActivity questions = follow(single, CompleteProfileActivity.class);
        final ViewGroup form = (ViewGroup) questions.findViewById(R.id.ll_activity_update_profile);
        // The questions are added to the form after a load; waiting for view 203 means the whole
        // list, down to the date field, is built.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return questions.findViewById(203) != null;
            }
        });
        // The submit button is the form's last child, added after all the questions.
        View submit = form.getChildAt(form.getChildCount() - 1);
        String token = new SessionManager(single).getDetails().get("authToken");

        // Submitting with nothing answered must set an error on the text field and on the date
        // field, and show a toast; the text field's error and the toast differ only in the capital
        // P.
        submit.performClick();
        EditText text = (EditText) questions.findViewById(201);
        EditText date = (EditText) questions.findViewById(203);
        assertEquals("please fill in all the details.", String.valueOf(text.getError()));
        assertEquals("Please fill in all the details.", ShadowToast.getTextOfLatestToast());
        assertEquals("Please Select Date.", String.valueOf(date.getError()));

        text.setText("Vegetarian");
        ((Spinner) form.getChildAt(3)).setSelection(2);
        date.performClick();
        // Idling runs the work posted by the click, so the picker is showing before it is fetched
        // as the latest dialog.
        shadowOf(questions.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so (2027, 5, 10) is 10 June 2027, which the field shows
        // day first as "10/6/2027".
        picker.updateDate(2027, 5, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(questions.getMainLooper()).idle();
        assertEquals("10/6/2027", date.getText().toString());
        // Still "1" here, so the incomplete submit above sent nothing to the server.
        assertEquals("1", askProfile(token));

        submit.performClick();
        DialogMessage done = (DialogMessage) awaitDialog(DialogMessage.class);
        assertEquals("Thank you, your answers have been saved", ((TextView) done.findViewById(R.id.tv_message)).getText().toString());
        assertEquals("2", askProfile(token));
        done.bt_done.performClick();
        assertTrue(questions.isFinishing());

        // Hands the dashboard a cancelled result for the questions screen's intent; the link must
        // still end up GONE, so hiding it does not depend on RESULT_OK.
        shadowOf(single).receiveResult(questions.getIntent(), Activity.RESULT_CANCELED, new Intent());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return link.getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void aDateDialogOpenWhenTheAppIsLeftOrTurnedStillAnswersTheQuestion() throws Exception {
        logIn("alice.adams@example.com", "pass123", SingleEventActivity.class);
        ActivityController<CompleteProfileActivity> screen = Robolectric.buildActivity(CompleteProfileActivity.class).setup();
        screen.get().findViewById(awaitDate(screen)).performClick();
        shadowOf(screen.get().getMainLooper()).idle();

        // Android writes the saved state of a left screen, the dialog's arguments too, to a parcel.
        Bundle state = new Bundle();
        // Pauses, stops and saves the screen as Android does when the app is left, while the
        // picker is still open.
        screen.pause().stop().saveInstanceState(state);
        // `writeBundle` throws on any value it cannot parcel, so a dialog argument of such a type
        // fails the test at this line.
        Parcel.obtain().writeBundle(state);
        screen.restart().resume();
        // The picker answered here is still the dialog opened before the screen was stopped.
        pickDate();
        assertEquals("10/6/2027", ((EditText) screen.get().findViewById(203)).getText().toString());

        screen.get().findViewById(203).performClick();
        // `recreate` builds a new activity instance, so view 203 must be found again through
        // `screen.get()`; the old `EditText` is not used.
        screen.recreate();
        EditText date = (EditText) screen.get().findViewById(awaitDate(screen));
        pickDate();
        assertEquals("10/6/2027", date.getText().toString());
        ViewGroup form = (ViewGroup) screen.get().findViewById(R.id.ll_activity_update_profile);
        form.getChildAt(form.getChildCount() - 1).performClick();
        // Submitting with the re-picked date leaves no error on the date field, so the restored
        // dialog's answer counts as given.
        assertEquals(null, date.getError());
    }

    /**
     * `screen.get()` is read inside the poll so that after `recreate` it checks the current
     * instance; it returns the date field's id for the caller's lookup.
     */
    private static int awaitDate(final ActivityController<CompleteProfileActivity> screen) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.get().findViewById(203) != null;
            }
        });
        return 203;
    }

    /**
     * Acts on whichever dialog was shown last, so callers must have just opened the date picker;
     * it picks 10 June 2027.
     */
    private static void pickDate() {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2027, 5, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
