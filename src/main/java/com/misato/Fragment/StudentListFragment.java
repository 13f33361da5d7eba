/*
 * Shows a class's students in a list, either fetched from the server for the class id in the
 * arguments or taken as a ready list from the arguments, with live name search and a sort dialog.
 * loadStudents posts the class and sort key, parses the reply into the students field and refills
 * the adapter. Search and name sort work only on that field, while a roll-number sort or a saved
 * profile edit fetch it again. Row taps go through one listener that opens a screen per tapped
 * view, and call actions pass through a permission request answered in onRequestPermissionsResult.
 */
package com.misato.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.misato.R;
import com.misato.adapter.AllStudentAdapterNew;
import com.misato.adapter.BooleanTypeAdapter;
import com.misato.api.ApiClient;
import com.misato.db.DbConnectionHelper;
import com.misato.dialog.SortStudentDialog;
import com.misato.model.MenuItemData;
import com.misato.model.Student;
import com.misato.ui.AdminEasyFeeDetailsActivity;
import com.misato.ui.FeeDetailsActivity;
import com.misato.ui.FragmentHolderActivity;
import com.misato.ui.GalleryActivity;
import com.misato.ui.LeaveApplicationsActivity;
import com.misato.ui.OutpassActivity;
import com.misato.ui.PerformanceActivity;
import com.misato.ui.ProfileActivityNew;
import com.misato.ui.widget.OptionsDialog;
import com.misato.utils.AppUtils;
import com.misato.utils.LoadingDialog;
import com.misato.utils.PermissionUtils;
import com.misato.utils.PrefUtils;

import common.network.NetworkChecker;
import core.base.ui.BaseFragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentListFragment extends BaseFragment {
    /**
     * Set in onAttach and again in onCreateView, and nulled in onDestroyView, so the network
     * callbacks read null here as "view gone" and stop.
     */
    private Context context;
    @BindView(R.id.recyclerPreviousWork)
    RecyclerView mRecyclerView;
    @BindView(android.R.id.empty)
    TextView mTxtEmpty;
    @BindView(R.id.recyclerTime)
    RecyclerView mRecyclerTime;
    @BindView(R.id.date)
    TextView mTxtDate;
    private LoadingDialog loadingDialog;
    private AllStudentAdapterNew studentAdapter;
    private int classId;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    /**
     * Full, unfiltered list behind the adapter; search filters copy from it and the name sort
     * reorders it in place, so clearing the search box can always restore every row.
     */
    private ArrayList<Student> students = new ArrayList<>();
    @BindView(R.id.edtSearch)
    EditText edtSearch;
    /**
     * Student of the last tapped row, kept so the call can still be placed after the permission
     * dialog returns through onRequestPermissionsResult.
     */
    private Student selectedStudent;
    /**
     * Turned off when the list comes ready-made in the arguments, which hides the info action in
     * onCreateOptionsMenu.
     */
    private boolean showInfoMenu = true;
    /**
     * Sent to the server as SortBy; after a name sort it stays "Name", so a later reload after a
     * profile edit also asks for that order.
     */
    private String sortBy = "RollNo";
    /**
     * Handed to the sort dialog: 1 goes with "RollNo", 2 with "Name", matching the cases in
     * showSortDialog.
     */
    private int sortMode = 1;

    public StudentListFragment() {
        // Required empty public constructor
    }


    /**
     * Returns before showing the loading dialog when offline, so no dialog is left open without a
     * request behind it.
     */
    private void loadStudents() {
        if (!NetworkChecker.isConnected(context)) {

            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        loadingDialog.show();

        try {
            JsonObject params = new JsonObject();
            // The request body carries the stored connection value, the class id, the current sort
            // key and a SubjectId of -1.
            params.addProperty("DbCon", PrefUtils.getDbCon(context));

            params.addProperty("ClassId", classId);
            params.addProperty("SortBy", sortBy);
            params.addProperty("SubjectId", -1);
            // The call runs asynchronously; onResponse and onFailure fire later on the main
            // thread, after this method has returned.
            ApiClient.getInstance(context)
                    .getApiService()
                    .getStudentList(AppUtils.getToken(getActivity()), params)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            // A reply that lands after onDestroyView finds context null and is
                            // dropped, so no toast or adapter work touches a destroyed view.
                            if (context == null) return;
                            if (response.isSuccessful() && response.body() != null) {
                                // Status is compared ignoring case; any other status shows the
                                // server's Message text instead of changing the list.
                                if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                    // A JSON null Students value leaves the current rows and the
                                    // empty text as they were.
                                    if (!response.body().get("Students").isJsonNull()) {
                                        JsonArray jArray = response.body().getAsJsonArray("Students");

                                        // Only fields marked with Gson's Expose annotation are
                                        // filled, and primitive booleans are read through
                                        // BooleanTypeAdapter.
                                        GsonBuilder gsonBuilder = new GsonBuilder();
                                        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                                        gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                                        Gson gson = gsonBuilder.create();

                                        // A fresh list replaces the old one, so search and name
                                        // sort from now on work on the newly fetched students.
                                        students = new ArrayList<>();
                                        if (jArray.size() > 0) {
                                            for (int i = 0; i < jArray.size(); i++) {
                                                Student student = gson.fromJson(jArray.get(i).getAsJsonObject(), Student.class);
                                                // Each fetched student starts out checked.
                                                student.setChecked(true);
                                                students.add(student);
                                            }

                                            // Clearing first keeps rows from doubling when the
                                            // list reloads after a sort or a profile edit. An
                                            // empty array clears the rows and shows the empty
                                            // text.
                                            studentAdapter.clearItems();
                                            studentAdapter.addItems(students);
                                            studentAdapter.notifyDataSetChanged();
                                            mTxtEmpty.setVisibility(View.GONE);
                                        } else {
                                            studentAdapter.clearItems();
                                            mTxtEmpty.setVisibility(View.VISIBLE);
                                        }

                                    }
                                } else {

                                    Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                                }
                            } else {

                                Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                            }

                            // Dismissed whatever the outcome, success, error status or HTTP
                            // failure.
                            if (loadingDialog != null)
                                loadingDialog.dismissDialog(context);
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            if (context == null) return;

                            // Reached on a transport failure such as a timeout; the list is left
                            // unchanged.
                            Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();

                            if (loadingDialog != null)
                                loadingDialog.dismissDialog(context);
                        }
                    });

        } catch (Exception e) {
            // Only the synchronous part, building the body and enqueuing the call, is covered
            // here; errors inside the callbacks are not caught by this block.
            e.printStackTrace();
        }
    }

    private void requestCallPermission() {
        // Request code 4 is the one onRequestPermissionsResult checks to place the pending call.
        requestPermissions(PermissionUtils.CALL_PERMISSIONS, 4);
    }

    private void showSortDialog() {
        final FragmentManager fm = getActivity().getSupportFragmentManager();
        // "Name" sorts locally without a network call, while "RollNo" fetches the list again so
        // the server supplies that order.
        SortStudentDialog dialog = new SortStudentDialog(sortMode, new SortStudentDialog.OnSortListener() {
            @Override
            public void onSort(String sort) {

                switch (sort) {
                    case "Name":
                        sortBy = sort;
                        sortMode = 2;
                        // Compares lower-cased names, so "anita" and "Anita" sort together and
                        // ahead of "Bala".
                        Collections.sort(students, new Comparator<Student>() {
                            @Override
                            public int compare(Student o1, Student o2) {
                                return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                            }
                        });
                        // Refills the adapter with the whole sorted list, which drops any search
                        // filter showing at the time.
                        studentAdapter.clearItems();
                        studentAdapter.addItems(students);
                        break;
                    case "RollNo":
                        sortMode = 1;
                        sortBy = sort;
                        loadStudents();
                        break;
                }
            }
        });

        dialog.show(fm, "");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 1 is the info action added in onCreateOptionsMenu; it opens an options dialog
        // offering Attendance and Notice.
        switch (item.getItemId()) {
            case 1:
                final FragmentManager fm = getActivity().getSupportFragmentManager();
                ArrayList<MenuItemData> items = new ArrayList<>();

                items.add(new MenuItemData(R.drawable.attendance, "Attendance", "#FA8072"));
                items.add(new MenuItemData(R.drawable.notice, "Notice", "#97afc3"));

                OptionsDialog dialog = new OptionsDialog(context, items);
                dialog.show(fm, "");
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @OnClick(R.id.fab)
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                showSortDialog();
                break;
        }
    }


    /**
     * Keeps only the first number when several are listed. For example, "98765:43210, 12345" loses
     * its colon to give "9876543210, 12345", and splitting at the comma dials "9876543210".
     */
    public void callStudent(Student student) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        String phone = student.getPhone().replace(":", "").trim();
        if (phone.contains(",")) {
            String newPhone = phone.split(",")[0];
            callIntent.setData(Uri.parse("tel:" + newPhone));
        } else
            callIntent.setData(Uri.parse("tel:" + phone));
        // ACTION_CALL dials at once rather than opening the dialer, so the call permission must
        // already be granted when this runs.
        startActivity(callIntent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the options menu so onCreateOptionsMenu is called for this fragment.
        super.restoreState(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 200 is the request code used when opening a student's profile; a RESULT_OK return
        // fetches the list again to show any changes.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            loadStudents();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Stored early so code running before onCreateView has a context.
        this.context = context;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 4, from requestCallPermission, is handled here; all others go to the
        // superclass.
        if (requestCode == 4) {
            Snackbar snack;
            Snackbar.Callback callback;

            // When granted, the call to selectedStudent starts once the confirmation snackbar
            // appears.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                snack = Snackbar.make(mTxtEmpty, "Permission granted.", Snackbar.LENGTH_SHORT);
                callback = new Snackbar.Callback() {
                    @Override
                    public void onShown(Snackbar transientBottomBar) {
                        super.onShown(transientBottomBar);

                        callStudent(selectedStudent);
                    }
                };
            } else {
                // When refused, a longer snackbar says so and no call is made.
                snack = Snackbar.make(mTxtEmpty, "Permissions not granted. ", Snackbar.LENGTH_LONG);
                callback = new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        super.onDismissed(transientBottomBar, event);

                    }
                };
            }

            // The callback must be added before show so onShown is not missed.
            snack.addCallback(callback);
            snack.show();

        } else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    @SuppressLint("AlwaysShowAction")
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The info action appears only for user type 1 and only when the list was fetched rather
        // than passed in.
        if (PrefUtils.getUserType(context) == 1 && showInfoMenu) {
            MenuItem info = menu.add(0, 1, 1, "").setIcon(R.drawable.info);
            // Menu id 1 and order 1 tie this item to case 1 in onOptionsItemSelected.
            info.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses a timetable layout, so its time list and date label are hidden below while search
        // and the sort button are shown.
        View view = inflater.inflate(R.layout.activity_all_teacher_timetable, container, false);

        bindViews(view);
        // onDestroyView drops the context; a view made again from the back stack takes it back.
        context = getActivity();

        mRecyclerView.setHasFixedSize(true);
        mRecyclerTime.setVisibility(View.GONE);
        mTxtDate.setVisibility(View.GONE);
        edtSearch.setVisibility(View.VISIBLE);
        fab.setVisibility(View.VISIBLE);

        AppUtils.setEditTextDrawable(edtSearch, R.drawable.ic_search_black_24dp, getActivity());

        if (getArguments() != null) {
            // A missing key gives getInt's default of 0, which is then sent as ClassId.
            classId = getArguments().getInt("MisaTo.intent.extra.CLASS_ID");
        }

        mRecyclerView.setHasFixedSize(true);
        // One listener serves every clickable view in a row; the branches fill destClass and
        // extras, and a single launch at the end starts the screen. Branches that start their own
        // activity leave destClass null.
        studentAdapter = new AllStudentAdapterNew(new AllStudentAdapterNew.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final Student student, int pos) {
                // Stored before branching because the call paths read it later, possibly after a
                // permission round trip.
                selectedStudent = student;

                Class<?> destClass = null;
                Bundle extras = null;
                boolean isEasyFee;

                switch (view.getId()) {
                    case R.id.btn_homework:

                        extras = new Bundle();

                        destClass = FragmentHolderActivity.class;
                        extras.putString("MisaTo.intent.extra.frag_tag", PreviousWorkFragment.TAG);
                        extras.putInt("MisaTo.intent.extra.STUDENT_ID", student.getStudentId());
                        extras.putString("MisaTo.intent.extra.name", student.getName());
                        extras.putString("extra_activity_from", "Admin Student List");
                        break;
                    case R.id.btn_attandance:
                        extras = new Bundle();
                        destClass = FragmentHolderActivity.class;
                        extras.putString("MisaTo.intent.extra.frag_tag", "AttendanceReport");
                        extras.putInt("MisaTo.intent.extra.STUDENT_ID", student.getStudentId());
                        extras.putString("MisaTo.intent.extra.name", student.getName());
                        extras.putString("extra_activity_from", "Admin Student List");
                        break;
                    case R.id.btn_notice:
                        extras = new Bundle();
                        destClass = FragmentHolderActivity.class;
                        extras.putString("MisaTo.intent.extra.frag_tag", "PreviousNoticeFragment");
                        extras.putString("MisaTo.intent.extra.PARENT_ID", student.getParentId());
                        extras.putString("MisaTo.intent.extra.name", student.getName());
                        break;
                    case R.id.btn_dot:
                        // pos is the option picked from the student's overflow menu
                        switch (pos) {
                            case 1:
                                extras = new Bundle();
                                destClass = PerformanceActivity.class;
                                extras.putInt("MisaTo.intent.extra.STUDENT_ID", student.getStudentId());
                                extras.putInt("MisaTo.intent.extra.CLASS_ID", classId);
                                extras.putString("extra_activity_from", "ParentPerformance");
                                extras.putString("MisaTo.intent.extra.CLASS_NAME", student.getName());
                                break;

                            case 2:
                                extras = new Bundle();
                                destClass = GalleryActivity.class;
                                extras.putString("extra_activity_from", "GalleryAdmin");
                                extras.putInt("MisaTo.intent.extra.ID", student.getStudentId());
                                extras.putString("extra_entity_for", "Student");
                                extras.putString("MisaTo.intent.extra.name", student.getName());
                                break;

                            case 3:
                                extras = new Bundle();
                                destClass = FragmentHolderActivity.class;
                                extras.putString("MisaTo.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
                                // Unlike the other screens, this one gets the student id as a
                                // String.
                                extras.putString("MisaTo.intent.extra.STUDENT_ID", String.valueOf(student.getStudentId()));
                                extras.putString("MisaTo.intent.extra.CALL_FROM", "Dashboard");
                                break;

                            case 4:
                                // With the leave module off, a toast is shown and the method
                                // returns before any launch.
                                if (PrefUtils.isLeaveModuleEnabled(getContext())) {
                                    extras = new Bundle();
                                    destClass = LeaveApplicationsActivity.class;
                                    extras.putInt("MisaTo.intent.extra.STUDENT_ID", student.getStudentId());
                                    extras.putString("MisaTo.intent.extra.CALL_FROM", "StudentLeaves");
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.this_feature_not_available), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                break;

                            case 5:
                                extras = new Bundle();

                                // The stored IsEasyFee setting picks which of the two fee screens
                                // opens; both get the admission code.
                                isEasyFee = new DbConnectionHelper().getBooleanSetting(context, "IsEasyFee");
                                if (isEasyFee)
                                    destClass = AdminEasyFeeDetailsActivity.class;
                                else
                                    destClass = FeeDetailsActivity.class;
                                extras.putString("MisaTo.intent.extra.Student Admission Code", student.getAdmissionCode());
                                break;

                            case 6:
                                // If the permission is missing, the rationale snackbar or the
                                // request runs and the call is placed later from
                                // onRequestPermissionsResult; only when already granted is it
                                // placed here.
                                if (!PermissionUtils.hasPermissions(getActivity(), PermissionUtils.CALL_PERMISSIONS)) {
                                    if (PermissionUtils.shouldShowRationale(getActivity(), PermissionUtils.CALL_PERMISSIONS)) {
                                        // Stays up until the user taps OK, which then asks for the
                                        // permission.
                                        Snackbar.make(mTxtEmpty, R.string.permission_email_rationale, Snackbar.LENGTH_INDEFINITE)
                                                .setAction(android.R.string.ok, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        requestCallPermission();
                                                    }
                                                })
                                                .show();
                                    } else {
                                        requestCallPermission();
                                    }
                                } else {
                                    AppUtils.callPhone(getActivity(), selectedStudent.getPhone());
                                }
                                break;

                            case 7:
                                // Launched directly, so destClass stays null and the launch at the
                                // end is skipped.
                                startActivity(new Intent(getActivity(), OutpassActivity.class)
                                        .putExtra("MisaTo.intent.extra.STUDENT_ID", String.valueOf(student.getStudentId()))
                                        .putExtra("MisaTo.intent.extra.CALL_FROM", "Student"));
                                break;
                        }
                        break;

                    case R.id.imgPhone:
                        // Same permission flow as overflow option 6.
                        if (!PermissionUtils.hasPermissions(getActivity(), PermissionUtils.CALL_PERMISSIONS)) {
                            if (PermissionUtils.shouldShowRationale(getActivity(), PermissionUtils.CALL_PERMISSIONS)) {
                                Snackbar.make(mTxtEmpty, R.string.permission_email_rationale,
                                        Snackbar.LENGTH_INDEFINITE)
                                        .setAction(android.R.string.ok, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                requestCallPermission();
                                            }
                                        })
                                        .show();

                            } else {
                                requestCallPermission();
                            }
                        } else {
                            AppUtils.callPhone(getActivity(), selectedStudent.getPhone());
                        }

                        break;

                    default:
                        // Any other view, such as the row itself, opens the profile for a result;
                        // request code 200 makes onActivityResult reload the list when it returns
                        // RESULT_OK.
                        startActivityForResult(new Intent(getActivity(), ProfileActivityNew.class)
                                .putExtra("MisaTo.intent.extra.STUDENT_ID", student.getStudentId())
                                .putExtra("MisaTo.intent.extra.CLASS_ID", classId)
                                .putExtra("MisaTo.intent.extra.diary_item", student), 200);
                        break;
                }

                // Null for the branches that already launched their own screen or asked for a
                // permission.
                if (destClass != null) {
                    Intent intent = new Intent(context, destClass);
                    if (extras != null)
                        intent.putExtras(extras);
                    startActivity(intent);
                }


            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(studentAdapter);

        loadingDialog = new LoadingDialog(context, "Please wait...");

        // A list passed in the arguments is shown as given, with no network request and no info
        // action.
        if (getArguments() != null && getArguments().containsKey("MisaTo.intent.extra.diary_item")) {
            showInfoMenu = false;
            students = getArguments().getParcelableArrayList("MisaTo.intent.extra.diary_item");
            if (students.size() > 0) {
                studentAdapter.addItems(students);
                studentAdapter.notifyDataSetChanged();
            } else
                mTxtEmpty.setVisibility(View.VISIBLE);

            // Rebuilds the menu so onCreateOptionsMenu sees showInfoMenu as false.
            getActivity().invalidateOptionsMenu();
        } else loadStudents();

        // The keyboard's search key runs the same name filter as typing, using the current text;
        // other editor actions are left to the system.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ArrayList<Student> filteredList = new ArrayList<>();
                    // With no students loaded, nothing is filtered and the adapter is left as it
                    // is.
                    if (students != null && students.size() > 0) {
                        for (int i = 0; i < students.size(); i++) {
                            // Case-insensitive substring match, so "an" matches both "Anita" and
                            // "Dhanush".
                            if (students.get(i).getName().toLowerCase().contains(edtSearch.getText().toString().toLowerCase())) {
                                filteredList.add(students.get(i));
                            }
                        }

                        studentAdapter.clearItems();
                        if (filteredList.size() > 0) {
                            studentAdapter.addItems(filteredList);
                            mTxtEmpty.setVisibility(View.GONE);
                        } else {
                            mTxtEmpty.setVisibility(View.VISIBLE);
                        }
                    }

                    return true;
                }

                return false;
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filters on every keystroke; an empty box puts the full list back and hides the
                // empty text.
                if (charSequence.length() > 0) {
                    ArrayList<Student> filteredList = new ArrayList<>();
                    if (students != null && students.size() > 0) {
                        for (int j = 0; j < students.size(); j++) {
                            if (students.get(j).getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                filteredList.add(students.get(j));
                            }
                        }

                        studentAdapter.clearItems();
                        if (filteredList.size() > 0) {
                            studentAdapter.addItems(filteredList);
                            mTxtEmpty.setVisibility(View.GONE);
                        } else {
                            mTxtEmpty.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    studentAdapter.clearItems();
                    studentAdapter.addItems(students);
                    mTxtEmpty.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes an open loading dialog when the fragment leaves the screen, so it does not
        // outlive a pending request.
        if (loadingDialog != null)
            loadingDialog.dismissDialog(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // From here on the callbacks in loadStudents see null and return without touching the
        // views.
        context = null;
    }
}
