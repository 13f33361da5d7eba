/*
 * Holds a teacher's name and subject name as Gson reads them from TeacherName and SubjectName.
 * Either stays null when its key is absent.
 */
package com.misato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FreeTeacher {

    @SerializedName("TeacherName")
    @Expose
    private String teacherName;

    @SerializedName("SubjectName")
    @Expose
    private String subjectName;

    public String getTeacherName() {
        return teacherName;
    }

    public String getSubjectName() {
        return subjectName;
    }
}
