/*
 * Collects a title and URL for a study link and posts them to saveStudyLink. The constructor
 * writes the class and subject ids into the given link, and onCreateView fills the fields from
 * that link in edit mode. saveLink() checks the input and the network, shows a LoadingDialog, and
 * sends the request. The Retrofit callback closes the loading dialog, then either reports success
 * to the listener or shows the server's message.
 */
package com.misato.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.misato.R;
import com.misato.api.ApiClient;
import com.misato.model.StudyLink;
import com.misato.utils.AppUtils;
import com.misato.utils.LoadingDialog;
import com.misato.utils.PrefUtils;

import common.network.NetworkChecker;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adds a study link, or edits one when isEdit is true. On a saved link the listener gets
 * Activity.RESULT_OK and the dialog closes.
 */
public class AddStudyLinkDialog extends DialogFragment {

    public interface OnDialogResultListener {
        void onDialogResult(int result);
    }

    /**
     * Only the argument constructor sets these fields. The empty constructor leaves them null.
     */
    private Context context;
    private boolean isEdit;
    private StudyLink link;
    private OnDialogResultListener listener;

    private EditText edtTitle;
    private EditText edtUrl;

    public AddStudyLinkDialog() {
    }

    /**
     * The link must not be null, even when adding, because classId and subjectId are written into
     * it here and later sent from it.
     */
    public AddStudyLinkDialog(Context context, boolean isEdit, int classId, int subjectId, StudyLink link,
                              OnDialogResultListener listener) {
        this.context = context;
        this.isEdit = isEdit;
        this.link = link;
        this.listener = listener;
        link.setClassId(classId);
        link.setSubjectId(subjectId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_study_link, container, false);
        edtTitle = view.findViewById(R.id.edtTitle);
        edtUrl = view.findViewById(R.id.edtUrl);
        Button btnSave = view.findViewById(R.id.btnSave);
        Button btnCancel = view.findViewById(R.id.btnCancel);

        // When adding, the fields start empty and the link's title and URL are not used.
        if (isEdit) {
            edtTitle.setText(link.getTitle());
            edtUrl.setText(link.getUrl());
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLink();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * Checks the fields, then sends the link. Nothing is sent while a field is empty.
     */
    private void saveLink() {
        // Both values are trimmed, so a field that holds only spaces counts as empty.
        String title = edtTitle.getText().toString().trim();
        String url = edtUrl.getText().toString().trim();

        if (TextUtils.isEmpty(title)) {
            Toast.makeText(context, context.getString(R.string.dlg_enter_title), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, context.getString(R.string.dlg_enter_url), Toast.LENGTH_SHORT).show();
            return;
        }
        // The network check comes after the field checks, so input errors are shown even when
        // offline.
        if (!NetworkChecker.isNetworkAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        // Both callbacks dismiss this dialog, so it can't stay on screen after a reply or a
        // failure.
        final LoadingDialog loadingDialog = new LoadingDialog(context, "Please wait...");
        loadingDialog.show();

        JsonObject params = new JsonObject();
        params.addProperty("DbCon", PrefUtils.getDbCon(context));
        // -1 tells the server to create a new link. In edit mode the existing id is sent so that
        // link is updated.
        params.addProperty("Id", isEdit ? link.getId() : -1);
        params.addProperty("ClassId", link.getClassId());
        params.addProperty("SubjectId", link.getSubjectId());
        params.addProperty("Title", title);
        params.addProperty("Url", url);

        // ApiClient posts callbacks to the main looper, so the Toasts and dismiss calls inside
        // them run on the UI thread.
        ApiClient.getInstance(context).getApiService().saveStudyLink(AppUtils.getAuthToken(context), params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                loadingDialog.dismissDialog(context);
                if (response.isSuccessful() && response.body() != null) {
                    // Only the Status value is compared, ignoring case, so "success" also counts
                    // as a saved link.
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        listener.onDialogResult(Activity.RESULT_OK);
                        // The reply can arrive after the host has saved its state, when a plain
                        // dismiss() could throw.
                        dismissAllowingStateLoss();
                    } else {
                        Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-2xx reply shows the HTTP reason phrase instead of a server message.
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                loadingDialog.dismissDialog(context);
                // Transport errors and conversion errors both end up here.
                Toast.makeText(context, context.getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
