/*
 * Launch-only screen on the shared simple layout, titled "Reply".
 */
package com.misato.ui;

public class ReplyCommentActivity extends SimpleActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Reply";
    }
}
