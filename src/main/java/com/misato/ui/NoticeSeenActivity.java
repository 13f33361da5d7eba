/*
 * Lists who saw a video or a notice, or who attended an online schedule, depending on the
 * CALL_FROM extra that onCreate reads. onCreate reads the item id, class id and source from the
 * intent, sets the heading and title, then calls one of three loaders. Each loader checks the
 * network and shows the loading dialog, then posts a JSON body with the stored DbCon and auth
 * token. On success it parses the returned array into SeenItem objects, flags them and appends
 * them to the one shared adapter. Only the notice path pages: loadNoticeSeens and the scroll
 * listener share chunkStart and hasMoreData, fetching 20 rows per request.
 */
package com.misato.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.misato.R;
import com.misato.adapter.BooleanTypeAdapter;
import com.misato.adapter.NoticeVideoSeenAdapter;
import com.misato.api.ApiClient;
import com.misato.model.SeenItem;
import com.misato.utils.AppUtils;
import com.misato.utils.LoadingDialog;
import com.misato.utils.PrefUtils;
import com.misato.utils.EndlessScrollListener;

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

public class NoticeSeenActivity extends BaseActivity {
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.txtSeenBy)
    TextView txtSeenBy;
    private NoticeVideoSeenAdapter adapter;
    /**
     * All three default to -1 and keep it when the extra is absent. itemId is sent as VideoId or
     * Id, classId only by the video request, and chunkStart is the paging cursor for notice
     * requests.
     */
    private int itemId = -1, classId = -1, chunkStart = -1;
    /**
     * Stays empty when the extra is missing, so the onLoadMore check never matches and no paging
     * happens.
     */
    private String callFrom = "";
    /**
     * Guards the notice paging: it is cleared before a scroll-triggered request, reset to true on
     * any error so a later scroll retries, and after a good page set by whether a full chunk came
     * back.
     */
    private boolean hasMoreData=true;
    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notice_seen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are null until bound here, so this must come before setupRecyclerView and any
        // use of txtSeenBy.
        ButterKnife.bind(this);

        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
            getSupportActionBar().setTitle("Work Seen Detail");
        }
        // Must exist before any loader runs, since the loaders call show() on it without a null
        // check.
        loadingDialog = new LoadingDialog(this, "Please wait...");
        setupRecyclerView();
        // With no extras nothing is loaded, the list stays empty and the title stays "Work Seen
        // Detail".
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("MisaTo.intent.extra.ID")) {
                itemId = getIntent().getExtras().getInt("MisaTo.intent.extra.ID");
            }
            if (getIntent().getExtras().containsKey("MisaTo.intent.extra.CLASS_ID")) {
                classId = getIntent().getExtras().getInt("MisaTo.intent.extra.CLASS_ID");
            }
            if (getIntent().getExtras().containsKey("MisaTo.intent.extra.CALL_FROM")) {
                callFrom = getIntent().getExtras().getString("MisaTo.intent.extra.CALL_FROM");
                // A source value that matches no case loads nothing and leaves the default heading
                // and title.
                switch (getIntent().getExtras().getString("MisaTo.intent.extra.CALL_FROM")) {
                    case "Video":
                        txtSeenBy.setText("Video seen by:");
                        getSupportActionBar().setTitle("Video Seen Detail");
                        loadVideoSeens();
                        break;
                    // Both sources share the paged notice path, which is also the pair the scroll
                    // listener checks.
                    case "Notice":
                    case "PreviousNoticeFragment":
                        txtSeenBy.setText("Notice seen by:");
                        getSupportActionBar().setTitle("Notice Seen Detail");
                        loadNoticeSeens();
                        break;
                    case "OnlineSchedule":
                        txtSeenBy.setText("Attendees List:");
                        getSupportActionBar().setTitle("Attendees");
                        loadAttendees();
                        break;
                }
            }
        }
    }

    private void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        adapter = new NoticeVideoSeenAdapter();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // offSet and totalItemsCount are ignored; paging goes by chunkStart instead, and video and
        // attendee lists load once only.
        mRecyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int offSet, int totalItemsCount) {
                //fetch more data
                if ((callFrom.equalsIgnoreCase("Notice") || callFrom.equalsIgnoreCase("PreviousNoticeFragment")) && hasMoreData) {
                    // Cleared before the request so repeated scroll callbacks cannot start a
                    // second request with the same chunkStart while this one is in flight.
                    hasMoreData=false;
                    loadNoticeSeens();
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    private void loadVideoSeens() {
        // Without a network the method returns before the dialog is shown, so nothing needs
        // dismissing.
        if (!NetworkChecker.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", PrefUtils.getDbCon(this));
        jsonObject.addProperty("VideoId", itemId);
        jsonObject.addProperty("ClassId", classId);
        ApiClient.getInstance(this).getApiService().getVideoSeens(AppUtils.getAuthToken(this), jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // A Status of "OK" (any letter case) is treated as nothing to show: the dialog
                    // is dismissed and the method returns with no toast and no change to the list.
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                        if (loadingDialog != null)
                            loadingDialog.dismissDialog(NoticeSeenActivity.this);
                        return;
                    } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        // A JSON null array adds nothing, but control still reaches the dismiss at
                        // the end.
                        if (!response.body().get("VideoSeens").isJsonNull()) {
                            JsonArray jsonArray = response.body().getAsJsonArray("VideoSeens");
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            // Only SeenItem fields marked @Expose are filled, and boolean fields
                            // are read through BooleanTypeAdapter.
                            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                            gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                            Gson gson = gsonBuilder.create();
                            ArrayList<SeenItem> list = new ArrayList<>();
                            if (jsonArray.size() > 0) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    SeenItem item = gson.fromJson(jsonArray.get(i).getAsJsonObject(), SeenItem.class);
                                    list.add(item);
                                    // The list holds the same object, so setting the flag after
                                    // add still marks the stored item.
                                    item.setNotice(false);
                                }
                                adapter.addItems(list);
                            }
                        }
                    } else {
                        // Any status other than OK or Success shows the server's Message text.
                        Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Reached for a non-2xx HTTP code or an empty body, and shows the HTTP status
                    // message.
                    Toast.makeText(NoticeSeenActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                // Runs after both the Success and error branches; only the OK branch returned
                // earlier.
                if (loadingDialog != null)
                    loadingDialog.dismissDialog(NoticeSeenActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Retrofit calls this when the request could not complete or its response could
                // not be processed, not for HTTP error codes.
                Toast.makeText(NoticeSeenActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (loadingDialog != null) {
                    loadingDialog.dismissDialog(NoticeSeenActivity.this);
                }
            }
        });
    }

    private void loadNoticeSeens() {
        if (!NetworkChecker.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            // Restored so that a later scroll can retry, because onLoadMore cleared it before
            // calling.
            hasMoreData = true;
            return;
        }
        loadingDialog.show();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", PrefUtils.getDbCon(this));
        jsonObject.addProperty("Id", itemId);
        // -1 on the first request, then the last received row number. If the first page's last
        // item has row number 20, the next request sends ChunkStart 20.
        jsonObject.addProperty("ChunkStart", chunkStart);
        // Must stay equal to the 20 in the full-page test below, which decides whether more pages
        // exist.
        jsonObject.addProperty("ChunkSize", 20);

        ApiClient.getInstance(this).getApiService().getNoticeSeens(AppUtils.getAuthToken(this), jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Returning here leaves hasMoreData unchanged: still true after the first
                    // load, but false after a scroll-triggered one, which stops further paging.
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                        if (loadingDialog != null)
                            loadingDialog.dismissDialog(NoticeSeenActivity.this);
                        return;
                    } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        // A JSON null array leaves hasMoreData unchanged.
                        if (!response.body().get("NoticeSeens").isJsonNull()) {
                            JsonArray jsonArray = response.body().getAsJsonArray("NoticeSeens");
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                            gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                            Gson gson = gsonBuilder.create();
                            ArrayList<SeenItem> list = new ArrayList<>();
                            if (jsonArray.size() > 0) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    SeenItem item = gson.fromJson(jsonArray.get(i).getAsJsonObject(), SeenItem.class);
                                    list.add(item);
                                    item.setNotice(true);
                                    // After the loop this holds the row number of the array's last
                                    // element, the cursor for the next request.
                                    chunkStart =item.getRowNumber();
                                }
                                // A full page of 20 rows keeps paging on; a page of, say, 13 rows
                                // means the end was reached, so no further requests are made.
                                hasMoreData=jsonArray.size() >= 20;
                                adapter.addItems(list);
                            } else {
                                // An empty page also ends paging.
                                hasMoreData=false;
                            }
                        }
                    } else {
                        // chunkStart was not advanced, so re-enabling paging lets the next scroll
                        // request the same chunk again.
                        hasMoreData = true;
                        Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Same retry rule for an HTTP error or an empty body.
                    hasMoreData = true;
                    Toast.makeText(NoticeSeenActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (loadingDialog != null)
                    loadingDialog.dismissDialog(NoticeSeenActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Same retry rule when the request itself fails.
                hasMoreData = true;
                Toast.makeText(NoticeSeenActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (loadingDialog != null) {
                    loadingDialog.dismissDialog(NoticeSeenActivity.this);
                }
            }
        });
    }

    private void loadAttendees() {
        if (!NetworkChecker.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", PrefUtils.getDbCon(this));
        // Only the item id is sent; attendee lists are neither paged nor filtered by class.
        jsonObject.addProperty("Id", itemId);

        ApiClient.getInstance(this).getApiService().getScheduleAttends(AppUtils.getAuthToken(this), jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                        if (loadingDialog != null)
                            loadingDialog.dismissDialog(NoticeSeenActivity.this);
                        return;
                    } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        if (!response.body().get("ScheduleAttends").isJsonNull()) {
                            JsonArray jsonArray = response.body().getAsJsonArray("ScheduleAttends");
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                            gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                            Gson gson = gsonBuilder.create();
                            ArrayList<SeenItem> list = new ArrayList<>();
                            if (jsonArray.size() > 0) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    SeenItem item = gson.fromJson(jsonArray.get(i).getAsJsonObject(), SeenItem.class);
                                    list.add(item);
                                    item.setNotice(false);
                                    // Attendee rows are flagged as not-notice and as attendee;
                                    // video rows carry neither flag.
                                    item.setAttendee(true);
                                }
                                // The whole attendee list arrives in one batch; no later request
                                // adds to it.
                                adapter.addItems(list);
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NoticeSeenActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (loadingDialog != null)
                    loadingDialog.dismissDialog(NoticeSeenActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(NoticeSeenActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (loadingDialog != null) {
                    loadingDialog.dismissDialog(NoticeSeenActivity.this);
                }
            }
        });
    }
}
