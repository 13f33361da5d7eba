/*
 * Launch-only screen on the shared simple layout, titled "Add Test".
 */
package com.misato.ui;

public class AddTestActivity extends SimpleActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Add Test";
    }
}
