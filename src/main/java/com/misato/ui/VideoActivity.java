/*
 * Video screen on SimpleActivity's shared layout, with an up arrow.
 */
package com.misato.ui;

public class VideoActivity extends SimpleActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Video";
    }
}
