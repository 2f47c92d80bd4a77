/*
 * Feeds push payloads into OneSignal's receive and open entry points and checks how the app
 * reacts, using the shared local server and a logged-in user from the support helpers. A received
 * chat push is added to an open ChatPageActivity only when its sender is that conversation's
 * friend; otherwise its notification id stays in Constant.notiID. An opened push starts
 * SplashActivity, which after its delay routes by the payload's type to the chat list, event list,
 * single event or feed. Static flags in Constant and the broadcast manager singleton are reset
 * around each test, because they outlive it.
 */
package com.welvilor.interactive.skh.global.push_notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.welvilor.interactive.skh.global.AppTestSupport;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.SocialTestSupport;
import com.welvilor.interactive.skh.global.activity.MultiEventActivity;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;
import com.welvilor.interactive.skh.global.activity.SplashActivity;
import com.welvilor.interactive.skh.global.chat.activity.ChatPageActivity;
import com.welvilor.interactive.skh.global.chat.activity.ChatUserListActivity;
import com.welvilor.interactive.skh.global.fragment.FeedsFragment;
import com.welvilor.interactive.skh.global.utility.Constant;
import com.welvilor.interactive.skh.global.utility.SessionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes handed to the OneSignal stand-in's handlers, which the event hub registers: a chat
 * message reaching an open conversation, and tapped pushes routed through the splash screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * Started once for the class, since every test logs in and loads its screens through it.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    /**
     * Runs both before and after each test, so static flags such as focus left by one test never
     * reach the next.
     */
    @Before
    @After
    public void appInBackground() throws Exception {
        Constant.isAppInFocus = false;
        Constant.NOTIFICATION = false;
        // The in-app broadcast manager outlives each test's app, with the receivers of screens that
        // earlier tests never paused; it starts anew, so only this test's screens hear a push.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Clearing the singleton makes the next getInstance call build a fresh manager with no
        // receivers.
        instance.set(null, null);
    }

    /**
     * Wraps the given JSON as additionalData with notification id 7, the value the chat test later
     * expects in Constant.notiID.
     */
    private static OSNotification push(String data) throws Exception {
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        notification.payload.additionalData = new JSONObject(data);
        notification.androidNotificationId = 7;
        return notification;
    }

    @Test
    public void aChatMessageReceivedWhileItsConversationIsOpenIsAddedToIt() throws Exception {
        SingleEventActivity event = SocialTestSupport.openEvent("ann@example.com", "ann123", "1");
        ChatPageActivity chat = Robolectric.buildActivity(ChatPageActivity.class, new Intent(event, ChatPageActivity.class)
                .putExtra("friendId", "3").putExtra("userName", "Carla Diaz")).setup().get();
        final RecyclerView messages = (RecyclerView) chat.findViewById(R.id.rv_chat);
        // Waits until the conversation's history has loaded, so the row count below is taken from
        // a settled list.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages.getAdapter().getItemCount() > 0;
            }
        });
        // A message from someone else stays out of this conversation, and its notification stays.
        int rows = messages.getAdapter().getItemCount();
        OneSignal.receiveNotification(push("{\"type\":\"chat\",\"message\":{\"msg\":\"Lunch%3F\",\"sender\":\"2\",\"receiver\":\"1\",\"created_at\":\"2025-05-03 09:04:00\"}}"));
        // Runs the main looper so anything the push posted is handled before rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows, messages.getAdapter().getItemCount());
        // Sender 2 is not this chat's friend 3, so the message is not shown here and the id 7 is
        // kept for its notification.
        assertEquals(7, Constant.notiID);

        OneSignal.receiveNotification(push("{\"type\":\"chat\",\"message\":{\"msg\":\"Running%20late%21\","
                + "\"sender\":\"3\",\"receiver\":\"1\",\"created_at\":\"2025-05-03 09:05:00\"}}"));
        // The chat scrolls to the new message on its next frames.
        final View screen = chat.getWindow().getDecorView();
        // Idles in 50 ms steps, because the new row appears only after the posted scroll frames
        // run.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return AppTestSupport.texts(screen).contains("Running late!");
            }
        });
        // A message shown in its open conversation resets the stored notification id to 0.
        assertEquals(0, Constant.notiID);
    }

    /** Taps a push of the given data; returns the screen the splash routes to. */
    private static Intent open(String data) throws Exception {
        // An Opened action, the tap on the notification itself, wrapped around the push.
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = push(data);
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.Opened;
        OneSignal.openNotification(result);
        // Only the splash is started directly; the target screen is whatever the splash starts
        // next.
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Advances the clock four seconds so the splash's delayed routing runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return SocialTestSupport.started(splash, "");
    }

    @Test
    public void tappedPushesRouteThroughTheSplashToChatListEventListFeedAndEvent() throws Exception {
        SingleEventActivity event = SocialTestSupport.openEvent("ann@example.com", "ann123", "1");
        // Reads the stored session the app writes, to see which event a push selects.
        SessionManager session = new SessionManager(event);

        assertEquals(ChatUserListActivity.class.getName(), open("{\"type\":\"chat\",\"eventId\":\"2\"}").getComponent().getClassName());
        // A chat push switches the stored event to the payload's event 2.
        assertEquals("2", session.getEventId().get("event_id"));

        assertEquals(MultiEventActivity.class.getName(), open("{\"type\":\"Event Listing\",\"eventId\":\"2\"}").getComponent().getClassName());

        // The test expects the Agenda push for event 2 to open the single event screen with
        // event_id 1.
        Intent other = open("{\"type\":\"Agenda\",\"eventId\":\"2\"}");
        assertEquals(SingleEventActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("1", other.getStringExtra("event_id"));

        // A Feed push from the background, and a social one even in focus, open the feed.
        assertFeedOpens(open("{\"type\":\"Feed\",\"eventId\":\"1\",\"friendId\":\"2\",\"feedId\":\"2\"}"));
        Constant.isAppInFocus = true;
        assertFeedOpens(open("{\"type\":\"social\",\"eventId\":\"1\",\"friendId\":\"2\",\"feedId\":\"2\"}"));
    }

    private static void assertFeedOpens(Intent routed) {
        // Hosts the routed intent in a real SingleEventActivity, so its extras decide which
        // fragment fills R.id.frame.
        SingleEventActivity host = Robolectric.buildActivity(SingleEventActivity.class, routed).setup().get();
        SocialTestSupport.idle();
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof FeedsFragment);
        // Once the feed has opened from the push, the NOTIFICATION flag is false again.
        assertFalse(Constant.NOTIFICATION);
    }
}
