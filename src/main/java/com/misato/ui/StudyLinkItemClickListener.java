/*
 * Routes taps on a study-link row by the id of the tapped view. The menu icon opens a popup menu
 * whose choices go to a StudyLinkMenuItemClickListener bound to that row's link. The copy icon
 * puts the link's URL on the clipboard, and any other view opens the URL if it is valid. The
 * activity held here is shared with the menu and dialog listeners, which reach it through this
 * object.
 */
package com.misato.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.misato.R;
import com.misato.adapter.StudyLinksAdapter;
import com.misato.model.StudyLink;

class StudyLinkItemClickListener implements StudyLinksAdapter.OnItemActionListener {
    final StudyLinksActivity activity;

    StudyLinkItemClickListener(StudyLinksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(final View view, final StudyLink link, final int position) {

        switch (view.getId()) {
            case R.id.imgMenu:
                ImageView img = view.findViewById(R.id.imgMenu);

                PopupMenu popup = new PopupMenu(view.getContext(), img);
                popup.getMenuInflater().inflate(R.menu.menu_syllabus, popup.getMenu());
                popup.setOnMenuItemClickListener(new StudyLinkMenuItemClickListener(this, link));

                popup.show();
                break;
            case R.id.imgCopy:

                ClipboardManager clipboard = (ClipboardManager)
                        activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The URL serves as both the clip's label and its text.
                ClipData clip = ClipData.newPlainText(link.getUrl(), link.getUrl());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, "Study link copied.", Toast.LENGTH_SHORT).show();
                break;
            default:
                // Any view id other than the two icons lands here, so a tap on the row itself
                // opens the link; a string URLUtil does not accept as a URL gets a toast instead
                // of an intent.
                if (URLUtil.isValidUrl(link.getUrl())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl()));
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, "URL is not valid.", Toast.LENGTH_SHORT).show();
                }
        }
    }
}
