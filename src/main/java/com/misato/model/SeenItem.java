/*
 * Holds one row as Gson reads it, plus two flags, notice and attendee. The flags are not in the
 * JSON and are set by the caller.
 */
package com.misato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of the video seen, notice seen or schedule attendee lists.
 */
public class SeenItem {

    /**
     * The row number as the server sends it, or 0 when the key is absent.
     */
    @SerializedName("RowNumber")
    @Expose
    private int rowNumber;

    @SerializedName("Name")
    @Expose
    private String name;

    @SerializedName("ClassName")
    @Expose
    private String className;

    @SerializedName("PhotoPath")
    @Expose
    private String photoPath;

    @SerializedName("SeenDate")
    @Expose
    private String seenDate;

    /**
     * Neither flag is parsed, so both start false until their setters are called.
     */
    private boolean notice;
    private boolean attendee;

    public int getRowNumber() {
        return rowNumber;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Returns the raw PhotoPath value; no URL is built here.
     */
    public String getPhotoPath() {
        return photoPath;
    }

    public String getSeenDate() {
        return seenDate;
    }

    public void setNotice(boolean notice) {
        this.notice = notice;
    }

    public boolean isAttendee() {
        return attendee;
    }

    public void setAttendee(boolean attendee) {
        this.attendee = attendee;
    }
}
