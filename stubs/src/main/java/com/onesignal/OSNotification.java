// Stands in for the OneSignal Android SDK 3.x: no registry here serves it, and its push side
// needs Google Play services, which are not here.
package com.onesignal;

/**
 * One push as it reached the device.
 */
public class OSNotification {
    public OSNotificationPayload payload;
    public boolean isAppInFocus;
    public boolean shown;
    public int androidNotificationId;
}
