// Stands in for the OneSignal Android SDK 3.x: no registry here serves it, and its push side
// needs Google Play services, which are not here.
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that sees each push before it is shown; returning true from
 * onNotificationProcessing means the app displayed it itself.
 */
public abstract class NotificationExtenderService extends Service {

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
