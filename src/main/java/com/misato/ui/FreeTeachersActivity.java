/*
 * Lists the teachers reported free on a chosen weekday, fetched from the API for the spinner's
 * current day. onCreate preselects today's entry from Days_array and stores its 1-based position
 * in selectedDay. It then wires the spinner listener and adapter and calls loadFreeTeachers, and
 * each later spinner change updates selectedDay and loads again. Every request keeps the day id it
 * was made for, and the callbacks compare it with selectedDay. Only the reply for the day still
 * picked updates the list, the no-record view and the loading dialog.
 */
package com.misato.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.misato.R;
import com.misato.adapter.BooleanTypeAdapter;
import com.misato.adapter.FreeTeacherAdapter;
import com.misato.api.ApiClient;
import com.misato.model.FreeTeacher;
import com.misato.utils.AppUtils;
import com.misato.utils.LoadingDialog;
import com.misato.utils.PrefUtils;

import common.base.activity.BaseActivity;
import common.network.NetworkChecker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FreeTeachersActivity extends BaseActivity {

    @BindView(R.id.spinDays)
    Spinner mSpnDays;
    @BindView(R.id.recyclerFreeTeachers)
    RecyclerView mRecyclerTeachers;
    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;
    /**
     * Created in onCreate before the first load, since loadFreeTeachers shows it on every request
     * that passes the network check.
     */
    private LoadingDialog progressDialog;

    private FreeTeacherAdapter teacherAdapter;

    /**
     * Day id equal to the spinner position plus one; it stays 0 if today's name is not found in
     * Days_array.
     */
    private int selectedDay = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_free_teachers;
    }

    /**
     * Locale.ENGLISH keeps the full day name, such as "Tuesday", in English whatever the device
     * language, so it can match the Days_array entries case-insensitively.
     */
    public String getTodayName() {
        return new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date());
    }

    /**
     * Without a network connection it only shows a toast and leaves the current list in place.
     * Otherwise the list is emptied before the request, so a failed or non-success reply leaves an
     * empty list rather than the previous day's teachers.
     */
    public void loadFreeTeachers(int day) {
        if (!NetworkChecker.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();

        teacherAdapter.clear();
        teacherAdapter.refresh();

        JsonObject mParams = new JsonObject();
        mParams.addProperty("DbCon", PrefUtils.getDbConnection(this));
        // The server receives the day as Id together with the stored database connection value,
        // and the call carries the app's auth token.
        mParams.addProperty("Id", day);

        ApiClient.getInstance(this).getApiService().fetchFreeTeachers(AppUtils.getAuthToken(this),mParams).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A reply for a day that is no longer picked is dropped; the picked day's reply follows.
                if (day != selectedDay) return;
                if (response.isSuccessful() && response.body() != null) {
                    // When Status is anything but Success, neither the list nor the no-record view
                    // changes, so the screen keeps the list emptied before the request.
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        // A missing or non-array FreeTeachersInfo is treated like an empty array
                        // and shows the no-record view.
                        JsonArray freeTeachersArray = response.body().get("FreeTeachersInfo") instanceof JsonArray ? response.body().getAsJsonArray("FreeTeachersInfo") : null;
                        if (freeTeachersArray != null && freeTeachersArray.size() > 0) {
                            ArrayList<FreeTeacher>mFreeTeachers = new ArrayList<>();
                            // The decoder reads only fields marked with @Expose and parses
                            // primitive boolean fields through BooleanTypeAdapter; it is rebuilt
                            // for each reply that has teachers.
                            GsonBuilder builder = new GsonBuilder();
                            builder.excludeFieldsWithoutExposeAnnotation();
                            builder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                            Gson decoder = builder.create();
                            for (int i = 0; i < freeTeachersArray.size(); i++) {
                                FreeTeacher mFreeTeacher = decoder.fromJson(freeTeachersArray.get(i).getAsJsonObject(), FreeTeacher.class);
                                mFreeTeachers.add(mFreeTeacher);
                            }
                            teacherAdapter.setTeachers(mFreeTeachers);
                            mLayoutNoRecord.setVisibility(View.GONE);
                            mRecyclerTeachers.setVisibility(View.VISIBLE);
                        } else {
                            // Show no record view
                            mLayoutNoRecord.setVisibility(View.VISIBLE);
                            mRecyclerTeachers.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A non-2xx response or an empty body shows the HTTP reason phrase from the
                    // response.
                    Toast.makeText(FreeTeachersActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }

                // The picked day's reply dismisses the dialog on every path, whether HTTP success, status
                // mismatch or error.
                if (progressDialog != null) progressDialog.dismiss(FreeTeachersActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Failures for a day no longer picked are ignored, like stale responses.
                if (day != selectedDay) return;
                Toast.makeText(FreeTeachersActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null) progressDialog.dismiss(FreeTeachersActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        progressDialog = new LoadingDialog(this, "Please wait...");

        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
            getSupportActionBar().setTitle("Free Teachers");
        }

        mRecyclerTeachers.setHasFixedSize(true);

        //get position of current day
        String[] dayList = getResources().getStringArray(R.array.Days_array);
        // Example: if today matches index 2 of Days_array, the spinner shows that entry and
        // selectedDay becomes 3. If no entry matches, selectedDay stays 0 and the first load asks
        // for day 0.
        for (int i = 0; i < dayList.length; i++) {
            if (dayList[i].equalsIgnoreCase(getTodayName())) {
                mSpnDays.setSelection(i);
                selectedDay = i + 1; // we need to get day id so id will start from 1

                break;
            }
        }

        mSpnDays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // When the spinner reports the position already preselected, selectedDay equals i
                // + 1 and the guard skips a duplicate request. A real change updates selectedDay
                // before loading, so replies still pending for the old day are dropped.
                if (selectedDay != i + 1) {
                    selectedDay = i + 1;
                    loadFreeTeachers(selectedDay);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The adapter must exist before loadFreeTeachers runs, since that method clears and
        // refreshes it.
        teacherAdapter = new FreeTeacherAdapter(new FreeTeacherAdapter.OnTeacherClickListener() {
            @Override
            public void onItemClick(View view, FreeTeacher item) {

            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerTeachers.setLayoutManager(layoutManager);
        mRecyclerTeachers.setAdapter(teacherAdapter);

        // Initial load for today's day id, run only after the dialog, spinner and adapter are set
        // up.
        loadFreeTeachers(selectedDay);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the loading dialog to dismiss in case a request is still pending when the activity
        // is destroyed.
        if (progressDialog != null) progressDialog.dismiss(FreeTeachersActivity.this);
    }
}
