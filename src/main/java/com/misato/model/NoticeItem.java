/*
 * Holds one notice as Gson reads it, with its attachments and recipients. Several getters return
 * an existing field under a second name. getWorkId, getImages and isEnableComment use the same
 * names PreviousWork uses. getEntityFor returns noticeFor, getStartDate returns date and
 * getEndDate returns selectedDate.
 */
package com.misato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NoticeItem {

    @SerializedName("NoticeId")
    @Expose
    private int id;

    @SerializedName("Title")
    @Expose
    private String title;

    @SerializedName("Description")
    @Expose
    private String description;

    @SerializedName("NoticeType")
    @Expose
    private String noticeType;

    @SerializedName("NoticeFor")
    @Expose
    private String noticeFor;

    @SerializedName("NoticeDate")
    @Expose
    private String date;

    /**
     * The NoticeCreationDate value is stored as selectedDate and is also what getEndDate returns.
     */
    @SerializedName("NoticeCreationDate")
    @Expose
    private String selectedDate;

    @SerializedName("IsCommentEnabled")
    @Expose
    private boolean commentEnabled;

    /**
     * Stays null, not empty, when the JSON has no Attachments key; recipients behaves the same
     * way.
     */
    @SerializedName("Attachments")
    @Expose
    private ArrayList<Attachment> attachments;

    @SerializedName("Recipients")
    @Expose
    private ArrayList<Recipient> recipients;

    public int getId() {
        return id;
    }

    public int getWorkId() {
        return getId();
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getNoticeType() {
        return noticeType;
    }

    public String getNoticeFor() {
        return noticeFor;
    }

    public String getEntityFor() {
        return getNoticeFor();
    }

    public String getDate() {
        return date;
    }

    /**
     * The start date is the NoticeDate value; there is no separate start field.
     */
    public String getStartDate() {
        return getDate();
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    /**
     * The end date is the NoticeCreationDate value held in selectedDate.
     */
    public String getEndDate() {
        return getSelectedDate();
    }

    public boolean isCommentEnabled() {
        return commentEnabled;
    }

    public boolean isEnableComment() {
        return isCommentEnabled();
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * Returns the same list object as getAttachments, so a change made through either getter is
     * seen by both.
     */
    public ArrayList<Attachment> getImages() {
        return getAttachments();
    }

    public ArrayList<Recipient> getRecipients() {
        return recipients;
    }
}
