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
import butterknife.c.b;
import butterknife.c.c_2;

import com.misato.R;

public class AdminNoteCommentActivity_ViewBinding implements Unbinder {
  private AdminNoteCommentActivity target;

  private View sourceView;

  public AdminNoteCommentActivity_ViewBinding(AdminNoteCommentActivity target, View source) {
    this.target = target;

    target.mRecyclerView = c_2.d(source, R.id.recyclerview_comment, "field 'mRecyclerView'", RecyclerView.class);
    target.mEdtAddComment = c_2.d(source, R.id.editComment, "field 'mEdtAddComment'", EditText.class);
    View view;
    view = c_2.c(source, R.id.imgAddComment, "field 'mImgAddComment' and method 'onClick'");
    target.mImgAddComment = c_2.a(view, R.id.imgAddComment, "field 'mImgAddComment'", ImageView.class);
    // Kept so unbind can clear the listener; it is the only view given one.
    sourceView = view;
    view.setOnClickListener(new b() {
      @Override
      public void a(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mLayoutNoRecord = c_2.d(source, R.id.relative_no_record, "field 'mLayoutNoRecord'", RelativeLayout.class);
    target.mActionBarToolbar = c_2.d(source, R.id.toolbar_actionbar, "field 'mActionBarToolbar'", Toolbar.class);
    target.mTxtEmpty = c_2.d(source, R.id.empty_text, "field 'mTxtEmpty'", TextView.class);
    target.chkIsPublic = c_2.d(source, R.id.chkIsPublic, "field 'chkIsPublic'", CheckBox.class);
    target.mImgHW = c_2.d(source, R.id.image_no_record, "field 'mImgHW'", ImageView.class);
  }

  @Override
  public void unbind() {
    AdminNoteCommentActivity target = this.target;
    // A second unbind throws here, because target is cleared on the first.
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

    // Removing the listener drops the reference to target that the anonymous listener holds.
    sourceView.setOnClickListener(null);
    sourceView = null;
  }
}
