/*
 * Hosts PreviousWorkFragment in the shared fragment-holder layout and hands it this screen's
 * intent extras unchanged as its arguments.
 */
package com.misato.ui;

import android.os.Bundle;

import com.misato.Fragment.PreviousWorkFragment;
import com.misato.R;
import com.misato.utils.AppUtils;

/**
 * A teacher class's works: PreviousWorkFragment with this screen's intent extras (TEACHER_CLASS_ID,
 * CLASS_NAME, TEACHER_ID, DATE) as its arguments, titled for the class.
 */
public class HomeworkTabActivity extends SimpleActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_holder;
    }

    @Override
    protected CharSequence getScreenTitle() {
        // With a class name, for example "5A", the title reads "Homework - 5A"; without one it
        // falls back to AppUtils.formatTitle("Homework").
        if (getIntent().hasExtra("MisaTo.intent.extra.CLASS_NAME")) {
            return "Homework - " + getIntent().getStringExtra("MisaTo.intent.extra.CLASS_NAME");
        }
        return AppUtils.formatTitle("Homework");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookup by tag keeps a second copy from being added after a configuration change,
        // because the fragment manager restores the earlier one under the same tag.
        if (getSupportFragmentManager().findFragmentByTag(PreviousWorkFragment.TAG) == null) {
            PreviousWorkFragment fragment = new PreviousWorkFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contentFrame, fragment, PreviousWorkFragment.TAG).commit();
        }
    }
}
