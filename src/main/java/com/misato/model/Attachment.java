/*
 * Holds the name and type of one attached file. Gson fills it from the FileName and FileType keys,
 * and it is passed between screens as a Parcelable.
 */
package com.misato.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One attached file of a work or a notice.
 */
public class Attachment implements Parcelable {

    @SerializedName("FileName")
    @Expose
    private String fileName;

    @SerializedName("FileType")
    @Expose
    private String fileType;

    public Attachment() {
    }

    /**
     * Reads the two strings in the order writeToParcel writes them, fileName then fileType.
     * Changing the order on one side only swaps the two fields.
     */
    protected Attachment(Parcel in) {
        fileName = in.readString();
        fileType = in.readString();
    }

    /**
     * Required by Parcelable; the framework uses it to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(fileType);
    }
}
