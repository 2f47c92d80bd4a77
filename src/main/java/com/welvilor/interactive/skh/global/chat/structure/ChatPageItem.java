package com.welvilor.interactive.skh.global.chat.structure;

/**
 * One chat message. left_right_chat is the view type: 0 for the user's own message (right),
 * 1 for a received one (left). date is the day label shown above the message, "" when the
 * day is the same as the previous message's.
 */
public class ChatPageItem {

    private String chat_id = "";
    private String sender_id = "";
    private String receiver_id = "";
    private String message = "";
    private int left_right_chat;
    private String created_at = "";
    private String date = "";
    private String time = "";

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public void setReceiver_id(String receiver_id) {
        this.receiver_id = receiver_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getLeft_right_chat() {
        return left_right_chat;
    }

    public void setLeft_right_chat(int left_right_chat) {
        this.left_right_chat = left_right_chat;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
