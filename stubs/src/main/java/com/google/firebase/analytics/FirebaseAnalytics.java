// Stands in for Firebase Analytics: no registry here serves a version that still has
// setCurrentScreen, and it needs Google Play services, which are not here. It records, sends nothing.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * Keeps the last screen it was told about.
 */
public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public String currentScreenName;
    public String currentScreenClass;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Without a class override the screen class is the activity's.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreenName = screenName;
        currentScreenClass = screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName();
    }
}
