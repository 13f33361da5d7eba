package com.misato;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.misato.Fragment.NewNoticeFragment;
import com.misato.Fragment.PreviousNoticeFragment;
import com.misato.ui.FragmentHolderActivity;
import com.misato.ui.NoticeSeenActivity;
import com.misato.ui.NoticeTabActivity;
import com.misato.ui.ViewDetailsActivity;
import com.misato.ui.widget.OptionsDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import core.base.ui.BaseFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Notices end to end (issue 8): notice lists, a student's feed, a notice's details and who has seen it. */
public class NoticesTest extends ServerTestBase {
    private static final String X = "MisaTo.intent.extra.";
    private final Application app = RuntimeEnvironment.getApplication();

    /** A BaseFragment that consumes back presses, to see that NoticeTabActivity asks its fragments first. */
    public static class ConsumingFragment extends BaseFragment {
        int asked;

        @Override
        public boolean onBackPressed() {
            asked++;
            return true;
        }
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
    }

    private Intent feed(String from, String callFrom, int studentId) {
        return new Intent().putExtra(X + "frag_tag", "HomeworkNoticeFragment").putExtra("extra_activity_from", from)
                .putExtra(X + "CALL_FROM", callFrom).putExtra(X + "STUDENT_ID", studentId);
    }

    /** The texts of one view in every row, after a layout tall enough for all rows. */
    private static List<String> rows(RecyclerView rv, int id) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 40000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return out;
    }

    /** A downward scroll to the end of a short list view, as the user pages on. */
    private static void scrollDown(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 300);
        rv.scrollBy(0, 100000);
    }

    private static RecyclerView list(Activity a, int id, int count) throws InterruptedException {
        RecyclerView rv = a.findViewById(id);
        idleUntil(count + " rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        return rv;
    }

    private static String day(int plus) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, plus);
        return new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(c.getTime());
    }

    @Test
    public void adminSeesTheClassPreviousNotices() throws Exception {
        setPref("UserType", 1);
        setPref("UserId", "1");
        NoticeTabActivity a = launch(NoticeTabActivity.class, new Intent().putExtra(X + "TEACHER_CLASS_ID", 11)
                .putExtra(X + "CLASS_ID", 1).putExtra(X + "CLASS_NAME", "Class 6-A").putExtra(X + "TEACHER_ID", "3")
                .putExtra(X + "USer_TEACHER_ID", "3").putExtra("extra_activity_from", "AdminTeacherNotice"));
        assertEquals("Announcements - Class 6-A", a.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, a.findViewById(R.id.tab_layout).getVisibility());
        assertEquals(Arrays.asList("Science fair"), rows(list(a, R.id.recyclerPreviousWork, 1), R.id.txtTitle));
        JsonObject body = server().lastBody("getNoticesForTeacher");
        assertEquals(3, body.get("UserId").getAsInt());
        assertEquals(11, body.get("TeacherClassId").getAsInt());
    }

    @Test
    public void teacherGetsCreateAndPreviousTabsAndBackAsksTheFragment() throws Exception {
        NoticeTabActivity a = launch(NoticeTabActivity.class, new Intent().putExtra(X + "TEACHER_CLASS_ID", 11)
                .putExtra(X + "CLASS_ID", 1).putExtra(X + "CLASS_NAME", "Class 6-A"));
        assertEquals("Announcements - Class 6-A", a.getSupportActionBar().getTitle().toString());
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        assertEquals("Create", tabs.getTabAt(0).getText().toString());
        assertEquals("Previous", tabs.getTabAt(1).getText().toString());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.pagerNew) instanceof NewNoticeFragment);

        tabs.getTabAt(1).select();
        shadowOf(getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.pagerNew) instanceof PreviousNoticeFragment);
        assertEquals(Arrays.asList("Science fair"), rows(list(a, R.id.recyclerPreviousWork, 1), R.id.txtTitle));

        ConsumingFragment consuming = new ConsumingFragment();
        a.getSupportFragmentManager().beginTransaction().add(consuming, "consuming").commitNow();
        shadowOf(a).clickMenuItem(android.R.id.home);
        a.onBackPressed();
        assertEquals(2, consuming.asked);
        assertFalse(a.isFinishing());
        a.getSupportFragmentManager().beginTransaction().remove(consuming).commitNow();
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }

    @Test
    public void previousNoticesPageByTwentyNewestFirstAndShowTheLegend() throws Exception {
        setPref("UserType", 1);
        for (int id = 7; id <= 26; id++) {
            JsonObject n = server().store().find("Notices", "NoticeId", 1).deepCopy();
            n.addProperty("NoticeId", id);
            n.addProperty("Title", "Notice " + id);
            server().store().add("Notices", n);
        }
        NoticeTabActivity a = launch(NoticeTabActivity.class, new Intent().putExtra(X + "CLASS_NAME", "Class 6-A"));
        RecyclerView rv = list(a, R.id.recyclerPreviousWork, 20);
        assertEquals("Notice 26", rows(rv, R.id.txtTitle).get(0));
        assertEquals(-1, server().lastBody("getNoticesForUser").get("ChunkStart").getAsInt());
        assertEquals(20, server().lastBody("getNoticesForUser").get("ChunkSize").getAsInt());

        scrollDown(rv);
        list(a, R.id.recyclerPreviousWork, 26);
        assertEquals(7, server().lastBody("getNoticesForUser").get("ChunkStart").getAsInt());
        assertEquals("Annual Day", rows(rv, R.id.txtTitle).get(25));

        shadowOf(a).clickMenuItem(1);
        shadowOf(getMainLooper()).idle();
        OptionsDialog legend = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof OptionsDialog) {
                legend = (OptionsDialog) f;
            }
        }
        assertTrue(legend.getDialog().isShowing());
        ListView options = legend.getDialog().findViewById(R.id.listOptions);
        View row = options.getAdapter().getView(0, null, options);
        assertEquals("Save to Calender", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void parentSeesTheNoticesOfTheChildrenClasses() throws Exception {
        setPref("UserType", 2);
        FragmentHolderActivity a = launch(FragmentHolderActivity.class, new Intent()
                .putExtra(X + "frag_tag", "PreviousNoticeFragment").putExtra(X + "PARENT_ID", "201"));
        assertEquals("Notice", a.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Parent teacher meeting", "Library book due", "Science fair", "Annual Day"),
                rows(list(a, R.id.recyclerPreviousWork, 4), R.id.txtTitle));
        assertEquals("201", server().lastBody("getNoticesByClass").get("Id").getAsString());
    }

    @Test
    public void aRowOpensItsDetailsAndADeleteThereReloadsTheList() throws Exception {
        FragmentHolderActivity a = launch(FragmentHolderActivity.class, new Intent()
                .putExtra(X + "frag_tag", "PreviousNoticeFragment"));
        RecyclerView rv = list(a, R.id.recyclerPreviousWork, 3);
        assertEquals(Arrays.asList("Parent teacher meeting", "Library book due", "Science fair"), rows(rv, R.id.txtTitle));
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getIntExtra(X + "WORK_ID", 0));
        assertEquals(day(0), open.getStringExtra(X + "DATE"));

        ViewDetailsActivity d = Robolectric.buildActivity(ViewDetailsActivity.class, open).setup().get();
        shadowOf(d).clickMenuItem(1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil("the delete", d::isFinishing);
        assertEquals("Notice deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertNull(server().store().find("Notices", "NoticeId", 3));

        shadowOf(a).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("Parent teacher meeting", "Science fair"), rows(list(a, R.id.recyclerPreviousWork, 2), R.id.txtTitle));
    }

    @Test
    public void aStudentFeedShowsWorksOrNotFound() throws Exception {
        FragmentHolderActivity a = launch(FragmentHolderActivity.class, feed("Homework", "ALL", 101));
        assertEquals("Homework", a.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Plant cell model", "Essay: my school", "Unit test: decimals", "Fractions exercise 3.1"),
                rows(list(a, R.id.recyclerPreviousWork, 4), R.id.txtTitle));
        assertEquals(20, server().lastBody("getWorks").get("ChunkSize").getAsInt());

        FragmentHolderActivity none = launch(FragmentHolderActivity.class, feed("Homework", "ALL", 105));
        idleUntil("no record", () -> none.findViewById(R.id.relative_no_record).getVisibility() == View.VISIBLE);
        assertEquals("Work not found.", ((TextView) none.findViewById(R.id.empty_text)).getText().toString());
    }

    @Test
    public void aStudentFeedShowsNoticesForTodayOrTomorrow() throws Exception {
        FragmentHolderActivity a = launch(FragmentHolderActivity.class, feed("Notice", "ALL", 101));
        assertEquals("Notices", a.getSupportActionBar().getTitle().toString());
        RecyclerView rv = list(a, R.id.recyclerPreviousWork, 3);
        assertEquals(Arrays.asList("Library book due", "Science fair", "Annual Day"), rows(rv, R.id.txtTitle));
        assertEquals("20", server().lastBody("getNotices").get("ChunkSize").getAsString());
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("NOTICE", open.getStringExtra(X + "TYPE"));
        assertEquals(2, open.getIntExtra(X + "WORK_ID", 0));

        FragmentHolderActivity tomorrow = launch(FragmentHolderActivity.class, feed("Notice", "TOMORROW", 104));
        assertEquals(Arrays.asList("Parent teacher meeting"), rows(list(tomorrow, R.id.recyclerPreviousWork, 1), R.id.txtTitle));
        assertEquals(day(1), server().lastBody("getNotices").get("EffectiveDate").getAsString());

        FragmentHolderActivity none = launch(FragmentHolderActivity.class, feed("Notice", "TOMORROW", 106));
        idleUntil("no record", () -> none.findViewById(R.id.relative_no_record).getVisibility() == View.VISIBLE);
        assertEquals("Notice not found.", ((TextView) none.findViewById(R.id.empty_text)).getText().toString());
    }

    @Test
    public void aNoticeOpenedByIdIsLoadedFromTheServer() throws Exception {
        ViewDetailsActivity d = launch(ViewDetailsActivity.class, new Intent().putExtra(X + "ID", 5).putExtra(X + "CALL_FROM", "Notice"));
        TextView sentTo = d.findViewById(R.id.txtDetailSendTome);
        idleUntil("the notice", () -> sentTo.getText().toString().equals("Sent to Staffs"));
        assertEquals("Meeting", ((TextView) d.findViewById(R.id.mTxtDetailType)).getText().toString());
        assertEquals("Staff meeting in the office.", ((TextView) d.findViewById(R.id.edtContent)).getText().toString());
        assertEquals(day(-1), ((TextView) d.findViewById(R.id.txtTime)).getText().toString());
        ViewGroup people = d.findViewById(R.id.mTxtSendLayout);
        assertEquals(2, people.getChildCount());
        assertEquals("Kavita Rao", ((TextView) people.getChildAt(1).findViewById(R.id.txt_titile)).getText().toString());
        idleUntil("the photos", () -> server().count("Pics") == 2);

        ViewDetailsActivity withFile = launch(ViewDetailsActivity.class, new Intent().putExtra(X + "ID", 1));
        ViewGroup files = withFile.findViewById(R.id.mLinearImage);
        idleUntil("the attachment", () -> files.getChildCount() == 1 && server().count("NoticeImages") == 1);
        assertEquals("Sent to School", ((TextView) withFile.findViewById(R.id.txtDetailSendTome)).getText().toString());
    }

    @Test
    public void aNoticeOpenedFromAListIsMarkedSeenAndOpensItsSeenList() throws Exception {
        Intent open = new Intent().putExtra(X + "TYPE", "NOTICE").putExtra(X + "WORK_ID", 2)
                .putExtra(X + "CALL_FROM", "PreviousNoticeFragment").putExtra(X + "DESCRIPTION", "Bring your project.")
                .putExtra(X + "DATE", "Jan 05, 2026").putExtra(X + "is_delete", true);
        ViewDetailsActivity d = launch(ViewDetailsActivity.class, open);
        assertEquals("Announcements", d.getSupportActionBar().getTitle().toString());
        assertEquals("Bring your project.", ((TextView) d.findViewById(R.id.mTxtDetailContent)).getText().toString());
        assertEquals("Jan 05, 2026", ((TextView) d.findViewById(R.id.txtTime)).getText().toString());
        idleUntil("the teacher's seen mark", () -> server().store().rows("NoticeSeens").size() == 4);
        assertEquals("3", server().lastBody("updateNoticeSeen").get("Id").getAsString());

        Toolbar toolbar = d.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(3).isVisible());
        shadowOf(d).clickMenuItem(3);
        Intent seen = shadowOf(d).getNextStartedActivity();
        assertEquals(NoticeSeenActivity.class.getName(), seen.getComponent().getClassName());
        assertEquals(2, seen.getIntExtra(X + "ID", 0));

        setPref("UserType", 2);
        setPref("Entity", "Parent");
        launch(ViewDetailsActivity.class, open);
        idleUntil("the student's seen mark", () -> server().store().rows("NoticeSeens").size() == 5);
        assertEquals("101", server().lastBody("updateNoticeSeen").get("Id").getAsString());
    }

    @Test
    public void seenListsPageNoticesAndShowVideoViewersAndAttendees() throws Exception {
        for (int i = 0; i < 22; i++) {
            JsonObject seen = new JsonObject();
            seen.addProperty("NoticeId", 1);
            seen.addProperty("Entity", "Student");
            seen.addProperty("Id", "103");
            seen.addProperty("SeenDate", new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH)
                    .format(new java.util.Date(System.currentTimeMillis() - 1000L * (60 - i))));
            server().store().add("NoticeSeens", seen);
        }
        NoticeSeenActivity a = launch(NoticeSeenActivity.class, new Intent().putExtra(X + "ID", 1).putExtra(X + "CALL_FROM", "Notice"));
        assertEquals("Notice seen by:", ((TextView) a.findViewById(R.id.txtSeenBy)).getText().toString());
        RecyclerView rv = list(a, R.id.recyclerView, 20);
        assertEquals(Arrays.asList("Aarav Verma", "Ritu Sharma", "Diya Kapoor"), rows(rv, R.id.txtName).subList(0, 3));
        scrollDown(rv);
        list(a, R.id.recyclerView, 25);
        assertEquals(20, server().lastBody("getNoticeSeens").get("ChunkStart").getAsInt());

        NoticeSeenActivity video = launch(NoticeSeenActivity.class, new Intent().putExtra(X + "ID", 1)
                .putExtra(X + "CLASS_ID", 1).putExtra(X + "CALL_FROM", "Video"));
        assertEquals("Video Seen Detail", video.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Aarav Verma", "Diya Kapoor"), rows(list(video, R.id.recyclerView, 2), R.id.txtName));

        NoticeSeenActivity schedule = launch(NoticeSeenActivity.class, new Intent().putExtra(X + "ID", 1)
                .putExtra(X + "CALL_FROM", "OnlineSchedule"));
        RecyclerView attendees = list(schedule, R.id.recyclerView, 1);
        assertEquals(Arrays.asList("Ananya Iyer"), rows(attendees, R.id.txtName));
        assertEquals(View.GONE, attendees.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtDate).getVisibility());
    }

    @Test
    public void withoutNetworkNothingIsAsked() throws Exception {
        offline();
        String noNetwork = app.getString(R.string.no_network);
        launch(FragmentHolderActivity.class, new Intent().putExtra(X + "frag_tag", "PreviousNoticeFragment"));
        assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        launch(FragmentHolderActivity.class, feed("Notice", "ALL", 101));
        assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        launch(ViewDetailsActivity.class, new Intent().putExtra(X + "ID", 1));
        assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        launch(NoticeSeenActivity.class, new Intent().putExtra(X + "ID", 1).putExtra(X + "CALL_FROM", "Notice"));
        assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
        for (String method : new String[]{"getNoticesForTeacher", "getNotices", "getNoticeDetails", "getNoticeSeens"}) {
            assertEquals(method, 0, server().count(method));
        }
    }

    @Test
    public void aNonSuccessStatusShowsTheServerMessage() throws Exception {
        launch(ViewDetailsActivity.class, new Intent().putExtra(X + "ID", 99));
        idleUntil("the refusal", () -> "Notice not found.".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();

        ViewDetailsActivity d = launch(ViewDetailsActivity.class, new Intent().putExtra(X + "TYPE", "NOTICE")
                .putExtra(X + "WORK_ID", 99).putExtra(X + "CALL_FROM", "PreviousNoticeFragment").putExtra(X + "is_delete", true));
        shadowOf(d).clickMenuItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil("the refused delete", () -> "Notice not found.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(d.isFinishing());
        ShadowToast.reset();

        setPref("DbCon", "OTHER_SCHOOL");
        launch(NoticeSeenActivity.class, new Intent().putExtra(X + "ID", 1).putExtra(X + "CALL_FROM", "Notice"));
        idleUntil("the unknown school", () -> "Unknown school: DbCon OTHER_SCHOOL.".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        launch(FragmentHolderActivity.class, new Intent().putExtra(X + "frag_tag", "PreviousNoticeFragment"));
        idleUntil("the unknown school", () -> "Unknown school: DbCon OTHER_SCHOOL.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
