/*
 * Lets the signed-in user change their password on the server. onClick checks locally first: all
 * three fields filled, new equal to confirm, and a network present. It stops with a toast at the
 * first check that fails. Only after that does it build a JSON body with session values from
 * PrefUtils and send it through ApiClient with the stored token. The LoadingDialog made in
 * onCreate is shown for the request and dismissed in both callbacks, and the screen closes only
 * when the server reports a success status.
 */
package com.misato.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.misato.R;
import com.misato.api.ApiClient;
import com.misato.utils.AppUtils;
import com.misato.utils.LoadingDialog;
import com.misato.utils.PrefUtils;

import common.network.NetworkChecker;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Changes the signed-in user's password. Fields are bound by ChangePasswordActivity_ViewBinding.
 */
public class ChangePasswordActivity extends SimpleActivity {

    /**
     * These fields are package-private rather than private because the binding class in this
     * package assigns them directly.
     */
    EditText mEdtOldPwd;
    EditText mEdtNewPwd;
    EditText mEdtConfirmPwd;
    Toolbar toolbar;
    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_password;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return "Change Password";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the fields before anything reads them; onClick dereferences them without null
        // checks.
        ButterKnife.bind(this);
        loadingDialog = new LoadingDialog(this, "Please wait...");
    }

    void onClick(View view) {
        String oldPwd = mEdtOldPwd.getText().toString();
        String newPwd = mEdtNewPwd.getText().toString();
        // TextUtils.isEmpty only tests for null or zero length, so input made only of spaces
        // counts as filled.
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(mEdtConfirmPwd.getText())) {
            Toast.makeText(this, "Please fill in all the fields.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The comparison is exact and case-sensitive; "Abc" and "abc" do not match.
        if (!newPwd.equals(mEdtConfirmPwd.getText().toString())) {
            Toast.makeText(this, "New password and confirm password do not match.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkChecker.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", PrefUtils.getDbCon(this));
        jsonObject.addProperty("UserId", PrefUtils.getUserId(this));
        jsonObject.addProperty("UserType", PrefUtils.getUserType(this));
        jsonObject.addProperty("OldPassword", oldPwd);
        jsonObject.addProperty("NewPassword", newPwd);

        loadingDialog.show();
        // The token goes as its own argument, separate from the JSON body, which carries DbCon,
        // UserId, UserType and both passwords.
        ApiClient.getInstance(this).getApiService().changePassword(AppUtils.getToken(this), jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                loadingDialog.dismissDialog(ChangePasswordActivity.this);
                if (response.isSuccessful() && response.body() != null) {
                    Toast.makeText(ChangePasswordActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    // Status is compared ignoring case, so "success" also closes the screen. Any
                    // other status shows the server's message and leaves the form filled for
                    // another try.
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        finish();
                    }
                } else {
                    // For a non-2xx reply or an empty body, this shows the HTTP reason phrase.
                    Toast.makeText(ChangePasswordActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Retrofit calls this for network errors and for replies it cannot convert. The
                // form keeps its input.
                loadingDialog.dismissDialog(ChangePasswordActivity.this);
                Toast.makeText(ChangePasswordActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
