/*
 * Connects a ClassListActivity to its layout. The constructor fills the empty-state text, toolbar,
 * header layout, recycler view and floating button fields from the root view. It sends button
 * clicks to the activity's OnClick through a debouncing listener that ignores rapid repeat clicks.
 * unbind clears those fields and the listener, and throws if run a second time.
 */
package com.misato.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.misato.R;

public class ClassListActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind. A null value means the binding was already released.
     */
    private ClassListActivity target;

    /**
     * Kept so unbind can take the click listener off the button after the activity's fab field is
     * cleared.
     */
    private View fabView;

    public ClassListActivity_ViewBinding(final ClassListActivity target, View source) {
        this.target = target;

        View view;
        target.mTxtEmpty = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'mTxtEmpty'", TextView.class);
        target.mActionBarToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mActionBarToolbar'", Toolbar.class);
        target.mLayout = Utils.findRequiredViewAsType(source, R.id.headerbar, "field 'mLayout'", LinearLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerPreviousWork, "field 'mRecyclerView'", RecyclerView.class);
        // One lookup serves both the fab field and the click handler, so the description names
        // both in the error raised if the view is missing.
        view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'OnClick'");
        // castView checks that the found view is a FloatingActionButton before it is stored in the
        // activity.
        target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
        fabView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        ClassListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTxtEmpty = null;
        target.mActionBarToolbar = null;
        target.mLayout = null;
        target.mRecyclerView = null;
        target.fab = null;

        fabView.setOnClickListener(null);
        fabView = null;
    }
}
