/*
 * Fills NoticeSeenActivity's two view fields from a layout when ButterKnife.bind runs, and clears
 * them again on unbind. findRequiredViewAsType throws if either id is missing or has the wrong
 * view type.
 */
package com.misato.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misato.R;

public class NoticeSeenActivity_ViewBinding implements Unbinder {
  private NoticeSeenActivity activity;

  public NoticeSeenActivity_ViewBinding(NoticeSeenActivity target, View source) {
    this.activity = target;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.txtSeenBy = Utils.findRequiredViewAsType(source, R.id.txtSeenBy, "field 'txtSeenBy'", TextView.class);
  }

  @Override
  public void unbind() {
    NoticeSeenActivity noticeSeenActivity = this.activity;
    // A second unbind throws, because the first one already cleared the activity reference.
    if (noticeSeenActivity == null)
      throw new IllegalStateException("Bindings already cleared."); 
    this.activity = null;
    noticeSeenActivity.mRecyclerView = null;
    noticeSeenActivity.txtSeenBy = null;
  }
}
