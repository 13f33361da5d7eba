/*
 * Carries a student's id, name, class name and admission number between screens as a Parcelable.
 * It has no JSON mapping, and its only constructor reads from a Parcel.
 */
package com.misato.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The student whose warning cards are listed.
 */
public class StudentInfo implements Parcelable {

    private int studentId;
    private String name;
    private String className;
    private String admissionNo;

    /**
     * Reads studentId, name, className and admissionNo in the order writeToParcel writes them.
     * With no other constructor, instances come only from CREATOR.
     */
    protected StudentInfo(Parcel in) {
        studentId = in.readInt();
        name = in.readString();
        className = in.readString();
        admissionNo = in.readString();
    }

    /**
     * Parcelable factory the framework calls to rebuild single objects and arrays.
     */
    public static final Creator<StudentInfo> CREATOR = new Creator<StudentInfo>() {
        @Override
        public StudentInfo createFromParcel(Parcel in) {
            return new StudentInfo(in);
        }

        @Override
        public StudentInfo[] newArray(int size) {
            return new StudentInfo[size];
        }
    };

    public int getStudentId() {
        return studentId;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public String getAdmissionNo() {
        return admissionNo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(studentId);
        dest.writeString(name);
        dest.writeString(className);
        dest.writeString(admissionNo);
    }
}
