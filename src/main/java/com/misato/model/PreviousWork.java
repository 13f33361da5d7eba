/*
 * Holds one work item as Gson reads it, including its attachments, solution file and study link.
 * Many getters are second names for one field. getType returns workType, and getTestDate and
 * getDate both return dueDate. getTestCreatedDate and getSelectedDate return createdDate, and
 * isWorkSubmitted and isSolution return the two flags. getAttachment and getFile return
 * solutionFile, getImages returns attachments and isEnableComment returns commentEnabled. Only
 * previous is set after parsing, through setPrevious.
 */
package com.misato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PreviousWork {

    @SerializedName("WorkId")
    @Expose
    private int workId;

    @SerializedName("Title")
    @Expose
    private String title;

    @SerializedName("Description")
    @Expose
    private String description;

    @SerializedName("Subject")
    @Expose
    private String subject;

    @SerializedName("Teacher")
    @Expose
    private String teacher;

    /**
     * teacherId and classId are strings here, unlike the int ids of the same keys in
     * TimeTableEntry.
     */
    @SerializedName("TeacherId")
    @Expose
    private String teacherId;

    @SerializedName("ClassName")
    @Expose
    private String className;

    @SerializedName("ClassId")
    @Expose
    private String classId;

    @SerializedName("WorkType")
    @Expose
    private String workType;

    @SerializedName("WorkDueDate")
    @Expose
    private String dueDate;

    @SerializedName("CreatedDate")
    @Expose
    private String createdDate;

    /**
     * An int code as the server sends it; it stays 0 when the key is absent.
     */
    @SerializedName("ApprovalStatus")
    @Expose
    private int approvalStatus;

    @SerializedName("IsSubmitted")
    @Expose
    private boolean submitted;

    @SerializedName("IsSolution")
    @Expose
    private boolean solution;

    @SerializedName("SolutionFile")
    @Expose
    private String solutionFile;

    @SerializedName("Attachments")
    @Expose
    private ArrayList<Attachment> attachments;

    @SerializedName("IsCommentEnabled")
    @Expose
    private boolean commentEnabled;

    @SerializedName("StudyLink")
    @Expose
    private String link;

    /**
     * Has no Gson annotations, so it starts false and changes only through setPrevious.
     */
    private boolean previous;

    public int getWorkId() {
        return workId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSubject() {
        return subject;
    }

    public String getTeacher() {
        return teacher;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getClassName() {
        return className;
    }

    public String getClassId() {
        return classId;
    }

    public String getWorkType() {
        return workType;
    }

    public String getType() {
        return getWorkType();
    }

    public String getDueDate() {
        return dueDate;
    }

    /**
     * The due date doubles as the test date: getTestDate and getDate both return the WorkDueDate
     * value.
     */
    public String getTestDate() {
        return getDueDate();
    }

    public String getDate() {
        return getDueDate();
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getTestCreatedDate() {
        return getCreatedDate();
    }

    /**
     * Returns the CreatedDate value, not a date chosen on the phone.
     */
    public String getSelectedDate() {
        return getCreatedDate();
    }

    public int getApprovalStatus() {
        return approvalStatus;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public boolean isWorkSubmitted() {
        return isSubmitted();
    }

    public boolean hasSolution() {
        return solution;
    }

    public boolean isSolution() {
        return hasSolution();
    }

    public String getSolutionFile() {
        return solutionFile;
    }

    /**
     * Returns the SolutionFile text, not an entry from the attachments list.
     */
    public String getAttachment() {
        return getSolutionFile();
    }

    public String getFile() {
        return getSolutionFile();
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * Same list object as getAttachments; null when the JSON has no Attachments key.
     */
    public ArrayList<Attachment> getImages() {
        return getAttachments();
    }

    public boolean isCommentEnabled() {
        return commentEnabled;
    }

    public boolean isEnableComment() {
        return isCommentEnabled();
    }

    public String getLink() {
        return link;
    }

    public void setPrevious(boolean previous) {
        this.previous = previous;
    }
}
