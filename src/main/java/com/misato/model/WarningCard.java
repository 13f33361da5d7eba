/*
 * Holds one card record whose fields Gson maps from JSON keys such as "CardId" and "Reason", and
 * which Android can pass between components as a Parcelable. writeToParcel writes the seven fields
 * in a fixed order, and the Parcel constructor reads them back in exactly that order, so the two
 * must always change together. CREATOR is how the platform rebuilds an instance through that
 * constructor, and arrays through newArray.
 */
package com.misato.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A warning ("W") or appreciation ("A") card.
 */
public class WarningCard implements Parcelable {

    @SerializedName("CardId")
    @Expose
    private int cardId;

    @SerializedName("CardType")
    @Expose
    private String cardType;

    @SerializedName("StudentName")
    @Expose
    private String studentName;

    @SerializedName("ClassName")
    @Expose
    private String className;

    @SerializedName("TeacherName")
    @Expose
    private String teacherName;

    @SerializedName("Reason")
    @Expose
    private String reason;

    @SerializedName("IssuedDate")
    @Expose
    private String issuedDate;

    /**
     * The no-argument constructor leaves every field at its default (0 for cardId, null for the
     * strings); Gson can use it when it builds instances from JSON.
     */
    public WarningCard() {
    }

    protected WarningCard(Parcel in) {
        cardId = in.readInt();
        cardType = in.readString();
        studentName = in.readString();
        className = in.readString();
        teacherName = in.readString();
        reason = in.readString();
        issuedDate = in.readString();
    }

    public static final Creator<WarningCard> CREATOR = new Creator<WarningCard>() {
        @Override
        public WarningCard createFromParcel(Parcel in) {
            return new WarningCard(in);
        }

        @Override
        public WarningCard[] newArray(int size) {
            return new WarningCard[size];
        }
    };

    public int getCardId() {
        return cardId;
    }

    public String getCardType() {
        return cardType;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getClassName() {
        return className;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getReason() {
        return reason;
    }

    public String getIssuedDate() {
        return issuedDate;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Any string may be null; writeString accepts null and readString returns it, so null fields
     * survive the round trip unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cardId);
        dest.writeString(cardType);
        dest.writeString(studentName);
        dest.writeString(className);
        dest.writeString(teacherName);
        dest.writeString(reason);
        dest.writeString(issuedDate);
    }
}
