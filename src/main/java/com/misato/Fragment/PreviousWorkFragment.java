/*
 * Shows a class's earlier works in a RecyclerView. The works come from the server in pages of 20,
 * from a student's pending day report, or from a JSON array passed in the arguments. onCreateView
 * builds the adapter and the endless-scroll listener, then reads the arguments to pick the source.
 * Each source hands a JsonArray to showWorks, which parses it with Gson, adds the items to the
 * adapter and moves chunkStart to the last work id, so the next loadPreviousWorks asks for the
 * page after it. hasMorePages lets only one page request start per scroll trigger, and the field
 * named context shows whether the fragment is still attached; every network callback checks it
 * first.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misato.R;
import com.misato.adapter.BooleanTypeAdapter;
import com.misato.adapter.PreviousWorkAdapterNew;
import com.misato.api.ApiClient;
import com.misato.model.MenuItemData;
import com.misato.model.PreviousWork;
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
import com.google.gson.JsonParser;
import common.network.NetworkChecker;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreviousWorkFragment extends Fragment {
    public static String TAG = "PreviousHomeworkFragment";
    RecyclerView recyclerView;
    ImageView noRecordImage;
    RelativeLayout noRecordLayout;
    TextView emptyText;
    private String teacherId;
    private int teacherClassId, studentId;
    private String className;
    private PreviousWorkAdapterNew adapter;
    private LoadingDialog loadingDialog;
    /**
     * -1 means no page is loaded yet: it is sent as ChunkStart, and showWorks clears the adapter
     * before adding. After each non-empty array it holds the work id of the last work added.
     */
    private int chunkStart = -1;
    /**
     * Becomes true when a chunk brings 20 or more works or fails to load. The scroll listener sets it back to
     * false before it requests the next chunk.
     */
    private boolean hasMorePages;
    private boolean isAdmin;
    private Context context;
    /**
     * Set to false when the arguments choose the student report or inline JSON, so onCreateView
     * then skips loadPreviousWorks.
     */
    private boolean loadOnStart = true;

    /**
     * Asks for one student's day report with EffectiveDate set to tomorrow and EffectiveText
     * "PENDING", using the studentId read from the arguments. Status "OK" only dismisses the
     * dialog and shows nothing. "Success" passes DayReport.Works to showWorks, and any other
     * status shows the server's Message as a toast.
     */
    private void loadStudentWorkReport() {
        JsonObject postParam = new JsonObject();
        Calendar calendarTomorrow = Calendar.getInstance();
        // Calendar.add carries into larger fields, so on the last day of a month or year the date
        // moves into the next month or year.
        calendarTomorrow.add(Calendar.DAY_OF_YEAR, 1);
        String dateTomorrow = DateUtils.formatMillis("MMM dd, yyyy", calendarTomorrow.getTimeInMillis());
        postParam.addProperty("DbCon", PrefUtils.getDbCon(getActivity()));
        postParam.addProperty("EffectiveDate", dateTomorrow);
        postParam.addProperty("EffectiveText", "PENDING");
        postParam.addProperty("StudentId", studentId);
        ApiClient.getInstance(getActivity()).getApiService().getStudentDayReport(AppUtils.getAuthToken(getActivity()), postParam).enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A response can arrive after onDetach. By then context is null, so the callback
                // returns before calling getActivity or touching views.
                if (context == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                        if (loadingDialog != null) {
                            loadingDialog.dismissDialog(getActivity());
                        }
                        return;
                    } else {
                        if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                            JsonObject jsonObjectReport = response.body().getAsJsonObject("DayReport");
                            JsonArray works = jsonObjectReport.getAsJsonArray("Works");
                            // chunkStart is still -1 here unless a list was loaded earlier, so
                            // showWorks replaces rather than appends.
                            showWorks(works);

                        } else {
                            Toast.makeText(getActivity(), response.body().get("Message")
                                    .getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
                }

                // Runs on every path except the early returns ("OK", or the fragment detached).
                if (loadingDialog != null) {
                    loadingDialog.dismissDialog(getActivity());
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (context == null) return;
                Toast.makeText(getActivity(), getString(R.string.not_responding), Toast.LENGTH_SHORT).show();

                if (loadingDialog != null) {
                    loadingDialog.dismissDialog(getActivity());
                }
            }
        });

    }

    /**
     * Requests one page of up to 20 works for teacherClassId, starting after chunkStart. A Success
     * status with a non-null PrevWorks array goes to showWorks. Any other status, an HTTP error or
     * a network failure sets hasMorePages back to true, so the next scroll retries the same
     * chunkStart.
     */
    private void loadPreviousWorks() {
        JsonObject postPram = new JsonObject();
        postPram.addProperty("DbCon", PrefUtils.getDbCon(getActivity()));
        postPram.addProperty("TeacherClassId", teacherClassId);
        // This page size must match the 20 checked in showWorks. A full page is what turns paging
        // back on.
        postPram.addProperty("ChunkSize", 20);
        postPram.addProperty("ChunkStart", chunkStart);
        ApiClient.getInstance(context).getApiService().getPreviousWorks(AppUtils.getAuthToken(getActivity()), postPram).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (context == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        // When PrevWorks is JSON null, showWorks is not called, so the list,
                        // chunkStart and hasMorePages all stay as they were.
                        if (!response.body().get("PrevWorks").isJsonNull()) {
                            JsonArray jsonArray = response.body().getAsJsonArray("PrevWorks");
                            showWorks(jsonArray);
                        }

                    } else {
                        // chunkStart is unchanged, so a retry asks for the same page again.
                        hasMorePages = true;
                        Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();

                    }

                } else {
                    hasMorePages = true;
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (loadingDialog != null) {
                    loadingDialog.dismissDialog(context);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (context == null) return;
                Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                hasMorePages = true;

                if (loadingDialog != null) {
                    loadingDialog.dismissDialog(context);
                }
            }
        });
    }

    private void showWorks(JsonArray jsonArrayWorks) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
        Gson gson = gsonBuilder.create();
        ArrayList<PreviousWork> previousWorks = new ArrayList<>();
        // An empty array shows the no-record layout and hides the list, but keeps the adapter
        // items and chunkStart. It also leaves hasMorePages as the scroll listener left it
        // (false), which ends paging.
        if (jsonArrayWorks.size() > 0) {
            // first chunk replaces the current list
            if (chunkStart == -1) {
                adapter.clearItems();
            }
            for (int i = 0; i < jsonArrayWorks.size(); i++) {
                PreviousWork previousWork = gson.fromJson(jsonArrayWorks.get(i).getAsJsonObject(), PreviousWork.class);
                previousWork.setPrevious(true);
                previousWorks.add(previousWork);
                // the next chunk starts after the last loaded work
                chunkStart = previousWork.getWorkId();
            }
            adapter.addItems(previousWorks);
            adapter.notifyDataSetChanged();
            noRecordLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Fewer than 20 works means the last page has been reached, so the flag is left false.
            if (jsonArrayWorks.size() >= 20) {
                hasMorePages = true;
            }

        } else {
            noRecordLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Item ids 1 and 2 match the items added in onCreateOptionsMenu. Id 1 falls through to super after opening the
     * dialog, while id 2 returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle bundle = new Bundle();

        switch (item.getItemId()) {
            case 1:
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                ArrayList<MenuItemData> menuItemData = new ArrayList<>();
                menuItemData.add(new MenuItemData(R.drawable.ic_homework, "Homework", ""));
                menuItemData.add(new MenuItemData(R.drawable.ic_test_color, "Test", ""));
                menuItemData.add(new MenuItemData(R.drawable.ic_assignment, "Assignment", ""));
                menuItemData.add(new MenuItemData(R.drawable.add_event, "Save to Calender", ""));
                // Users of type 2 see only the first four entries. All other types also get the
                // three approval-status entries.
                if (PrefUtils.getUserType(getActivity()) != 2) {
                    menuItemData.add(new MenuItemData(R.drawable.ic_waiting, "Pending for approval", ""));
                    menuItemData.add(new MenuItemData(R.drawable.ic_approved, "Approved", ""));
                    menuItemData.add(new MenuItemData(R.drawable.ic_not_approved, "Not Approved", ""));
                }
                OptionsDialog optionsDialog = new OptionsDialog(getActivity(), menuItemData);
                optionsDialog.show(fragmentManager, "");
                break;

            case 2:
                // These extras tell FragmentHolderActivity to host the NewHomeworkFragment for
                // this class.
                bundle.putBoolean("MisaTo.intent.extra.DATE", true);
                bundle.putString("MisaTo.intent.extra.frag_tag", NewHomeworkFragment.newHomeworkTag);
                bundle.putString("MisaTo.intent.extra.CLASS_NAME", className);
                bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", teacherClassId);
                // Request code 101 leads to the reload in onActivityResult when the result is OK.
                startActivityForResult(new Intent(getActivity(), FragmentHolderActivity.class).putExtras(bundle), 101);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both screens opened with code 101 (new work and work details) come back here. When
        // either returns OK, chunkStart goes back to -1, so the next response replaces the whole
        // list from the first page.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            chunkStart = -1;
            if (NetworkChecker.isNetworkAvailable(getActivity())) {
                // loadingDialog is created only in onCreateView, so this path expects the view to
                // exist already.
                loadingDialog.show();
                loadPreviousWorks();
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the loadPreviousWorks callbacks and for onDestroyView, and cleared again in onDetach.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The plus item (id 2) is added only for user type 1. The info item (id 1) is added for
        // every user.
        if (PrefUtils.getUserType(getActivity()) == 1) {
            menu.add(Menu.NONE, 2, 2, "").setIcon(getResources().getDrawable(R.drawable.plus)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        menu.add(Menu.NONE, 1, 1, "").setIcon(R.drawable.info).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerPreviousWork);
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        noRecordLayout = (RelativeLayout) view.findViewById(R.id.relative_no_record);
        noRecordImage = (ImageView) view.findViewById(R.id.image_no_record);
        // mutate() gives this drawable its own state, so the colour filter stays on this copy and
        // does not tint other uses of the same resource.
        Drawable drawable = ContextCompat
                .getDrawable(getActivity(), R.drawable.homework)
                .getConstantState().newDrawable().mutate();
        drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#97afc3"), PorterDuff.Mode.MULTIPLY));
        noRecordImage.setBackground(drawable);
        emptyText.setText("Work not found.");
        adapter = new PreviousWorkAdapterNew(new PreviousWorkAdapterNew.ItemClickListener() {
            @Override
            public void onItemClick(View view, PreviousWork pw, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("MisaTo.intent.extra.TYPE", pw.getType());
                try {
                    // For a Test, the date is kept with its time in "MMM dd yyyy hh:mma"; other
                    // types get the date only, in "MMM dd, yyyy". If the conversion throws, the
                    // error is logged and this extra is left out.
                    bundle.putString("MisaTo.intent.extra.DATE", pw.getType().equalsIgnoreCase("Test") ?
                            DateUtils.convertDateTime("MM/dd/yyyy HH:mm:ss", pw.getDate(), "MMM dd yyyy hh:mma") :
                            DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", pw.getDate(), "MMM dd, yyyy"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This conversion has its own try block, so a bad selected date does not drop the
                // DATE extra above, and the other way round.
                try {
                    bundle.putString("MisaTo.intent.extra.SELECTED_DATE", pw.getType().equalsIgnoreCase("Test") ? DateUtils.convertDateTime("MM/dd/yyyy HH:mm:ss", pw.getSelectedDate(), "MMM dd yyyy hh:mma") :
                            DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", pw.getSelectedDate(), "MMM dd, yyyy"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                bundle.putString(AppUtils.TITLE, pw.getTitle());
                bundle.putString("MisaTo.intent.extra.DESCRIPTION", pw.getDescription());
                bundle.putString("MisaTo.intent.extra.SUBJECT", pw.getSubject());
                bundle.putString("MisaTo.intent.extra.TEACHER", pw.getTeacher());
                bundle.putString("MisaTo.intent.extra.CLASS_NAME", pw.getClassName());
                bundle.putInt("MisaTo.intent.extra.WORK_ID", pw.getWorkId());
                bundle.putInt("MisaTo.intent.extra.APPROVAL_STATUS", pw.getApprovalStatus());
                bundle.putString("MisaTo.intent.extra.CALL_FROM", PreviousWorkFragment.class.getSimpleName());
                bundle.putParcelableArrayList("MisaTo.intent.extra.IMAGES", pw.getImages());
                bundle.putBoolean("MisaTo.intent.extra.enable_comment", pw.isCommentEnabled());
                bundle.putBoolean("MisaTo.intent.extra.is_solution", pw.isSolution());
                bundle.putString(AppUtils.TEACHER_ID, pw.getTeacherId());
                bundle.putString(AppUtils.TITLE, pw.getTitle());
                bundle.putString("MisaTo.intent.extra.TEACHER_ID", String.valueOf(teacherId));
                bundle.putBoolean("MisaTo.intent.extra.is_admin", isAdmin);
                bundle.putBoolean("MisaTo.intent.extra.is_delete", true);
                // Link and attachment are added only when non-empty, so the details screen sees a
                // missing key rather than an empty string.
                if (!TextUtils.isEmpty(pw.getLink())) {
                    bundle.putString(AppUtils.LINK, pw.getLink());
                }
                if (!TextUtils.isEmpty(pw.getAttachment())) {
                    bundle.putString(AppUtils.ATTACHMENT, pw.getAttachment());
                }

                // Using request code 101 means a RESULT_OK from the details screen reloads the
                // list in onActivityResult.
                startActivityForResult(new Intent(getActivity(), ViewDetailsActivity.class).putExtras(bundle), 101);
            }
        });
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Clearing the flag before the request keeps further scroll callbacks from
                // starting a second request while this one is in flight. Only a full page or an
                // error sets it again.
                if (hasMorePages) {
                    hasMorePages = false;
                    loadPreviousWorks();
                }
            }
        });
        // The dialog must exist before any load below calls show().
        loadingDialog = new LoadingDialog(getActivity(), "Please wait...");
        Bundle arg = getArguments();
        if (arg != null) {
            // The "Admin Student List" value loads the student report in place of the list. With
            // any other value loadOnStart stays true, so loadPreviousWorks also runs below.
            if (arg.containsKey("extra_activity_from")) {
                if (arg.getString("extra_activity_from").equalsIgnoreCase("Admin Student List")) {
                    studentId = arg.getInt("MisaTo.intent.extra.STUDENT_ID");
                    loadOnStart = false;
                    if (NetworkChecker.isNetworkAvailable(getActivity())) {
                        loadingDialog.show();
                        loadStudentWorkReport();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }

            } else {
                // Works passed as a JSON string are shown without a network call. chunkStart is -1
                // at this point, so the adapter is cleared first.
                if (arg.containsKey("MisaTo.intent.extra.JSON")) {
                    loadOnStart = false;
                    JsonArray worksArray = new JsonParser().parse(arg.getString("MisaTo.intent.extra.JSON")).getAsJsonArray();
                    showWorks(worksArray);
                }
            }
            // These are read after the branches above but before the loadOnStart block, so
            // loadPreviousWorks below sends the teacherClassId from the arguments. If the argument
            // is missing, getInt returns 0.
            teacherClassId = arg.getInt("MisaTo.intent.extra.TEACHER_CLASS_ID");
            teacherId = arg.getString("MisaTo.intent.extra.TEACHER_ID");
            className = arg.getString("MisaTo.intent.extra.CLASS_NAME");
            if (arg.containsKey("MisaTo.intent.extra.is_admin")) {
                isAdmin = arg.getBoolean("MisaTo.intent.extra.is_admin");

            }
        }
        // With no arguments, or with an extra_activity_from other than "Admin Student List", the
        // paged list is loaded from its first page here.
        if (loadOnStart) {
            if (NetworkChecker.isNetworkAvailable(getActivity())) {
                loadingDialog.show();
                loadPreviousWorks();
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from staying on screen after the view is gone while a
        // request is still pending.
        if (loadingDialog != null) {
            loadingDialog.dismissDialog(context);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once context is null, any callback that arrives afterwards returns at its first line.
        context = null;
    }
}
