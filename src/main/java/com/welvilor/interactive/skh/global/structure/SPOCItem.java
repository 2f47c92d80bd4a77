/*
 * Parses a contact person from JSON and derives the hasSpoke and isAssigned flags from userrole.
 */
package com.welvilor.interactive.skh.global.structure;

import org.json.JSONException;
import org.json.JSONObject;

public class SPOCItem {

    public int id = 0;
    public String name = "";
    public String email = "";
    public String mobile;
    public String profile_img;
    public String allow_chat;
    public String userrole;
    /**
     * Kept true for every role except an unassigned spoke_person.
     */
    public boolean isAssigned = true;
    public boolean hasSpoke = false;

    public SPOCItem(JSONObject jsonObject) {
        try {
            // Missing keys give 0 or an empty string. If a value fails to parse, the fields after
            // it keep their initial values and the role step is skipped.
            id = jsonObject.has("id") ? jsonObject.getInt("id") : 0;
            name = jsonObject.has("name") ? jsonObject.getString("name") : "";
            email = jsonObject.has("email") ? jsonObject.getString("email") : "";
            mobile = jsonObject.has("mobile") ? jsonObject.getString("mobile") : "";
            profile_img = jsonObject.has("profile_img") ? jsonObject.getString("profile_img") : "";
            allow_chat = jsonObject.has("allow_chat") ? jsonObject.getString("allow_chat") : "";
            userrole = jsonObject.has("userrole") ? jsonObject.getString("userrole") : "";

            // Case-insensitive, so "Spoke_Person" also matches. A spoke_person with id 0 is
            // unassigned, and an attendee gets hasSpoke true.
            if (userrole.equalsIgnoreCase("spoke_person")) {
                hasSpoke = false;
                if (id == 0) {
                    isAssigned = false;
                }
            } else if (userrole.equalsIgnoreCase("attendee")) {
                hasSpoke = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
