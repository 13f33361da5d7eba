/*
 * Launch-only screen on the shared simple layout, titled "Appointments".
 */
package com.misato.ui;

public class AppointmentListActivity extends SimpleActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Appointments";
    }
}
