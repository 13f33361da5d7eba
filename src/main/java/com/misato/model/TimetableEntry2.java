/*
 * Holds one period of a week as Gson reads it, including a list of menu option ids for that
 * period. getSortKey turns the start time into milliseconds so the periods of a day can be put in
 * time order.
 */
package com.misato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.misato.utils.DateUtils;

import java.util.ArrayList;

/**
 * One period of a teacher's week.
 */
public class TimetableEntry2 {

    @SerializedName("Day")
    @Expose
    private String day;

    @SerializedName("StartTime")
    @Expose
    private String startTime;

    /**
     * A list of ints in the same form TeacherTimetableDialog takes as its options. It is null when
     * the Options key is absent.
     */
    @SerializedName("Options")
    @Expose
    private ArrayList<Integer> options;

    @SerializedName("TeacherClassId")
    @Expose
    private int teacherClassId;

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

    @SerializedName("UserTeacherId")
    @Expose
    private int userTeacherId;

    /**
     * False when IsClassTeacher is absent, since Gson leaves the boolean at its default.
     */
    @SerializedName("IsClassTeacher")
    @Expose
    private boolean classTeacher;

    public String getDay() {
        return day;
    }

    public String getStartTime() {
        return startTime;
    }

    /** The day's order: StartTime ("hh:mm a") in milliseconds. */
    public Long getSortKey() {
        // Example: "09:30 AM" yields a smaller key than "01:15 PM", because the 12-hour pattern
        // reads the AM/PM marker and places 1 PM after 9 AM.
        return DateUtils.toMillis("hh:mm a", startTime);
    }

    public ArrayList<Integer> getOptions() {
        return options;
    }

    public int getTeacherClassId() {
        return teacherClassId;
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

    public int getUserTeacherId() {
        return userTeacherId;
    }

    public boolean isClassTeacher() {
        return classTeacher;
    }
}
