package com.misato.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.misato.Fragment.AllTeacherTimeTableFragment;
import com.misato.R;

/**
 * Timetable of one class for the admin: hosts AllTeacherTimeTableFragment, which retitles the
 * action bar and updates {@link #classId} when another class is picked.
 */
public class AllTeacherTimeTableActivity extends SimpleActivity {

    public static int classId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_holder;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getIntent().getStringExtra("MisaTo.intent.extra.CLASS_NAME");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classId = getIntent().getIntExtra("MisaTo.intent.extra.CLASS_ID", 0);
        if (savedInstanceState == null) {
            // No USER_TYPE argument: the fragment loads the admin timetable.
            Bundle args = new Bundle();
            args.putInt("MisaTo.intent.extra.CLASS_ID", classId);
            Fragment fragment = new AllTeacherTimeTableFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contentFrame, fragment, AllTeacherTimeTableFragment.TAG)
                    .commit();
        }
    }
}
