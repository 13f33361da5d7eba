package com.misato.ui;

public class VideoSubjectActivity extends SimpleActivity {

    @Override
    protected CharSequence getScreenTitle() {
        // The class list sends "Videos", "Links" or "Online Schedule", which is also the title.
        return getIntent().getStringExtra("extra_activity_from");
    }
}
