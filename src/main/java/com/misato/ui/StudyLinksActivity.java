/*
 * Shows one subject's study links for a class in a searchable list, fetched from the server, and
 * lets users copy, open, edit, delete and, for some user types, add them. onCreate reads the
 * subject and class ids from the intent, wires the search box and the adapter, then calls
 * loadStudyLinks, which replaces studyLinks with the parsed server list and fills the adapter.
 * Searching filters studyLinks by title into the adapter without changing studyLinks, so each
 * search works on the last loaded list. The row, menu and dialog listener classes call back into
 * loadStudyLinks and deleteStudyLink, and they read the id fields directly.
 */
package com.misato.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.misato.R;
import com.misato.adapter.BooleanTypeAdapter;
import com.misato.adapter.StudyLinksAdapter;
import com.misato.api.ApiClient;
import com.misato.dialog.AddStudyLinkDialog;
import com.misato.model.StudyLink;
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

public class StudyLinksActivity extends BaseActivity {

    @BindView(R.id.image_no_record)
    ImageView mImgHW;
    @BindView(R.id.empty_text)
    TextView mTxtEmpty;

    @BindView(R.id.headerbar)
    LinearLayout layoutHeader;

    @BindView(R.id.recyclerPreviousWork)
    RecyclerView mRecyclerView;

    @BindView(R.id.edtSearch)
    EditText edtSearch;

    /**
     * Both ids come from intent extras as strings; the add and edit dialogs convert them with
     * Integer.valueOf, so they must hold integer text when those dialogs are opened.
     */
    String subjectId;
    String classId;
    private StudyLinksAdapter adapter;
    private LoadingDialog loadingDialog;
    private RelativeLayout emptyLayout;

    /**
     * The full last loaded list; search results are built from it into the adapter, and a
     * completed delete removes the item here too so later searches don't bring it back.
     */
    ArrayList<StudyLink> studyLinks = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
        }

        emptyLayout = findViewById(R.id.relative_no_record);

        // The drawable is copied from its constant state and mutated, so changes to this
        // background do not reach other users of the same shared drawable resource.
        Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_study_links).getConstantState().newDrawable().mutate();
        mImgHW.setBackground(icon);
        mTxtEmpty.setText("Links not found.");

        layoutHeader.setVisibility(View.VISIBLE);
        edtSearch.setVisibility(View.VISIBLE);
        edtSearch.setHint("Search study link");
        AppUtils.setEditTextIcon(edtSearch, R.drawable.ic_search_black_24dp, this);
        // Pressing the keyboard's search action reruns the same title filter as the text watcher
        // below and consumes the event; other editor actions return false so default handling goes
        // ahead.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ArrayList<StudyLink> tempStudyLinks = new ArrayList<>();
                    // When nothing has been loaded, the adapter and the empty view are left as
                    // they are.
                    if (studyLinks != null && studyLinks.size() > 0) {
                        for (int i = 0; i < studyLinks.size(); i++) {
                            // Case-insensitive substring match on the title: with the query "mat",
                            // the titles "Maths notes" and "Format guide" both match and "Physics"
                            // does not.
                            if (studyLinks.get(i).getTitle().toLowerCase().contains(edtSearch.getText().toString().toLowerCase())) {
                                tempStudyLinks.add(studyLinks.get(i));
                            }
                        }

                        // The adapter is cleared before refilling so results replace the list
                        // rather than append to it; a search with no matches shows the empty
                        // layout over a cleared list.
                        adapter.clearItems();
                        if (tempStudyLinks.size() > 0) {
                            adapter.addItems(tempStudyLinks);
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    ArrayList<StudyLink> tempStudyLinks = new ArrayList<>();
                    if (studyLinks != null && studyLinks.size() > 0) {
                        for (int i = 0; i < studyLinks.size(); i++) {
                            if (studyLinks.get(i).getTitle().toLowerCase().contains(s.toString().toLowerCase())) {
                                tempStudyLinks.add(studyLinks.get(i));
                            }

                        }
                        adapter.clearItems();
                        if (tempStudyLinks.size() > 0) {
                            adapter.addItems(tempStudyLinks);
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Clearing the box puts the whole loaded list back in the adapter.
                    adapter.clearItems();
                    adapter.addItems(studyLinks);
                    emptyLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mRecyclerView.setHasFixedSize(true);
        // The row listener gets the activity so its menu and dialog listeners can call
        // loadStudyLinks and deleteStudyLink back here.
        adapter = new StudyLinksAdapter(this, new StudyLinkItemClickListener(this));
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(adapter);

        loadingDialog = new LoadingDialog(this, "Please wait...");

        // The title and both ids are read only when extras exist; without them, subjectId and
        // classId stay null.
        if (getIntent().getExtras() != null) {
            String subjectName = getIntent().getExtras().getString("MisaTo.intent.extra.SUBJECT");

            if (hasToolbar()) {
                getSupportActionBar().setTitle(AppUtils.formatTitle(subjectName + " Study Links"));

            }

            subjectId = getIntent().getExtras().getString("MisaTo.intent.extra.SUBID");
            classId = getIntent().getExtras().getString("MisaTo.intent.extra.CLASS_ID");
        }

        // The first load runs only after the adapter and loading dialog exist, because
        // loadStudyLinks uses both.
        loadStudyLinks();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_add_event, menu);
        MenuItem item = menu.findItem(R.id.action_addEvent);
        // The add item is shown only for the four user-type codes listed and hidden for every
        // other code.
        if (PrefUtils.getUserType(this) == 1 || PrefUtils.getUserType(this) == 10 || PrefUtils.getUserType(this) == 9 || PrefUtils.getUserType(this) == 3) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }


        return true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null)
            loadingDialog.close(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar up arrow closes the activity.
            case android.R.id.home:

                finish();


                return true;
            case R.id.action_addEvent:

                final FragmentManager fm = getSupportFragmentManager();
                // Add mode passes false and a new empty StudyLink, with a lambda that reloads the
                // list on RESULT_OK; Integer.valueOf throws NumberFormatException if either id is
                // null or not integer text.
                AddStudyLinkDialog dialog = new AddStudyLinkDialog(this, false, Integer.valueOf(classId), Integer.valueOf(subjectId), new StudyLink(),
                        result -> {
                            if (result == Activity.RESULT_OK) {
                                loadStudyLinks();
                            }

                        });
                dialog.show(fm, "");
                break;

        }
        // The add case and any unmatched items both fall through to the superclass, whose return
        // value is passed back.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the list for the current class and subject and rebuilds studyLinks and the adapter
     * from the response. Without a network it only shows a toast and leaves the current list on
     * screen. Otherwise it clears the adapter and shows the loading dialog, which every response
     * and failure path closes.
     */
    final void loadStudyLinks() {

        if (!NetworkChecker.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        adapter.clearItems();
        loadingDialog.show();

        // The request body carries the stored DbCon value with the class and subject ids, and the
        // auth header comes from AppUtils.
        JsonObject params = new JsonObject();
        params.addProperty("DbCon", PrefUtils.getDbCon(StudyLinksActivity.this));
        params.addProperty("ClassId", classId);
        params.addProperty("SubjectId", subjectId);
        Call<JsonObject> call = ApiClient.getInstance(StudyLinksActivity.this).getApiService().getStudyLinks(AppUtils.getAuthHeader(this), params);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A non-2xx response or an empty body shows the HTTP message; a Status other than
                // Success, compared ignoring case, shows the server's Message.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                        // Only the first entry of SubjectStudyLinks is read, and its StudyLinks
                        // array holds the rows; a null SubjectStudyLinks, an empty array or a null
                        // StudyLinks each end in an empty studyLinks and the empty layout.
                        if (!response.body().get("SubjectStudyLinks").isJsonNull()) {
                            JsonArray subjectStudyLinks = response.body().getAsJsonArray("SubjectStudyLinks");
                            // Gson maps only fields marked @Expose and reads boolean fields
                            // through BooleanTypeAdapter.
                            GsonBuilder builder = new GsonBuilder();
                            builder.excludeFieldsWithoutExposeAnnotation();
                            builder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                            Gson gson = builder.create();


                            if (subjectStudyLinks.size() > 0 && !subjectStudyLinks.get(0).getAsJsonObject().get("StudyLinks").isJsonNull()) {

                                JsonArray linksArray = subjectStudyLinks.get(0).getAsJsonObject().get("StudyLinks").getAsJsonArray();

                                // studyLinks gets a new list, so from here on the search filters
                                // work from this response.
                                studyLinks = new ArrayList<>();

                                if (linksArray.size() > 0) {
                                    for (int i = 0; i < linksArray.size(); i++) {
                                        JsonObject json = linksArray.get(i).getAsJsonObject();
                                        StudyLink studyLink = gson.fromJson(json, StudyLink.class);
                                        studyLinks.add(studyLink);
                                    }

                                    adapter.clearItems();
                                    adapter.addItems(studyLinks);
                                    adapter.notifyDataSetChanged();
                                    emptyLayout.setVisibility(View.GONE);
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    // An empty StudyLinks array reaches this branch with
                                    // studyLinks already reset to an empty list.
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    mRecyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                studyLinks = new ArrayList<>();
                                emptyLayout.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            studyLinks = new ArrayList<>();
                            emptyLayout.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(StudyLinksActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(StudyLinksActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }

                // Closed after every outcome of onResponse, including server and HTTP errors.
                if (loadingDialog != null)
                    loadingDialog.close(StudyLinksActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network or conversion failure shows a generic not-responding message, and the
                // adapter stays as it was cleared before the call.
                Toast.makeText(StudyLinksActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (loadingDialog != null)
                    loadingDialog.close(StudyLinksActivity.this);
            }
        });
    }

    /**
     * Runs from the Yes button of the confirmation dialog through DeleteConfirmListener. It sends
     * the link's id with the stored DbCon value. On a Success status it shows a snackbar, and the
     * row leaves the adapter and studyLinks only when that snackbar is dismissed.
     */
    public void deleteStudyLink(StudyLink link) {

        JsonObject params = new JsonObject();
        params.addProperty("DbCon", PrefUtils.getDbCon(this));
        params.addProperty("Id", link.getId());

        Call<JsonObject> call = ApiClient.getInstance(StudyLinksActivity.this).getApiService().deleteStudyLink(AppUtils.getAuthHeader(this), params);

        call.enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {


                            if (loadingDialog != null && loadingDialog.isShowing())
                                loadingDialog.dismiss();

                        Snackbar.make(mRecyclerView, "Study link deleted successfully.",
                                Snackbar.LENGTH_SHORT)
                                .addCallback(new Snackbar.Callback() {
                                    // The item leaves the list once the snackbar is gone
                                    @Override
                                    public void onDismissed(Snackbar snackbar, int event) {
                                        super.onDismissed(snackbar, event);
                                        adapter.removeItem(link);
                                        // Removing the link from studyLinks too stops a later
                                        // search, or a cleared search box, from bringing the
                                        // deleted link back.
                                        studyLinks.remove(link);

                                    }
                                })
                                .show();
                    }
                    else {
                        // A non-Success status shows the server's Message and leaves the list
                        // unchanged.
                        Toast.makeText(StudyLinksActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(StudyLinksActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }

                if (loadingDialog != null)
                    loadingDialog.close(StudyLinksActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On failure nothing is removed from the list.
                Toast.makeText(StudyLinksActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();

                if (loadingDialog != null)
                    loadingDialog.close(StudyLinksActivity.this);
            }
        });
    }
}
