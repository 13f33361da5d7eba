/*
 * Connects a ChangePasswordActivity to its layout. The constructor looks up the three password
 * EditTexts and the toolbar inside the given root view and stores them in the activity's fields.
 * It also sends clicks on the change-password button to the activity's onClick through a
 * debouncing listener. unbind undoes this and may run only once per binding.
 */
package com.misato.ui;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misato.R;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, so a second unbind call finds null and throws.
     */
    private ChangePasswordActivity target;

    /**
     * Kept only so that unbind can take its click listener off again.
     */
    private View btnChangePwdView;

    public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
        this.target = target;

        View view;
        target.mEdtOldPwd = Utils.findRequiredViewAsType(source, R.id.edtOldPwd, "field 'mEdtOldPwd'", EditText.class);
        target.mEdtNewPwd = Utils.findRequiredViewAsType(source, R.id.edtNewPwd, "field 'mEdtNewPwd'", EditText.class);
        target.mEdtConfirmPwd = Utils.findRequiredViewAsType(source, R.id.edtConfirmPwd, "field 'mEdtConfirmPwd'", EditText.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // The description names the handler method in the error raised if the button is missing
        // from the layout.
        view = Utils.findRequiredView(source, R.id.btnChangePwd, "method 'onClick'");
        btnChangePwdView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        ChangePasswordActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEdtOldPwd = null;
        target.mEdtNewPwd = null;
        target.mEdtConfirmPwd = null;
        target.toolbar = null;

        btnChangePwdView.setOnClickListener(null);
        btnChangePwdView = null;
    }
}
