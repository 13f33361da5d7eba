/*
 * Launch-only screen on the shared simple layout, titled "Notification".
 */
package com.misato.ui;

public class NotificationViewActivity extends SimpleActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Notification";
    }
}
