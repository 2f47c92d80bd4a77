// Stands in for Fabric Crashlytics 2.x: no registry here serves it. It records the user the
// app names, sends nothing.
package com.crashlytics.android;

/**
 * The user that crash reports would be tagged with.
 */
public class Crashlytics {

    public static String userIdentifier;
    public static String userEmail;
    public static String userName;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static void setUserName(String name) {
        userName = name;
    }
}
