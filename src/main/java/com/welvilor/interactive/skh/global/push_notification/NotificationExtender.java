/*
 * Runs while OneSignal processes an incoming push. It logs the payload's extra data and its type,
 * and records whether the app was in focus in the shared Constant.isAppInFocus flag, which the
 * opened handler reads later.
 */
package com.welvilor.interactive.skh.global.push_notification;

import com.welvilor.interactive.skh.global.utility.Constant;
import com.welvilor.interactive.skh.global.utility.Log;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationExtender extends NotificationExtenderService {

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        // Read properties from result.
        JSONObject data = receivedResult.payload.additionalData;
        if (data != null) {
            Log.e("NotificationExtender_data", data.toString());

            String customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.e("OneSignalExample", "customkey set with value: " + customKey);

            try {
                Log.e("NotificationExtender_type", data.getString("type"));
                // Reached only when the payload has a type key, because getString throws first;
                // otherwise the flag keeps its previous value.
                Constant.isAppInFocus = receivedResult.isAppInFocus;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Returning false leaves display to OneSignal, so the notification is still shown.
        return false;
    }
}
