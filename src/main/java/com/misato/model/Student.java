/*
 * Holds one student as Gson reads it, plus a checked flag that is not part of the JSON. It travels
 * between screens as a Parcelable. Writing and reading the Parcel go field by field in one fixed
 * order, with checked packed into a single byte. The two methods must therefore change together.
 */
package com.misato.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Student implements Parcelable {

    @SerializedName("StudentId")
    @Expose
    private int studentId;

    @SerializedName("Name")
    @Expose
    private String name;

    @SerializedName("ContactNumber")
    @Expose
    private String contactNumber;

    @SerializedName("ParentId")
    @Expose
    private String parentId;

    @SerializedName("AdmissionCode")
    @Expose
    private String admissionCode;

    @SerializedName("ClassId")
    @Expose
    private int classId;

    /**
     * The roll number is kept as text, as the RollNo key supplies it.
     */
    @SerializedName("RollNo")
    @Expose
    private String rollNo;

    @SerializedName("PhotoPath")
    @Expose
    private String photoPath;

    /**
     * Selection state set only through setChecked. It is not parsed from JSON but is carried
     * through the Parcel.
     */
    private boolean checked;

    public Student() {
    }

    /**
     * Reads the nine values in exactly the order writeToParcel writes them: ints with readInt,
     * strings with readString and the flag as a byte.
     */
    protected Student(Parcel in) {
        studentId = in.readInt();
        name = in.readString();
        contactNumber = in.readString();
        parentId = in.readString();
        admissionCode = in.readString();
        classId = in.readInt();
        rollNo = in.readString();
        photoPath = in.readString();
        // Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
        checked = in.readByte() != 0;
    }

    public static final Creator<Student> CREATOR = new Creator<Student>() {
        @Override
        public Student createFromParcel(Parcel in) {
            return new Student(in);
        }

        @Override
        public Student[] newArray(int size) {
            return new Student[size];
        }
    };

    public int getStudentId() {
        return studentId;
    }

    public String getName() {
        return name;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    /**
     * Second name for getContactNumber; both return the ContactNumber value.
     */
    public String getPhone() {
        return getContactNumber();
    }

    public String getParentId() {
        return parentId;
    }

    public String getAdmissionCode() {
        return admissionCode;
    }

    public int getClassId() {
        return classId;
    }

    public String getRollNo() {
        return rollNo;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(studentId);
        dest.writeString(name);
        dest.writeString(contactNumber);
        dest.writeString(parentId);
        dest.writeString(admissionCode);
        dest.writeInt(classId);
        dest.writeString(rollNo);
        dest.writeString(photoPath);
        dest.writeByte((byte) (checked ? 1 : 0));
    }
}
