package com.misato.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.misato.R;

/**
 * A progress dialog with a message that the user cannot cancel.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        ((TextView) findViewById(R.id.txtMessage)).setText(message);
        setCancelable(false);
    }

    /**
     * Dismisses the dialog when it shows; a window already detached is ignored.
     */
    public void dismissDialog(Context context) {
        if (isShowing()) {
            try {
                dismiss();
            } catch (IllegalArgumentException e) {
                // the window is gone with its activity
            }
        }
    }

    public void dismiss(Context context) {
        dismissDialog(context);
    }

    public void hide(Context context) {
        dismissDialog(context);
    }

    public void close(Context context) {
        dismissDialog(context);
    }

    public void safeDismiss(Context context) {
        dismissDialog(context);
    }
}
