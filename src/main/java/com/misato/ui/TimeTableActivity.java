/*
 * Shows a teacher's weekly timetable. onCreate sets today as the shown date, then loadTimetable
 * posts a request and stores every returned entry in timetableEntries. showWeek builds a seven-day
 * strip around a date and calls filterByDay, which fills the list adapter with the entries whose
 * day name matches, ordered by start time. The date label's picker and taps on the strip both feed
 * new dates back into showWeek, and each recomputes isFutureOrToday. That flag is passed along
 * when a list button, the dot menu or the options dialog from showTeacherOptions launches another
 * screen with extras taken from the tapped entry.
 */
package com.misato.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.misato.R;
import com.misato.adapter.AdapterHorizontalList;
import com.misato.adapter.BooleanTypeAdapter;
import com.misato.adapter.TimetableAdapter;
import com.misato.api.ApiClient;
import com.misato.dialog.TeacherTimetableDialog;
import com.misato.model.DayItem;
import com.misato.model.MenuItemData;
import com.misato.model.TimetableEntry2;
import com.misato.ui.widget.OptionsDialog;
import com.misato.utils.AppUtils;
import com.misato.utils.DateUtils;
import com.misato.utils.LoadingDialog;
import com.misato.utils.PrefUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import common.base.activity.BaseActivity;
import common.network.NetworkChecker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen activity whose layout comes from getLayoutId; its views are bound by ButterKnife in
 * onCreate, so the bound fields are null before that call.
 */
public class TimeTableActivity extends BaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.txtDate)
    TextView mTxtDate;
    @BindView(R.id.txtEmpty)
    TextView mTxtEmpty;
    @BindView(R.id.recyclerViewTime)
    RecyclerView mRecyclerViewTime;
    /**
     * Teacher whose timetable is shown, read from the launching intent. It stays 0 when the intent
     * has no extras, and loadTimetable sends it only for user type 1.
     */
    int teacherId;
    /**
     * Today's date in the label pattern "MMM dd, yyyy", set once in onCreate.
     */
    String todayLabel;
    /**
     * True when the date in mTxtDate is today or earlier, computed against todayDate. It is
     * recomputed whenever the date changes and is sent as the "DATE" extra to launched screens.
     * The attendance paths force it to true for user type 1, and that value stays until the next
     * date change.
     */
    boolean isFutureOrToday = false;
    private LoadingDialog loadingDialog;
    private TimetableAdapter timetableAdapter;
    /**
     * All entries from the last successful load, for every weekday; filterByDay picks from it. It
     * stays null until a response with TimeTableData arrives.
     */
    private ArrayList<TimetableEntry2> timetableEntries;
    /**
     * Keeps the last date picked in the dialog, so the picker opens on it next time; it is changed
     * even when the picked date is then refused as outside the session.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Today parsed back from its formatted label, so it compares against other dates parsed with
     * the same pattern.
     */
    Date todayDate = null;
    /**
     * Date whose week is shown once the timetable loads. It is set to today in onCreate and read
     * by the load callback; the picker and strip taps don't change it.
     */
    private Date selectedDate;

    /**
     * Replaces the list contents with the entries for one weekday. An entry matches when the first
     * three letters of its day name, or fewer for shorter names, occur in the given day: for
     * "Mon", an entry day "Monday" gives "Mon" and matches, while "Tuesday" gives "Tue" and
     * doesn't. An entry with an empty day string matches every day. Matches are sorted and handed
     * to the adapter, and the empty text is shown when nothing matched or nothing has loaded.
     */
    private void filterByDay(String day) {
        ArrayList<TimetableEntry2> filterData = new ArrayList<TimetableEntry2>();
        // Cleared first so that a day with no matches leaves the list empty rather than still
        // showing the previous day.
        if (timetableAdapter != null) {
            timetableAdapter.clearItems();
            timetableAdapter.refresh();
        }
        // With no loaded entries the list stays cleared and only the empty text below is shown.
        if (timetableEntries != null && timetableEntries.size() > 0) {
            for (int i = 0; i < timetableEntries.size(); i++) {
                String dayShort = timetableEntries.get(i).getDay();
                Log.e("TimetableActivity", "" + dayShort.substring(0, Math.min(dayShort.length(), 3)));

                if (day.contains(dayShort.substring(0, Math.min(dayShort.length(), 3)))) {
                    filterData.add(timetableEntries.get(i));
                }
            }
            Collections.sort(filterData, new Comparator<TimetableEntry2>() {
                @Override
                public int compare(TimetableEntry2 o1, TimetableEntry2 o2) {
                    // Entries with a start time are ordered by getSortKey. Entries without one go
                    // after them, in the order they came.
                    return o1.getStartTime() != null && o2.getStartTime() != null ? o1.getSortKey().compareTo(o2.getSortKey()) : Boolean.compare(o1.getStartTime() == null, o2.getStartTime() == null);
                }
            });
            // Relies on the adapter created in onCreate, which exists before any load or date
            // change reaches here.
            timetableAdapter.addItems(filterData);
            timetableAdapter.refresh();
            // When entries exist but none match, this hides the empty text and the size check
            // below shows it again.
            mTxtEmpty.setVisibility(View.GONE);
        }
        if (filterData.size() == 0) {
            mTxtEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the timetable request and, on success, parses the returned array into timetableEntries
     * and shows the week of selectedDate. Both callbacks dismiss the loading dialog shown by
     * onCreate, after their own success or error handling.
     */
    private void loadTimetable() {

        JsonObject jsonParams = new JsonObject();


        // The body carries DbCon from preferences and a TeacherId chosen below.
        jsonParams.addProperty("DbCon", PrefUtils.getDbCon(TimeTableActivity.this));

        // User type 1 views the teacher passed in the intent; every other type uses the teacher id
        // saved in preferences.
        if (PrefUtils.getUserType(TimeTableActivity.this) == 1)
            jsonParams.addProperty("TeacherId", teacherId);
        else
            jsonParams.addProperty("TeacherId", PrefUtils.getTeacherId(TimeTableActivity.this));

        Call<JsonObject> call = ApiClient.getInstance(TimeTableActivity.this).getApiService().getTimeTable(AppUtils.getAuthToken(TimeTableActivity.this), jsonParams);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // HTTP failure or an empty body: show the HTTP status message and keep the entries
                // already loaded.
                if (!response.isSuccessful() || response.body() == null) {
                    String responseMessage = response.message();
                    Toast.makeText(TimeTableActivity.this, responseMessage, Toast.LENGTH_SHORT).show();
                } else {
                    JsonObject jsonResponse = response.body();
                    String status = jsonResponse.get("Status").getAsString();
                    // The response's Status field decides success, compared without case; any
                    // other status shows the response's Message.
                    if (status.equalsIgnoreCase("Success")) {

                        // A JSON null TimeTableData leaves the list and entries as they were,
                        // without showing the empty text.
                        if (!jsonResponse.get("TimeTableData").isJsonNull()) {
                            JsonArray jsonArray = jsonResponse.getAsJsonArray("TimeTableData");
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            // Only fields marked with Gson's @Expose on TimetableEntry2 are
                            // filled, and boolean fields are read through BooleanTypeAdapter.
                            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                            gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                            Gson gson = gsonBuilder.create();
                            // A new list replaces the previous load, so loading again never
                            // duplicates entries.
                            timetableEntries = new ArrayList<>();
                            if (jsonArray.size() > 0) {
                                for (int i = 0; i < jsonArray.size(); i++) {

                                    TimetableEntry2 timetableEntry = gson.fromJson(jsonArray.get(i).getAsJsonObject(), TimetableEntry2.class);
                                    timetableEntries.add(timetableEntry);
                                }
                                // Uses the selectedDate field, which holds the date set in
                                // onCreate, rather than whatever date the label shows now.
                                showWeek(TimeTableActivity.this, selectedDate);
                            } else {
                                // An empty array leaves timetableEntries empty and the week strip
                                // unbuilt.
                                mTxtEmpty.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        String message = jsonResponse.get("Message").getAsString();
                        Toast.makeText(TimeTableActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                }
                // Dismissed after handling, so the dialog stays up through parsing and the first
                // filter.
                if (loadingDialog != null) {
                    loadingDialog.dismissDialog(TimeTableActivity.this);
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                // Network-level failure: a generic message, and timetableEntries keeps whatever it
                // held.
                Toast.makeText(TimeTableActivity.this,
                        getString(R.string.not_responding),
                        Toast.LENGTH_SHORT).show();

                if (loadingDialog != null) {
                    loadingDialog.dismissDialog(TimeTableActivity.this);
                }
            }
        });
    }

    /**
     * Opens the per-entry options dialog with the options the entry carries and maps the chosen
     * menu id to a screen: 1 attendance, 2 homework, 3 notices, 4 syllabus, 5 diary, 6 and 7 the
     * card list with types "W" and "A", 8 performance. An id outside 1 to 8 leaves the intent
     * null, so nothing starts.
     */
    private void showTeacherOptions(TimetableEntry2 entry) {

        FragmentManager fragmentManager = getSupportFragmentManager();

        TeacherTimetableDialog optionMenuDialog = new TeacherTimetableDialog(this, entry.getOptions(), new TeacherTimetableDialog.OptionListener() {
            @Override
            public void onOptionSelected(int menuId) {

                Intent intent = null;
                Bundle bundle = new Bundle();

                switch (menuId) {

                    case 1:
                        intent = new Intent(TimeTableActivity.this, AttendanceActivity.class);
                        bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", entry.getTeacherClassId());
                        bundle.putString("MisaTo.intent.extra.SELECTED_DATE", mTxtDate.getText().toString());
                        bundle.putString("MisaTo.intent.extra.CLASS_NAME", entry.getClassName());
                        bundle.putInt("MisaTo.intent.extra.CLASS_ID", entry.getClassId());
                        bundle.putString("MisaTo.intent.extra.SUBID", String.valueOf(entry.getSubjectId()));
                        // For user type 1 this writes the shared flag, so every later launch also
                        // passes true until a date change recomputes it.
                        if (PrefUtils.getUserType(TimeTableActivity.this) == 1) {
                            isFutureOrToday = true;
                        }
                        bundle.putBoolean("MisaTo.intent.extra.DATE", isFutureOrToday);
                        // Here "extra_activity_from" is a boolean, true for users other than type
                        // 1, while other cases put a string under the same key.
                        if (PrefUtils.getUserType(TimeTableActivity.this) == 1) {
                            bundle.putBoolean("extra_activity_from", false);
                        } else {
                            bundle.putBoolean("extra_activity_from", true);
                        }

                        bundle.putString("MisaTo.intent.extra.CALL_FROM", "Dashboard");
                        break;

                    case 2:
                        intent = new Intent(TimeTableActivity.this, HomeworkTabActivity.class);
                        bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", entry.getTeacherClassId());
                        bundle.putString("MisaTo.intent.extra.CLASS_NAME", entry.getClassName());
                        bundle.putString("MisaTo.intent.extra.TEACHER_ID", String.valueOf(teacherId));
                        bundle.putBoolean("MisaTo.intent.extra.DATE", isFutureOrToday);

                        break;

                    case 3:
                        intent = new Intent(TimeTableActivity.this, NoticeTabActivity.class);
                        bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", entry.getTeacherClassId());
                        bundle.putInt("MisaTo.intent.extra.CLASS_ID", entry.getClassId());
                        bundle.putString("MisaTo.intent.extra.SELECTED_DATE", mTxtDate.getText().toString());
                        bundle.putString("MisaTo.intent.extra.CLASS_NAME", entry.getClassName());
                        bundle.putString("MisaTo.intent.extra.SUBID", String.valueOf(entry.getSubjectId()));
                        bundle.putString("MisaTo.intent.extra.TEACHER_ID", String.valueOf(teacherId));
                        bundle.putString("MisaTo.intent.extra.USer_TEACHER_ID", String.valueOf(entry.getUserTeacherId()));
                        bundle.putBoolean(AppUtils.EXTRA_IS_CLASS_TEACHER, entry.isClassTeacher());
                        bundle.putString("extra_activity_from", "AdminTeacher");
                        bundle.putString("extra_activity_from", "AdminTeacherNotice");
                        bundle.putBoolean("MisaTo.intent.extra.DATE", isFutureOrToday);
                        bundle.putBoolean("MisaTo.intent.extra.DATE", isFutureOrToday);


                        break;

                    case 4:
                        intent = new Intent(TimeTableActivity.this, SyllabusCoveredNextScreen.class);
                        bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", entry.getTeacherClassId());
                        bundle.putInt("MisaTo.intent.extra.CLASS_ID", entry.getClassId());
                        bundle.putInt("MisaTo.intent.extra.SUBJECT", entry.getSubjectId());
                        bundle.putString("MisaTo.intent.extra.CLASS_NAME", entry.getClassName() + "-" + entry.getSubjectName());
                        bundle.putBoolean("MisaTo.intent.extra.DATE", isFutureOrToday);
                        break;

                    case 5:
                        intent = new Intent(TimeTableActivity.this, DiaryActivity.class);
                        bundle.putInt("MisaTo.intent.extra.CLASS_ID", entry.getClassId());
                        bundle.putString("MisaTo.intent.extra.CLASS_NAME", entry.getClassName());
                        bundle.putInt("MisaTo.intent.extra.SUBJECT", entry.getSubjectId());
                        bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", entry.getTeacherClassId());
                        break;
                    case 6:

                        // Cases 6 and 7 put their extras on the intent directly and leave the
                        // bundle empty, so the final putExtras adds nothing. is_admin is true only
                        // for user type 1.
                        intent = new Intent(TimeTableActivity.this, StudentWarningCardListActivity.class);
                        intent.putExtra("MisaTo.intent.extra.TEACHER_ID", teacherId);
                        intent.putExtra("MisaTo.intent.extra.SUBID", entry.getSubjectId());
                        intent.putExtra("MisaTo.intent.extra.CLASS_ID", entry.getClassId());
                        intent.putExtra("MisaTo.intent.extra.card_type", "W");
                        if (PrefUtils.getUserType(TimeTableActivity.this) == 1) {
                            intent.putExtra("MisaTo.intent.extra.is_admin", true);
                        } else {
                            intent.putExtra("MisaTo.intent.extra.is_admin", false);
                        }

                        break;
                    case 7:
                        intent = new Intent(TimeTableActivity.this, StudentWarningCardListActivity.class);
                        intent.putExtra("MisaTo.intent.extra.TEACHER_ID", teacherId);
                        intent.putExtra("MisaTo.intent.extra.SUBID", entry.getSubjectId());
                        intent.putExtra("MisaTo.intent.extra.CLASS_ID", entry.getClassId());
                        intent.putExtra("MisaTo.intent.extra.card_type", "A");

                        if (PrefUtils.getUserType(TimeTableActivity.this) == 1) {
                            intent.putExtra("MisaTo.intent.extra.is_admin", true);
                        } else {
                            intent.putExtra("MisaTo.intent.extra.is_admin", false);
                        }
                        break;
                    case 8:
                        intent = new Intent(TimeTableActivity.this, PerformanceTabActivity.class);
                        bundle.putString("MisaTo.intent.extra.SUBJECT", entry.getSubjectName());
                        bundle.putString("MisaTo.intent.extra.CLASS_NAME", entry.getClassName());
                        bundle.putString("MisaTo.intent.extra.CLASS_ID", String.valueOf(entry.getClassId()));
                        bundle.putString("MisaTo.intent.extra.SUBID", String.valueOf(entry.getSubjectId()));
                        bundle.putString("extra_activity_from", "teacherPerformance");
                        break;

                }
                if (intent != null)
                    startActivity(intent.putExtras(bundle));
            }
        });

        optionMenuDialog.show(fragmentManager, "");

    }

    /**
     * Shows the date picker through the platform fragment manager, first removing any picker left
     * under the "date_dialog" tag so only one is shown. The dialog opens on the calendar field's
     * date.
     */
    private void showDatePicker() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        Fragment prev = getFragmentManager().findFragmentByTag("date_dialog");
        if (prev != null)
            ft.remove(prev);

        // On the back stack, pressing Back pops the transaction and closes the picker.
        ft.addToBackStack(null);


        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Only the date parts change; the calendar keeps its time of day.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // Formatted and parsed back with the label's pattern, so newDate is built
                        // the same way as todayDate and the equals check below compares values
                        // made alike.
                        String pickedDate = DateUtils.formatDate("MMM dd, yyyy",
                                calendar.getTimeInMillis());
                        Date newDate = DateUtils.parseDate("MMM dd, yyyy", pickedDate);
                        // Dates outside the current session are refused with a message; the label,
                        // flag and list stay as they were.
                        if (AppUtils.isDateInSession(newDate, TimeTableActivity.this)) {

                            mTxtDate.setText(pickedDate);

                            isFutureOrToday = todayLabel.equalsIgnoreCase(mTxtDate.getText().toString());
                            // Today or earlier means todayDate equals the shown date or is after
                            // it; being assigned last, this comparison alone sets the flag.
                            isFutureOrToday = todayDate.equals(DateUtils.parseDate("MMM dd, yyyy", mTxtDate.getText().toString())) || todayDate.after(DateUtils.parseDate("MMM dd, yyyy", mTxtDate.getText().toString()));
                            // Rebuilds the strip for the picked week and filters the list to its
                            // weekday.
                            showWeek(TimeTableActivity.this,newDate);

                        } else {
                            Toast.makeText(TimeTableActivity.this, "Time table is not available for this session.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show(ft, "date_dialog");
        AppUtils.styleDatePicker(this, datePickerDialog);
    }

    /**
     * Layout id supplied to BaseActivity; it has to contain the views bound in the fields above.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_timetable;
    }

    /**
     * Builds the seven-day strip for the week holding selectedDateTemp, filters the list to that
     * date's weekday, and installs a new strip adapter whose taps select another day. Each tap
     * calls back into showWeek, so the strip is rebuilt on every selection.
     */
    public void showWeek(Context context,final Date selectedDateTemp) {

        final List<DayItem> weekList = new ArrayList<>();
        // For each offset i from 0 to 6 the date is moved to the locale's first day of its week,
        // then i days on. If weeks start on Sunday and the date is a Wednesday, i = 0 gives that
        // Sunday and i = 3 the Wednesday itself, so the strip runs Sunday to Saturday.
        for (int i = 0; i <= 6; i++) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(selectedDateTemp);
            cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
            cal.add(Calendar.DAY_OF_YEAR, i);

            Date dt = cal.getTime();

            String day = (String) DateFormat.format("EEE", dt);
            String date = (String) DateFormat.format("dd", dt);
            String selectedDat = (String) DateFormat.format("dd", selectedDateTemp);
            // Each item carries its weekday abbreviation, its day of month, the selected date's
            // day of month and its own millis, which a tap uses to set the label.
            DayItem temp = new DayItem(day, date,selectedDat, cal.getTimeInMillis());
            weekList.add(temp);
        }

//filter out listitems. also set recyclerview.

        filterByDay((String) DateFormat.format("EEE", selectedDateTemp));

        // Just before this the list is filtered by the "EEE" name of the selected date. A new
        // strip adapter is made on every call and replaces the previous one.
        AdapterHorizontalList horizontalList = new AdapterHorizontalList(context, mRecyclerViewTime, new AdapterHorizontalList.DayClickListener() {
            @Override
            public void onDayClick(View view, DayItem obj, int position) {
                // The tapped item's millis become the label text, and the flag is then recomputed
                // from it the same way the picker does.
                mTxtDate.setText(DateUtils.formatDate("MMM dd, yyyy",
                        obj.timeInMillis));

                isFutureOrToday = todayLabel.equalsIgnoreCase(mTxtDate.getText().toString());
                isFutureOrToday = todayDate.equals(DateUtils.parseDate("MMM dd, yyyy", mTxtDate.getText().toString())) || todayDate.after(DateUtils.parseDate("MMM dd, yyyy", mTxtDate.getText().toString()));

                // Colors the tapped cell as the selected one.
                TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
                txtDate.setTextColor(AppUtils.getColor(context, android.R.color.white));
                txtDate.setBackgroundColor(AppUtils.getColor(context, R.color.theme_primary));


                // The list is filtered for the tapped day, then showWeek rebuilds the strip around
                // the tapped date and filters again for the same weekday.
                filterByDay(obj.day);

                showWeek(getApplicationContext(),new Date(obj.timeInMillis));

            }
        });
        horizontalList.setItems(weekList);
        mRecyclerViewTime.setAdapter(horizontalList);
    }


    /**
     * Sets up the views and list click handling, reads the teacher and title from the intent, sets
     * today as the shown date, and starts the load when a network is available. The adapter and
     * selectedDate must be set before loadTimetable, since its callback filters into the adapter
     * and shows the week of selectedDate.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding has to come before any use of the view fields below.
        ButterKnife.bind(this);

        if (hasToolbar()) {
            Toolbar toolbar = getToolbar();
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(TimeTableActivity.this, R.drawable.ic_up));
        }

        mRecyclerView.setHasFixedSize(true);
        mRecyclerViewTime.setHasFixedSize(true);
        // Horizontal layout for the seven-day strip; the timetable list gets its vertical layout
        // further down.
        mRecyclerViewTime.setLayoutManager(new LinearLayoutManager(TimeTableActivity.this, LinearLayoutManager.HORIZONTAL, false));


        mTxtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });


        // Each button opens its screen with the extras it fills; the menu button opens a dialog
        timetableAdapter = new TimetableAdapter(new TimetableAdapter.EntryClickListener() {
            @Override
            public void onItemClick(View view, TimetableEntry2 entry, int position) {

                Intent intent;
                Bundle bundle = new Bundle();


                // Dispatch on the tapped view. Attendance, dot choices 3, 5, 6 and 7, and the menu
                // icon start or open their screen and return; homework, notice, syllabus and dot
                // choices 1 and 2 break out to the end, where the DATE flag is added before
                // starting.
                switch (view.getId()) {
                    case R.id.btn_attendance:

                        intent = new Intent(TimeTableActivity.this, AttendanceActivity.class);
                        bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", entry.getTeacherClassId());
                        bundle.putString("MisaTo.intent.extra.SELECTED_DATE", mTxtDate.getText().toString());
                        bundle.putString("MisaTo.intent.extra.CLASS_NAME", entry.getClassName());
                        bundle.putInt("MisaTo.intent.extra.CLASS_ID", entry.getClassId());
                        bundle.putString("MisaTo.intent.extra.SUBID", String.valueOf(entry.getSubjectId()));
                        // As in showTeacherOptions, user type 1 forces the shared flag to true.
                        if (PrefUtils.getUserType(TimeTableActivity.this) == 1) {
                            isFutureOrToday = true;
                        }
                        bundle.putBoolean("MisaTo.intent.extra.DATE", isFutureOrToday);
                        if (PrefUtils.getUserType(TimeTableActivity.this) == 1) {
                            bundle.putBoolean("extra_activity_from", false);
                        } else {
                            bundle.putBoolean("extra_activity_from", true);
                        }

                        bundle.putString("MisaTo.intent.extra.CALL_FROM", "Dashboard");
                        startActivity(intent.putExtras(bundle));
                        return;

                    case R.id.btn_homework:
                        intent = new Intent(TimeTableActivity.this, HomeworkTabActivity.class);
                        bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", entry.getTeacherClassId());
                        bundle.putString("MisaTo.intent.extra.CLASS_NAME", entry.getClassName());
                        bundle.putString("MisaTo.intent.extra.TEACHER_ID", String.valueOf(teacherId));
                        break;

                    case R.id.btn_notice:
                        intent = new Intent(TimeTableActivity.this, NoticeTabActivity.class);
                        bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", entry.getTeacherClassId());
                        bundle.putInt("MisaTo.intent.extra.CLASS_ID", entry.getClassId());
                        bundle.putString("MisaTo.intent.extra.SELECTED_DATE", mTxtDate.getText().toString());
                        bundle.putString("MisaTo.intent.extra.CLASS_NAME", entry.getClassName());
                        bundle.putString("MisaTo.intent.extra.TEACHER_ID", String.valueOf(teacherId));
                        bundle.putString("MisaTo.intent.extra.USer_TEACHER_ID", String.valueOf(entry.getUserTeacherId()));
                        break;

                    case R.id.btn_syllabus:
                        intent = new Intent(TimeTableActivity.this, SyllabusCoveredNextScreen.class);
                        bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", entry.getTeacherClassId());
                        bundle.putInt("MisaTo.intent.extra.CLASS_ID", entry.getClassId());
                        bundle.putInt("MisaTo.intent.extra.SUBJECT", entry.getSubjectId());
                        bundle.putString("MisaTo.intent.extra.CLASS_NAME", entry.getClassName() + "-" + entry.getSubjectName());
                        break;

                    // For the dot icon, position selects the screen: 1 syllabus, 2 notices, 3
                    // diary, 5 and 7 the card list with types "W" and "A", 6 performance. Any
                    // other value, 4 included, does nothing.
                    case R.id.img_dot:
                        switch (position) {
                            case 1:
                                intent = new Intent(TimeTableActivity.this, SyllabusCoveredNextScreen.class);
                                bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", entry.getTeacherClassId());
                                bundle.putInt("MisaTo.intent.extra.CLASS_ID", entry.getClassId());
                                bundle.putInt("MisaTo.intent.extra.SUBJECT", entry.getSubjectId());
                                bundle.putString("MisaTo.intent.extra.CLASS_NAME", entry.getClassName() + "-" + entry.getSubjectName());
                                break;

                            case 2:
                                intent = new Intent(TimeTableActivity.this, NoticeTabActivity.class);
                                bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", entry.getTeacherClassId());
                                bundle.putInt("MisaTo.intent.extra.CLASS_ID", entry.getClassId());
                                bundle.putString("MisaTo.intent.extra.SELECTED_DATE", mTxtDate.getText().toString());
                                bundle.putString("MisaTo.intent.extra.CLASS_NAME", entry.getClassName());
                                bundle.putString("MisaTo.intent.extra.SUBID", String.valueOf(entry.getSubjectId()));
                                bundle.putString("MisaTo.intent.extra.TEACHER_ID", String.valueOf(teacherId));
                                bundle.putString("MisaTo.intent.extra.USer_TEACHER_ID", String.valueOf(entry.getUserTeacherId()));
                                bundle.putBoolean(AppUtils.EXTRA_IS_CLASS_TEACHER, entry.isClassTeacher());
                                bundle.putString("extra_activity_from", "AdminTeacher");
                                bundle.putString("extra_activity_from", "AdminTeacherNotice");
                                break;

                            case 3:
                                intent = new Intent(TimeTableActivity.this, DiaryActivity.class);
                                bundle.putInt("MisaTo.intent.extra.CLASS_ID", entry.getClassId());
                                bundle.putString("MisaTo.intent.extra.CLASS_NAME", entry.getClassName());
                                bundle.putInt("MisaTo.intent.extra.SUBJECT", entry.getSubjectId());
                                bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", entry.getTeacherClassId());
                                startActivity(intent.putExtras(bundle));
                                return;

                            case 5:
                                intent = new Intent(TimeTableActivity.this, StudentWarningCardListActivity.class);
                                intent.putExtra("MisaTo.intent.extra.card_type", "W");
                                intent.putExtra("MisaTo.intent.extra.TEACHER_ID", teacherId);
                                // Only card type and teacher id are sent here, while the options
                                // dialog path also sends subject, class and is_admin.
                                startActivity(intent);
                                return;

                            // Uses its own bundle and returns, so no DATE flag is added.
                            case 6: {
                                Bundle performanceBundle = new Bundle();
                                intent = new Intent(TimeTableActivity.this, PerformanceTabActivity.class);
                                performanceBundle.putString("MisaTo.intent.extra.SUBJECT", entry.getSubjectName());
                                performanceBundle.putString("MisaTo.intent.extra.CLASS_NAME", entry.getClassName());
                                performanceBundle.putString("MisaTo.intent.extra.CLASS_ID", String.valueOf(entry.getClassId()));
                                performanceBundle.putString("MisaTo.intent.extra.SUBID", String.valueOf(entry.getSubjectId()));
                                performanceBundle.putString("extra_activity_from", "teacherPerformance");
                                startActivity(intent.putExtras(performanceBundle));
                                return;
                            }

                            case 7:
                                intent = new Intent(TimeTableActivity.this, StudentWarningCardListActivity.class);
                                intent.putExtra("MisaTo.intent.extra.card_type", "A");
                                intent.putExtra("MisaTo.intent.extra.TEACHER_ID", teacherId);
                                startActivity(intent);
                                return;

                            default:
                                return;
                        }
                        break;

                    case R.id.img_menu:
                        showTeacherOptions(entry);
                        return;

                    default:
                        return;
                }

                // Shared ending for the cases that break: adds the flag, then starts the screen.
                bundle.putBoolean("MisaTo.intent.extra.DATE", isFutureOrToday);
                startActivity(intent.putExtras(bundle));
            }
        });

        if (getIntent().getExtras() != null) {
            // getInt yields 0 when this extra is absent.
            teacherId = getIntent().getExtras().getInt("MisaTo.intent.extra.TEACHER_ID");
            if (getIntent().getExtras().containsKey("MisaTo.intent.extra.name"))
                getSupportActionBar().setTitle("Time Table - " + getIntent().getExtras().getString("MisaTo.intent.extra.name"));
            else
                getSupportActionBar().setTitle("Time Table");
        }

        // Set LayoutManger for RecyclerView
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(TimeTableActivity.this,
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        // Set adapter for RecyclerView
        mRecyclerView.setAdapter(timetableAdapter);

        // The label, todayLabel and todayDate all come from the same pattern, so the comparisons
        // in the date handlers line up.
        mTxtDate.setText(DateUtils.getCurrentDate("MMM dd, yyyy"));

        todayLabel = DateUtils.getCurrentDate("MMM dd, yyyy");
        todayDate = DateUtils.parseDate("MMM dd, yyyy", DateUtils.getCurrentDate("MMM dd, yyyy"));


        isFutureOrToday = todayLabel.equalsIgnoreCase(mTxtDate.getText().toString());
        // The shown date starts as today, so the flag starts true.
        isFutureOrToday = todayDate.equals(DateUtils.parseDate("MMM dd, yyyy", DateUtils.getCurrentDate("MMM dd, yyyy")));
        // Parsed from the label so the first week shown, once loaded, is the one holding today.
        selectedDate = DateUtils.parseDate("MMM dd, yyyy", mTxtDate.getText().toString());

        // Initialize loading dialog and show/hide according to data loading state
        loadingDialog = new LoadingDialog(TimeTableActivity.this, "Please wait...");
        // Load data
        if (NetworkChecker.isConnected(TimeTableActivity.this)) {
            // Shown before the request and dismissed by whichever callback runs.
            loadingDialog.show();
            loadTimetable();
        } else {
            // Without a network nothing is requested, and the week strip is not built until the
            // picker selects a date.
            Toast.makeText(TimeTableActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * No items are added here; returning true keeps whatever the base class adds on screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissed so the dialog does not stay up when the activity closes while a load is still
        // running.
        if (loadingDialog != null)
            loadingDialog.dismissDialog(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Item id 1 opens a two-entry options dialog and the home arrow closes the screen; in
        // every case the base class result is returned.
        switch (item.getItemId()) {

            case 1:
                FragmentManager fragmentManager = getSupportFragmentManager();
                ArrayList<MenuItemData> itemsList = new ArrayList<>();
                itemsList.add(new MenuItemData(R.drawable.attendance,
                        "Attendance", "#FA8072"));
                itemsList.add(new MenuItemData(R.drawable.homework,
                        "Work", "#aa6eab"));


                OptionsDialog optionMenuDialog = new OptionsDialog(this,itemsList);
                optionMenuDialog.show(fragmentManager, "");
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
