/*
 * Shows one subject's performance records in a single-page pager, fetching them from the server
 * when a network is available. onCreate reads ids and names from the intent extras. It then loads
 * class results when activityFrom is TestAdmin or teacherPerformance, and one student's tests
 * otherwise. Each request stores the returned JSON array as text in performanceData and installs a
 * new TabPagerAdapter, whose only page is a TestSubjectDetailFragment built from that text and the
 * ids. Offline, the adapter is installed at once with the array that came in the intent. User
 * types 1 and 3 get a plus item that opens AddTestActivity, and an OK result from it reloads the
 * list.
 */
package com.misato.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.misato.Fragment.TestSubjectDetailFragment;
import com.misato.R;
import com.misato.api.ApiClient;
import com.misato.utils.AppUtils;
import com.misato.utils.LoadingDialog;
import com.misato.utils.PrefUtils;

import common.base.activity.BaseActivity;
import common.network.NetworkChecker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PerformanceTabActivity extends BaseActivity {
    @BindView(R.id.pager)
    ViewPager viewPager;
    @BindView(R.id.chart)
    LineChart mChart;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;

    /**
     * Filled from the intent extras and forwarded to the request bodies, the fragment arguments
     * and AddTestActivity; each is null when its extra is absent.
     */
    private String classId, subjectId, studentId, className, subjectName;
    private LoadingDialog loadingDialog;
    /**
     * The current performance list as JSON array text. It is seeded from the intent, replaced by
     * each successful response, and read by TabPagerAdapter when it builds the page.
     */
    private String performanceData = "";
    /**
     * Compared case-insensitively against Term to pick the term endpoints over the regular ones;
     * stays empty unless the TYPE extra is present.
     */
    private String performanceType = "";
    /**
     * Chooses which list is loaded and hides the menu for ParentPerformance; defaults to empty so
     * the comparisons run even without the extra.
     */
    private String activityFrom = "";

    /**
     * Returns activity layout id.
     *
     * @return activity layout id.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_test_tab;
    }

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState contains the data it most recently supplied in
     *                           onSaveInstanceState(Bundle). Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields marked with BindView hold their views only after this call, and everything below
        // uses them.
        ButterKnife.bind(this);
        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
        }

        loadingDialog = new LoadingDialog(PerformanceTabActivity.this, "Please wait...");

        // The chart is hidden here, and nothing in this class shows it again.
        mChart.setVisibility(View.GONE);

        if (getIntent().getExtras() != null) {
            if (hasToolbar()) {
                // The title shows the subject name, the same extra later stored in subjectName.
                getSupportActionBar().setTitle(getIntent().getExtras().getString("MisaTo.intent.extra.SUBJECT"));
            }
            if (getIntent().getExtras().containsKey("extra_activity_from")) {
                activityFrom = getIntent().getExtras().getString("extra_activity_from");
            }
            studentId = getIntent().getExtras().getString("MisaTo.intent.extra.STUDENT_ID");
            subjectId = getIntent().getExtras().getString("MisaTo.intent.extra.SUBID");
            classId = getIntent().getExtras().getString("MisaTo.intent.extra.CLASS_ID");
            className = getIntent().getExtras().getString("MisaTo.intent.extra.CLASS_NAME");
            subjectName = getIntent().getExtras().getString("MisaTo.intent.extra.SUBJECT");
            // Offline, this array from the intent is what the page shows; online, a successful
            // response replaces it.
            performanceData = getIntent().getExtras().getString(AppUtils.PERFORMANCE_ARRAY);
            if (getIntent().getExtras().containsKey("MisaTo.intent.extra.TYPE")) {
                performanceType = getIntent().getExtras().getString("MisaTo.intent.extra.TYPE");
            }
        } else {
            if (hasToolbar()) {
                getSupportActionBar().setTitle("");
            }
        }

        // The pager has one page, so a single tab is created to make getTabCount return 1 and is
        // then hidden.
        TabLayout.Tab listTab = tabLayout.newTab();
        listTab.setText("PERFORMANCE LIST");
        tabLayout.addTab(listTab);
        tabLayout.setVisibility(View.GONE);
        TabPagerAdapter adapter;
        // Example: activityFrom TestAdmin with a network loads class results, while any other
        // value, including empty, loads the student's tests. Without a network, the adapter is set
        // at once with the intent data and a toast explains why.
        if (activityFrom.equalsIgnoreCase("TestAdmin") ||
                activityFrom.equalsIgnoreCase("teacherPerformance")) {
            if (NetworkChecker.isNetworkAvailable(this)) {
                // The adapter is installed only in the response callback, so the pager has no page
                // until the response arrives.
                loadClassResults();
            } else {
                adapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
                viewPager.setAdapter(adapter);
                Toast.makeText(this, getString(R.string.no_network),
                        Toast.LENGTH_SHORT).show();
            }

        } else {
            if (NetworkChecker.isNetworkAvailable(this)) {
                loadAllTests();
            } else {
                adapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
                viewPager.setAdapter(adapter);
                Toast.makeText(this, getString(R.string.no_network),
                        Toast.LENGTH_SHORT).show();
            }
        }

        // Pager swipes update the selected tab, and selecting a tab moves the pager, so the two
        // stay in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });
    }

    /**
     * Initialize the contents of the Activity's standard options menu.
     * Adds the add-test item for user types 1 and 3.
     *
     * @param menu Menu
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // ParentPerformance gets no menu items. Otherwise only user types 1 and 3 get the plus
        // item, whose id 1 is handled in onOptionsItemSelected.
        if (!TextUtils.isEmpty(activityFrom) &&
                activityFrom.equalsIgnoreCase("ParentPerformance")) {
            return true;
        } else if (PrefUtils.getUserType(this) == 1 ||
                PrefUtils.getUserType(this) == 3) {
            // The arguments are group 0, item id 1 and order 1; the title is the app name string,
            // and the plus icon always shows in the bar.
            menu.add(0, 1, 1, R.string.app_name)
                    .setIcon(R.drawable.plus)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    /**
     * This method is called whenever an item in your options menu is selected.
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to proceed,
     * true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case 1:
                // Passes the class, subject and names shown here so AddTestActivity works in the
                // same context.
                Intent intent = new Intent(this, AddTestActivity.class);
                intent.putExtra("MisaTo.intent.extra.CLASS_ID", classId);
                intent.putExtra("MisaTo.intent.extra.SUBID", subjectId);
                intent.putExtra("MisaTo.intent.extra.SUBJECT", subjectName);
                intent.putExtra("MisaTo.intent.extra.CLASS_NAME", className);
                // Request code 101 is not checked in onActivityResult, which reacts to any OK
                // result.
                startActivityForResult(intent, 101);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Api call to get the class results
     */
    private void loadClassResults() {
        // Both callbacks dismiss this dialog, so every outcome of the request closes it.
        loadingDialog.show();

        // DbCon, Entity and EntityId come from stored preferences; SubjectId and ClassId come from
        // the intent.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", PrefUtils.getDbCon(this));
        jsonObject.addProperty("SubjectId", subjectId);
        jsonObject.addProperty("ClassId", classId);
        jsonObject.addProperty("Entity", PrefUtils.getEntity(this));
        jsonObject.addProperty("EntityId", PrefUtils.getEntityId(this));

        Call<JsonObject> liveDataCall;

        // Term picks the term endpoint; any other value, including empty, uses the regular class
        // results endpoint.
        if (performanceType.equalsIgnoreCase("Term")) {
            liveDataCall = ApiClient.getInstance(this).getApiService()
                    .getTermClassResults(AppUtils.getRequestHeader(this), jsonObject);
        } else {
            liveDataCall = ApiClient.getInstance(this).getApiService()
                    .getClassResults(AppUtils.getRequestHeader(this), jsonObject);
        }

        // The call runs asynchronously, and Retrofit delivers callbacks on Android's main thread,
        // so views and toasts are touched directly.
        liveDataCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call,
                                   Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Status is compared case-insensitively; any status other than Success shows
                    // the server's Message text instead.
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        // A JSON null ClassResults leaves the previous data and adapter untouched,
                        // so on a first load the pager stays empty.
                        if (!response.body().get("ClassResults").isJsonNull()) {
                            // The array is kept as JSON text so it can reach the fragment as a
                            // Bundle string.
                            performanceData = response.body().getAsJsonArray("ClassResults").toString();

                            // A new adapter is set so getItem runs again and the page is rebuilt
                            // from the updated performanceData.
                            TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
                            viewPager.setAdapter(adapter);
                        }
                    } else {
                        Toast.makeText(PerformanceTabActivity.this,
                                response.body().get("Message").getAsString(),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // An HTTP error or an empty body shows the response's status message.
                    Toast.makeText(PerformanceTabActivity.this, response.message(),
                            Toast.LENGTH_SHORT).show();
                }

                if (loadingDialog != null) {
                    loadingDialog.dismissDialog(PerformanceTabActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call,
                                  Throwable t) {
                Toast.makeText(PerformanceTabActivity.this,
                        getString(R.string.not_responding),
                        Toast.LENGTH_SHORT).show();
                if (loadingDialog != null) {
                    loadingDialog.dismissDialog(PerformanceTabActivity.this);
                }
            }
        });
    }

    /**
     * Api call to get data of all tests
     */
    private void loadAllTests() {
        loadingDialog.show();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", PrefUtils.getDbCon(this));
        jsonObject.addProperty("SubjectId", subjectId);
        // User types 1 and 3 query the student id from the intent, and every other type queries
        // the id stored in preferences. Example: user type 2 ignores the STUDENT_ID extra.
        jsonObject.addProperty("StudentId", (PrefUtils.getUserType(this) == 1 || PrefUtils.getUserType(this) == 3) ?
                studentId : PrefUtils.getStudentId(this));
        jsonObject.addProperty("Entity", PrefUtils.getEntity(this));
        jsonObject.addProperty("EntityId", PrefUtils.getEntityId(this));

        Call<JsonObject> liveAllTestCall;
        // The same Term switch as in loadClassResults, here choosing between the term and regular
        // student test endpoints.
        if (performanceType.equalsIgnoreCase("Term")) {
            liveAllTestCall = ApiClient.getInstance(this).getApiService()
                    .getTermStudentTests(AppUtils.getRequestHeader(this), jsonObject);
        } else {
            liveAllTestCall = ApiClient.getInstance(this).getApiService()
                    .getStudentTests(AppUtils.getRequestHeader(this), jsonObject);
        }

        liveAllTestCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call,
                                   Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        // Mirrors the class results handler but reads the ListOfAllTest array; a
                        // JSON null leaves the current page as it is.
                        if (!response.body().get("ListOfAllTest").isJsonNull()) {
                            performanceData = response.body().getAsJsonArray("ListOfAllTest").toString();
                            TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
                            viewPager.setAdapter(adapter);
                        }
                    } else {
                        Toast.makeText(PerformanceTabActivity.this, response.body().get("Message").getAsString(),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PerformanceTabActivity.this, response.message(),
                            Toast.LENGTH_SHORT).show();
                }
                if (loadingDialog != null) {
                    loadingDialog.dismissDialog(PerformanceTabActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call,
                                  Throwable t) {
                // Retrofit reports transport errors and response-processing errors here, and a
                // generic not-responding message is shown.
                Toast.makeText(PerformanceTabActivity.this,
                        getString(R.string.not_responding), Toast.LENGTH_SHORT).show();

                if (loadingDialog != null) {
                    loadingDialog.dismissDialog(PerformanceTabActivity.this);
                }
            }
        });
    }

    /**
     * Handles clicks on the back image.
     *
     * @param view the clicked view
     */
    @OnClick(R.id.imgBack)
    public void onClick(View view) {
        // Only the back image is bound to this handler, and it acts like the system back key.
        switch (view.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Method used to destroy this activity and release all resources/handlers.
     */
    @Override
    protected void onDestroy() {
        // Dismisses a dialog still showing if the activity is destroyed while a request is in
        // flight.
        if (loadingDialog != null) {
            loadingDialog.dismissDialog(this);
        }
        super.onDestroy();
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        intent which contains data return from child activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result reloads what onCreate loaded: class results or one student's tests.
        // Offline, nothing is reloaded.
        if (resultCode == RESULT_OK) {
            // Selecting tab 0 brings the pager back to its only page before the reload.
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            tab.select();
            if (NetworkChecker.isNetworkAvailable(this)) {
                if (activityFrom.equalsIgnoreCase("TestAdmin") || activityFrom.equalsIgnoreCase("teacherPerformance"))
                    loadClassResults();
                else
                    loadAllTests();
            }
        }
    }

    /**
     * Set view pager adapter
     */

    public class TabPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The page count is fixed when the adapter is built; callers pass tabLayout.getTabCount(),
         * which is 1 here.
         */
        int tabCount;

        public TabPagerAdapter(FragmentManager manager, int totalTabs) {
            super(manager);
            this.tabCount = totalTabs;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Arguments are read from the activity's fields when the pager asks for the page, so
            // the fragment gets the performanceData held at that moment.
            Bundle args = new Bundle();

            switch (position) {
                case 0:
                    Fragment fragment = new TestSubjectDetailFragment();

                    args.putString(AppUtils.PERFORMANCE_ARRAY, performanceData);
                    args.putString("MisaTo.intent.extra.CLASS_ID", classId);
                    args.putString("MisaTo.intent.extra.SUBID", subjectId);
                    args.putString("MisaTo.intent.extra.SUBJECT", subjectName);
                    args.putString("MisaTo.intent.extra.CLASS_NAME", className);
                    args.putString("extra_activity_from", activityFrom);
                    fragment.setArguments(args);
                    return fragment;
                default:
                    return null;
            }
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
