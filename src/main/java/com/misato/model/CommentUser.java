package com.misato.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.misato.utils.AppUtils;

public class CommentUser {

    @SerializedName("Name")
    @Expose
    private String name;

    @SerializedName("PhotoPath")
    @Expose
    private String photoPath;

    public String getName() {
        return name;
    }

    /**
     * The photo's URL under Pics/<SchoolCode>/, the value itself when it already is a URL, and ""
     * when there is no photo.
     */
    public String getPhotoPath(Context context) {
        return AppUtils.getPhotoUrl(context, photoPath);
    }
}
