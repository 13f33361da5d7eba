/*
 * Shows a paged list of notices in a RecyclerView and opens a tapped notice in
 * ViewDetailsActivity. onCreateView reads the fragment arguments and then picks one of three
 * loaders: loadNoticesByClass when parentId is non-empty, loadNoticesForUser for user type 1
 * without userTeacherId, and loadNoticesForTeacher otherwise. Each loader sends ChunkSize 20 with
 * the shared cursor lastWorkId as ChunkStart. On a non-empty successful response it appends the
 * parsed NoticeItems to the adapter, moves lastWorkId to the last notice's id and sets
 * hasNextPage, which gates the scroll listener's further loads. onActivityResult resets the
 * cursor, clears the adapter and repeats the same loader choice.
 */
package com.misato.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.misato.R;
import com.misato.adapter.BooleanTypeAdapter;
import com.misato.adapter.PreviousNoticeAdapter;
import com.misato.api.ApiClient;
import com.misato.model.MenuItemData;
import com.misato.model.NoticeItem;
import com.misato.ui.FragmentHolderActivity;
import com.misato.ui.ViewDetailsActivity;
import com.misato.ui.widget.OptionsDialog;
import com.misato.utils.AppUtils;
import com.misato.utils.DateUtils;
import com.misato.utils.EndlessScrollListener;
import com.misato.utils.LoadingDialog;
import com.misato.utils.PrefUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import common.network.NetworkChecker;
import core.base.ui.BaseFragment;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreviousNoticeFragment extends BaseFragment {

    @BindView(R.id.recyclerPreviousWork)
    RecyclerView mRecyclerView;

    @BindView(R.id.image_no_record)
    ImageView mImgHW;

    @BindView(R.id.empty_text)
    TextView mTxtEmpty;

    /**
     * Every network callback returns at once when this is null, so a response that arrives after
     * onDetach changes neither hasNextPage, lastWorkId nor any view.
     */
    private Context context;

    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;
    /**
     * Created in onCreateView before the first load. loadNoticesByClass shows it itself, while the
     * other two loaders rely on their callers to show it. Callbacks close it with dismiss(context)
     * and onDestroyView with dismiss().
     */
    private LoadingDialog loadingDialog;

    /**
     * classId is read with Bundle.getInt, so a missing key leaves 0; it only goes into the
     * add-notice bundle.
     */
    private int classId;
    /**
     * Also read with getInt, so a missing key gives 0. It is sent as TeacherClassId by
     * loadNoticesForTeacher and passed to the add-notice screen.
     */
    private int teacherClassId;
    private String className;
    /**
     * When non-empty, this wins over every other loader choice: onCreateView, scroll paging and
     * both refresh paths then call loadNoticesByClass with it.
     */
    private String parentId;
    private String teacherId;
    private PreviousNoticeAdapter adapter;
    /**
     * Only consulted for user type 1, and then passed to Integer.parseInt, so it must hold a
     * decimal integer string; null selects loadNoticesForUser instead.
     */
    private String userTeacherId;
    /**
     * Taken from the is_admin argument and false when absent. It is forwarded unchanged to the
     * detail screen and, with isFromActivity, decides whether the plus item is added.
     */
    private boolean isAdmin;
    private boolean isFromActivity = false;
    /**
     * Gates the user and teacher loaders in onCreateView, scroll paging and the 101 refresh; the
     * 102 refresh path does not test it, and it has no effect when parentId is set.
     */
    private boolean loadEnabled = true;

    /**
     * Both hold the "MMM dd, yyyy" text built on the last item tap. date is only put into the
     * detail bundle inside the same test that sets it, so a value left over from an earlier tap is
     * not sent.
     */
    private String date;
    private String selectedDate;

    // Id of the last loaded notice, sent as ChunkStart; -1 requests the first chunk
    private int lastWorkId = -1;
    /**
     * Starts true so the first scroll event may load. Responses set it from the chunk size,
     * failures set it back to true so the same ChunkStart is retried, and an empty chunk sets it
     * false for good until a refresh response changes it.
     */
    private boolean hasNextPage = true;

    /**
     * The limit is 18 characters after space runs are collapsed. A value in the 10-character
     * MM/dd/yyyy form passes; a 19-character value is read as MM/dd/yyyy HH:mm:ss instead.
     */
    private boolean isShortText(String strText) {
        if (strText.length() <= 18) {
            return true;
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call Android does not invoke onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment, so neither toolbar item would appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The plus item (id 2) appears only when isAdmin and extra_activity_from are both true. It
        // is handled by case 2 in onOptionsItemSelected.
        if (isAdmin && isFromActivity) {
            menu.add(0, 2, 2, "")
                    .setIcon(getResources().getDrawable(R.drawable.plus))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // Always added. Id 1 is handled by case 1 in onOptionsItemSelected.
        menu.add(1, 1, 1, "")
                .setIcon(R.drawable.info)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The ids 1 and 2 match the items added in onCreateOptionsMenu; any other id goes straight
        // to super.
        switch (item.getItemId()) {
            case 1:
                // The cast requires the host to be an AppCompatActivity, otherwise a
                // ClassCastException is thrown; context is also null once the fragment is
                // detached.
                FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
                ArrayList<MenuItemData> options = new ArrayList<>();
                // The dialog gets a one-entry list and is shown through the activity's support
                // FragmentManager with an empty tag.
                options.add(new MenuItemData(R.drawable.add_event, "Save to Calender", ""));
                OptionsDialog optionsDialog = new OptionsDialog(context, options);
                optionsDialog.show(fm, "");
                // break falls through to super.onOptionsItemSelected, so this case returns whatever super returns,
                // while case 2 returns true.
                break;
            case 2:
                // The add screen receives the class and teacher identifiers read from the
                // arguments, plus the fragment tag telling FragmentHolderActivity what to host.
                // Here the DATE key carries a boolean, while the detail flow puts a String under
                // it.
                Bundle bundle = new Bundle();
                bundle.putInt("MisaTo.intent.extra.CLASS_ID", classId);
                bundle.putBoolean("MisaTo.intent.extra.DATE", true);
                // This item exists only when isAdmin and isFromActivity are both true, so the
                // value put here is always true when this case runs.
                bundle.putBoolean("MisaTo.intent.extra.is_admin", isFromActivity);
                bundle.putString("MisaTo.intent.extra.frag_tag", NewNoticeFragment.TAG);
                bundle.putString("MisaTo.intent.extra.CLASS_NAME", className);
                bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", teacherClassId);
                bundle.putString("MisaTo.intent.extra.TEACHER_ID", teacherId);
                // Request code 101. onActivityResult reloads from the first chunk when the returned extras
                // contain EXTRA_REFRESH, whatever the result code.
                startActivityForResult(new Intent(context, FragmentHolderActivity.class)
                        .putExtras(bundle), 101);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run before setupRecyclerView, and the LoadingDialog must exist before any
        // loader runs because loaders show or dismiss it.
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        bindViews(view);
        setupRecyclerView();
        loadingDialog = new LoadingDialog(context, "Please wait...");
        // Only keys that are present overwrite the fields; optional strings stay null and
        // isFromActivity keeps its false default when absent.
        if (getArguments() != null) {
            classId = getArguments().getInt("MisaTo.intent.extra.CLASS_ID");
            className = getArguments().getString("MisaTo.intent.extra.CLASS_NAME");
            if (getArguments().containsKey("MisaTo.intent.extra.PARENT_ID")) {
                parentId = getArguments().getString("MisaTo.intent.extra.PARENT_ID");
            }
            if (getArguments().containsKey("MisaTo.intent.extra.TEACHER_ID")) {
                teacherId = getArguments().getString("MisaTo.intent.extra.TEACHER_ID");
            }
            if (getArguments().containsKey("MisaTo.intent.extra.USer_TEACHER_ID")) {
                userTeacherId = getArguments().getString("MisaTo.intent.extra.USer_TEACHER_ID");
            }
            if (getArguments().containsKey("MisaTo.intent.extra.is_admin")) {
                isAdmin = getArguments().getBoolean("MisaTo.intent.extra.is_admin");
            }

            if (getArguments().containsKey("extra_activity_from")) {
                isFromActivity = getArguments().getBoolean("extra_activity_from");
            }
            teacherClassId = getArguments().getInt("MisaTo.intent.extra.TEACHER_CLASS_ID");
        }
        // Example of the loader choice: parentId "5" calls loadNoticesByClass("5"); user type 1
        // with userTeacherId null calls loadNoticesForUser(); user type 1 with userTeacherId "12"
        // calls loadNoticesForTeacher(12); any other type uses the stored user id.
        // loadNoticesByClass does its own network check and shows its own dialog, which is why
        // this branch does not.
        if (!TextUtils.isEmpty(parentId)) {
            loadNoticesByClass(parentId);
        } else if (loadEnabled) {
            if (NetworkChecker.isNetworkAvailable(context)) {
                loadingDialog.show();
                if (PrefUtils.getUserType(context) == 1) {
                    if (userTeacherId == null) {
                        loadNoticesForUser();
                    } else {
                        loadNoticesForTeacher(Integer.parseInt(userTeacherId));
                    }
                } else {
                    loadNoticesForTeacher(Integer.parseInt(PrefUtils.getUserId(context)));
                }
            } else {
                // Offline, no request is made, so the list stays empty and the no-record layout
                // keeps whatever visibility the layout file gives it.
                Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
        return view;
    }

    @SuppressLint("SetTextI18n")
    private void setupRecyclerView() {
        // Declares that adapter changes never resize the RecyclerView itself, which lets it skip a
        // full relayout on each addItems.
        mRecyclerView.setHasFixedSize(true);
        adapter = new PreviousNoticeAdapter(context, new PreviousNoticeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, NoticeItem noticeItem, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("MisaTo.intent.extra.TYPE", "NOTICE");
                bundle.putString(AppUtils.EXTRA_TITLE, noticeItem.getTitle());

                // Space runs are collapsed only for the length test; the value actually parsed is
                // the raw start date with double quotes removed.
                String strStartDate = noticeItem.getStartDate().replaceAll(" +", " ");
                // isShortText runs before the emptiness test, so an empty start date passes the
                // length check but is then rejected, and the DATE key is left out of the bundle.
                if (isShortText(strStartDate) && !TextUtils.isEmpty(noticeItem.getStartDate())) {
                    date = DateUtils.format("MMM dd, yyyy", DateUtils.parse("MM/dd/yyyy", noticeItem.getStartDate()
                            .replace("\"", "")).getTime());
                    bundle.putString("MisaTo.intent.extra.DATE", date);
                }

                // The end date has no emptiness test, so an empty value takes the short-form
                // branch and is parsed as MM/dd/yyyy.
                String strEndDate = noticeItem.getEndDate().replaceAll(" +", " ");
                if (isShortText(strEndDate)) {
                    selectedDate = DateUtils.format("MMM dd, yyyy", DateUtils.parse("MM/dd/yyyy", noticeItem.getEndDate()
                            .replace("\"", "")).getTime());

                } else {
                    // A 19-character end date fails the 18-character limit and is converted here
                    // from the MM/dd/yyyy HH:mm:ss form to the same "MMM dd, yyyy" output as the
                    // short branch.
                    selectedDate = DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", noticeItem.getEndDate(), "MMM dd, yyyy");
                }
                bundle.putString("MisaTo.intent.extra.SELECTED_DATE", selectedDate);
                bundle.putString("MisaTo.intent.extra.DESCRIPTION", noticeItem.getDescription());
                bundle.putString("MisaTo.intent.extra.CALL_FROM", PreviousNoticeFragment.class.getSimpleName());
                bundle.putParcelableArrayList("MisaTo.intent.extra.IMAGES", noticeItem.getImages());
                bundle.putString("extra_entity_for", noticeItem.getEntityFor());
                bundle.putBoolean("MisaTo.intent.extra.enable_comment", noticeItem.isCommentEnabled());
                bundle.putBoolean("MisaTo.intent.extra.is_solution", false);
                bundle.putBoolean("MisaTo.intent.extra.is_admin", isAdmin);
                bundle.putParcelableArrayList(AppUtils.EXTRA_ATTACHMENTS, noticeItem.getAttachments());
                bundle.putString("extra_entity_for", noticeItem.getEntityFor());
                bundle.putString("MisaTo.intent.extra.TEACHER_ID", teacherId);
                bundle.putBoolean("MisaTo.intent.extra.is_delete", true);
                bundle.putInt("MisaTo.intent.extra.WORK_ID", noticeItem.getId());

                // Uses the same user-type test that picks loadNoticesForUser: type 1 sends
                // APPROVAL_STATUS true and every other type sends false.
                if (PrefUtils.getUserType(context) == 1) {
                    bundle.putBoolean("MisaTo.intent.extra.APPROVAL_STATUS", true);
                } else {
                    bundle.putBoolean("MisaTo.intent.extra.APPROVAL_STATUS", false);
                }
                // Request code 102. onActivityResult reloads from the first chunk only when this returns
                // RESULT_OK.
                startActivityForResult(new Intent(context, ViewDetailsActivity.class)
                        .putExtras(bundle), 102);
            }
        });
        // The same layout manager is handed to EndlessScrollListener below, which reads the scroll
        // position from it to decide when to call onLoadMore.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        // newDrawable().mutate() gives this view its own drawable copy, so the color filter does
        // not tint other views that share the notice drawable's constant state.
        Drawable background = ContextCompat.getDrawable(context, R.drawable.notice).getConstantState().newDrawable().mutate();
        background.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#97afc3"), PorterDuff.Mode.MULTIPLY));
        mImgHW.setBackground(background);
        // The empty layout text is fixed here and shown only when a first chunk comes back empty.
        mTxtEmpty.setText("Notice not found.");
        // Scroll paging uses the same loader choice as onCreateView and the same lastWorkId, so each call
        // asks for the chunk after the notices already shown.
        mRecyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (hasNextPage) {
                    // Cleared before the request, so further scroll events do nothing until a
                    // response with notices or a failure sets it back to true. It is restored below when there
                    // is no network, because no request is made then.
                    hasNextPage = false;
                    // loadNoticesByClass sets hasNextPage back to true itself when offline. When
                    // loadEnabled is false no branch runs and hasNextPage stays false.
                    if (!TextUtils.isEmpty(parentId)) {
                        loadNoticesByClass(parentId);
                    } else if (loadEnabled) {
                        if (NetworkChecker.isNetworkAvailable(context)) {
                            loadingDialog.show();
                            if (PrefUtils.getUserType(context) == 1) {
                                if (userTeacherId == null) {
                                    loadNoticesForUser();
                                } else {
                                    loadNoticesForTeacher(Integer.parseInt(userTeacherId));
                                }
                            } else {
                                loadNoticesForTeacher(Integer.parseInt(PrefUtils.getUserId(context)));
                            }
                        } else {
                            hasNextPage = true;
                            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * The caller must show loadingDialog first, because this method never shows it but its
     * callbacks dismiss it.
     */
    private void loadNoticesForUser() {
        final JsonObject p = new JsonObject();
        p.addProperty("DbCon", PrefUtils.getDbCon(context));
        p.addProperty("UserId", PrefUtils.getUserId(context));
        p.addProperty("ChunkSize", 20);
        // With lastWorkId -1 the server is asked for the first chunk; afterwards it holds the id
        // of the last notice already added, so the next chunk follows it.
        p.addProperty("ChunkStart", lastWorkId);
        // The token is read on every call, not kept in a field.
        final String token = AppUtils.getAuthToken(getActivity());
        ApiClient.getInstance(context).getApiService().getNoticesForUser(token, p)
                .enqueue(new Callback<JsonObject>() {

                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (context == null) return;
                        if (response.isSuccessful() && response.body() != null) {
                            // Status is compared case-insensitively, so "success" or "SUCCESS"
                            // also counts; any other value shows the server's Message text
                            // instead.
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) { //Success
                                // A JSON null ShowNotices skips all list handling, so hasNextPage
                                // keeps the value it had before the request, which is false after
                                // a scroll-triggered load.
                                if (!response.body().get("ShowNotices").isJsonNull()) {
                                    // A parse failure on any notice drops the whole chunk before
                                    // addItems. lastWorkId changes only on the last index, so it
                                    // moves only if every earlier item parsed.
                                    try {
                                        JsonArray showNotices = response.body().getAsJsonArray("ShowNotices");
                                        // Only @Expose fields of NoticeItem are filled, and
                                        // boolean fields are read through BooleanTypeAdapter
                                        // rather than Gson's default boolean handling.
                                        GsonBuilder builder = new GsonBuilder();
                                        builder.excludeFieldsWithoutExposeAnnotation();
                                        builder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                                        Gson gson = builder.create();
                                        ArrayList<NoticeItem> list = new ArrayList<>();
                                        if (showNotices.size() > 0) {
                                            // The hasNextPage test runs before lastWorkId is
                                            // updated on the last index, so every pass gives the
                                            // same result. For example, a first chunk of 7 gives
                                            // false and no more loads, a first chunk of 15 gives
                                            // true, and any later non-empty chunk gives true.
                                            for (int i = 0; i < showNotices.size(); i++) {
                                                NoticeItem noticeItem = gson.fromJson(showNotices.get(i).getAsJsonObject(), NoticeItem.class);
                                                list.add(noticeItem);
                                                if (lastWorkId == -1 && showNotices.size() < 10) {
                                                    hasNextPage = false;
                                                } else {
                                                    hasNextPage = true;
                                                }
                                                if (i == (showNotices.size() - 1)) {
                                                    lastWorkId = noticeItem.getId();
                                                }
                                            }
                                            // Items are appended to whatever the adapter already
                                            // holds; the refresh paths clear it first so that a
                                            // reload does not show each notice twice.
                                            adapter.addItems(list);
                                            adapter.refresh();
                                            mRecyclerView.setVisibility(View.VISIBLE);
                                            mLayoutNoRecord.setVisibility(View.GONE);
                                        } else {
                                            // An empty chunk ends paging. The no-record layout
                                            // replaces the list only on the first chunk, so an
                                            // empty later chunk leaves the notices already shown
                                            // in place.
                                            hasNextPage = false;
                                            if (lastWorkId == -1) {
                                                mLayoutNoRecord.setVisibility(View.VISIBLE);
                                                mRecyclerView.setVisibility(View.GONE);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // A non-Success status or an HTTP error sets hasNextPage to true,
                                // so the next scroll retries with the same ChunkStart.
                                hasNextPage = true;
                                Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            hasNextPage = true;
                            Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                        }
                        // Dismissed on every response received while attached, including a non-Success status and
                        // the branch where response.isSuccessful() is false.
                        if (loadingDialog != null)
                            loadingDialog.dismiss(context);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // A transport failure leaves lastWorkId and the adapter unchanged, so the
                        // retry the next scroll triggers asks for the same chunk.
                        if (context == null) return;
                        hasNextPage = true;
                        Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (loadingDialog != null)
                            loadingDialog.dismiss(context);
                    }
                });
    }

    /**
     * The int parameter shadows the String field teacherId; UserId in the request is this
     * parameter, which the callers take from userTeacherId or from the stored user id.
     */
    private void loadNoticesForTeacher(int teacherId) {
        final JsonObject p = new JsonObject();
        p.addProperty("DbCon", PrefUtils.getDbCon(context));
        // Unlike the user loader, the body also carries TeacherClassId, which is 0 when the
        // argument was absent.
        p.addProperty("TeacherClassId", teacherClassId);
        p.addProperty("UserId", teacherId);
        p.addProperty("ChunkSize", 20);
        p.addProperty("ChunkStart", lastWorkId);
        final String token = AppUtils.getAuthToken(getActivity());
        ApiClient.getInstance(context).getApiService().getNoticesForTeacher(token, p)
                .enqueue(new Callback<JsonObject>() {

                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (context == null) return;
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) { //Success
                                if (!response.body().get("ShowNotices").isJsonNull()) {
                                    // Parsing here is not wrapped in a try block, so a malformed
                                    // notice throws out of onResponse before loadingDialog is
                                    // dismissed.
                                    JsonArray showNotices = response.body().getAsJsonArray("ShowNotices");
                                    GsonBuilder builder = new GsonBuilder();
                                    builder.excludeFieldsWithoutExposeAnnotation();
                                    builder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                                    Gson gson = builder.create();
                                    ArrayList<NoticeItem> list = new ArrayList<>();
                                    if (showNotices.size() > 0) {
                                        for (int i = 0; i < showNotices.size(); i++) {
                                            NoticeItem noticeItem = gson.fromJson(showNotices.get(i).getAsJsonObject(), NoticeItem.class);
                                            list.add(noticeItem);
                                            if (lastWorkId == -1 && showNotices.size() < 10) {
                                                hasNextPage = false;
                                            } else {
                                                hasNextPage = true;
                                            }
                                            if (i == (showNotices.size() - 1)) {
                                                lastWorkId = noticeItem.getId();
                                            }
                                        }
                                        if (lastWorkId == -1) {
                                            adapter.clearItems();
                                        }
                                        adapter.addItems(list);
                                        adapter.refresh();
                                        mLayoutNoRecord.setVisibility(View.GONE);
                                        mRecyclerView.setVisibility(View.VISIBLE);
                                    } else {
                                        hasNextPage = false;
                                        if (lastWorkId == -1) {
                                            mLayoutNoRecord.setVisibility(View.VISIBLE);
                                            mRecyclerView.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            } else {
                                hasNextPage = true;
                                Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            hasNextPage = true;
                            Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                        }
                        if (loadingDialog != null)
                            loadingDialog.dismiss(context);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (context == null) return;
                        hasNextPage = true;
                        Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (loadingDialog != null)
                            loadingDialog.dismiss(context);
                    }
                });
    }

    /**
     * Unlike the other two loaders, this one checks the network and shows loadingDialog itself, so
     * callers only pass parentId.
     */
    private void loadNoticesByClass(String parentId) {
        if (NetworkChecker.isNetworkAvailable(context)) {
            loadingDialog.show();
            JsonObject p = new JsonObject();
            p.addProperty("DbCon", PrefUtils.getDbCon(context));
            p.addProperty("Id", parentId);
            // UserTypeId is fixed at 2 here, whatever the stored user type; the entity and entity
            // id come from preferences.
            p.addProperty("UserTypeId", 2);
            p.addProperty("ChunkSize", 20);
            p.addProperty("ChunkStart", lastWorkId);
            p.addProperty("Entity", PrefUtils.getEntity(context));
            p.addProperty("EntityId", PrefUtils.getEntityId(context));

            // The auth token is read inline for this request; the chunk handling in the callback
            // follows the same rules as the other two loaders.
            ApiClient.getInstance(context).getApiService().getNoticesByClass(AppUtils.getAuthToken(getActivity()), p)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (context == null) return;
                            if (response.isSuccessful() && response.body() != null) {
                                if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) { //Success
                                    if (!response.body().get("ShowNotices").isJsonNull()) {
                                        JsonArray showNotices = response.body().getAsJsonArray("ShowNotices");
                                        GsonBuilder builder = new GsonBuilder();
                                        builder.excludeFieldsWithoutExposeAnnotation();
                                        builder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                                        Gson gson = builder.create();
                                        ArrayList<NoticeItem> list = new ArrayList<>();
                                        if (showNotices.size() > 0) {
                                            for (int i = 0; i < showNotices.size(); i++) {
                                                NoticeItem noticeItem = gson.fromJson(showNotices.get(i).getAsJsonObject(), NoticeItem.class);
                                                list.add(noticeItem);
                                                if (lastWorkId == -1 && showNotices.size() < 10) {
                                                    hasNextPage = false;
                                                } else {
                                                    hasNextPage = true;
                                                }
                                                if (i == (showNotices.size() - 1)) {
                                                    lastWorkId = noticeItem.getId();
                                                }
                                            }
                                            adapter.addItems(list);
                                            adapter.refresh();
                                            mLayoutNoRecord.setVisibility(View.GONE);
                                            mRecyclerView.setVisibility(View.VISIBLE);
                                        } else {
                                            hasNextPage = false;
                                            if (lastWorkId == -1) {
                                                mLayoutNoRecord.setVisibility(View.VISIBLE);
                                                mRecyclerView.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                } else {
                                    hasNextPage = true;
                                    Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                hasNextPage = true;
                                Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                            }
                            if (loadingDialog != null)
                                loadingDialog.dismiss(context);
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            if (context == null) return;
                            hasNextPage = true;
                            Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                            if (loadingDialog != null)
                                loadingDialog.dismiss(context);
                        }
                    });
        } else {
            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            // hasNextPage goes back to true because no request was made, so a later scroll event
            // can try again.
            hasNextPage = true;
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog is closed here so that it does not outlive the fragment's view; callbacks
        // arriving afterwards only dismiss it again if the fragment is still attached.
        super.onDestroyView();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Set again in onAttach. The load callbacks, menu handling and toasts all read it.
        context = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Everything is inside one try block. If the add screen returns no Intent,
        // data.getExtras() throws, the exception is printed below and no reload happens.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 101) {
                // For request 101 only the presence of EXTRA_REFRESH matters, not resultCode. The
                // cursor and adapter are reset inside each branch, so when the user or teacher
                // path is offline the current list stays.
                if (data.getExtras().containsKey(AppUtils.EXTRA_REFRESH)) {
                    if (!TextUtils.isEmpty(parentId)) {
                        // In this branch the reset happens before loadNoticesByClass checks the
                        // network, so offline the list is emptied and nothing is reloaded.
                        lastWorkId = -1;
                        adapter.clearItems();
                        loadNoticesByClass(parentId);
                    } else if (loadEnabled) {
                        if (NetworkChecker.isNetworkAvailable(context)) {
                            loadingDialog.show();
                            if (PrefUtils.getUserType(context) == 1) {
                                if (userTeacherId == null) {
                                    lastWorkId = -1;
                                    adapter.clearItems();
                                    loadNoticesForUser();
                                } else {
                                    lastWorkId = -1;
                                    adapter.clearItems();
                                    loadNoticesForTeacher(Integer.parseInt(userTeacherId));
                                }
                            } else {
                                lastWorkId = -1;
                                adapter.clearItems();
                                loadNoticesForTeacher(Integer.parseInt(PrefUtils.getUserId(context)));
                            }
                        } else {
                            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else if (requestCode == 102) {
                if (resultCode == Activity.RESULT_OK) {
                    // For request 102 the reset comes before any network check and does not test
                    // loadEnabled, so offline leaves an empty list with lastWorkId -1, and the
                    // next successful load starts from the first chunk.
                    lastWorkId = -1;
                    adapter.clearItems();
                    if (!TextUtils.isEmpty(parentId)) { loadNoticesByClass(parentId); } else if (NetworkChecker.isNetworkAvailable(context)) {
                        loadingDialog.show();
                        if (PrefUtils.getUserType(context) == 1) {
                            if (userTeacherId == null) {
                                loadNoticesForUser();
                            } else {
                                loadNoticesForTeacher(Integer.parseInt(userTeacherId));
                            }
                        } else {
                            loadNoticesForTeacher(Integer.parseInt(PrefUtils.getUserId(context)));
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
