/*
 * Drives SplashActivity under Robolectric through its routing: each case builds the splash, lets
 * the main looper run past its delay, and checks which screen it started and whether it finished
 * itself. Logins go to the test server through serverLogin from AccountSteps, and the reply is
 * written into SessionManager so the splash sees a logged-in session. The offline case removes the
 * active network instead, and the refused case logs the token out on the server before the splash
 * runs.
 */
package com.welvilor.interactive.skh.global.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.SocialTestSupport;
import com.welvilor.interactive.skh.global.dialog.DialogMessage;
import com.welvilor.interactive.skh.global.utility.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.welvilor.interactive.skh.global.AppTestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1: the splash sends a stranger to the login screen and a logged-in user to the event list
 * or straight to the single event; offline it can only tell a stranger to log in first.
 */
public class SplashRoutingTest extends AccountSteps {

    /** Fills the session as a login would, with a token the server knows. */
    private static void loggedInAs(String email, String password) throws Exception {
        // The token, id, names and role come from the server's login reply, so later requests made
        // with this session are accepted; the slots passed as empty strings stay blank in the
        // session.
        JSONObject d = serverLogin(email, password).getJSONObject("data");
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(d.getString("authToken"),
                d.getString("id"), d.getString("first_name"), d.getString("last_name"), email, "", "",
                password, d.getString("name"), d.getString("role"), "", "");
    }

    private static SplashActivity splashAfterDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // setup alone does not run delayed messages; idling the main looper for three seconds lets
        // any routing the splash posted within that time run before the caller looks at what it
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    @Test
    public void strangerGoesToLogin_oneEventToItsScreen_severalToTheList() throws Exception {
        SplashActivity splash = splashAfterDelay();
        follow(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());

        // This account reaches a single event, whose id 1 must appear both in the started screen's
        // extra and in the stored session.
        loggedInAs("bob@example.com", "bob123");
        SingleEventActivity single = follow(splashAfterDelay(), SingleEventActivity.class);
        assertEquals("1", single.getIntent().getStringExtra("event_id"));
        assertEquals("1", new SessionManager(single).getEventId().get("event_id"));

        loggedInAs("ann@example.com", "ann123");
        follow(splashAfterDelay(), MultiEventActivity.class);
    }

    @Test
    public void offlineStrangerIsToldToLogInFirst_andOkClosesTheApp() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the splash has only the empty session to decide from.
        shadowOf(cm).setActiveNetworkInfo(null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DialogMessage dialog = (DialogMessage) awaitDialog(DialogMessage.class);
        assertEquals("Please login first", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        assertEquals("ok", dialog.bt_done.getText().toString());

        dialog.bt_done.performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aRefusedEventTypeCallSaysSo_andOpensTheStoredEventAsOffline() throws Exception {
        loggedInAs("bob@example.com", "bob123");
        // Logging out on the server invalidates the token while the session still holds it, so the
        // splash's event-type request is refused; the splash must then toast the error, start
        // SingleEventActivity with an empty event id and finish.
        post("logout", new SessionManager(RuntimeEnvironment.getApplication()).getDetails().get("authToken"));

        SplashActivity splash = splashAfterDelay();
        awaitToast("Some error occured");
        assertEquals("", SocialTestSupport.started(splash, "SingleEventActivity").getStringExtra("event_id"));
        assertTrue(splash.isFinishing());
    }
}
