/*
 * Launch-only screen on the shared simple layout, titled "Syllabus".
 */
package com.misato.ui;

public class SyllabusCoveredNextScreen extends SimpleActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Syllabus";
    }
}
