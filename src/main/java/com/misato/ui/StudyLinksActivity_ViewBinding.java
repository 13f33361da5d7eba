/*
 * Binds StudyLinksActivity's view fields by looking up each required id in the source view and
 * casting it to the field's type, and unbind clears them again. unbind can run only once: a second
 * call finds target null and throws IllegalStateException.
 */
package com.misato.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misato.R;

public class StudyLinksActivity_ViewBinding implements Unbinder {
    private StudyLinksActivity target;

    public StudyLinksActivity_ViewBinding(StudyLinksActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is missing from the layout or has another view
        // type, and the quoted field name appears in that error.
        target.mImgHW = Utils.findRequiredViewAsType(source, R.id.image_no_record, "field 'mImgHW'", ImageView.class);
        target.mTxtEmpty = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'mTxtEmpty'", TextView.class);

        target.layoutHeader = Utils.findRequiredViewAsType(source, R.id.headerbar, "field 'layoutHeader'", LinearLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerPreviousWork, "field 'mRecyclerView'", RecyclerView.class);
        target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edtSearch, "field 'edtSearch'", EditText.class);
    }

    @Override
    public void unbind() {
        StudyLinksActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImgHW = null;
        target.mTxtEmpty = null;
        target.layoutHeader = null;
        target.mRecyclerView = null;
        target.edtSearch = null;
    }
}
