// Stands in for the OneSignal Android SDK 3.x: no registry here serves it, and its push side
// needs Google Play services, which are not here.
package com.onesignal;

/**
 * How a push was opened: a tap on the push itself, or one of its buttons (actionID).
 */
public class OSNotificationAction {

    public enum ActionType {
        Opened,
        ActionTaken
    }

    public ActionType type;
    public String actionID;
}
