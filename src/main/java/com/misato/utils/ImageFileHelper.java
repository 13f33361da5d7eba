package com.misato.utils;

import android.content.Context;

public class ImageFileHelper {

    /**
     * The file path of a picked image's file:// or content:// URI string.
     */
    public String getRealPath(Context context, String uriString) {
        return new PathUtils().getPath(context, uriString);
    }
}
