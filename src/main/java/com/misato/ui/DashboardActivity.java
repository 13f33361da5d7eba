/*
 * Entry screen that lists six destinations in a ListView and starts the matching activity when an
 * item is tapped. SCREENS gives the labels and intentFor maps a list position to an Intent, so
 * both must keep the same order. Position 0 is Notifications, and position 5, which falls to the
 * default branch, is Change Password.
 */
package com.misato.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.misato.R;
import com.misato.utils.AppUtils;
import com.misato.utils.PrefUtils;

import common.base.activity.BaseActivity;

/**
 * The start of the app: a plain list of the screens that nothing else starts and that need no
 * outside ids, each opened with the extras its code reads.
 */
public class DashboardActivity extends BaseActivity {

    private static final String[] SCREENS = {"Notifications", "Free Teachers", "Time Table", "Classes",
            "Search Student", "Change Password"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dashboard;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setTitle(AppUtils.formatTitle(getString(R.string.app_name)));
        }
        ListView listScreens = findViewById(R.id.listScreens);
        listScreens.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, SCREENS));
        listScreens.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(intentFor(position));
            }
        });
    }

    /**
     * Position 2 reads the stored teacher id, for example "12", and passes it as int extra
     * TEACHER_ID 12.
     */
    Intent intentFor(int position) {
        switch (position) {
            case 0:
                return new Intent(this, NotificationActivity.class);
            case 1:
                return new Intent(this, FreeTeachersActivity.class);
            case 2:
                return new Intent(this, TimeTableActivity.class)
                        .putExtra("MisaTo.intent.extra.TEACHER_ID", Integer.parseInt(PrefUtils.getTeacherId(this)));
            case 3:
                // any source not named in ClassListActivity routes a class to its timetable
                return new Intent(this, ClassListActivity.class).putExtra("extra_activity_from", "TimeTable");
            case 4:
                return new Intent(this, SearchStudentActivity.class);
            // default catches position 5 and any other value, so an unexpected position opens
            // Change Password.
            default:
                return new Intent(this, ChangePasswordActivity.class);
        }
    }
}
