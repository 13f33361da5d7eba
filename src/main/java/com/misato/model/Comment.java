/*
 * Holds one comment as Gson reads it, with its author nested as a CommentUser.
 */
package com.misato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A top-level comment. Its replies (JSON key "Reply") are kept as raw JSON text in reply.
 */
public class Comment {

    @SerializedName("CommentId")
    @Expose
    private String id;

    @SerializedName("CommentText")
    @Expose
    private String text;

    @SerializedName("CommentDate")
    @Expose
    private String date;

    @SerializedName("UserDetails")
    @Expose
    private CommentUser user;

    /**
     * Has no Gson annotations, so Gson does not fill it from the "Reply" key. setReply is how it
     * gets its text.
     */
    private String reply;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }

    /**
     * Lets callers replace the date text read from CommentDate.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public CommentUser getUser() {
        return user;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }
}
