/*
 * Runs when the user opens a push notification and decides, through shared static fields in
 * Constant, whether the app should act on its data later. It depends on Constant.isAppInFocus
 * having been set when the notification arrived.
 */
package com.welvilor.interactive.skh.global.push_notification;

import android.content.Context;
import android.util.Log;

import com.welvilor.interactive.skh.global.utility.Constant;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {


    // This fires when a notification is opened by tapping on it.
    Context mContext;

    public NotificationOpenedHandler(Context context) {
        mContext = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;

        // With no extra data, the Constant fields are left untouched.
        if (data != null) {
            String customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.e("OneSignalExample", "customkey set with value: " + customKey);

            // A payload is queued only if it arrived while the app was in the background:
            // NOTIFICATION becomes true and the payload is kept in jsonObject_Notification.
            if(!Constant.isAppInFocus){
                Log.e("GC isAppInFocus","FALSE");
                Constant.NOTIFICATION = true;
                Constant.jsonObject_Notification = data;
            }else{
                Log.e("GC isAppInFocus","TRUE");
                Constant.NOTIFICATION = false;
            }


            // Runs after the focus check, so a social payload is queued even when it arrived in
            // the foreground. A payload without a type key throws here, and the focus-based result
            // stands.
            try {
                String type = data.getString("type");
                if (type.equalsIgnoreCase("social")) {
                    Constant.NOTIFICATION = true;
                    Constant.jsonObject_Notification = data;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (actionType == OSNotificationAction.ActionType.ActionTaken)
            Log.e("OneSignalExample", "Button pressed with id: " + result.action.actionID);
    }
}
