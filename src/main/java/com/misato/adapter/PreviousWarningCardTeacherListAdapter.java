package com.misato.adapter;

import android.view.View;

import com.misato.R;
import com.misato.model.WarningCard;

/**
 * Cards a teacher issued, one row per student with the student's class.
 */
public class PreviousWarningCardTeacherListAdapter extends WarningCardAdapter {

    public PreviousWarningCardTeacherListAdapter(ItemClickListener listener) {
        super(R.layout.item_warning_card_teacher, listener);
    }

    @Override
    void bind(View row, WarningCard card) {
        setText(row, R.id.txtName, card.getStudentName());
        setText(row, R.id.txtClass, card.getClassName());
    }
}
