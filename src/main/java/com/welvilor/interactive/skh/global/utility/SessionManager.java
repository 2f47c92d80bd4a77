/*
 * Persists the logged-in user's profile and event settings in two private SharedPreferences files:
 * one for user details, the login flag and spoc data, one for event id, chat flags and event type.
 * Each file has one long-lived editor that its setters write through. Login and event setters
 * commit synchronously, while the profile update and spoc setters use apply. Getters read straight
 * from the files and wrap single values in one-entry maps keyed by the same constants. logoutUser
 * clears only the user file, so event values survive a logout.
 */
package com.welvilor.interactive.skh.global.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

// Class for storing user data in shared preferences
public class SessionManager {
    /**
     * User-details file and its editor.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor_userDetails;

    /**
     * Event file and its editor.
     */
    private SharedPreferences pref_event;
    private SharedPreferences.Editor editor_eventDetails;

    private int PRIVATE_Mode = Context.MODE_PRIVATE;
    /**
     * Public so callers can read values out of the maps the getters return.
     */
    public static final String KEY_USER_id = "id";
    public static final String KEY_USER_first_name = "name";
    public static final String KEY_USER_last_name = "last";
    public static final String KEY_USER_mobile = "mobile";
    public static final String KEY_USER_email = "email";
    public static final String KEY_USER_profile_pic = "pic";
    public static final String KEY_USER_user_pass = "password";
    public static final String KEY_USER_display_name = "display_name";
    public static final String KEY_USER_role = "role";
    public static final String KEY_USER_designation = "designation";
    public static final String KEY_USER_company = "company";
    public static final String KEY_AUTH_TOKEN = "authToken";
    public static final String KEY_USER_event_id = "event_id";
    public static final String KEY_USER_chat = "chat";
    public static final String KEY_attendees_chat = "attendees_chat";
    public static final String KEY_USER_event_type = "event_type";

    public static String KEY_SPOC_DETAILS = "spocDetails";
    public static String KEY_HAS_SPOC = "hasSpoc";

    private static final String PREF_NAME = "MFox";
    private static final String PREF_NAME_EVENT = "MFox_Event";
    /**
     * Not included in getDetails; read only through isLoggedIn.
     */
    private static final String IS_LOGIN = "IsLoggedIn";

    // Constructor
    public SessionManager(Context context) {

        // A null context throws inside here and is caught, leaving all four fields null, so every
        // later call would fail.
        try {
            pref = context.getSharedPreferences(PREF_NAME, PRIVATE_Mode);
            editor_userDetails = pref.edit();

            pref_event = context.getSharedPreferences(PREF_NAME_EVENT, PRIVATE_Mode);
            editor_eventDetails = pref_event.edit();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * All fields and the login flag go out in one commit; passing null for a string removes that
     * key rather than storing null.
     */
    public void createLoginSession(String authToken, String id, String firstName, String lastName,
            String emailAddress, String contactNumber, String profilePic, String pass,
            String displayName, String role, String company, String designation) {
        editor_userDetails.putBoolean(IS_LOGIN, true);
        editor_userDetails.putString(KEY_AUTH_TOKEN, authToken);
        editor_userDetails.putString(KEY_USER_email, emailAddress);
        editor_userDetails.putString(KEY_USER_first_name, firstName);
        editor_userDetails.putString(KEY_USER_last_name, lastName);
        editor_userDetails.putString(KEY_USER_mobile, contactNumber);
        editor_userDetails.putString(KEY_USER_profile_pic, profilePic);
        editor_userDetails.putString(KEY_USER_id, id);
        // The password is not kept; one stored by an older login is dropped.
        editor_userDetails.remove(KEY_USER_user_pass);
        editor_userDetails.putString(KEY_USER_display_name, displayName);
        editor_userDetails.putString(KEY_USER_role, role);
        editor_userDetails.putString(KEY_USER_company, company);
        editor_userDetails.putString(KEY_USER_designation, designation);
        // commit changes
        editor_userDetails.commit();
    }

    public void eventId(String eventId) {
        editor_eventDetails.putString(KEY_USER_event_id, eventId);

        // commit changes
        editor_eventDetails.commit();
    }

    public void eventChat(String chat) {
        editor_eventDetails.putString(KEY_USER_chat, chat);
        // commit changes
        editor_eventDetails.commit();
    }

    public void attendeesChat(String chat) {
        editor_eventDetails.putString(KEY_attendees_chat, chat);
        // commit changes
        editor_eventDetails.commit();
    }

    public void eventType(String eventType) {
        editor_eventDetails.putString(KEY_USER_event_type, eventType);
        // commit changes
        editor_eventDetails.commit();
    }

    /**
     * Refreshes only the editable profile fields; token, id, email and the login flag stay as they
     * were.
     */
    public void createUserUpdatedData(String firstName, String lastName, String contactNumber,
            String profilePic, String displayName, String role, String company,
            String designation) {
        editor_userDetails.putString(KEY_USER_first_name, firstName);
        editor_userDetails.putString(KEY_USER_last_name, lastName);
        editor_userDetails.putString(KEY_USER_mobile, contactNumber);
        editor_userDetails.putString(KEY_USER_profile_pic, profilePic);
        editor_userDetails.putString(KEY_USER_display_name, displayName);
        editor_userDetails.putString(KEY_USER_role, role);
        editor_userDetails.putString(KEY_USER_company, company);
        editor_userDetails.putString(KEY_USER_designation, designation);
        editor_userDetails.apply();
    }

    /**
     * A null Boolean fails on unboxing.
     */
    public void putHasSpoc(Boolean hasSpoc) {
        editor_userDetails.putBoolean(KEY_HAS_SPOC, hasSpoc);
        editor_userDetails.apply();
    }

    public void putSpoc(String spocDetails) {
        editor_userDetails.putString(KEY_SPOC_DETAILS, spocDetails);
        editor_userDetails.apply();
    }

    /**
     * Reads only the user file; any key never written comes back null. The password entry reads
     * null after createLoginSession, which removes it.
     */
    public HashMap<String, String> getDetails() {
        HashMap<String, String> user = new HashMap<String, String>();

        user.put(KEY_AUTH_TOKEN, pref.getString(KEY_AUTH_TOKEN, null));
        user.put(KEY_USER_email, pref.getString(KEY_USER_email, null));
        user.put(KEY_USER_first_name, pref.getString(KEY_USER_first_name, null));
        user.put(KEY_USER_last_name, pref.getString(KEY_USER_last_name, null));
        user.put(KEY_USER_mobile, pref.getString(KEY_USER_mobile, null));
        user.put(KEY_USER_profile_pic, pref.getString(KEY_USER_profile_pic, null));
        user.put(KEY_USER_id, pref.getString(KEY_USER_id, null));
        user.put(KEY_USER_user_pass, pref.getString(KEY_USER_user_pass, null));
        user.put(KEY_USER_display_name, pref.getString(KEY_USER_display_name, null));
        user.put(KEY_USER_role, pref.getString(KEY_USER_role, null));
        user.put(KEY_USER_designation, pref.getString(KEY_USER_designation, null));
        user.put(KEY_USER_company, pref.getString(KEY_USER_company, null));
        // return user
        return user;
    }

    public HashMap<String, String> getEventId() {
        HashMap<String, String> eventId = new HashMap<String, String>();

        eventId.put(KEY_USER_event_id, pref_event.getString(KEY_USER_event_id, null));

        return eventId;
    }

    public HashMap<String, String> getEventChat() {
        HashMap<String, String> chat = new HashMap<String, String>();

        chat.put(KEY_USER_chat, pref_event.getString(KEY_USER_chat, null));

        return chat;
    }

    public HashMap<String, String> getEventType() {
        HashMap<String, String> eventType = new HashMap<String, String>();

        eventType.put(KEY_USER_event_type, pref_event.getString(KEY_USER_event_type, null));

        return eventType;
    }

    /**
     * True only when the stored type equals "multiple" ignoring case, for example "MULTIPLE"; a
     * missing value gives false.
     */
    public boolean isMultipleEvent(){
        String eventType = pref_event.getString(KEY_USER_event_type, null);
        return (eventType != null && eventType.equalsIgnoreCase("multiple"));
    }

    public HashMap<String, String> getAttendeesChat() {
        HashMap<String, String> chat = new HashMap<String, String>();

        chat.put(KEY_attendees_chat, pref_event.getString(KEY_attendees_chat, null));

        return chat;
    }

    /**
     * False until putHasSpoc runs, and again after logout.
     */
    public boolean hasSpoc() {
        return pref.getBoolean(KEY_HAS_SPOC, false);
    }

    /**
     * Defaults to an empty string, not null.
     */
    public String getSpoc() {
        return pref.getString(KEY_SPOC_DETAILS, "");
    }

    /**
     * getEventChat always returns a map holding the key, so the result depends only on whether the
     * value equals "enable" ignoring case; a missing value gives false.
     */
    public boolean isChatEnabled() {
        return (getEventChat() != null && getEventChat().containsKey(KEY_USER_chat)
                && ("enable".equalsIgnoreCase(getEventChat().get(KEY_USER_chat))));
    }

    // Clear session details
    public void logoutUser() {
        // Clearing all data from Shared Preferences
        editor_userDetails.clear();
        // The clear also drops the spoc values and the login flag; the event file is untouched.
        editor_userDetails.commit();
    }

    // Get Login State
    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

}
