package com.welvilor.interactive.skh.global;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.welvilor.interactive.skh.global.activity.LoginActivity;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;
import com.welvilor.interactive.skh.global.utility.Constant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the files and media tests share: logging in through the app, opening a drawer section,
 * finding and tapping list rows, going offline, and the app's download folders.
 */
public final class MediaJobs {

    private MediaJobs() {
    }

    /** Logs in as bob (single event 1) through LoginActivity and follows it into the event. */
    public static SingleEventActivity logInAsBob() throws Exception {
        Constant.NOTIFICATION = false;
        online(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("bob@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("bob123");
        login.findViewById(R.id.bt_login).performClick();
        return AppTestSupport.follow(login, SingleEventActivity.class);
    }

    /** Picks a drawer entry and waits until its fragment fills the frame and shows text. */
    public static Fragment drawer(SingleEventActivity activity, int navId) throws Exception {
        activity.onNavigationItemSelected(SingleEventActivity.navigationView.getMenu().findItem(navId));
        final SingleEventActivity host = activity;
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.getSupportFragmentManager().findFragmentById(R.id.frame) != null;
            }
        });
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    public static void idleUntil(Callable<Boolean> done) throws Exception {
        AppTestSupport.idleUntil(done);
    }

    /** Waits for the row of list whose texts contain text, laying the list out as a frame would. */
    public static View row(RecyclerView list, String text) throws Exception {
        return row(list, text, -1);
    }

    /** Waits for the row at index of list (text null), or for the row showing text. */
    public static View row(final RecyclerView list, final String text, final int index) throws Exception {
        final View[] found = new View[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(list.getRootView(), 1920);
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 20000);
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (text == null ? i == index : AppTestSupport.texts(list.getChildAt(i)).contains(text)) {
                        found[0] = list.getChildAt(i);
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Measures and lays out view as a 1080 px wide screen of the given height would. */
    public static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    /** Shows the page at index of pager (a list of fragments) and returns that page's view. */
    public static View page(ViewPager pager, int index) {
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        layout(pager.getRootView(), 1920);
        // The page's fragment exists by now; both pager adapters hand it back from instantiateItem.
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        pager.getAdapter().finishUpdate(pager);
        return fragment.getView();
    }

    /** Switches the device's active network on or off, as ConnectionDetector reads it. */
    public static void online(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** {@code <external storage>/<app label>/<folder>/<name>}, where AsyncFileDownload saves. */
    public static File saved(Activity activity, String folder, String name) {
        return new File(Environment.getExternalStorageDirectory() + "/"
                + activity.getApplicationInfo().loadLabel(activity.getPackageManager()) + "/" + folder, name);
    }
}
