/*
 * Small stand-in written for this app for the droidninja file picker's screen (the library is not
 * served by the package registry): lists the device's pdf documents and answers extra
 * FilePickerConst.KEY_SELECTED_DOCS, an ArrayList of file Uris.
 */
package droidninja.filepicker;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import com.misato.stub.PickerActivity;

import java.io.File;
import java.util.ArrayList;

public class FilePickerActivity extends PickerActivity {

    static final String EXTRA_MAX_COUNT = "droidninja.filepicker.MAX_COUNT";
    static final String EXTRA_TITLE = "droidninja.filepicker.TITLE";
    static final String EXTRA_ORIENTATION = "droidninja.filepicker.ORIENTATION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getIntent().getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
    }

    @Override
    protected String getMimeType() {
        return "application/pdf";
    }

    @Override
    protected int getLimit() {
        return getIntent().getIntExtra(EXTRA_MAX_COUNT, Integer.MAX_VALUE);
    }

    @Override
    protected CharSequence getPickerTitle() {
        return getIntent().getStringExtra(EXTRA_TITLE);
    }

    @Override
    protected Intent getResult(ArrayList<String> checkedPaths) {
        ArrayList<Uri> docs = new ArrayList<>();
        for (String path : checkedPaths) {
            docs.add(Uri.fromFile(new File(path)));
        }
        return new Intent().putParcelableArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS, docs);
    }
}
