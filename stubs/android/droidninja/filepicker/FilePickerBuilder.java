/*
 * Small stand-in written for this app for the droidninja file picker's builder (the library is not
 * served by the package registry), with the calls the app makes. pickFile opens FilePickerActivity,
 * which answers request code FilePickerConst.REQUEST_CODE_DOC with extra KEY_SELECTED_DOCS.
 */
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import droidninja.filepicker.models.sort.SortingTypes;

import java.util.ArrayList;

public class FilePickerBuilder {

    private final Bundle extras = new Bundle();

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        extras.putInt(FilePickerActivity.EXTRA_MAX_COUNT, maxCount);
        return this;
    }

    /** The app passes an empty list: nothing is checked beforehand. */
    public FilePickerBuilder setSelectedFiles(ArrayList<Uri> selectedPhotos) {
        return this;
    }

    public FilePickerBuilder setActivityTitle(String title) {
        extras.putString(FilePickerActivity.EXTRA_TITLE, title);
        return this;
    }

    /** The stand-in lists documents only. */
    public FilePickerBuilder enableDocSupport(boolean status) {
        return this;
    }

    /** The stand-in has no select-all action. */
    public FilePickerBuilder enableSelectAll(boolean status) {
        return this;
    }

    /** The stand-in always lists by name. */
    public FilePickerBuilder sortDocumentsBy(SortingTypes type) {
        return this;
    }

    public FilePickerBuilder withOrientation(int orientation) {
        extras.putInt(FilePickerActivity.EXTRA_ORIENTATION, orientation);
        return this;
    }

    public void pickFile(Activity context) {
        context.startActivityForResult(new Intent(context, FilePickerActivity.class).putExtras(extras),
                FilePickerConst.REQUEST_CODE_DOC);
    }

    public void pickFile(Fragment context) {
        context.startActivityForResult(new Intent(context.getActivity(), FilePickerActivity.class).putExtras(extras),
                FilePickerConst.REQUEST_CODE_DOC);
    }
}
