/*
 * Launch-only screen on the shared simple layout, titled "Warning Card Approval".
 */
package com.misato.ui;

public class AdminWaningCardActivity extends SimpleActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Warning Card Approval";
    }
}
