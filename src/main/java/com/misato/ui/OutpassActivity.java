/*
 * Launch-only screen on the shared simple layout, titled "Outpass".
 */
package com.misato.ui;

public class OutpassActivity extends SimpleActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Outpass";
    }
}
