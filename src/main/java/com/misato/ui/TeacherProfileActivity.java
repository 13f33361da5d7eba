/*
 * Launch-only screen on the shared simple layout, titled "Teacher Profile".
 */
package com.misato.ui;

public class TeacherProfileActivity extends SimpleActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Teacher Profile";
    }
}
