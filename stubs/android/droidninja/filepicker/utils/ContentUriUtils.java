/*
 * Small stand-in written for this app for the droidninja file picker's ContentUriUtils (the
 * library is not served by the package registry): the file path of a picked document's Uri.
 */
package droidninja.filepicker.utils;

import android.content.Context;
import android.net.Uri;

import com.misato.utils.FileUtils;

import java.net.URISyntaxException;

public final class ContentUriUtils {

    public static final ContentUriUtils INSTANCE = new ContentUriUtils();

    private ContentUriUtils() {
    }

    /** The path of a file or MediaStore content Uri, null when it has none (the app's FileUtils rule). */
    public String getFilePath(Context context, Uri uri) throws URISyntaxException {
        return FileUtils.getPath(context, uri);
    }
}
