/*
 * Dialog fragment that lists the MenuItemData handed to its two-argument constructor, one inflated
 * row per item. Each row shows the item's icon resource, an optional tint and its title. The
 * stored context is used both for the adapter and for inflating rows.
 */
package com.misato.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.misato.R;
import com.misato.model.MenuItemData;

import java.util.ArrayList;

/**
 * Shows a legend of icon, title and colour rows. It reports nothing back.
 */
public class OptionsDialog extends DialogFragment {

    private Context context;
    private ArrayList<? extends MenuItemData> items;

    public OptionsDialog() {
    }

    public OptionsDialog(Context context, ArrayList<? extends MenuItemData> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog's title bar. A theme of 0 keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_options, container, false);
        ListView listOptions = view.findViewById(R.id.listOptions);
        // The items are copied into a fresh ArrayList<MenuItemData>, because the wildcard-typed
        // field cannot be passed to this adapter directly. The adapter then owns its list, so
        // later changes to the caller's list do not show here.
        listOptions.setAdapter(new ArrayAdapter<MenuItemData>(context, R.layout.item_option, new ArrayList<MenuItemData>(items)) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // Reuses the row the ListView offers when there is one. Otherwise it inflates
                // item_option with the stored context, not the parent's.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(context).inflate(R.layout.item_option, parent, false);
                MenuItemData item = getItem(position);
                ImageView imgIcon = row.findViewById(R.id.imgIcon);
                TextView txtTitle = row.findViewById(R.id.txtTitle);
                imgIcon.setImageResource(item.getIcon());
                // The legends of the notice and work lists pass an empty colour: the icon keeps its own.
                if (!TextUtils.isEmpty(item.getColor())) {
                    // parseColor accepts forms such as #RRGGBB, #AARRGGBB or a colour name. Any
                    // other non-empty string throws IllegalArgumentException.
                    imgIcon.setColorFilter(Color.parseColor(item.getColor()));
                }
                txtTitle.setText(item.getTitle());
                return row;
            }
        });
        return view;
    }
}
