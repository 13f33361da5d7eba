/*
 * Copies four required views from a root view into the fields of a PreviousNoticeFragment, and
 * clears them again on unbind. The constructor must run before the fragment reads those fields.
 * unbind works only once, because it drops its target and a second call throws.
 */
package com.misato.Fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misato.R;

public class PreviousNoticeFragment_ViewBinding implements Unbinder {
  private PreviousNoticeFragment target;

  /**
   * Each lookup throws, naming the field, if the id is missing from source or the view has another
   * type. So the layout must contain all four ids.
   */
  public PreviousNoticeFragment_ViewBinding(PreviousNoticeFragment target, View source) {
    this.target = target;

    target.mLayoutNoRecord = Utils.findRequiredViewAsType(source, R.id.relative_no_record, "field 'mLayoutNoRecord'", RelativeLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerPreviousWork, "field 'mRecyclerView'", RecyclerView.class);
    target.mTxtEmpty = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'mTxtEmpty'", TextView.class);
    target.mImgHW = Utils.findRequiredViewAsType(source, R.id.image_no_record, "field 'mImgHW'", ImageView.class);
  }

  @Override
  public void unbind() {
    PreviousNoticeFragment target = this.target;
    // The target is cleared before the fields, so a repeated unbind fails at this check instead of
    // nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutNoRecord = null;
    target.mRecyclerView = null;
    target.mTxtEmpty = null;
    target.mImgHW = null;
  }
}
