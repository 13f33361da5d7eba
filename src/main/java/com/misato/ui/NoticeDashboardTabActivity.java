/*
 * Launch-only screen on the shared simple layout, titled "Notices".
 */
package com.misato.ui;

public class NoticeDashboardTabActivity extends SimpleActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Notices";
    }
}
