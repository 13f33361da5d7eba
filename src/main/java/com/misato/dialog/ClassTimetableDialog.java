/*
 * Shows a menu of actions for one class period and reports the chosen action as a number starting
 * at 1. The rows come from the dlg_class_actions string array. A tap sends the row position plus
 * one to the listener and closes the dialog.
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

/**
 * The actions of one class period. Reports the action's number: 1 Syllabus, 2 Homework,
 * 3 Notice, 4 Gallery, 5 Diary, 6 Attendance, 7 Warning card, 8 Appreciation card, 9 Leave,
 * 10 Performance.
 */
public class ClassTimetableDialog extends DialogFragment {

    public interface OnClassMenuSelectListener {
        void onMenuSelect(int action);
    }

    private FragmentActivity activity;
    private OnClassMenuSelectListener listener;

    public ClassTimetableDialog() {
    }

    public ClassTimetableDialog(FragmentActivity activity, boolean isActiveClass, OnClassMenuSelectListener listener) {
        this.activity = activity;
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
        View view = inflater.inflate(R.layout.dialog_class_timetable, container, false);
        ListView listActions = view.findViewById(R.id.listActions);
        // The order of the string array defines the action numbers. Reordering or adding entries
        // changes what each number means to callers.
        listActions.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                activity.getResources().getStringArray(R.array.dlg_class_actions)));

        listActions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions start at 0 and actions at 1. For example, the first row sends 1 and
                // the tenth sends 10.
                listener.onMenuSelect(position + 1);
                // Each tap sends exactly one action and then closes the menu.
                dismiss();
            }
        });
        return view;
    }
}
