// Stands in for the OneSignal Android SDK 3.x: no registry here serves it, and its push side
// needs Google Play services, which are not here.
package com.onesignal;

/**
 * What the user opened, and how.
 */
public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
