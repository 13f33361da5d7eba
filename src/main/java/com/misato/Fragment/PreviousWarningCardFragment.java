/*
 * Shows a list of warning cards fetched from a web API, in one of several modes chosen by the
 * CALL_FROM argument: Student, Teacher or IssueStudentCard, with Dashboard treated as Student.
 * onCreateView reads the arguments, picks the student or teacher adapter and the header
 * visibility, then calls loadWarningCards. That method builds a JSON request whose endpoint and Id
 * or StudentId fields depend on the same mode, and fills the adapter from the asynchronous
 * response. Tapping a card or the add menu item opens another screen for a result. A RESULT_OK
 * return with request code 101 or 102 reloads the list. The context set in onAttach is shared by
 * all of these paths and is cleared in onDetach.
 */
package com.misato.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.misato.R;
import com.misato.adapter.BooleanTypeAdapter;
import com.misato.adapter.PreviousWarningCardStudentAdapter;
import com.misato.adapter.PreviousWarningCardTeacherListAdapter;
import com.misato.api.ApiClient;
import com.misato.db.DbConnectionHelper;
import com.misato.model.StudentInfo;
import com.misato.model.WarningCard;
import com.misato.ui.FragmentHolderActivity;
import com.misato.ui.WarningCardDetailActivity;
import com.misato.utils.AppUtils;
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

public class PreviousWarningCardFragment extends BaseFragment implements View.OnClickListener {
    public static String TAG = "PreviousWarningCardFragment";

    @BindView(R.id.recyclerPreviousWork)
    RecyclerView mRecyclerPreviousCard;

    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;

    @BindView(R.id.txtAdmissionCode)
    TextView mTxtAdmissionNo;

    @BindView(R.id.txtName)
    TextView mTxtName;

    @BindView(R.id.txtClass)
    TextView mTxtClass;

    @BindView(R.id.empty_text)
    TextView mTxtEmpty;

    @BindView(R.id.layoutStudentDetail)
    LinearLayout mLayoutStudentDetail;

    /**
     * Held from onAttach until onDetach. The network callbacks check it for null because a
     * response can arrive after the fragment is detached.
     */
    private Context context;
    private LoadingDialog progressDialog;
    private PreviousWarningCardTeacherListAdapter teacherAdapter;
    private PreviousWarningCardStudentAdapter studentAdapter;
    private StudentInfo studentInfo;
    /**
     * These defaults apply when no arguments are given. An empty callFrom matches none of the mode
     * checks below, and cardType falls back to "W".
     */
    private String teacherId = "", callFrom = "";
    private String cardType = "W";
    private String studentId = "";
    /**
     * Stays null unless the arguments carry AppUtils.DB_CON_KEY. Null or "-1" means the connection
     * stored in preferences is used.
     */
    private String dbCon;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The add icon appears only in Student mode and only when PrefUtils reports user type 1.
        // This runs after setHasOptionsMenu in onCreateView, so callFrom is already parsed from
        // the arguments.
        if (callFrom.equalsIgnoreCase("Student")) {
            if (PrefUtils.getUserType(getActivity()) == 1) {
                menu.add(Menu.NONE, 1, 1, "").setIcon(getResources().getDrawable(R.drawable.ic_add_circle_outline_white)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Id 1 is the add item created above. It opens the new-card screen with the same mode,
        // card type and student id, under request code 102. The super call still supplies the
        // return value.
        if (id == 1) {
            Intent intent = new Intent(getActivity(), FragmentHolderActivity.class);
            intent.putExtra("MisaTo.intent.extra.frag_tag", NewWarningCardFragment.TAG);
            intent.putExtra("MisaTo.intent.extra.CALL_FROM", callFrom);
            intent.putExtra("MisaTo.intent.extra.card_type", cardType);
            intent.putExtra("MisaTo.intent.extra.STUDENT_ID", studentId);
            intent.putExtra("MisaTo.intent.extra.IS_FINISH", true);
            startActivityForResult(intent, 102);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.previous_warning_card_fragment, container, false);
        bindViews(view);
        progressDialog = new LoadingDialog(context, "Please wait...");
        // The list is vertical and not reversed. setHasFixedSize tells the RecyclerView that
        // adapter changes do not alter its own size.
        mRecyclerPreviousCard.setVisibility(View.VISIBLE);
        mRecyclerPreviousCard.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mRecyclerPreviousCard.setLayoutManager(layoutManager);

        // Both adapters are built on every view creation, but only the one matching the mode is
        // attached below. A tap opens the detail screen under request code 101.
        teacherAdapter = new PreviousWarningCardTeacherListAdapter(new PreviousWarningCardTeacherListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, WarningCard item) {
                startActivityForResult(new Intent(context, WarningCardDetailActivity.class)
                        .putExtra("MisaTo.intent.extra.diary_item", item)
                        .putExtra("MisaTo.intent.extra.card_type", cardType)
                        .putExtra("MisaTo.intent.extra.CALL_FROM", callFrom), 101);

            }
        });

        // Same as the teacher listener, but it also passes teacherId to the detail screen.
        studentAdapter = new PreviousWarningCardStudentAdapter(new PreviousWarningCardStudentAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, WarningCard item) {
                startActivityForResult(new Intent(context, WarningCardDetailActivity.class)
                        .putExtra("MisaTo.intent.extra.diary_item", item)
                        .putExtra("MisaTo.intent.extra.card_type", cardType)
                        .putExtra("MisaTo.intent.extra.TEACHER_ID", teacherId)
                        .putExtra("MisaTo.intent.extra.CALL_FROM", callFrom), 101);

            }
        });

        // Each value is read only when its key is present, so missing keys keep the field
        // defaults.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("MisaTo.intent.extra.diary_item")) {
                studentInfo = bundle.getParcelable("MisaTo.intent.extra.diary_item");
            }

            if (bundle.containsKey("MisaTo.intent.extra.CALL_FROM")) {
                callFrom = bundle.getString("MisaTo.intent.extra.CALL_FROM");
            }
            // This runs right after callFrom is read, so every later check, the menu and the
            // request all treat Dashboard exactly as Student.
            if ("Dashboard".equalsIgnoreCase(callFrom)) callFrom = "Student";


            if (bundle.containsKey("MisaTo.intent.extra.TEACHER_ID")) {
                teacherId = bundle.getString("MisaTo.intent.extra.TEACHER_ID");
            }

            if (bundle.containsKey("MisaTo.intent.extra.STUDENT_ID")) {
                studentId = bundle.getString("MisaTo.intent.extra.STUDENT_ID");
            }

            if (bundle.containsKey(AppUtils.DB_CON_KEY)) {
                dbCon = bundle.getString(AppUtils.DB_CON_KEY);
            }

            if (bundle.containsKey("MisaTo.intent.extra.card_type")) {
                cardType = bundle.getString("MisaTo.intent.extra.card_type");
            }
        }

        // Student and IssueStudentCard both use the student adapter, but only IssueStudentCard
        // shows the student header. Student mode still fills the header texts while hiding them.
        // In Teacher mode, studentInfo is never read.
        if (callFrom.equalsIgnoreCase("Student")) {
            mRecyclerPreviousCard.setAdapter(studentAdapter);
            mLayoutStudentDetail.setVisibility(View.GONE);
            if (studentInfo != null) {
                mTxtName.setText(studentInfo.getName());
                mTxtClass.setText(studentInfo.getClassName());
                mTxtAdmissionNo.setText(studentInfo.getAdmissionNo());
            }
        } else if (callFrom.equalsIgnoreCase("Teacher")) {
            mRecyclerPreviousCard.setAdapter(teacherAdapter);
            mLayoutStudentDetail.setVisibility(View.GONE);
        } else if (callFrom.equalsIgnoreCase("IssueStudentCard")) {
            mRecyclerPreviousCard.setAdapter(studentAdapter);
            mLayoutStudentDetail.setVisibility(View.VISIBLE);
            if (studentInfo != null) {
                mTxtName.setText(studentInfo.getName());
                mTxtClass.setText(studentInfo.getClassName());
                mTxtAdmissionNo.setText(studentInfo.getAdmissionNo());
            }
        }

        // The load starts before setHasOptionsMenu, so the menu is built while the request may
        // still be pending.
        loadWarningCards();

        setHasOptionsMenu(true);

        return view;
    }


    public void loadWarningCards() {
        // With no network, it shows a toast and returns before showing the loading dialog, so
        // there is nothing to dismiss.
        if (!NetworkChecker.isNetworkAvailable(context)) {
            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        // Every path that reaches a callback with a non-null context dismisses this dialog at its
        // end.
        progressDialog.show();
        Call<JsonObject> warningCardCall = null;
        JsonObject jsonObject = new JsonObject();

        // A passed-in key other than "-1" selects a different database connection
        String dbConFromPref = PrefUtils.getDbCon(context);
        if (dbCon != null && !dbCon.equalsIgnoreCase("-1")) {
            DbConnectionHelper conectionHelper = new DbConnectionHelper();
            dbConFromPref = conectionHelper.getConnection(context, dbCon);
        }


        // Id defaults to teacherId. The Student branch below replaces it, because addProperty with
        // an existing name overwrites the value.
        jsonObject.addProperty("DbCon", dbConFromPref);
        jsonObject.addProperty("Id", teacherId);
        jsonObject.addProperty("CardType", cardType);
        // Teacher mode sends DbCon, Id (teacherId) and CardType to the teacher endpoint.
        if (callFrom.equalsIgnoreCase("Teacher")) {
            warningCardCall = ApiClient.getInstance(context).getService().getTeacherWarningCards(AppUtils.getAuthHeader(getActivity()), jsonObject);
        } else if (!TextUtils.isEmpty(callFrom) && callFrom.equalsIgnoreCase("IssueStudentCard")) {
            jsonObject.addProperty("StudentId", studentInfo.getStudentId());
            warningCardCall = ApiClient.getInstance(context).getService().getIssuedStudentWarningCards(AppUtils.getAuthHeader(getActivity()), jsonObject);
        } else if (callFrom.equalsIgnoreCase("Student")) {
            // For example, with teacherId "T1" and studentId "S5", the request sent carries Id
            // "S5".
            jsonObject.addProperty("Id", studentId);
            warningCardCall = ApiClient.getInstance(context).getService().getStudentWarningCards(AppUtils.getAuthHeader(getActivity()), jsonObject);
        } else {
            jsonObject.addProperty("StudentId", studentInfo.getStudentId());
            warningCardCall = ApiClient.getInstance(context).getService().getWarningCards(AppUtils.getAuthHeader(getActivity()), jsonObject);
        }

        // The call runs in the background. On Android, Retrofit delivers these callbacks on the
        // main thread, which is why they can touch the views and the adapters.
        warningCardCall.enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // After onDetach, the callback returns at once, before any toast, view update or
                // dialog dismissal.
                if (context == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    // HTTP success alone is not enough: the body's Status field must equal
                    // Success, ignoring case, or the body's Message is shown instead.
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        // When WarningCards is JSON null, neither the list nor the no-record
                        // layout changes; only the dialog is dismissed.
                        if (!response.body().get("WarningCards").isJsonNull()) {
                            JsonArray jsonArray = response.body().getAsJsonArray("WarningCards");
                            // Only fields marked with @Expose are read. Primitive boolean fields
                            // are parsed through BooleanTypeAdapter.
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                            gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                            Gson gson = gsonBuilder.create();
                            ArrayList<WarningCard> cardList = new ArrayList<>();
                            // A null or empty array goes to the else branch and shows the
                            // no-record layout.
                            if (jsonArray != null && jsonArray.size() > 0) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    WarningCard warningCard = gson.fromJson(jsonArray.get(i).getAsJsonObject(), WarningCard.class);
                                    cardList.add(warningCard);
                                }
                                // The adapter is cleared before the new list is added, so a reload
                                // replaces the old cards instead of appending. In any mode other
                                // than these three, the parsed cards reach no adapter, yet the
                                // no-record layout is still hidden.
                                if (callFrom.equalsIgnoreCase("Student") || callFrom.equalsIgnoreCase("IssueStudentCard")) {
                                    studentAdapter.clear();
                                    studentAdapter.addAll(cardList);
                                } else if (callFrom.equalsIgnoreCase("Teacher")) {
                                    teacherAdapter.clear();
                                    teacherAdapter.addAll(cardList);
                                }
                                mLayoutNoRecord.setVisibility(View.GONE);
                            } else {
                                // The empty-state text is set only for the three known modes. Any
                                // other mode keeps whatever text the layout already has.
                                if (callFrom.equalsIgnoreCase("Student") || callFrom.equalsIgnoreCase("Teacher") || callFrom.equalsIgnoreCase("IssueStudentCard")) {
                                    mTxtEmpty.setText("No card issued.");
                                }
                                mLayoutNoRecord.setVisibility(View.VISIBLE);
                                // Both adapters are cleared when the result is empty.
                                teacherAdapter.clear();
                                studentAdapter.clear();
                            }
                        }
                    } else {
                        Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // For a non-2xx response or an empty body, the toast shows the HTTP reason
                    // message.
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }
                // This runs after every branch above, so the dialog closes whether the list
                // loaded, was empty, or the server reported an error.
                if (progressDialog != null) {
                    progressDialog.dismiss(context);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (context == null) return;
                Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.dismiss(context);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 102 returns from the new-card screen and code 101 from the detail screen. Either
        // one reloads the list when it returns RESULT_OK.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            loadWarningCards();
        }
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            loadWarningCards();
        }
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is also dismissed here, to cover a request still pending when the view goes
        // away. A response arriving later skips dismissal only if the fragment is detached by
        // then.
        if (progressDialog!=null){
            progressDialog.dismiss(context);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The context stored in onAttach is dropped here, so code that uses it must run before this
        // point.
        context = null;
    }

}
