/*
 * Reads the type of each arriving push payload and records the app's focus state in Constant,
 * where the opened handler reads it later. For chat payloads it also stores the Android
 * notification id and passes the nested message object to updateMyActivity.
 */
package com.welvilor.interactive.skh.global.push_notification;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.welvilor.interactive.skh.global.utility.Constant;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles chat notifications as they arrive by forwarding the message to open chat screens through
 * broadcasts that stay inside the app.
 */
public class NotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

    // This fires when a notification is received.
    Context mContext;

    public NotificationReceivedHandler(Context context) {
        mContext = context;
    }

    @Override
    public void notificationReceived(OSNotification notification) {
        JSONObject data = notification.payload.additionalData;

        if (data != null) {
            String customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.i("OneSignalExample", "customkey set with value: " + customKey);

            try {
                String type = data.getString("type");
                Log.e("Rec isAppInFocus", "" + notification.isAppInFocus);
                Log.e("Rec shown", "" + notification.shown);
                Log.e("TYPE", type);
                // Set only after type has been read, so a payload without a type key leaves the
                // shared focus flag unchanged.
                Constant.isAppInFocus = notification.isAppInFocus;

                if (type.equalsIgnoreCase("chat")) {
                    Log.e("TYPE CHAT", "TYPE CHAT");
                    // Stored before the message is read, so a chat payload without a message
                    // object still updates notiID but sends no broadcast.
                    Constant.notiID = notification.androidNotificationId;
                    updateMyActivity(mContext.getApplicationContext(), data.getJSONObject("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the same message under two actions, "unique_name" and "chat_list". A receiver gets it
     * only if it is registered with LocalBroadcastManager for that exact action string, and
     * delivery stays within this process.
     */
    static void updateMyActivity(Context context, JSONObject message) {
        Log.e("updateMyActivity", "updateMyActivity");
        //for one on one chat
        Intent intent = new Intent("unique_name");

        // The JSON is serialized to a plain String, which the receiver must parse back.
        intent.putExtra("message", message.toString());

        //send broadcast
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        // for chat list screen
        Intent intent1 = new Intent("chat_list");

        intent1.putExtra("message", message.toString());

        //send broadcast
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
    }


}
