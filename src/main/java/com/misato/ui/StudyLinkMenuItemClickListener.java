/*
 * Acts on the popup-menu choice for one study link. Delete asks for confirmation in a dialog whose
 * Yes button runs DeleteConfirmListener. Edit opens AddStudyLinkDialog with the link and reloads
 * the list through StudyLinkDialogResultListener when the dialog ends with RESULT_OK. Both helper
 * listeners read the link and the activity back through this object's fields.
 */
package com.misato.ui;

import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;

import com.misato.R;
import com.misato.dialog.AddStudyLinkDialog;
import com.misato.model.StudyLink;

class StudyLinkMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final StudyLinkItemClickListener itemListener;
    final StudyLink link;

    StudyLinkMenuItemClickListener(StudyLinkItemClickListener itemListener, StudyLink link) {
        this.itemListener = itemListener;
        this.link = link;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(itemListener.activity);
                alertDialogBuilder.setTitle("Confirm");
                // Not cancelable, so the dialog closes only through No or Yes.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder
                        .setMessage("Are you sure you want to delete this study link ?")
                        .setNegativeButton("No", (dialog, id) -> {
                            dialog.dismiss();
                        })
                        .setPositiveButton("Yes", new DeleteConfirmListener(this));

                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();

                break;
            case R.id.edit:
                final FragmentManager fm = itemListener.activity.getSupportFragmentManager();

                // Unlike the add path in the activity, which passes false and a new StudyLink,
                // this passes true and the existing link; classId and subjectId must be integer
                // text or Integer.valueOf throws NumberFormatException.
                AddStudyLinkDialog dialog = new AddStudyLinkDialog(itemListener.activity, true,
                        Integer.valueOf(itemListener.activity.classId), Integer.valueOf(itemListener.activity.subjectId), link,
                        new StudyLinkDialogResultListener(this));
                dialog.show(fm, "");

                break;
        }
        // Returns true for every item, including ids other than delete and edit, so the click
        // always counts as handled.
        return true;
    }
}
