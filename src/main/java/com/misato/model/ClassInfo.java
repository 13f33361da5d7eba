/*
 * Holds one class as Gson reads it: the class id, name and section, plus the TeacherClassId value.
 */
package com.misato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClassInfo {

    @SerializedName("ClassId")
    @Expose
    private int classId;

    @SerializedName("ClassName")
    @Expose
    private String className;

    @SerializedName("Section")
    @Expose
    private String section;

    /**
     * Kept separate from classId. Both are ints and stay 0 when the JSON lacks their key.
     */
    @SerializedName("TeacherClassId")
    @Expose
    private int teacherClassId;

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getSection() {
        return section;
    }

    public int getTeacherClassId() {
        return teacherClassId;
    }
}
