/*
 * Holds one period as Gson reads it: teacher, class and subject as id-and-name pairs, the day, the
 * time range as one string and an active flag. There are no setters, so nothing changes after
 * parsing.
 */
package com.misato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One period of a class timetable (admin and teacher views).
 */
public class TimeTableEntry {

    @SerializedName("TeacherClassId")
    @Expose
    private int teacherClassId;

    /**
     * teacherId and userTeacherId come from separate keys and are kept apart. Both stay 0 when
     * absent.
     */
    @SerializedName("TeacherId")
    @Expose
    private int teacherId;

    @SerializedName("UserTeacherId")
    @Expose
    private int userTeacherId;

    @SerializedName("TeacherName")
    @Expose
    private String teacherName;

    @SerializedName("ClassId")
    @Expose
    private int classId;

    @SerializedName("ClassName")
    @Expose
    private String className;

    @SerializedName("SubjectId")
    @Expose
    private int subjectId;

    @SerializedName("SubjectName")
    @Expose
    private String subjectName;

    @SerializedName("Day")
    @Expose
    private String day;

    /**
     * One string as the server sends it; it is not split into start and end here.
     */
    @SerializedName("TimeRange")
    @Expose
    private String timeRange;

    /**
     * False when IsActiveClass is missing, since Gson leaves the boolean at its default.
     */
    @SerializedName("IsActiveClass")
    @Expose
    private boolean activeClass;

    public int getTeacherClassId() {
        return teacherClassId;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public int getUserTeacherId() {
        return userTeacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getDay() {
        return day;
    }

    public String getTimeRange() {
        return timeRange;
    }

    public boolean isActiveClass() {
        return activeClass;
    }
}
