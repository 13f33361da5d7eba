/*
 * Small stand-in written for this app: the list screen shared by the stand-ins of the
 * MultipleImageSelect and droidninja pickers (not served by the package registry). It lists the
 * files of the device's MediaStore with one MIME type, by name, and lets the user check up to a
 * limit of them.
 */
package com.misato.stub;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.misato.R;

import java.io.File;
import java.util.ArrayList;

public abstract class PickerActivity extends AppCompatActivity {

    private final ArrayList<String> paths = new ArrayList<>();
    private ListView list;

    /** MIME type pattern of the listed files, for a LIKE match ("image/%"). */
    protected abstract String getMimeType();

    protected abstract int getLimit();

    protected abstract CharSequence getPickerTitle();

    /** The result answered for the checked file paths (never empty). */
    protected abstract Intent getResult(ArrayList<String> checkedPaths);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stub_picker);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(getPickerTitle());

        ArrayList<String> names = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns.MIME_TYPE + " LIKE ?",
                new String[]{getMimeType()}, MediaStore.MediaColumns.DISPLAY_NAME);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
                names.add(new File(cursor.getString(0)).getName());
            }
            cursor.close();
        }

        list = findViewById(R.id.pickerList);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setEmptyView(findViewById(R.id.pickerEmpty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list.getCheckedItemCount() > getLimit()) {
                    list.setItemChecked(position, false);
                    Toast.makeText(PickerActivity.this, "You can select up to " + getLimit() + ".", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.pickerDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> checkedPaths = new ArrayList<>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < checked.size(); i++) {
                    if (checked.valueAt(i)) {
                        checkedPaths.add(paths.get(checked.keyAt(i)));
                    }
                }
                // Nothing checked: the caller gets RESULT_CANCELED.
                if (!checkedPaths.isEmpty()) {
                    setResult(RESULT_OK, getResult(checkedPaths));
                }
                finish();
            }
        });
    }
}
