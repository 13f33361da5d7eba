package com.misato.adapter;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

/**
 * The popup menu of a row's dot button: the chosen item's order (its android:orderInCategory) is
 * what the screens' listeners receive as the position.
 */
final class RowMenu {

    interface OnChoice {
        void onChoice(int order);
    }

    private RowMenu() {
    }

    static void show(View anchor, int menuRes, final OnChoice choice) {
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        popup.getMenuInflater().inflate(menuRes, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                choice.onChoice(item.getOrder());
                return true;
            }
        });
        popup.show();
    }
}
