package com.misato.Fragment;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misato.R;

/**
 * Binds the form views of NewHomeworkFragment. Six views send clicks to onClick and the three
 * work-type boxes send their checked changes to onCheckedChanged; both tell the views apart by id.
 */
public class NewHomeworkFragment_ViewBinding implements Unbinder {
    private NewHomeworkFragment target;

    private View btnCancelView;

    private View btnSaveView;

    private View chkAssignmentView;

    private View chkTestView;

    private View chkHomeworkView;

    private View btnPreviewView;

    private View imgAttachmentView;

    private View imgVideoView;

    private View imgCameraView;

    public NewHomeworkFragment_ViewBinding(final NewHomeworkFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btnCancel, "field 'mBtnCancel' and method 'onClick'");
        target.mBtnCancel = Utils.castView(view, R.id.btnCancel, "field 'mBtnCancel'", Button.class);
        btnCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnSave, "field 'mBtnSave' and method 'onClick'");
        target.mBtnSave = Utils.castView(view, R.id.btnSave, "field 'mBtnSave'", Button.class);
        btnSaveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.chkAssignment, "field 'mChkAssignment' and method 'onCheckedChanged'");
        target.mChkAssignment = Utils.castView(view, R.id.chkAssignment, "field 'mChkAssignment'", CheckBox.class);
        chkAssignmentView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
        target.mChkEnableNotification = Utils.findRequiredViewAsType(source, R.id.chkEnableNotification, "field 'mChkEnableNotification'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.chkTest, "field 'mChkTest' and method 'onCheckedChanged'");
        target.mChkTest = Utils.castView(view, R.id.chkTest, "field 'mChkTest'", CheckBox.class);
        chkTestView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
        view = Utils.findRequiredView(source, R.id.chkHomework, "field 'mChkHomework' and method 'onCheckedChanged'");
        target.mChkHomework = Utils.castView(view, R.id.chkHomework, "field 'mChkHomework'", CheckBox.class);
        chkHomeworkView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
        target.mEdtContent = Utils.findRequiredViewAsType(source, R.id.edtContent, "field 'mEdtContent'", EditText.class);
        target.mEdtStudyUrl = Utils.findRequiredViewAsType(source, R.id.edtStudyUrl, "field 'mEdtStudyUrl'", EditText.class);
        target.mEdtTitle = Utils.findRequiredViewAsType(source, R.id.edtTitle, "field 'mEdtTitle'", EditText.class);
        target.mEdtYoutubeLink = Utils.findRequiredViewAsType(source, R.id.edtYoutubeLink, "field 'mEdtYoutubeLink'", EditText.class);
        target.mImageScroll = Utils.findRequiredViewAsType(source, R.id.imageScroll, "field 'mImageScroll'", HorizontalScrollView.class);
        target.mLayoutlink = Utils.findRequiredViewAsType(source, R.id.layoutlink, "field 'mLayoutlink'", LinearLayout.class);
        target.mLinearImage = Utils.findRequiredViewAsType(source, R.id.linearImage, "field 'mLinearImage'", LinearLayout.class);
        target.mTxtAssignmentDueDate = Utils.findRequiredViewAsType(source, R.id.txtAssignmentDueDate, "field 'mTxtAssignmentDueDate'", TextView.class);
        target.mTxtAssignmentFromDate = Utils.findRequiredViewAsType(source, R.id.txtAssignmentFromDate, "field 'mTxtAssignmentFromDate'", TextView.class);
        target.mTxtChanger = Utils.findRequiredViewAsType(source, R.id.txtChanger, "field 'mTxtChanger'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btnPreview, "method 'onClick'");
        btnPreviewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.imgAttachment, "method 'onClick'");
        imgAttachmentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.imgVideo, "method 'onClick'");
        imgVideoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.imgCamera, "method 'onClick'");
        imgCameraView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        NewHomeworkFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnCancel = null;
        target.mBtnSave = null;
        target.mChkAssignment = null;
        target.mChkEnableNotification = null;
        target.mChkTest = null;
        target.mChkHomework = null;
        target.mEdtContent = null;
        target.mEdtStudyUrl = null;
        target.mEdtTitle = null;
        target.mEdtYoutubeLink = null;
        target.mImageScroll = null;
        target.mLayoutlink = null;
        target.mLinearImage = null;
        target.mTxtAssignmentDueDate = null;
        target.mTxtAssignmentFromDate = null;
        target.mTxtChanger = null;

        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
        btnSaveView.setOnClickListener(null);
        btnSaveView = null;
        ((CompoundButton) chkAssignmentView).setOnCheckedChangeListener(null);
        chkAssignmentView = null;
        ((CompoundButton) chkTestView).setOnCheckedChangeListener(null);
        chkTestView = null;
        ((CompoundButton) chkHomeworkView).setOnCheckedChangeListener(null);
        chkHomeworkView = null;
        btnPreviewView.setOnClickListener(null);
        btnPreviewView = null;
        imgAttachmentView.setOnClickListener(null);
        imgAttachmentView = null;
        imgVideoView.setOnClickListener(null);
        imgVideoView = null;
        imgCameraView.setOnClickListener(null);
        imgCameraView = null;
    }
}
