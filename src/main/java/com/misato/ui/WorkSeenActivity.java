/*
 * Work seen detail screen on SimpleActivity's shared layout, with an up arrow.
 */
package com.misato.ui;

public class WorkSeenActivity extends SimpleActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Work Seen Detail";
    }
}
