/*
 * Shows one work item or notice and lets the user act on it. Its data comes from intent extras or,
 * when only an ID extra arrives, from the server via loadWork or loadNotice, whose callbacks fill
 * the same views. Buttons and menu items trigger Retrofit calls that approve, reject, update,
 * delete, enable comments or mark the item seen, mostly with a network check, the shared loading
 * dialog and a JSON body carrying DbCon. Attachments open from the SchoolFiles folder through a
 * FileProvider or are downloaded there first by AsyncTasks. Flags set in onCreate and the load
 * callbacks drive onPrepareOptionsMenu, hence the invalidateOptionsMenu calls.
 */
package com.misato.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.misato.Fragment.ApprovedWorkFragment;
import com.misato.Fragment.HomeworkNoticeFragment;
import com.misato.Fragment.PreviousNoticeFragment;
import com.misato.Fragment.PreviousWorkFragment;
import com.misato.R;
import com.misato.adapter.BooleanTypeAdapter;
import com.misato.api.ApiClient;
import com.misato.model.Attachment;
import com.misato.model.NoticeItem;
import com.misato.model.PreviousWork;
import com.misato.model.Recipient;
import com.misato.ui.widget.CircleImageView;
import com.misato.utils.AppUtils;
import com.misato.utils.DateUtils;
import com.misato.utils.FileDownloader;
import com.misato.utils.LoadingDialog;
import com.misato.utils.PrefUtils;

import common.base.activity.BaseActivity;
import common.network.NetworkChecker;

import androidx.core.content.FileProvider;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewDetailsActivity extends BaseActivity {

    @BindView(R.id.txtDetailsPhoto)
    TextView txtDetailsPhoto;

    @BindView(R.id.mLinearImage)
    LinearLayout mLinearImage;

    @BindView(R.id.txtNote)
    TextView txtNote;

    @BindView(R.id.layoutFromDate)
    LinearLayout layoutFromDate;

    @BindView(R.id.mTxtDateFrom)
    TextView mTxtDateFrom;

    @BindView(R.id.mTxtDetailType)
    TextView mTxtType;

    @BindView(R.id.mTxtDetailContent)
    TextView mTxtContent;

    /**
     * Editable copy of the description, paired with the read-only mTxtContent; most branches show
     * only one of the two. Its text is what the copy icon puts on the clipboard and what
     * updateWorkDescription sends to the server.
     */
    @BindView(R.id.edtContent)
    EditText mEdtContent;

    @BindView(R.id.txtDetailSendTome)
    TextView mTxtSendTo;

    @BindView(R.id.txtTime)
    TextView mTxtTime;

    @BindView(R.id.txtDate)
    TextView mTxtCreatedDate;

    @BindView(R.id.txtSubject)
    TextView mTxtSubject;

    @BindView(R.id.txtTeacher)
    TextView mTxtTeacher;

    @BindView(R.id.txtClass)
    TextView mTxtClass;

    @BindView(R.id.mTxtSendLayout)
    LinearLayout mTxtSendLayout;

    @BindView(R.id.txtDetailstitle)
    TextView mTxtTitle;

    @BindView(R.id.txtdetailTitle)
    TextView mTxtTitleDetail;

    @BindView(R.id.mTxtlblTime)
    TextView mTxtlblTime;

    /**
     * onClick chooses the action from this button's label, so the texts Approve and Update set in
     * onCreate are part of the control flow: renaming them changes which server call runs.
     */
    @BindView(R.id.btnSave)
    Button mBtnSave;

    /**
     * A Reject label makes this button call rejectWork; with any other label it simply closes the
     * screen.
     */
    @BindView(R.id.btnCancel)
    Button mBtnCancel;

    @BindView(R.id.mTxtFromDate)
    TextView mTxtFromDate;

    /**
     * Its text tells the user whether solutionFile already exists under SchoolFiles;
     * DownloadSolutionTask switches it to the view wording once a download returns OK.
     */
    @BindView(R.id.mTxtDownloadSolution)
    TextView mTxtDownloadSolution;

    @BindView(R.id.imgYouTube)
    ImageView imgYouTube;

    @BindView(R.id.imgStudyLink)
    ImageView imgStudyLink;

    @BindView(R.id.btnSubmitHomework)
    Button btnSubmitHomework;

    @BindView(R.id.txtNoticeFor)
    TextView mTxtNoticeFor;

    /**
     * Hidden in onCreate, yet still given the notice-for text from the extras or from loadNotice.
     */
    @BindView(R.id.txtDummyNoticeFor)
    TextView mtxtDummyNoticeFor;

    /*
     * Varibales
     */
    private int itemId;

    /**
     * Where the screen was opened from: work or Notice in the ID path, otherwise the CALL_FROM
     * extra as given, which may be a fragment's simple class name. It picks the button layout and
     * the seen screen, and is passed on to the comment and seen screens.
     */
    private String callFrom;

    /**
     * When true, the delete menu item shows even without isDelete, and the description's touch
     * listener is not attached. Set from the APPROVAL_STATUS extra and forced true for a status-0
     * PreviousWorkFragment item.
     */
    private boolean isApproved;

    /**
     * Holds work or notice in some letter case; compared case-insensitively to choose the
     * attachment folder, the delete call and which menu items appear. Starts empty so those
     * comparisons never meet null.
     */
    private String itemType = "";

    /**
     * Name of the solution file, used both as the path under SchoolFiles and as the last part of
     * the UploadedPdf download URL. Empty until a solution is reported.
     */
    private String solutionFile = "";

    /**
     * One loading dialog shared by all server calls and downloads; created in onCreate before any
     * of them can run and dismissed in onDestroy.
     */
    private LoadingDialog progressDialog;

    /**
     * Read from the TEACHER_ID extra and handed only to CommentActivity.
     */
    private String teacherId;

    /**
     * Set only when the video extra is present, which is also the only case in which the YouTube
     * icon is visible; passed to VideoActivity.
     */
    private String videoId = "";

    /**
     * Opened with an ACTION_VIEW intent only if URLUtil accepts it as a URL.
     */
    private String studyLink = "";

    /**
     * Recipient kind, compared against School and class; drives the heading and row layout in
     * showRecipients, which needs it non-null.
     */
    private String entityFor;

    /**
     * Forwarded unchanged to CommentActivity.
     */
    private boolean isAdmin;

    /**
     * When true and itemType is work or notice, the delete item is shown regardless of isApproved.
     */
    private boolean isDelete;

    /**
     * Defaults to true so that user type 3 sees the seen-list item unless the enable_is_seen_hide
     * extra turns it off.
     */
    private boolean isSeenHideEnabled = true;

    /**
     * Shows the comment menu item and, when that item is tapped, decides between opening
     * CommentActivity and asking to enable comments. Cleared in onCreate when the start date lies
     * in the future.
     */
    private boolean commentsEnabled;

    /**
     * Switches the homework button label between submitting and viewing, and is passed to
     * SubmitHomeworkActivity.
     */
    private boolean isWorkSubmitted;

    /**
     * Reset to false in each onCreate and set true after a successful delete, approve, reject or
     * description update; public and static so it can be read without a reference to this
     * activity.
     */
    public static boolean dataChanged = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_view_details;
    }

    /**
     * Handles all seven clickable views in one switch on the view id; ids not listed in the
     * annotation never reach this method.
     */
    @OnClick({R.id.btnSave, R.id.btnCancel, R.id.textDownload, R.id.imgYouTube, R.id.img_copy, R.id.btnSubmitHomework,
            R.id.imgStudyLink})
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.img_copy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard label and the copied text are both the current description text.
                ClipData clip = ClipData.newPlainText(mEdtContent.getText().toString(), mEdtContent.getText().toString());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(this, "Text copied.", Toast.LENGTH_SHORT).show();
                break;

            case R.id.textDownload:
                // The solution is looked for as SchoolFiles/solutionFile on external storage, the
                // same place the download task writes it.
                File file;
                if (solutionFile.contains(".pdf")) {
                    file = new File(Environment.getExternalStorageDirectory() + "/SchoolFiles/" + solutionFile);
                } else {
                    file = new File(Environment.getExternalStorageDirectory() + "/SchoolFiles/" + solutionFile);
                }
                if (file.exists()) {
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    // Sharing a file with another app needs a content URI; the authority, the
                    // package name plus .provider, must match a FileProvider declared for this app
                    // or getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(this, getApplicationContext()
                            .getPackageName() + ".provider", file);
                    intent1.setDataAndType(uri, getMimeType(file.getName()));
                    // NO_HISTORY keeps the viewer out of the back stack, and the read grant lets
                    // the viewer open the content URI.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Checking for a handler first avoids the ActivityNotFoundException that
                    // startActivity would throw when no app can open the type.
                    List<ResolveInfo> resInfoList = getPackageManager()
                            .queryIntentActivities(intent1, 0);
                    // Installs a VM policy built from an empty builder, which replaces whatever VM
                    // policy checks were active with none.
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    if (resInfoList.size() > 0) {
                        startActivity(intent1);
                    } else {
                        Toast.makeText(this, "There is no application to show pdf file", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Only names containing .pdf or .doc start a download; for any other name the
                    // tap does nothing when the file is absent.
                    if (NetworkChecker.isNetworkAvailable(this)) {

                        if (solutionFile.contains(".pdf")) {
                            // The download URL is the base URL, then UploadedPdf/, then the file
                            // name; the task receives that URL and the bare name to save under.
                            new DownloadSolutionTask().execute(PrefUtils.getBaseUrl(this) + "UploadedPdf/" + solutionFile, solutionFile);
                        } else if (solutionFile.contains(".doc")) {
                            new DownloadSolutionTask().execute(PrefUtils.getBaseUrl(this) + "UploadedPdf/" + solutionFile, solutionFile);
                        }

                    } else {
                        Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.imgYouTube:
                // VideoActivity receives the stored video id and a flag marking it as a school
                // video.
                intent = new Intent(this, VideoActivity.class);
                intent.putExtra("con_is_video_id", videoId);
                intent.putExtra("MisaTo.intent.extra.IS_SCHOOL_VIDEO", true);
                startActivity(intent);
                break;

            case R.id.imgStudyLink:
                // An invalid link only produces a message; nothing is opened.
                if (URLUtil.isValidUrl(studyLink)) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(studyLink));
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "URL is not valid.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btnSubmitHomework:
                // SubmitHomeworkActivity gets the current itemId and whether the work was already
                // submitted, so it can open in view or submit mode.
                intent = new Intent(this, SubmitHomeworkActivity.class);
                intent.putExtra("MisaTo.intent.extra.WORK_ID", itemId);
                intent.putExtra("MisaTo.intent.extra.is_work_submitted", isWorkSubmitted);
                startActivity(intent);
                break;
            case R.id.btnSave:
                // Example: with the label Update, set for an editable PreviousWorkFragment item,
                // the tap sends the edited description; with Approve it approves the work; any
                // other label does nothing.
                if (mBtnSave.getText().toString().equalsIgnoreCase("Approve")) {
                    approveWork();
                } else if (mBtnSave.getText().toString().equalsIgnoreCase("Update")) {
                    updateWorkDescription();
                }
                break;
            case R.id.btnCancel:
                if (mBtnCancel.getText().toString().equalsIgnoreCase("Reject")) {
                    rejectWork();
                } else {
                    finish();
                }
                break;
        }
    }

    @SuppressLint({"RestrictedApi", "ClickableViewAccessibility", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound here, before any code below reads or changes them.
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawableCompat(this, R.drawable.ic_up));
            getSupportActionBar().setTitle("Work Details");
        }
        // The dialog exists before any branch below can start a request that shows or dismisses
        // it.
        progressDialog = new LoadingDialog(this, "Please wait...");
        mTxtNoticeFor.setVisibility(View.GONE);
        mtxtDummyNoticeFor.setVisibility(View.GONE);

        // Each new details screen starts with no reported change.
        dataChanged = false;
        Bundle extras = getIntent().getExtras();

        // With no extras at all, every view keeps its layout defaults and nothing is loaded.
        if (extras != null) {

            if (getIntent().getExtras().containsKey("MisaTo.intent.extra.enable_is_seen_hide")) {
                isSeenHideEnabled = getIntent().getExtras().getBoolean("MisaTo.intent.extra.enable_is_seen_hide");
            }

            if (getIntent().getExtras().containsKey("MisaTo.intent.extra.is_work_submitted")) {
                isWorkSubmitted = getIntent().getExtras().getBoolean("MisaTo.intent.extra.is_work_submitted");
            }

            // An ID extra means only the key is known, so the details are fetched from the server
            // instead of being read from extras.
            if (getIntent().getExtras().containsKey("MisaTo.intent.extra.ID")) {

                // Only a CALL_FROM of Work, in any letter case, loads a work item; a missing or
                // different CALL_FROM treats the ID as a notice.
                if (getIntent().getExtras().containsKey("MisaTo.intent.extra.CALL_FROM")
                        && getIntent().getExtras().getString("MisaTo.intent.extra.CALL_FROM").equalsIgnoreCase("Work")) {
                    itemId = getIntent().getExtras().getInt("MisaTo.intent.extra.ID");
                    callFrom = "work";
                    itemType = "work";

                    loadWork(getIntent().getExtras().getInt("MisaTo.intent.extra.ID"));

                } else {
                    callFrom = "Notice";
                    itemType = "Notice";
                    itemId = getIntent().getExtras().getInt("MisaTo.intent.extra.ID");
                    mTxtDownloadSolution.setVisibility(View.GONE);

                    getSupportActionBar().setTitle("Notice Details");
                    loadNotice(getIntent().getExtras().getInt("MisaTo.intent.extra.ID"));
                }

            } else {

                // Without an ID, the caller supplies every displayed value as an extra, and the
                // item id comes from WORK_ID.
                if (extras.containsKey("MisaTo.intent.extra.is_admin")) {
                    isAdmin = extras.getBoolean("MisaTo.intent.extra.is_admin");
                }

                if (extras.containsKey("MisaTo.intent.extra.is_delete")) {
                    isDelete = extras.getBoolean("MisaTo.intent.extra.is_delete");
                }

                if (extras.containsKey("MisaTo.intent.extra.TEACHER_ID")) {
                    teacherId = extras.getString("MisaTo.intent.extra.TEACHER_ID");
                }

                // User types 2 and 4 never see the recipient list; other users see it only when
                // extra_entity_for is non-empty.
                if (PrefUtils.getUserType(this) == 2 || PrefUtils.getUserType(this) == 4) {
                    mTxtSendTo.setVisibility(View.GONE);
                } else {
                    entityFor = extras.getString("extra_entity_for");
                    if (entityFor == null || TextUtils.isEmpty(entityFor)) {
                        mTxtSendTo.setVisibility(View.GONE);
                    } else {
                        showRecipients(extras.getParcelableArrayList(AppUtils.RECIPIENTS));
                    }
                }

                itemId = extras.getInt("MisaTo.intent.extra.WORK_ID");
                getSupportActionBar().setTitle(extras.getString("MisaTo.intent.extra.TYPE"));
                mTxtType.setText(extras.getString("MisaTo.intent.extra.TYPE"));
                mEdtContent.setText(extras.getString("MisaTo.intent.extra.DESCRIPTION"));
                mTxtContent.setText(extras.getString("MisaTo.intent.extra.DESCRIPTION"));
                mTxtContent.setMovementMethod(LinkMovementMethod.getInstance());
                // Comment state is read only if the enable_comment extra exists; otherwise
                // commentsEnabled stays false.
                if (getIntent().getExtras().containsKey("MisaTo.intent.extra.enable_comment")) {
                    commentsEnabled = extras.getBoolean("MisaTo.intent.extra.enable_comment");

                    // Both dates are compared at midnight so a start date of today is not after
                    // today. Example: a FROM_DATE two days ahead parses to that day's midnight,
                    // which is after today's, so comments are switched off; a FROM_DATE of today
                    // leaves them as the extra set them.
                    Date currentDate = stripTime(new Date());

                    if (extras.containsKey("MisaTo.intent.extra.FROM_DATE")) {

                        // If parsing yields null, the comparison is skipped and comments keep the
                        // extra's value.
                        Date dt = DateUtils.parseDate("MMM dd, yyyy"
                                , extras.getString("MisaTo.intent.extra.FROM_DATE"));

                        // comments stay closed until the work's start date
                        if (dt != null && dt.after(currentDate)) {
                            commentsEnabled = false;
                        }

                        // Rebuilds the menu so onPrepareOptionsMenu sees the new commentsEnabled.
                        invalidateOptionsMenu();
                    }
                }

                // The presence of the key, not its value, decides whether the YouTube icon shows.
                if (getIntent().getExtras().containsKey(AppUtils.videoId)) {
                    imgYouTube.setVisibility(View.VISIBLE);
                    videoId = getIntent().getExtras().getString(AppUtils.videoId);
                } else {
                    imgYouTube.setVisibility(View.GONE);
                }

                if (getIntent().getExtras().containsKey(AppUtils.study_link)) {
                    studyLink = getIntent().getExtras().getString(AppUtils.study_link);
                    imgStudyLink.setVisibility(View.VISIBLE);
                } else {
                    imgStudyLink.setVisibility(View.GONE);
                }

                // The solution link appears only when is_solution is present and true; its label
                // reflects whether the file is already on the device.
                if (getIntent().getExtras().containsKey("MisaTo.intent.extra.is_solution")
                        && extras.getBoolean("MisaTo.intent.extra.is_solution")) {
                    mTxtDownloadSolution.setVisibility(View.VISIBLE);
                    solutionFile = extras.getString(AppUtils.UPLOADED_FILE);
                    if (new File(Environment.getExternalStorageDirectory() + "/SchoolFiles/" + solutionFile).exists()) {
                        mTxtDownloadSolution.setText("Click here to view solution");
                    } else {
                        mTxtDownloadSolution.setText("Click here to download solution");
                    }
                } else {
                    mTxtDownloadSolution.setVisibility(View.GONE);
                }

                // The title row is shown only for a non-empty title; a missing or empty title
                // hides both the label and the value.
                if (getIntent().getExtras().containsKey(AppUtils.title) && !TextUtils.isEmpty(extras.getString(AppUtils.title))) {
                    mTxtTitleDetail.setText(extras.getString(AppUtils.title));

                    mTxtTitle.setVisibility(View.VISIBLE);
                    mTxtTitleDetail.setVisibility(View.VISIBLE);
                } else {
                    mTxtTitle.setVisibility(View.GONE);
                    mTxtTitleDetail.setVisibility(View.GONE);
                }

                // A missing or empty DATE hides both the time value and its label.
                if (extras.containsKey("MisaTo.intent.extra.DATE") && !TextUtils.isEmpty(extras.getString("MisaTo.intent.extra.DATE"))) {
                    mTxtTime.setText(extras.getString("MisaTo.intent.extra.DATE"));
                } else {
                    mTxtTime.setVisibility(View.GONE);
                    mTxtlblTime.setVisibility(View.GONE);
                }

                if (extras.containsKey("MisaTo.intent.extra.FROM_DATE") && !TextUtils.isEmpty(extras.getString("MisaTo.intent.extra.FROM_DATE"))) {
                    mTxtFromDate.setText(extras.getString("MisaTo.intent.extra.FROM_DATE"));
                } else {
                    layoutFromDate.setVisibility(View.GONE);
                }

                mTxtCreatedDate.setText(extras.getString("MisaTo.intent.extra.SELECTED_DATE"));
                mTxtSubject.setText(extras.getString("MisaTo.intent.extra.SUBJECT"));
                mTxtTeacher.setText(extras.getString("MisaTo.intent.extra.TEACHER"));
                mTxtClass.setText(extras.getString("MisaTo.intent.extra.CLASS_NAME"));
                // callFrom may be null here when the caller omits CALL_FROM; the seen-marking
                // block below checks for that.
                callFrom = extras.getString("MisaTo.intent.extra.CALL_FROM");
                // getInt returns 0 when the key is missing, so a PreviousWorkFragment item without
                // a status behaves as status 0 and becomes editable.
                int approvalStatus = extras.getInt("MisaTo.intent.extra.APPROVAL_STATUS");
                mtxtDummyNoticeFor.setText(extras.getString("extra_entity_for"));


                if (extras.containsKey("MisaTo.intent.extra.APPROVAL_STATUS")) {
                    isApproved = extras.getBoolean("MisaTo.intent.extra.APPROVAL_STATUS");
                }

                if (!TextUtils.isEmpty(callFrom)) {

                    // Type-2 users opening homework get the submit button and mark the work seen;
                    // type 2 and 3 users opening a notice, or one from PreviousNoticeFragment,
                    // mark the notice seen.
                    if (callFrom.equalsIgnoreCase("HomeWork")
                            && PrefUtils.getUserType(this) == 2) {
                        if (isWorkSubmitted) {
                            btnSubmitHomework.setText("View Submitted Homework ");
                        } else {
                            btnSubmitHomework.setText("Submit Homework ");
                        }
                        btnSubmitHomework.setVisibility(View.VISIBLE);
                        markWorkSeen();
                    } else {
                        if ((callFrom.equalsIgnoreCase("Notice") || callFrom.equalsIgnoreCase("PreviousNoticeFragment"))
                                && (PrefUtils.getUserType(this) == 2
                                || PrefUtils.getUserType(this) == 3)) {
                            markNoticeSeen();
                        }
                    }

                }
                // Chooses itemType and the button layout from where the screen was opened;
                // comparisons ignore case, and the fragment names come from getSimpleName.
                if (callFrom.equalsIgnoreCase(PreviousWorkFragment.class.getSimpleName())) {
                    itemType = "work";
                    // Status 0 makes the description editable with an Update button. Status 1 and
                    // 2 show the read-only text with no buttons, and status 1 also relabels the
                    // time as Due Date.
                    if (approvalStatus == 0) {
                        mBtnSave.setVisibility(View.VISIBLE);
                        mBtnSave.setText("Update");
                        isApproved = true;
                        mEdtContent.setFocusable(true);
                        mEdtContent.setEnabled(true);
                        invalidateOptionsMenu();
                    } else if (approvalStatus == 1) {
                        mTxtlblTime.setText("Due Date");
                        mBtnSave.setVisibility(View.GONE);
                        mBtnCancel.setVisibility(View.GONE);
                        mTxtContent.setVisibility(View.VISIBLE);
                        mEdtContent.setVisibility(View.GONE);
                    } else if (approvalStatus == 2) {
                        mBtnSave.setVisibility(View.GONE);
                        mBtnCancel.setVisibility(View.GONE);
                        mTxtContent.setVisibility(View.VISIBLE);
                        mEdtContent.setVisibility(View.GONE);

                    }

                } else if (callFrom.equalsIgnoreCase(HomeworkNoticeFragment.class.getSimpleName())
                        || callFrom.equalsIgnoreCase("Homework")) {
                    itemType = "work";
                    mBtnSave.setVisibility(View.GONE);
                    mBtnCancel.setVisibility(View.GONE);
                    mTxtContent.setVisibility(View.VISIBLE);
                    mEdtContent.setVisibility(View.GONE);
                } else if (callFrom.equalsIgnoreCase(ApprovedWorkFragment.class.getSimpleName())) {
                    itemType = "work";
                    mBtnSave.setVisibility(View.GONE);
                    mBtnCancel.setVisibility(View.GONE);
                    mTxtContent.setVisibility(View.VISIBLE);
                    mEdtContent.setVisibility(View.GONE);

                } else if (callFrom.equalsIgnoreCase(PreviousNoticeFragment.class.getSimpleName())) {
                    // The lowercase notice value makes showAttachments use the NoticeImages folder
                    // and the delete item call deleteNotice.
                    itemType = "notice";
                    getSupportActionBar().setTitle(AppUtils.formatTitle("Announcements"));
                    invalidateOptionsMenu();
                    mBtnSave.setVisibility(View.GONE);
                    mBtnCancel.setVisibility(View.GONE);
                    findViewById(R.id.llInfo).setVisibility(View.GONE);
                    mTxtContent.setVisibility(View.VISIBLE);
                    mEdtContent.setVisibility(View.GONE);

                } else {
                    // Any other source is treated as work awaiting review: the buttons read
                    // Approve and Reject, which onClick maps to approveWork and rejectWork.
                    itemType = "work";
                    mBtnSave.setVisibility(View.VISIBLE);
                    mBtnSave.setText("Approve");
                    mBtnCancel.setText("Reject");
                }

                // Runs after itemType is decided, because showAttachments picks the image folder
                // from it.
                showAttachments(extras.getParcelableArrayList("MisaTo.intent.extra.IMAGES"));
            }
        }

        // lets the description scroll inside the scrolling parent
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the description field gets this handling; touches on other views pass
                // through unchanged.
                if (v.getId() == R.id.edtContent) {
                    // Stops the parent from taking over the gesture while the finger is down, so
                    // the field can scroll its own text.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // ACTION_MASK strips the pointer index bits so the comparison sees the plain
                    // action.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            // Once the finger lifts, the parent may intercept touches again.
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returning false lets the EditText handle the event normally, including cursor
                // placement and scrolling.
                return false;
            }
        };

        // Attached only while isApproved is false.
        if (!isApproved) {
            mEdtContent.setOnTouchListener(onTouchListener);
        }

        // The keyboard stays hidden on entry, and when it opens the window resizes rather than
        // covering the fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Three items are added with fixed ids: 1 delete, 2 comments, 3 seen list.
        // onPrepareOptionsMenu finds them by these ids to set their visibility, and
        // onOptionsItemSelected dispatches on them.
        MenuItem itemDelete = menu.add(0, 1, 1, "").setIcon(getResources().getDrawable(R.drawable.ic_delete_button));
        itemDelete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem itemComment = menu.add(1, 2, 2, "").setIcon(getResources().getDrawable(R.drawable.ic_comment));
        itemComment.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem item = menu.add(1, 3, 3, "").setIcon(getResources().getDrawable(R.drawable.ic_eye_white));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


        return true;
    }

    @Override
    protected void onDestroy() {

        // Dismissing the dialog before the activity goes away avoids a leaked-window error when a
        // request is still running.
        if (progressDialog != null) {
            progressDialog.safeDismiss(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case 1:
                // Delete asks for confirmation first; itemType notice in any case calls
                // deleteNotice, and everything else, including an empty itemType, calls
                // deleteWork.
                if (itemType.equalsIgnoreCase("notice")) {
                    new AlertDialog.Builder(this)
                            .setTitle("Confirm")
                            .setMessage("Do you want to delete notice ?")
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteNotice();
                                }
                            })
                            .create()
                            .show();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle("Confirm")
                            .setMessage("Do you want to delete work ?")
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteWork();
                                }
                            })
                            .create()
                            .show();
                }
                return true;

            case 2:
                // With comments enabled the item opens CommentActivity with the item, teacher and
                // admin state; otherwise it offers to enable them through enableComments.
                if (commentsEnabled) {
                    intent = new Intent(this, CommentActivity.class);
                    intent.putExtra("MisaTo.intent.extra.CALL_FROM", callFrom);
                    intent.putExtra("MisaTo.intent.extra.WORK_ID", itemId);
                    intent.putExtra("MisaTo.intent.extra.TEACHER_ID", teacherId);
                    intent.putExtra("MisaTo.intent.extra.is_admin", isAdmin);
                    startActivity(intent);
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle("Confirm")
                            .setMessage("Are you want to enable comments for this homework ?")
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    enableComments();
                                }
                            })
                            .create()
                            .show();
                }
                return true;

            case 3:
                // Work sources open WorkSeenActivity; every other callFrom value opens
                // NoticeSeenActivity. Both receive itemId and callFrom.
                if (callFrom.equalsIgnoreCase("Work")
                        || callFrom.equalsIgnoreCase("PreviousHomeworkFragment")
                        || callFrom.equalsIgnoreCase(PreviousWorkFragment.class.getSimpleName())) {
                    intent = new Intent(this, WorkSeenActivity.class);

                } else {
                    intent = new Intent(this, NoticeSeenActivity.class);
                }
                intent.putExtra("MisaTo.intent.extra.ID", itemId);
                intent.putExtra("MisaTo.intent.extra.CALL_FROM", callFrom);
                startActivity(intent);

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes the current work on the server by WorkId. On Status Success it reports the change
     * through dataChanged and RESULT_OK and closes the screen.
     */
    private void deleteWork() {

        if (!NetworkChecker.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        // Shown before the request; every path through the callback dismisses it.
        progressDialog.show();

        JsonObject params = new JsonObject();

        params.addProperty("DbCon", PrefUtils.getDbCon(this));
        params.addProperty("WorkId", itemId);

        Call<JsonObject> call = ApiClient.getInstance(this).getApiService()
                .deleteWork(AppUtils.getAuthToken(this), params);

        call.enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // A reply counts only when the HTTP call succeeded and a body was parsed;
                // otherwise the HTTP status message is shown.
                if (response.isSuccessful() && response.body() != null) {

                    // A Status of OK only dismisses the dialog and returns, with no message and no
                    // close; the early return skips the dismissal at the end of the method, so it
                    // is done here.
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {

                        if (progressDialog != null) {
                            progressDialog.safeDismiss(ViewDetailsActivity.this);
                        }

                        return;
                    } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                        Toast.makeText(getApplicationContext(), "Work deleted successfully", Toast.LENGTH_SHORT).show();
                        // Both the static flag and the result code report the deletion before
                        // finish closes the screen.
                        dataChanged = true;
                        setResult(RESULT_OK);
                        finish();

                    } else {
                        // Any other Status shows the server's Message text and leaves the screen
                        // open.
                        Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }

                if (progressDialog != null) {
                    progressDialog.safeDismiss(ViewDetailsActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                // Transport failures such as a lost connection or a timeout show a generic
                // not-responding message.
                Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();

                if (progressDialog != null) {
                    progressDialog.safeDismiss(ViewDetailsActivity.this);
                }
            }
        });
    }

    /**
     * Same flow as deleteWork, sending NoticeId instead of WorkId to the notice delete endpoint.
     */
    private void deleteNotice() {

        if (!NetworkChecker.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.show();

        JsonObject params = new JsonObject();

        params.addProperty("DbCon", PrefUtils.getDbCon(this));
        params.addProperty("NoticeId", itemId);

        Call<JsonObject> call = ApiClient.getInstance(this).getApiService()
                .deleteNotice(AppUtils.getAuthToken(this), params);

        call.enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful() && response.body() != null) {

                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {

                        if (progressDialog != null) {
                            progressDialog.safeDismiss(ViewDetailsActivity.this);
                        }

                        return;
                    } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                        Toast.makeText(getApplicationContext(), "Notice deleted successfully", Toast.LENGTH_SHORT).show();
                        dataChanged = true;
                        setResult(RESULT_OK);
                        finish();

                    } else {
                        Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }

                if (progressDialog != null) {
                    progressDialog.safeDismiss(ViewDetailsActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();

                if (progressDialog != null) {
                    progressDialog.safeDismiss(ViewDetailsActivity.this);
                }
            }
        });
    }

    /**
     * Enables comments for itemId on the server. Success here means only an HTTP success; the
     * Status field is not read. The new commentsEnabled value is used on the next tap of the
     * comment item, which then opens CommentActivity.
     */
    private void enableComments() {

        if (!NetworkChecker.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.show();

        JsonObject params = new JsonObject();

        params.addProperty("DbCon", PrefUtils.getDbCon(this));
        params.addProperty("Id", itemId);

        Call<JsonObject> call = ApiClient.getInstance(this).getApiService()
                .enableComment(AppUtils.getAuthToken(this), params);

        call.enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful()) {
                    commentsEnabled = true;
                    Toast.makeText(ViewDetailsActivity.this, "Comment enable for this homework successfully.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }

                if (progressDialog != null) {
                    progressDialog.safeDismiss(ViewDetailsActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                if (progressDialog != null) {
                    progressDialog.safeDismiss(ViewDetailsActivity.this);
                }
                Toast.makeText(ViewDetailsActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Tells the server the current student has seen this work. The reply and any failure are
     * ignored and no loading dialog is shown, so it never blocks the screen; only a missing
     * network produces a message.
     */
    private void markWorkSeen() {

        if (!NetworkChecker.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObject params = new JsonObject();

        params.addProperty("DbCon", PrefUtils.getDbCon(this));
        params.addProperty("WorkId", itemId);
        params.addProperty("StudentId", PrefUtils.getStudentId(this));

        Call<JsonObject> call = ApiClient.getInstance(this).getApiService()
                .updateWorkSeen(AppUtils.getAuthToken(this), params);

        call.enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }

    /**
     * Records that this notice was seen, sending the notice id and the stored entity along with
     * the viewer's id.
     */
    private void markNoticeSeen() {

        if (!NetworkChecker.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObject params = new JsonObject();

        params.addProperty("DbCon", PrefUtils.getDbCon(this));
        params.addProperty("NoticeId", itemId);
        params.addProperty("Entity", PrefUtils.getEntity(this));
        // Type-2 users are identified by student id, all others by user id.
        params.addProperty("Id", PrefUtils.getUserType(this) == 2 ? PrefUtils.getStudentId(this) : PrefUtils.getUserId(this));

        Call<JsonObject> call = ApiClient.getInstance(this).getApiService()
                .updateNoticeSeen(AppUtils.getAuthToken(this), params);

        call.enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }


    /**
     * Runs after onCreateOptionsMenu and again after each invalidateOptionsMenu, recomputing all
     * three items from the current fields.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Example: a work item with isDelete false and isApproved true still shows delete; with
        // both false the delete item is hidden.
        if ((itemType.equalsIgnoreCase("work") || itemType.equalsIgnoreCase("notice")) && isDelete) {
            menu.findItem(1).setVisible(true);
        } else {
            menu.findItem(1).setVisible(isApproved);
        }


        // The comment item follows commentsEnabled, except that user type 3 always sees it on work
        // items, where a tap with comments off asks to enable them.
        menu.findItem(2).setVisible(commentsEnabled);

        if (itemType.equalsIgnoreCase("work") && PrefUtils.getUserType(this) == 3) {
            menu.findItem(2).setVisible(true);
        }

        // The seen list is offered only to user types 1, 9 and 10, and to type 3 when
        // isSeenHideEnabled is true, and then only for work or notice items.
        if (PrefUtils.getUserType(this) == 1
                || (PrefUtils.getUserType(this) == 3 && isSeenHideEnabled)
                || PrefUtils.getUserType(this) == 9
                || PrefUtils.getUserType(this) == 10) {

            if (itemType.equalsIgnoreCase("work") || itemType.equalsIgnoreCase("Notice")) {
                menu.findItem(3).setVisible(true);
            } else {
                menu.findItem(3).setVisible(false);
            }
        } else {
            menu.findItem(3).setVisible(false);
        }


        return true;
    }


    /**
     * Returns the same day at 00:00:00.000 in the device's default time zone, so dates can be
     * compared by day. Example: a Date at 17:45 becomes midnight at the start of that day.
     */
    public static Date stripTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Fetches one work item for the current student and fills the views from it. It runs from the
     * ID path in onCreate, where no values came from extras, so the callback sets every field it
     * shows.
     */
    public void loadWork(int workId) {

        JsonObject params = new JsonObject();
        params.addProperty("WorkId", workId);
        params.addProperty("StudentId", PrefUtils.getStudentId(this));
        params.addProperty("DbCon", PrefUtils.getDbCon(this));
        params.addProperty("Entity", PrefUtils.getEntity(this));
        params.addProperty("EntityId", PrefUtils.getEntityId(this));

        Call<JsonObject> call = ApiClient.getInstance(this).getApiService()
                .getWorkDetails(AppUtils.getAuthToken(this), params);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful() && response.body() != null) {

                    // Only Status Success is handled; a null Work leaves the screen as laid out,
                    // and any other Status shows the server Message.
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                        if (!response.body().get("Work").isJsonNull()) {
                            mBtnSave.setVisibility(View.GONE);
                            mBtnCancel.setVisibility(View.GONE);
                            getSupportActionBar().setTitle("Work detail");

                            // Only fields marked @Expose are mapped, and primitive boolean fields
                            // are parsed by BooleanTypeAdapter.
                            GsonBuilder mapper = new GsonBuilder();
                            mapper.excludeFieldsWithoutExposeAnnotation();
                            mapper.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());

                            PreviousWork work = mapper.create().fromJson(response.body().get("Work").getAsJsonObject(), PreviousWork.class);

                            mTxtTitleDetail.setText(work.getTitle());
                            mTxtTitle.setVisibility(View.VISIBLE);
                            mTxtTitleDetail.setVisibility(View.VISIBLE);
                            isWorkSubmitted = work.isSubmitted();
                            // Only user type 2 gets the button here, labelled "View Submitted
                            // Homework" once the work is submitted.
                            if (PrefUtils.getUserType(ViewDetailsActivity.this) == 2) {
                                btnSubmitHomework.setVisibility(View.VISIBLE);
                                if (isWorkSubmitted) {
                                    btnSubmitHomework.setText("View Submitted Homework ");
                                } else {
                                    btnSubmitHomework.setText("Submit Homework ");
                                }
                            }
                            // The description is HTML; fromHtml renders it and LinkMovementMethod
                            // makes its links tappable.
                            mTxtContent.setText(Html.fromHtml(work.getDescription()));
                            mTxtContent.setMovementMethod(LinkMovementMethod.getInstance());
                            mTxtContent.setVisibility(View.VISIBLE);
                            mEdtContent.setVisibility(View.GONE);
                            mTxtSubject.setText(work.getSubject());
                            mTxtTeacher.setText(work.getTeacher());
                            mTxtClass.setText(work.getClassName());
                            mTxtSendTo.setVisibility(View.GONE);

                            // Test items show date and 12-hour time, so a stored 14:30:00 appears
                            // as 02:30PM; other work shows the date only. An empty date hides the
                            // time row.
                            if (work.getWorkType().equalsIgnoreCase("Test")) {
                                if (TextUtils.isEmpty(work.getTestDate())) {
                                    mTxtTime.setVisibility(View.GONE);
                                    mTxtlblTime.setVisibility(View.GONE);
                                } else {
                                    mTxtTime.setText(DateUtils.changeDateFormat("MM/dd/yyyy HH:mm:ss",
                                            work.getTestDate(), "MMM dd yyyy hh:mma"));
                                }
                            } else {
                                if (TextUtils.isEmpty(work.getDueDate())) {
                                    mTxtTime.setVisibility(View.GONE);
                                    mTxtlblTime.setVisibility(View.GONE);
                                } else {
                                    mTxtTime.setText(DateUtils.changeDateFormat("MM/dd/yyyy HH:mm:ss",
                                            work.getTestDate(), "MMM dd, yyyy"));
                                }
                            }

                            // The from-date row never applies to a server-loaded work item.
                            layoutFromDate.setVisibility(View.GONE);

                            // The created date format depends on the type too: tests read the test
                            // creation date with a time part, other work reads a date-only value.
                            if (!TextUtils.isEmpty(work.getCreatedDate())) {
                                if (work.getWorkType().equalsIgnoreCase("Test")) {
                                    mTxtCreatedDate.setText(DateUtils.changeDateFormat("MM/dd/yyyy HH:mm:ss",
                                            work.getTestCreatedDate(), "MMM dd yyyy hh:mma"));
                                } else {
                                    mTxtCreatedDate.setText(DateUtils.changeDateFormat("MM/dd/yyyy",
                                            work.getCreatedDate(), "MMM dd, yyyy"));
                                }
                            }

                            // Same solution link logic as the extras path, here fed by the
                            // server's fields.
                            if (work.hasSolution()) {
                                mTxtDownloadSolution.setVisibility(View.VISIBLE);
                                solutionFile = work.getSolutionFile();
                                if (new File(Environment.getExternalStorageDirectory() + "/SchoolFiles/" + solutionFile).exists()) {
                                    mTxtDownloadSolution.setText("Click here to view solution");
                                } else {
                                    mTxtDownloadSolution.setText("Click here to download solution");
                                }
                            } else {
                                mTxtDownloadSolution.setVisibility(View.GONE);
                            }

                            showAttachments(work.getAttachments());

                            // Only type-2 users mark the work seen, and only after the views are
                            // filled.
                            if (PrefUtils.getUserType(ViewDetailsActivity.this) == 2) {
                                markWorkSeen();
                            }

                            // The server can only turn comments on here; a false value leaves the
                            // current state.
                            if (work.isCommentEnabled()) {
                                commentsEnabled = true;
                            }

                            // Refreshes the menu so the comment, delete and seen items reflect the
                            // loaded work.
                            invalidateOptionsMenu();
                        }

                    } else {
                        Toast.makeText(ViewDetailsActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }

                if (progressDialog != null) {
                    progressDialog.safeDismiss(ViewDetailsActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();

                if (progressDialog != null) {
                    progressDialog.safeDismiss(ViewDetailsActivity.this);
                }
            }
        });
    }

    /**
     * Fetches one notice by id and fills the same views used for work. It checks the network first
     * and shows the loading dialog, which every path through the callback dismisses.
     */
    private void loadNotice(int noticeId) {

        if (!NetworkChecker.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.show();

        JsonObject params = new JsonObject();

        params.addProperty("DbCon", PrefUtils.getDbCon(this));
        params.addProperty("NoticeId", noticeId);
        params.addProperty("Entity", PrefUtils.getEntity(this));
        params.addProperty("EntityId", PrefUtils.getEntityId(this));

        Call<JsonObject> call = ApiClient.getInstance(this).getApiService()
                .getNoticeDetails(AppUtils.getAuthToken(this), params);

        call.enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful() && response.body() != null) {

                    // As in the other calls, Status OK dismisses the dialog and returns without
                    // touching the views.
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {

                        if (progressDialog != null) {
                            progressDialog.safeDismiss(ViewDetailsActivity.this);
                        }

                        return;
                    } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                        // The raw JSON is kept because the creation date is read from it directly
                        // rather than from NoticeItem.
                        JsonObject notice = response.body().get("Notice").getAsJsonObject();
                        mBtnSave.setVisibility(View.GONE);
                        mBtnCancel.setVisibility(View.GONE);
                        getSupportActionBar().setTitle("NOTICE");
                        GsonBuilder mapper = new GsonBuilder();
                        mapper.excludeFieldsWithoutExposeAnnotation();
                        mapper.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());

                        NoticeItem notice1 = mapper.create().fromJson(notice, NoticeItem.class);
                        layoutFromDate.setVisibility(View.GONE);

                        mTxtType.setText(notice1.getNoticeType());
                        mEdtContent.setText(notice1.getDescription());
                        mtxtDummyNoticeFor.setText(notice1.getNoticeFor());

                        // The notice date arrives as MM/dd/yyyy, possibly wrapped in quote
                        // characters, which are stripped before parsing and reformatting as MMM
                        // dd, yyyy. An empty date makes the time row invisible while it still
                        // takes its space.
                        if (!TextUtils.isEmpty(notice1.getDate())) {
                            String formatedDate = DateUtils.formatDate("MMM dd, yyyy", DateUtils
                                    .parseDateTime("MM/dd/yyyy", notice1.getDate()
                                            .replace("\"", ""))
                                    .getTime());
                            mTxtTime.setText(formatedDate);
                        } else {
                            mTxtTime.setVisibility(View.INVISIBLE);
                            mTxtlblTime.setVisibility(View.INVISIBLE);
                        }

                        // NoticeCreationDate is converted the same way, quotes stripped, from the
                        // raw object.
                        String strDate = DateUtils.convertDate("MM/dd/yyyy",
                                notice.get("NoticeCreationDate")
                                        .getAsString().replace("\"", ""), "MMM dd, yyyy");

                        mTxtCreatedDate.setText(strDate);

                        showAttachments(notice1.getAttachments());


                        if (notice1.isCommentEnabled()) {
                            commentsEnabled = true;
                        }


                        invalidateOptionsMenu();


                        // Recipients are listed only when the notice names a non-empty target;
                        // showRecipients relies on entityFor being set first.
                        entityFor = notice1.getNoticeFor();
                        if (entityFor == null || TextUtils.isEmpty(entityFor)) {
                            mTxtSendTo.setVisibility(View.GONE);
                        } else {
                            showRecipients(notice1.getRecipients());
                        }

                    } else {
                        Toast.makeText(ViewDetailsActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }

                if (progressDialog != null) {
                    progressDialog.safeDismiss(ViewDetailsActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();

                if (progressDialog != null) {
                    progressDialog.safeDismiss(ViewDetailsActivity.this);
                }
            }
        });
    }

    /**
     * Fills the Sent to heading and one row per recipient. entityFor must be non-null, which both
     * callers check. School targets show only the heading; a null or empty list hides the heading.
     */
    @SuppressLint("SetTextI18n")
    private void showRecipients(ArrayList<Recipient> recipientArrayList) {
        // Old rows are cleared first so repeated calls do not stack duplicates.
        mTxtSendLayout.removeAllViews();

        if (entityFor.equalsIgnoreCase("School")) {
            mTxtSendTo.setText("Sent to " + entityFor);
            return;
        }

        if (recipientArrayList != null && recipientArrayList.size() > 0) {

            mTxtSendTo.setText("Sent to " + entityFor);

            // The heading is pluralised by count: class with three recipients becomes Sent to
            // classes, Student with two becomes Sent to Students, and a single recipient keeps the
            // singular.
            if (recipientArrayList.size() > 1) {
                if (entityFor.equalsIgnoreCase("class")) {
                    mTxtSendTo.setText("Sent to " + entityFor + "es");
                } else {
                    mTxtSendTo.setText("Sent to " + entityFor + "s");
                }
            }

            for (int i = 0; i < recipientArrayList.size(); i++) {
                Recipient recipient = recipientArrayList.get(i);

                LayoutInflater linf = (LayoutInflater) getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null root ignores the row's root layout parameters; addView
                // then gives it the container's defaults.
                View view1 = linf.inflate(R.layout.layout_send_to, null);

                TextView textTitle = (TextView) view1.findViewById(R.id.txt_titile);
                view1.findViewById(R.id.txt_main).setVisibility(View.GONE);
                CircleImageView imgKid = (CircleImageView) view1.findViewById(R.id.imgKid);

                textTitle.setText(recipient.getName());

                if (!TextUtils.isEmpty(recipient.getPhoto())) {
                    // Photos live under the base URL in Pics/ and the school code; class rows hide
                    // the image, other rows load the photo or fall back to the empty-person
                    // drawable.
                    String url = PrefUtils.getBaseUrl(this) + "Pics/" + PrefUtils.getSchoolCode(this) + "/" + recipient.getPhoto();
                    if (!entityFor.equalsIgnoreCase("class")) {
                        Glide.with(this)
                                .load(url).into(imgKid);
                    } else {
                        imgKid.setVisibility(View.GONE);
                    }
                } else {
                    if (!entityFor.equalsIgnoreCase("class")) {
                        imgKid.setImageResource(R.drawable.person_image_empty);
                    } else {
                        imgKid.setVisibility(View.GONE);
                    }
                }
                mTxtSendLayout.addView(view1);
            }

        } else {
            mTxtSendTo.setVisibility(View.GONE);
        }
    }

    /**
     * Approves the work on the server. On Success it sets dataChanged and closes, without setting
     * a result code as delete and update do.
     */
    private void approveWork() {

        if (!NetworkChecker.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.show();

        JsonObject params = new JsonObject();

        params.addProperty("DbCon", PrefUtils.getDbCon(this));
        params.addProperty("WorkId", itemId);

        Call<JsonObject> call = ApiClient.getInstance(this).getApiService()
                .approveWork(AppUtils.getAuthToken(this), params);

        call.enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful() && response.body() != null) {

                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {

                        if (progressDialog != null) {
                            progressDialog.safeDismiss(ViewDetailsActivity.this);
                        }

                        return;
                    } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                        Toast.makeText(getApplicationContext(), "Work approved successfully", Toast.LENGTH_SHORT).show();
                        dataChanged = true;
                        finish();

                    } else {
                        Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }

                if (progressDialog != null) {
                    progressDialog.safeDismiss(ViewDetailsActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();

                if (progressDialog != null) {
                    progressDialog.safeDismiss(ViewDetailsActivity.this);
                }
            }
        });
    }

    /**
     * Rejects the work, with the same request shape and reply handling as approveWork.
     */
    private void rejectWork() {

        if (!NetworkChecker.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.show();

        JsonObject params = new JsonObject();

        params.addProperty("DbCon", PrefUtils.getDbCon(this));
        params.addProperty("WorkId", itemId);

        Call<JsonObject> call = ApiClient.getInstance(this).getApiService()
                .rejectWork(AppUtils.getAuthToken(this), params);

        call.enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful() && response.body() != null) {

                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {

                        if (progressDialog != null) {
                            progressDialog.safeDismiss(ViewDetailsActivity.this);
                        }

                        return;
                    } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                        dataChanged = true;
                        Toast.makeText(getApplicationContext(), "Work rejected successfully", Toast.LENGTH_SHORT).show();

                        finish();

                    } else {
                        Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }

                if (progressDialog != null) {
                    progressDialog.safeDismiss(ViewDetailsActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();

                if (progressDialog != null) {
                    progressDialog.safeDismiss(ViewDetailsActivity.this);
                }
            }
        });
    }

    /**
     * Sends the edited description text for itemId. On Success it sets dataChanged and RESULT_OK
     * and closes.
     */
    private void updateWorkDescription() {

        if (!NetworkChecker.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.show();

        JsonObject params = new JsonObject();

        params.addProperty("DbCon", PrefUtils.getDbCon(this));
        params.addProperty("Description", mEdtContent.getText().toString());
        params.addProperty("WorkId", itemId);

        Call<JsonObject> call = ApiClient.getInstance(this).getApiService()
                .updateWorkDescription(AppUtils.getAuthToken(this), params);

        call.enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful() && response.body() != null) {

                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {

                        if (progressDialog != null) {
                            progressDialog.safeDismiss(ViewDetailsActivity.this);
                        }

                        return;
                    } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                        Toast.makeText(getApplicationContext(), "Work description updated  successfully", Toast.LENGTH_SHORT).show();
                        dataChanged = true;
                        setResult(RESULT_OK);
                        finish();

                    } else {
                        Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }

                if (progressDialog != null) {
                    progressDialog.safeDismiss(ViewDetailsActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();

                if (progressDialog != null) {
                    progressDialog.safeDismiss(ViewDetailsActivity.this);
                }
            }
        });
    }

    /**
     * Rebuilds the attachment strip: one thumbnail per attachment, with images collected into
     * imagePaths for the slide viewer. Relative file names become URLs under NoticeImages or
     * WorkImages plus the school code, chosen by itemType, while names already valid as URLs are
     * kept.
     */
    private void showAttachments(final ArrayList<Attachment> attachments) {
        mLinearImage.removeAllViews();

        // Holds only image URLs, in attachment order; every click listener captures it, and it is
        // complete before any tap can happen.
        final ArrayList<String> imagePaths = new ArrayList<>();

        if (attachments != null && attachments.size() > 0) {
            txtDetailsPhoto.setVisibility(View.VISIBLE);
            txtNote.setVisibility(View.VISIBLE);
            int i = 0;
            for (i = 0; i < attachments.size(); i++) {

                final Attachment attachment = attachments.get(i);
                String attachmentString = attachment.getFileName();

                if (itemType.equalsIgnoreCase("Notice")) {
                    if (!URLUtil.isValidUrl(attachmentString)) {
                        attachmentString = PrefUtils.getBaseUrl(this) + "NoticeImages/" + PrefUtils.getSchoolCode(this) + "/" + attachmentString;
                    }
                } else {
                    if (!URLUtil.isValidUrl(attachmentString)) {
                        attachmentString = PrefUtils.getBaseUrl(this) + "WorkImages/" + PrefUtils.getSchoolCode(this) + "/" + attachmentString;
                    }
                }

                final String imageString = attachmentString;

                String extension = attachment.getFileType();

                LayoutInflater vi = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                View view1 = vi.inflate(R.layout.image_view_home_work, null);

                ImageView imageview2 = (ImageView) view1.findViewById(R.id.imageviewMain);
                View buttonClose = view1.findViewById(R.id.btnCross);

                // Example: for attachments report.pdf, a.jpg and b.png, b.png gets id 2 here but
                // index 1 in imagePaths, since the pdf adds no image path; the click listener uses
                // both numbers.
                imageview2.setId(i);
                buttonClose.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(extension) || !TextUtils.isEmpty(imageString)) {

                    // The types jpg, jpeg, png and image are matched in any case; pdf and m4a get
                    // fixed icons, and any other type keeps the layout's default image.
                    if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")
                            || extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("image")) {
                        imagePaths.add(imageString);
                        imageview2.setImageDrawable(AppUtils.getDrawableCompat(this, R.drawable.gallery_info));
                        // A placeholder is set first and Glide replaces it once loaded; spaces
                        // become %20 so names with spaces form a valid URL.
                        Glide.with(this)
                                .load(imageString.replace(" ", "%20")).into(imageview2);
                    } else if (extension.equalsIgnoreCase("pdf")) {
                        imageview2.setImageDrawable(AppUtils.getDrawableCompat(this, R.drawable.pdf));
                    } else if (extension.equalsIgnoreCase("m4a")) {
                        imageview2.setImageDrawable(AppUtils.getDrawableCompat(this, R.drawable.ic_speaker));
                    }


                    // the view id is the attachment's position in the list
                    imageview2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Attachment a = attachments.get(view.getId());
                            // Audio: the dialog is shown here and dismissed in openAudioFile's
                            // callback once the playable URL arrives.
                            if (a.getFileType().contains("m4a")) {
                                progressDialog.show();
                                openAudioFile(a.getFileName());
                            } else if (a.getFileType().contains("pdf") || a.getFileType().contains("m4a")) {
                                // The URL is rebuilt the same way as in the thumbnail loop, since
                                // only the raw file name is stored on the attachment.
                                String urlString = a.getFileName();

                                if (itemType.equalsIgnoreCase("Notice")) {
                                    if (!URLUtil.isValidUrl(urlString)) {
                                        urlString = PrefUtils.getBaseUrl(ViewDetailsActivity.this) + "NoticeImages/" + PrefUtils.getSchoolCode(ViewDetailsActivity.this) + "/" + urlString;
                                    }
                                } else {
                                    if (!URLUtil.isValidUrl(urlString)) {
                                        urlString = PrefUtils.getBaseUrl(ViewDetailsActivity.this) + "WorkImages/" + PrefUtils.getSchoolCode(ViewDetailsActivity.this) + "/" + urlString;
                                    }
                                }


                                // A .pdf URL is opened from SchoolFiles if already downloaded,
                                // otherwise downloaded by DownloadAttachmentTask, which opens it
                                // when done; other URLs go straight to a viewer chosen by MIME
                                // type.
                                if (urlString.contains(".pdf")) {

                                    try {
                                        File file = null;
                                        // The local copy is named after the attachment's raw file
                                        // name, the same name DownloadAttachmentTask writes.
                                        file = new File(Environment.getExternalStorageDirectory() + "/SchoolFiles/" + a.getFileName());
                                        if (file.exists()) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            Uri uri = null;
                                            if (urlString.contains("pdf")) {
                                                uri = FileProvider.getUriForFile(ViewDetailsActivity.this, getApplicationContext()
                                                        .getPackageName() + ".provider", file);
                                                intent.setDataAndType(uri, "application/pdf");
                                            } else if (urlString.contains("doc")) {
                                                uri = FileProvider.getUriForFile(ViewDetailsActivity.this, getApplicationContext()
                                                        .getPackageName() + ".provider", file);
                                                intent.setDataAndType(uri, "application/msword");
                                            }

                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, 0);
                                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                            StrictMode.setVmPolicy(builder.build());
                                            if (resInfoList.size() > 0) {
                                                startActivity(intent);
                                            } else {
                                                Toast.makeText(ViewDetailsActivity.this, "There is no application to show pdf file", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            // Without a network the tap only shows a message.
                                            if (NetworkChecker.isNetworkAvailable(ViewDetailsActivity.this)) {
                                                if (urlString.contains(".pdf")) {
                                                    new DownloadAttachmentTask().execute(urlString, a.getFileName());
                                                } else if (urlString.contains(".doc")) {
                                                    new DownloadAttachmentTask().execute(urlString, a.getFileName());
                                                }
                                            } else {
                                                Toast.makeText(ViewDetailsActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Opens the remote URL directly, with the type guessed by
                                    // getMimeType from the part after the last dot.
                                    Intent myIntent = new Intent(Intent.ACTION_VIEW);

                                    myIntent.setDataAndType(Uri.parse(urlString), getMimeType(urlString));
                                    try {
                                        startActivity(myIntent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(ViewDetailsActivity.this, "There is no application to view this document.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                // The tapped image's index in imagePaths is the start position,
                                // passed together with imagePaths to the slide viewer.
                                startActivity(new Intent(ViewDetailsActivity.this, ImageSlideActivtiy.class)
                                        .putStringArrayListExtra("MisaTo.intent.extra.IMAGES", imagePaths)
                                        .putExtra(AppUtils.POSITION, imagePaths.indexOf(imageString)));
                            }
                        }
                    });
                }

                mLinearImage.addView(view1);
            }
        }
    }

    /**
     * Downloads the solution file into SchoolFiles and then opens it. Its arguments are the URL
     * and the file name. As an inner class it holds the activity while running.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadSolutionTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the download, so the dialog is visible for the whole
            // transfer.
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The empty string is returned for every early exit and exception, and onPostExecute
            // treats anything but OK as a failure.
            String result = "";
            try {
                String urlString = strings[0];

                String myFilename = strings[1];
                String myDirectory = android.os.Environment.getExternalStorageDirectory().toString();
                File myNewFolder = new File(myDirectory, "SchoolFiles");
                // mkdir returns false when the folder already exists; the result is not needed.
                myNewFolder.mkdir();
                File file = new File(myNewFolder, myFilename);
                // The name is resolved to a canonical path; a name such as ../x that would land
                // outside SchoolFiles makes the task return the empty result and write nothing.
                if (!isInsideFolder(myNewFolder, file)) {
                    return result;
                }
                try {
                    // An IOException here is only logged; the download still runs.
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                FileDownloader fd = new FileDownloader();
                // FileDownloader reports success with the string OK; any other value is treated as
                // a failure.
                result = fd.downloadFile(urlString, file);

                // remove a partly written file
                if (!result.equals("OK")) {
                    File errorFile = new File(Environment.getExternalStorageDirectory() + "/SchoolFiles/" + myFilename);
                    if (errorFile.exists()) {
                        errorFile.delete();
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
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // On success the link is relabelled and the file opened the same way as a tap on an
            // existing solution.
            if (result.equalsIgnoreCase("OK")) {
                Toast.makeText(ViewDetailsActivity.this, "File Downloaded", Toast.LENGTH_SHORT).show();
                mTxtDownloadSolution.setText("Click here to view solution");

                File file = null;

                // The file opened is the solutionFile field, not the name passed to execute; the
                // caller passes solutionFile, so the two match.
                if (solutionFile.contains(".pdf")) {
                    file = new File(Environment.getExternalStorageDirectory() + "/SchoolFiles/" + solutionFile);
                } else {
                    file = new File(Environment.getExternalStorageDirectory() + "/SchoolFiles/" + solutionFile);
                }

                if (file.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = FileProvider.getUriForFile(ViewDetailsActivity.this, getApplicationContext()
                            .getPackageName() + ".provider", file);
                    intent.setDataAndType(uri, getMimeType(file.getName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, 0);
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    if (resInfoList.size() > 0) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(ViewDetailsActivity.this, "There is no application to show pdf file", Toast.LENGTH_SHORT).show();
                    }
                }

                super.onPostExecute(result);
            } else {
                Toast.makeText(ViewDetailsActivity.this, "Error in downloading the file, please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * True when file lies inside folder after both paths are made canonical, which resolves ..
     * segments and symbolic links. The trailing separator stops a sibling such as SchoolFilesX
     * from passing the prefix test. An IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private String getMimeType(String url) {
        String type = null;
        // The extension is the text after the last dot; a name without a dot is used whole.
        // Example: notes.v2.pdf gives pdf and so application/pdf, while an unknown extension gives
        // null from MimeTypeMap.
        String extension = url.split("\\.")[url.split("\\.").length - 1];
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Same download flow as DownloadSolutionTask but for an attachment, remembering the file name
     * so onPostExecute opens the right file.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadAttachmentTask extends AsyncTask<String, Void, String> {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs the latter only
         * after the former finishes, so the value is set by then.
         */
        String fileName = "";

        @Override
        protected void onPreExecute() {
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            try {
                String urlString = strings[0];

                fileName = strings[1];
                String myDirectory = android.os.Environment.getExternalStorageDirectory().toString();
                File myNewFolder = new File(myDirectory, "SchoolFiles");
                myNewFolder.mkdir();
                File file = new File(myNewFolder, fileName);
                if (!isInsideFolder(myNewFolder, file)) {
                    return result;
                }
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                FileDownloader fd = new FileDownloader();
                result = fd.downloadFile(urlString, file);

                // remove a partly written file
                if (!result.equals("OK")) {
                    File errorFile = new File(Environment.getExternalStorageDirectory() + "/SchoolFiles/" + fileName);
                    if (errorFile.exists()) {
                        errorFile.delete();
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
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result.equalsIgnoreCase("OK")) {
                Toast.makeText(ViewDetailsActivity.this, "File Downloaded", Toast.LENGTH_SHORT).show();

                File file = null;

                // The downloaded file is reopened from SchoolFiles by the stored name, with a MIME
                // type guessed from its extension.
                if (fileName.contains(".pdf")) {
                    file = new File(Environment.getExternalStorageDirectory() + "/SchoolFiles/" + fileName);
                } else {
                    file = new File(Environment.getExternalStorageDirectory() + "/SchoolFiles/" + fileName);
                }

                if (file.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = FileProvider.getUriForFile(ViewDetailsActivity.this, getApplicationContext()
                            .getPackageName() + ".provider", file);
                    intent.setDataAndType(uri, getMimeType(file.getName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, 0);
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    if (resInfoList.size() > 0) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(ViewDetailsActivity.this, "There is no application to show pdf file", Toast.LENGTH_SHORT).show();
                    }
                }

                super.onPostExecute(result);
            } else {
                Toast.makeText(ViewDetailsActivity.this, "Error in downloading the file, please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the file service for a playable URL for an audio attachment and opens it in an audio
     * player. The caller has already shown the loading dialog, and both callbacks dismiss it.
     */
    private void openAudioFile(String filename) {

        JsonObject params = new JsonObject();

        params.addProperty("FileName", filename);
        params.addProperty("SchoolCode", PrefUtils.getSchoolCode(this));

        // This request goes through the file service and carries the school code instead of DbCon
        // and an auth token.
        Call<JsonObject> call = ApiClient.getInstance(this).getFileService()
                .getAudioFileUrl(params);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful()) {

                    // The playable URL arrives in the Message field of the reply.
                    String url = response.body().get("Message").getAsString();

                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse(url), "audio/*");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ViewDetailsActivity.this, "There is no application to view this document.", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }

                if (progressDialog != null) {
                    progressDialog.safeDismiss(ViewDetailsActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                if (progressDialog != null) {
                    progressDialog.safeDismiss(ViewDetailsActivity.this);
                }
                Toast.makeText(ViewDetailsActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
