/*
 * Shows a three-column grid of classes and opens a different screen when one is tapped. Both
 * choices depend on the extra_activity_from string the activity was started with. On create it
 * binds views, builds the adapter and loading dialog, then loads either the teacher's classes or
 * the general class list from the server. Each successful response rebuilds the class list and the
 * category list used by the filter. The floating button opens a category filter dialog, and
 * picking a category clears the grid and repeats the same load with the new category id. The
 * tapped class's id and display name go to the next screen as intent extras.
 */
package com.misato.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.misato.Fragment.NewNoticeFragment;
import com.misato.R;
import com.misato.adapter.BooleanTypeAdapter;
import com.misato.adapter.ClassListAdapter;
import com.misato.dialog.ClassFilterDialog;
import com.misato.model.ClassCategory;
import com.misato.model.ClassInfo;
import com.misato.api.ApiClient;
import com.misato.utils.AppUtils;
import com.misato.utils.LoadingDialog;
import com.misato.utils.PrefUtils;

import common.base.activity.BaseActivity;
import common.network.NetworkChecker;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClassListActivity extends BaseActivity {

    /**
     * Read from the "extra_activity_from" extra in onCreate. It picks which request loads the list
     * and which screen a tapped class opens. Matching ignores case, so "TEACHER" behaves like
     * "teacher".
     */
    String activityFrom;
    /**
     * -1 stands for the "All" entry that each successful load puts first in categories. It is sent
     * as CategoryId in both requests and changed only by the filter dialog.
     */
    private int categoryId = -1;
    /**
     * Replaced by a new list on every successful response, never appended to.
     */
    private ArrayList<ClassInfo> classes;
    /**
     * Null until the first successful load. After that it always starts with ClassCategory(-1,
     * "All"), followed by the server's categories in response order.
     */
    private ArrayList<ClassCategory> categories;
    /**
     * Created in onCreate before the first load, because both load methods call show() on it.
     * Every callback path and onDestroy ask it to close.
     */
    private LoadingDialog progressDialog;

    @BindView(R.id.toolbar)
    Toolbar mActionBarToolbar;
    /**
     * Made visible when a successful response carries an empty class array, and hidden when it
     * carries classes.
     */
    @BindView(android.R.id.empty)
    TextView mTxtEmpty;
    @BindView(R.id.headerbar)
    LinearLayout mLayout;
    @BindView(R.id.recyclerPreviousWork)
    RecyclerView mRecyclerView;

    /**
     * Built in setupRecyclerView. onCreate calls that before either load, because the callbacks
     * and the filter listener use the adapter.
     */
    private ClassListAdapter adapter;

    /**
     * Opens the category filter dialog through OnClick.
     */
    @BindView(R.id.fab)
    FloatingActionButton fab;

    /**
     * Creates the adapter with a tap handler, then attaches it to a fixed-size recycler view using
     * a vertical grid. The tap handler picks the destination screen and fills a bundle from the
     * tapped ClassInfo.
     */
    private void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        adapter = new ClassListAdapter(new ClassListAdapter.OnClassItemClickListener() {
            @Override
            public void onItemClick(View view, ClassInfo classInfo, int position) {
                Bundle bundle = new Bundle();
                Intent intent;
                // The screen that opened this list decides where a picked class leads
                if (activityFrom.equalsIgnoreCase("TestAdmin")) {
                    bundle.putInt("MisaTo.intent.extra.CLASS_ID", classInfo.getClassId());
                    // The display name joins class and section with a hyphen: class "7" with
                    // section "B" gives "7-B". A null or empty section gives just "7".
                    bundle.putString("MisaTo.intent.extra.CLASS_NAME", !TextUtils.isEmpty(classInfo.getSection()) ? classInfo.getClassName() + "-" + classInfo.getSection() : classInfo.getClassName());
                    bundle.putString("extra_activity_from", "TestAdmin");
                    intent = new Intent(ClassListActivity.this, ParentPerformanceActivity.class);

                } else if (activityFrom.equalsIgnoreCase("teacher")) {
                    bundle.putInt("MisaTo.intent.extra.CLASS_ID", classInfo.getClassId());
                    bundle.putBoolean("MisaTo.intent.extra.DATE", true);
                    bundle.putString("MisaTo.intent.extra.frag_tag", NewNoticeFragment.FRAGMENT_TAG);
                    bundle.putString("MisaTo.intent.extra.CLASS_NAME", !TextUtils.isEmpty(classInfo.getSection()) ? classInfo.getClassName() + "-" + classInfo.getSection() : classInfo.getClassName());
                    bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", classInfo.getTeacherClassId());
                    intent = new Intent(ClassListActivity.this, FragmentHolderActivity.class);

                } else if (activityFrom.equalsIgnoreCase("fromAdminForDownload")) {
                    bundle.putInt("MisaTo.intent.extra.CLASS_ID", classInfo.getClassId());
                    bundle.putString("MisaTo.intent.extra.CLASS_NAME", !TextUtils.isEmpty(classInfo.getSection()) ? classInfo.getClassName() + "-" + classInfo.getSection() : classInfo.getClassName());
                    intent = new Intent(ClassListActivity.this, DownloadsActivity.class);

                } else if (activityFrom.equalsIgnoreCase("teacherDiary")) {
                    bundle.putInt("MisaTo.intent.extra.CLASS_ID", classInfo.getClassId());
                    bundle.putString("MisaTo.intent.extra.CLASS_NAME", classInfo.getClassName());
                    bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", classInfo.getTeacherClassId());
                    intent = new Intent(ClassListActivity.this, DiaryActivity.class);

                } else if (activityFrom.equalsIgnoreCase("teacherDownload")) {
                    bundle.putInt("MisaTo.intent.extra.CLASS_ID", classInfo.getClassId());
                    bundle.putString("MisaTo.intent.extra.CLASS_NAME", classInfo.getClassName());
                    intent = new Intent(ClassListActivity.this, DownloadsActivity.class);

                } else if (activityFrom.equalsIgnoreCase("teacherPerformance")) {
                    bundle.putInt("MisaTo.intent.extra.CLASS_ID", classInfo.getClassId());
                    bundle.putString("MisaTo.intent.extra.CLASS_NAME", !TextUtils.isEmpty(classInfo.getSection()) ? classInfo.getClassName() + "-" + classInfo.getSection() : classInfo.getClassName());
                    bundle.putString("extra_activity_from", "teacherPerformance");
                    intent = new Intent(ClassListActivity.this, ParentPerformanceActivity.class);

                } else if (activityFrom.equalsIgnoreCase("Study Videos")) {
                    bundle.putInt("MisaTo.intent.extra.CLASS_ID", classInfo.getClassId());
                    bundle.putString("MisaTo.intent.extra.CLASS_NAME", !TextUtils.isEmpty(classInfo.getSection()) ? classInfo.getClassName() + "-" + classInfo.getSection() : classInfo.getClassName());
                    bundle.putString("extra_activity_from", "Videos");
                    intent = new Intent(ClassListActivity.this, VideoSubjectActivity.class);

                } else if (activityFrom.equalsIgnoreCase("Study Links")) {

                    bundle.putInt("MisaTo.intent.extra.CLASS_ID", classInfo.getClassId());
                    bundle.putString("MisaTo.intent.extra.CLASS_NAME", !TextUtils.isEmpty(classInfo.getSection()) ? classInfo.getClassName() + "-" + classInfo.getSection() : classInfo.getClassName());
                    bundle.putString("extra_activity_from", "Links");
                    intent = new Intent(ClassListActivity.this, VideoSubjectActivity.class);


                } else if (activityFrom.equalsIgnoreCase("AdminLinks")) {
                    bundle.putInt("MisaTo.intent.extra.CLASS_ID", classInfo.getClassId());
                    bundle.putString("MisaTo.intent.extra.CLASS_NAME", !TextUtils.isEmpty(classInfo.getSection()) ? classInfo.getClassName() + "-" + classInfo.getSection() : classInfo.getClassName());
                    bundle.putString("extra_activity_from", "Links");
                    intent = new Intent(ClassListActivity.this, VideoSubjectActivity.class);


                } else if (activityFrom.equalsIgnoreCase("AdminVideos")) {

                    bundle.putInt("MisaTo.intent.extra.CLASS_ID", classInfo.getClassId());
                    bundle.putString("MisaTo.intent.extra.CLASS_NAME", !TextUtils.isEmpty(classInfo.getSection()) ? classInfo.getClassName() + "-" + classInfo.getSection() : classInfo.getClassName());
                    bundle.putString("extra_activity_from", "Videos");
                    intent = new Intent(ClassListActivity.this, VideoSubjectActivity.class);


                } else if (activityFrom.equalsIgnoreCase("Online Schedule")) {
                    bundle.putInt("MisaTo.intent.extra.CLASS_ID", classInfo.getClassId());
                    bundle.putString("MisaTo.intent.extra.CLASS_NAME", !TextUtils.isEmpty(classInfo.getSection()) ? classInfo.getClassName() + "-" + classInfo.getSection() : classInfo.getClassName());
                    bundle.putString("extra_activity_from", "Online Schedule");
                    intent = new Intent(ClassListActivity.this, VideoSubjectActivity.class);

                } else {
                    bundle.putInt("MisaTo.intent.extra.CLASS_ID", classInfo.getClassId());
                    bundle.putString("MisaTo.intent.extra.CLASS_NAME", !TextUtils.isEmpty(classInfo.getSection()) ? classInfo.getClassName() + "-" + classInfo.getSection() : classInfo.getClassName());
                    intent = new Intent(ClassListActivity.this, AllTeacherTimeTableActivity.class);

                }
                // putExtras copies the bundle's entries into the intent before the next screen
                // starts.
                startActivity(intent.putExtras(bundle));
            }
        });
        // Three columns per row, so 7 classes fill rows of 3, 3 and 1.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Opens the category filter dialog. After a selection it reloads the list with the chosen
     * category.
     */
    @OnClick(R.id.fab)
    public void OnClick(View v) {
        if (v.getId() == R.id.fab) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Before the first successful load there are no categories yet. An empty list lets the
            // dialog open anyway.
            if (categories == null)
                categories = new ArrayList<>();
            // The current categoryId is passed so the dialog knows the present choice. The
            // listener receives the new id.
            ClassFilterDialog classFilterDialog = new ClassFilterDialog(this, categories, categoryId, "Student", new ClassFilterDialog.OnCategorySelectedListener() {
                @Override
                public void onCategorySelected(int selectedCategoryId) {
                    categoryId = selectedCategoryId;
                    // The grid is emptied before the new request starts. If the reload fails, the
                    // grid stays empty.
                    adapter.clearItems();

                    // This teacher-side set must match the one in onCreate, or a filter change
                    // would switch to the other request type.
                    if (activityFrom.equalsIgnoreCase("teacher") || activityFrom.equalsIgnoreCase("teacherDownload")
                            || activityFrom.equalsIgnoreCase("teacherDiary") || activityFrom.equalsIgnoreCase("teacherPerformance")
                            || activityFrom.equalsIgnoreCase("Study Videos")|| activityFrom.equalsIgnoreCase("Study Links") ||
                            activityFrom.equalsIgnoreCase("Online Schedule")) {
                        loadTeacherClasses();
                    } else loadStudentClasses();
                }
            });
            classFilterDialog.show(fragmentManager, "");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_class_list;
    }

    /**
     * Sends the database key, a user id and the category id to the class-list endpoint. It then
     * fills the grid and categories from the "Classes" and "Categories" arrays.
     */
    protected void loadStudentClasses() {
        // With no connection it shows a toast and returns before the dialog appears, so nothing
        // needs dismissing.
        if (!NetworkChecker.isConnected(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("DbCon", PrefUtils.getDbCon(this));
            // Only user type 3 with a stored id sends its own id. Every other case sends -1.
            if (PrefUtils.getUserType(this) == 3 && PrefUtils.hasUserId(this))
                jsonObject.addProperty("Id", PrefUtils.getUserId(this));
            else
                jsonObject.addProperty("Id", -1);

            jsonObject.addProperty("CategoryId", categoryId);

            // Shown before enqueue. Each of the four outcomes below asks it to close again.
            progressDialog.show();
            Call<JsonObject> call = ApiClient.getInstance(this).getApiService().getClassList(AppUtils.getToken(ClassListActivity.this), jsonObject);
            // enqueue returns at once and the callback runs later, which Retrofit on Android
            // delivers on the main thread.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // A non-2xx status or empty body shows the HTTP status message as a toast.
                    if (response.isSuccessful() && response.body() != null) {
                        // Status is compared ignoring case. Any other value shows the server's
                        // "Message" text instead.
                        if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                            JsonArray responseArray = response.body().getAsJsonArray("Classes");
                            JsonArray categories = response.body().getAsJsonArray("Categories");
                            // The list is rebuilt with "All" first. For example, two server
                            // categories give a three-entry list with "All" at index 0.
                            ClassListActivity.this.categories = new ArrayList<>();
                            ClassListActivity.this.categories.add(new ClassCategory(-1, "All"));
                            if (categories != null && categories.size() > 0) {
                                // Only fields marked @Expose are read, and boolean fields go
                                // through BooleanTypeAdapter.
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                                gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                                Gson gson = gsonBuilder.create();

                                for (int i = 0; i < categories.size(); i++) {
                                    ClassCategory category = gson.fromJson(categories.get(i).getAsJsonObject(), ClassCategory.class);
                                    ClassListActivity.this.categories.add(category);
                                }
                            }

                            ClassListActivity.this.classes = new ArrayList<>();
                            // When the array is empty, only the empty-state text changes and the
                            // adapter keeps whatever it already held.
                            if (responseArray.size() > 0) {
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                                gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                                Gson gson = gsonBuilder.create();

                                for (int i = 0; i < responseArray.size(); i++) {
                                    ClassInfo classInfo = gson.fromJson(responseArray.get(i).getAsJsonObject(), ClassInfo.class);
                                    ClassListActivity.this.classes.add(classInfo);
                                }
                                mTxtEmpty.setVisibility(View.GONE);
                                // setItems followed by notifyDataSetChanged redraws the grid with
                                // the new list.
                                adapter.setItems(ClassListActivity.this.classes);
                                adapter.notifyDataSetChanged();
                            } else {
                                mTxtEmpty.setVisibility(View.VISIBLE);
                            }

                            if (progressDialog != null) progressDialog.dismissDialog(ClassListActivity.this);


                        } else {
                            if (progressDialog != null) progressDialog.dismissDialog(ClassListActivity.this);
                            Toast.makeText(ClassListActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        }


                    } else {
                        if (progressDialog != null) progressDialog.dismissDialog(ClassListActivity.this);
                        Toast.makeText(ClassListActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    }

                }


                // Runs when no usable response arrives, for example a network error or a body that
                // cannot be parsed.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (progressDialog != null) progressDialog.dismissDialog(ClassListActivity.this);
                    Toast.makeText(ClassListActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same flow as loadStudentClasses, with three differences. It always sends the stored user id
     * as TeacherId, calls the teacher endpoint, and reads classes from "TimeTableData" instead of
     * "Classes".
     */
    protected void loadTeacherClasses() {
        if (!NetworkChecker.isConnected(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("DbCon", PrefUtils.getDbCon(this));
            jsonObject.addProperty("TeacherId", PrefUtils.getUserId(this));

            jsonObject.addProperty("CategoryId", categoryId);

            // Shown before enqueue. Every callback path asks it to close.
            progressDialog.show();
            Call<JsonObject> call = ApiClient.getInstance(this).getApiService().getTeacherClassList(AppUtils.getToken(ClassListActivity.this), jsonObject);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                            // The teacher endpoint returns classes under this key. Each entry is
                            // still parsed as a ClassInfo.
                            JsonArray responseArray = response.body().getAsJsonArray("TimeTableData");
                            JsonArray categories = response.body().getAsJsonArray("Categories");

                            // Rebuilt the same way as in loadStudentClasses, with "All" (-1)
                            // first.
                            ClassListActivity.this.categories = new ArrayList<>();
                            ClassListActivity.this.categories.add(new ClassCategory(-1, "All"));
                            if (categories != null && categories.size() > 0) {
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                                gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                                Gson gson = gsonBuilder.create();
                                for (int i = 0; i < categories.size(); i++) {
                                    ClassCategory classCategory = gson.fromJson(categories.get(i).getAsJsonObject(), ClassCategory.class);
                                    ClassListActivity.this.categories.add(classCategory);
                                }
                            }

                            ClassListActivity.this.classes = new ArrayList<>();
                            // When the array is empty, only the empty-state text changes and the
                            // adapter keeps its current items.
                            if (responseArray.size() > 0) {
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                                gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                                Gson gson = gsonBuilder.create();

                                for (int i = 0; i < responseArray.size(); i++) {
                                    ClassInfo classInfo = gson.fromJson(responseArray.get(i).getAsJsonObject(), ClassInfo.class);
                                    ClassListActivity.this.classes.add(classInfo);
                                }
                                mTxtEmpty.setVisibility(View.GONE);

                                adapter.setItems(ClassListActivity.this.classes);
                                adapter.notifyDataSetChanged();
                            } else {
                                mTxtEmpty.setVisibility(View.VISIBLE);
                            }
                            if (progressDialog != null) progressDialog.dismissDialog(ClassListActivity.this);


                        } else {
                            if (progressDialog != null) progressDialog.dismissDialog(ClassListActivity.this);
                            Toast.makeText(ClassListActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        }


                    } else {
                        if (progressDialog != null) progressDialog.dismissDialog(ClassListActivity.this);
                        Toast.makeText(ClassListActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    }

                }

                // Closes the dialog and shows a generic toast when no usable response arrives.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (progressDialog != null) progressDialog.dismissDialog(ClassListActivity.this);
                    Toast.makeText(ClassListActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the loading dialog to close before the activity is torn down, in case a request is
     * still pending.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null) progressDialog.dismissDialog(this);
        super.onDestroy();
    }

    /**
     * The order here matters. Views are bound first, then the adapter and loading dialog are
     * built, and only then does the first load start, because the loads and their callbacks use
     * all three.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // The toolbar becomes the action bar with an up arrow. Pressing it arrives in
        // onOptionsItemSelected as android.R.id.home.
        if (mActionBarToolbar != null) {
            setSupportActionBar(mActionBarToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mActionBarToolbar.setNavigationIcon(AppUtils.getDrawable(this, R.drawable.ic_up));
        }
        // activityFrom is set only when the intent carries extras.
        if (getIntent().getExtras() != null)
            activityFrom = getIntent().getExtras().getString("extra_activity_from");

        fab.setVisibility(View.VISIBLE);
        getSupportActionBar().setTitle(AppUtils.formatTitle("Classes"));

        mLayout.setVisibility(View.VISIBLE);
        setupRecyclerView();
        // The loading dialog must exist at this point, because the load that follows calls show()
        // on it straight away.
        progressDialog = new LoadingDialog(this, "Please wait...");

        // Teacher-side screens list the teacher's own classes
        if (activityFrom.equalsIgnoreCase("teacher") || activityFrom.equalsIgnoreCase("teacherDownload")
                || activityFrom.equalsIgnoreCase("teacherDiary") || activityFrom.equalsIgnoreCase("teacherPerformance")
                || activityFrom.equalsIgnoreCase("Study Videos")|| activityFrom.equalsIgnoreCase("Study Links") ||
                activityFrom.equalsIgnoreCase("Online Schedule"))
            loadTeacherClasses();
        else loadStudentClasses();


    }

    /**
     * Returns true without adding items, so the activity puts nothing of its own in the options
     * menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The up arrow (android.R.id.home) and an item with id 1 both close the screen. Other items go
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case 1:
                finish();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true and leaves the menu unchanged before each display.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }
}
