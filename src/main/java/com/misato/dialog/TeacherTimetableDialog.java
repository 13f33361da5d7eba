/*
 * Turns the given menu ids into a list of labels and hands the tapped id back to the listener
 * before closing. Labels come from the string array dlg_teacher_options, looked up at menuId - 1.
 * The rows therefore keep the order of options, and a row's position maps straight back to its id.
 * Context, options and listener arrive only through the three-argument constructor and are read
 * when the view is built.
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

import java.util.ArrayList;

/**
 * Lists the menu ids offered for one period (1 Attendance, 2 Homework, 3 Notice, 4 Syllabus,
 * 5 Diary, 6 Warning card, 7 Appreciation card, 8 Performance) and reports the id tapped.
 */
public class TeacherTimetableDialog extends DialogFragment {

    public interface OptionListener {
        void onOptionSelected(int menuId);
    }

    private Context context;
    /**
     * Menu ids in display order. Each id must lie in 1..labels.length, because an id of 0 or one
     * past the array's length throws ArrayIndexOutOfBoundsException while the labels are built.
     */
    private ArrayList<Integer> options;
    private OptionListener listener;

    public TeacherTimetableDialog() {
    }

    public TeacherTimetableDialog(Context context, ArrayList<Integer> options, OptionListener listener) {
        this.context = context;
        this.options = options;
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
        View view = inflater.inflate(R.layout.dialog_teacher_timetable, container, false);
        ListView listOptions = view.findViewById(R.id.listOptions);

        // Index menuId - 1 of the array holds the label of menuId.
        String[] labels = context.getResources().getStringArray(R.array.dlg_teacher_options);
        ArrayList<String> names = new ArrayList<>();
        // Example: options [2, 5] gives labels[1] and labels[4], the Homework and Diary entries,
        // as rows 0 and 1.
        for (int i = 0; i < options.size(); i++) {
            names.add(labels[options.get(i) - 1]);
        }
        listOptions.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));

        listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes options directly because names was filled in the same
                // order, one entry per id.
                listener.onOptionSelected(options.get(position));
                dismiss();
            }
        });
        return view;
    }
}
