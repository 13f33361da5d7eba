/*
 * Assigns eighteen view fields of PreviewActivity from a source view by id and clears them again
 * on unbind. Each lookup goes through Utils.findRequiredViewAsType, which throws when the id is
 * missing from the layout or the view is not of the expected class, naming the field in its
 * message. Binding therefore fails at the first absent view rather than leaving a field null. No
 * listeners are attached, so unbind only has to null the same fields. The target reference is
 * cleared first, and its null check makes a repeated unbind throw.
 */
package com.misato.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misato.R;

/**
 * Binds the preview screen's views into the activity. Each instance serves one bind, and unbind
 * may run only once.
 */
public class PreviewActivity_ViewBinding implements Unbinder {
    /**
     * The constructor sets this field and unbind clears it, and nothing else changes it.
     */
    private PreviewActivity target;

    public PreviewActivity_ViewBinding(PreviewActivity target, View source) {
        this.target = target;

        // The quoted description is used only in error messages; what must match PreviewActivity
        // is the field being assigned and the class passed as the last argument.
        target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'mTxtTitle'", TextView.class);
        target.mTxtTitleDetail = Utils.findRequiredViewAsType(source, R.id.txtTitleDetail, "field 'mTxtTitleDetail'", TextView.class);
        target.mTxtTime = Utils.findRequiredViewAsType(source, R.id.txtTime, "field 'mTxtTime'", TextView.class);
        target.mTxtlblTime = Utils.findRequiredViewAsType(source, R.id.txtlblTime, "field 'mTxtlblTime'", TextView.class);
        target.mTxtFromDate = Utils.findRequiredViewAsType(source, R.id.txtFromDate, "field 'mTxtFromDate'", TextView.class);
        target.mTxtDateFrom = Utils.findRequiredViewAsType(source, R.id.txtDateFrom, "field 'mTxtDateFrom'", TextView.class);
        target.mTxtContent = Utils.findRequiredViewAsType(source, R.id.txtContent, "field 'mTxtContent'", TextView.class);
        target.mLinearImage = Utils.findRequiredViewAsType(source, R.id.linearImage, "field 'mLinearImage'", LinearLayout.class);
        target.mTxtSendTo = Utils.findRequiredViewAsType(source, R.id.txtSendTo, "field 'mTxtSendTo'", TextView.class);
        target.mTxtNoticeFor = Utils.findRequiredViewAsType(source, R.id.txtNoticeFor, "field 'mTxtNoticeFor'", TextView.class);
        target.mtxtDummyNoticeFor = Utils.findRequiredViewAsType(source, R.id.txtDummyNoticeFor, "field 'mtxtDummyNoticeFor'", TextView.class);
        target.mTxtClass = Utils.findRequiredViewAsType(source, R.id.txtClass, "field 'mTxtClass'", TextView.class);
        target.mTxtSubject = Utils.findRequiredViewAsType(source, R.id.txtSubject, "field 'mTxtSubject'", TextView.class);
        target.mTxtTeacher = Utils.findRequiredViewAsType(source, R.id.txtTeacher, "field 'mTxtTeacher'", TextView.class);
        // This field is looked up as a LinearLayout, like mLinearImage. If the view type behind
        // R.id.txtSendLayout changed in the layout, the lookup would throw.
        target.mTxtSendLayout = Utils.findRequiredViewAsType(source, R.id.txtSendLayout, "field 'mTxtSendLayout'", LinearLayout.class);
        target.txtDetailsPhoto = Utils.findRequiredViewAsType(source, R.id.txtDetailsPhoto, "field 'txtDetailsPhoto'", TextView.class);
        target.mTxtCreatedDate = Utils.findRequiredViewAsType(source, R.id.txtCreatedDate, "field 'mTxtCreatedDate'", TextView.class);
        target.mTxtType = Utils.findRequiredViewAsType(source, R.id.txtType, "field 'mTxtType'", TextView.class);
    }

    @Override
    public void unbind() {
        PreviewActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor must also be nulled here, or the activity keeps a
        // view after unbind. The order among them does not matter.
        target.mTxtTitle = null;
        target.mTxtTitleDetail = null;
        target.mTxtTime = null;
        target.mTxtlblTime = null;
        target.mTxtFromDate = null;
        target.mTxtDateFrom = null;
        target.mTxtContent = null;
        target.mLinearImage = null;
        target.mTxtSendTo = null;
        target.mTxtNoticeFor = null;
        target.mtxtDummyNoticeFor = null;
        target.mTxtClass = null;
        target.mTxtSubject = null;
        target.mTxtTeacher = null;
        target.mTxtSendLayout = null;
        target.txtDetailsPhoto = null;
        target.mTxtCreatedDate = null;
        target.mTxtType = null;
    }
}
