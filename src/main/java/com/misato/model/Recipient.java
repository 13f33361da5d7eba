/*
 * Holds a notice recipient's name and photo file name. Gson fills it, or it is rebuilt from a
 * Parcel.
 */
package com.misato.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One recipient of a notice. photo is a bare file name under Pics/<SchoolCode>/.
 */
public class Recipient implements Parcelable {

    @SerializedName("Name")
    @Expose
    private String name;

    @SerializedName("Photo")
    @Expose
    private String photo;

    public Recipient() {
    }

    /**
     * Reads name then photo, the order writeToParcel writes them. Reordering one side only swaps
     * the two strings.
     */
    protected Recipient(Parcel in) {
        name = in.readString();
        photo = in.readString();
    }

    public static final Creator<Recipient> CREATOR = new Creator<Recipient>() {
        @Override
        public Recipient createFromParcel(Parcel in) {
            return new Recipient(in);
        }

        @Override
        public Recipient[] newArray(int size) {
            return new Recipient[size];
        }
    };

    public String getName() {
        return name;
    }

    /**
     * Returns the stored value as it is, without building a URL from it.
     */
    public String getPhoto() {
        return photo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(photo);
    }
}
