/*
 * Handles the Yes button of the delete confirmation dialog by reaching back through the menu
 * listener to the activity and deleting that listener's study link.
 */
package com.misato.ui;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final StudyLinkMenuItemClickListener menuListener;

    DeleteConfirmListener(StudyLinkMenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        menuListener.itemListener.activity.deleteStudyLink(menuListener.link);
    }
}
