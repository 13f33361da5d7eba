/*
 * Shows the notifications of the user stored in PrefUtils as a paged list, and opens a matching
 * screen when one is tapped. Four fields hold the shared paging state: lastItemId is the cursor
 * sent as ChunkStart, statusId and categoryId are filters set by the fab's dialog and by the
 * options menu, and hasMore gates the endless-scroll listener. Every filter change resets the
 * cursor to -1, clears the adapter and calls loadNotifications again. Scrolling near the end
 * requests the chunk after the last id received. Tapping an unread item also sends a mark-as-read
 * request, which runs alongside the navigation it triggers.
 */
package com.misato.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.misato.Fragment.PreviousWarningCardFragment;
import com.misato.Fragment.StudentAttendanceCalendarFargment;
import com.misato.R;
import com.misato.adapter.BooleanTypeAdapter;
import com.misato.adapter.NotificationAdapter;
import com.misato.api.ApiClient;
import com.misato.dialog.NotificationFilterDialog;
import com.misato.model.NotificationItem;
import com.misato.utils.AppUtils;
import com.misato.utils.EndlessScrollListener;
import com.misato.utils.LoadingDialog;
import com.misato.utils.PrefUtils;

import common.base.activity.BaseActivity;
import common.network.NetworkChecker;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationActivity extends BaseActivity {

	@BindView(R.id.relative_no_record)
	RelativeLayout mLayoutNoRecord;

	@BindView(R.id.recyclerNotification)
	RecyclerView mRecyclerNotification;

	private NotificationAdapter adapter;

	/**
	 * Paging cursor sent as ChunkStart: -1 asks for the first chunk, and after each response it
	 * holds the id of the last item received. It also separates an empty first page, which shows
	 * the no-record view, from an empty later page, which keeps the list.
	 */
	private int lastItemId = -1;
	/**
	 * Category filter sent as CategoryId; the options menu sets -1 for all and 1 to 4 for its
	 * other entries.
	 */
	private int categoryId = -1;
	/**
	 * Gate for the scroll listener: it is cleared before a scroll-triggered load so that repeated
	 * scroll events start no parallel requests. It is set again after a full chunk or any failure,
	 * so the next scroll can retry.
	 */
	private boolean hasMore = true;

	private LoadingDialog progressDialog;

	/**
	 * Status filter sent as StatusId; it starts at 0, which matches the Unread title set in
	 * onCreate, and is then replaced by the id the filter dialog returns.
	 */
	private int statusId = 0;

	/**
	 * Opens the filter dialog with the current statusId preselected; a pick restarts paging from
	 * the first chunk under the new status.
	 */
	@OnClick(R.id.fab)
	public void OnClick(View view) {
		if (view.getId() == R.id.fab) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			NotificationFilterDialog dialog = new NotificationFilterDialog(
					this, statusId, new NotificationFilterDialog.OnFilterSelectedListener() {
				@Override
				public void onFilterSelected(int id) {
					statusId = id;
					// The cursor is reset and the adapter emptied before loading, so the request
					// asks for the first chunk and no items of the old filter remain.
					lastItemId = -1;
					adapter.clear();
					loadNotifications();

					// Only 0, 1 and -1 pass a string to getSupportActionBar().setTitle; any other id passes none.
					switch (id) {
						case 0:
							getSupportActionBar().setTitle("Notifications(Unread)");
							break;
						case 1:
							getSupportActionBar().setTitle("Notifications(Read)");
							break;
						case -1:
							getSupportActionBar().setTitle("Notifications(All)");
							break;
						default:
							break;
					}

				}
			});
			dialog.show(fragmentManager, "");
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_notification;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are bound here, before setupRecyclerView uses mRecyclerNotification.
		ButterKnife.bind(this);

		if (hasToolbar()) {
			setSupportActionBar(getToolbar());
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle("Notifications(Unread)");
		}
		// Created before setupRecyclerView because that method ends with loadNotifications, which
		// calls progressDialog.show().
		progressDialog = new LoadingDialog(this, "Please wait...");

		setupRecyclerView();
	}

	/**
	 * Fetches the chunk after lastItemId for the current statusId and categoryId. With no network
	 * it only shows a toast: the loading dialog is not shown and hasMore is set back to true.
	 */
	private void loadNotifications() {
		if (!NetworkChecker.isNetworkAvailable(this)) {
			Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			hasMore = true;
			return;
		} else {
			progressDialog.show();

			JsonObject params = new JsonObject();
			params.addProperty("DbCon", PrefUtils.getDbConnection(NotificationActivity.this));
			// UserId depends on the user type: 2 sends the parent id, 1 sends "-1", and any other
			// type sends the teacher id.
			String UserId = "";
			if (PrefUtils.getUserTypeId(this) == 2){
				UserId =PrefUtils.getParentId(this);
			}else{
				if (PrefUtils.getUserTypeId(this) == 1){
					UserId = "-1";
				}else{
					UserId = PrefUtils.getTeacherId(NotificationActivity.this);
				}
			}
			params.addProperty("UserId", UserId);
			params.addProperty("UserTypeId", PrefUtils.getUserTypeId(this));
			// ChunkSize 20 is the same figure the response handler compares against to decide
			// hasMore.
			params.addProperty("ChunkSize", 20);
			params.addProperty("ChunkStart", lastItemId);
			params.addProperty("StatusId", statusId);
			params.addProperty("CategoryId", categoryId);
			ApiClient.getInstance(this)
					.getService()
					.retrieveNotifications(AppUtils.getAuthToken(this), params)
					.enqueue(new Callback<JsonObject>() {
				@Override
				public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
					if (response.isSuccessful() && response.body() != null) {
						if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
							// A JSON null list changes nothing: hasMore, the cursor and both views
							// keep their current values.
							if (!response.body().get("RetreiveNotification").isJsonNull()) {
								JsonArray items = response.body().getAsJsonArray("RetreiveNotification");

								// Only fields marked with Gson's @Expose are read, and primitive
								// boolean fields go through BooleanTypeAdapter.
								GsonBuilder builder = new GsonBuilder();
								builder.excludeFieldsWithoutExposeAnnotation();
								builder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
								Gson gson = builder.create();

								ArrayList<NotificationItem> list = new ArrayList<>();
								NotificationItem item;
								if (items.size() > 0) {
									for (int i=0; i<items.size(); i++) {
										item = gson.fromJson(items.get(i).getAsJsonObject(), NotificationItem.class);
										list.add(item);

										// The cursor becomes the id of the last element in
										// response order, so the next request continues after it.
										if (i == items.size()-1)
											lastItemId = item.getId();
										// Evaluated on each pass, but the result depends only on
										// the chunk size: 20 items leave hasMore true, while 7
										// items set it false, so a short chunk ends scrolling.
										if (items.size() == 20) {
											hasMore = true;
										} else {
											hasMore = false;
										}
									}
									adapter.setItems(list);
									adapter.notifyDataSetChanged();
									mLayoutNoRecord.setVisibility(View.GONE);
									mRecyclerNotification.setVisibility(View.VISIBLE);
								} else {
									// An empty chunk ends paging. The no-record view replaces the
									// list only when this was the first request (cursor still -1),
									// so an empty later page leaves the loaded items visible.
									hasMore = false;
									if (lastItemId == -1) {
										mLayoutNoRecord.setVisibility(View.VISIBLE);
										mRecyclerNotification.setVisibility(View.GONE);
									}
								}
							}
						} else {
							// Server-reported failure: hasMore is restored so a later scroll
							// retries the same chunk, because lastItemId was not moved.
							hasMore = true;
							Toast.makeText(NotificationActivity.this,
									response.body().get("Message").getAsString(),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						hasMore = true;
						Toast.makeText(NotificationActivity.this,
								response.message(),
								Toast.LENGTH_SHORT).show();
					}

					// Dismissed on every path of onResponse and in onFailure, and one of the two
					// runs for each enqueued call.
					if(progressDialog != null)
						progressDialog.dismiss(NotificationActivity.this);

				}

				@Override
				public void onFailure(Call<JsonObject> call, Throwable t) {
					hasMore = true;
					Toast.makeText(NotificationActivity.this,
							getString(R.string.not_responding),
							Toast.LENGTH_SHORT).show();
					if(progressDialog != null)
						progressDialog.dismiss(NotificationActivity.this);
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_notification_categories, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each category entry stores its id, resets the cursor and clears the list before
		// reloading: -1 for action_all, 1 for cards, 2 for leave, 3 for messages and 4 for other.
		// Home closes the screen.
		switch (item.getItemId()) {
			case R.id.action_all:
				categoryId = -1;
				lastItemId = -1;
				adapter.clear();
				loadNotifications();
				break;
			case R.id.action_cards:
				categoryId = 1;
				lastItemId = -1;
				adapter.clear();
				loadNotifications();
				break;
			case R.id.action_leave:
				categoryId = 2;
				lastItemId = -1;
				adapter.clear();
				loadNotifications();
				break;
			case R.id.action_messages:
				categoryId = 3;
				lastItemId = -1;
				adapter.clear();
				loadNotifications();
				break;
			case R.id.action_other:
				categoryId = 4;
				lastItemId = -1;
				adapter.clear();
				loadNotifications();
				break;
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		// The result of super is returned even for items handled above.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Updates the item locally only when response.isSuccessful() holds. It does not show the loading dialog
	 * itself.
	 */
	private void markAsRead(final NotificationItem item) {
		JsonObject params = new JsonObject();
		params.addProperty("DbCon", PrefUtils.getDbConnection(this));
		params.addProperty("Id", item.getId());
		ApiClient.getInstance(this).getService().markNotificationRead(AppUtils.getAuthToken(this), params).enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				// The local item is marked read only after the server accepts. On failure it stays
				// unread, so a later tap sends the request again.
				if (response.isSuccessful()) {
					item.setRead(true);

					adapter.updateItem(item);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(NotificationActivity.this,
							response.message(),
							Toast.LENGTH_SHORT).show();
				}

				if(progressDialog != null)
					progressDialog.dismiss(NotificationActivity.this);
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				Toast.makeText(NotificationActivity.this,
						getString(R.string.not_responding),
						Toast.LENGTH_SHORT).show();
				if(progressDialog != null)
					progressDialog.dismiss(NotificationActivity.this);
			}
		});
	}

	/**
	 * Builds the adapter with the tap handler, attaches a vertical LinearLayoutManager and the
	 * endless-scroll listener, then requests the first chunk. It must run after the views are
	 * bound and progressDialog exists.
	 */
	private void setupRecyclerView() {
		adapter = new NotificationAdapter(new NotificationAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, NotificationItem item, int position, boolean isLongPressed) {
				// Marking runs asynchronously and does not hold up the navigation below.
				if (!item.isRead())
					markAsRead(item);

				Intent goTo = null;

				// The type id picks the target screen and the extras it needs. Most cases forward
				// the item's own id, while 12 to 15, 21 and 22 take ids from PrefUtils instead.
				switch (item.getData().getTypeId()) {
					case 1:
						goTo = new Intent(NotificationActivity.this, WarningCardDetailActivity.class);
						goTo.putExtra("MisaTo.intent.extra.card_type", "W");
						goTo.putExtra("MisaTo.intent.extra.CALL_FROM", AppUtils.NOTIFICATION);
						goTo.putExtra("MisaTo.intent.extra.ID", item.getData().getItemId());
						break;

					case 2:
						goTo = new Intent(NotificationActivity.this, WarningCardDetailActivity.class);
						goTo.putExtra("MisaTo.intent.extra.card_type", "A");
						goTo.putExtra("MisaTo.intent.extra.CALL_FROM", AppUtils.NOTIFICATION);
						goTo.putExtra("MisaTo.intent.extra.ID", item.getData().getItemId());
						break;

					case 3:
						goTo = new Intent(NotificationActivity.this, FragmentHolderActivity.class);
						goTo.putExtra("MisaTo.intent.extra.frag_tag", "StudentLeaveFragment");
						goTo.putExtra("MisaTo.intent.extra.STUDENT_ID", item.getData().getItemId());
						goTo.putExtra("extra_activity_from", AppUtils.NOTIFICATION);
						break;

					case 4:
						goTo = new Intent(NotificationActivity.this, FragmentHolderActivity.class);
						goTo.putExtra("MisaTo.intent.extra.frag_tag", "TeacherLeaveFragment");
						goTo.putExtra("MisaTo.intent.extra.STUDENT_ID", item.getData().getItemId());
						goTo.putExtra("extra_activity_from", AppUtils.NOTIFICATION);
						break;

					case 5:
						goTo = new Intent(NotificationActivity.this, AdminNoteCommentActivity.class);
						goTo.putExtra("MisaTo.intent.extra.CALL_FROM", AppUtils.NOTIFICATION);
						goTo.putExtra("MisaTo.intent.extra.STUDENT_ID", String.valueOf(item.getData().getItemId()));
						break;

					case 7:
					case 8:
					case 16:
					case 17:
					case 18:
					case 24:
					case 25:
						goTo = new Intent(NotificationActivity.this, ViewDetailsActivity.class);
						goTo.putExtra("MisaTo.intent.extra.ID", item.getData().getItemId());
						goTo.putExtra("MisaTo.intent.extra.CALL_FROM", "Notice");
						break;

					case 9:
					case 10:
					case 11:
					case 19:
					case 20:
						// These cases start LeaveApplicationsActivity directly and leave goTo
						// null, so the shared startActivity below is skipped.
						startActivity(new Intent(NotificationActivity.this, LeaveApplicationsActivity.class));
						break;

					case 12:
						goTo = new Intent(NotificationActivity.this, FragmentHolderActivity.class);
						goTo.putExtra("MisaTo.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
						goTo.putExtra("MisaTo.intent.extra.card_type", "W");
						goTo.putExtra("MisaTo.intent.extra.STUDENT_ID", PrefUtils.getStudentId(NotificationActivity.this));
						goTo.putExtra("MisaTo.intent.extra.CALL_FROM", "Student");
						break;

					case 13:
						goTo = new Intent(NotificationActivity.this, FragmentHolderActivity.class);
						goTo.putExtra("MisaTo.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
						goTo.putExtra("MisaTo.intent.extra.STUDENT_ID", PrefUtils.getStudentId(NotificationActivity.this));
						goTo.putExtra("MisaTo.intent.extra.card_type", "A");
						goTo.putExtra("MisaTo.intent.extra.CALL_FROM", "Student");
						break;

					case 14:

						goTo = new Intent(NotificationActivity.this, AdminNoteCommentActivity.class)
								.putExtra("MisaTo.intent.extra.STUDENT_ID", PrefUtils.getStudentId(NotificationActivity.this))
								.putExtra("MisaTo.intent.extra.PARENT_ID", PrefUtils.getParentId(NotificationActivity.this));
						break;

					case 15:
						goTo = new Intent(NotificationActivity.this, FragmentHolderActivity.class);
						goTo.putExtra("MisaTo.intent.extra.frag_tag", StudentAttendanceCalendarFargment.TAG);
						// The stored student id has to be a decimal integer string, because
						// Integer.parseInt throws NumberFormatException otherwise.
						goTo.putExtra("MisaTo.intent.extra.STUDENT_ID", Integer.parseInt(PrefUtils.getStudentId(NotificationActivity.this)));
						goTo.putExtra("MisaTo.intent.extra.name", "Attendance");
						break;



					case 21:
						goTo = new Intent(NotificationActivity.this, FragmentHolderActivity.class);
						goTo.putExtra("MisaTo.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
						goTo.putExtra("MisaTo.intent.extra.card_type", "W");
						goTo.putExtra("MisaTo.intent.extra.TEACHER_ID", PrefUtils.getTeacherId(NotificationActivity.this));
						goTo.putExtra("MisaTo.intent.extra.CALL_FROM", "Teacher");
						break;

					case 22:
						goTo = new Intent(NotificationActivity.this, FragmentHolderActivity.class);
						goTo.putExtra("MisaTo.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
						goTo.putExtra("MisaTo.intent.extra.card_type", "A");
						goTo.putExtra("MisaTo.intent.extra.TEACHER_ID", PrefUtils.getTeacherId(NotificationActivity.this));
						goTo.putExtra("MisaTo.intent.extra.CALL_FROM", "Teacher");
						break;
					case 23:
					    goTo = new Intent(NotificationActivity.this, NoticeDashboardTabActivity.class);
					    break;

					case 26:
					case 27:
						goTo = new Intent(NotificationActivity.this, AppointmentListActivity.class);
						break;

					case 28:
					case 30:
						goTo = new Intent(NotificationActivity.this, ViewDetailsActivity.class);
						goTo.putExtra("MisaTo.intent.extra.ID", item.getData().getItemId());
						goTo.putExtra("MisaTo.intent.extra.CALL_FROM", "Work");
						break;

					case 29:
						goTo = new Intent(NotificationActivity.this, ViewDetailsActivity.class);
						goTo.putExtra("extra_activity_from", "Notification");
						goTo.putExtra("MisaTo.intent.extra.ID", item.getData().getItemId());
						goTo.putExtra("MisaTo.intent.extra.CALL_FROM", "work");
						break;
					case 31:
						goTo = new Intent(NotificationActivity.this, VideoActivity.class);
						// The secondary id is forwarded here as the string received, while case 32
						// parses it to an int.
						goTo.putExtra("con_is_video_id", item.getData().getSecondaryId());
						goTo.putExtra("MisaTo.intent.extra.ID", item.getData().getItemId());
						goTo.putExtra("MisaTo.intent.extra.IS_SCHOOL_VIDEO", true);

						break;

					case 32:
						goTo = new Intent(NotificationActivity.this, SubmitHomeworkActivity.class);
						goTo.putExtra("MisaTo.intent.extra.WORK_ID", item.getData().getItemId());
						// Here the secondary id carries the student id and has to parse as an int.
						goTo.putExtra("MisaTo.intent.extra.STUDENT_ID", Integer.parseInt(item.getData().getSecondaryId()));
					    break;
					case 33:
						goTo = new Intent(NotificationActivity.this, ViewDetailsActivity.class);
						goTo.putExtra("MisaTo.intent.extra.CALL_FROM", "Work");
						goTo.putExtra("MisaTo.intent.extra.ID", item.getData().getItemId());
						break;

					default:
						break;
				}

				// goTo is still null for the leave-application cases, for 6 and for any other
				// unlisted type id, so nothing more opens for them.
				if (goTo != null)
					startActivity(goTo);
			}
		});

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

		mRecyclerNotification.setLayoutManager(linearLayoutManager);
		mRecyclerNotification.setAdapter(adapter);

		mRecyclerNotification.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				// page and totalItemsCount are ignored, because lastItemId alone decides which
				// chunk comes next.
				if (hasMore) {
					hasMore = false;
					loadNotifications();
				}
			}
		});

		// Loads the first page with statusId 0 and categoryId -1.
		loadNotifications();
	}
}
