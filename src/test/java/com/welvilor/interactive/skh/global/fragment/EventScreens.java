package com.welvilor.interactive.skh.global.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.activity.LoginActivity;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import static com.welvilor.interactive.skh.global.AppTestSupport.follow;
import static com.welvilor.interactive.skh.global.AppTestSupport.idleUntil;
import static com.welvilor.interactive.skh.global.AppTestSupport.startServer;
import static com.welvilor.interactive.skh.global.AppTestSupport.texts;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the event screen tests share: the API stand-in, logging in through the login form into the
 * event's hub, the drawer, waiting for a screen to show a text, list rows and the network.
 */
abstract class EventScreens {

    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    static void drawer(int itemId) {
        SingleEventActivity.navigationView.getMenu().performIdentifierAction(itemId, 0);
    }

    /** Logs in as a one-event user (bob) with every permission granted; the hub shows the dashboard. */
    static SingleEventActivity login(String email, String password) throws Exception {
        return login(email, password, SingleEventActivity.class);
    }

    /** Logs in through the form and follows the screen the login opens. */
    static <T extends Activity> T login(String email, String password, Class<T> opens) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        drain(login);
        login.findViewById(R.id.bt_login).performClick();
        return follow(login, opens);
    }

    static void assertShows(String shown, String... parts) {
        for (String part : parts) {
            if (!shown.contains(part)) {
                throw new AssertionError("no \"" + part + "\" in:\n" + shown);
            }
        }
    }

    static Fragment current(SingleEventActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** Waits until the hub's frame shows text, and returns the frame's texts. */
    static String waitFor(final Activity activity, final String text) throws Exception {
        final View frame = activity.findViewById(R.id.frame);
        try {
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return texts(frame).contains(text);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in:\n" + texts(frame));
        }
        return texts(frame);
    }

    /** Lays out the list (Robolectric does not until asked) and returns its row at position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A Google Maps app that takes the geo: intents; returns what the last one asked for. */
    static void installMaps() {
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(maps);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("geo");
        pm.addIntentFilterForActivity(maps, filter);
    }

    static void tapHeader(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.rl_header).performClick();
        // the reveal animation hides the text only when it ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static boolean isOpen(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.rl_child).getVisibility() == View.VISIBLE;
    }

    /** Forgets what activity started so far (e.g. its permission request); returns the last one. */
    static Intent drain(Activity activity) {
        Intent last = null;
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            last = next;
        }
        return last;
    }

    /**
     * Opens a section from the drawer and goes Back before its answer is in; offline meanwhile, so
     * the dashboard asks for nothing, and online again once the section's answer has reached it.
     */
    static void leaveBeforeAnswer(SingleEventActivity activity, int itemId) throws Exception {
        drawer(itemId);
        activity.getSupportFragmentManager().executePendingTransactions();
        final Dialog loader = ShadowDialog.getLatestDialog();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        goOffline();
        activity.onBackPressed();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loader.isShowing();
            }
        });
        shadowOf(manager).setActiveNetworkInfo(online);
    }

    /** No active network, as ConnectionDetector reads it; each test starts online again. */
    static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }
}
