/*
 * Holds a study link's id, title and URL as Gson reads them. Its class and subject ids are also
 * parsed but can be overwritten afterwards.
 */
package com.misato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StudyLink {

    @SerializedName("Id")
    @Expose
    private int id;

    @SerializedName("Title")
    @Expose
    private String title;

    @SerializedName("Url")
    @Expose
    private String url;

    @SerializedName("ClassId")
    @Expose
    private int classId;

    @SerializedName("SubjectId")
    @Expose
    private int subjectId;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getClassId() {
        return classId;
    }

    /**
     * Replaces the value read from ClassId; setSubjectId does the same for SubjectId.
     */
    public void setClassId(int classId) {
        this.classId = classId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }
}
