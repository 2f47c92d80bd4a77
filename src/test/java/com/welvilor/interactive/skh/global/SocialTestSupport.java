package com.welvilor.interactive.skh.global;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.welvilor.interactive.skh.global.activity.LoginActivity;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;
import com.welvilor.interactive.skh.global.utility.Constant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the social tests share: logging in through the login screen and opening an event's hub
 * as the event list does, the drawer, and reading what dialogs and lists show.
 */
public final class SocialTestSupport {

    private SocialTestSupport() {
    }

    /** Logs in on LoginActivity as a person would; returns the screen it starts (not built). */
    public static Intent login(String email, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Constant.NOTIFICATION = false;
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        final Intent[] started = new Intent[1];
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(login).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Logs in, then opens the event's hub as the event list does, its dashboard loaded. */
    public static SingleEventActivity openEvent(String email, String password, String eventId) throws Exception {
        login(email, password);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleEventActivity.class);
        intent.putExtra("event_id", eventId);
        final SingleEventActivity activity = Robolectric.buildActivity(SingleEventActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View name = activity.findViewById(R.id.tv_trip_name);
                return name != null && ((android.widget.TextView) name).getText().toString().trim().length() > 0;
            }
        });
        return activity;
    }

    /** Taps a drawer item and waits until its screen's list shows rows. */
    public static RecyclerView drawer(SingleEventActivity activity, int itemId, final int listId) throws Exception {
        activity.onNavigationItemSelected(SingleEventActivity.navigationView.getMenu().findItem(itemId));
        final SingleEventActivity a = activity;
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.frame);
                View list = f == null || f.getView() == null ? null : f.getView().findViewById(listId);
                return list != null && ((RecyclerView) list).getChildCount() > 0;
            }
        });
        return (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView().findViewById(listId);
    }

    /** Waits until a dialog other than the loader shows text; returns it. */
    public static Dialog dialogWith(final String text) throws Exception {
        final Dialog[] found = new Dialog[1];
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing() && AppTestSupport.texts(d.getWindow().getDecorView()).contains(text)) {
                        found[0] = d;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits until view shows text. */
    public static void waitFor(final View view, final String text) throws Exception {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppTestSupport.texts(view).contains(text);
            }
        });
    }

    /** Waits until activity shows text. */
    public static void waitFor(Activity activity, String text) throws Exception {
        waitFor(activity.getWindow().getDecorView(), text);
    }
}
