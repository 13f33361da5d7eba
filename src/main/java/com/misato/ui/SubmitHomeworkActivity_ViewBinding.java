/*
 * Binds SubmitHomeworkActivity's views and routes clicks on five of them to its single OnClick
 * method, which receives the tapped view; unbind undoes both steps. Each clickable view is kept in
 * its own field so unbind can detach its listener. Three of them are also stored in activity
 * fields, while the add-PDF and submit views are bound only for clicks.
 */
package com.misato.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misato.R;

public class SubmitHomeworkActivity_ViewBinding implements Unbinder {
  private SubmitHomeworkActivity target;

  private View btnAddView;

  private View btnAddRemarksView;

  private View recordVoiceView;

  private View addPdfView;

  private View submitView;

  public SubmitHomeworkActivity_ViewBinding(final SubmitHomeworkActivity target, View source) {
    this.target = target;

    // view is reused for each clickable lookup: findRequiredView checks the id first, and castView
    // then checks the type against the field.
    View view;
    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.recylerView, "field 'mRecycleView'", RecyclerView.class);
    target.mLinearImage = Utils.findRequiredViewAsType(source, R.id.llImage, "field 'mLinearImage'", LinearLayout.class);
    target.mLayoutAddImages = Utils.findRequiredViewAsType(source, R.id.layoutAddImages, "field 'mLayoutAddImages'", LinearLayout.class);
    target.layoutAddRemarks = Utils.findRequiredViewAsType(source, R.id.layoutAddRemarks, "field 'layoutAddRemarks'", LinearLayout.class);
    target.mImageScroll = Utils.findRequiredViewAsType(source, R.id.imgScroll, "field 'mImageScroll'", HorizontalScrollView.class);
    // The description names both the field and the method, so a missing-view error says which
    // binding needed the view.
    view = Utils.findRequiredView(source, R.id.btnAdd, "field 'btnAdd' and method 'OnClick'");
    target.btnAdd = Utils.castView(view, R.id.btnAdd, "field 'btnAdd'", Button.class);
    btnAddView = view;
    // ButterKnife's debouncing listener ignores clicks that arrive before the previous debounced
    // click has been handled on the main thread, so a quick double tap calls OnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    target.imgPdf = Utils.findRequiredViewAsType(source, R.id.imgPdf, "field 'imgPdf'", ImageView.class);
    target.mEdtRemarks = Utils.findRequiredViewAsType(source, R.id.edtRemarks, "field 'mEdtRemarks'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnAddRemarks, "field 'mBtnAddremarks' and method 'OnClick'");
    target.mBtnAddremarks = Utils.castView(view, R.id.btnAddRemarks, "field 'mBtnAddremarks'", Button.class);
    btnAddRemarksView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    target.mTxtTeacherRemarks = Utils.findRequiredViewAsType(source, R.id.txtTeacherRemarks, "field 'mTxtTeacherRemarks'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imgRecordVoice, "field 'imgRecordVoice' and method 'OnClick'");
    target.imgRecordVoice = Utils.castView(view, R.id.imgRecordVoice, "field 'imgRecordVoice'", ImageView.class);
    recordVoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    // The add-PDF button has no activity field; only its click is bound, and addPdfView keeps it
    // for unbind.
    view = Utils.findRequiredView(source, R.id.btnAddPdf, "method 'OnClick'");
    addPdfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    // Submit likewise has only a click binding.
    view = Utils.findRequiredView(source, R.id.btnSubmitHomework, "method 'OnClick'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    SubmitHomeworkActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycleView = null;
    target.mLinearImage = null;
    target.mLayoutAddImages = null;
    target.layoutAddRemarks = null;
    target.mImageScroll = null;
    target.btnAdd = null;
    target.imgPdf = null;
    target.mEdtRemarks = null;
    target.mBtnAddremarks = null;
    target.mTxtTeacherRemarks = null;
    target.imgRecordVoice = null;

    // Listeners are removed before the view references are dropped, so the views no longer hold
    // the anonymous listeners that capture the activity.
    btnAddView.setOnClickListener(null);
    btnAddView = null;
    btnAddRemarksView.setOnClickListener(null);
    btnAddRemarksView = null;
    recordVoiceView.setOnClickListener(null);
    recordVoiceView = null;
    addPdfView.setOnClickListener(null);
    addPdfView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
