/*
 * Connects SearchStudentActivity's annotated fields and click handler to the views in its layout,
 * and undoes that link on unbind. The constructor looks up each view by id and fails if one is
 * missing, then assigns the four fields. Clicks on the search field and clear icon go to
 * activity.onClick through a listener that drops rapid repeat clicks. The two clickable views are
 * kept so unbind can detach their listeners, and unbind clears the fields and may run only once.
 */
package com.misato.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misato.R;

public class SearchStudentActivity_ViewBinding implements Unbinder {
    private SearchStudentActivity target;

    private View edtSearchView;
    private View imgCrossView;

    public SearchStudentActivity_ViewBinding(final SearchStudentActivity activity, View source) {
        this.target = activity;

        View view;
        // The description string names the field and method in the error raised when the id is
        // absent.
        view = Utils.findRequiredView(source, R.id.edtSearch, "field 'edtSearch' and method 'onClick'");
        activity.edtSearch = Utils.castView(view, R.id.edtSearch, "field 'edtSearch'", EditText.class);
        edtSearchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                activity.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.imageView, "field 'imgCross' and method 'onClick'");
        activity.imgCross = Utils.castView(view, R.id.imageView, "field 'imgCross'", ImageView.class);
        imgCrossView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                activity.onClick(clicked);
            }
        });
        activity.mLayoutNoRecord = Utils.findRequiredViewAsType(source, R.id.relative_no_record, "field 'mLayoutNoRecord'", RelativeLayout.class);
        activity.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerSearchStudent, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        SearchStudentActivity target = this.target;
        // A second unbind throws, since target was set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.edtSearch = null;
        target.imgCross = null;
        target.mLayoutNoRecord = null;
        target.mRecyclerView = null;

        edtSearchView.setOnClickListener(null);
        edtSearchView = null;
        imgCrossView.setOnClickListener(null);
        imgCrossView = null;
    }
}
