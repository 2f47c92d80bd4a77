/*
 * Parses one poll option from JSON and links it to its poll through parentId. Equality uses both
 * id and parentId, so options from different polls never match.
 */
package com.welvilor.interactive.skh.global.structure;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePollOption {
    public int id;
    public int parentId;
    public String option, image, number_of_votes, percentage_of_votes;
    public boolean isChecked = false;

    /**
     * A missing key becomes 0 or an empty string; a JSONException leaves the fields after it
     * unset.
     */
    public LivePollOption(JSONObject jsonObject, int parentId) {
        try {
            this.parentId = parentId;
            id = jsonObject.has("id") ? jsonObject.getInt("id") : 0;
            option = jsonObject.has("option") ? jsonObject.getString("option") : "";
            image = jsonObject.has("image") ? jsonObject.getString("image") : "";
            number_of_votes = jsonObject.has("number_of_votes") ? jsonObject.getString("number_of_votes") : "";
            percentage_of_votes = jsonObject.has("percentage_of_votes") ? jsonObject.getString("percentage_of_votes") : "";

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Example: "40" becomes "40 %", while "40%" is returned unchanged.
     */
    public String getPercentage_of_votes() {
        if(percentage_of_votes.contains("%"))
            return percentage_of_votes;
        else
            return percentage_of_votes + " %";
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof LivePollOption){
            LivePollOption option = (LivePollOption)obj;
            if(this.id == option.id && this.parentId == option.parentId){
                return true;
            }
        }

        return false;
    }
}
