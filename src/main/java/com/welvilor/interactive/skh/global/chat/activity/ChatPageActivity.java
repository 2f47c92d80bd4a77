/*
 * Shows one chat conversation: it loads the history from the server into a RecyclerView, sends new
 * messages and appends messages that arrive by local broadcast. History rows and later rows go
 * through the same parsing. The "msg" field is URL-decoded, the sender is compared with the
 * logged-in user to pick a right (0) or left (1) row, and created_at is turned into a day header
 * and a clock time. The day header depends on the shared cur_date/prev_date fields, so only the
 * first row of each day carries a date. init must run first, because it reads the session values
 * and intent extras that every request and the broadcast filter use.
 */
package com.welvilor.interactive.skh.global.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.chat.emoji.Emojicon;
import com.welvilor.interactive.skh.global.chat.emoji.EmojiconGridView;
import com.welvilor.interactive.skh.global.chat.emoji.EmojiconsPopup;
import com.welvilor.interactive.skh.global.chat.holder.ChatPageHolder;
import com.welvilor.interactive.skh.global.chat.structure.ChatPageItem;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerItemClickListener;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerViewHolderViewTypeCallBack;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewAdapter;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionActivity;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.Constant;
import com.welvilor.interactive.skh.global.utility.SessionManager;
import com.welvilor.interactive.skh.global.utility.Url;
import com.welvilor.interactive.skh.global.utility.Utility;
import com.onesignal.OneSignal;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for both the smiley and send buttons through the single onClick switch below.
 */
public class ChatPageActivity extends PermissionActivity implements View.OnClickListener{
    /*-- Find view id --*/
    ImageButton ib_smiley, ib_send;
    /**
     * Emoji panel shown in the space of the soft keyboard, anchored to the root content view.
     */
    EmojiconsPopup popup;
    EditText et_message;
    RecyclerView rv_chat;
    LinearLayoutManager ll_manager;

    /*-- recyclerview declaration --*/
    RecyclerViewAdapter recyclerViewAdapter;
    /**
     * The same list instance is handed to the adapter, so every change here must be followed by
     * notifyDataSetChanged to appear on screen.
     */
    ArrayList<ChatPageItem> arrayList_chat_page = new ArrayList<ChatPageItem>();

    /*-- Sharedpref declaration --*/
    String event_id,token, user_id;
    /**
     * Source of the event id, auth token and user id sent with every request.
     */
    SessionManager session;

    /*-- friend id, name declaration --*/
    String friend_id = "",friend_user_name = "";

    /*--- send message declaration --*/
    String chat_text = "";

    Utility utility;

    /**
     * Sent back through setResult when the screen is left with the toolbar home button.
     */
    private static int RESULT_CODE = 421;
    /**
     * Formatted "MMM dd, yyyy" day of the row being added and of the row added before it;
     * prev_date persists across history loading and later appends, so a day header is shown only
     * when the day changes.
     */
    String cur_date="",prev_date="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_page);
        init();
    } //end onCreate()

    /** Initialising XML components */
    public void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        session = new SessionManager(ChatPageActivity.this);
        utility = new Utility();
        // These three session values are posted as eventId, the auth token and userId on both chat
        // requests.
        event_id = session.getEventId().get("event_id");
        token = session.getDetails().get("authToken");
        user_id = session.getDetails().get("id");
        if (getIntent() != null ) {
            // friendId is also what the broadcast receiver matches pushed messages against, so a
            // missing extra leaves it null.
            friend_id = getIntent().getExtras().getString("friendId");
            friend_user_name = getIntent().getExtras().getString("userName");
        }
        // The toolbar title is the friend's user name from the intent.
        setTitle(friend_user_name);
        /*-- Find view by id --*/
        ib_smiley = (ImageButton) findViewById(R.id.ib_smiley);
        ib_send = (ImageButton) findViewById(R.id.ib_send);
        et_message = (EditText) findViewById(R.id.et_message);
        // Built on the root view so the popup can measure the keyboard area via
        // setSizeForSoftKeyboard.
        popup = new EmojiconsPopup(findViewById(android.R.id.content).getRootView(),ChatPageActivity.this);
        rv_chat = (RecyclerView) findViewById(R.id.rv_chat);
        // Not reversed, so the newest message is the last item, which is why every update scrolls
        // to size() - 1.
        ll_manager = new LinearLayoutManager(ChatPageActivity.this,LinearLayoutManager.VERTICAL,false);
        rv_chat.setLayoutManager(ll_manager);
        /*-- Onclick Listener --*/
        ib_smiley.setOnClickListener(this);
        ib_send.setOnClickListener(this);

        // The view type is the left/right flag set during parsing: 0 (sender is the logged-in
        // user) inflates row_right_chat and 1 inflates row_left_chat, both bound by
        // ChatPageHolder.
        recyclerViewAdapter = new RecyclerViewAdapter(ChatPageActivity.this, arrayList_chat_page, new RecyclerViewHolderViewTypeCallBack() {
            @Override
            public int recyclerItemViewType(int position, Object object) {
                return ((ChatPageItem)object).getLeft_right_chat();
            }

            @Override
            public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View layoutView;
                RecyclerViewHolder viewHolder = null;
                switch (viewType){
                    case 0: // right chat
                        layoutView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.row_right_chat, parent, false);
                        viewHolder = new ChatPageHolder(layoutView);
                        break;

                    case 1: //left chat
                        layoutView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.row_left_chat, parent, false);
                        viewHolder = new ChatPageHolder(layoutView);
                        break;
                }
                return viewHolder;
            }
        }, new RecyclerItemClickListener() {
            @Override
            public void onRecyclerItemClicked(RecyclerViewHolder rowViewHolder, Object rowItem, int position) {
            }
        });
        rv_chat.setAdapter(recyclerViewAdapter);
        // Popup listeners are set before the history request so the input is usable while the list
        // loads.
        setEmojiPopup();
        GetChatMessage();
    }

    /*********************** Broadcast for notification receiver ************************/
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("BroadcastReceiver","BroadcastReceiver");
            // A message of another conversation is left to its notification.
            try {
                JSONObject pushed = new JSONObject(intent.getStringExtra("message"));
                if (!friend_id.equals(pushed.optString("sender")) && !friend_id.equals(pushed.optString("receiver")))
                    return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A non-zero Constant.notiID is the shown notification for this chat; it is cancelled
            // and reset to 0 so it is cancelled only once.
            if (Constant.notiID != 0)
            {
                OneSignal.cancelNotification(Constant.notiID);
                Constant.notiID = 0;
            }
            String message = intent.getStringExtra("message");
            com.welvilor.interactive.skh.global.utility.Log.e("chat_Brodcast_mess",message);

            updateMessage(message);

        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // Only broadcasts with action "unique_name" reach the receiver, and only between onResume
        // and onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("unique_name"));
    }

    @Override
    public void onPause() {
        super.onPause();
        try{
            // onStop repeats this unregister; the catch absorbs an IllegalArgumentException from
            // either call.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        }catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try{
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        }catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
    }
    /*-- To get chat messages --*/
    private void GetChatMessage() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", user_id);
        params.put("friendId", friend_id);
        params.put("eventId",event_id);
        // The list is emptied before the request, but the adapter is only notified after a
        // successful parse.
        arrayList_chat_page.clear();
        showProgressDialog();
        ApiCalling.apiCall(ChatPageActivity.this, Url.GET_CHAT_MESSAGE, Request.Method.POST, token,params,
                new ApiCalling.VolleyNetworkCallback() {
                    @Override
                    public void onSuccess(int responseCode, String response, String url) {
                        dismissProgressDialog();
                        if (response != null) {
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                for (int i = 0; i < jsonArray.length();i++)
                                {
                                    ChatPageItem chatPageItem = new ChatPageItem();
                                    chatPageItem.setChat_id(jsonArray.getJSONObject(i).has("ID") ?
                                            jsonArray.getJSONObject(i).getString("ID"):"");
                                    chatPageItem.setSender_id(jsonArray.getJSONObject(i).has("sender") ?
                                            jsonArray.getJSONObject(i).getString("sender"):"");
                                    chatPageItem.setReceiver_id(jsonArray.getJSONObject(i).has("receiver") ?
                                            jsonArray.getJSONObject(i).getString("receiver"):"");

                                    String msg = jsonArray.getJSONObject(i).has("msg") ?
                                            jsonArray.getJSONObject(i).getString("msg"):"";
                                
                                    // UTF-8 is a charset every Java platform must support, so in
                                    // practice the catch never leaves this null. URLDecoder reads
                                    // both "%20" and "+" as a space.
                                    String decodedString = null;
                                    try {
                                        decodedString = URLDecoder.decode(msg, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    chatPageItem.setMessage(decodedString);

                                    /*-- If login user id is equal to sender id then message is of right side
                                    and if login user id is equal to reciever id then message is of left side --*/

                                    if (chatPageItem.getSender_id().equalsIgnoreCase(user_id))
                                    {
                                        chatPageItem.setLeft_right_chat(0);
                                    }
                                    else
                                    {
                                        chatPageItem.setLeft_right_chat(1);
                                    }

                                    chatPageItem.setCreated_at(jsonArray.getJSONObject(i).has("created_at") ?
                                            jsonArray.getJSONObject(i).getString("created_at"):"");

                                    String date_time = jsonArray.getJSONObject(i).has("created_at") ? jsonArray.getJSONObject(i).
                                            getString("created_at"):"";
                                    // Reduces the server timestamp "yyyy-MM-dd HH:mm:ss" to its
                                    // calendar day, so two messages of the same day compare equal
                                    // regardless of their times.
                                    cur_date = utility.formatDate("yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy", date_time);

                                    // When two messages share a day, the second gets "" and so
                                    // shows no header. Only the first of that day gets the label
                                    // from utility.getDay.
                                    chatPageItem.setDate(cur_date.equalsIgnoreCase(prev_date) ? "" : utility.getDay(cur_date));
                                    prev_date = cur_date;


                                    // The time is shown as "hh:mm a". Locales that print the
                                    // marker as "a.m." or "p.m." are mapped to "AM" and "PM".
                                    chatPageItem.setTime(utility.formatDate("yyyy-MM-dd HH:mm:ss", "hh:mm a", date_time).replace("a.m.","AM").replace("p.m.","PM"));

                                    arrayList_chat_page.add(chatPageItem);
                                }
                                recyclerViewAdapter.notifyDataSetChanged();
                                // Jumps to the newest message after the whole array has been
                                // added.
                                rv_chat.scrollToPosition(arrayList_chat_page.size() - 1);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(int responseCode, VolleyError volleyError) {
                        dismissProgressDialog();
                    }
                });

    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.ib_smiley:
                // If the keyboard is already open, the popup is shown at once in its space.
                // Otherwise the field is focused and the keyboard forced open, and
                // showAtBottomPending shows the popup once the keyboard appears. In both cases the
                // icon switches to a keyboard to signal the toggle.
                if (!popup.isShowing()) {

                    if (popup.isKeyBoardOpen()) {
                        popup.showAtBottom();
                        changeEmojiKeyboardIcon(ib_smiley, R.drawable.ic_action_keyboard);
                    } else {
                        et_message.setFocusableInTouchMode(true);
                        et_message.requestFocus();
                        popup.showAtBottomPending();
                        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(et_message, InputMethodManager.SHOW_FORCED);
                        changeEmojiKeyboardIcon(ib_smiley, R.drawable.ic_action_keyboard);
                    }
                }

                else {
                    // Dismissing fires the onDismiss listener, which restores the smiley icon.
                    popup.dismiss();
                }
                break;

            case R.id.ib_send:
                // Only an exactly empty field is refused; text of spaces alone is still sent.
                if (!et_message.getText().toString().equalsIgnoreCase(""))
                {
                    chat_text = et_message.getText().toString();
                    try {
                        // URLEncoder writes spaces as "+", so they are rewritten as "%20". For
                        // example, "hi there" becomes "hi+there" and then "hi%20there". A typed
                        // "+" is encoded as "%2B" and is not touched by the replace.
                        chat_text = URLEncoder.encode(chat_text, "UTF-8");
                        chat_text = chat_text.replace("+", "%20");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The field is cleared before the request returns; onError puts the text back.
                    et_message.setText("");
                    sendChatMessages();
                }
                else
                {

                    Toast.makeText(ChatPageActivity.this,"Please enter message",Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    private void sendChatMessages() {

        // Kept for this request's answer, as a second send may change chat_text first.
        final String sent_text = chat_text;
        Map<String, String> params = new HashMap<>();
        params.put("userId", user_id);
        params.put("friendId", friend_id);
        params.put("eventId",event_id);
        // The server receives the percent-encoded text, the same form it returns in "msg" and that
        // updateMessage decodes.
        params.put("msg",chat_text);
        com.welvilor.interactive.skh.global.utility.Log.e("params",params.toString());
        ApiCalling.apiCall(ChatPageActivity.this, Url.SEND_CHAT_MESSAGE, Request.Method.POST, token,params,
                new ApiCalling.VolleyNetworkCallback() {
                    @Override
                    public void onSuccess(int responseCode, String response, String url) {
                        // The response is one JSON object. errorType "success" appends the message
                        // locally, "error" shows the server's msg, and any other value does
                        // nothing.
                        if (response != null) {
                            try {
                                JSONObject jsonobject = new JSONObject(response);
                                String errorType = jsonobject.has("errorType") ?
                                        jsonobject.getString("errorType") : "";
                                String msg = jsonobject.has("msg") ?
                                        jsonobject.getString("msg") : "";

                                if (errorType.equalsIgnoreCase("success")) {

                                    // Uses the device clock in the same pattern the server's
                                    // created_at is parsed with, so the local echo gets a day
                                    // header and time like a loaded row.
                                    String currend_date_time = getCurrentTime();

                                    JSONObject json_obj = new JSONObject();
                                    // sent_text is still encoded, matching pushed and loaded
                                    // messages, so updateMessage can decode it the same way.
                                    json_obj.put("msg", sent_text);
                                    json_obj.put("receiver", friend_id); /*For chat page update we need this*/
                                    // With the logged-in user as sender, updateMessage places the
                                    // echo as a right row.
                                    json_obj.put("sender", user_id);/*For chat page update we need this*/
                                    json_obj.put("created_at", currend_date_time);/*For chat page update we need this*/
                                    updateMessage(json_obj.toString());
                                }
                                else if (errorType.equalsIgnoreCase("error"))
                                {
                                    // The server's msg is shown as given.
                                    Toast.makeText(ChatPageActivity.this, msg, Toast.LENGTH_LONG).show();
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(int responseCode, VolleyError volleyError) {
                        // The box was cleared on send, so the unsent text goes back in front of it.
                        et_message.getText().insert(0, Uri.decode(sent_text));
                        // Uri.decode reverses the percent-encoding, for example "hi%20there" back
                        // to "hi there", before the text is re-inserted.
                        Utility.showErrorToast(ChatPageActivity.this, volleyError);
                    }
                });

    }


    /*--- popup keyboard function ---*/
    public void setEmojiPopup(){
        // Set size to adjust height for soft keyboard
        popup.setSizeForSoftKeyboard();
        // On emoji clicked add to comment(et_message) EditText
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                // The emoji text is added at the end of the field, not at the cursor.
                et_message.append(emojicon.getEmoji());
            }
        });
        // On backspace clicked, emulate the KEYCODE_DEL key event
        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // Dispatching a KEYCODE_DEL key-down to the field removes one character before the
                // cursor, as the keyboard's backspace does.
                KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                et_message.dispatchKeyEvent(event);
            }
        });

        // To toggle between text keyboard and emoji keyboard keyboard(Popup)
        // If popup is not showing =>
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The icon goes back to the smiley on any dismissal, whether triggered by the
                // button or by the keyboard closing.
                changeEmojiKeyboardIcon(ib_smiley, R.drawable.smiley);
            }
        });

        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {
            @Override
            public void onKeyboardOpen(int keyBoardHeight) {
            }
            @Override
            public void onKeyboardClose() {
                // The popup occupies the keyboard's space, so it is closed together with the
                // keyboard.
                if(popup.isShowing())
                    popup.dismiss();
            }
        });

        // On emoji clicked, add it to edittext
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener()
        {

            @Override
            public void onEmojiconClicked(Emojicon emojicon)
            {
                // Same behaviour as the emoji listener set above.
                et_message.append(emojicon.getEmoji());
            }
        });

        // On backspace clicked, emulate the KEYCODE_DEL key event
        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View v)
            {
                // Same backspace emulation as the listener set above.
                KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                et_message.dispatchKeyEvent(event);
            }
        });

    } /*--- end popup emoji function ---*/

    /** Change emoji keyboard icon function*/
    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {

        iconToBeChanged.setImageResource(drawableResourceId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            Intent returnIntent = new Intent();
            // The result code 421 tells the caller that the screen was left through the toolbar
            // home button.
            setResult(RESULT_CODE, returnIntent);
            Log.e("RESULT","RESULT");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    public String getCurrentTime()
    {
        // Local time in the device's default time zone, formatted in the pattern used to parse
        // server timestamps.
        Calendar currentTime = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(("yyyy-MM-dd HH:mm:ss"));
        String current_date_time =  sdf.format(currentTime.getTime());
        Log.e("CURRENT TIME///",current_date_time);
    return current_date_time;
    }

    /**
     * Appends one message given as a JSON string with msg, sender, receiver and created_at, using
     * the same decoding, side choice and date handling as the history load but with no chat id. It
     * serves both pushes and the echo of a sent message. Invalid JSON is only printed and adds
     * nothing.
     */
    public void updateMessage(String message)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(message);
            ChatPageItem chatPageItem = new ChatPageItem();

            String msg = jsonObject.has("msg") ?
                    jsonObject.getString("msg"): "";

            // Decoding turns "%20" back into a space.
            String decodedString = null;
            try {
                 decodedString = URLDecoder.decode(msg, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            chatPageItem.setSender_id(jsonObject.has("sender") ?
                    jsonObject.getString("sender"):"");
            chatPageItem.setReceiver_id(jsonObject.has("receiver") ?
                    jsonObject.getString("receiver"):"");
            chatPageItem.setMessage(decodedString);

                                    /*-- If login user id is equal to sender id then message is of right side
                                    and if login user id is equal to reciever id then message is of left side --*/

            if (chatPageItem.getSender_id().equalsIgnoreCase(user_id))
            {
                chatPageItem.setLeft_right_chat(0);
            }
            else
            {
                chatPageItem.setLeft_right_chat(1);
            }

            chatPageItem.setCreated_at(jsonObject.has("created_at") ?
                    jsonObject.getString("created_at"):"");
            String date_time = jsonObject.has("created_at") ? jsonObject.getString("created_at"):"";
            // prev_date still holds the day of the last row in the list, so a message on that same
            // day gets no new header.
            cur_date = utility.formatDate("yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy", date_time);

            chatPageItem.setDate(cur_date.equalsIgnoreCase(prev_date) ? "" : utility.getDay(cur_date));
            prev_date = cur_date;


            chatPageItem.setTime(utility.formatDate("yyyy-MM-dd HH:mm:ss", "hh:mm a", date_time).replace("a.m.","AM").replace("p.m.","PM"));
            arrayList_chat_page.add(chatPageItem);
            // The whole list is redrawn, then the view scrolls to the newly added last row.
            recyclerViewAdapter.notifyDataSetChanged();
            rv_chat.scrollToPosition(arrayList_chat_page.size() - 1);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
