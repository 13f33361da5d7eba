/*
 * Generated ButterKnife binding, created when ButterKnife.bind runs in onCreate. It looks up each
 * annotated view in the inflated layout, stores it in the activity's package-private fields, and
 * routes clicks on the add-comment image to onClick; unbind reverses all of this.
 */
package com.misato.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misato.R;

public class AdminNoteCommentActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can clear the fields. Setting it to null in unbind marks the binding as spent.
   */
  private AdminNoteCommentActivity target;

  private View sourceView;

  public AdminNoteCommentActivity_ViewBinding(AdminNoteCommentActivity target, View source) {
    this.target = target;

    // Required lookups throw with a message naming the field if the id is missing or the view is
    // of another type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview_comment, "field 'mRecyclerView'", RecyclerView.class);
    target.mEdtAddComment = Utils.findRequiredViewAsType(source, R.id.editComment, "field 'mEdtAddComment'", EditText.class);
    View view;
    // The add-comment view is kept in sourceView so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.imgAddComment, "field 'mImgAddComment' and method 'onClick'");
    target.mImgAddComment = Utils.castView(view, R.id.imgAddComment, "field 'mImgAddComment'", ImageView.class);
    sourceView = view;
    // The debouncing listener ignores a repeat click that arrives immediately after the first, so
    // a quick double tap does not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mLayoutNoRecord = Utils.findRequiredViewAsType(source, R.id.relative_no_record, "field 'mLayoutNoRecord'", RelativeLayout.class);
    target.mActionBarToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_actionbar, "field 'mActionBarToolbar'", Toolbar.class);
    target.mTxtEmpty = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'mTxtEmpty'", TextView.class);
    target.chkIsPublic = Utils.findRequiredViewAsType(source, R.id.chkIsPublic, "field 'chkIsPublic'", CheckBox.class);
    target.mImgHW = Utils.findRequiredViewAsType(source, R.id.image_no_record, "field 'mImgHW'", ImageView.class);
  }

  @Override
  public void unbind() {
    AdminNoteCommentActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEdtAddComment = null;
    target.mImgAddComment = null;
    target.mLayoutNoRecord = null;
    target.mActionBarToolbar = null;
    target.mTxtEmpty = null;
    target.chkIsPublic = null;
    target.mImgHW = null;

    sourceView.setOnClickListener(null);
    sourceView = null;
  }
}
