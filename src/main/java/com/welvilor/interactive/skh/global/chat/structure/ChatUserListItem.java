/*
 * A plain mutable holder for one chat contact entry: five strings and an unread count, each read
 * and written through its own getter and setter, with no validation and no logic tying the fields
 * together.
 */
package com.welvilor.interactive.skh.global.chat.structure;

public class ChatUserListItem {
/**
 * These two fields have package access, so code in this package can read or assign them directly
 * without the setters; until set, every string field is null.
 */
String chat_user_last_message,chat_user_profile_pic;
    private String chat_user_id,chat_user_name,chat_user_last_interacted_time;
    /**
     * Starts at 0 until setUnread_count is called; the setter accepts any int, negatives included.
     */
    private int chat_user_unread_count;

    public String getChat_user_last_message() {
        return chat_user_last_message;
    }

    public void setChat_user_last_message(String chat_user_last_message) {
        this.chat_user_last_message = chat_user_last_message;
    }

    public String getChat_user_profile_pic() {
        return chat_user_profile_pic;
    }

    public void setChat_user_profile_pic(String chat_user_profile_pic) {
        this.chat_user_profile_pic = chat_user_profile_pic;
    }

    public String getChat_user_id() {
        return chat_user_id;
    }

    public void setChat_user_id(String chat_user_id) {
        this.chat_user_id = chat_user_id;
    }

    public String getChat_user_name() {
        return chat_user_name;
    }

    public void setChat_user_name(String chat_user_name) {
        this.chat_user_name = chat_user_name;
    }

    public int getChat_user_unread_count() {
        return chat_user_unread_count;
    }

    public void setChat_user_unread_count(int chat_user_unread_count) {
        this.chat_user_unread_count = chat_user_unread_count;
    }

    public String getChat_user_last_interacted_time() {
        return chat_user_last_interacted_time;
    }

    public void setChat_user_last_interacted_time(String chat_user_last_interacted_time) {
        this.chat_user_last_interacted_time = chat_user_last_interacted_time;
    }
}
