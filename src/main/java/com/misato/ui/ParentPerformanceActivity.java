/*
 * Launch-only screen on the shared simple layout, titled "Performance".
 */
package com.misato.ui;

public class ParentPerformanceActivity extends SimpleActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Performance";
    }
}
