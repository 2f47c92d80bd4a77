package com.welvilor.interactive.skh.global;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvilor.interactive.skh.global.activity.LoginActivity;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;
import com.welvilor.interactive.skh.global.utility.Constant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the social tests share: logging in on the login screen, opening an event's hub as the
 * event list does, its drawer, and waiting for what screens, dialogs and started intents show.
 */
public final class SocialTestSupport {

    private SocialTestSupport() {
    }

    /** Logs in on LoginActivity as a person would, the app's permissions granted. */
    public static void login(String email, String password) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Constant.NOTIFICATION = false;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        started(login, "");
    }

    /** Logs in, then opens the event's hub as the event list does, its dashboard loaded. */
    public static SingleEventActivity openEvent(String email, String password, String eventId) throws Exception {
        login(email, password);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleEventActivity.class);
        SingleEventActivity activity = Robolectric.buildActivity(SingleEventActivity.class,
                intent.putExtra("event_id", eventId)).setup().get();
        final TextView name = (TextView) activity.findViewById(R.id.tv_trip_name);
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.getText().toString().trim().length() > 0;
            }
        });
        return activity;
    }

    /** Taps a drawer item and waits until its screen's list shows rows. */
    public static RecyclerView drawer(final SingleEventActivity activity, int itemId, final int listId) throws Exception {
        activity.onNavigationItemSelected(SingleEventActivity.navigationView.getMenu().findItem(itemId));
        final RecyclerView[] list = new RecyclerView[1];
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.frame);
                list[0] = f == null || f.getView() == null ? null : (RecyclerView) f.getView().findViewById(listId);
                return list[0] != null && list[0].getChildCount() > 0;
            }
        });
        return list[0];
    }

    /** Waits for the next intent from started whose action or class name holds what. */
    public static Intent started(final Activity from, final String what) throws Exception {
        final Intent[] next = new Intent[1];
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null && (next[0].getAction() + next[0].getComponent()).contains(what);
            }
        });
        return next[0];
    }

    /** Waits until a shown dialog shows text; returns it. */
    public static Dialog dialogWith(final String text) throws Exception {
        final Dialog[] found = new Dialog[1];
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing() && AppTestSupport.texts(d.getWindow().getDecorView()).contains(text)) {
                        found[0] = d;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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

    public static void waitFor(Activity activity, String text) throws Exception {
        waitFor(activity.getWindow().getDecorView(), text);
    }
}
