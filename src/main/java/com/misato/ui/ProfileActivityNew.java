/*
 * Launch-only screen on the shared simple layout, titled "Profile".
 */
package com.misato.ui;

public class ProfileActivityNew extends SimpleActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Profile";
    }
}
