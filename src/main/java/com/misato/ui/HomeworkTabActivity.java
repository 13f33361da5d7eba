package com.misato.ui;

public class HomeworkTabActivity extends SimpleActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Homework";
    }
}
