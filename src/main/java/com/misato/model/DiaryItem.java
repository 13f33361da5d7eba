/*
 * Carries a diary id and title between screens as a Parcelable.
 */
package com.misato.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DiaryItem implements Parcelable {

    private int id;
    private String title;

    /**
     * The only constructor reads from a Parcel, so instances come from CREATOR. It reads the
     * fields in the order writeToParcel writes them, id then title.
     */
    protected DiaryItem(Parcel in) {
        id = in.readInt();
        title = in.readString();
    }

    public static final Creator<DiaryItem> CREATOR = new Creator<DiaryItem>() {
        @Override
        public DiaryItem createFromParcel(Parcel in) {
            return new DiaryItem(in);
        }

        @Override
        public DiaryItem[] newArray(int size) {
            return new DiaryItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
    }
}
