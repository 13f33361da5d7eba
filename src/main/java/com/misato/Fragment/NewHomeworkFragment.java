/*
 * Runs the form where a teacher creates a homework, test or assignment item, optionally with up to
 * ten photos or one PDF, and posts it to the server. onCreateView binds the views, checks Homework
 * and sets both dates to now. The type checkboxes set workTypeId and reformat the dates, and the
 * date labels open a DatePickerDialog whose result arrives in onDateSet; tests also go through
 * showTimePicker. Attachment picks return through onActivityResult into selectedFiles, imageUris
 * and pdfPath. Save runs submitWork, which validates, uploads any files, and then calls saveTest
 * or saveHomework; that call posts the JSON and finishes the host activity on success.
 */
package com.misato.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.misato.R;
import com.misato.model.PendingFile;
import com.misato.api.ApiClient;
import com.misato.ui.PreviewActivity;
import com.misato.ui.ViewDetailsActivity;
import com.misato.utils.AppUtils;
import com.misato.utils.DateUtils;
import com.misato.utils.FileUtils;
import com.misato.utils.ImageFileHelper;
import com.misato.utils.LoadingDialog;
import com.misato.utils.PrefUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import common.network.NetworkChecker;
import core.base.ui.BaseFragment;
import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.FilePickerConst;
import droidninja.filepicker.models.sort.SortingTypes;
import droidninja.filepicker.utils.ContentUriUtils;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnDateSetListener so that both date labels can pass this fragment to
 * DatePickerDialog.newInstance and receive the pick in onDateSet.
 */
public class NewHomeworkFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener {

    public static String TAG = "newHomework";
    /**
     * Holds the same string as TAG. Both fields are public static and not final, so other code can
     * read them and can also reassign them.
     */
    public static String newHomeworkTag = TAG;
    /**
     * Holds the moment being picked, and the date pickers and the time picker share it. onDateSet
     * writes only the year, month and day, so the hour, minute and second from earlier picks
     * remain; showTimePicker then writes the time. onCreateView seeds it with the from date.
     */
    private final Calendar selectedCalendar = Calendar.getInstance();
    /**
     * Lists the attachments waiting to be uploaded. Each PendingFile carries the imageId that was
     * current when it was added, and the removal dialogs match on that id. There are either
     * photos, up to ten, or a single PDF entry that isPdf() reports; the imgCamera and
     * imgAttachment handlers keep these two kinds apart.
     */
    private final ArrayList<PendingFile> selectedFiles = new ArrayList();
    @BindView(R.id.btnCancel)
    Button mBtnCancel;
    @BindView(R.id.btnSave)
    Button mBtnSave;
    @BindView(R.id.chkAssignment)
    CheckBox mChkAssignment;
    @BindView(R.id.chkEnableNotification)
    CheckBox mChkEnableNotification;
    @BindView(R.id.chkTest)
    CheckBox mChkTest;
    @BindView(R.id.chkHomework)
    CheckBox mChkHomework;
    @BindView(R.id.edtContent)
    EditText mEdtContent;
    @BindView(R.id.edtStudyUrl)
    EditText mEdtStudyUrl;
    @BindView(R.id.edtTitle)
    EditText mEdtTitle;
    @BindView(R.id.edtYoutubeLink)
    EditText mEdtYoutubeLink;
    @BindView(R.id.imageScroll)
    HorizontalScrollView mImageScroll;
    @BindView(R.id.layoutlink)
    LinearLayout mLayoutlink;
    @BindView(R.id.linearImage)
    LinearLayout mLinearImage;
    @BindView(R.id.txtAssignmentDueDate)
    TextView mTxtAssignmentDueDate;
    @BindView(R.id.txtAssignmentFromDate)
    TextView mTxtAssignmentFromDate;
    @BindView(R.id.txtChanger)
    TextView mTxtChanger;
    /**
     * submitWork assigns a new list here before each multi-file upload and sends it as the
     * "files[]" parts. The album result handler also appends parts to it.
     */
    ArrayList<MultipartBody.Part> fileParts;
    /**
     * An empty string means no PDF is chosen. The document picker result sets it, and removing the
     * PDF or rejecting an oversized file resets it to empty. hasUnsavedChanges, submitWork and
     * openPreview read it.
     */
    String pdfPath = "";

    /**
     * Counts attachment tiles. Each tile's cross button is tagged with the current value before it
     * is incremented. Removed tiles are only set to GONE, not detached, so while numbering starts
     * at 0 with an empty strip, a tile's child position in mLinearImage equals its tag, and the
     * removal code depends on that.
     */
    private int imageId = 0;
    /**
     * 1 means homework, 2 test and 3 assignment, as set in onCheckedChanged. The value 2 switches
     * on the time picker, the "MMM dd yyyy hh:mma" date format and the submitTest endpoint.
     */
    private int workTypeId;
    private int teacherClassId;
    /**
     * The save button replaces this with a new list before each submit, so a retry does not resend
     * earlier paths. The upload callbacks append the server paths, and the save methods turn each
     * path into a WorkImages entry.
     */
    private ArrayList<String> uploadedPaths;
    private LoadingDialog loadingDialog;
    /**
     * The due date as a request string. It uses "MMM dd, yyyy" for homework and assignment, and
     * "MMM dd yyyy hh:mma" for a test.
     */
    private String dueDate;
    private String fromDate;
    private String uploadedFile;
    private String subject = "";
    /**
     * The two label click listeners set this flag and isFromDatePicker to opposite values, to
     * record which label the open picker belongs to.
     */
    private boolean isDueDatePicker;
    private boolean isFromDatePicker;
    /**
     * Becomes true once a PDF tile is added. While it is true, the album picker is blocked and
     * imgAttachment offers to replace the PDF instead.
     */
    private boolean isPdfSelected = false;
    /**
     * Follows mChkEnableNotification and is sent as IsComment. It stays false when that checkbox
     * is hidden.
     */
    private boolean isCommentEnabled;
    /**
     * Holds the actual instants that validateInput compares and that onCheckedChanged reformats
     * when the type changes.
     */
    private Date dueDateValue;
    private Date fromDateValue;
    /**
     * Set in onAttach and cleared in onDetach. Every network callback returns at once when it is
     * null, so a response that arrives after detach does no UI work.
     */
    private Context mContext;
    /**
     * Holds the file Uris of the album images in the order they were picked. The image removal
     * code and openPreview use them.
     */
    private ArrayList<Uri> imageUris = new ArrayList<>();


    /**
     * Builds the homework/assignment request from the current fields and the uploaded paths, then
     * posts it. On success the hosting activity is finished. Every response path and the failure
     * path dismiss loadingDialog while the fragment is attached.
     */
    private void saveHomework() {
        JsonObject t = new JsonObject();
        JsonArray arrPm = new JsonArray();
        if (NetworkChecker.isNetworkAvailable(mContext)) {
            // Each uploaded path becomes an object with FilePath and TypeOfFile. TypeOfFile is
            // "pdf" when ".pdf" appears anywhere in the path and "jpg" otherwise. For example,
            // "up/notes.pdf" gives pdf and "up/a.png" gives jpg.
            if (uploadedPaths != null && uploadedPaths.size() > 0) {
                for (int a = 0; a < uploadedPaths.size(); a++) {
                    JsonObject obj = new JsonObject();
                    obj.addProperty("FilePath", uploadedPaths.get(a));
                    obj.addProperty("TypeOfFile", uploadedPaths.get(a).contains(".pdf") ? "pdf" : "jpg");
                    arrPm.add(obj);
                }
            }

            t.addProperty("DbCon", PrefUtils.getDbCon(mContext));
            t.addProperty("Description", mEdtContent.getText().toString());
            t.addProperty("TeacherClassId", teacherClassId);
            t.addProperty("WorkDueDate", dueDate);//MMM dd, yyyy
            // When nothing was uploaded, Gson stores JsonNull for a null value, so the request
            // carries WorkImages as null instead of leaving the key out.
            t.add("WorkImages", arrPm.size() <= 0 ? null : arrPm);
            t.addProperty("WorkTypeId", workTypeId);
            // The title is built from the description, not from mEdtTitle, and is cut to 30
            // characters. A 45-character description sends only characters 0 to 29; a 20-character
            // one is sent whole.
            t.addProperty("Title", mEdtContent.getText().toString().length() > 30 ? mEdtContent.getText().toString().substring(0, 30) : mEdtContent.getText().toString());
            t.addProperty("IsComment", isCommentEnabled);
            t.addProperty("WorkFromDate", fromDate);
            t.addProperty("SchoolCode", PrefUtils.getSchoolCode(getActivity()));
            t.addProperty("SchoolId", PrefUtils.getSchoolId(getActivity()));
            // The link fields are sent as typed, as empty strings when left blank. validateInput
            // has already required LinkTitle whenever either link is filled in.
            t.addProperty("LinkTitle", mEdtTitle.getText().toString());
            t.addProperty("VideoLink", mEdtYoutubeLink.getText().toString());
            t.addProperty("StudyLink", mEdtStudyUrl.getText().toString());
            ApiClient.getInstance(mContext).service().submitHomework(AppUtils.getToken(getActivity()), t).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // The fragment has detached. onDestroyView has already dismissed the dialog,
                    // so nothing is left to do here.
                    if (mContext == null) return;
                    if (response.isSuccessful() && response.body() != null) {
                        // The server reports its outcome in the Status field, which is compared
                        // case-insensitively. Any status other than Success shows the server's
                        // Message.
                        if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                            Toast.makeText(mContext, "Work added successfully.", Toast.LENGTH_SHORT).show();
                            // When the launch source is 1, the code sets the shared dataChanged
                            // flag and returns RESULT_OK with EXTRA_REFRESH before finishing, so
                            // the caller can reload its data.
                            if (PrefUtils.getLaunchSource(mContext) == 1) {
                                ViewDetailsActivity.dataChanged = true;
                                Intent i = new Intent();
                                i.putExtra(AppUtils.EXTRA_REFRESH, true);
                                ((AppCompatActivity) mContext).setResult(Activity.RESULT_OK, i);
                            }
                            ((AppCompatActivity) mContext).finish();
                        } else {
                            Toast.makeText(mContext, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, response.message(), Toast.LENGTH_SHORT).show();
                    }

                    // Runs for both success and error responses. On success finish() has already
                    // been called, but the dialog still needs to be dismissed.
                    if (loadingDialog != null)
                        loadingDialog.dismiss(mContext);
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (mContext == null) return;
                    Toast.makeText(mContext, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                    if (loadingDialog != null)
                        loadingDialog.dismiss(mContext);
                }
            });
        } else {
            // submitWork showed the loading dialog before this check, so this offline path must
            // dismiss it too.
            Toast.makeText(mContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            if (loadingDialog != null)
                loadingDialog.dismiss(mContext);
        }
    }

 
    /**
     * Builds the same request as saveHomework, but posts it to submitTest and leaves out
     * LinkTitle, VideoLink and StudyLink; choosing Test clears and hides those fields. The
     * response and failure handling is the same: finish on Success, otherwise toast, and dismiss
     * the loading dialog while attached.
     */
    private void saveTest() {
        JsonObject t = new JsonObject();
        JsonArray arrPm = new JsonArray();
        if (NetworkChecker.isNetworkAvailable(mContext)) {
            if (uploadedPaths != null && uploadedPaths.size() > 0) {
                for (int a = 0; a < uploadedPaths.size(); a++) {
                    JsonObject obj = new JsonObject();
                    obj.addProperty("FilePath", uploadedPaths.get(a));
                    obj.addProperty("TypeOfFile", uploadedPaths.get(a).contains(".pdf") ? "pdf" : "jpg");
                    arrPm.add(obj);
                }
            }

            t.addProperty("DbCon", PrefUtils.getDbCon(mContext));
            t.addProperty("Description", mEdtContent.getText().toString());
            t.addProperty("TeacherClassId", teacherClassId);
            // For a test, dueDate and fromDate hold "MMM dd yyyy hh:mma" strings, written by
            // onCheckedChanged or the time picker, so the server receives a time of day.
            t.addProperty("WorkDueDate", dueDate);
            t.add("WorkImages", arrPm.size() <= 0 ? null : arrPm);
            t.addProperty("WorkTypeId", workTypeId);
            t.addProperty("Title", mEdtContent.getText().toString().length() > 30 ? mEdtContent.getText().toString().substring(0, 30) : mEdtContent.getText().toString());
            t.addProperty("IsComment", isCommentEnabled);
            t.addProperty("WorkFromDate", fromDate);
            t.addProperty("SchoolCode", PrefUtils.getSchoolCode(getActivity()));
            t.addProperty("SchoolId", PrefUtils.getSchoolId(getActivity()));
            ApiClient.getInstance(mContext).service().submitTest(AppUtils.getToken(getActivity()), t).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (mContext == null) return;
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                            Toast.makeText(mContext, "Work added successfully.", Toast.LENGTH_SHORT).show();
                            if (PrefUtils.getLaunchSource(mContext) == 1) {
                                ViewDetailsActivity.dataChanged = true;
                                Intent i = new Intent();
                                i.putExtra(AppUtils.EXTRA_REFRESH, true);
                                ((AppCompatActivity) mContext).setResult(Activity.RESULT_OK, i);
                            }
                            ((AppCompatActivity) mContext).finish();
                        } else {
                            Toast.makeText(mContext, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, response.message(), Toast.LENGTH_SHORT).show();
                    }

                    if (loadingDialog != null)
                        loadingDialog.dismiss(mContext);
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (mContext == null) return;
                    Toast.makeText(mContext, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                    if (loadingDialog != null)
                        loadingDialog.dismiss(mContext);
                }
            });
        } else {
            Toast.makeText(mContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            if (loadingDialog != null)
                loadingDialog.dismiss(mContext);
        }
    }

    /**
     * Only the description, a chosen PDF or picked images count as changes. Edits to the title,
     * the links or the dates alone let back navigation go through without asking. The text is not
     * trimmed here, so a description of only spaces still triggers the prompt.
     */
    private boolean hasUnsavedChanges() {
        return !TextUtils.isEmpty(mEdtContent.getText().toString()) || !TextUtils.isEmpty(pdfPath) || imageUris.size() > 0;
    }

    /**
     * Runs its checks in a fixed order and stops at the first failure with a toast: the trimmed
     * description must not be empty, the from date must not be after the due date, and then the
     * link rules apply. Both the save path and the preview path call it.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(mEdtContent.getText().toString().trim())) {
            Toast.makeText(mContext, "Please enter description", Toast.LENGTH_SHORT).show();
            return false;
        } else if (fromDateValue.getTime() > dueDateValue.getTime()) {
            //from date must not be after due date
            Toast.makeText(mContext, "Due date should be greater then from date.", Toast.LENGTH_SHORT).show();
            return false;
        } else if ((mLayoutlink.getVisibility() == View.VISIBLE)) {
            if (!TextUtils.isEmpty(mEdtYoutubeLink.getText().toString()) || !TextUtils.isEmpty(mEdtStudyUrl.getText().toString())) {
                if (TextUtils.isEmpty(mEdtTitle.getText().toString())) {
                    Toast.makeText(mContext, "Title should not be empty when user input video link and study link", Toast.LENGTH_SHORT).show();
                    return false;
                } else if (!TextUtils.isEmpty(mEdtYoutubeLink.getText()) && !Patterns.WEB_URL.matcher(mEdtYoutubeLink.getText().toString()).matches()) {
                    Toast.makeText(mContext, "Please input valid youtube link", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Opens the document picker for a single file with no earlier pick preselected. Because the
     * picker is started from this fragment, its result comes back to this fragment's
     * onActivityResult under FilePickerConst.REQUEST_CODE_DOC.
     */
    private void openFilePicker() {
        FilePickerBuilder builder = FilePickerBuilder.getInstance();
        builder.setMaxCount(1);
        builder.setSelectedFiles(new ArrayList<>());
        builder.setActivityTitle("Please select pdf");
        builder.enableDocSupport(true);
        builder.enableSelectAll(true);
        builder.sortDocumentsBy(SortingTypes.name);
        builder.withOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        builder.pickFile(this);
    }

    /**
     * Opens a chooser for any app that handles ACTION_SEND with the message/rfc822 type, with
     * fixed recipients and subject and msg as the body. Only the request code 200 result handler
     * calls it.
     */
    private void sendIssueEmail(String msg) {
        Intent Email = new Intent(Intent.ACTION_SEND);
        Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support.one@mail.example", "support.two@mail.example"});
        Email.putExtra(Intent.EXTRA_SUBJECT, "Homework PDF selection Issue");
        Email.putExtra(Intent.EXTRA_TEXT, msg);
        Email.setType("message/rfc822");
        startActivity(Intent.createChooser(Email, "Choose an Email client :"));
    }

    /**
     * Inflates one tile, shows the scroll strip and appends the tile to mLinearImage. Its cross
     * button is tagged with imageId, which is then incremented. For a PDF it shows the PDF icon
     * and records the PendingFile here. For a photo it shows bmp, and the caller has already added
     * the PendingFile.
     */
    private void addImageView(Bitmap bmp, boolean isPdf) {

        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View progdialog = li.inflate(R.layout.image_view_home_work, null);
        final ImageView mImageView = progdialog.findViewById(R.id.imageviewMain);
        mImageScroll.setVisibility(View.VISIBLE);
        if (isPdf) {
            isPdfSelected = true;
            mImageView.setImageResource(R.drawable.ic_pdf);
            File file = new File(pdfPath);
            progdialog.findViewById(R.id.btnCross).setTag(file);
            // The entry takes the same imageId that the cross button is tagged with a few lines
            // below. That later setTag replaces the File tag, so removal reads an integer.
            selectedFiles.add(new PendingFile(imageId, file.getName(), false, true));
            mLinearImage.addView(progdialog);
            progdialog
                    .findViewById(R.id.btnCross)
                    .setTag(imageId);
            imageId = imageId + 1;

            progdialog.findViewById(R.id.btnCross).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                            new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert) : new AlertDialog.Builder(mContext);

                    builder.setTitle("")
                            .setMessage("Are you sure you want to remove this file?")
                            .setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The tag is parsed back into the tile's index, and
                                            // the child at that position is hidden. Every PDF
                                            // entry is then dropped from selectedFiles, and
                                            // isPdfSelected and pdfPath are cleared, so photos or
                                            // a new PDF can be chosen afterwards.
                                            int index = Integer
                                                    .parseInt(v.getTag().toString());
                                            for (int i = 0; i < mLinearImage.getChildCount(); i++) {
                                                if (i == index) {
                                                    mLinearImage
                                                            .getChildAt(i)
                                                            .setVisibility(
                                                                    View.GONE);
                                                    for (int j = 0; j < selectedFiles.size(); j++) {
                                                        if (selectedFiles.get(j).isPdf()) {
                                                            selectedFiles.remove(j);
                                                            isPdfSelected = false;
                                                            pdfPath = "";
                                                        }

                                                    }

                                                }
                                            }
                                        }
                                    })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();

                }
            });

            // Tapping the PDF icon itself has no action.
            mImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

        } else {

            // No PendingFile is recorded in this branch. The album result handler adds one with
            // this same imageId before it calls here.
            mImageView.setImageBitmap(bmp);

            mLinearImage.addView(progdialog);
            progdialog
                    .findViewById(R.id.btnCross)
                    .setTag(imageId);
            imageId = imageId + 1;
            progdialog.findViewById(R.id.btnCross).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                            new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert) : new AlertDialog.Builder(mContext);

                    builder.setTitle("")
                            .setMessage("Are you sure to delete this image ?")
                            .setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Hides the tile at the tagged index and removes the
                                            // selectedFiles entry whose id equals that index.
                                            // imageUris loses the element at the same position j,
                                            // which depends on the album handler filling both
                                            // lists in step.
                                            int index = Integer
                                                    .parseInt(v.getTag().toString());
                                            for (int i = 0; i < mLinearImage.getChildCount(); i++) {
                                                if (i == index) {
                                                    mLinearImage
                                                            .getChildAt(i)
                                                            .setVisibility(
                                                                    View.GONE);
                                                    for (int j = 0; j < selectedFiles.size(); j++) {
                                                        if (index == selectedFiles.get(j).getId()) {
                                                            selectedFiles.remove(j);
                                                            imageUris.remove(j);
                                                        }

                                                    }
                                                }
                                            }

                                        }
                                    })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();

                }
            });


        }
    }

    /**
     * Copies the form as it stands into extras for PreviewActivity. The dates are the label texts
     * as shown, the images are the picked Uris and the PDF is pdfPath. Fixed values such as work
     * id -1 and approval status 2 mark this as an unsaved item. Any exception is printed and no
     * preview opens. It is only reached after validateInput passes.
     */
    private void openPreview() {
        Bundle bundle = new Bundle();
        bundle.putString("MisaTo.intent.extra.TYPE", "Work");
        try {

            bundle.putString("MisaTo.intent.extra.DATE", mTxtAssignmentDueDate.getText().toString());
            bundle.putString("MisaTo.intent.extra.SELECTED_DATE", "");
            bundle.putString("MisaTo.intent.extra.FROM_DATE", mTxtAssignmentFromDate.getText().toString());
            bundle.putString(AppUtils.EXTRA_TITLE, mEdtTitle.getText().toString());
            bundle.putString("MisaTo.intent.extra.DESCRIPTION", mEdtContent.getText().toString());
            bundle.putString("MisaTo.intent.extra.SUBJECT", subject);
            bundle.putString("MisaTo.intent.extra.TEACHER", "");
            bundle.putInt("MisaTo.intent.extra.WORK_ID", -1);
            bundle.putInt("MisaTo.intent.extra.APPROVAL_STATUS", 2);
            bundle.putString("MisaTo.intent.extra.CALL_FROM", "Work");
            bundle.putParcelableArrayList("MisaTo.intent.extra.IMAGES", imageUris);
            bundle.putBoolean("MisaTo.intent.extra.enable_comment", false);
            bundle.putBoolean("MisaTo.intent.extra.is_solution", false);
            bundle.putString(AppUtils.EXTRA_FILE_PATH, pdfPath);
            bundle.putBoolean("MisaTo.intent.extra.is_admin", true);
            bundle.putBoolean("MisaTo.intent.extra.is_delete", false);


            Intent i = new Intent(getActivity(), PreviewActivity.class)
                    .putExtras(bundle);
            startActivity(i);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Used only for tests, after onDateSet has put the chosen day into selectedCalendar. The
     * dialog starts at that calendar's hour and minute, in 12-hour mode because the last argument
     * is false. Picking 4:05 PM sets the calendar to 16:05:00 on the chosen day, and the label
     * shows "04:05PM" after the day.
     */
    private void showTimePicker() {
        TimePickerDialog tp = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                selectedCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                selectedCalendar.set(Calendar.MINUTE, minute);
                selectedCalendar.set(Calendar.SECOND, second);
                if (isFromDatePicker) {
                    // The request strings, the labels and fromDateValue or
                    // dueDateValue all take the pick.
                    fromDate = DateUtils.formatForRequest("MMM dd yyyy hh:mma", selectedCalendar.getTimeInMillis());
                    fromDateValue = selectedCalendar.getTime();
                } else {
                    dueDate = DateUtils.formatForRequest("MMM dd yyyy hh:mma", selectedCalendar.getTimeInMillis());
                    dueDateValue = selectedCalendar.getTime();
                }
                // The label is chosen by isDueDatePicker and the stored value by isFromDatePicker.
                // The click listeners always set these flags as opposites, so both refer to the
                // same field.
                if (isDueDatePicker) {
                    mTxtAssignmentDueDate.setText(DateUtils.formatMillis("MMM dd yyyy hh:mma", selectedCalendar.getTimeInMillis()));
                } else {
                    mTxtAssignmentFromDate.setText(DateUtils.formatMillis("MMM dd yyyy hh:mma", selectedCalendar.getTimeInMillis()));
                }
            }
        }, selectedCalendar.get(Calendar.HOUR_OF_DAY), selectedCalendar.get(Calendar.MINUTE), false);
        // Shown through the activity's framework fragment manager, the same way the date dialogs
        // are shown.
        tp.show(getActivity().getFragmentManager(), "");
    }

    /**
     * After validation the loading dialog stays up until a save method or an error branch
     * dismisses it. Any selectedFiles entries go in one multi-part upload, and PDF entries read
     * their bytes from pdfPath. Otherwise a non-empty pdfPath goes through uploadSingleFile. With
     * no files the work is posted directly, through saveTest for type 2 and saveHomework
     * otherwise.
     */
    private void submitWork() {
        if (validateInput()) {
            loadingDialog.show();
            if (selectedFiles.size() > 0) {
                fileParts = new ArrayList<>();
                for (int i = 0; i < selectedFiles.size(); i++) {
                    File file;
                    if (selectedFiles.get(i).isPdf()) {
                        file = new File(pdfPath);
                    } else {
                        file = new File(selectedFiles.get(i).getPath());
                    }
                    // Each part is named "files[]", carries the file's own name and is sent with
                    // the multipart/form-data media type.
                    RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    MultipartBody.Part body = MultipartBody.Part.createFormData("files[]", file.getName(), requestFile);
                    fileParts.add(body);
                }
                loadingDialog.show();
                // The school code and access token go as plain form fields of the upload. The
                // later JSON post sends AppUtils.getToken separately.
                RequestBody schoolCode = RequestBody.create(MultipartBody.FORM, PrefUtils.getSchoolCode(getActivity()));
                RequestBody mToken = RequestBody.create(MultipartBody.FORM, PrefUtils.getAccessToken(mContext));
                ApiClient.getInstance(getActivity()).fileService().uploadFiles(mToken, schoolCode, fileParts).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (mContext == null) return;
                        if (response.isSuccessful()) {
                            // The response body is read as comma-separated server paths. For
                            // example, "w/a.jpg,w/b.jpg" becomes two entries, which are appended
                            // to uploadedPaths before the post.
                            List<String> items = Arrays.asList(response.body().split(","));
                            if (items.size() > 0) {

                                uploadedPaths.addAll(items);
                                if (workTypeId == 2)
                                    saveTest();
                                else
                                    saveHomework();
                            }
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                            if (loadingDialog != null)
                                loadingDialog.dismiss(getActivity());
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (mContext == null) return;
                        Toast.makeText(getActivity(), getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (loadingDialog != null)
                            loadingDialog.dismiss(getActivity());
                    }
                });
            } else if (!TextUtils.isEmpty(pdfPath)) {
                uploadSingleFile(pdfPath);
            } else if (workTypeId == 2) {
                saveTest();
            } else {
                saveHomework();
            }
        }
    }
    /**
     * Only imageId is written here, and onCreateView reads it back. The text fields, dates and
     * attachment lists are not stored by this method.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("imageId", imageId);
    }


    /**
     * Uploads a single file under the "file" field. The returned body is kept in uploadedFile and
     * added to uploadedPaths, and then the work is posted the same way as in submitWork.
     */
    private void uploadSingleFile(String path) {
        loadingDialog.show();
        File file = new File(path);
        RequestBody schoolCode = RequestBody.create(MultipartBody.FORM, PrefUtils.getSchoolCode(mContext));
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // Uses the single-file field name "file", not the "files[]" name used by the multi-file
        // upload.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        RequestBody mToken = RequestBody.create(MultipartBody.FORM, PrefUtils.getAccessToken(mContext));
        ApiClient.getInstance(mContext).fileService().uploadFile(mToken, schoolCode, body).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (mContext == null) return;
                if (response.isSuccessful()) {
                    // The whole body is taken as a single path without splitting on commas.
                    uploadedFile = response.body();
                    uploadedPaths.add(uploadedFile);
                    if (workTypeId == 2)
                        saveTest();
                    else
                        saveHomework();
                } else {
                    Toast.makeText(mContext, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                    if (loadingDialog != null)
                        loadingDialog.dismiss(mContext);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (mContext == null) return;
                Toast.makeText(mContext, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (loadingDialog != null)
                    loadingDialog.dismiss(mContext);
            }
        });

    }

    /**
     * Returns true after showing the discard dialog, so the caller treats the back press as
     * handled. Choosing Yes finishes the activity. With no unsaved changes it returns false and
     * leaves back handling to the caller.
     */
    @Override
    public boolean onBackPressed() {
        if (hasUnsavedChanges()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Confirm")
                    .setMessage("Your changes will be discarded, are you sure you want to go back ?")
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    })
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    })
                    .create()
                    .show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Wires the two date labels. Each click sets the picker flags, seeds the dialog with the date
     * in the label, or today if the label is empty, and shows it with this fragment as the
     * listener.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mTxtAssignmentDueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDueDatePicker = true;
                isFromDatePicker = false;
                Calendar cal = Calendar.getInstance();
                if (!TextUtils.isEmpty(mTxtAssignmentDueDate.getText().toString())) {
                    if (workTypeId == 2) {
                        // The parse pattern must match the label text: tests show "MMM dd yyyy
                        // hh:mma" and the other types show "MMM dd, yyyy", as onCheckedChanged and
                        // onCreateView write them.
                        cal.setTimeInMillis(DateUtils.toMillis("MMM dd yyyy hh:mma", mTxtAssignmentDueDate.getText().toString()));
                    } else {
                        cal.setTimeInMillis(DateUtils.toMillis("MMM dd, yyyy", mTxtAssignmentDueDate.getText().toString()));
                    }
                }
                DatePickerDialog dpd = DatePickerDialog.newInstance(NewHomeworkFragment.this, cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                dpd.show(((AppCompatActivity) mContext).getFragmentManager(), "Datepickerdialog");
                AppUtils.registerDialog(mContext, dpd);
            }
        });

        mTxtAssignmentFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDueDatePicker = false;
                isFromDatePicker = true;
                Calendar cal = Calendar.getInstance();
                if (!TextUtils.isEmpty(mTxtAssignmentFromDate.getText().toString())) {
                    if (workTypeId == 2) {
                        cal.setTimeInMillis(DateUtils.toMillis("MMM dd yyyy hh:mma", mTxtAssignmentFromDate.getText().toString()));
                    } else {
                        cal.setTimeInMillis(DateUtils.toMillis("MMM dd, yyyy", mTxtAssignmentFromDate.getText().toString()));
                    }
                }
                DatePickerDialog dpd = DatePickerDialog.newInstance(NewHomeworkFragment.this, cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                dpd.show(((AppCompatActivity) mContext).getFragmentManager(), "Datepickerdialog");
                AppUtils.registerDialog(mContext, dpd);
            }
        });
    }

    /**
     * Results arrive only for RESULT_OK. 222 is the image album picker started from imgCamera, 234
     * is the document picker, and 200 mails the resolved path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 222:
                    try {
                        ArrayList<File> mImageUrls = new ArrayList<>();
                        // Each returned Image path produces a File for an upload part, a Uri in
                        // imageUris, and a PendingFile with the path resolved by ImageFileHelper.
                        // A tile is added only if the bitmap decodes. The PendingFile is added
                        // with the current imageId before addImageView uses and increments it, so
                        // the entry id and the tile tag agree.
                        ArrayList<Image> mAlbumImages = data.getParcelableArrayListExtra("images");
                        int count = mAlbumImages.size();
                        for (int i = 0; i < count; i++) {
                            mImageUrls.add(new File(mAlbumImages.get(i).path));
                            imageUris.add(Uri.fromFile(new File(mAlbumImages.get(i).path)));
                            String imagepathfrom_uri = new ImageFileHelper().getRealPath(getActivity(), String.valueOf(Uri.fromFile(new File(mAlbumImages.get(i).path))));
                            selectedFiles.add(new PendingFile(imageId, imagepathfrom_uri));
                            Bitmap myBitmap = BitmapFactory.decodeFile(mAlbumImages.get(i).path);
                            if (myBitmap != null) {
                                mImageScroll.setVisibility(View.VISIBLE);
                                addImageView(myBitmap, false);
                            }
                        }
                        for (int i = 0; i < mImageUrls.size(); i++) {
                            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), mImageUrls.get(i));
                            MultipartBody.Part body = MultipartBody.Part.createFormData("files[]", mImageUrls.get(i).getName(), requestFile);
                            fileParts.add(body);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                case FilePickerConst.REQUEST_CODE_DOC:
                    if (data != null) {
                        ArrayList<Uri> docPaths = data.getParcelableArrayListExtra("SELECTED_DOCS");
                        if (docPaths != null) {
                            try {
                                // The first selected Uri is resolved to a file path and stored in
                                // pdfPath inside the condition. An empty result leaves pdfPath
                                // empty and shows the storage toast.
                                if (!TextUtils.isEmpty(pdfPath = ContentUriUtils.INSTANCE.getFilePath(getActivity(), docPaths.get(0)))) {
                                    long sizeInBytes = new File(pdfPath).length();
                                    // The limit is 10,000,000 bytes. A 9,500,000-byte file gets a
                                    // tile, while a 10,000,001-byte file resets pdfPath to empty,
                                    // so neither hasUnsavedChanges nor submitWork sees it.
                                    if (sizeInBytes <= 10000000) {
                                        addImageView(null, true);
                                    } else {
                                        pdfPath = "";
                                        new AlertDialog.Builder(getActivity())
                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setMessage("You can only choose pdf upto 10Mb. if pdf is larger than 10Mb then please upload this to google drive and share link in homework detail.")
                                                .setCancelable(false)
                                                .create()
                                                .show();
                                    }
                                } else {
                                    Toast.makeText(mContext, "We are unable to get the file. Please make sure that file should exist in local phone storage.", Toast.LENGTH_LONG).show();
                                }
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case 200: {
                    // mails the resolved path (or the error) to the support addresses
                    try {
                        // A single pick arrives through getData. Otherwise the clip items are
                        // walked, and the last item's Uri and path are kept in data1 and pdfPath.
                        Uri data1 = data.getData();
                        if (data1 == null) {
                            ClipData clipData = data.getClipData();
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                data1 = item.getUri();
                                pdfPath = FileUtils.getPath(getActivity(), data1);
                                pdfPath = pdfPath + "++++++++++ testing android";
                            }
                        } else {
                            pdfPath = FileUtils.getPath(getActivity(), data1);
                        }
                        sendIssueEmail(data1.toString() + "***" + pdfPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendIssueEmail(e.toString());
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the context that the dialogs, toasts and network callbacks use until onDetach
        // clears it.
        mContext = context;
    }

    /**
     * Makes the three type checkboxes act as a radio group. Unchecks are ignored, and checking one
     * sets the others to unchecked; those calls come back here with isChecked false and return at
     * once. The chosen type then rewrites dueDate, fromDate and both labels in its own format from
     * the stored Date values.
     */
    @OnCheckedChanged
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.chkHomework:
                if (!isChecked)
                    return;
                workTypeId = 1;
                mChkTest.setChecked(false);
                mChkHomework.setChecked(true);
                mChkAssignment.setChecked(false);
                // If this runs before onCreateView has set dueDateValue and fromDateValue, as the
                // setChecked(true) call there can cause, the null dereference is caught here.
                // onCreateView then sets the dates and labels itself.
                try {
                    // The request strings and both labels come from the Date fields, so they
                    // agree.
                    dueDate = DateUtils.formatDefault("MMM dd, yyyy", dueDateValue.getTime());
                    fromDate = DateUtils.formatDefault("MMM dd, yyyy", fromDateValue.getTime());
                    mTxtAssignmentFromDate.setText(DateUtils.formatMillis("MMM dd, yyyy", fromDateValue.getTime()));
                    mTxtAssignmentDueDate.setText(DateUtils.formatMillis("MMM dd, yyyy", dueDateValue.getTime()));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.chkTest:
                if (!isChecked)
                    return;
                workTypeId = 2;
                mChkTest.setChecked(true);
                mChkHomework.setChecked(false);
                mChkAssignment.setChecked(false);
                dueDate = DateUtils.formatDefault("MMM dd yyyy hh:mma", dueDateValue.getTime());
                fromDate = DateUtils.formatDefault("MMM dd yyyy hh:mma", fromDateValue.getTime());
                mTxtAssignmentFromDate.setText(DateUtils.formatMillis("MMM dd yyyy hh:mma", fromDateValue.getTime()));
                mTxtAssignmentDueDate.setText(DateUtils.formatMillis("MMM dd yyyy hh:mma", dueDateValue.getTime()));
                // A test has no link section, so its fields are hidden and emptied. The return
                // skips the lines below that show them again for the other two types.
                mLayoutlink.setVisibility(View.GONE);
                mEdtTitle.setVisibility(View.GONE);
                mEdtTitle.setText("");
                mEdtYoutubeLink.setText("");
                mEdtStudyUrl.setText("");
                return;
            case R.id.chkAssignment:
                if (!isChecked)
                    return;
                workTypeId = 3;
                mChkTest.setChecked(false);
                mChkHomework.setChecked(false);
                mChkAssignment.setChecked(true);
                dueDate = DateUtils.formatDefault("MMM dd, yyyy", dueDateValue.getTime());
                fromDate = DateUtils.formatDefault("MMM dd, yyyy", fromDateValue.getTime());
                mTxtAssignmentFromDate.setText(DateUtils.formatMillis("MMM dd, yyyy", fromDateValue.getTime()));
                mTxtAssignmentDueDate.setText(DateUtils.formatMillis("MMM dd, yyyy", dueDateValue.getTime()));
                break;
            default:
                return;
        }
        mLayoutlink.setVisibility(View.VISIBLE);
        mEdtTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Routes taps on the bound buttons. Save checks the network before building anything, and the
     * save methods check it again before posting.
     */
    @OnClick
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                if (NetworkChecker.isNetworkAvailable(mContext)) {
                    uploadedPaths = new ArrayList<>();
                    submitWork();
                } else
                    Toast.makeText(mContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnCancel:
                ((AppCompatActivity) mContext).finish();
                break;
            case R.id.btnPreview:
                if (validateInput()) {
                    openPreview();
                }
                break;
            case R.id.imgAttachment:
                // A new PDF may be chosen only when nothing or only a PDF is listed. Otherwise
                // the photos must be removed first.
                if (selectedFiles.size() < 1 || isPdfSelected) {
                    if (!isPdfSelected) {
                        openFilePicker();
                    } else {
                        AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                                new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert) : new AlertDialog.Builder(mContext);

                        builder.setTitle("")
                                .setMessage("You have already selected an file. Are you sure you want to replace this file with new file ?")
                                .setPositiveButton(R.string.yes,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Every PDF entry is removed and the child at its
                                                // PendingFile id is hidden. The picker is then opened
                                                // again for the replacement.
                                                for (int i = 0; i < mLinearImage.getChildCount(); i++) {
                                                    for (int j = 0; j < selectedFiles.size(); j++) {
                                                        if (selectedFiles.get(j).isPdf()) {
                                                            int childIndex = selectedFiles.remove(j).getId();
                                                            isPdfSelected = false;
                                                            mLinearImage
                                                                    .getChildAt(childIndex)
                                                                    .setVisibility(
                                                                            View.GONE);
                                                        }

                                                    }
                                                }
                                                dialog.dismiss();
                                                openFilePicker();
                                            }
                                        })
                                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();

                    }
                } else {
                    Toast.makeText(mContext, "At a time you can only select photos or pdf. Please remove photos to select pdf. ", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgVideo:
                Toast.makeText(mContext, "Coming soon..", Toast.LENGTH_SHORT).show();
                break;
            case R.id.imgCamera:
                if (!isPdfSelected) {
                    // At most ten photos in total. The album picker receives the number of free
                    // slots, so with 3 already picked the limit passed is 7. Once 10 are picked,
                    // only the snackbar appears.
                    if (selectedFiles.size() < 10) {
                        Intent intent_cam = new Intent(getActivity(), AlbumSelectActivity.class);
                        intent_cam.putExtra("limit", 10 - selectedFiles.size());

                        startActivityForResult(intent_cam, 222);
                    } else {
                        Snackbar.make(mBtnCancel, "Maximum selection limit is 10 and you already reached the limit.", Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(mContext, "At a time you can only select photos or pdf. Please remove pdf to select photos. ", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Puts the picked day into selectedCalendar and keeps its time of day. A test passes straight
     * to showTimePicker and stores nothing here. For the other types a due date before today is
     * refused; otherwise the Date field, the request string and the matching label are updated.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        Calendar todayCal = Calendar.getInstance();
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);
        // now keeps the current time of day on the picked day. It feeds only the time part of the
        // combined string below.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.YEAR, year);
        now.set(Calendar.MONTH, monthOfYear);
        now.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        selectedCalendar.set(Calendar.YEAR, year);
        selectedCalendar.set(Calendar.MONTH, monthOfYear);
        selectedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        if (workTypeId == 2) {
            showTimePicker();
            return;
        } else {
            // The due date is compared with the start of today, so any time of day held in
            // selectedCalendar passes for today. From dates are not checked against
            // today.
            if ((todayCal.getTimeInMillis() > selectedCalendar.getTimeInMillis()) && !isFromDatePicker) {
                Toast.makeText(mContext, "Due date should be greater then current date.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Builds the day text followed by a time such as "03:20 PM". convertFormat then
            // reduces it back to the day text alone in "MMM dd, yyyy", so the stored request
            // string never carries a time for these types.
            String date = DateUtils.formatMillis("MMM dd, yyyy", selectedCalendar.getTimeInMillis()) + " " + DateUtils.formatMillis("hh:mm a", now.getTimeInMillis());
            try {
                if (workTypeId != 2) {
                    if (isFromDatePicker) {
                        fromDateValue = selectedCalendar.getTime();
                        fromDate = DateUtils.convertFormat("MMM dd, yyyy hh:mm a", date, "MMM dd, yyyy");

                    } else {
                        dueDateValue = selectedCalendar.getTime();
                        dueDate = DateUtils.convertFormat("MMM dd, yyyy hh:mm a", date, "MMM dd, yyyy");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isDueDatePicker) {
                mTxtAssignmentDueDate.setText(DateUtils.formatMillis("MMM dd, yyyy", selectedCalendar.getTimeInMillis()));
            } else {
                mTxtAssignmentFromDate.setText(DateUtils.formatMillis("MMM dd, yyyy", selectedCalendar.getTimeInMillis()));
            }
        }
    }

    /**
     * The order matters: views are bound before Homework is checked, arguments supply the teacher
     * class id and subject, and then the listeners, default dates, restored imageId and loading
     * dialog are set up before the view is returned.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_homework, container,
                false);
        bindViews(rootView);
        mChkHomework.setChecked(true);
        Bundle args = getArguments();
        if (args != null) {
            teacherClassId = args.getInt("MisaTo.intent.extra.TEACHER_CLASS_ID");
            subject = args.getString("MisaTo.intent.extra.SUBJECT");
        }

        mEdtTitle.setVisibility(View.VISIBLE);

        // While the description has focus, the parent is asked not to intercept touches, so
        // dragging scrolls the field's own text and not the surrounding layout.
        mEdtContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mEdtContent.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                }
                return false;
            }
        });


        mEdtContent.addTextChangedListener(new TextWatcher() {
            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                // Shows the characters left out of 2000. For example, 150 typed characters show
                // "1850/2000". At 2000 or more the label is not updated and keeps its last value.
                int remaining = 2000 - s.toString().length();
                if (remaining > 0)
                    mTxtChanger.setText(remaining + "/2000");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        fromDateValue = new Date();
        // A day picked for a homework keeps selectedCalendar's time of day, so it takes the from
        // date's, and today as the due date is not before the from date.
        selectedCalendar.setTime(fromDateValue);
        // Both dates start at the current instant, with the due date taken a moment later, so the
        // first validation finds the from date not after the due date.
        dueDateValue = new Date();
        dueDate = DateUtils.formatDefault("MMM dd, yyyy", dueDateValue.getTime());
        fromDate = DateUtils.formatDefault("MMM dd, yyyy", fromDateValue.getTime());
        mTxtAssignmentDueDate.setText(DateUtils.getCurrentDate("MMM dd, yyyy"));
        mTxtAssignmentFromDate.setText(DateUtils.getCurrentDate("MMM dd, yyyy"));

        if (savedInstanceState != null) {
            // Continues tile numbering from the saved count after recreation.
            imageId = savedInstanceState.getInt("imageId", imageId);
        }
        // Created once per view. submitWork and uploadSingleFile show it, and the save paths,
        // error branches or onDestroyView dismiss it.
        loadingDialog = new LoadingDialog(mContext, "Please wait...");
        ((AppCompatActivity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        isCommentEnabled = false;
        mChkEnableNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCommentEnabled = isChecked;
            }
        });

        // When notifications are not allowed, the checkbox is hidden, so isCommentEnabled keeps
        // its false default.
        if (PrefUtils.isNotificationAllowed(mContext))
            mChkEnableNotification.setVisibility(View.VISIBLE);
        else
            mChkEnableNotification.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a dialog left showing by a request still in flight. The callbacks return
        // without dismissing once mContext is null.
        if (loadingDialog != null)
            loadingDialog.dismiss(mContext);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the context turns pending network callbacks into no-ops through their null
        // checks.
        mContext = null;
    }


}
