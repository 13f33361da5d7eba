/*
 * Launch-only screen on the shared simple layout, titled "Attendance".
 */
package com.misato.ui;

public class AttendanceActivity extends SimpleActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Attendance";
    }
}
