/*
 * Shows a chat-style thread of note comments for one student and lets the user post new comments
 * and delete listed ones. onCreate reads the student, parent and call-origin extras, wires the
 * views, then calls loadComments. Both a swipe-to-refresh pull and a successful post call
 * loadComments again, which rebuilds the adapter from the server's ParentNoteComments array. Each
 * of the three network methods first checks connectivity, shows the shared progressDialog, and
 * dismisses it on every response and failure path. deleteComment removes the item from the adapter
 * locally instead of reloading, and shows the empty-state layout once nothing is left.
 */
package com.misato.ui;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.misato.R;
import com.misato.adapter.BooleanTypeAdapter;
import com.misato.adapter.MessageAdapter;
import com.misato.api.ApiClient;
import com.misato.db.DbConnectionHelper;
import com.misato.model.DiaryItem;
import com.misato.model.NoteComment;
import com.misato.utils.AppUtils;
import com.misato.utils.LoadingDialog;
import com.misato.utils.PrefUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import common.base.activity.BaseActivity;
import common.network.NetworkChecker;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminNoteCommentActivity  extends BaseActivity {

    /**
     * DbCon value sent with every request. onCreate fills it from PrefUtils, but only when the
     * launching intent carries extras.
     */
    private String dbConnection;
    /**
     * The parent, student and origin ids come from intent extras and stay empty strings when
     * absent. callFrom decides whether ParentId is sent as this value or as -1.
     */
    private String parentId = "";
    private String studentId = "";
    private String callFrom = "";

    @BindView(R.id.recyclerview_comment)
    RecyclerView mRecyclerView;

    @BindView(R.id.editComment)
    EditText mEdtAddComment;

    @BindView(R.id.imgAddComment)
    ImageView mImgAddComment;

    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;

    @BindView(R.id.toolbar_actionbar)
    Toolbar mActionBarToolbar;

    @BindView(R.id.empty_text)
    TextView mTxtEmpty;

    @BindView(R.id.chkIsPublic)
    CheckBox chkIsPublic;

    @BindView(R.id.image_no_record)
    ImageView mImgHW;

    /**
     * Parcelable read from the intent; it is only forwarded to AdminNoteDetailActivity when the
     * menu item with id 1 is chosen.
     */
    private DiaryItem diaryItem;

    /**
     * One dialog shared by load, post and delete. onCreate creates it before the first
     * loadComments call, and none of those methods may run before that.
     */
    private LoadingDialog progressDialog;

    /**
     * Replaced by a fresh list on each successful load that returns at least one comment.
     */
    private ArrayList<NoteComment> comments;

    private MessageAdapter adapter;

    private LinearLayoutManager layoutManager;

    /**
     * Looked up with findViewById rather than bound, so it is null if the layout has no
     * swipe_container; the listener setup checks for that.
     */
    private SwipeRefreshLayout swipeRefresh;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_admin_note_comment;
    }

    /**
     * Sends the edit box text as a new comment. onClick has already checked that the trimmed text
     * is non-empty, but the untrimmed text is what gets sent. On Success the box is cleared and
     * loadComments reloads the whole list, so the new comment only appears after that second round
     * trip.
     */
    public void postComment(){

        if (!NetworkChecker.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            // Internet Connection is not present
            return;
        }

        progressDialog.show();

        JsonObject params = new JsonObject();
        params.addProperty("Comment", mEdtAddComment.getText().toString());
        params.addProperty("DbCon", dbConnection);

        // CALL_FROM_NO_PARENT sends the number -1 in place of the parentId string. loadComments
        // makes the same choice, so post and load address the same thread.
        if(!TextUtils.isEmpty(callFrom) && callFrom.equalsIgnoreCase(AppUtils.CALL_FROM_NO_PARENT)){
            params.addProperty("ParentId", -1);
        }else{
            params.addProperty("ParentId", parentId);
        }
        params.addProperty("SchoolCode", PrefUtils.getSchoolCode(this));
        params.addProperty("SchoolId", PrefUtils.getSchoolId(this));
        params.addProperty("StudentId", studentId);
        params.addProperty("UserTypeId", PrefUtils.getUserTypeId(this));
        ApiClient.getInstance(this).getApiService().addNoteComment(AppUtils.getToken(this), params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    // Read the server response and do something
                    if (response.body() != null) {

                        // format : JSON
                        if (progressDialog != null) {
                            // Dismissed here before loadComments, which shows the dialog again for
                            // the reload.
                            progressDialog.dismissDialog(AdminNoteCommentActivity.this);
                        }

                        // Status is compared case-insensitively. Any other value shows the
                        // server's Message text and leaves the typed comment in the box.
                        if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                            mEdtAddComment.setText("");
                            loadComments();
                        }else{
                            Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // result is null
                        if (progressDialog != null) {
                            progressDialog.dismissDialog(AdminNoteCommentActivity.this);
                        }
                        Toast.makeText(AdminNoteCommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Read the error message
                    if (progressDialog != null) {
                        progressDialog.dismissDialog(AdminNoteCommentActivity.this);
                    }
                    Toast.makeText(AdminNoteCommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            // Reached on transport errors such as timeouts; the typed text stays in the box so it
            // can be sent again.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                // callback when an error occurs
                if (progressDialog != null) {
                    progressDialog.dismissDialog(AdminNoteCommentActivity.this);
                }
                Toast.makeText(AdminNoteCommentActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Deletes one comment by its ParentNoteCommentId, after the user confirms in the dialog built
     * in onCreate. On Success the comment is removed from the adapter in place rather than by a
     * reload.
     */
    public void deleteComment(final NoteComment comment){

        if (!NetworkChecker.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            // Internet Connection is not present
            return;
        }

        progressDialog.show();

        JsonObject params = new JsonObject();
        params.addProperty("ParentNoteCommentId", comment.getParentNoteCommentId());
        params.addProperty("DbCon", dbConnection);
        params.addProperty("UserTypeId", PrefUtils.getUserTypeId(this));
        ApiClient.getInstance(this).getApiService().deleteNoteComment(AppUtils.getToken(this), params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    // Read the server response and do something
                    if (response.body() != null) {

                        // format : JSON
                        if (progressDialog != null) {
                            progressDialog.dismissDialog(AdminNoteCommentActivity.this);
                        }

                        if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                            Toast.makeText(getApplicationContext(), "Comment deleted successfully.", Toast.LENGTH_SHORT).show();
                            // removeItem gets the same object the adapter passed to the action
                            // listener, and the whole list is then redrawn.
                            adapter.removeItem(comment);
                            adapter.notifyDataSetChanged();

                            // When the last comment goes, the empty-state layout replaces the
                            // list, matching what loadComments shows for an empty result.
                            if (adapter.getItemCount() == 0) {
                                mLayoutNoRecord.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            }
                        }else{
                            Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // result is null
                        if (progressDialog != null) {
                            progressDialog.dismissDialog(AdminNoteCommentActivity.this);
                        }
                        Toast.makeText(AdminNoteCommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Read the error message
                    if (progressDialog != null) {
                        progressDialog.dismissDialog(AdminNoteCommentActivity.this);
                    }
                    Toast.makeText(AdminNoteCommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                // callback when an error occurs
                if (progressDialog != null) {
                    progressDialog.dismissDialog(AdminNoteCommentActivity.this);
                }
                Toast.makeText(AdminNoteCommentActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the thread for studentId and ParentId and replaces the adapter contents. A null
     * ParentNoteComments leaves parent as the empty array, so it takes the same path as an empty
     * one: the no-record layout is shown, and the adapter's previous items stay in it, hidden.
     */
    public void loadComments(){
        if (!NetworkChecker.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            // Internet Connection is not present
            return;
        }

        progressDialog.show();

        JsonObject params = new JsonObject();
        params.addProperty("DbCon", dbConnection);

        if(!TextUtils.isEmpty(callFrom) && callFrom.equalsIgnoreCase(AppUtils.CALL_FROM_NO_PARENT)){
            params.addProperty("ParentId", -1);
        }else{
            params.addProperty("ParentId", parentId);
        }
        params.addProperty("UserTypeId", PrefUtils.getUserTypeId(this));
        params.addProperty("StudentId", studentId);
        ApiClient.getInstance(this).getApiService().getNoteComments(AppUtils.getToken(this), params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    // Read the server response and do something
                    if (response.body() != null) {
                        if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                            DbConnectionHelper dbConnectionHelper = new DbConnectionHelper();
                            // Runs on every successful load before the comments are parsed, even
                            // when the list turns out to be empty.
                            dbConnectionHelper.resetModule("Messaging", AdminNoteCommentActivity.this);

                            JsonArray parent = new JsonArray();

                            if(!response.body().get("ParentNoteComments").isJsonNull()) {
                                parent = response.body().getAsJsonArray("ParentNoteComments");
                            }

                            if (parent.size() > 0) {
                                // Only fields marked with @Expose are mapped, and boolean fields
                                // are decoded by BooleanTypeAdapter instead of Gson's default
                                // handling.
                                GsonBuilder mapper = new GsonBuilder();
                                mapper.excludeFieldsWithoutExposeAnnotation();
                                mapper.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                                Gson  decoder = mapper.create();

                                comments = new ArrayList<>();
                                for(int i = 0; i < parent.size(); i++){
                                    JsonObject obj =  parent.get(i).getAsJsonObject();
                                    // CreatedById is compared as a string, case-insensitively,
                                    // with the stored user id to pick the row type.
                                    NoteComment noteComment = decoder.fromJson(obj, NoteComment.class);
                                    // 1 = written by the current user, 2 = written by someone else
                                    noteComment.setViewType(obj.get("CreatedById").getAsString().equalsIgnoreCase(PrefUtils.getUserId(AdminNoteCommentActivity.this)) ? 1 : 2);
                                    comments.add(noteComment);
                                }
                                // Clearing before adding makes a reload replace the rows rather
                                // than append to them, so repeated pulls do not duplicate
                                // comments.
                                adapter.clearItems();
                                adapter.addItems(comments);
                                adapter.notifyDataSetChanged();

                                mLayoutNoRecord.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                            } else {

                                mLayoutNoRecord.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            }

                            // Dismissed only after the views are updated, on both the non-empty
                            // and the empty path.
                            if (progressDialog != null) {
                                progressDialog.dismissDialog(AdminNoteCommentActivity.this);
                            }
                        } else  {
                            if (progressDialog != null) {
                                progressDialog.dismissDialog(AdminNoteCommentActivity.this);
                            }
                            Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // result is null
                        if (progressDialog != null) {
                            progressDialog.dismissDialog(AdminNoteCommentActivity.this);
                        }
                        Toast.makeText(AdminNoteCommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Read the error message
                    if (progressDialog != null) {
                        progressDialog.dismissDialog(AdminNoteCommentActivity.this);
                    }
                    Toast.makeText(AdminNoteCommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                // callback when an error occurs
                if (progressDialog != null) {
                    progressDialog.dismissDialog(AdminNoteCommentActivity.this);
                }
                Toast.makeText(AdminNoteCommentActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Pull distance passed to setDistanceToTriggerSync in onCreate, in pixels.
     */
    protected int getRefreshDistance() {
        return 200;
    }

    /**
     * Pull-down is off only while the reload starts; the scroll listener set in onCreate turns it
     * off away from the top.
     */
    protected void refreshComments() {
        // Disable pull-down before reloading
        setRefreshEnabled(swipeRefresh, false);
        loadComments();
        // The loading dialog shows the reload and takes the touches until it ends, so the pull's
        // spinner stops here and pull-down is on again for the next pull.
        swipeRefresh.setRefreshing(false);
        setRefreshEnabled(swipeRefresh, true);

    }

    /**
     * Tolerates null because swipeRefresh comes from findViewById.
     */
    protected void setRefreshEnabled(SwipeRefreshLayout refreshLayout, boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }

    /**
     * These are color resource ids, not color values, as setColorSchemeResources expects; the
     * spinner cycles through them in order.
     */
    protected int[] getRefreshColors() {
        return new int[]{
                R.color.theme_primary,
                R.color.theme_primary,
                R.color.theme_primary_dark,
                R.color.theme_primary
        };
    }

    /**
     * The generated binding attaches this method only to imgAddComment, through a debouncing
     * listener.
     */
    @OnClick
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.imgAddComment:
                // Whitespace-only text is rejected here even though the text watcher already shows
                // the active icon for it, because that check does not trim. The keyboard is hidden
                // before posting.
                if(!TextUtils.isEmpty(mEdtAddComment.getText().toString().trim())) {
                    final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEdtAddComment.getWindowToken(), 0);

                    postComment();
                }else{
                    Toast.makeText(AdminNoteCommentActivity.this, "Please enter the comment.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @SuppressLint({"RestrictedApi", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: views are bound before any use, progressDialog is created before
        // loadComments, and the comment box visibility rules run before the first load.
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        if (mActionBarToolbar != null) {
            setSupportActionBar(mActionBarToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mActionBarToolbar.setNavigationIcon(AppUtils.getDrawable(this, R.drawable.ic_up));
        }

        // The drawable is copied and mutated so the multiply tint does not change the shared
        // resource wherever else it is drawn.
        Drawable mIcon = ContextCompat.getDrawable(this, R.drawable.comments).getConstantState().newDrawable().mutate();
        mIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#aa6eab"), PorterDuff.Mode.MULTIPLY));

        // setBackground needs API 16; on older versions no icon is set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            mImgHW.setBackground(mIcon);

        mTxtEmpty.setText("Chat not found.");

        if (getIntent().getExtras() != null) {

            // Each extra is read only if its key is present, so a missing key keeps the field's
            // default.
            if (getIntent().getExtras().containsKey("MisaTo.intent.extra.STUDENT_ID")) {
                studentId = getIntent().getExtras().getString("MisaTo.intent.extra.STUDENT_ID");
            }

            if (getIntent().getExtras().containsKey("MisaTo.intent.extra.CALL_FROM")) {
                callFrom = getIntent().getExtras().getString("MisaTo.intent.extra.CALL_FROM");
            }

            if (getIntent().getExtras().containsKey("MisaTo.intent.extra.PARENT_ID")) {
                parentId = getIntent().getExtras().getString("MisaTo.intent.extra.PARENT_ID");
            }

            dbConnection = PrefUtils.getDbCon(this);

            if (getIntent().getExtras().containsKey("MisaTo.intent.extra.diary_item")) {
                diaryItem = getIntent().getParcelableExtra("MisaTo.intent.extra.diary_item");
                // Asks for the menu to be rebuilt now that diaryItem is set.
                invalidateOptionsMenu();
            }

            // An empty or missing name falls back to the title Chat.
            if(!TextUtils.isEmpty(getIntent().getExtras().getString("MisaTo.intent.extra.name")))
                getSupportActionBar().setTitle(getIntent().getExtras().getString("MisaTo.intent.extra.name"));
            else
                getSupportActionBar().setTitle("Chat");
        }

        progressDialog = new LoadingDialog(this, "Please wait...");

        mRecyclerView.setHasFixedSize(true);

        // chkIsPublic is part of the layout but is always hidden on this screen.
        chkIsPublic.setVisibility(View.GONE);

        // The keyboard stays hidden when the screen opens. When it does appear, the window resizes
        // so the input row stays above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mEdtAddComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the raw text, so a single space already shows the active icon.
                if(s.toString().isEmpty())
                    mImgAddComment.setImageResource(R.drawable.ic_approved_grey);
                else
                    mImgAddComment.setImageResource(R.drawable.ic_approved);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Only clicks on a row's delete view act. They open a Yes/No dialog, and only Yes calls
        // deleteComment with that row's comment; No just closes the dialog.
        adapter = new MessageAdapter(this, new MessageAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(View v, final NoteComment noteComment, int position) {
                if (v.getId() == R.id.delete) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AdminNoteCommentActivity.this);
                    builder.setTitle("Confirm");
                    builder.setMessage("Do you want to Delete comment ?");
                    builder.setNegativeButton("No", null);
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            deleteComment(noteComment);
                        }
                    });
                    builder.create().show();
                }
            }
        });

        // Stacking from the end anchors the list to the bottom, so the screen opens on the last
        // comments in the list, like a chat.
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        layoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        // Pull-to-refresh is enabled only while item 0 is fully visible. Dragging down inside the
        // list therefore scrolls it instead of starting a reload.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Disable pull-to-refresh when scrolled away from top
                swipeRefresh.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshComments();
                }
            });

            // The spinner travels from offset 0 to 200 px; this call is skipped below KitKat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                swipeRefresh.setProgressViewOffset(false, 0, 200);
            }

            swipeRefresh.setColorSchemeResources(getRefreshColors());
            swipeRefresh.setDistanceToTriggerSync(getRefreshDistance());
        }

        // User type id 10 hides the input row. When comment permission is enabled, the
        // canPostComment check below overrides that either way. For example, type 10 with
        // permission enabled and canPostComment true shows the row again.
        if(PrefUtils.getUserTypeId(this) == 10) {
            mEdtAddComment.setVisibility(View.GONE);
            mImgAddComment.setVisibility(View.GONE);
        }

        if(PrefUtils.isCommentPermissionEnabled(this)){
            if(PrefUtils.canPostComment(this)) {
                mEdtAddComment.setVisibility(View.VISIBLE);
                mImgAddComment.setVisibility(View.VISIBLE);
            }else{
                mEdtAddComment.setVisibility(View.GONE);
                mImgAddComment.setVisibility(View.GONE);
            }
        }

        // First load. After this, only pulls and successful posts reload the list.
        loadComments();
    }

    /**
     * Returns true so the options menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, so a dialog still showing for a pending request closes
        // with the activity.
        if(progressDialog != null)
            progressDialog.dismissDialog(AdminNoteCommentActivity.this);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Item id 1 opens the note details with diaryItem and passes false for the back extra.
        // Home closes this screen. Both cases still fall through to super.
        if (itemId == 1) {
            Intent i = new Intent(this, AdminNoteDetailActivity.class);
            i.putExtra("MisaTo.intent.extra.diary_item", diaryItem);
            i.putExtra("MisaTo.intent.extra.back", false);
            startActivity(i);
        } else if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
