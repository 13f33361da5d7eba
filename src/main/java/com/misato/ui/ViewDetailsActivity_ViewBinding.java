/*
 * Butter Knife view binding for ViewDetailsActivity. The constructor runs once, against the
 * inflated view tree. It looks up each id in source, writes the result into the activity's
 * package-visible fields and attaches debounced click listeners. unbind later undoes all of this
 * in one pass. The binding keeps its own references to the clicked views, so their listeners can
 * still be removed after the activity's fields are nulled.
 */
package com.misato.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misato.R;

/**
 * Binds the view fields of ViewDetailsActivity and sends seven clicks to its single onClick, which
 * tells them apart by view id.
 */
public class ViewDetailsActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled. It is null after unbind, and that is what makes a
     * second unbind throw.
     */
    private ViewDetailsActivity target;

    /**
     * These seven views got a click listener and are kept only so unbind can remove it.
     * textDownloadView and imgCopyView have no matching field on the target, so this is the only
     * reference to them.
     */
    private View btnSaveView;

    private View btnCancelView;

    private View textDownloadView;

    private View imgYouTubeView;

    private View imgCopyView;

    private View btnSubmitHomeworkView;

    private View imgStudyLinkView;

    /**
     * Every lookup is required. A missing id, or a view of another type than the field, throws at
     * bind time, and the quoted "field ... and method ..." text names the culprit in the message.
     */
    public ViewDetailsActivity_ViewBinding(final ViewDetailsActivity target, View source) {
        this.target = target;

        // Reused scratch variable for each view that needs both a field and a listener.
        View view;
        target.txtDetailsPhoto = Utils.findRequiredViewAsType(source, R.id.txtDetailsPhoto, "field 'txtDetailsPhoto'", TextView.class);
        target.mLinearImage = Utils.findRequiredViewAsType(source, R.id.mLinearImage, "field 'mLinearImage'", LinearLayout.class);
        target.txtNote = Utils.findRequiredViewAsType(source, R.id.txtNote, "field 'txtNote'", TextView.class);
        target.layoutFromDate = Utils.findRequiredViewAsType(source, R.id.layoutFromDate, "field 'layoutFromDate'", LinearLayout.class);
        target.mTxtDateFrom = Utils.findRequiredViewAsType(source, R.id.mTxtDateFrom, "field 'mTxtDateFrom'", TextView.class);
        target.mTxtType = Utils.findRequiredViewAsType(source, R.id.mTxtDetailType, "field 'mTxtType'", TextView.class);
        target.mTxtContent = Utils.findRequiredViewAsType(source, R.id.mTxtDetailContent, "field 'mTxtContent'", TextView.class);
        target.mEdtContent = Utils.findRequiredViewAsType(source, R.id.edtContent, "field 'mEdtContent'", EditText.class);
        target.mTxtSendTo = Utils.findRequiredViewAsType(source, R.id.txtDetailSendTome, "field 'mTxtSendTo'", TextView.class);
        target.mTxtTime = Utils.findRequiredViewAsType(source, R.id.txtTime, "field 'mTxtTime'", TextView.class);
        target.mTxtCreatedDate = Utils.findRequiredViewAsType(source, R.id.txtDate, "field 'mTxtCreatedDate'", TextView.class);
        target.mTxtSubject = Utils.findRequiredViewAsType(source, R.id.txtSubject, "field 'mTxtSubject'", TextView.class);
        target.mTxtTeacher = Utils.findRequiredViewAsType(source, R.id.txtTeacher, "field 'mTxtTeacher'", TextView.class);
        target.mTxtClass = Utils.findRequiredViewAsType(source, R.id.txtClass, "field 'mTxtClass'", TextView.class);
        target.mTxtSendLayout = Utils.findRequiredViewAsType(source, R.id.mTxtSendLayout, "field 'mTxtSendLayout'", LinearLayout.class);
        target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.txtDetailstitle, "field 'mTxtTitle'", TextView.class);
        target.mTxtTitleDetail = Utils.findRequiredViewAsType(source, R.id.txtdetailTitle, "field 'mTxtTitleDetail'", TextView.class);
        target.mTxtlblTime = Utils.findRequiredViewAsType(source, R.id.mTxtlblTime, "field 'mTxtlblTime'", TextView.class);
        // btnSave is bound twice over. It is cast into the Button field and also wired to onClick.
        // The raw View is stored for unbind.
        view = Utils.findRequiredView(source, R.id.btnSave, "field 'mBtnSave' and method 'onClick'");
        target.mBtnSave = Utils.castView(view, R.id.btnSave, "field 'mBtnSave'", Button.class);
        btnSaveView = view;
        // The debouncing listener lets one tap through and ignores further taps until its posted
        // re-enable runs, so a quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCancel, "field 'mBtnCancel' and method 'onClick'");
        target.mBtnCancel = Utils.castView(view, R.id.btnCancel, "field 'mBtnCancel'", Button.class);
        btnCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mTxtFromDate = Utils.findRequiredViewAsType(source, R.id.mTxtFromDate, "field 'mTxtFromDate'", TextView.class);
        target.mTxtDownloadSolution = Utils.findRequiredViewAsType(source, R.id.mTxtDownloadSolution, "field 'mTxtDownloadSolution'", TextView.class);
        view = Utils.findRequiredView(source, R.id.imgYouTube, "field 'imgYouTube' and method 'onClick'");
        target.imgYouTube = Utils.castView(view, R.id.imgYouTube, "field 'imgYouTube'", ImageView.class);
        imgYouTubeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.imgStudyLink, "field 'imgStudyLink' and method 'onClick'");
        target.imgStudyLink = Utils.castView(view, R.id.imgStudyLink, "field 'imgStudyLink'", ImageView.class);
        imgStudyLinkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnSubmitHomework, "field 'btnSubmitHomework' and method 'onClick'");
        target.btnSubmitHomework = Utils.castView(view, R.id.btnSubmitHomework, "field 'btnSubmitHomework'", Button.class);
        btnSubmitHomeworkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mTxtNoticeFor = Utils.findRequiredViewAsType(source, R.id.txtNoticeFor, "field 'mTxtNoticeFor'", TextView.class);
        target.mtxtDummyNoticeFor = Utils.findRequiredViewAsType(source, R.id.txtDummyNoticeFor, "field 'mtxtDummyNoticeFor'", TextView.class);
        // textDownload and img_copy are bound only for clicks. The activity never holds them, so
        // they are looked up without a cast.
        view = Utils.findRequiredView(source, R.id.textDownload, "method 'onClick'");
        textDownloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_copy, "method 'onClick'");
        imgCopyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Nulls every field the constructor set, then removes all seven listeners and drops the stored
     * views. After this the binding holds no views.
     */
    @Override
    public void unbind() {
        ViewDetailsActivity target = this.target;
        // Fails fast on a second unbind, because the target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txtDetailsPhoto = null;
        target.mLinearImage = null;
        target.txtNote = null;
        target.layoutFromDate = null;
        target.mTxtDateFrom = null;
        target.mTxtType = null;
        target.mTxtContent = null;
        target.mEdtContent = null;
        target.mTxtSendTo = null;
        target.mTxtTime = null;
        target.mTxtCreatedDate = null;
        target.mTxtSubject = null;
        target.mTxtTeacher = null;
        target.mTxtClass = null;
        target.mTxtSendLayout = null;
        target.mTxtTitle = null;
        target.mTxtTitleDetail = null;
        target.mTxtlblTime = null;
        target.mBtnSave = null;
        target.mBtnCancel = null;
        target.mTxtFromDate = null;
        target.mTxtDownloadSolution = null;
        target.imgYouTube = null;
        target.imgStudyLink = null;
        target.btnSubmitHomework = null;
        target.mTxtNoticeFor = null;
        target.mtxtDummyNoticeFor = null;

        // Each anonymous listener captured the target, so removing it stops a late click from
        // calling onClick on an unbound activity.
        btnSaveView.setOnClickListener(null);
        btnSaveView = null;
        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
        textDownloadView.setOnClickListener(null);
        textDownloadView = null;
        imgYouTubeView.setOnClickListener(null);
        imgYouTubeView = null;
        imgCopyView.setOnClickListener(null);
        imgCopyView = null;
        btnSubmitHomeworkView.setOnClickListener(null);
        btnSubmitHomeworkView = null;
        imgStudyLinkView.setOnClickListener(null);
        imgStudyLinkView = null;
    }
}
