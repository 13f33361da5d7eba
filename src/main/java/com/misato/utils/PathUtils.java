package com.misato.utils;

import android.content.Context;
import android.net.Uri;

public class PathUtils {

    /**
     * The file path of a file:// or content:// URI string.
     */
    public String getPath(Context context, String uriString) {
        return FileUtils.getPath(context, Uri.parse(uriString));
    }
}
