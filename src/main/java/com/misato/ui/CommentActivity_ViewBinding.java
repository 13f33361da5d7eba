/*
 * Fills CommentActivity's view fields from a source view and wires the send image's click to
 * target.onClick. unbind undoes both. Each lookup is by id and throws, naming the field in its
 * message, when the view is missing or of the wrong class. The click view is also kept in
 * imgAddCommentView so that unbind can remove its listener. unbind nulls the target reference
 * before anything else, and that null is what makes a second call throw.
 */
package com.misato.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misato.R;

/**
 * Binds the comment screen's views and send click into the activity. Each instance serves one
 * bind, and unbind may run only once.
 */
public class CommentActivity_ViewBinding implements Unbinder {
    private CommentActivity target;

    /**
     * This is kept apart from target.mImgAddComment so the listener can still be cleared after the
     * target's fields have been nulled.
     */
    private View imgAddCommentView;

    public CommentActivity_ViewBinding(final CommentActivity target, View source) {
        this.target = target;

        View view;
        target.mActionBarToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_actionbar, "field 'mActionBarToolbar'", Toolbar.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mTxtEmpty = Utils.findRequiredViewAsType(source, R.id.txt_empty, "field 'mTxtEmpty'", TextView.class);
        target.mLayoutNoRecord = Utils.findRequiredViewAsType(source, R.id.lyt_no_record, "field 'mLayoutNoRecord'", RelativeLayout.class);
        target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
        target.mImgHW = Utils.findRequiredViewAsType(source, R.id.img_hw, "field 'mImgHW'", ImageView.class);
        target.mEdtAddComment = Utils.findRequiredViewAsType(source, R.id.edt_add_comment, "field 'mEdtAddComment'", EditText.class);
        // The view is found once and then cast, so the field and the listener both use the same
        // view instance.
        view = Utils.findRequiredView(source, R.id.imgAddComment, "field 'mImgAddComment' and method 'onClick'");
        target.mImgAddComment = Utils.castView(view, R.id.imgAddComment, "field 'mImgAddComment'", ImageView.class);
        imgAddCommentView = view;
        // DebouncingOnClickListener ignores further clicks until the main thread has run once
        // more, which guards against a fast double tap sending twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        CommentActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mActionBarToolbar = null;
        target.mRecyclerView = null;
        target.mTxtEmpty = null;
        target.mLayoutNoRecord = null;
        target.mSwipeLayout = null;
        target.mImgHW = null;
        target.mEdtAddComment = null;
        target.mImgAddComment = null;

        // The anonymous listener captures target, so removing it stops the view from keeping the
        // activity reachable after unbind.
        imgAddCommentView.setOnClickListener(null);
        imgAddCommentView = null;
    }
}
