/*
 * Parses a live poll from JSON: its id, texts, participant count, deadline and whether the user
 * has voted, plus a LivePollOption for each options element, each tagged with this poll's id.
 * resetSelections clears every option's isChecked flag.
 */
package com.welvilor.interactive.skh.global.structure;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivePollItem {

    public ArrayList<LivePollOption> pollOptionsList = new ArrayList<>();
    public int id;
    public boolean hasPolled = false;
    public String title, content, participants, validTill;
    public String pollStatus = "";

    public LivePollItem(JSONObject jsonObject) {
        try {
            // id is read first because each option built below copies it as parentId.
            id = jsonObject.has("id") ? jsonObject.getInt("id") : 0;
            title = jsonObject.has("title") ? jsonObject.getString("title") : "";
            content = jsonObject.has("content") ? jsonObject.getString("content") : "";
            participants = jsonObject.has("participants") ? jsonObject.getString("participants") : "";
            validTill = jsonObject.has("valid_till") ? jsonObject.getString("valid_till") : "";

            // Only the exact string "1" counts as voted; "0", "true" or "yes" do not.
            if (jsonObject.has("polled"))
                hasPolled = jsonObject.getString("polled").equals("1") ? true : false;

            if (jsonObject.has("pollStatus")) {
                String status = jsonObject.getString("pollStatus");
                if(status != null){
                    // Can only set hasPolled, never clear it, so either source can mark the poll
                    // as voted. Example: polled "0" with pollStatus "Already Polled" gives true.
                    if(status.toLowerCase().equals("polled") || status.toLowerCase().equals("already polled")){
                        hasPolled = true;
                    }
                }

            }

            if (jsonObject.has("options")) {
                JSONArray jsonArray = jsonObject.getJSONArray("options");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    LivePollOption pollOption = new LivePollOption(jsonObj, id);
                    pollOptionsList.add(pollOption);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void resetSelections(){
        Iterator<LivePollOption> iterator = pollOptionsList.iterator();
        while (iterator.hasNext()) {
            iterator.next().isChecked = false;
        }
    }
}
