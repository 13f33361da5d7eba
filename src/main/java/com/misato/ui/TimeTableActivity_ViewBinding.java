/*
 * Sets TimeTableActivity's two RecyclerViews and two TextViews from a source view by id, throwing
 * if any is missing or of the wrong class, and nulls them again on unbind.
 */
package com.misato.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misato.R;

/**
 * Binds the four view fields of TimeTableActivity. The date text gets its click listener in code.
 */
public class TimeTableActivity_ViewBinding implements Unbinder {
    private TimeTableActivity target;

    public TimeTableActivity_ViewBinding(TimeTableActivity target, View source) {
        this.target = target;

        // mRecyclerView and mRecyclerViewTime come from separate ids, recyclerView and
        // recyclerViewTime; swapping the ids would put each list in the other's place.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mTxtDate = Utils.findRequiredViewAsType(source, R.id.txtDate, "field 'mTxtDate'", TextView.class);
        target.mTxtEmpty = Utils.findRequiredViewAsType(source, R.id.txtEmpty, "field 'mTxtEmpty'", TextView.class);
        target.mRecyclerViewTime = Utils.findRequiredViewAsType(source, R.id.recyclerViewTime, "field 'mRecyclerViewTime'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        // The local copy lets the field be nulled before the views are, so a repeated call finds
        // null and throws instead of clearing twice.
        TimeTableActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mTxtDate = null;
        target.mTxtEmpty = null;
        target.mRecyclerViewTime = null;
    }
}
