/*
 * Drives the screen where homework files are attached, submitted, reviewed, remarked on or deleted
 * for one work and student. Images, one pdf and one recorded audio are collected as pending items
 * and shown as thumbnails, and nested upload callbacks send them on submit. Non-audio files go
 * first in one multipart upload. The audio then gets its own upload URL and upload, and the
 * returned paths are finally posted as the work's file list. After a submit or remark succeeds,
 * the submission list is reloaded from the server, and that reload also picks which controls each
 * user type sees. Thumbnails share one counter of ids, and removal hides views rather than
 * deleting them, so a view's child index always matches its pending item's id.
 */
package com.misato.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.google.android.material.snackbar.Snackbar;
import com.misato.R;
import com.misato.adapter.BooleanTypeAdapter;
import com.misato.adapter.WorkImagesAdapter;
import com.misato.api.ApiClient;
import com.misato.model.AudioRecordHolder;
import com.misato.model.PendingFile;
import com.misato.model.WorkSubmitImage;
import com.misato.utils.AppUtils;
import com.misato.utils.FileDownloader;
import com.misato.utils.LoadingDialog;
import com.misato.utils.PathUtils;
import com.misato.utils.PrefUtils;

import common.network.NetworkChecker;
import common.base.activity.BaseActivity;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.FilePickerConst;
import droidninja.filepicker.models.sort.SortingTypes;
import droidninja.filepicker.utils.ContentUriUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Needs the layout's views bound by ButterKnife in onCreate before any other method runs, because
 * every method here reaches the screen through these bound fields.
 */
public class SubmitHomeworkActivity extends BaseActivity {

    /**
     * Grid of files already submitted to the server; it is filled by loadSubmissions through
     * workImagesAdapter.
     */
    @BindView(R.id.recyclerView)
    RecyclerView mRecycleView;

    @BindView(R.id.imageScroll)
    HorizontalScrollView mImageScroll;

    /**
     * Row of thumbnails for pending files, with children added in id order. A removed item's view
     * is set to GONE and never detached, so child index i always belongs to the item with id i.
     */
    @BindView(R.id.linear_images)
    LinearLayout mLinearImage;

    @BindView(R.id.mimgPdf)
    ImageView imgPdf;

    @BindView(R.id.layout_add_images)
    LinearLayout mLayoutAddImages;

    @BindView(R.id.layoutAddRemarks)
    LinearLayout layoutAddRemarks;

    @BindView(R.id.edtRemarks)
    EditText mEdtRemarks;

    @BindView(R.id.btnAddRemarks)
    Button mBtnAddremarks;

    @BindView(R.id.txtTeacherRemarks)
    TextView mTxtTeacherRemarks;

    @BindView(R.id.imgRecordVoice)
    ImageView imgRecordVoice;

    /**
     * Created in onCreate and shared by every network path. Each call chain shows it once, and the
     * last callback in the chain dismisses it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Multipart file parts for the server upload. onActivityResult appends image parts, and
     * uploadFiles starts a fresh list that it fills from selectedFiles.
     */
    ArrayList<MultipartBody.Part> uploadParts;
    /**
     * True while a pdf thumbnail is pending; it makes the pdf button ask before replacing that
     * pdf.
     */
    private boolean hasPdf = false;
    /**
     * True while a recorded audio is pending; it makes the record button ask before replacing that
     * recording.
     */
    private boolean hasAudio = false;
    /**
     * Running count of picked images, raised by each image batch in onActivityResult.
     */
    private int uploadedCount = 0;
    /**
     * Both stay -1 unless the intent supplies them. loadSubmissions falls back to the stored
     * student id when studentId is -1.
     */
    private int workId = -1, studentId = -1;
    private WorkImagesAdapter workImagesAdapter;

    @BindView(R.id.btnAdd)
    Button btnAdd;

    /**
     * Next thumbnail id. It goes up by one only when a view is added to mLinearImage, and that is
     * what keeps ids equal to child indexes.
     */
    private int nextItemId = 0;
    /**
     * Pending items in pick order, each carrying the id of its thumbnail. Removals take entries
     * out of this list, and its size is the count that the limit of ten checks.
     */
    private ArrayList<PendingFile> selectedFiles = new ArrayList<>();
    /**
     * Server-side paths gathered during one submit: the upload response's paths first, then the
     * audio name, which submitWork sends as the work's file list.
     */
    private final ArrayList<PendingFile> submittedFiles = new ArrayList<>();
    /**
     * Full local path of the chosen pdf. The pdf's PendingFile holds only the file name, so
     * uploadFiles reads the real file from here.
     */
    private String pdfPath = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_submit_homework;
    }

    /**
     * Setup order matters here. Views are bound and the loading dialog is created first, because
     * setupRecycler ends by calling loadSubmissions, which uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        loadingDialog = new LoadingDialog(this, "Please wait...");
        // Defaults to true, so unless the caller passes false the add controls stay hidden.
        boolean isWorkSubmitted = true;
        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
            getSupportActionBar().setTitle("Homework");
        }

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("MisaTo.intent.extra.WORK_ID"))
                workId = getIntent().getExtras().getInt("MisaTo.intent.extra.WORK_ID");
            if (getIntent().getExtras().containsKey("MisaTo.intent.extra.STUDENT_ID"))
                studentId = getIntent().getExtras().getInt("MisaTo.intent.extra.STUDENT_ID");
            if (getIntent().getExtras().containsKey("MisaTo.intent.extra.is_work_submitted"))
                isWorkSubmitted = getIntent().getExtras().getBoolean("MisaTo.intent.extra.is_work_submitted");
        }

        if (PrefUtils.isVoiceEnabled(this))
            imgRecordVoice.setVisibility(View.VISIBLE);

        // Adding files is offered only to user type 2, and only for work not yet submitted.
        // loadSubmissions may later change this once it knows whether files already exist.
        if (PrefUtils.getUserType(this) == 2 && !isWorkSubmitted) {
            btnAdd.setVisibility(View.VISIBLE);
            mLayoutAddImages.setVisibility(View.VISIBLE);

        } else {
            btnAdd.setVisibility(View.GONE);
            mLayoutAddImages.setVisibility(View.GONE);
        }

        // The remarks button starts hidden, and loadSubmissions decides later whether to show it.
        mBtnAddremarks.setVisibility(View.GONE);
        uploadParts = new ArrayList<>();
        setupRecycler(isWorkSubmitted);
    }

    /**
     * One handler for every bound button, dispatched by view id.
     */
    @OnClick
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.btnAdd:
                // The limit counts all pending items, pdf and audio included. For example, with 7
                // pending the picker is opened with a limit of 3, and at 10 a snackbar refuses.
                if (selectedFiles.size() < 10) {
                    Intent intent = new Intent(this, AlbumSelectActivity.class);
                    intent.putExtra("limit", 10 - selectedFiles.size());
                    // Request code 222 routes the picked images to the image branch of
                    // onActivityResult.
                    startActivityForResult(intent, 222);
                } else {
                    Snackbar.make(mRecycleView, "Maximum selection limit is 10 and you already reached the limit.", Snackbar.LENGTH_LONG).show();
                }
                break;

            case R.id.btnSubmitHomework:
                // Submit needs at least one pending item. The confirmation dialog then calls
                // uploadFiles.
                if (selectedFiles.size() == 0) {
                    Snackbar.make(mRecycleView, "Please select atleast one image or pdf.", Snackbar.LENGTH_SHORT).show();
                } else
                    confirmSubmit();
                break;

            case R.id.btnAddRemarks:
                // The button toggles on its label. "Edit Remarks" makes the text field editable
                // and relabels the button, and the next click with the new label sends the text.
                if (mBtnAddremarks.getText().toString().equalsIgnoreCase("Edit Remarks")) {
                    mEdtRemarks.setFocusableInTouchMode(true);
                    mBtnAddremarks.setText("Update Remarks");
                } else {
                    if (!TextUtils.isEmpty(mEdtRemarks.getText().toString()))
                        submitRemarks();
                    else
                        Toast.makeText(this, "Please input remarks firstly.", Toast.LENGTH_SHORT).show();

                }
                break;

            case R.id.btnAddPdf:
                // Without a pending pdf the picker opens at once. Otherwise the dialog's yes
                // button clears the old pdf before reopening the picker.
                if (!hasPdf)
                    openPdfPicker();
                else {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(SubmitHomeworkActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(SubmitHomeworkActivity.this);
                    }
                    builder.setTitle("")
                            .setMessage("You have already selected an file. Are you sure you want to replace this file with new file ?")
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Takes pdf entries out of selectedFiles and hides the
                                    // thumbnail whose child index equals the removed entry's id,
                                    // so the row and the list stay in step.
                                    for (int i = 0; i < mLinearImage.getChildCount(); i++) {
                                        for (int j = 0; j < selectedFiles.size(); j++) {
                                            if (selectedFiles.get(j).isPdf()) {
                                                int childIndex = selectedFiles.remove(j).getId();
                                                hasPdf = false;
                                                mLinearImage.getChildAt(childIndex).setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                    dialog.dismiss();
                                    // The picker's result comes back to onActivityResult under
                                    // FilePickerConst.REQUEST_CODE_DOC.
                                    openPdfPicker();
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
                break;

            case R.id.imgRecordVoice:
                if (!hasAudio) {
                    // Request code 103 sends the recorder's result to the audio branch of
                    // onActivityResult, which reads the new recording from AudioRecordHolder.
                    startActivityForResult(new Intent(this, AudioRecorderActivity.class)
                                    .putExtra("MisaTo.intent.extra.CALL_FROM",
                                            "Homework"),
                            103);
                } else {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(this);
                    }
                    builder.setTitle("")
                            .setMessage("You have already created an audio message. Are you sure to replace that message with new message?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Same clearing as for the pdf, matched on isAudio, before the
                                    // recorder opens again.
                                    for (int i = 0; i < mLinearImage.getChildCount(); i++) {
                                        for (int j = 0; j < selectedFiles.size(); j++) {
                                            if (selectedFiles.get(j).isAudio()) {
                                                int childIndex = selectedFiles.remove(j).getId();
                                                hasAudio = false;
                                                mLinearImage.getChildAt(childIndex).setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                    dialog.dismiss();
                                    startActivityForResult(new Intent(SubmitHomeworkActivity.this, AudioRecorderActivity.class)
                                                    .putExtra("MisaTo.intent.extra.CALL_FROM",
                                                            "Homework"),
                                            103);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
                break;
        }
    }

    /**
     * Handles the three pickers by request code: 222 for images, the file picker's doc code for
     * the pdf, and 103 for audio. A cancelled pick changes nothing, because everything is guarded
     * by RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 222) {
                List<File> imageFiles = new ArrayList<>();
                try {
                    List<Image> images = data.getParcelableArrayListExtra("images");
                    // Each picked image becomes a PendingFile with the current nextItemId.
                    // addItemView then adds its thumbnail and advances the id.
                    int selectedImageCount = images.size();
                    for (int i = 0; i < selectedImageCount; i++) {
                        File file = new File(images.get(i).path);
                        imageFiles.add(file);

                        String filePath = images.get(i).path;
                        File selectedFile = new File(images.get(i).path);
                        // Size in whole kilobytes by integer division; for example 600,000 bytes
                        // gives 585.
                        long size = selectedFile.length() / 1024;
                        // Images over 500 KB keep a path resolved through PathUtils, and smaller
                        // ones keep the path as parsed from the file. For example, 585 KB takes
                        // the first branch and 400 KB the second.
                        if (size > 500) {
                            String realImagePath = new PathUtils().getPath(this, String.valueOf(Uri.fromFile(new File(images.get(i).path))));
                            selectedFiles.add(new PendingFile(nextItemId, realImagePath));
                        } else {
                            selectedFiles.add(new PendingFile(nextItemId, String.valueOf(Uri.parse(new File(images.get(i).path).toString()))));
                        }
                        // An image that fails to decode gets no thumbnail, and its PendingFile is
                        // dropped, so the next image's id stays its own.
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        if (bitmap != null) {
                            mImageScroll.setVisibility(View.VISIBLE);
                            addItemView(bitmap, false, false);
                        }
                        if (bitmap == null)
                            selectedFiles.remove(selectedFiles.size() - 1);
                    }

                    // Builds one "files[]" part per picked image under the generic multipart media
                    // type.
                    for (int i = 0; i < imageFiles.size(); i++) {
                        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), imageFiles.get(i));
                        MultipartBody.Part body = MultipartBody.Part.createFormData("files[]", imageFiles.get(i).getName(), requestFile);
                        uploadParts.add(body);

                    }
                    uploadedCount += imageFiles.size();

                } catch (Throwable e) {
                    // Any failure while reading the result, such as missing extras, is only
                    // logged, so the thumbnails and items added before it stay.
                    e.printStackTrace();
                }
            } else if (requestCode == FilePickerConst.REQUEST_CODE_DOC) {
                // Only the first selected document is used, since openPdfPicker caps the picker at
                // one.
                if (data != null) {
                    ArrayList<Uri> mPaths = data.getParcelableArrayListExtra("SELECTED_DOCS");
                    if (mPaths != null) {
                        try {
                            // An empty path means the document could not be mapped to a local
                            // file. In that case a toast explains it and nothing is added.
                            pdfPath = ContentUriUtils.INSTANCE.getFilePath(SubmitHomeworkActivity.this, mPaths.get(0));
                            if (!TextUtils.isEmpty(pdfPath)) {
                                File file = new File(pdfPath);
                                long lengthInBytes = file.length();
                                // The limit is 15,000,000 bytes. For example, a 14,999,999-byte
                                // file is added and a 15,000,001-byte file gets the alert instead.
                                if (lengthInBytes <= 15000000L) {
                                    addItemView(null, true, false);
                                } else {
                                    new AlertDialog.Builder(SubmitHomeworkActivity.this).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setMessage("You can only choose pdf upto 15Mb.").setCancelable(false).create().show();
                                }
                            } else {
                                Toast.makeText(SubmitHomeworkActivity.this, "We are unable to get the file. Please make sure that file should exist in local phone storage.", Toast.LENGTH_LONG).show();
                            }
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (requestCode == 103) {
                // The recorder keeps its output in AudioRecordHolder, so only a thumbnail call is
                // needed here; addItemView reads the path.
                mImageScroll.setVisibility(View.VISIBLE);
                addItemView(null, false, true);
            }
        }
    }

    /**
     * Asks the user to confirm before uploadFiles starts the upload chain.
     */
    private void confirmSubmit() {
        new AlertDialog.Builder(SubmitHomeworkActivity.this).setTitle("Confirm")
                .setMessage("Are you sure all the homework files has been attached ?")
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        uploadFiles();
                    }
                }).create().show();
    }

    /**
     * User types 1 and 3 get a delete icon as menu item id 1, which onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (PrefUtils.getUserType(this) == 3 || PrefUtils.getUserType(this) == 1)
            menu.add(Menu.NONE, 1, 1, "")
                    .setIcon(getResources().getDrawable(R.drawable.ic_delete_button))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            // Deletion runs only after a second confirmation.
            case 1:
                new AlertDialog.Builder(SubmitHomeworkActivity.this).setTitle("Confirm")
                        .setMessage("Are you sure you want to delete homework for this student ?")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deleteHomework();

                            }
                        }).create().show();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks the server to delete this work's submission for the given student. On success it sets
     * RESULT_OK and finishes once the snackbar is dismissed, so the caller can refresh.
     */
    private void deleteHomework() {
        if (!NetworkChecker.isConnected(SubmitHomeworkActivity.this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show();
        try {

            // The body uses the studentId from the intent, which can still be -1 if the caller
            // gave none.
            JsonObject jsonReq = new JsonObject();
            jsonReq.addProperty("DbCon", PrefUtils.getDbCon(this));
            jsonReq.addProperty("WorkId", workId);
            jsonReq.addProperty("StudentId", studentId);
            ApiClient.getInstance(this).getWorkService().deleteWorkSubmit(AppUtils.getToken(SubmitHomeworkActivity.this), jsonReq).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // Only a Status of "Success" counts as deleted. Any other status shows
                            // the server's Message.
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                                Snackbar snackbar = Snackbar.make(mRecycleView,
                                        "Homework deleted successfully.", Snackbar.LENGTH_SHORT);
                                // finish waits for the snackbar to go away, so the user sees the
                                // confirmation before the screen closes.
                                snackbar.addCallback(new Snackbar.Callback() {
                                    @Override
                                    public void onDismissed(Snackbar snackbar, int event) {
                                        super.onDismissed(snackbar, event);
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                                snackbar.show();
                                if (loadingDialog != null) {
                                    loadingDialog.dismissDialog(SubmitHomeworkActivity.this);
                                }
                            } else {
                                if (loadingDialog != null) {
                                    loadingDialog.dismissDialog(SubmitHomeworkActivity.this);
                                }
                                Toast.makeText(SubmitHomeworkActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.dismissDialog(SubmitHomeworkActivity.this);
                            }
                            Toast.makeText(SubmitHomeworkActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismissDialog(SubmitHomeworkActivity.this);
                        }
                        Toast.makeText(SubmitHomeworkActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (loadingDialog != null) {
                        loadingDialog.dismissDialog(SubmitHomeworkActivity.this);
                    }
                    Toast.makeText(SubmitHomeworkActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*open audio*/
    private void openAudio(String audioName) {
        // Asks the file service for a playable URL for the stored audio name. The URL comes back
        // in the "Message" field and is opened in any app that can play audio.
        JsonObject jsonReq = new JsonObject();
        jsonReq.addProperty("FileName", audioName);
        jsonReq.addProperty("SchoolCode", PrefUtils.getSchoolCode(this));
        ApiClient.getInstance(this).getFileService().getAudioUrl(jsonReq).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {

                    String url = response.body().get("Message").getAsString();

                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    // The viewer is started in a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse(url), "audio/*");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(SubmitHomeworkActivity.this, "There is no application to view this document.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SubmitHomeworkActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (loadingDialog != null) {
                    loadingDialog.dismissDialog(SubmitHomeworkActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(SubmitHomeworkActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uses the text after the last dot as the extension. For example "a/b.jpg" gives "jpg", and
     * MimeTypeMap then gives its type, or null for an extension it doesn't know.
     */
    private String getMimeType(String path) {
        String extension;
        // A path without a dot yields one piece, so the whole path is looked up as the extension.
        String[] pathItem = path.split("\\.");
        extension = pathItem[pathItem.length - 1];
        String mimeType = null;
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    /**
     * Two-step audio upload. The server first returns an upload URL in "Message" for this file
     * name; the bytes are then sent there. A failure shows a toast and closes the dialog.
     */
    private void requestAudioUpload(String audioName, File audioFile) {
        JsonObject jsonReq = new JsonObject();
        jsonReq.addProperty("FileName", audioName);
        jsonReq.addProperty("SchoolCode", PrefUtils.getSchoolCode(this));
        // On success the chain goes on in uploadAudioFile, which calls submitWork; the loading
        // dialog stays up until that call finishes.
        ApiClient.getInstance(this).getFileService().getAudioUploadUrl(jsonReq).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    String url = response.body().get("Message").getAsString();
                    uploadAudioFile(url, audioFile, audioName);
                }
                else {
                    Toast.makeText(SubmitHomeworkActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    loadingDialog.dismissDialog(SubmitHomeworkActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(SubmitHomeworkActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                loadingDialog.dismissDialog(SubmitHomeworkActivity.this);
            }
        });
    }

    /**
     * Fetches the submitted files and remarks for this work and student, then sets the grid, the
     * add controls and the remarks area from the reply. It runs on start and again after each
     * successful submit or remark.
     */
    private void loadSubmissions() {
        if (!NetworkChecker.isConnected(SubmitHomeworkActivity.this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show();
        JsonObject jsonReq = new JsonObject();
        jsonReq.addProperty("DbCon", PrefUtils.getDbCon(this));
        jsonReq.addProperty("WorkId", workId);
        // Without an intent student id, the stored student id is used.
        if (studentId == -1) {
            jsonReq.addProperty("StudentId", PrefUtils.getStudentId(this));
        } else {
            jsonReq.addProperty("StudentId", studentId);
        }
        ApiClient.getInstance(this).getWorkService().getWorkSubmits(AppUtils.getToken(SubmitHomeworkActivity.this), jsonReq).enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {

                    // A Status of "OK" only closes the dialog and leaves the screen as it is. Only
                    // "Success" carries data to show.
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                        if (loadingDialog != null) {
                            loadingDialog.dismissDialog(SubmitHomeworkActivity.this);
                        }
                        return;
                    } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        // A non-empty list means work already exists, so the add controls are
                        // hidden for every user.
                        JsonArray items = response.body().get("WorksSubmits").getAsJsonArray();
                        if (items != null && items.size() > 0) {
                            btnAdd.setVisibility(View.GONE);
                            mLayoutAddImages.setVisibility(View.GONE);
                            ArrayList<WorkSubmitImage> arrayItems = new ArrayList<>();
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            // Only fields marked with @Expose are read, and primitive booleans go
                            // through BooleanTypeAdapter.
                            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                            gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                            Gson gson = gsonBuilder.create();
                            for (int i = 0; i < items.size(); i++) {
                                arrayItems.add(gson.fromJson(items.get(i).getAsJsonObject(), WorkSubmitImage.class));
                            }
                            // The adapter's contents are replaced, not appended, so reloading
                            // after a submit shows no duplicates.
                            workImagesAdapter.clear();
                            workImagesAdapter.addAll(arrayItems);
                            workImagesAdapter.notifyDataSetChanged();
                            mRecycleView.setVisibility(View.VISIBLE);
                        } else {
                            // With nothing submitted, user type 2 gets the add controls back, but
                            // the remarks field stays hidden.
                            if (PrefUtils.getUserType(SubmitHomeworkActivity.this) == 2) {
                                btnAdd.setVisibility(View.VISIBLE);
                                mLayoutAddImages.setVisibility(View.VISIBLE);
                                mEdtRemarks.setVisibility(View.GONE);

                            }
                        }

                        // Existing remarks are shown read-only, and the button is labelled "Edit
                        // Remarks" so the next click unlocks editing.
                        if (!TextUtils.isEmpty(response.body().get("Remarks").getAsString())) {
                            mEdtRemarks.setText(response.body().get("Remarks").getAsString());
                            mEdtRemarks.setVisibility(View.VISIBLE);
                            mTxtTeacherRemarks.setVisibility(View.VISIBLE);
                            mEdtRemarks.setFocusable(false);
                            mBtnAddremarks.setVisibility(View.VISIBLE);
                            mBtnAddremarks.setText("Edit Remarks");
                        } else {
                            // Without remarks, only user type 3 sees an empty remarks field to
                            // fill in.
                            if (PrefUtils.getUserType(SubmitHomeworkActivity.this) == 3) {
                                mTxtTeacherRemarks.setVisibility(View.VISIBLE);
                                mEdtRemarks.setVisibility(View.VISIBLE);
                                mBtnAddremarks.setVisibility(View.VISIBLE);

                            } else {
                                mEdtRemarks.setVisibility(View.GONE);
                                mTxtTeacherRemarks.setVisibility(View.GONE);
                                mBtnAddremarks.setVisibility(View.GONE);
                            }

                        }

                        // Runs last, so it settles the button's visibility whatever the branches
                        // above chose: shown only for user type 3.
                        if (PrefUtils.getUserType(SubmitHomeworkActivity.this) == 3) {
                            mBtnAddremarks.setVisibility(View.VISIBLE);
                        } else {
                            mBtnAddremarks.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(SubmitHomeworkActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (loadingDialog != null) {
                    loadingDialog.dismissDialog(SubmitHomeworkActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(SubmitHomeworkActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (loadingDialog != null) {
                    loadingDialog.dismissDialog(SubmitHomeworkActivity.this);
                }
            }
        });

    }

    // Opens the document picker for a single pdf
    private void openPdfPicker() {
        // Sets the shared picker up for a single document, sorted by name, with no earlier
        // selection carried over.
        FilePickerBuilder picker = FilePickerBuilder.getInstance();
        picker.setMaxCount(1);
        picker.setSelectedFiles(new ArrayList<>());
        picker.setActivityTitle("Please select pdf");
        picker.enableDocSupport(true);
        picker.enableSelectAll(true);
        picker.sortDocumentsBy(SortingTypes.name);
        picker.withOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // The result comes back to onActivityResult under FilePickerConst.REQUEST_CODE_DOC.
        picker.pickFile(this);
    }

    /**
     * Builds a two-column grid and an adapter whose click opens a file by type. It ends by loading
     * the submissions, so the grid is filled on first open.
     */
    private void setupRecycler(boolean isWorkSubmitted) {
        mRecycleView.setHasFixedSize(true);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(layoutManager);
        workImagesAdapter = new WorkImagesAdapter(this, new WorkImagesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, WorkSubmitImage item, int position) {
                // Files whose type contains "pdf" go through the pdf branch, "m4a" plays as audio,
                // and any other type opens in the image slideshow.
                if (item.getFileType().contains("pdf")) {
                    String downloadUrl = item.getFileName();
                    // The server URL is made from the stored base URL, "WorkSubmitImages/", the
                    // school code and the file name.
                    String fileUrl = PrefUtils.getBaseUrl(SubmitHomeworkActivity.this) + "WorkSubmitImages/" + PrefUtils.getSchoolCode(SubmitHomeworkActivity.this) + "/" + downloadUrl;
                    // A URL without ".pdf" is handed to any viewer, using the type guessed from
                    // its extension.
                    if (!fileUrl.contains(".pdf")) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(fileUrl), getMimeType(fileUrl));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(SubmitHomeworkActivity.this, "There is no application to view this document.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A .pdf is opened from a local copy under the "MisaTo" folder on external
                        // storage, and is downloaded first if that copy is absent.
                        File pdfFile = new File(Environment.getExternalStorageDirectory() + "/MisaTo/" + item.getFileName());
                        File pdfDir = new File(Environment.getExternalStorageDirectory(), "MisaTo");
                        // A copy is downloaded when it is missing, or when its name would resolve
                        // outside the folder. DownloadTask runs the same folder check again before
                        // writing.
                        if (!pdfFile.exists() || !isInsideFolder(pdfDir, pdfFile)) {
                            if (NetworkChecker.isConnected(SubmitHomeworkActivity.this)) {
                                // DownloadTask opens the file itself once the download ends.
                                new SubmitHomeworkActivity.DownloadTask().execute(fileUrl, item.getFileName());
                            } else {
                                Toast.makeText(SubmitHomeworkActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The file is shared through the FileProvider whose authority is the
                            // package name plus ".provider", with read permission granted to the
                            // viewer.
                            Uri photoURI = FileProvider.getUriForFile(SubmitHomeworkActivity.this, getApplicationContext().getPackageName() + ".provider", pdfFile);
                            intent.setDataAndType(photoURI, "application/pdf");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, 0);

                            // Replaces the VM policy with one built without any detections or
                            // penalties.
                            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

                            // Starts only when some app can handle the intent, and otherwise shows
                            // a toast instead of failing.
                            if (resInfoList.size() > 0) {
                                startActivity(intent);
                            } else {
                                Toast.makeText(SubmitHomeworkActivity.this, "There is no application to show pdf file", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else if (item.getFileType().equalsIgnoreCase("m4a"))
                    openAudio(item.getFileName());
                else {
                    // The slideshow gets every image item's URL, built from the base URL,
                    // "WorkSubmitImages/" and the school code.
                    ArrayList<String> IMAGES = new ArrayList<>();
                    // Only items whose type is neither "pdf" nor "m4a" go into the slideshow list,
                    // so PDFs and audio don't show up as slides.
                    if (workImagesAdapter.getItemCount() > 0) {
                        for (int i = 0; i < workImagesAdapter.getItemCount(); i++) {
                            if (!workImagesAdapter.getItem(i).getFileType().equalsIgnoreCase("pdf") && !workImagesAdapter.getItem(i).getFileType().equalsIgnoreCase("m4a")) {
                                IMAGES.add(PrefUtils.getBaseUrl(SubmitHomeworkActivity.this) + "WorkSubmitImages/" + PrefUtils.getSchoolCode(SubmitHomeworkActivity.this) + "/" + workImagesAdapter.getItem(i).getFileName());
                            }
                        }
                    }
                    // The start position is the clicked item's index in the filtered list. For
                    // example, with items [image A, pdf, image B], clicking B gives the list [A,
                    // B] and position 1.
                    Intent intent = new Intent(SubmitHomeworkActivity.this, ImageSlideActivtiy.class)
                            .putStringArrayListExtra("MisaTo.intent.extra.IMAGES", IMAGES)
                            .putExtra(AppUtils.EXTRA_POSITION, IMAGES.indexOf(PrefUtils.getBaseUrl(SubmitHomeworkActivity.this) + "WorkSubmitImages/" + PrefUtils.getSchoolCode(SubmitHomeworkActivity.this) + "/" + item.getFileName()));
                    startActivity(intent);
                }
            }
        });
        mRecycleView.setAdapter(workImagesAdapter);
        // Runs after the adapter is set, because the reply fills workImagesAdapter.
        loadSubmissions();
    }

    /**
     * Adds one thumbnail for a pending pdf, audio or image. The pdf and audio cases also create
     * their PendingFile here, while image items are created by the caller. Each case tags its
     * remove button with the current nextItemId and then advances it.
     */
    private void addItemView(Bitmap bitmap, boolean isPdf, boolean isAudio) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, then added to mLinearImage in each branch.
        View addView = layoutInflater.inflate(R.layout.image_view_home_work, null);
        ImageView imageView = addView.findViewById(R.id.imageviewMain);
        mImageScroll.setVisibility(View.VISIBLE);

        // Set only by the pdf and audio branches and attached at the end. The image branch returns
        // early, so image thumbnails get no click handler.
        View.OnClickListener onClickListener = null;
        if (isPdf) {
            hasPdf = true;
            imageView.setImageResource(R.drawable.ic_pdf);
            File pdfFile = new File(pdfPath);

            // The tag is replaced by the id a few steps later, and the remove dialog parses that
            // id.
            addView.findViewById(R.id.btnCross).setTag(pdfFile);
            // Stores only the pdf's name and marks it as pdf. uploadFiles reads the file itself
            // from pdfPath.
            selectedFiles.add(new PendingFile(nextItemId, pdfFile.getName(), false, true));
            mLinearImage.addView(addView);
            // The tag equals this view's child index in mLinearImage, which the remove dialog uses
            // to find the view.
            addView.findViewById(R.id.btnCross).setTag(nextItemId);
            nextItemId++;
            addView.findViewById(R.id.btnCross).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(SubmitHomeworkActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(SubmitHomeworkActivity.this);
                    }
                    builder.setTitle("")
                            .setMessage("Are you sure you want to remove this file?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    pdfPath = "";
                                    // Reads the id from the tag and hides the child at that index.
                                    // It then takes every pdf entry out of selectedFiles, since at
                                    // most one pdf is pending.
                                    int currentItem = Integer.parseInt(view.getTag().toString());
                                    for (int i = 0; i < mLinearImage.getChildCount(); i++) {
                                        if (i == currentItem) {
                                            mLinearImage.getChildAt(i).setVisibility(View.GONE);
                                            for (int j = 0; j < selectedFiles.size(); j++) {
                                                if (selectedFiles.get(j).isPdf()) {
                                                    selectedFiles.remove(j);
                                                    hasPdf = false;
                                                }
                                            }
                                        }
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            });
            // A click on the pdf thumbnail does nothing.
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            };
        } else if (isAudio) {
            // The path comes from AudioRecordHolder, where the recorder left the latest recording.
            hasAudio = true;
            imageView.setImageResource(R.drawable.ic_speaker);
            String audioPath = AudioRecordHolder.getInstance().getPath();
            addView.findViewById(R.id.btnCross).setTag(audioPath);
            // The three-argument PendingFile marks the entry as audio. uploadFiles skips it for
            // the multipart upload and sends it through the audio upload instead.
            selectedFiles.add(new PendingFile(nextItemId, audioPath, true));
            mLinearImage.addView(addView);
            addView.findViewById(R.id.btnCross).setTag(nextItemId);
            nextItemId++;
            addView.findViewById(R.id.btnCross).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(SubmitHomeworkActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(SubmitHomeworkActivity.this);
                    }
                    builder.setTitle("")
                            .setMessage("Are you sure you want to delete this audio message?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Same pattern as the pdf: the view at the tagged index is
                                    // hidden, then the audio entry is removed.
                                    int currentItem = Integer.parseInt(view.getTag().toString());
                                    for (int i = 0; i < mLinearImage.getChildCount(); i++) {
                                        if (i == currentItem) {
                                            mLinearImage.getChildAt(i).setVisibility(View.GONE);
                                            for (int j = 0; j < selectedFiles.size(); j++) {
                                                if (selectedFiles.get(j).isAudio()) {
                                                    selectedFiles.remove(j);
                                                    hasAudio = false;
                                                }
                                            }
                                        }
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            });
            // Tapping the audio thumbnail plays the current recording from AudioRecordHolder as a
            // file Uri.
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW);
                    Uri downloadedUri = Uri.fromFile(AudioRecordHolder.getInstance().getFile());
                    myIntent.setDataAndType(downloadedUri, "audio/*");
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(myIntent, 0);

                    // Reset the VM policy so the file Uri can be handed to another app
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

                    myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (resInfoList.size() > 0) {
                        startActivity(myIntent);
                    } else {
                        Toast.makeText(SubmitHomeworkActivity.this, "There is no application to view this file.", Toast.LENGTH_SHORT).show();
                    }
                }
            };
        } else {
            // The caller has already added this image's PendingFile with the same id that is used
            // as the tag here.
            imageView.setImageBitmap(bitmap);
            mLinearImage.addView(addView);
            addView.findViewById(R.id.btnCross).setTag(nextItemId);
            nextItemId++;
            addView.findViewById(R.id.btnCross).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(SubmitHomeworkActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(SubmitHomeworkActivity.this);
                    }
                    builder.setTitle("")
                            .setMessage("Are you sure to delete this image ?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Hides the tagged view and removes only the entry with that
                                    // same id, so other images stay pending.
                                    int currentItem = Integer.parseInt(view.getTag().toString());
                                    for (int i = 0; i < mLinearImage.getChildCount(); i++) {
                                        if (i == currentItem) {
                                            mLinearImage.getChildAt(i).setVisibility(View.GONE);
                                            for (int j = 0; j < selectedFiles.size(); j++) {
                                                if (currentItem == selectedFiles.get(j).getId()) {
                                                    selectedFiles.remove(j);
                                                }
                                            }
                                        }
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            });
            // Returns before the shared listener line, because image thumbnails need no click
            // handler.
            return;
        }
        imageView.setOnClickListener(onClickListener);
    }

    /*submit remarks*/
    private void submitRemarks() {
        // Sends the remarks field's text for this work and student. On "Success" it reloads the
        // submissions, which sets the field back to read-only with the "Edit Remarks" label.
        if (!NetworkChecker.isConnected(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show();
        JsonObject jsonReq = new JsonObject();
        jsonReq.addProperty("DbCon", PrefUtils.getDbCon(this));
        jsonReq.addProperty("WorkId", workId);
        jsonReq.addProperty("StudentId", studentId);
        // The caller has already checked that this text is not empty.
        jsonReq.addProperty("Remarks", mEdtRemarks.getText().toString());
        jsonReq.addProperty("SchoolCode", PrefUtils.getSchoolCode(SubmitHomeworkActivity.this));
        jsonReq.addProperty("SchoolId", PrefUtils.getSchoolId(SubmitHomeworkActivity.this));
        ApiClient.getInstance(this).getWorkService().submitRemarks(AppUtils.getToken(this), jsonReq).enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // As in loadSubmissions, "OK" only closes the dialog, and only "Success"
                    // counts as saved.
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                        if (loadingDialog != null) {
                            loadingDialog.dismissDialog(SubmitHomeworkActivity.this);
                        }
                        return;
                    } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                        Toast.makeText(getApplicationContext(), "Remarks submitted successfully", Toast.LENGTH_SHORT).show();

                        loadSubmissions();
                    } else {
                        Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SubmitHomeworkActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (loadingDialog != null) {
                    loadingDialog.dismissDialog(SubmitHomeworkActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(SubmitHomeworkActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (loadingDialog != null) {
                    loadingDialog.dismissDialog(SubmitHomeworkActivity.this);
                }
            }
        });
    }

    /**
     * Last step of the submit chain: posts the paths in submittedFiles as the work's file list. It
     * doesn't show the loading dialog, because uploadFiles already did.
     */
    private void submitWork() {
        if (!NetworkChecker.isConnected(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        JsonObject jsonReq = new JsonObject();
        jsonReq.addProperty("DbCon", PrefUtils.getDbCon(this));
        jsonReq.addProperty("WorkId", workId);
        // The student id here always comes from stored preferences, never from the intent's
        // studentId.
        jsonReq.addProperty("StudentId", PrefUtils.getStudentId(this));
        JsonArray jsonArray = new JsonArray();
        if (submittedFiles.size() > 0) {
            for (int i = 0; i < submittedFiles.size(); i++) {
                JsonObject item = new JsonObject();
                // Each entry's type is "pdf", "m4a" or "image", chosen by the PendingFile flags in
                // that order.
                item.addProperty("TypeOfFile", submittedFiles.get(i).isPdf() ? "pdf" : submittedFiles.get(i).isAudio() ? "m4a" : "image");
                item.addProperty("FilePath", submittedFiles.get(i).getPath());
                jsonArray.add(item);
            }
        }
        // An empty array is still sent when submittedFiles holds nothing.
        jsonReq.add("WorkImages", jsonArray);
        jsonReq.addProperty("SchoolCode", PrefUtils.getSchoolCode(SubmitHomeworkActivity.this));
        jsonReq.addProperty("SchoolId", PrefUtils.getSchoolId(SubmitHomeworkActivity.this));
        ApiClient.getInstance(this).getWorkService().submitWork(AppUtils.getToken(this), jsonReq).enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                        if (loadingDialog != null) {
                            loadingDialog.dismissDialog(SubmitHomeworkActivity.this);
                        }
                        return;
                    } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                        Toast.makeText(getApplicationContext(), "Work submitted successfully", Toast.LENGTH_SHORT).show();

                        // Reloading shows the new files in the grid and hides the add controls,
                        // since the list is now non-empty.
                        loadSubmissions();
                    } else {
                        Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SubmitHomeworkActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (loadingDialog != null) {
                    loadingDialog.dismissDialog(SubmitHomeworkActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(SubmitHomeworkActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (loadingDialog != null) {
                    loadingDialog.dismissDialog(SubmitHomeworkActivity.this);
                }
            }
        });
    }

    /**
     * Sends the recording's bytes to the URL from requestAudioUpload, typed as "audio/mp3". On
     * success it records the name as the audio entry and posts the work.
     */
    private void uploadAudioFile(String uploadUrl, File audioFile, String audioName) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("audio/mp3"), audioFile);
        ApiClient.getInstance(this).getFileService().uploadAudio(uploadUrl, requestFile).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    // The id is irrelevant here, because submitWork reads only the path and the
                    // flags.
                    submittedFiles.add(new PendingFile(0, audioName, true));
                    submitWork();
                }
                else {
                    Toast.makeText(SubmitHomeworkActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    loadingDialog.dismissDialog(SubmitHomeworkActivity.this);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Toast.makeText(SubmitHomeworkActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                loadingDialog.dismissDialog(SubmitHomeworkActivity.this);
            }
        });
    }

    /**
     * Starts the submit chain. Non-audio items are uploaded as multipart parts, then the audio, if
     * any, goes through requestAudioUpload, and submitWork runs last. The loading dialog shown
     * here stays up through the whole chain.
     */
    public void uploadFiles() {
        // Nothing is sent when no items are pending. The submit button checks this as well.
        if (selectedFiles.size() > 0) {
            uploadParts = new ArrayList<>();
            // Paths stored by an earlier, refused submit are not sent again.
            submittedFiles.clear();
            // Records whether a pending audio exists, so the audio upload can follow once the
            // other files are sent.
            boolean fromAudio = false;
            for (int i = 0; i < selectedFiles.size(); i++) {
                File file;
                if (selectedFiles.get(i).isAudio()) {
                    fromAudio = true;
                } else {
                    if (selectedFiles.get(i).isPdf()) {
                        // The pdf entry stores only a name, so the file is read from pdfPath.
                        file = new File(pdfPath);
                    } else {
                        file = new File(selectedFiles.get(i).getPath());
                    }
                    RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    MultipartBody.Part body = MultipartBody.Part.createFormData("files[]", file.getName(), requestFile);
                    uploadParts.add(body);
                }
            }
            loadingDialog.show();
            // Sends the user id and the school code as plain form parts next to the files.
            RequestBody requestDirId = RequestBody.create(MultipartBody.FORM, PrefUtils.getUserId(SubmitHomeworkActivity.this));
            RequestBody schoolCode = RequestBody.create(MultipartBody.FORM, PrefUtils.getSchoolCode(SubmitHomeworkActivity.this));
            // With only audio pending, no parts exist and the chain begins at the audio upload
            // instead.
            if (uploadParts.size() > 0) {
                // A copy of fromAudio that the callback can read, because a Java inner class can
                // only capture variables that are never reassigned.
                boolean finalFromAudio = fromAudio;
                ApiClient.getInstance(this).getUploadService().uploadFiles(requestDirId, schoolCode, uploadParts).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            // The reply is a comma-separated list of stored paths. For example
                            // "a.jpg,b.pdf" gives an image entry and a pdf entry, chosen by
                            // whether the path contains ".pdf".
                            String[] filePaths = response.body().split(",");
                            List<String> itemList = Arrays.asList(filePaths);
                            if (itemList.size() > 0) {
                                for (int i = 0; i < itemList.size(); i++) {
                                    if (itemList.get(i).contains(".pdf")) {
                                        submittedFiles.add(new PendingFile(-1, itemList.get(i), false, true));
                                    } else {
                                        submittedFiles.add(new PendingFile(-1, itemList.get(i), false, false));
                                    }
                                }
                                // The audio upload runs after the other files succeed, and its
                                // callback then calls submitWork. Without audio, submitWork runs
                                // straight away.
                                if (finalFromAudio)
                                    requestAudioUpload(AudioRecordHolder.getInstance().getFile().getName(), AudioRecordHolder.getInstance().getFile());
                                else
                                    submitWork();
                            }
                        } else {
                            Toast.makeText(SubmitHomeworkActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                            if (loadingDialog != null) {
                                loadingDialog.dismissDialog(SubmitHomeworkActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Toast.makeText(SubmitHomeworkActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (loadingDialog != null) {
                            loadingDialog.dismissDialog(SubmitHomeworkActivity.this);
                        }
                    }
                });
            } else {
                // With no audio and no parts, the loading dialog shown above stays open.
                if (fromAudio)
                    requestAudioUpload(AudioRecordHolder.getInstance().getFile().getName(), AudioRecordHolder.getInstance().getFile());
            }
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the check. For
     * example, a name of "../x.pdf" under /sdcard/MisaTo resolves outside it and gives
     * false.
     */
    private static boolean isInsideFolder(File dir, File file) {
        try {
            // The trailing separator stops a sibling such as "MisaToOld/a.pdf" from
            // matching the prefix "MisaTo".
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads a submitted file into the "MisaTo" folder on external storage and then
     * opens it. onPreExecute shows the loading dialog and onPostExecute dismisses it.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadTask extends AsyncTask<String, Void, String> {
        /**
         * Set in doInBackground and read in onPostExecute to find the downloaded file.
         */
        String fileName = "";

        /**
         * Returns the downloader's result. "OK" means success, and an empty string is returned
         * when the name falls outside the folder or an exception was logged.
         */
        protected String doInBackground(String... args) {
            String result = "";
            try {
                String downloadUrl = args[0];
                fileName = args[1];
                String root = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root, "MisaTo");
                // Creates the folder if needed; the result is ignored and an existing folder is
                // fine.
                myDir.mkdir();
                File file = new File(myDir, fileName);
                // Stops before any file is created when the server-supplied name would resolve
                // outside the folder.
                if (!isInsideFolder(myDir, file)) {
                    return result;
                }
                try {
                    // A failure to create the file is only logged, and the download is still
                    // attempted.
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FileDownloader fileDownloader = new FileDownloader();
                // FileDownloader writes the URL's content into the file and reports "OK" on
                // success.
                result = fileDownloader.download(downloadUrl, file);
                if (!result.equals("OK")) {
                    //delete invalid file.
                    File invalidFile = new File(Environment.getExternalStorageDirectory() + "/MisaTo/" + fileName);
                    if (invalidFile.exists()) {
                        invalidFile.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String result) {
            // Always closes the dialog shown in onPreExecute, whatever the result.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // Any result other than "OK", including an empty string, shows the error toast.
            if (result.equalsIgnoreCase("OK")) {
                Toast.makeText(SubmitHomeworkActivity.this, "File Downloaded", Toast.LENGTH_SHORT).show();
                File pdfFile;
                // Both branches build the same path in the "MisaTo" folder.
                if (fileName.contains(".pdf"))
                    pdfFile = new File(Environment.getExternalStorageDirectory() + "/MisaTo/" + fileName);
                else
                    pdfFile = new File(Environment.getExternalStorageDirectory() + "/MisaTo/" + fileName);
                if (pdfFile.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens the file as a pdf through the FileProvider, in the same way as an
                    // already-downloaded copy in setupRecycler.
                    Uri photoURI = FileProvider.getUriForFile(SubmitHomeworkActivity.this, getApplicationContext().getPackageName() + ".provider", pdfFile);
                    intent.setDataAndType(photoURI, "application/pdf");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, 0);

                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

                    if (resInfoList.size() > 0) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(SubmitHomeworkActivity.this, "There is no application to show pdf file", Toast.LENGTH_SHORT).show();
                    }
                }
                super.onPostExecute(result);
            } else {
                Toast.makeText(SubmitHomeworkActivity.this, "Error in downloading the file, please try again later.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog covers the whole
            // download.
            loadingDialog.show();
            super.onPreExecute();
        }
    }
}
