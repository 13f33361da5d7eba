/*
 * Launch-only screen on the shared simple layout, titled "Fee Details".
 */
package com.misato.ui;

public class AdminEasyFeeDetailsActivity extends SimpleActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Fee Details";
    }
}
