/*
 * Launch-only screen on the shared simple layout, titled "Leave Applications".
 */
package com.misato.ui;

public class LeaveApplicationsActivity extends SimpleActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Leave Applications";
    }
}
