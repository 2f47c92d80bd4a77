// Stands in for the OneSignal Android SDK 3.x: no registry here serves it, and its push side
// needs Google Play services, which are not here.
package com.onesignal;

import org.json.JSONObject;

/**
 * The content of a push; additionalData holds the sender's custom keys.
 */
public class OSNotificationPayload {
    public JSONObject additionalData;
}
