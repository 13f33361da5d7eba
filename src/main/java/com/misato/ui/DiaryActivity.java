/*
 * Planner screen on SimpleActivity's shared layout, with an up arrow.
 */
package com.misato.ui;

public class DiaryActivity extends SimpleActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Planner";
    }
}
