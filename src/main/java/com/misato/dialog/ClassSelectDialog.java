/*
 * Lists the classes that the caller passes in as single-choice rows and reports the tapped class
 * through two listener calls. The row labels follow the order of the classes list, so a row's
 * position is also an index into it. The row whose class id equals selectedClassId starts out
 * checked. A tap calls onSelectionChanged with the position, then onClassSelected with the id and
 * name, then closes the dialog.
 */
package com.misato.dialog;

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
import androidx.fragment.app.FragmentActivity;

import com.misato.R;
import com.misato.model.ClassItem;

import java.util.ArrayList;

/**
 * Lists the classes and reports the id and name of the one tapped.
 */
public class ClassSelectDialog extends DialogFragment {

    public interface ClassSelectListener {
        void onClassSelected(int classId, String className);

        void onSelectionChanged(int position);
    }

    /**
     * This activity gives the ArrayAdapter its context. It is set only by the argument
     * constructor.
     */
    private FragmentActivity activity;
    private ArrayList<ClassItem> classes;
    private int selectedClassId;
    private ClassSelectListener listener;

    public ClassSelectDialog() {
    }

    public ClassSelectDialog(FragmentActivity activity, ArrayList<ClassItem> classes, int selectedClassId, String from,
                             ClassSelectListener listener) {
        this.activity = activity;
        this.classes = classes;
        this.selectedClassId = selectedClassId;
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
        View view = inflater.inflate(R.layout.dialog_class_select, container, false);
        ListView listClasses = view.findViewById(R.id.listClasses);

        // Labels are added in list order, so row i shows classes.get(i).
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < classes.size(); i++) {
            names.add(classes.get(i).getClassName());
        }
        listClasses.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, names));
        listClasses.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // If several classes share the selected id, the last of them stays checked. If none match,
        // no row is checked.
        for (int i = 0; i < classes.size(); i++) {
            if (classes.get(i).getClassId() == selectedClassId)
                listClasses.setItemChecked(i, true);
        }

        listClasses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ClassItem item = classes.get(position);
                // The listener hears the position first and then the id and name. A handler that
                // depends on both calls can rely on that order.
                listener.onSelectionChanged(position);
                listener.onClassSelected(item.getClassId(), item.getClassName());
                // Every tap closes the dialog, including a tap on the row that is already checked.
                dismiss();
            }
        });
        return view;
    }
}
