/*
 * Logs in to either the event list or a single event and waits until that screen's Realm cache
 * holds rows, then chooses logout from the drawer. "No" closes the dialog and leaves both the
 * session and the server token working. "Yes" starts the login screen on a cleared task and
 * finishes the current screen. It also empties the session and the cache, after which the server
 * rejects the old token. confirmAndCheck holds the "Yes" checks that both tests share.
 */
package com.welvilor.interactive.skh.global.activity;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.dialog.DialogMessage;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionActivity;
import com.welvilor.interactive.skh.global.structure.Realm.MultiEventItemRealm;
import com.welvilor.interactive.skh.global.structure.Realm.SingleEventItemRealm;
import com.welvilor.interactive.skh.global.utility.RealmFunctions;
import com.welvilor.interactive.skh.global.utility.SessionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import io.realm.Realm;
import io.realm.RealmObject;

import static com.welvilor.interactive.skh.global.AppTestSupport.follow;
import static com.welvilor.interactive.skh.global.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 5: logging out from the drawer of the event list and of the event ends the token on the
 * server, the session and the cache, and leaves only the login screen; "No" changes nothing.
 */
public class LogoutJobsTest extends AccountSteps {

    /**
     * Opens a Realm with the app's configuration and counts every stored object of the given type.
     */
    private static int cached(final Class<? extends RealmObject> type) {
        RealmFunctions functions = new RealmFunctions();
        Realm realm = Realm.getInstance(functions.configuration(RuntimeEnvironment.getApplication()));
        return functions.getAllList(realm, type).size();
    }

    /**
     * Waiting until the cache has rows means the zero count after logout proves it was cleared,
     * not that it never filled.
     */
    private static void awaitCached(final Class<? extends RealmObject> type) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cached(type) > 0;
            }
        });
    }

    private static DialogMessage tapLogout(PermissionActivity activity) throws Exception {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        // Fires the drawer's logout item as a tap would.
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        DialogMessage dialog = (DialogMessage) awaitDialog(DialogMessage.class);
        assertEquals("Are you sure you want to logout?", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        return dialog;
    }

    /** Yes: the login screen on a cleared task, the token refused, session and cache empty. */
    private static void confirmAndCheck(PermissionActivity activity, String token,
                                        Class<? extends RealmObject> cache) throws Exception {
        DialogMessage dialog = tapLogout(activity);
        assertEquals("Yes", dialog.bt_done.getText().toString());
        // Called before the click, so that the activity followed next is the one started by "Yes".
        drainStarted();
        dialog.bt_done.performClick();
        LoginActivity login = follow(activity, LoginActivity.class);
        int flags = login.getIntent().getFlags();
        // Masks the intent's flags down to these two, so any other flags set on the intent don't
        // affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                flags & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(activity.isFinishing());
        assertFalse(new SessionManager(login).isLoggedIn());
        assertNull(new SessionManager(login).getDetails().get("authToken"));
        assertEquals(0, cached(cache));
        // The old token, posted after logout, gets the server's session-expired message.
        assertEquals("Session expired, please login again", post("getEventType", token).getString("msg"));
    }

    @Test
    public void fromTheEventListDrawer_noKeepsTheLogin_yesEndsIt() throws Exception {
        MultiEventActivity multi = logIn("ann@example.com", "ann123", MultiEventActivity.class);
        // The token is kept before logout so that it can be tried against the server afterwards.
        String token = new SessionManager(multi).getDetails().get("authToken");
        awaitCached(MultiEventItemRealm.class);

        DialogMessage dialog = tapLogout(multi);
        assertEquals("No", dialog.bt_cancel.getText().toString());
        dialog.bt_cancel.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(new SessionManager(multi).isLoggedIn());
        // After "No" the token still works: the server still answers Ann's call with eventType
        // "multiple".
        assertEquals("multiple", post("getEventType", token).getString("eventType"));

        confirmAndCheck(multi, token, MultiEventItemRealm.class);
    }

    @Test
    public void fromTheEventsDrawer_yesEndsTheLogin() throws Exception {
        SingleEventActivity single = logIn("bob@example.com", "bob123", SingleEventActivity.class);
        awaitCached(SingleEventItemRealm.class);
        // The token is read here because confirmAndCheck logs the user out before it posts the
        // token.
        confirmAndCheck(single, new SessionManager(single).getDetails().get("authToken"), SingleEventItemRealm.class);
    }
}
