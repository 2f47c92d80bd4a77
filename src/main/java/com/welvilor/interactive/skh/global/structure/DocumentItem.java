/*
 * Parses a document category from JSON: its term id, its name and a Document for each
 * documentDetail element. The item can also be written to and rebuilt from a Parcel.
 */
package com.welvilor.interactive.skh.global.structure;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentItem implements Parcelable {

    public int term_id = 0;
    public String headerTitle = "";
    public ArrayList<Document> list = new ArrayList<>();

    public DocumentItem(@NonNull JSONObject jsonObject) {
        try {
            if (jsonObject.has("term_id"))
                term_id = jsonObject.getInt("term_id");

            if (jsonObject.has("name"))
                headerTitle = jsonObject.getString("name");

            if (jsonObject.has("documentDetail")) {
                JSONArray jsonArray = jsonObject.getJSONArray("documentDetail");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Document document = new Document(jsonArray.getJSONObject(i));
                    list.add(document);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads in the same order writeToParcel writes: int, then string. The list is not part of the
     * parcel, so an item rebuilt here has an empty list.
     */
    protected DocumentItem(Parcel in) {
        term_id = in.readInt();
        headerTitle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(term_id);
        dest.writeString(headerTitle);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR field; the system uses it to rebuild items
     * and arrays.
     */
    public static final Creator<DocumentItem> CREATOR = new Creator<DocumentItem>() {
        @Override
        public DocumentItem createFromParcel(Parcel in) {
            return new DocumentItem(in);
        }

        @Override
        public DocumentItem[] newArray(int size) {
            return new DocumentItem[size];
        }
    };
}
