/*
 * Sends two login forms, one with the email blank and one with the password blank, each through a
 * freshly built login screen. After each click it checks that the message shows, that no dialog or
 * next screen appears and that the session stays logged out. It also reads the app's request queue
 * sequence number by reflection before and after the click, to prove that no request was queued.
 */
package com.welvilor.interactive.skh.global.activity;

import android.os.Looper;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.welvilor.interactive.skh.global.AppTestSupport;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.SessionManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A login with an empty field is refused on the form: its message shows and no request leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {

    @BeforeClass
    public static void server() throws Exception {
        // Starts the shared test server once for the whole class, before any test builds an
        // activity.
        AppTestSupport.startServer();
    }

    @Test
    public void anEmptyEmailOrPassword_showsTheMessage_andSendsNothing() throws Exception {
        // Each pair is an email and a password. The first form blanks the email and the second
        // blanks the password.
        String[][] forms = {{"", "ann123"}, {"ann@example.com", ""}};
        for (String[] form : forms) {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.et_email)).setText(form[0]);
            ((EditText) activity.findViewById(R.id.et_password)).setText(form[1]);
            // Taken after the fields are filled, so that only the click is measured.
            int before = requestNumber();

            activity.findViewById(R.id.bt_login).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(AppTestSupport.texts(activity.getWindow().getDecorView()).contains("Please enter email and password"));
            // Volley numbers every request it queues: the next number is the one after ours.
            assertEquals(before == 0 ? 0 : before + 1, requestNumber());
            assertNull(ShadowDialog.getLatestDialog());
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(new SessionManager(activity).isLoggedIn());
        }
    }

    /** The app's request queue's next sequence number, or 0 when it has sent nothing yet. */
    private static int requestNumber() throws Exception {
        // Reads the static requestQueue field of ApiCalling by reflection. Reading it through
        // getSequenceNumber itself advances the counter by one, which the caller allows for.
        Field field = ApiCalling.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(null);
        return queue == null ? 0 : queue.getSequenceNumber();
    }
}
