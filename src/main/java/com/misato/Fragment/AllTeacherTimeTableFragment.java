/*
 * Shows a weekly class timetable for one class. onCreateView binds the views, reads the class id
 * and admin flag from the arguments, sets today as the shown date, and then setupViews wires the
 * horizontal day strip and the vertical class list and starts two network loads. loadTimeTable
 * stores every entry of classId in timetableEntries, and loadWeekDays builds the seven days of the
 * week around a date and calls showDayClasses, which filters those entries by weekday and sorts
 * them by start time. Day taps, date picks and class choices from the fab dialog rerun these
 * steps, and taps on a class card open other screens with intent extras. The shared LoadingDialog
 * is shown before each request, and callbacks stop before touching the UI once onDetach has
 * cleared context.
 */
package com.misato.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.misato.R;
import com.misato.adapter.AdapterHorizontalList;
import com.misato.adapter.AdminTecherTimeTableAdapter;
import com.misato.adapter.BooleanTypeAdapter;
import com.misato.api.ApiClient;
import com.misato.dialog.ClassSelectDialog;
import com.misato.dialog.ClassTimetableDialog;
import com.misato.model.ClassItem;
import com.misato.model.DayItem;
import com.misato.model.OptionItem;
import com.misato.model.TimeTableEntry;
import com.misato.ui.AllTeacherTimeTableActivity;
import com.misato.ui.AttendanceActivity;
import com.misato.ui.DiaryActivity;
import com.misato.ui.GalleryActivity;
import com.misato.ui.HomeworkTabActivity;
import com.misato.ui.LeaveApplicationsActivity;
import com.misato.ui.NoticeTabActivity;
import com.misato.ui.PerformanceTabActivity;
import com.misato.ui.StudentWarningCardListActivity;
import com.misato.ui.SyllabusCoveredNextScreen;
import com.misato.ui.TeacherProfileActivity;
import com.misato.ui.widget.OptionsDialog;
import com.misato.utils.AppUtils;
import com.misato.utils.DateUtils;
import com.misato.utils.LoadingDialog;
import com.misato.utils.PrefUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import common.network.NetworkChecker;
import core.base.ui.BaseFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllTeacherTimeTableFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener {

	public static String TAG = "AllTeacherTimeTableFragment";

	/**
	 * Holds the date last chosen in the picker, because onDateSet writes the year, month and day
	 * into it. The attendance extras compare its formatted value with dateText to set the DATE
	 * flag. Before any pick it holds the moment the fragment was created.
	 */
	private final Calendar calendar = Calendar.getInstance();

	/**
	 * Views looked up by id in onCreateView. timeTableList is the horizontal day strip and
	 * previousWorkList the vertical list of the chosen day's classes.
	 */
	FloatingActionButton fab;
	TextView dateText;
	TextView emptyView;
	RecyclerView timeTableList;
	RecyclerView previousWorkList;

	/**
	 * Chooses the admin timetable service. onCreateView sets it false when the arguments carry a
	 * USER_TYPE key, and loadTimeTable then also sends the student id and calls the teacher
	 * service.
	 */
	private boolean isAdmin = true;

	/**
	 * Today's date in the same "MMM dd, yyyy" form used for dateText, so isToday can be found by a
	 * plain case-insensitive string comparison.
	 */
	String todayDate;
	/**
	 * True when dateText shows today. It is recomputed after each day tap and date pick and passed
	 * as the DATE extra to the homework and notice screens.
	 */
	boolean isToday = false;

	private Context context;
	private LoadingDialog progressDialog;
	/**
	 * Class whose timetable is requested. It starts from the arguments and is replaced when a
	 * class is chosen in the fab dialog.
	 */
	private int classId;
	/**
	 * Date whose week the strip shows after a timetable load. It starts as now and changes only on
	 * a date pick that isDateAvailable accepts, never on a day tap.
	 */
	private Date selectedDate;
	/**
	 * All entries of the class across the week, as the server returned them; showDayClasses
	 * filters this list for one day.
	 */
	private ArrayList<TimeTableEntry> timetableEntries;
	private AdminTecherTimeTableAdapter timetableAdapter;
	/**
	 * Classes offered by the fab dialog; null until loadClasses gets a Success reply.
	 */
	private ArrayList<ClassItem> classList;


	@SuppressLint("AlwaysShowAction")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The info action is added only for user type 1, and its item id 1 is the case that
		// onOptionsItemSelected matches.
		if (PrefUtils.getUserType(context) == 1)
			menu.add(0, 1, 1, "").setIcon(R.drawable.info).setShowAsActionFlags(
					MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			// Item 1 is the info action. It opens a dialog of two options, each given an icon, a
			// label and a colour.
			case 1:
				FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
				ArrayList<OptionItem> teacherOptionsArrayList = new ArrayList<>();
				teacherOptionsArrayList.add(new OptionItem(R.drawable.syllabus, "Syllbus", "#bcbc51"));
				teacherOptionsArrayList.add(new OptionItem(R.drawable.homework, "Work", "#aa6eab"));

				OptionsDialog optionsDialog = new OptionsDialog(context, teacherOptionsArrayList);
				optionsDialog.show(fm, "");
				break;

		}
		// Every item, handled or not, is passed to the superclass, and the superclass's result is
		// returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the fragment's onCreateOptionsMenu is never invoked.
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept for adapters, dialogs and callbacks. onDetach sets it back to null, and the network
		// callbacks check for that before touching the UI.
		this.context = context;
	}


	/**
	 * The chosen date comes back through onDateSet, which this fragment implements as the picker's
	 * listener.
	 */
	@OnClick
	void onClick() {
		showDatePicker();
	}

	@OnClick
	public void onClick(View view) {
		// Only the fab id is handled; any other view id passes through the switch with no effect.
		switch (view.getId()) {
			case R.id.fab:
				// The picker opens only after loadClasses has filled classList.
				if (classList != null && classList.size() > 0) {
					FragmentManager fm = getActivity().getSupportFragmentManager();
					// The dialog receives the current classId so it can start from it. Its
					// callback sets the title, updates both copies of classId and then reloads.
					new ClassSelectDialog(getActivity(), classList, classId, "TimeTable", new ClassSelectDialog.ClassSelectListener() {
						@Override
						public void onClassSelected(int classId, String className) {
							((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(className);

							AllTeacherTimeTableFragment.this.classId = classId;
							// The fragment field is what loadTimeTable sends, while the activity
							// keeps its own static copy, so both are set together.
							AllTeacherTimeTableActivity.classId = classId;

							// Only the timetable is reloaded here. The class list and selectedDate
							// stay as they were, so the new class is shown for the same week.
							if (NetworkChecker.isNetworkAvailable(context)) {
								progressDialog.show();
								loadTimeTable();
							} else
								Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSelectionChanged(int position) {

						}

					}).show(fm, "");
				}
				break;
		}
	}


	private void setupViews() {

		// The day strip scrolls sideways. Its adapter is created later, in loadWeekDays.
		timeTableList.setHasFixedSize(true);
		timeTableList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));


		previousWorkList.setHasFixedSize(true);


		// One listener serves every control on a class card. The view id picks the action, and for
		// the dot menu the position picks the target screen. Cases that fill intent and bundle
		// start the activity once at the end, while warning cards and the profile start their own
		// activity directly.
		timetableAdapter = new AdminTecherTimeTableAdapter(new AdminTecherTimeTableAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View view, TimeTableEntry classEntry, int position) {
				Intent intent = null;
				Bundle bundle = null;
				switch (view.getId()) {
					case R.id.img_category:
						// The category image opens the full per-class menu dialog instead of a
						// single screen.
						AllTeacherTimeTableFragment.this.showClassActions(classEntry);
						break;

					case R.id.btn_homework:
						bundle = new Bundle();
						intent = new Intent(context, HomeworkTabActivity.class);
						bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", classEntry.getTeacherClassId());
						bundle.putString("MisaTo.intent.extra.CLASS_NAME", classEntry.getClassName());
						bundle.putString("MisaTo.intent.extra.TEACHER_ID", String.valueOf(classEntry.getTeacherId()));
						bundle.putBoolean("MisaTo.intent.extra.DATE", isToday);
						break;
					case R.id.btn_syllabus:
						bundle = new Bundle();
						intent = new Intent(context, SyllabusCoveredNextScreen.class);
						bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", classEntry.getTeacherClassId());
						bundle.putInt("MisaTo.intent.extra.CLASS_ID", classEntry.getClassId());
						bundle.putInt("MisaTo.intent.extra.SUBJECT", classEntry.getSubjectId());
						bundle.putString("MisaTo.intent.extra.CLASS_NAME", classEntry.getClassName() + "-" + classEntry.getSubjectName());
						// The syllabus screen always gets DATE false, whichever day is shown.
						bundle.putBoolean("MisaTo.intent.extra.DATE", false);
						break;
					case R.id.btn_dot:

						// Positions 1 to 8 lead to notice, gallery, diary, attendance, type W
						// cards, leave, performance and type A cards. Any other position leaves
						// intent null, so nothing opens.
						switch (position) {
							case 1:
								bundle = new Bundle();
								intent = new Intent(context, NoticeTabActivity.class);
								bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", classEntry.getTeacherClassId());
								bundle.putString("MisaTo.intent.extra.TEACHER_ID", String.valueOf(classEntry.getTeacherId()));
								bundle.putString("MisaTo.intent.extra.USer_TEACHER_ID", String.valueOf(classEntry.getUserTeacherId()));
								bundle.putInt("MisaTo.intent.extra.CLASS_ID", classEntry.getClassId());
								// SELECTED_DATE is the shown text in "MMM dd, yyyy" form, not a
								// timestamp.
								bundle.putString("MisaTo.intent.extra.SELECTED_DATE", dateText.getText().toString());
								bundle.putString("MisaTo.intent.extra.CLASS_NAME", classEntry.getClassName());
								bundle.putString("extra_activity_from", "AdminTeacherNotice");
								bundle.putBoolean("MisaTo.intent.extra.DATE", isToday);
								break;

							case 2:
								bundle = new Bundle();
								intent = new Intent(context, GalleryActivity.class);
								bundle.putString("extra_activity_from", "GalleryAdmin");
								bundle.putInt("MisaTo.intent.extra.ID", classEntry.getTeacherId());
								bundle.putString("extra_entity_for", "Teacher");
								bundle.putString("MisaTo.intent.extra.name", classEntry.getTeacherName());
								break;

							case 3:
								bundle = new Bundle();
								intent = new Intent(context, DiaryActivity.class);
								bundle.putInt("MisaTo.intent.extra.CLASS_ID", classEntry.getClassId());
								bundle.putString("MisaTo.intent.extra.CLASS_NAME", classEntry.getClassName());
								bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", classEntry.getTeacherClassId());
								bundle.putInt("MisaTo.intent.extra.SUBJECT", classEntry.getSubjectId());
								break;

							case 4:

								bundle = new Bundle();
								intent = new Intent(context, AttendanceActivity.class);
								bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", classEntry.getTeacherClassId());
								bundle.putString("MisaTo.intent.extra.SELECTED_DATE", dateText.getText().toString());
								bundle.putString("MisaTo.intent.extra.CLASS_NAME", classEntry.getClassName());
								bundle.putString("MisaTo.intent.extra.SUBID", String.valueOf(classEntry.getSubjectId()));
								// DATE is true only when the picker calendar, formatted the same
								// way, equals the shown text. A day tapped on the strip does not
								// move calendar, so it gives false unless it matches the last
								// picked date, or today before any pick.
								bundle.putBoolean("MisaTo.intent.extra.DATE", DateUtils.formatDate("MMM dd, yyyy", calendar.getTimeInMillis()).equalsIgnoreCase(dateText.getText().toString()));
								// Here extra_activity_from carries a boolean taken from
								// isActiveClass, unlike the string values other screens receive
								// under the same key.
								if (classEntry.isActiveClass())
									bundle.putBoolean("extra_activity_from", true);
								else
									bundle.putBoolean("extra_activity_from", false);
								if (PrefUtils.isCoordinateClass(context))
									bundle.putString("MisaTo.intent.extra.CALL_FROM", "coordinateClass");
								break;

							case 5:
								// Extras go straight on this intent, so the shared intent stays
								// null and the start at the end is skipped.
								startActivity(new Intent(context, StudentWarningCardListActivity.class)
										.putExtra("MisaTo.intent.extra.TEACHER_ID", classEntry.getTeacherId()).putExtra("MisaTo.intent.extra.card_type", "W"));
								break;

							case 6:
								// When leave is not allowed only a toast shows; intent stays null,
								// so nothing starts.
								if (PrefUtils.isLeaveAllowed(getActivity())) {
									bundle = new Bundle();
									intent = new Intent(context, LeaveApplicationsActivity.class);
									bundle.putInt("MisaTo.intent.extra.TEACHER_ID", classEntry.getTeacherId());
								} else
									Toast.makeText(getActivity(), getString(R.string.this_feature_not_available), Toast.LENGTH_SHORT).show();
								break;

							case 7:
								bundle = new Bundle();
								intent = new Intent(context, PerformanceTabActivity.class);
								bundle.putString("MisaTo.intent.extra.SUBJECT", classEntry.getSubjectName());
								bundle.putString("MisaTo.intent.extra.CLASS_NAME", classEntry.getClassName());
								bundle.putString("MisaTo.intent.extra.CLASS_ID", String.valueOf(classEntry.getClassId()));
								bundle.putString("MisaTo.intent.extra.SUBID", String.valueOf(classEntry.getSubjectId()));
								bundle.putString("extra_activity_from", "teacherPerformance");
								break;

							case 8:
								startActivity(new Intent(context, StudentWarningCardListActivity.class)
										.putExtra("MisaTo.intent.extra.TEACHER_ID", classEntry.getTeacherId()).putExtra("MisaTo.intent.extra.card_type", "A"));
								break;
						}

						break;
					default:

						// Taps on any other view open the teacher's profile, but only for user
						// type 1.
						if (PrefUtils.getUserType(getActivity()) == 1)
							startActivity(new Intent(getActivity(), TeacherProfileActivity.class).putExtra("MisaTo.intent.extra.TEACHER_ID", String.valueOf(classEntry.getTeacherId())));

						break;
				}
				// Cases that only toasted or started their own activity leave intent null.
				// Whenever a case sets intent it also sets bundle, so putExtras always gets a
				// bundle.
				if (intent != null) {

					startActivity(intent.putExtras(bundle));
				}
			}
		});
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
		previousWorkList.setLayoutManager(mLayoutManager);
		previousWorkList.setAdapter(timetableAdapter);

		// Both requests are sent one after the other without waiting, and their callbacks may
		// arrive in either order.
		loadTimeTable();
		loadClasses();
	}


	/**
	 * Fetches the classes offered by the fab dialog. User type 3 with coordinate-class rights
	 * sends its own user id, and every other user sends -1. On a non-Success status, an HTTP error
	 * or a failure, a toast shows and classList keeps its old value.
	 */
	private void loadClasses() {
		if (!NetworkChecker.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog.show();

		try {
			JsonObject params = new JsonObject();
			params.addProperty("DbCon", PrefUtils.getDbCon(getActivity()));
			if (PrefUtils.getUserType(getActivity()) == 3 && PrefUtils.isCoordinateClass(getActivity())) {
				params.addProperty("Id", PrefUtils.getUserId(getActivity()));
			} else {
				params.addProperty("Id", -1);
			}
			Call<JsonObject> call = ApiClient.getClient(getActivity()).getService().getTeacherClasses(AppUtils.getAuthHeader(getActivity()), params);
			call.enqueue(new Callback<JsonObject>() {
				@Override
				public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
					// The fragment may have been detached before the reply arrives, and getString
					// would throw on a detached fragment, so the callback stops here.
					if (context == null) return;
					if (response.body() != null) {
						if (response.isSuccessful()) {
							if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
								JsonArray data = response.body().getAsJsonArray("Classes");
								// A new list replaces the old one, so a Success reply with an
								// empty array leaves classList empty and the fab opens nothing.
								classList = new ArrayList<>();

								GsonBuilder gsonBuilder = new GsonBuilder();
								// Only fields marked @Expose are read, and booleans go through
								// BooleanTypeAdapter; loadTimeTable builds the same Gson for its
								// entries.
								gsonBuilder.excludeFieldsWithoutExposeAnnotation();
								gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
								Gson customGson = gsonBuilder.create();

								if (data.size() > 0) {
									for (int i = 0; i < data.size(); i++) {
										JsonObject jsonObject = data.get(i).getAsJsonObject();
										ClassItem calssObj = customGson.fromJson(jsonObject, ClassItem.class);
										classList.add(calssObj);
									}
								}


								if (progressDialog != null)
									progressDialog.dismiss(getActivity());


							} else {
								if (progressDialog != null)
									progressDialog.dismiss(getActivity());
								// On a non-Success status the server's Message field is shown as
								// the toast.
								Toast.makeText(getActivity(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
							}
						} else {
							if (progressDialog != null)
								progressDialog.dismiss(getActivity());
							Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
						}
					} else {
						if (progressDialog != null)
							progressDialog.dismiss(getActivity());
						Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(Call<JsonObject> call, Throwable t) {
					if (context == null) return;
					if (progressDialog != null)
						progressDialog.dismiss(getActivity());
					Toast.makeText(getActivity(), getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests every timetable entry of classId and, when some come back, stores them and rebuilds
	 * the week strip around selectedDate. The admin service gets only DbCon and ClassId, while the
	 * teacher service also gets StudentId.
	 */
	private void loadTimeTable() {

		if (!NetworkChecker.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			return;
		}

		progressDialog.show();

		try {
			JsonObject params = new JsonObject();

			params.addProperty("DbCon", PrefUtils.getDbCon(context));
			params.addProperty("ClassId", classId);

			if (!isAdmin) {
				params.addProperty("StudentId", PrefUtils.getStudentId(context));
			}

			Call<JsonObject> call;
			if (isAdmin) {
				call = ApiClient.getClient(context).getService().getAdminTimeTable(AppUtils.getAuthHeader(getActivity()), params);
			} else {
				call = ApiClient.getClient(context).getService().getTeacherTimeTable(AppUtils.getAuthHeader(getActivity()), params);
			}
			call.enqueue(new Callback<JsonObject>() {
				@Override
				public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
					if (context == null) return;
					if (response.body() != null) {
						if (response.isSuccessful()) {
							if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
								// When this check on TimeTableData fails, the entries are cleared and
								// the empty view shows, as for an empty list.
								if (!response.body().get("TimeTableData").isJsonNull()) {
									JsonArray data = response.body().getAsJsonArray("TimeTableData");

									GsonBuilder gsonBuilder = new GsonBuilder();
									gsonBuilder.excludeFieldsWithoutExposeAnnotation();
									gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
									Gson customGson = gsonBuilder.create();

									// The list is replaced, not appended to, so the entries of a
									// previously chosen class are dropped.
									timetableEntries = new ArrayList<>();
									if (data.size() > 0) {

										for (int i = 0; i < data.size(); i++) {
											JsonObject jsonObject = data.get(i).getAsJsonObject();
											TimeTableEntry timeTableObj = customGson.fromJson(jsonObject, TimeTableEntry.class);

											timetableEntries.add(timeTableObj);
										}
										// The week is rebuilt around the field selectedDate, which
										// the picker also sets, so a class change keeps the picked
										// week.
										loadWeekDays(AllTeacherTimeTableFragment.this.context, selectedDate);
										// loadWeekDays, just above, dismisses the loading dialog
										// when it finishes, so this branch needs no dismiss of its
										// own.
										previousWorkList.setVisibility(View.VISIBLE);
										emptyView.setVisibility(View.GONE);
									} else {
										// An empty array hides the class list and shows the empty
										// view. The day strip keeps its old adapter because
										// loadWeekDays is not called.
										if (progressDialog != null)
											progressDialog.dismiss(AllTeacherTimeTableFragment.this.context);
										previousWorkList.setVisibility(View.GONE);
										emptyView.setVisibility(View.VISIBLE);
									}
									// Besides the detached check, only this branch returns early. Every other outcome falls
									// through to one of the dismiss calls below.
									return;
								} else {
									timetableEntries = new ArrayList<>();
									previousWorkList.setVisibility(View.GONE);
									emptyView.setVisibility(View.VISIBLE);
								}
							} else {
								Toast.makeText(AllTeacherTimeTableFragment.this.context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
							}

							if (progressDialog != null)
								progressDialog.dismiss(AllTeacherTimeTableFragment.this.context);

						} else {
							Toast.makeText(AllTeacherTimeTableFragment.this.context, response.message(), Toast.LENGTH_SHORT).show();
							if (progressDialog != null)
								progressDialog.dismiss(AllTeacherTimeTableFragment.this.context);
						}

					} else {
						Toast.makeText(AllTeacherTimeTableFragment.this.context, response.message(), Toast.LENGTH_SHORT).show();
						if (progressDialog != null)
							progressDialog.dismiss(AllTeacherTimeTableFragment.this.context);
					}
				}

				@Override
				public void onFailure(Call<JsonObject> call, Throwable t) {
					if (context == null) return;
					Toast.makeText(AllTeacherTimeTableFragment.this.context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
					if (progressDialog != null)
						progressDialog.dismiss(AllTeacherTimeTableFragment.this.context);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each pass starts again from selectedDay, moves back to the locale's first day of the week
	 * and adds i days. For example, with Sunday as the first day and a Wednesday selected, i = 0
	 * gives the Sunday before and i = 6 the Saturday after. Every DayItem also carries the
	 * selected day's "dd" string next to its own.
	 */
	private void loadWeekDays(Context context, Date selectedDay) {
		try {

			List<DayItem> teacherDays = new ArrayList<>();

			// Builds the seven days of the week that contains the selected day
			for (int i = 0; i <= 6; i++) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(selectedDay);
				calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
				calendar.add(Calendar.DAY_OF_YEAR, i);

				Date date = calendar.getTime();
				String dayName = (String) DateFormat.format("EEE", date);
				String day = (String) DateFormat.format("dd", date);
				String selectedDayOfMonth = (String) DateFormat.format("dd", selectedDay);

				DayItem teacherItem = new DayItem(dayName, day, selectedDayOfMonth, calendar.getTimeInMillis());
				teacherDays.add(teacherItem);
			}

			// Classes are matched by the selected day's "EEE" name, such as "Wed", against the
			// first three letters of each entry's day.
			showDayClasses((String) DateFormat.format("EEE", selectedDay));

			AdapterHorizontalList sheduleAdapter = new AdapterHorizontalList(context, timeTableList, new AdapterHorizontalList.DayClickListener() {
				@Override
				public void onDayClick(View view, DayItem dayItem, int activePosition) {
					// A day tap changes only the shown date, isToday and the list. selectedDate
					// and the picker calendar stay as they were, so a later timetable load returns
					// the strip to the week of selectedDate.
					dateText.setText(DateUtils.formatDate("MMM dd, yyyy", dayItem.timeInMillis));

					isToday = todayDate.equalsIgnoreCase(dateText.getText().toString());

					TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
					txtDate.setTextColor(AppUtils.getColor(context, android.R.color.white));
					txtDate.setBackgroundColor(AppUtils.getColor(context, R.color.theme_primary));

					// showDayClasses runs here and again inside loadWeekDays with the same date's
					// "EEE" name, so both calls leave the same list.
					AllTeacherTimeTableFragment.this.showDayClasses(dayItem.dayName);
					AllTeacherTimeTableFragment.this.loadWeekDays(context, new Date(dayItem.timeInMillis));
				}
			});
			sheduleAdapter.setItems(teacherDays);
			timeTableList.setAdapter(sheduleAdapter);

			// This dismiss ends the dialog that loadTimeTable showed, when loadWeekDays is reached
			// from a timetable reply.
			if (progressDialog != null)
				progressDialog.dismiss(context);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the class list, then fills it with the entries whose day starts with dayName, ordered
	 * by start time. With no stored entries or no match, the list stays empty and the empty view
	 * shows.
	 */
	private void showDayClasses(String dayName) {

		try {
			ArrayList<TimeTableEntry> tmpTimeTableEntries = new ArrayList<>();

			if (timetableAdapter != null) {
				timetableAdapter.clear();
				timetableAdapter.notifyDataSetChanged();
			}

			if (timetableEntries != null && timetableEntries.size() > 0) {
				timetableAdapter.clear();
				for (int i = 0; i < timetableEntries.size(); i++) {
					TimeTableEntry timetableEntry = timetableEntries.get(i);

					String day = timetableEntry.getDay();
					// Math.min keeps substring in range for day strings shorter than three
					// characters. For example, "Monday" becomes "Mon", while "Mo" stays "Mo" and
					// never equals a three-letter name.
					String subString = day.substring(0, Math.min(day.length(), 3));
					if (subString.equalsIgnoreCase(dayName)) {
						tmpTimeTableEntries.add(timetableEntries.get(i));
					}
				}

				// Orders the classes by the start of their time range
				Collections.sort(tmpTimeTableEntries, new Comparator<TimeTableEntry>() {

					@Override
					public int compare(TimeTableEntry o1, TimeTableEntry o2) {
						// A start time is the text before the first "-" of the time range, read as
						// 12-hour time with AM/PM in English. For example, "09:30 AM-10:15 AM"
						// sorts before "01:00 PM-01:45 PM", and a start that fails to parse
						// compares equal to any other.
						SimpleDateFormat readerFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
						try {
							Date date1 = readerFormat.parse(o1.getTimeRange().split("-")[0]);
							Date date2 = readerFormat.parse(o2.getTimeRange().split("-")[0]);


							return date1.compareTo(date2);
						} catch (ParseException e) {
							return 0;
						}
					}
				});

				// The empty view is hidden before the filtered list is set, and the size check
				// below shows it again when no entry matched.
				emptyView.setVisibility(View.GONE);
				timetableAdapter.setItems(tmpTimeTableEntries);
				timetableAdapter.notifyDataSetChanged();
			}

			if (tmpTimeTableEntries.size() == 0)
				emptyView.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_all_teacher_timetable, container, false);

		fab = (FloatingActionButton) view.findViewById(R.id.fab);
		dateText = (TextView) view.findViewById(R.id.date);
		emptyView = (TextView) view.findViewById(android.R.id.empty);

		timeTableList = (RecyclerView) view.findViewById(R.id.recyclerTime);


		previousWorkList = (RecyclerView) view.findViewById(R.id.recyclerPreviousWork);
		bindViews(view);
		// The dialog must exist before setupViews starts the first requests, because each request
		// shows it.
		progressDialog = new LoadingDialog(context, "Please wait...");


		// The arguments supply the class id, which is 0 when the key is absent, and the presence
		// of any USER_TYPE key alone switches off admin mode.
		Bundle bundle = getArguments();
		if (bundle != null) {
			classId = bundle.getInt("MisaTo.intent.extra.CLASS_ID");
			if (bundle.containsKey("MisaTo.intent.extra.USER_TYPE")) {
				isAdmin = false;
			}
		}
		// User type 2 gets no class picker; every other type sees the fab.
		if (PrefUtils.getUserType(getActivity()) == 2)
			fab.setVisibility(View.GONE);
		else
			fab.setVisibility(View.VISIBLE);


		// dateText, todayDate and isToday start on today, and selectedDate on now, so the first
		// load shows the current week.
		dateText.setText(DateUtils.currentDate("MMM dd, yyyy"));
		todayDate = DateUtils.currentDate("MMM dd, yyyy");
		isToday = todayDate.equalsIgnoreCase(dateText.getText().toString());

		selectedDate = new Date();
		setupViews();


		return view;
	}

	/**
	 * Copies the chosen day into the calendar field, then formats it as "MMM dd, yyyy" and parses
	 * it back, so selectedDate has no time of day. Only dates that AppUtils.isDateAvailable
	 * accepts move the strip, selectedDate and the shown text. Other dates only show a toast,
	 * although the calendar field has already changed.
	 */
	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		Calendar now = Calendar.getInstance();
		now.set(Calendar.YEAR, year);
		now.set(Calendar.MONTH, monthOfYear);
		now.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, monthOfYear);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);


		String dateString = DateUtils.formatDate("MMM dd, yyyy", calendar.getTimeInMillis());
		Date selectedDate = DateUtils.parseDate("MMM dd, yyyy", dateString);

		if (AppUtils.isDateAvailable(selectedDate, context)) {

			// The strip is rebuilt from the stored entries, and no new request goes to the server.
			loadWeekDays(context, selectedDate);
			this.selectedDate = selectedDate;
			dateText.setText(dateString);

			isToday = todayDate.equalsIgnoreCase(dateText.getText().toString());
		} else
			Toast.makeText(context, "Time table is not available for this session.", Toast.LENGTH_SHORT).show();
	}


	private void showDatePicker() {
		// The picker always opens on today, not on the last picked date.
		final Calendar calendar = Calendar.getInstance();
		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show(((AppCompatActivity) context).getFragmentManager(), "Datepickerdialog");
		AppUtils.attachDatePicker(context, datePickerDialog);
	}


	/**
	 * Opens the per-class menu, telling it whether the class is active, and maps positions 1 to 10
	 * to screens much as the card's dot menu does, with syllabus and homework first. The type W
	 * and type A cards here also pass the subject, the class and an is_admin flag that is true for
	 * user type 1.
	 */
	private void showClassActions(TimeTableEntry classEntry) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		ClassTimetableDialog classTimetableDialog = new ClassTimetableDialog(getActivity(), classEntry.isActiveClass(), new ClassTimetableDialog.OnClassMenuSelectListener() {
			@Override
			public void onMenuSelect(int position) {
				Intent intent = null;
				Bundle bundle = null;
				switch (position) {
					case 1:
						bundle = new Bundle();
						intent = new Intent(context, SyllabusCoveredNextScreen.class);
						bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", classEntry.getTeacherClassId());
						bundle.putInt("MisaTo.intent.extra.CLASS_ID", classEntry.getClassId());
						bundle.putInt("MisaTo.intent.extra.SUBJECT", classEntry.getSubjectId());
						bundle.putString("MisaTo.intent.extra.CLASS_NAME", classEntry.getClassName() + "-" + classEntry.getSubjectName());
						bundle.putBoolean("MisaTo.intent.extra.DATE", false);
						break;

					case 2:
						bundle = new Bundle();
						intent = new Intent(context, HomeworkTabActivity.class);
						bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", classEntry.getTeacherClassId());
						bundle.putString("MisaTo.intent.extra.CLASS_NAME", classEntry.getClassName());
						bundle.putString("MisaTo.intent.extra.TEACHER_ID", String.valueOf(classEntry.getTeacherId()));
						bundle.putBoolean("MisaTo.intent.extra.DATE", isToday);
						break;

					case 3:
						bundle = new Bundle();
						intent = new Intent(context, NoticeTabActivity.class);
						bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", classEntry.getTeacherClassId());
						bundle.putString("MisaTo.intent.extra.TEACHER_ID", String.valueOf(classEntry.getTeacherId()));
						bundle.putString("MisaTo.intent.extra.USer_TEACHER_ID", String.valueOf(classEntry.getUserTeacherId()));
						bundle.putInt("MisaTo.intent.extra.CLASS_ID", classEntry.getClassId());
						bundle.putString("MisaTo.intent.extra.SELECTED_DATE", dateText.getText().toString());
						bundle.putString("MisaTo.intent.extra.CLASS_NAME", classEntry.getClassName());
						bundle.putString("extra_activity_from", "AdminTeacherNotice");
						bundle.putBoolean("MisaTo.intent.extra.DATE", isToday);
						break;

					case 4:
						bundle = new Bundle();
						intent = new Intent(context, GalleryActivity.class);
						bundle.putString("extra_activity_from", "GalleryAdmin");
						bundle.putInt("MisaTo.intent.extra.ID", classEntry.getTeacherId());
						bundle.putString("extra_entity_for", "Teacher");
						bundle.putString("MisaTo.intent.extra.name", classEntry.getTeacherName());
						break;

					case 5:
						bundle = new Bundle();
						intent = new Intent(context, DiaryActivity.class);
						bundle.putInt("MisaTo.intent.extra.CLASS_ID", classEntry.getClassId());
						bundle.putString("MisaTo.intent.extra.CLASS_NAME", classEntry.getClassName());
						bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", classEntry.getTeacherClassId());
						bundle.putInt("MisaTo.intent.extra.SUBJECT", classEntry.getSubjectId());
						break;

					case 6:
						bundle = new Bundle();
						intent = new Intent(context, AttendanceActivity.class);
						bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", classEntry.getTeacherClassId());
						bundle.putString("MisaTo.intent.extra.SELECTED_DATE", dateText.getText().toString());
						bundle.putString("MisaTo.intent.extra.CLASS_NAME", classEntry.getClassName());
						bundle.putString("MisaTo.intent.extra.SUBID", String.valueOf(classEntry.getSubjectId()));
						bundle.putBoolean("MisaTo.intent.extra.DATE", DateUtils.formatDate("MMM dd, yyyy", calendar.getTimeInMillis()).equalsIgnoreCase(dateText.getText().toString()));
						if (classEntry.isActiveClass())
							bundle.putBoolean("extra_activity_from", true);
						else
							bundle.putBoolean("extra_activity_from", false);
						if (PrefUtils.isCoordinateClass(context))
							bundle.putString("MisaTo.intent.extra.CALL_FROM", "coordinateClass");
						break;

					case 7:
						startActivity(new Intent(context, StudentWarningCardListActivity.class)
								.putExtra("MisaTo.intent.extra.TEACHER_ID", classEntry.getTeacherId())
								.putExtra("MisaTo.intent.extra.SUBID", classEntry.getSubjectId())
								.putExtra("MisaTo.intent.extra.CLASS_ID", classEntry.getClassId())
								.putExtra("MisaTo.intent.extra.card_type", "W").putExtra("MisaTo.intent.extra.is_admin", PrefUtils.getUserType(getActivity()) == 1));
						break;

					case 8:
						startActivity(new Intent(context, StudentWarningCardListActivity.class)
								.putExtra("MisaTo.intent.extra.TEACHER_ID", classEntry.getTeacherId())
								.putExtra("MisaTo.intent.extra.SUBID", classEntry.getSubjectId())
								.putExtra("MisaTo.intent.extra.CLASS_ID", classEntry.getClassId())
								.putExtra("MisaTo.intent.extra.card_type", "A")
								.putExtra("MisaTo.intent.extra.is_admin", PrefUtils.getUserType(getActivity()) == 1));
						break;

					case 9:
						if (PrefUtils.isLeaveAllowed(getActivity())) {
							bundle = new Bundle();
							intent = new Intent(context, LeaveApplicationsActivity.class);
							bundle.putInt("MisaTo.intent.extra.TEACHER_ID", classEntry.getTeacherId());
						} else
							Toast.makeText(getActivity(), getString(R.string.this_feature_not_available), Toast.LENGTH_SHORT).show();
						break;

					case 10:
						bundle = new Bundle();
						intent = new Intent(context, PerformanceTabActivity.class);
						bundle.putString("MisaTo.intent.extra.SUBJECT", classEntry.getSubjectName());
						bundle.putString("MisaTo.intent.extra.CLASS_NAME", classEntry.getClassName());
						bundle.putString("MisaTo.intent.extra.CLASS_ID", String.valueOf(classEntry.getClassId()));
						bundle.putString("MisaTo.intent.extra.SUBID", String.valueOf(classEntry.getSubjectId()));
						bundle.putString("extra_activity_from", "teacherPerformance");
						break;
				}
				if (intent != null) {
					startActivity(intent.putExtras(bundle));
				}
			}
		});
		classTimetableDialog.show(fm, "");
	}


	@Override
	public void onDestroyView() {
		// Dismisses the loading dialog in case a request is still pending when the view is torn
		// down.
		if (progressDialog != null)
			progressDialog.dismiss(context);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The network callbacks check for this null before touching the UI, so replies that arrive
		// after detaching do nothing.
		context = null;
	}
}
