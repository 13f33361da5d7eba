/*
 * Shows the comment thread for one work item or notice and lets the user post, delete, reply to
 * and edit comments through a JSON web API. onCreate reads the launching extras into shared fields
 * (commentOn, dbCon, workId, isAdmin, teacherId), builds the list adapter and starts the first
 * load. postComment, deleteComment and deleteSubComment each send an asynchronous Retrofit request
 * and call loadComments on success, so the visible list is always refetched rather than patched in
 * place. loadComments depends on loadingDialog, isPublicCheckBox, adapter and mSwipeLayout, so
 * onCreate must create them before its first call. Reply and edit actions open
 * ReplyCommentActivity, and onResume refetches the list whenever the activity returns to the
 * foreground.
 */
package com.misato.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.misato.Fragment.ApprovedWorkFragment;
import com.misato.Fragment.PreviousWorkFragment;
import com.misato.R;
import com.misato.adapter.BooleanTypeAdapter;
import com.misato.adapter.CommentAdapter;
import com.misato.api.ApiClient;
import com.misato.model.Comment;
import com.misato.utils.AppUtils;
import com.misato.utils.DateUtils;
import com.misato.utils.LoadingDialog;
import com.misato.utils.PrefUtils;

import common.base.activity.BaseActivity;
import common.network.NetworkChecker;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentActivity extends BaseActivity {

    /**
     * These view fields are filled by ButterKnife.bind in onCreate and are null before that call,
     * so nothing that uses them may run earlier.
     */
    @BindView(R.id.toolbar_actionbar)
    Toolbar mActionBarToolbar;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.txt_empty)
    TextView mTxtEmpty;
    @BindView(R.id.lyt_no_record)
    RelativeLayout mLayoutNoRecord;

    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;

    /**
     * Gets a tinted private copy of the comments drawable in onCreate.
     */
    @BindView(R.id.img_hw)
    ImageView mImgHW;
    @BindView(R.id.edt_add_comment)
    EditText mEdtAddComment;

    /**
     * The send icon; the text watcher swaps it between a grey and a coloured image as the input
     * becomes empty or non-empty.
     */
    @BindView(R.id.imgAddComment)
    ImageView mImgAddComment;


    /**
     * Created once in setUpRecyclerView; each successful non-empty load clears it and hands it a
     * new list.
     */
    private CommentAdapter adapter;
    /**
     * Replaced by a fresh ArrayList on every non-empty load, so the adapter never shares a list
     * with an earlier response.
     */
    private ArrayList<Comment> comments;
    private LoadingDialog loadingDialog;
    /**
     * callFrom is used only to choose commentOn, which is either "work" or "notice" and is sent in
     * every request; dbCon comes from the dbcon extra or falls back to PrefUtils.
     */
    private String callFrom = "", dbCon, commentOn = "";
    /**
     * Taken from the WORK_ID extra; Bundle.getInt yields 0 when that key is absent.
     */
    private int workId;
    private String classId;
    private CheckBox isPublicCheckBox;
    /**
     * Mirrors the checkbox through its listener; it starts true and returns to true after each
     * successful load, because loadComments re-checks the box.
     */
    private boolean isPublic = true;
    /**
     * When isAdmin is true, postComment sends teacherId as LoggedInId with UserTypeId 3 instead of
     * the ids stored in PrefUtils.
     */
    private boolean isAdmin;
    private String teacherId;
    /**
     * Set whenever the comment_from extra is present, whatever its value; it decides whether the
     * info menu item is added.
     */
    private boolean commentFrom = false;
    /**
     * Replaced in onCreate by the intent's extras and reassigned again in onOptionsItemSelected to
     * build the outgoing intent.
     */
    private Bundle extras = new Bundle();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment;
    }

    /**
     * Sends the typed text with the current commentOn, dbCon and workId. Success needs both Status
     * and Message equal to "Success", ignoring case; then the input is cleared and the list is
     * reloaded. Any other answer shows the server Message as a toast and keeps the text. The
     * onClick handler has already rejected blank input before this runs.
     */
    public void postComment() {
        if (NetworkChecker.isConnected(this)) {

            loadingDialog.show();
            final JsonObject params = new JsonObject();
            params.addProperty("Comment", mEdtAddComment.getText().toString());
            params.addProperty("CommentOn", commentOn);
            params.addProperty("DbCon", dbCon);
            params.addProperty("Id", workId);
            // Only user type 2 can choose visibility. For example, type 2 with the box unchecked
            // sends false, while any other type sends true, since its checkbox is hidden.
            params.addProperty("IsPublic", PrefUtils.getUserType(CommentActivity.this) == 2 ? isPublic : true);
            // Admin sessions post under the passed-in teacher id, not the ids stored in
            // preferences.
            if (isAdmin) {
                params.addProperty("LoggedInId", teacherId);
                params.addProperty("UserTypeId", 3);

            } else {
                // Type 2 posts under the teacher login id; every other type posts under the
                // student login id.
                params.addProperty("LoggedInId", PrefUtils.getUserType(CommentActivity.this) == 2 ? PrefUtils.getTeacherLoginId(CommentActivity.this) : PrefUtils.getStudentLoginId(CommentActivity.this));
                params.addProperty("UserTypeId", PrefUtils.getUserType(CommentActivity.this));
            }
            params.addProperty("SchoolCode", PrefUtils.getSchoolCode(CommentActivity.this));
            params.addProperty("SchoolId", PrefUtils.getSchoolId(CommentActivity.this));
            params.addProperty("StudentId", PrefUtils.getStudentId(CommentActivity.this));
            //Call api here
            Call<JsonObject> requestParamsCall = ApiClient.getInstance(CommentActivity.this).getService().postComment(AppUtils.getToken(CommentActivity.this), params);
            requestParamsCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (loadingDialog != null) {
                                loadingDialog.hide(CommentActivity.this);
                            }
                            String status = response.body().get("Status").getAsString();

                            // Both fields must match. For example, Status "Success" with Message
                            // "SAVED" goes to the else branch and shows "SAVED" as a toast.
                            if (status.equalsIgnoreCase("Success") && response.body().get("Message").getAsString().equalsIgnoreCase("SUCCESS")) {
                                mEdtAddComment.setText("");
                                loadComments();
                            } else {
                                Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.hide(CommentActivity.this);
                            }
                            // A successful HTTP code with no body, or an HTTP error, shows the
                            // HTTP reason phrase from response.message().
                            Toast.makeText(CommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        if (loadingDialog != null) {
                            loadingDialog.hide(CommentActivity.this);
                        }
                        Toast.makeText(CommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                    // Called for transport or conversion errors. The dialog is hidden and the
                    // generic not_responding string is shown.
                    if (loadingDialog != null) {
                        loadingDialog.hide(CommentActivity.this);
                    }
                    Toast.makeText(CommentActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Has no connectivity check of its own; its only caller in this class, the confirmation
     * dialog, checks before calling it. The comment is identified by CommentId together with
     * commentOn and dbCon.
     */
    public void deleteComment(String commentId) {

        loadingDialog.show();
        final JsonObject params = new JsonObject();
        params.addProperty("CommentId", commentId);
        params.addProperty("CommentOn", commentOn);
        params.addProperty("DbCon", dbCon);
        // isAdmin and teacherId play no part here; the caller id always comes from PrefUtils,
        // chosen by user type as in postComment's non-admin branch.
        params.addProperty("LoggedInId", PrefUtils.getUserType(CommentActivity.this) == 2 ? PrefUtils.getTeacherLoginId(this) : PrefUtils.getStudentLoginId(this));
        params.addProperty("UserTypeId", PrefUtils.getUserType(this));

        //Call api here
        Call<JsonObject> requestParamsCall = ApiClient.getInstance(this).getService().deleteComment(AppUtils.getToken(CommentActivity.this), params);
        requestParamsCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (loadingDialog != null) {
                            loadingDialog.hide(CommentActivity.this);
                        }
                        String status = response.body().get("Status").getAsString();

                        // Only Status is checked here; unlike postComment, Message is not
                        // compared.
                        if (status.equalsIgnoreCase("Success")) {
                            Toast.makeText(getApplicationContext(), "Comment deleted successfully.", Toast.LENGTH_SHORT).show();
                            loadComments();
                        } else {
                            Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.hide(CommentActivity.this);
                        }
                        Toast.makeText(CommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    if (loadingDialog != null) {
                        loadingDialog.hide(CommentActivity.this);
                    }
                    Toast.makeText(CommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                if (loadingDialog != null) {
                    loadingDialog.hide(CommentActivity.this);
                }
                Toast.makeText(CommentActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Works the same way as deleteComment but sends SubCommentId, the reply's SubId taken from the
     * adapter's JSON, to the deleteSubComment endpoint. It shows the same success text and reloads
     * the list.
     */
    public void deleteSubComment(String subCommentId) {

        loadingDialog.show();
        final JsonObject params = new JsonObject();
        params.addProperty("SubCommentId", subCommentId);
        params.addProperty("CommentOn", commentOn);
        params.addProperty("DbCon", dbCon);
        params.addProperty("LoggedInId", PrefUtils.getUserType(CommentActivity.this) == 2 ? PrefUtils.getTeacherLoginId(this) : PrefUtils.getStudentLoginId(this));
        params.addProperty("UserTypeId", PrefUtils.getUserType(this));

        //Call api here
        Call<JsonObject> requestParamsCall = ApiClient.getInstance(this).getService().deleteSubComment(AppUtils.getToken(CommentActivity.this), params);
        requestParamsCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (loadingDialog != null) {
                            loadingDialog.hide(CommentActivity.this);
                        }
                        String status = response.body().get("Status").getAsString();

                        if (status.equalsIgnoreCase("Success")) {
                            Toast.makeText(getApplicationContext(), "Comment deleted successfully.", Toast.LENGTH_SHORT).show();
                            loadComments();
                        } else {
                            Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.hide(CommentActivity.this);
                        }
                        Toast.makeText(CommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    if (loadingDialog != null) {
                        loadingDialog.hide(CommentActivity.this);
                    }
                    Toast.makeText(CommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (loadingDialog != null) {
                    loadingDialog.hide(CommentActivity.this);
                }
                Toast.makeText(CommentActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the whole thread for workId and commentOn. It never shows the loading dialog itself,
     * but hides it and stops the swipe spinner on every outcome, including the offline branch, so
     * a pull-to-refresh always ends.
     */
    public void loadComments() {
        if (NetworkChecker.isConnected(this)) {

            final JsonObject params = new JsonObject();
            params.addProperty("CommentOn", commentOn);
            params.addProperty("DbCon", dbCon);
            params.addProperty("Id", workId);
            // This tests for type 3, choosing the student id, where postComment tests for type 2;
            // the two agree for types 2 and 3 and differ for any other type.
            params.addProperty("LoggedInId", PrefUtils.getUserType(CommentActivity.this) == 3 ? PrefUtils.getStudentLoginId(CommentActivity.this) : PrefUtils.getTeacherLoginId(CommentActivity.this));
            params.addProperty("UserTypeId", PrefUtils.getUserType(CommentActivity.this));
            //Call api here
            Call<JsonObject> requestParamsCall = ApiClient.getInstance(this).getService().getComments(AppUtils.getToken(CommentActivity.this), params);
            requestParamsCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {

                            String status = response.body().get("Status").getAsString();

                            if (status.equalsIgnoreCase("Success")) {

                                // Re-checking the box fires its listener and resets isPublic to
                                // true, so a private choice applies only to the next single post.
                                isPublicCheckBox.setChecked(true);
                                // Starts as an empty array so that a JSON null "Comments" falls
                                // through to the no-record branch.
                                JsonArray commentArray = new JsonArray();
                                if (!response.body().get("Comments").isJsonNull())
                                    commentArray = response.body().getAsJsonArray("Comments");
                                if (commentArray.size() > 0) {
                                    comments = new ArrayList<>();
                                    // Built once per response: only @Expose fields of Comment are
                                    // read, and boolean fields go through BooleanTypeAdapter.
                                    GsonBuilder builder = new GsonBuilder();
                                    builder.excludeFieldsWithoutExposeAnnotation();
                                    builder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                                    Gson gson = builder.create();
                                    for (int i = 0; i < commentArray.size(); i++) {
                                        JsonObject subObj = commentArray.get(i).getAsJsonObject();
                                        Comment comment = gson.fromJson(subObj, Comment.class);
                                        // Runs of whitespace in the server date are collapsed to
                                        // single spaces so the text fits the input pattern "MMM dd
                                        // yyyy hh:mma"; DateUtils then rewrites it in the display
                                        // pattern.
                                        comment.setDate(DateUtils.formatDate("MMM dd yyyy hh:mma", comment.getDate().replaceAll("\\s+", " "), "MMM dd, yyyy  hh:mmaa"));
                                        // The replies are kept on the Comment as the raw JSON text
                                        // of the "Reply" array.
                                        comment.setReply(subObj.get("Reply").getAsJsonArray().toString());
                                        comments.add(comment);
                                    }
                                    // Clears, sets the new list and notifies a full data change,
                                    // so the adapter's old rows are all discarded.
                                    adapter.clear();
                                    adapter.setComments(comments);
                                    adapter.notifyDataSetChanged();
                                    mLayoutNoRecord.setVisibility(View.GONE);
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    // On an empty array the adapter is not cleared; the list is
                                    // just hidden behind the no-record layout. For example,
                                    // deleting the last comment hides the row rather than removing
                                    // it.
                                    mLayoutNoRecord.setVisibility(View.VISIBLE);
                                    mRecyclerView.setVisibility(View.GONE);
                                }
                                if (loadingDialog != null) {
                                    loadingDialog.hide(CommentActivity.this);
                                }
                                mSwipeLayout.setRefreshing(false);
                            } else {
                                // This branch dismisses the dialog directly, and only when it is
                                // showing, instead of calling hide.
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                mSwipeLayout.setRefreshing(false);
                                Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {

                            if (loadingDialog != null) {
                                loadingDialog.hide(CommentActivity.this);
                            }
                            mSwipeLayout.setRefreshing(false);
                            Toast.makeText(CommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        if (loadingDialog != null) {
                            loadingDialog.hide(CommentActivity.this);
                        }
                        mSwipeLayout.setRefreshing(false);
                        Toast.makeText(CommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                    if (loadingDialog != null) {
                        loadingDialog.hide(CommentActivity.this);
                    }
                    mSwipeLayout.setRefreshing(false);
                    Toast.makeText(CommentActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            mSwipeLayout.setRefreshing(false);
        }

    }

    /**
     * Passed to setDistanceToTriggerSync in onCreate.
     */
    protected int getSwipeDistance() {
        return 0;
    }

    /**
     * The pull-to-refresh handler. setupSwipeLayout has an empty body here, so in effect it only
     * reloads, and loadComments turns the spinner off.
     */
    protected void refreshComments() {
        setupSwipeLayout(mSwipeLayout);
        loadComments();
    }

    protected void setupSwipeLayout(SwipeRefreshLayout swipeLayout) {
    }

    /**
     * Resource ids, not colour values, given to setColorSchemeResources for the spinner's colour
     * cycle.
     */
    protected int[] getRefreshColors() {
        return new int[]{R.color.theme_primary, R.color.theme_primary, R.color.theme_primary_dark, R.color.theme_primary};
    }

    /**
     * Must run after onCreate creates the comments list, because the adapter is given that list
     * before any load completes.
     */
    public void setUpRecyclerView() {

        mRecyclerView.setHasFixedSize(true);

        adapter = new CommentAdapter(this, new CommentAdapter.CommentActionListener() {
            @Override
            public void onDeleteComment(View view, final Comment comment, int position) {
                // Only the delete-comment button acts; any other view id is ignored.
                switch (view.getId()) {
                    case R.id.textDeleteComment:
                        new AlertDialog.Builder(CommentActivity.this).setTitle("Confirm").setMessage("Do you want to delete comment ?").setNegativeButton("No", null)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Connectivity is checked when the user confirms, since
                                        // deleteComment sends without checking.
                                        if (NetworkChecker.isConnected(CommentActivity.this)) {
                                            deleteComment(comment.getId());
                                        } else {
                                            Toast.makeText(CommentActivity.this, "No network connection.Please try again.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }).create().show();
                        break;
                    default:
                }
            }

            @Override
            public void onSubCommentAction(View view, final Comment comment, int position, View view1, String photoPath, String name, final JsonObject subObj) {
                Intent intent;
                switch (view.getId()) {
                    case R.id.textUpdateComment:
                        intent = new Intent(CommentActivity.this, ReplyCommentActivity.class);
                        // Differs from the reply case only in comment_from being false and in
                        // leaving out the is_admin and TEACHER_ID extras.
                        intent.putExtra("MisaTo.intent.extra.comment_from", false);
                        intent.putExtra("MisaTo.intent.extra.name", comment.getUser().getName());
                        intent.putExtra("MisaTo.intent.extra.comment_name", comment.getText());
                        intent.putExtra(AppUtils.PHOTO_PATH_EXTRA, comment.getUser().getPhotoPath(CommentActivity.this));
                        intent.putExtra("MisaTo.intent.extra.CALL_FROM", commentOn);
                        intent.putExtra("MisaTo.intent.extra.dbcon", dbCon);
                        intent.putExtra("MisaTo.intent.extra.ID", comment.getId());

                        break;
                    case R.id.textReplyComment:

                        intent = new Intent(CommentActivity.this, ReplyCommentActivity.class);
                        // Passes the admin flag and teacher id on, so ReplyCommentActivity gets
                        // the same posting identity as this screen.
                        intent.putExtra("MisaTo.intent.extra.comment_from", true);
                        intent.putExtra("MisaTo.intent.extra.name", comment.getUser().getName());
                        intent.putExtra("MisaTo.intent.extra.comment_name", comment.getText());
                        intent.putExtra(AppUtils.PHOTO_PATH_EXTRA, comment.getUser().getPhotoPath(CommentActivity.this));
                        intent.putExtra("MisaTo.intent.extra.CALL_FROM", commentOn);
                        intent.putExtra("MisaTo.intent.extra.dbcon", dbCon);
                        intent.putExtra("MisaTo.intent.extra.ID", comment.getId());
                        intent.putExtra("MisaTo.intent.extra.is_admin", isAdmin);
                        intent.putExtra("MisaTo.intent.extra.TEACHER_ID", teacherId);

                        break;
                    case R.id.textDeleteCommentRep:
                        new AlertDialog.Builder(CommentActivity.this).setTitle("Confirm").setMessage("Do you want to delete comment ?").setNegativeButton("No", null)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        if (NetworkChecker.isConnected(CommentActivity.this)) {
                                            deleteSubComment(subObj.get("SubId").getAsString());
                                        } else {
                                            Toast.makeText(CommentActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }).create().show();
                        // Returns instead of breaking: the dialog does the work, and there is no
                        // intent to start.
                        return;
                    case R.id.textEditCommentRep:
                        // All three stay empty when SubUserDetails is JSON null. Even the ID
                        // extra, which comes from SubId, is set only when the details are present.
                        String subCommentUserName = "", subUserPhoto = "", subUserId = "";
                        if (!subObj.get("SubUserDetails").isJsonNull()) {
                            JsonObject subUserDetails = subObj.get("SubUserDetails").getAsJsonObject();
                            subUserPhoto = !subUserDetails.get("PhotoPath").isJsonNull() ? subUserDetails.get("PhotoPath").getAsString() : "";
                            subCommentUserName = !subUserDetails.get("Name").isJsonNull() ? subUserDetails.get("Name").getAsString() : "";
                            subUserId = !subObj.get("SubId").isJsonNull() ? subObj.get("SubId").getAsString() : "";
                        }

                        intent = new Intent(CommentActivity.this, ReplyCommentActivity.class);
                        intent.putExtra("MisaTo.intent.extra.name", subCommentUserName);
                        // SubCommentText is read without a null check, unlike the detail fields
                        // above.
                        intent.putExtra("MisaTo.intent.extra.comment_name", subObj.get("SubCommentText").getAsString());
                        intent.putExtra(AppUtils.PHOTO_PATH_EXTRA, subUserPhoto);
                        intent.putExtra("MisaTo.intent.extra.CALL_FROM", commentOn);
                        intent.putExtra("MisaTo.intent.extra.ID", subUserId);
                        // Marks the target as a reply; no dbcon extra is passed in this case,
                        // unlike the update and reply cases.
                        intent.putExtra("MisaTo.intent.extra.is_subcomment", true);
                        intent.putExtra("MisaTo.intent.extra.is_admin", isAdmin);
                        intent.putExtra("MisaTo.intent.extra.TEACHER_ID", teacherId);
                        break;
                    default:
                        return;
                }
                startActivity(intent);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Rows are laid out from the bottom, so a short thread sits against the input box and the
        // last item shows first.
        layoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(layoutManager);
        // Hands over the empty list created in onCreate; loadComments later replaces it.
        adapter.setComments(comments);
        mRecyclerView.setAdapter(adapter);
        //Initialize the scrollListener
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
    }

    /**
     * Whitespace-only input is rejected, but the text sent is the untrimmed original; for example,
     * "  hi " is posted with its spaces.
     */
    @OnClick({R.id.imgAddComment})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgAddComment:
                if (!TextUtils.isEmpty(mEdtAddComment.getText().toString().trim())) {
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                    // The keyboard is closed before posting so the list and the loading dialog are
                    // not covered.
                    imm.hideSoftInputFromWindow(mEdtAddComment.getWindowToken(), 0);
                    postComment();
                } else {
                    Toast.makeText(this, "Please enter the comment.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills every @BindView field; each step below relies on those views.
        ButterKnife.bind(this);

        if (mActionBarToolbar != null) {
            setSupportActionBar(mActionBarToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mActionBarToolbar.setNavigationIcon(AppUtils.getDrawable(this, R.drawable.ic_up));
            mActionBarToolbar.setTitle("Comments");
        }
        // mutate() on a new drawable from the constant state gives a private copy, so the colour
        // filter does not tint other uses of the same resource.
        Drawable wrappedDrawable = ContextCompat.getDrawable(this, R.drawable.comments).getConstantState().newDrawable().mutate();
        wrappedDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#aa6eab"), PorterDuff.Mode.MULTIPLY));
        // View.setBackground exists only from API 16; older devices fall back to setImageDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            mImgHW.setBackground(wrappedDrawable);
        else
            mImgHW.setImageDrawable(wrappedDrawable);
        mTxtEmpty.setText("Comments not found.");

        extras = new Bundle();
        // The new Bundle is replaced at once; getExtras can return null, hence the check below.
        extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("MisaTo.intent.extra.is_admin"))
                isAdmin = extras.getBoolean("MisaTo.intent.extra.is_admin");
            if (extras.containsKey("MisaTo.intent.extra.TEACHER_ID"))
                teacherId = extras.getString("MisaTo.intent.extra.TEACHER_ID");
            // When the extras bundle itself is null, this line is skipped and dbCon stays null.
            dbCon = extras.containsKey("MisaTo.intent.extra.dbcon") ? extras.getString("MisaTo.intent.extra.dbcon") : PrefUtils.getDbCon(this);
            // Only the presence of the key counts; a false value still enables the info menu item.
            if (extras.containsKey("MisaTo.intent.extra.comment_from")) {
                commentFrom = true;
            }
            if (extras.containsKey("MisaTo.intent.extra.CLASS_ID")) {
                classId = extras.getString("MisaTo.intent.extra.CLASS_ID");
            }
            // Bundle.getString returns null for a missing key; the checks below handle a null
            // callFrom without throwing.
            callFrom = extras.getString("MisaTo.intent.extra.CALL_FROM");
            workId = extras.getInt("MisaTo.intent.extra.WORK_ID");
        }

        // Case-insensitive: the simple names of the two work fragments, "work" and "Homework"
        // select "work". For example, "homework" gives work, and "Notice" or null gives notice.
        if (!TextUtils.isEmpty(callFrom) && callFrom.equalsIgnoreCase(PreviousWorkFragment.class.getSimpleName()) || (!TextUtils.isEmpty(callFrom) && callFrom.equalsIgnoreCase(ApprovedWorkFragment.class.getSimpleName())) || "work".equalsIgnoreCase(callFrom) || "Homework".equalsIgnoreCase(callFrom)) {
            commentOn = "work";
        } else {
            commentOn = "notice";
        }

        // The dialog and the list must exist before setUpRecyclerView and the first loadComments
        // below.
        loadingDialog = new LoadingDialog(this, "Please wait...");
        comments = new ArrayList<>();
        setUpRecyclerView();
        // Found before the first load because the success path of loadComments calls setChecked on
        // it.
        isPublicCheckBox = (CheckBox) findViewById(R.id.chkIsPublic);
        isPublicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isPublic = b;
            }
        });
        // Shown only for user type 2, the one type whose IsPublic value postComment takes from the
        // checkbox.
        if (PrefUtils.getUserType(this) == 2) {
            isPublicCheckBox.setVisibility(View.VISIBLE);
        } else
            isPublicCheckBox.setVisibility(View.GONE);

        // The keyboard stays hidden on entry, and the window resizes when it opens so the input
        // row stays visible.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        mEdtAddComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any character, even a space, turns the icon coloured, though onClick still
                // rejects whitespace-only text.
                if (charSequence.toString().isEmpty())
                    mImgAddComment.setImageResource(R.drawable.ic_approved_grey);
                else
                    mImgAddComment.setImageResource(R.drawable.ic_approved);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The first fetch; onResume also calls loadComments, so the list is requested again once
        // the activity is resumed.
        loadComments();

        if (mSwipeLayout != null) {
            mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshComments();
                }
            });
            // The spinner's end offset is set to 200 px from the top, and only on KitKat and
            // later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mSwipeLayout.setProgressViewOffset(false, 0, 200);
            }
            mSwipeLayout.setColorSchemeResources(getRefreshColors());
            mSwipeLayout.setDistanceToTriggerSync(getSwipeDistance());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item id 1 is handled by case 1 in onOptionsItemSelected.
        if (commentFrom)
            menu.add(0, 1, 1, "").setIcon(getResources().getDrawable(R.drawable.info)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is hidden before teardown so it is not left showing for a finished
        // activity.
        if (loadingDialog != null) {
            loadingDialog.hide(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            // Opens NotificationViewActivity with a fresh bundle: a fixed ID "1", NOTICE_TYPE
            // "Notice", comment_from "message", classId (null if no CLASS_ID extra came in), and
            // the school and student ids from preferences.
            case 1:
                Intent intent = new Intent(CommentActivity.this, NotificationViewActivity.class);
                extras = new Bundle();
                extras.putString("MisaTo.intent.extra.ID", String.valueOf(1));
                extras.putString("MisaTo.intent.extra.NOTICE_TYPE", "Notice");
                extras.putString("MisaTo.intent.extra.comment_from", "message");
                extras.putString("MisaTo.intent.extra.CLASS_ID", classId);
                extras.putString("MisaTo.intent.extra.SUBID", PrefUtils.getSchoolId(this));
                extras.putString("MisaTo.intent.extra.STUDENT_ID", PrefUtils.getStudentId(this));
                intent.putExtras(extras);
                startActivity(intent);
                break;
        }
        // Handled items still fall through to the base class, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches each time the activity returns to the foreground, for example after
        // ReplyCommentActivity closes, so edits made there appear.
        loadComments();
    }
}
