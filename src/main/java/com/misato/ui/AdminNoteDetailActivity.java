/*
 * Launch-only screen on the shared simple layout, titled "Note Detail".
 */
package com.misato.ui;

public class AdminNoteDetailActivity extends SimpleActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Note Detail";
    }
}
