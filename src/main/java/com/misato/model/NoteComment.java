/*
 * Holds one note comment as Gson reads it, plus a viewType that is not read from JSON and must be
 * set by the caller.
 */
package com.misato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NoteComment {

    /**
     * The parent's id is kept as a string, as the ParentNoteCommentId key supplies it.
     */
    @SerializedName("ParentNoteCommentId")
    @Expose
    private String parentNoteCommentId;

    @SerializedName("Comment")
    @Expose
    private String comment;

    @SerializedName("CreatedByName")
    @Expose
    private String createdByName;

    @SerializedName("CreatedDate")
    @Expose
    private String createdDate;

    // 1 = written by the current user, 2 = written by someone else
    private int viewType;

    public String getParentNoteCommentId() {
        return parentNoteCommentId;
    }

    public String getComment() {
        return comment;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * viewType is not filled from JSON, so it stays 0 (neither 1 nor 2) until this is called.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
