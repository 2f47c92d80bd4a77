/*
 * Walks the chat screens of event 1 against the test server while logged in with the account that
 * has chat partners. The first case goes from dashboard to conversation list to one conversation,
 * checks sides and day labels of the seeded messages, sends an emoji message and reopens the
 * conversation to find it kept. The second sends twice in a row and then sends with a spoiled
 * token; the third enters chat from the toolbar toggle and from a speaker row. Waits go through
 * SocialTestSupport.waitFor and AppTestSupport.idleUntil because the lists fill after requests
 * return.
 */
package com.welvilor.interactive.skh.global.chat.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;

import com.welvilor.interactive.skh.global.AppTestSupport;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.SocialTestSupport;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;
import com.welvilor.interactive.skh.global.chat.emoji.Emojicon;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * Chat in an event: the conversation list from the dashboard, a conversation's messages, sending
 * one with an emoji, and the toolbar's and a speaker's ways in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void conversationsThenMessagesMineRightTheirsLeftByDay_andASentMessageIsKept() throws Exception {
        SingleEventActivity event = SocialTestSupport.openEvent("ann@example.com", "ann123", "1");
        event.findViewById(R.id.tv_chat).performClick();
        ChatUserListActivity list = AppTestSupport.follow(event, ChatUserListActivity.class);
        RecyclerView conversations = (RecyclerView) list.findViewById(R.id.rv_chat_user_list);
        SocialTestSupport.waitFor(conversations, "Carla Diaz");
        // The list's order is not relied on, so the index is found by name; if the name were
        // missing the loop would run past the end and get would throw, failing the test.
        int carla = 0;
        while (!list.list_chat_users.get(carla).getChat_user_name().equals("Carla Diaz")) {
            carla++;
        }
        conversations.findViewHolderForAdapterPosition(carla).itemView.performClick();
        ChatPageActivity chat = AppTestSupport.follow(list, ChatPageActivity.class);

        assertEquals("Carla Diaz", chat.getTitle().toString());
        SocialTestSupport.waitFor(chat.rv_chat, "Hi Carla, loved your talk!");
        assertEquals("Hi Carla, loved your talk!", chat.arrayList_chat_page.get(0).getMessage());
        // View type 0 is a message sent by the logged-in user and 1 one received; the later own
        // send also comes back as type 0.
        assertEquals(0, chat.recyclerViewAdapter.getItemViewType(0));
        assertEquals(1, chat.recyclerViewAdapter.getItemViewType(1));
        // Rows 0 and 2 fall on consecutive days, and each row carries its day's date in the form
        // MMM dd, yyyy.
        assertEquals("May 02, 2025", chat.arrayList_chat_page.get(0).getDate());
        assertEquals("May 03, 2025", chat.arrayList_chat_page.get(2).getDate());

        chat.findViewById(R.id.ib_send).performClick();
        assertEquals("Please enter message", ShadowToast.getTextOfLatestToast());

        chat.findViewById(R.id.ib_smiley).performClick();
        GridView emoji = (GridView) chat.popup.getContentView().findViewById(R.id.gv_emoji);
        // Tapping the first emoji cell puts its emoji into the empty box; text inserted at
        // position 0 then sits before it, so the sent message is message followed by the emoji.
        emoji.performItemClick(null, 0, 0);
        String smiley = ((Emojicon) emoji.getAdapter().getItem(0)).getEmoji();
        EditText box = (EditText) chat.findViewById(R.id.et_message);
        assertEquals(smiley, box.getText().toString());
        // System.nanoTime makes the text unique, so waiting for it cannot match a message left on
        // the server by an earlier run, and the ampersand must come back unchanged.
        String message = "See you at 10 & bring slides " + System.nanoTime() + " ";
        box.getText().insert(0, message);
        chat.findViewById(R.id.ib_send).performClick();
        SocialTestSupport.waitFor(chat.rv_chat, message + smiley);
        int last = chat.arrayList_chat_page.size() - 1;
        assertEquals(0, chat.recyclerViewAdapter.getItemViewType(last));
        // A message sent now is labelled Today rather than with a date.
        assertEquals("Today", chat.arrayList_chat_page.get(last).getDate());

        // A fresh ChatPageActivity for friend 3 loads the conversation from the server again, so
        // finding the message shows it was stored, not only added to the local list.
        ChatPageActivity reopened = Robolectric.buildActivity(ChatPageActivity.class,
                new Intent(list, ChatPageActivity.class).putExtra("friendId", "3").putExtra("userName", "Carla Diaz")).setup().get();
        SocialTestSupport.waitFor(reopened.rv_chat, message + smiley);
    }

    @Test
    public void twoQuickSendsShowEachText_andAFailedSendPutsItBackAndSaysSo() throws Exception {
        SingleEventActivity event = SocialTestSupport.openEvent("ann@example.com", "ann123", "1");
        final ChatPageActivity chat = Robolectric.buildActivity(ChatPageActivity.class, new Intent(event, ChatPageActivity.class)
                .putExtra("friendId", "3").putExtra("userName", "Carla Diaz")).setup().get();
        waitForRows(chat, 1);
        int before = chat.arrayList_chat_page.size();
        EditText box = (EditText) chat.findViewById(R.id.et_message);
        String first = "First " + System.nanoTime(), second = "Second " + System.nanoTime();
        box.setText(first);
        chat.findViewById(R.id.ib_send).performClick();
        box.setText(second);
        chat.findViewById(R.id.ib_send).performClick();
        waitForRows(chat, before + 2);
        // The two sends may come back in either order, so only the pair of texts is compared.
        assertEquals(new HashSet<String>(Arrays.asList(first, second)), new HashSet<String>(Arrays.asList(
                chat.arrayList_chat_page.get(before).getMessage(), chat.arrayList_chat_page.get(before + 1).getMessage())));

        // An expired session makes the send fail.
        chat.token = "expired";
        box.setText("Still there? 100% & +1");
        chat.findViewById(R.id.ib_send).performClick();
        // With the token replaced the send is refused; the page must toast the error, put the text
        // back in the box and add no row, leaving the count at before plus two.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Some error occured".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("Still there? 100% & +1", box.getText().toString());
        assertEquals(before + 2, chat.arrayList_chat_page.size());
    }

    /**
     * Idles until the page holds at least rows messages; it does not check which messages they
     * are.
     */
    private static void waitForRows(final ChatPageActivity chat, final int rows) throws Exception {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chat.arrayList_chat_page.size() >= rows;
            }
        });
    }

    @Test
    public void theToolbarAndASpeakersChatIconOpenChat() throws Exception {
        SingleEventActivity event = SocialTestSupport.openEvent("ann@example.com", "ann123", "1");
        // chat_toggle is the static toolbar menu item; selecting it only starts the conversation
        // list, which is checked by class name without building it.
        event.onOptionsItemSelected(SingleEventActivity.chat_toggle);
        SocialTestSupport.started(event, ChatUserListActivity.class.getName());

        RecyclerView speakers = SocialTestSupport.drawer(event, R.id.nav_speakers, R.id.rv_speakers);
        speakers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_chat).performClick();
        ChatPageActivity chat = AppTestSupport.follow(event, ChatPageActivity.class);
        assertEquals("Carla Diaz", chat.getTitle().toString());
        // friend_id holds the speaker's user id, 3, the same id the first case passes as friendId
        // to reopen that conversation.
        assertEquals("3", chat.friend_id);
    }
}
