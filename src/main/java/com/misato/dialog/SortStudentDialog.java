/*
 * Shows a radio group preset from the sort mode the caller passes in. On each change of selection
 * it passes "Name" or "RollNo" to the listener and closes. The mode and listener come only through
 * the two-argument constructor. A dialog built with the empty constructor starts with mode 0 and
 * no listener.
 */
package com.misato.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.misato.R;

/**
 * Chooses the order of the student list: "RollNo" (mode 1) or "Name" (mode 2).
 */
public class SortStudentDialog extends DialogFragment {

    public interface OnSortListener {
        void onSort(String sort);
    }

    /**
     * 1 presets RollNo and 2 presets Name; any other value, including the default 0, leaves both
     * buttons unchecked.
     */
    private int sortMode;
    private OnSortListener listener;

    public SortStudentDialog() {
    }

    public SortStudentDialog(int sortMode, OnSortListener listener) {
        this.sortMode = sortMode;
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; theme 0 keeps the default theme for that style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sort_student, container, false);
        RadioGroup radioSort = view.findViewById(R.id.radioSort);

        if (sortMode == 1)
            radioSort.check(R.id.radioRollNo);
        else if (sortMode == 2)
            radioSort.check(R.id.radioName);

        // Fires only when the checked button changes, so tapping the button already checked
        // neither reports nor dismisses. Any id other than radioName maps to "RollNo".
        radioSort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                listener.onSort(checkedId == R.id.radioName ? "Name" : "RollNo");
                dismiss();
            }
        });
        return view;
    }
}
