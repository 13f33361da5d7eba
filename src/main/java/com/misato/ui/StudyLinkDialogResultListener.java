/*
 * Receives the result of the edit dialog opened from a row's popup menu and reloads the whole
 * study-link list from the server only when that result is RESULT_OK.
 */
package com.misato.ui;

import android.app.Activity;

import com.misato.dialog.AddStudyLinkDialog;

class StudyLinkDialogResultListener implements AddStudyLinkDialog.OnDialogResultListener {
    final StudyLinkMenuItemClickListener menuListener;

    StudyLinkDialogResultListener(StudyLinkMenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onDialogResult(int result) {
        if (result == Activity.RESULT_OK) {
            menuListener.itemListener.activity.loadStudyLinks();
        }
    }
}
