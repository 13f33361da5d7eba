/*
 * Holds one notification as Gson reads it, with its payload nested as NotificationData. read is
 * the only field with a setter, so it is the only one that can change after parsing.
 */
package com.misato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationItem {

    @SerializedName("Id")
    @Expose
    private int id;

    @SerializedName("IsRead")
    @Expose
    private boolean read;

    @SerializedName("Title")
    @Expose
    private String title;

    @SerializedName("Message")
    @Expose
    private String message;

    @SerializedName("CreatedDate")
    @Expose
    private String createdDate;

    /**
     * Null when the JSON has no Data key, so getData can return null.
     */
    @SerializedName("Data")
    @Expose
    private NotificationData data;

    public int getId() {
        return id;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Marks this local copy as read without parsing again. Nothing in this class passes the change
     * on.
     */
    public void setRead(boolean read) {
        this.read = read;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public NotificationData getData() {
        return data;
    }
}
