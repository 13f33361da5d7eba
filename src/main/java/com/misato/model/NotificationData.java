/*
 * Holds a notification payload's type id, item id and secondary id, read by Gson. The two ints
 * stay 0 when their keys are absent; secondaryId is kept as text.
 */
package com.misato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationData {

    @SerializedName("TypeId")
    @Expose
    private int typeId;

    @SerializedName("ItemId")
    @Expose
    private int itemId;

    @SerializedName("SecondaryId")
    @Expose
    private String secondaryId;

    public int getTypeId() {
        return typeId;
    }

    public int getItemId() {
        return itemId;
    }

    public String getSecondaryId() {
        return secondaryId;
    }
}
