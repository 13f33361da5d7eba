/*
 * Lets the user search students by name against a remote service and act on each result in a list.
 * Typing in the search field toggles a clear icon. A search runs on an IME search action, on a
 * name passed in the launching intent, or on a successful return from the profile screen.
 * performSearch clears the adapter, posts the query with values from PrefUtils, and fills the
 * adapter from the Students array of a Success reply. Row actions chosen in the adapter callback
 * open other screens with extras or place a phone call. selectedStudent carries the tapped student
 * from that callback to the permission result, and request codes 4 and 200 tie each request to its
 * result handler.
 */
package com.misato.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.misato.Fragment.PreviousWarningCardFragment;
import com.misato.Fragment.PreviousWorkFragment;
import com.misato.R;
import com.misato.adapter.BooleanTypeAdapter;
import com.misato.adapter.SearchStudentAdapter;
import com.misato.api.ApiClient;
import com.misato.db.DbConnectionHelper;
import com.misato.model.Student;
import com.misato.utils.AppUtils;
import com.misato.utils.LoadingDialog;
import com.misato.utils.PermissionUtils;
import com.misato.utils.PrefUtils;
import common.network.NetworkChecker;
import common.base.activity.BaseActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchStudentActivity extends BaseActivity {

    /**
     * Query field; its text is sent as Searchstring, and it is prefilled from the intent extra on
     * launch.
     */
    @BindView(R.id.edtSearch)
     EditText edtSearch;
    /**
     * Clear icon, visible only while the search field has text (see the TextWatcher in onCreate).
     */
    @BindView(R.id.imageView)
    ImageView imgCross;
    /**
     * Shown when a successful search returns an empty Students array, and hidden again when rows
     * arrive.
     */
    @BindView(R.id.relative_no_record)
     RelativeLayout mLayoutNoRecord;
    @BindView(R.id.recyclerSearchStudent)
     RecyclerView mRecyclerView;

    /**
     * Created in onCreate before any search can run; shown when a request starts and dismissed in
     * each response and failure branch.
     */
    private LoadingDialog loadingDialog;
    /**
     * Built in setupRecyclerView; performSearch calls clear() on it, so it must exist before the
     * first search.
     */
    private SearchStudentAdapter adapter;

    /**
     * Student from the latest row action; onRequestPermissionsResult reads it later to place the
     * call once permission is granted.
     */
    private Student selectedStudent;

    @SuppressLint("NewApi")
    private void requestCallPermission() {
        // Request code 4 is the one onRequestPermissionsResult checks; any other code goes to the
        // superclass.
        requestPermissions(PermissionUtils.CALL_PERMISSIONS, 4);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_student;
    }

    /**
     * Dials directly with ACTION_CALL, so the call permission must already be granted, and callers
     * check it first. The stored number is cleaned: colons are removed, it is trimmed, and only
     * the part before the first comma is kept, e.g. "12:34,56" becomes "1234,56" and then "1234".
     */
    @SuppressLint("MissingPermission")
    public void callStudent(Student student ) {
        Intent intent = new Intent(Intent.ACTION_CALL );

        String mobile = student.getContactNumber().replace(":", "").trim() ;

         if (mobile.contains(",")) {
             mobile = mobile.split(",")[0];
         }

         intent.setData(Uri.parse("tel:"+ mobile));
         startActivity(intent);

     }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 200 is used when the profile screen is opened from the list; a RESULT_OK return
        // reruns the current search to reload the list.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
               performSearch();

            }
        }
    }


    /**
     * Both views are bound, but only the clear icon has a case, so clicks on the search field do
     * nothing. Clearing the text fires afterTextChanged, which hides the icon again.
     */
    @OnClick({ R.id.edtSearch, R.id.imageView})
    public void onClick(final View view) {
        switch (view.getId()) {

            case R.id.imageView:
                edtSearch.setText("");
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the views are used below; it fills the @BindView fields and wires
        // onClick.
        ButterKnife.bind(this);

        loadingDialog = new LoadingDialog(this, "Please wait...");


        // Toolbar setup only happens when the base layout provides one; the up arrow uses a custom
        // drawable.
        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
            getSupportActionBar().setTitle("Student Search");
        }

        AppUtils.setStartDrawable(edtSearch, R.drawable.ic_search_black_24dp, this);
        // A TextView keeps a single editor action listener, so this one, which searches on
        // IME_ACTION_GO and consumes every action, is replaced by the one set after the intent
        // check.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                if (i == EditorInfo.IME_ACTION_GO) {
                    performSearch();
                }

                return true;
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the clear icon in step with the text, including when the text is set from
                // code.
                if (editable.length() > 0) {
                    imgCross.setVisibility(View.VISIBLE);
                } else {
                    imgCross.setVisibility(View.GONE);
                }
            }
        });

        // Must come before the intent check below, because performSearch clears the adapter
        // created here.
        setupRecyclerView();

        // When launched with a name extra, the field is prefilled and the search runs at once.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("MisaTo.intent.extra.name")) {

                edtSearch.setText(getIntent().getExtras().getString("MisaTo.intent.extra.name"));
                performSearch();
            }
        }

        // From here on only IME_ACTION_SEARCH starts a search; other actions return false, so the
        // default editor handling still applies.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int i, KeyEvent keyEvent) {

                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }

                return false;
            }
        });

        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Validates before any network work: an empty query or no connection only shows a toast.
     * Otherwise the dialog is shown and the old results are cleared before the request, so the
     * list stays empty if the call fails.
     */
    private void performSearch() {

        hideKeyboard();

        if (TextUtils.isEmpty(edtSearch.getText().toString())) {
            Toast.makeText(this, "Please enter name to search.", Toast.LENGTH_SHORT).show();
        } else if (!NetworkChecker.isConnected(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        } else {
            loadingDialog.show();
            adapter.clear();

            // Request body holds the database connection key and coordinator flag from
            // preferences, the raw query text, and a teacher id.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("DbCon", PrefUtils.getDbCon(this));
            jsonObject.addProperty("IsCord", PrefUtils.isCoordinator(this));
            jsonObject.addProperty("Searchstring", edtSearch.getText().toString());
            // Only user type 3 sends its own user id, parsed as an int; every other type sends -1.
            // For example, type 3 with stored id "57" sends 57, while type 1 sends -1.
            jsonObject.addProperty("TeacherId",  PrefUtils.getUserType(this) == 3 ? Integer.parseInt(PrefUtils.getUserId(this)) : -1);
            Call<JsonObject> call = ApiClient.getInstance(this).getApiService().searchStudent(AppUtils.getAuthHeader(this), jsonObject);
            // On Android, Retrofit runs these callbacks on the main thread, so views and toasts
            // are updated directly.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.isSuccessful()) {
                        Toast toast;
                        if (response.body() != null) {
                            // A Status of OK only closes the dialog and returns early, skipping
                            // the shared dismiss below; the list stays as it was cleared.
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                                if (loadingDialog != null && loadingDialog.isShowing())
                                    loadingDialog.dismiss();
                                return;
                            } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                // A JSON null Students value reports no record, just as an empty
                                // array does, but without showing the no-record layout.
                                if (!response.body().get("Students").isJsonNull()) {
                                    JsonArray jsonArrayStudents = response.body().getAsJsonArray("Students");
                                    ArrayList<Student> students = new ArrayList<>();

                                    if (jsonArrayStudents.size() > 0) {

                                        // The parser is built only when there are rows. It reads
                                        // only the @Expose fields of Student and sends primitive
                                        // boolean fields through BooleanTypeAdapter.
                                        GsonBuilder gsonBuilder = new GsonBuilder();
                                        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                                        gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                                        Gson gson = gsonBuilder.create();

                                        for (int i = 0; i < jsonArrayStudents.size(); i++) {
                                            Student student = gson.fromJson(jsonArrayStudents.get(i).getAsJsonObject(), Student.class);

                                            students.add(student);
                                        }

                                        // Adds the rows and refreshes the whole list, which was
                                        // emptied when the search started.
                                        adapter.addAll(students);
                                        adapter.notifyDataSetChanged();

                                        mLayoutNoRecord.setVisibility(View.GONE);

                                    } else {
                                        mLayoutNoRecord.setVisibility(View.VISIBLE);
                                        toast = Toast.makeText(SearchStudentActivity.this, "No record found.", Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                } else {
                                    toast = Toast.makeText(SearchStudentActivity.this, "No record found.", Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            } else {
                                // Any other Status shows the server's Message text.
                                toast = Toast.makeText(SearchStudentActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        } else {
                            // A successful HTTP response with no body shows the HTTP status
                            // message.
                            toast = Toast.makeText(SearchStudentActivity.this, response.message(), Toast.LENGTH_SHORT);
                            toast.show();
                        }

                        // Every branch above reaches this shared dismiss except the early OK
                        // return.
                        if (loadingDialog != null)
                            loadingDialog.dismissDialog(SearchStudentActivity.this);
                    } else {
                        // Non-2xx response: the dialog closes and the HTTP status message is
                        // shown.
                        if (loadingDialog != null)
                            loadingDialog.dismissDialog(SearchStudentActivity.this);
                        Toast.makeText(SearchStudentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // The request could not complete or its reply could not be read; the dialog
                    // closes and a generic not-responding message is shown.
                    if (loadingDialog != null)
                        loadingDialog.dismissDialog(SearchStudentActivity.this);
                    Toast.makeText(SearchStudentActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Creates the adapter with one listener that dispatches on the id of the tapped view. Each
     * branch fills intent and bundle, and the shared block at the end starts the intent. The call
     * branches leave both null, so nothing is launched for them.
     */
    private void setupRecyclerView ()  {
        mRecyclerView.setHasFixedSize(true);

        adapter = new SearchStudentAdapter(new SearchStudentAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(View view, Student student, int position) {

                // Stored before the switch so that a permission result arriving later still knows
                // whose number to call.
                selectedStudent = student;

                Intent intent = null;
                Bundle bundle = null;

                switch (view.getId()) {
                    case R.id.btn_dot: {

                        // For the menu button, position picks the menu entry (1 to 6, per the
                        // inline labels) rather than a list row; any other value does nothing.
                        switch (position) {
                            case 1: //Performance
                                bundle = new Bundle();
                                intent = new Intent(SearchStudentActivity.this, PerformanceActivity.class );
                                bundle.putInt("MisaTo.intent.extra.STUDENT_ID", student.getStudentId() );
                                bundle.putInt("MisaTo.intent.extra.CLASS_ID", student.getClassId() );
                                bundle.putString("extra_activity_from", "ParentPerformance");
                                // The student's name is passed under the CLASS_NAME key.
                                bundle.putString("MisaTo.intent.extra.CLASS_NAME", student.getName() );
                                break;
                            case 2: //Gallery
                                bundle = new Bundle();
                                intent = new Intent(SearchStudentActivity.this, GalleryActivity.class );
                                bundle.putString("extra_activity_from", "GalleryAdmin" );
                                bundle.putInt("MisaTo.intent.extra.ID", student.getStudentId() );
                                bundle.putString("extra_entity_for", "Student" );
                                bundle.putString("MisaTo.intent.extra.name", student.getName() );
                                break;
                            case 3: //Warning card
                                bundle = new Bundle();
                                intent = new Intent(SearchStudentActivity.this, FragmentHolderActivity.class );
                                bundle.putString("MisaTo.intent.extra.frag_tag", PreviousWarningCardFragment.TAG );
                                // The warning card screen gets the student id as a String here,
                                // unlike the int used by the other branches.
                                bundle.putString("MisaTo.intent.extra.STUDENT_ID", String.valueOf(student.getStudentId()) );
                                bundle.putString("MisaTo.intent.extra.CALL_FROM", "Dashboard" );
                                break;
                            case 4: //Leaves
                                bundle = new Bundle();
                                intent = new Intent(SearchStudentActivity.this, LeaveApplicationsActivity.class );
                                bundle.putInt("MisaTo.intent.extra.STUDENT_ID", student.getStudentId() );
                                bundle.putString("MisaTo.intent.extra.CALL_FROM", "StudentLeaves" );
                                break;
                            case 5: //Fees
                                bundle = new Bundle();

                                // The IsEasyFee flag read through DbConnectionHelper picks one of
                                // the two fee screens; both receive only the admission code.
                                DbConnectionHelper helper = new DbConnectionHelper();
                                if (helper.getBoolean(SearchStudentActivity.this, "IsEasyFee" )) {
                                    intent = new Intent(SearchStudentActivity.this, AdminEasyFeeDetailsActivity.class );
                                } else {
                                    intent = new Intent(SearchStudentActivity.this, FeeDetailsActivity.class );
                                }
                                bundle.putString("MisaTo.intent.extra.Student Admission Code", student.getAdmissionCode() );
                                break;
                            case 6: { //Call

                                // If permission is granted, callStudent dials now. If the system
                                // wants a rationale, an indefinite snackbar explains first and its
                                // OK makes the request. Otherwise the request is made directly,
                                // and the result arrives in onRequestPermissionsResult with code
                                // 4.
                                if (PermissionUtils.hasPermissions(SearchStudentActivity.this, PermissionUtils.CALL_PERMISSIONS)) {
                                    callStudent(selectedStudent);
                                } else if (PermissionUtils.shouldShowRationale(SearchStudentActivity.this, PermissionUtils.CALL_PERMISSIONS)) {
                                    Snackbar.make(mRecyclerView, R.string.permission_email_rationale,
                                            Snackbar.LENGTH_INDEFINITE)
                                            .setAction(android.R.string.ok, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Request the permission
                                                    requestCallPermission();
                                                }
                                            })
                                            .show();
                                } else {
                                    requestCallPermission();
                                }
                            }
                            break;

                            default:
                                break;
                        }
                    }
                    break;

                    case R.id.btn_attandance: //Attendance
                        bundle = new Bundle();
                        intent = new Intent(SearchStudentActivity.this, FragmentHolderActivity.class );
                        bundle.putString("MisaTo.intent.extra.frag_tag", "AttendanceReport" );
                        bundle.putInt("MisaTo.intent.extra.STUDENT_ID", student.getStudentId() );
                        bundle.putString("MisaTo.intent.extra.name", student.getName() );
                        bundle.putString("extra_activity_from", "Admin Student List" );
                        break;

                    case R.id.txt_contactNumber: {

                        // Same permission steps as menu entry 6, but a granted call goes through
                        // AppUtils.makeCall with the stored number as is, not through callStudent.
                        if (PermissionUtils.hasPermissions(SearchStudentActivity.this, PermissionUtils.CALL_PERMISSIONS)) {
                            AppUtils.makeCall(SearchStudentActivity.this, selectedStudent.getContactNumber());
                        }
                         else if (PermissionUtils.shouldShowRationale(SearchStudentActivity.this, PermissionUtils.CALL_PERMISSIONS)) {
                            Snackbar.make(mRecyclerView, R.string.permission_email_rationale,
                                    Snackbar.LENGTH_INDEFINITE)
                                    .setAction(android.R.string.ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Request the permission
                                            requestCallPermission();
                                        }
                                    })
                                    .show();
                        } else {
                            requestCallPermission();
                        }
                    }
                    break;

                    case R.id.btn_notice: //Notice
                        bundle = new Bundle();
                        intent = new Intent(SearchStudentActivity.this, FragmentHolderActivity.class );
                        bundle.putString("MisaTo.intent.extra.frag_tag", "PreviousNoticeFragment" );
                        // Notices are looked up by the parent id, which is passed as a String.
                        bundle.putString("MisaTo.intent.extra.PARENT_ID", String.valueOf(student.getParentId()) );
                        bundle.putString("MisaTo.intent.extra.name", student.getName() );
                        break;
                    case R.id.btn_homework: //Homework
                        bundle = new Bundle();
                        intent = new Intent(SearchStudentActivity.this, FragmentHolderActivity.class );
                        bundle.putString("MisaTo.intent.extra.frag_tag", PreviousWorkFragment.TAG );
                        bundle.putString("MisaTo.intent.extra.name", student.getName() );
                        bundle.putInt("MisaTo.intent.extra.STUDENT_ID", student.getStudentId() );
                        bundle.putString("extra_activity_from", "Admin Student List" );
                        break;

                    default:
                        // Any other view id, such as the row itself, opens the profile with the
                        // Student object as an extra, under code 200 so onActivityResult can rerun
                        // the search.
                        startActivityForResult(new Intent(SearchStudentActivity.this, ProfileActivityNew.class)
                                        .putExtra("MisaTo.intent.extra.STUDENT_ID", student.getStudentId())
                                        .putExtra("MisaTo.intent.extra.diary_item", student),
                                200);
                        break;
                }

                // Extras are attached only when a bundle was built; the call branches set neither
                // value, so they start nothing here.
                if (intent != null) {
                    if (bundle != null) {
                        intent.putExtras(bundle);
                    }
                    startActivity(intent);
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 4 is handled here, matching requestCallPermission.
        if (requestCode == 4) {

            Snackbar snackbar;

            if (PermissionUtils.verifyPermissions(grantResults)) {
                // Permission granted, place the call once the snackbar is shown.
                snackbar = Snackbar.make(mRecyclerView, "Permission granted.", Snackbar.LENGTH_SHORT);
                // The call waits for onShown, so it is placed as the confirmation appears. It uses
                // selectedStudent from the last row action and passes the raw stored number to
                // AppUtils.makeCall.
                snackbar.setCallback(new Snackbar.Callback() {
                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);

                        AppUtils.makeCall(SearchStudentActivity.this, selectedStudent.getContactNumber());
                    }
                });

            } else {
                // Permission request was denied.
                snackbar = Snackbar.make(mRecyclerView, "Permissions not granted. ", Snackbar.LENGTH_LONG);
                // On denial only a long snackbar is shown; the dismiss callback adds nothing
                // beyond the superclass.
                snackbar.setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                    }
                });
            }

            snackbar.show();
        } else {

            // Other request codes keep the base class behaviour.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
