/*
 * Shows a paged list of either works or notices for one student, chosen by the
 * "extra_activity_from" argument, and opens a details screen for a tapped row. onCreateView reads
 * the arguments, styles the empty-state view, builds both adapters in setupRecyclerView and
 * requests the first page. fetchWorks or fetchNotices then post a JSON query and append the parsed
 * page to the attached adapter. The scroll listener and the response callbacks share two fields:
 * lastItemId carries the last item's work id as the next ChunkStart, and canLoadMore stops the
 * scroll loader from starting a second request. The stored context serves the callbacks as an
 * attached flag.
 */
package com.misato.Fragment;

import android.annotation.SuppressLint;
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
import com.misato.adapter.PreviousWorkAdapterNew;
import com.misato.api.ApiClient;
import com.misato.model.MenuItemData;
import com.misato.model.NoticeItem;
import com.misato.model.PreviousWork;
import com.misato.ui.ViewDetailsActivity;
import com.misato.ui.widget.OptionsDialog;
import com.misato.utils.AppUtils;
import com.misato.utils.DateUtils;
import com.misato.utils.EndlessScrollListener;
import com.misato.utils.LoadingDialog;
import com.misato.utils.PrefUtils;

import core.base.ui.BaseFragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import common.network.NetworkChecker;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeworkNoticeFragment extends BaseFragment {

    @BindView(R.id.recyclerPreviousWork)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_text)
    TextView mTxtEmpty;
    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;
    @BindView(R.id.image_no_record)
    ImageView mImgHW;
    /**
     * Both adapters are built in setupRecyclerView. Only the one matching activityFrom is attached
     * and filled by its fetch method.
     */
    private PreviousNoticeAdapter noticeAdapter;
    private PreviousWorkAdapterNew workAdapter;
    /**
     * Set in onAttach and nulled in onDetach. The network callbacks return early when it is null,
     * so they touch no views after detach.
     */
    private Context context;
    private LoadingDialog loadingDialog;
    /**
     * activityFrom picks works ("Homework", compared ignoring case) or notices. callFrom is sent
     * as EffectiveText and, unless it is "ALL", moves the effective date one day ahead.
     */
    private String activityFrom, callFrom;
    /**
     * lastItemId is -1 until the first page arrives. After that it holds the last received item's
     * work id, which the next request sends as ChunkStart.
     */
    private int studentId, lastItemId = -1;
    /**
     * First holds the fragment arguments; each click then replaces it with a new bundle of extras
     * for the details screen.
     */
    private Bundle extras;
    /**
     * Gates the endless-scroll loader. It is cleared before each request and set again by the
     * response (from its items when it carries a page) or by a failure.
     */
    private boolean canLoadMore = true;
    /**
     * Set from the clicked notice on every click: MM/dd/yyyy values and longer date-times
     * (MM/dd/yyyy HH:mm:ss) alike.
     */
    private String noticeDate, selectedDate;

    /**
     * Builds the click handlers that turn a tapped row into ViewDetailsActivity extras, attaches
     * one adapter and installs the endless-scroll loader. It reads context, activityFrom and
     * loadingDialog, so onCreateView must set them first.
     */
    private void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        workAdapter = new PreviousWorkAdapterNew(new PreviousWorkAdapterNew.ItemClickListener() {
            @Override
            public void onItemClick(View view, PreviousWork previousWork, int position) {
                extras = new Bundle();
                extras.putString("MisaTo.intent.extra.TYPE", previousWork.getType());
                // A "Test" item keeps the time in its date (MMM dd yyyy hh:mma); other types get
                // only the day (MMM dd, yyyy). If conversion throws, the exception is printed and
                // that extra is left out, and the details screen still opens.
                try {
                    if (previousWork.getType().equalsIgnoreCase("Test"))
                        extras.putString("MisaTo.intent.extra.DATE", DateUtils.convertDateTime("MM/dd/yyyy HH:mm:ss", previousWork.getDate(), "MMM dd yyyy hh:mma"));
                    else
                        extras.putString("MisaTo.intent.extra.DATE", DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", previousWork.getDate(), "MMM dd, yyyy"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The selected date follows the same type rule and the same failure handling.
                try {
                    if (previousWork.getType().equalsIgnoreCase("Test"))
                        extras.putString("MisaTo.intent.extra.SELECTED_DATE", DateUtils.convertDateTime("MM/dd/yyyy HH:mm:ss", previousWork.getSelectedDate(), "MMM dd yyyy hh:mma"));
                    else
                        extras.putString("MisaTo.intent.extra.SELECTED_DATE", DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", previousWork.getSelectedDate(), "MMM dd, yyyy"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                extras.putString(AppUtils.EXTRA_TITLE, previousWork.getTitle());
                extras.putString("MisaTo.intent.extra.DESCRIPTION", previousWork.getDescription());
                extras.putString("MisaTo.intent.extra.SUBJECT", previousWork.getSubject());
                extras.putString("MisaTo.intent.extra.TEACHER", previousWork.getTeacher());
                extras.putString("MisaTo.intent.extra.CLASS_NAME", previousWork.getClassName());
                extras.putInt("MisaTo.intent.extra.WORK_ID", previousWork.getWorkId());
                extras.putBoolean("MisaTo.intent.extra.is_work_submitted", previousWork.isWorkSubmitted());
                extras.putInt("MisaTo.intent.extra.APPROVAL_STATUS", previousWork.getApprovalStatus());
                // The details screen gets activityFrom as its caller here, while notice clicks
                // send PreviousNoticeFragment's simple name.
                extras.putString("MisaTo.intent.extra.CALL_FROM", activityFrom);
                extras.putBoolean("MisaTo.intent.extra.enable_comment", previousWork.isEnableComment());
                extras.putBoolean("MisaTo.intent.extra.is_solution", previousWork.isSolution());
                extras.putString(AppUtils.EXTRA_CLASS_ID, previousWork.getClassId());
                extras.putString(AppUtils.EXTRA_TITLE, previousWork.getTitle());
                extras.putParcelableArrayList("MisaTo.intent.extra.IMAGES", previousWork.getImages());
                // Every work opened from this list gets an empty teacher id and is_admin set to
                // false.
                extras.putString("MisaTo.intent.extra.TEACHER_ID", "");
                extras.putBoolean("MisaTo.intent.extra.is_admin", false);
                // Link and file extras are put only when non-empty, so otherwise the details
                // screen finds no such key.
                if (!TextUtils.isEmpty(previousWork.getLink()))
                    extras.putString(AppUtils.EXTRA_LINK, previousWork.getLink());
                if (!TextUtils.isEmpty(previousWork.getFile()))
                    extras.putString(AppUtils.EXTRA_FILE, previousWork.getFile());

                startActivity(new Intent(context, ViewDetailsActivity.class).putExtras(extras));
            }
        });

        noticeAdapter = new PreviousNoticeAdapter(context,
                new PreviousNoticeAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, NoticeItem noticeItem, int position) {
                        extras = new Bundle();
                        extras.putString("MisaTo.intent.extra.TYPE", "NOTICE");
                        extras.putString(AppUtils.EXTRA_TITLE, noticeItem.getTitle());

                        // The posted date is optional: an empty one leaves both the DATE extra and
                        // noticeDate untouched.
                        if (!TextUtils.isEmpty(noticeItem.getDate())) {
                            // Runs of spaces collapse to one before the length test. Short values
                            // are parsed as MM/dd/yyyy after double quotes are stripped, longer
                            // ones as MM/dd/yyyy HH:mm:ss, and both come out as MMM dd, yyyy.
                            if (isShortText(noticeItem.getDate().replaceAll(" +", " "))) {
                                noticeDate = DateUtils.format("MMM dd, yyyy",
                                        DateUtils.parse("MM/dd/yyyy", noticeItem.getDate().replace("\"", "")).getTime());
                            } else {
                                noticeDate = DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", noticeItem.getDate(), "MMM dd, yyyy");
                            }
                            extras.putString("MisaTo.intent.extra.DATE", noticeDate);
                        }

                        // Unlike the posted date, the selected date is always converted and put,
                        // using the same short-or-long choice.
                        if (isShortText(noticeItem.getSelectedDate().replaceAll(" +", " "))) {
                            selectedDate = DateUtils.format("MMM dd, yyyy",
                                    DateUtils.parse("MM/dd/yyyy", noticeItem.getSelectedDate().replace("\"", "")).getTime());
                        } else {
                            selectedDate = DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", noticeItem.getSelectedDate(), "MMM dd, yyyy");
                        }
                        extras.putString("MisaTo.intent.extra.SELECTED_DATE", selectedDate);

                        extras.putString("MisaTo.intent.extra.DESCRIPTION", noticeItem.getDescription());
                        extras.putString("MisaTo.intent.extra.CALL_FROM", PreviousNoticeFragment.class.getSimpleName());
                        extras.putParcelableArrayList("MisaTo.intent.extra.IMAGES", noticeItem.getImages());
                        extras.putString("extra_entity_for", noticeItem.getEntityFor());
                        extras.putBoolean("MisaTo.intent.extra.enable_comment", noticeItem.isEnableComment());
                        extras.putBoolean("MisaTo.intent.extra.is_solution", false);
                        extras.putBoolean("MisaTo.intent.extra.is_admin", false);
                        extras.putParcelableArrayList(AppUtils.EXTRA_ATTACHMENTS, noticeItem.getAttachments());
                        extras.putString("extra_entity_for", noticeItem.getEntityFor());
                        extras.putString("MisaTo.intent.extra.TEACHER_ID", "");
                        extras.putInt("MisaTo.intent.extra.WORK_ID", noticeItem.getWorkId());

                        // Only user type 3 gets an APPROVAL_STATUS extra on notices, stored as the
                        // boolean true.
                        if (PrefUtils.getUserType(context) == 3)
                            extras.putBoolean("MisaTo.intent.extra.APPROVAL_STATUS", true);

                        startActivity(new Intent(context, ViewDetailsActivity.class).putExtras(extras));
                    }
                });

        // Vertical and not reversed; the scroll listener below needs this same manager to track
        // position.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        if (activityFrom.equalsIgnoreCase("Homework"))
            mRecyclerView.setAdapter(workAdapter);
        else
            mRecyclerView.setAdapter(noticeAdapter);

        // canLoadMore is false while a request is pending and is set again by the response or
        // failure callback. This limits each load-more trigger to at most one request.
        mRecyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int firstVisibleItem, int visibleItemCount) {
                if (canLoadMore) {
                    // With a network, canLoadMore drops to false before the request. Without one
                    // it stays true, so a later scroll tries again after the no-network toast.
                    canLoadMore = !NetworkChecker.isNetworkAvailable(context);
                    if (NetworkChecker.isNetworkAvailable(context)) {
                        loadingDialog.show();
                        if (activityFrom.equalsIgnoreCase("Homework"))
                            fetchWorks();
                        else
                            fetchNotices();
                    } else
                        Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Treats a value of up to 18 characters as date-only. A 10-character MM/dd/yyyy value passes;
     * a 19-character MM/dd/yyyy HH:mm:ss value does not.
     */
    private boolean isShortText(String input) {
        if (input.length() <= 18)
            return true;

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 1 is the info item added in onCreateOptionsMenu. The work type filters are listed only for homework.
        if (item.getItemId() == 1) {
            // The host must be an AppCompatActivity, because the dialog is shown through its
            // support fragment manager.
            FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
            ArrayList<MenuItemData> menuItems = new ArrayList<>();
            if (activityFrom.equalsIgnoreCase("Homework")) {
                menuItems.add(new MenuItemData(R.drawable.ic_homework, "Homework", ""));
                menuItems.add(new MenuItemData(R.drawable.ic_test, "Test", ""));
                menuItems.add(new MenuItemData(R.drawable.ic_assignment, "Assignment", ""));
            }

            // The calendar entry is listed for both works and notices.
            menuItems.add(new MenuItemData(R.drawable.add_event, "Save to Calender", ""));

            // Approval status entries are hidden for user type 2 and shown for every other type.
            if (PrefUtils.getUserType(context) != 2) {
                menuItems.add(new MenuItemData(R.drawable.ic_waiting, "Pending for approval", ""));
                menuItems.add(new MenuItemData(R.drawable.ic_approved, "Approved", ""));
                menuItems.add(new MenuItemData(R.drawable.ic_not_approved, "Not Approved", ""));
            }

            OptionsDialog optionsDialog = new OptionsDialog(context, menuItems);
            optionsDialog.show(fragmentManager, "");
        }
        // Returns the superclass result even after id 1 has been handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests one page of notices, sending lastItemId as ChunkStart so the server continues after
     * the last shown item. The caller shows loadingDialog first, and each callback dismisses it.
     */
    public void fetchNotices() {
        JsonObject params = new JsonObject();
        Calendar calendar = Calendar.getInstance();
        // The effective date is today when callFrom is "ALL" and tomorrow otherwise, formatted as
        // MMM dd, yyyy.
        if (!callFrom.equalsIgnoreCase("ALL"))
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        String effectiveDate = DateUtils.formatMillis("MMM dd, yyyy", calendar.getTimeInMillis());
        params.addProperty("ChunkSize", "20");
        params.addProperty("ChunkStart", lastItemId);
        params.addProperty("DbCon", PrefUtils.getDbCon(context));
        params.addProperty("EffectiveDate", effectiveDate);
        params.addProperty("EffectiveText", callFrom);
        params.addProperty("StudentId", studentId);
        params.addProperty("Entity", PrefUtils.getEntity(context));
        params.addProperty("EntityId", PrefUtils.getNoticeEntityId(context));

        ApiClient.getInstance(context).getApiService().getNotices(AppUtils.getAuthToken(getActivity()), params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A response that arrives after onDetach is dropped here, before any view or toast
                // is touched.
                if (context == null) return;
                canLoadMore = true;
                if (response.isSuccessful() && response.body() != null) {
                    // Status is compared ignoring case. Any other value shows the body's Message
                    // as a toast.
                    String status = response.body().get("Status").getAsString();

                    if (status.equalsIgnoreCase("Success")) {
                        // A null "Notices" value leaves the list unchanged.
                        if (response.body().get("Notices").isJsonNull() == false) {
                            JsonArray noticeJsonArray = response.body().getAsJsonArray("Notices");
                            // Only @Expose fields are read, and primitive booleans go through
                            // BooleanTypeAdapter.
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                            gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                            Gson gson = gsonBuilder.create();
                            NoticeItem notice;
                            ArrayList<NoticeItem> list = new ArrayList<>();
                            if (noticeJsonArray.size() > 0) {
                                for (int i = 0; i < noticeJsonArray.size(); i++) {
                                    notice = gson.fromJson(noticeJsonArray.get(i).getAsJsonObject(), NoticeItem.class);
                                    list.add(notice);

                                    // Only the last pass of the loop decides. A first page
                                    // (lastItemId still -1) with fewer than 10 items ends loading,
                                    // and any later non-empty page keeps it on. For a first page
                                    // of 7 items the last pass sees size 7 and sets false; for 20
                                    // items it sets true.
                                    if (lastItemId == -1 && list.size() < 10)
                                        canLoadMore = false;
                                    else
                                        canLoadMore = true;

                                    // The cursor is updated after the check, so lastItemId stays
                                    // -1 through every check of the first page.
                                    if (i == noticeJsonArray.size() - 1)
                                        lastItemId = notice.getWorkId();
                                }
                                // Appends the page to the adapter, so earlier pages stay in the
                                // list.
                                noticeAdapter.addItems(list);
                                noticeAdapter.notifyDataSetChanged();
                            } else {
                                // An empty page stops further loading. Only an empty first page
                                // swaps the list for the no-record layout.
                                canLoadMore = false;
                                if (lastItemId == -1) {
                                    mLayoutNoRecord.setVisibility(View.VISIBLE);
                                    mRecyclerView.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else
                        Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();

                // Reached on every response while attached, so the dialog shown before the request is always
                // dismissed. The failure callback below does the same.
                if (loadingDialog != null)
                    loadingDialog.dismissDialog(context);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Loading is re-enabled and lastItemId is unchanged, so a later scroll retries
                // from the same ChunkStart.
                if (context == null) return;
                canLoadMore = true;
                Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (loadingDialog != null)
                    loadingDialog.dismissDialog(context);
            }
        });
    }

    /**
     * Follows the same paging flow as fetchNotices, but sends the work entity id, reads the
     * "Works" array into PreviousWork items and fills workAdapter.
     */
    public void fetchWorks() {
        JsonObject params = new JsonObject();
        Calendar calendar = Calendar.getInstance();
        if (!callFrom.equalsIgnoreCase("ALL"))
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        String effectiveDate = DateUtils.formatMillis("MMM dd, yyyy", calendar.getTimeInMillis());
        params.addProperty("ChunkSize", 20);
        params.addProperty("ChunkStart", lastItemId);
        params.addProperty("DbCon", PrefUtils.getDbCon(context));
        params.addProperty("EffectiveDate", effectiveDate);
        params.addProperty("EffectiveText", callFrom);
        params.addProperty("StudentId", studentId);
        params.addProperty("Entity", PrefUtils.getEntity(context));
        params.addProperty("EntityId", PrefUtils.getWorkEntityId(context));

        ApiClient.getInstance(context).getApiService().getWorks(AppUtils.getAuthToken(getActivity()), params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (context == null) return;
                canLoadMore = true;
                if (response.isSuccessful() && response.body() != null) {
                    String status = response.body().get("Status").getAsString();

                    if (status.equalsIgnoreCase("Success")) {
                        // As with notices, a null "Works" value leaves the list unchanged.
                        if (response.body().get("Works").isJsonNull() == false) {
                            JsonArray workJsonArray = response.body().getAsJsonArray("Works");
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                            gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                            Gson gson = gsonBuilder.create();
                            PreviousWork previousWork;
                            ArrayList<PreviousWork> list = new ArrayList<>();
                            if (workJsonArray.size() > 0) {
                                for (int i = 0; i < workJsonArray.size(); i++) {
                                    previousWork = gson.fromJson(workJsonArray.get(i).getAsJsonObject(), PreviousWork.class);
                                    list.add(previousWork);

                                    // As with notices, a first page under 10 items stops loading,
                                    // and the cursor becomes the last item's work id.
                                    if (lastItemId == -1 && list.size() < 10)
                                        canLoadMore = false;
                                    else
                                        canLoadMore = true;

                                    if (i == workJsonArray.size() - 1)
                                        lastItemId = previousWork.getWorkId();
                                }
                                workAdapter.addItems(list);
                                workAdapter.notifyDataSetChanged();
                            } else {
                                // An empty page ends paging, and the no-record layout appears only
                                // when no page has loaded yet.
                                canLoadMore = false;
                                if (lastItemId == -1) {
                                    mLayoutNoRecord.setVisibility(View.VISIBLE);
                                    mRecyclerView.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else
                        Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();

                if (loadingDialog != null)
                    loadingDialog.dismissDialog(context);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (context == null) return;
                // Re-enables the scroll loader so a later scroll can retry the page that failed.
                canLoadMore = true;
                Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (loadingDialog != null)
                    loadingDialog.dismissDialog(context);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the info item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used for views, preferences, the API client and toasts for as long as the fragment is
        // attached.
        this.context = context;
    }

    @Override
    @SuppressLint("AlwaysShowAction")
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Group 0, item id 1, order 1, with an empty title and an icon; onOptionsItemSelected
        // matches on id 1.
        menu.add(0, 1, 1, "")
                .setIcon(R.drawable.info)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        bindViews(rootView);

        // activityFrom and callFrom are read only from these arguments. Both are used with
        // equalsIgnoreCase below and in the fetch methods, so "extra_activity_from" and the
        // CALL_FROM key must be supplied. A missing STUDENT_ID reads as 0.
        extras = getArguments();
        if (extras != null) {
            if (extras.containsKey("extra_activity_from"))
                activityFrom = extras.getString("extra_activity_from");
            if (extras.containsKey("MisaTo.intent.extra.CALL_FROM"))
                callFrom = extras.getString("MisaTo.intent.extra.CALL_FROM");
            studentId = extras.getInt("MisaTo.intent.extra.STUDENT_ID");
        }

        Drawable drawable;
        if (activityFrom.equalsIgnoreCase("Homework")) {
            // The resource drawable is copied and mutated before tinting, so the multiply color
            // filter does not change other uses of the same drawable.
            drawable = ContextCompat.getDrawable(context, R.drawable.homework).getConstantState().newDrawable().mutate();
            drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#aa6eab"), PorterDuff.Mode.MULTIPLY));
            mImgHW.setBackground(drawable);

            mTxtEmpty.setText("Work not found.");
        } else {
            drawable = ContextCompat.getDrawable(context, R.drawable.notice).getConstantState().newDrawable().mutate();
            drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#aa6eab"), PorterDuff.Mode.MULTIPLY));
            mImgHW.setBackground(drawable);

            mTxtEmpty.setText("Notice not found.");
        }

        // Created before setupRecyclerView because the scroll listener shows it.
        loadingDialog = new LoadingDialog(context, "Please wait...");

        setupRecyclerView();

        // A new view has new, empty adapters, so its pages load again from the first.
        lastItemId = -1;
        // The first page is requested at once when a network is available. Otherwise only a
        // no-network toast is shown.
        if (NetworkChecker.isNetworkAvailable(context)) {
            loadingDialog.show();
            if (activityFrom.equalsIgnoreCase("Homework"))
                fetchWorks();
            else
                fetchNotices();
        } else
            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a dialog still open from a pending request, so it does not stay up after the view
        // is destroyed.
        if (loadingDialog != null)
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the context stored in onAttach.
        this.context = null;
    }
}
