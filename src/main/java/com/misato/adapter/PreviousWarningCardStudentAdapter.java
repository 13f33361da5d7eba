package com.misato.adapter;

import android.view.View;

import com.misato.R;
import com.misato.model.WarningCard;

/**
 * A student's cards, each with its reason and the teacher who issued it.
 */
public class PreviousWarningCardStudentAdapter extends WarningCardAdapter {

    public PreviousWarningCardStudentAdapter(ItemClickListener listener) {
        super(R.layout.item_warning_card_student, listener);
    }

    @Override
    void bind(View row, WarningCard card) {
        setText(row, R.id.txtReason, card.getReason());
        setText(row, R.id.txtTeacher, card.getTeacherName());
    }
}
