/*
 * Warning card detail screen on SimpleActivity's shared layout, with an up arrow.
 */
package com.misato.ui;

public class WarningCardDetailActivity extends SimpleActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Warning Card";
    }
}
