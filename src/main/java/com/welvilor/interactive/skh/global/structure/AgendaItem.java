/*
 * Parses an event agenda from JSON into a tree: the item holds Agenda entries, each with a date
 * and a list of Time entries, and a Time may hold a Locationmap. Each constructor fills only the
 * keys that are present, keeping the defaults otherwise, and builds its children by passing each
 * nested JSON object down. A JSONException in any constructor is printed and ends that
 * constructor's parsing; fields and list entries set before it are kept.
 */
package com.welvilor.interactive.skh.global.structure;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaItem implements Serializable {

    public int id = 0;
    public String title = "";
    public String content = "";
    public String img = "";
    public int event = 0;
    public boolean document = false;
    public ArrayList<Agenda> listAgenda = new ArrayList<>();

    /**
     * Example: {"id":5,"agenda":[{"time":[{"title":"Talk"}]}]} gives id 5 and one Agenda with an
     * empty date and one Time whose locationmap is null.
     */
    public AgendaItem(JSONObject jsonObject) {
        try {
            if (jsonObject.has("id"))
                id = jsonObject.getInt("id");

            if (jsonObject.has("event"))
                event = jsonObject.getInt("event");

            if (jsonObject.has("title"))
                title = jsonObject.getString("title");

            if (jsonObject.has("content"))
                content = jsonObject.getString("content");

            if (jsonObject.has("img"))
                img = jsonObject.getString("img");

            if (jsonObject.has("document"))
                document = jsonObject.getBoolean("document");

            // An element that is not an object throws and ends the loop; earlier elements stay in
            // listAgenda.
            if (jsonObject.has("agenda")) {
                JSONArray jsonArray = jsonObject.getJSONArray("agenda");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Agenda agenda = new Agenda(jsonArray.getJSONObject(i));
                    listAgenda.add(agenda);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner, not static: each instance holds a reference to its enclosing AgendaItem, so it must
     * be built inside one or with outer.new Agenda(...). Java serialization writes the enclosing
     * item too.
     */
    public class Agenda implements Serializable {
        public String date = "";
        public ArrayList<Time> listTime = new ArrayList<>();

        public Agenda(JSONObject jsonObject) {
            try {
                if (jsonObject.has("date"))
                    date = jsonObject.getString("date");

                if (jsonObject.has("time")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("time");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Time time = new Time(jsonArray.getJSONObject(i));
                        listTime.add(time);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class Time implements Serializable {
        public String title = "";
        public String description = "";
        public String speakers = "";
        public String img = "";
        public String venue = "";
        public String coordinator_details = "";
        /**
         * Stays null when the JSON has no locationmap key, so callers must check it before use.
         */
        public Locationmap locationmap = null;

        public Time(JSONObject jsonObject) {
            try {
                if (jsonObject.has("title"))
                    title = jsonObject.getString("title");

                if (jsonObject.has("description"))
                    description = jsonObject.getString("description");

                if (jsonObject.has("speakers"))
                    speakers = jsonObject.getString("speakers");

                // This level reads the key "image" into img, while AgendaItem reads "img".
                if (jsonObject.has("image"))
                    img = jsonObject.getString("image");

                if (jsonObject.has("venue"))
                    venue = jsonObject.getString("venue");

                if (jsonObject.has("coordinator_details"))
                    coordinator_details = jsonObject.getString("coordinator_details");

                if (jsonObject.has("locationmap"))
                    locationmap = new Locationmap(jsonObject.getJSONObject("locationmap"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class Locationmap implements Serializable {
        public String address = "";
        public String lat = "";
        public String lng = "";

        public Locationmap(JSONObject jsonObject) {
            try {
                if (jsonObject.has("address"))
                    address = jsonObject.getString("address");

                // lat and lng are kept as strings; Android's getString turns a number such as 12.5
                // into "12.5".
                if (jsonObject.has("lat"))
                    lat = jsonObject.getString("lat");

                if (jsonObject.has("lng"))
                    lng = jsonObject.getString("lng");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
