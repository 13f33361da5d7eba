/*
 * Shows the class categories that the caller passes in as a single-choice list and returns the id
 * of the one tapped. onCreateView builds the list labels in the same order as the categories, so a
 * list position is also an index into categories. The row whose id equals selectedCategoryId is
 * shown as checked. A tap reports that row's id to the listener and closes the dialog.
 */
package com.misato.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.misato.R;
import com.misato.model.ClassCategory;

import java.util.ArrayList;

/**
 * Lists the class categories ("All" = -1 comes first in the caller's list) and reports the id of
 * the one tapped.
 */
public class ClassFilterDialog extends DialogFragment {

    public interface OnCategorySelectedListener {
        void onCategorySelected(int categoryId);
    }

    /**
     * These are set only through the argument constructor and are read when the view is built.
     */
    private Context context;
    private ArrayList<ClassCategory> categories;
    private int selectedCategoryId;
    private OnCategorySelectedListener listener;

    public ClassFilterDialog() {
    }

    public ClassFilterDialog(Context context, ArrayList<ClassCategory> categories, int selectedCategoryId, String from,
                             OnCategorySelectedListener listener) {
        this.context = context;
        this.categories = categories;
        this.selectedCategoryId = selectedCategoryId;
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_class_filter, container, false);
        ListView listCategories = view.findViewById(R.id.listCategories);

        // Building the labels in the same order keeps position i pointing at categories.get(i) in
        // the click handler.
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            names.add(categories.get(i).getName());
        }
        listCategories.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names));
        listCategories.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // In single-choice mode the last row with a matching id stays checked. If no id matches,
        // no row is checked.
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getId() == selectedCategoryId)
                listCategories.setItemChecked(i, true);
        }

        listCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The id is reported rather than the position. Every tap closes the dialog,
                // including a tap on the row that is already checked.
                listener.onCategorySelected(categories.get(position).getId());
                dismiss();
            }
        });
        return view;
    }
}
