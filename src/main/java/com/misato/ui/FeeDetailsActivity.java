/*
 * Fee details screen on SimpleActivity's shared layout, with an up arrow.
 */
package com.misato.ui;

public class FeeDetailsActivity extends SimpleActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Fee Details";
    }
}
