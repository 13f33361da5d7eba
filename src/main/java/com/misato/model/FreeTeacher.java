package com.misato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FreeTeacher {

    @SerializedName("TeacherId")
    @Expose
    private int teacherId;

    @SerializedName("TeacherName")
    @Expose
    private String teacherName;

    @SerializedName("SubjectName")
    @Expose
    private String subjectName;

    public int getTeacherId() {
        return teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getSubjectName() {
        return subjectName;
    }
}
