package com.welvilor.interactive.skh.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import eventsapi.EventsApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in of the web API, started once per JVM on a free port with
 * Url.DOMAIN pointed at it, and the host's part of running screens (waiting for answers,
 * following started activities, reading what a screen shows).
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Must run before the app's Url class loads, e.g. from a @BeforeClass. The server keeps its
     * data for the whole run, so tests that change it use their own users or records.
     */
    public static synchronized String startServer() throws Exception {
        String domain = System.getProperty("api.domain");
        if (domain == null) {
            domain = EventsApiServer.start(0).baseUrl();
            System.setProperty("api.domain", domain);
        }
        return domain;
    }

    /** Runs the main looper until done holds; Volley answers arrive from its own threads. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }

    /** Waits until from starts an activity, then creates, starts and resumes it as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(final Activity from, Class<T> expected) throws Exception {
        final Intent[] started = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        if (!expected.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("started " + started[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Every visible text under view, joined by new lines. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
