package com.welvilor.interactive.skh.global.structure;

/**
 * One comment on a feed post, with its author's name and picture. The comment text stays
 * URL-encoded as the server sends it.
 */
public class CommentsItem {

    private String comment_id = "";
    private String user_id = "";
    private String comment = "";
    private String date = "";
    private String name = "";
    private String pic = "";

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
