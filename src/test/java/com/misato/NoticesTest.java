/*
 * Drives the notice screens end to end against the server: the tabbed notice screen, the fragment
 * holder showing previous notices or a student's feed, the details screen and the seen list. Tests
 * set the user type and other preferences, launch with extras built by feed, previousNotices or
 * intent, and wait for rows with awaitRows. They then check the titles shown, the request bodies
 * the server got and the rows left in its store. addNotices grows the store past one page of 20 so
 * paging can be tested. Other tests cover failed pages, offline state and screens left before a
 * reply.
 */
package com.misato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.misato.Fragment.NewNoticeFragment;
import com.misato.Fragment.PreviousNoticeFragment;
import com.misato.model.MenuItemData;
import com.misato.ui.FragmentHolderActivity;
import com.misato.ui.NoticeSeenActivity;
import com.misato.ui.NoticeTabActivity;
import com.misato.ui.ViewDetailsActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import core.base.ui.BaseFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Notices end to end: notice lists, a student's feed, a notice's details and who has seen it. */
public class NoticesTest extends ServerTestBase {

    /** A BaseFragment that consumes back presses, to see that NoticeTabActivity asks its fragments first. */
    public static class ConsumingFragment extends BaseFragment {
        /**
         * Counts each back press offered to this fragment.
         */
        int asked;

        @Override
        public boolean onBackPressed() {
            asked++;
            // Claiming the press means the activity must not finish while this fragment is
            // attached.
            return true;
        }
    }

    private static Intent feed(String from, String callFrom, int studentId) {
        // frag_tag selects the feed fragment. from picks Homework or Notice, and callFrom picks
        // ALL or TOMORROW, which sends tomorrow as the effective date.
        return intent(FragmentHolderActivity.class, "frag_tag", "HomeworkNoticeFragment", "extra_activity_from", from,
                "CALL_FROM", callFrom, "STUDENT_ID", studentId);
    }

    private static Intent previousNotices(Object... extras) {
        // The fragment tag is put after the caller's extras, under the EXTRA-prefixed key.
        return intent(FragmentHolderActivity.class, extras).putExtra(EXTRA + "frag_tag", "PreviousNoticeFragment");
    }

    /** Copies of the school notice 1 with the ids first to last, titled "Notice <id>". */
    private void addNotices(int first, int last) {
        for (int id = first; id <= last; id++) {
            // deepCopy keeps edits to the id and title off the seed notice 1.
            JsonObject n = server().store().find("Notices", "NoticeId", 1).deepCopy();
            n.addProperty("NoticeId", id);
            n.addProperty("Title", "Notice " + id);
            server().store().add("Notices", n);
        }
    }

    @Test
    public void adminSeesTheClassPreviousNotices() throws Exception {
        setPref("UserType", 1);
        setPref("UserId", "1");
        // An admin (UserType 1) coming from AdminTeacherNotice gets only the previous list, for
        // teacher 3 and teacher class 11.
        NoticeTabActivity a = launch(NoticeTabActivity.class, intent(NoticeTabActivity.class, "TEACHER_CLASS_ID", 11,
                "CLASS_ID", 1, "CLASS_NAME", "Class 6-A", "TEACHER_ID", "3", "USer_TEACHER_ID", "3",
                "extra_activity_from", "AdminTeacherNotice"));
        assertEquals("Announcements - Class 6-A", title(a));
        // On this path the tabs are hidden.
        assertEquals(View.GONE, a.findViewById(R.id.tab_layout).getVisibility());
        assertEquals(Arrays.asList("Science fair"), rows(awaitRows(a, R.id.recyclerPreviousWork, 1), R.id.txtTitle));
        // The request carries the teacher id from the extras (3), not the admin's own UserId
        // preference (1).
        JsonObject body = server().lastBody("getNoticesForTeacher");
        assertEquals(3, body.get("UserId").getAsInt());
        assertEquals(11, body.get("TeacherClassId").getAsInt());
    }

    @Test
    public void teacherGetsCreateAndPreviousTabsAndBackAsksTheFragment() throws Exception {
        NoticeTabActivity a = launch(NoticeTabActivity.class, intent(NoticeTabActivity.class, "TEACHER_CLASS_ID", 11,
                "CLASS_ID", 1, "CLASS_NAME", "Class 6-A"));
        assertEquals("Announcements - Class 6-A", title(a));
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        assertEquals("Create", tabs.getTabAt(0).getText().toString());
        assertEquals("Previous", tabs.getTabAt(1).getText().toString());
        // Tab 0 puts the create fragment in the pager, and tab 1 puts the previous-notices
        // fragment there.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.pagerNew) instanceof NewNoticeFragment);

        tabs.getTabAt(1).select();
        idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.pagerNew) instanceof PreviousNoticeFragment);
        assertEquals(Arrays.asList("Science fair"), rows(awaitRows(a, R.id.recyclerPreviousWork, 1), R.id.txtTitle));

        ConsumingFragment consuming = new ConsumingFragment();
        // Both the home item and the system back must be offered to this fragment first, so asked
        // reaches 2 and the activity stays open.
        a.getSupportFragmentManager().beginTransaction().add(consuming, "consuming").commitNow();
        shadowOf(a).clickMenuItem(android.R.id.home);
        a.onBackPressed();
        assertEquals(2, consuming.asked);
        assertFalse(a.isFinishing());
        // With no fragment claiming it, home finishes the activity.
        a.getSupportFragmentManager().beginTransaction().remove(consuming).commitNow();
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }

    @Test
    public void previousNoticesPageByTwentyNewestFirstAndShowTheLegend() throws Exception {
        setPref("UserType", 1);
        // Ids 7 to 26 add 20 copies to the seed notices, 26 in all, which is more than one page of
        // 20.
        addNotices(7, 26);
        NoticeTabActivity a = launch(NoticeTabActivity.class, intent(NoticeTabActivity.class, "CLASS_NAME", "Class 6-A"));
        RecyclerView rv = awaitRows(a, R.id.recyclerPreviousWork, 20);
        // The first row is the highest added id, Notice 26.
        assertEquals("Notice 26", rows(rv, R.id.txtTitle).get(0));
        // The first page is asked with ChunkStart -1 and ChunkSize 20.
        assertEquals(-1, server().lastBody("getNoticesForUser").get("ChunkStart").getAsInt());
        assertEquals(20, server().lastBody("getNoticesForUser").get("ChunkSize").getAsInt());

        // a next page that fails is asked for again on the next scroll
        failThenScrollAgain(rv);
        awaitRows(a, R.id.recyclerPreviousWork, 26);
        // The next page is asked from ChunkStart 7, the lowest added id. Its last row, the 26th,
        // is the seed notice Annual Day.
        assertEquals(7, server().lastBody("getNoticesForUser").get("ChunkStart").getAsInt());
        assertEquals("Annual Day", rows(rv, R.id.txtTitle).get(25));

        // Menu item 1 opens a list dialog, and its first entry's title is checked.
        shadowOf(a).clickMenuItem(1);
        idle();
        assertEquals("Save to Calender", ((MenuItemData) dialogList(a).getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void parentSeesTheNoticesOfTheChildrenClasses() throws Exception {
        setPref("UserType", 2);
        // A parent (UserType 2) gets the notices through getNoticesByClass, with the parent id 201
        // sent as Id.
        FragmentHolderActivity a = launch(FragmentHolderActivity.class, previousNotices("PARENT_ID", "201"));
        assertEquals("Notice", title(a));
        assertEquals(Arrays.asList("Parent teacher meeting", "Library book due", "Science fair", "Annual Day"),
                rows(awaitRows(a, R.id.recyclerPreviousWork, 4), R.id.txtTitle));
        assertEquals("201", server().lastBody("getNoticesByClass").get("Id").getAsString());
    }

    @Test
    public void aParentsNoticesPageOnAfterAnOfflineScrollAndReloadAfterADetail() throws Exception {
        setPref("UserType", 2);
        addNotices(7, 26);
        FragmentHolderActivity a = launch(FragmentHolderActivity.class, previousNotices("PARENT_ID", "201"));
        RecyclerView rv = awaitRows(a, R.id.recyclerPreviousWork, 20);
        // The offline scroll toasts and sends nothing. Once back online, a new scroll must still
        // fetch the next page, giving 24 rows.
        offline();
        scrollDown(rv);
        assertEquals(app().getString(R.string.no_network), toast());
        online();
        scrollAgain(rv);
        awaitRows(a, R.id.recyclerPreviousWork, 24);

        // a detail that returns OK reloads the parent's notices, not a teacher's
        row(rv, 0).performClick();
        // RESULT_OK from the details screen reloads from the first page. This is the third
        // getNoticesByClass call (first page, next page, reload), and the list is back to 20 rows.
        shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, null);
        waitFor("getNoticesByClass", 3);
        // No teacher or user notice request may be made on this reload.
        assertEquals(0, server().count("getNoticesForTeacher") + server().count("getNoticesForUser"));
        assertEquals(20, rv.getAdapter().getItemCount());
    }

    @Test
    public void aRowOpensItsDetailsAndADeleteThereReloadsTheList() throws Exception {
        FragmentHolderActivity a = launch(FragmentHolderActivity.class, previousNotices());
        RecyclerView rv = awaitRows(a, R.id.recyclerPreviousWork, 3);
        assertEquals(Arrays.asList("Parent teacher meeting", "Library book due", "Science fair"), rows(rv, R.id.txtTitle));
        row(rv, 1).performClick();
        Intent open = next(a);
        assertEquals(ViewDetailsActivity.class.getName(), open.getComponent().getClassName());
        // Row 1 is notice 3. Its details get its id and a date label for today.
        assertEquals(3, open.getIntExtra(EXTRA + "WORK_ID", 0));
        assertEquals(label(day(0)), open.getStringExtra(EXTRA + "DATE"));

        ViewDetailsActivity d = launch(ViewDetailsActivity.class, open);
        shadowOf(d).clickMenuItem(1);
        confirm();
        // A confirmed delete finishes the details screen with RESULT_OK. Handing that result to
        // the list then reloads it, now without notice 3.
        idleUntil("the delete", d::isFinishing);
        assertEquals("Notice deleted successfully", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertNull(server().store().find("Notices", "NoticeId", 3));

        shadowOf(a).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("Parent teacher meeting", "Science fair"),
                rows(awaitRows(a, R.id.recyclerPreviousWork, 2), R.id.txtTitle));
    }

    @Test
    public void aStudentFeedShowsWorksOrNotFound() throws Exception {
        FragmentHolderActivity a = launch(FragmentHolderActivity.class, feed("Homework", "ALL", 101));
        assertEquals("Homework", title(a));
        assertEquals(Arrays.asList("Plant cell model", "Essay: my school", "Unit test: decimals", "Fractions exercise 3.1"),
                rows(awaitRows(a, R.id.recyclerPreviousWork, 4), R.id.txtTitle));
        // Works are asked 20 per page.
        assertEquals(20, server().lastBody("getWorks").get("ChunkSize").getAsInt());

        // Student 105 has no works, so the no-record view shows with its empty text.
        FragmentHolderActivity none = launch(FragmentHolderActivity.class, feed("Homework", "ALL", 105));
        idleUntil("no record", () -> noRecord(none));
        assertEquals("Work not found.", text(none, R.id.empty_text));
    }

    @Test
    public void aStudentFeedShowsNoticesForTodayOrTomorrow() throws Exception {
        JsonObject fair = server().store().find("Notices", "NoticeId", 2);
        // The seed row is changed in place before launch, so the feed receives the timed dates.
        fair.addProperty("NoticeDate", fair.get("NoticeDate").getAsString() + " 10:30:00");
        fair.addProperty("NoticeCreationDate", fair.get("NoticeCreationDate").getAsString() + " 09:15:00");
        FragmentHolderActivity a = launch(FragmentHolderActivity.class, feed("Notice", "ALL", 101));
        assertEquals("Notices", title(a));
        RecyclerView rv = awaitRows(a, R.id.recyclerPreviousWork, 3);
        assertEquals(Arrays.asList("Library book due", "Science fair", "Annual Day"), rows(rv, R.id.txtTitle));
        assertEquals("20", server().lastBody("getNotices").get("ChunkSize").getAsString());
        row(rv, 0).performClick();
        assertEquals(label(day(0)), next(a).getStringExtra(EXTRA + "DATE"));
        row(rv, 1).performClick();
        Intent open = next(a);
        assertEquals("NOTICE", open.getStringExtra(EXTRA + "TYPE"));
        assertEquals(2, open.getIntExtra(EXTRA + "WORK_ID", 0));
        // dates with a time of day are this notice's own, not the ones of the notice opened before
        assertEquals(label(day(-2)), open.getStringExtra(EXTRA + "DATE"));
        // Both DATE and SELECTED_DATE come from notice 2's own date, two days ago.
        assertEquals(label(day(-2)), open.getStringExtra(EXTRA + "SELECTED_DATE"));

        FragmentHolderActivity tomorrow = launch(FragmentHolderActivity.class, feed("Notice", "TOMORROW", 104));
        assertEquals(Arrays.asList("Parent teacher meeting"),
                rows(awaitRows(tomorrow, R.id.recyclerPreviousWork, 1), R.id.txtTitle));
        // Tomorrow's date label is sent as EffectiveDate. Student 104 has one notice then, and
        // student 106 has none.
        assertEquals(label(day(1)), server().lastBody("getNotices").get("EffectiveDate").getAsString());

        FragmentHolderActivity none = launch(FragmentHolderActivity.class, feed("Notice", "TOMORROW", 106));
        idleUntil("no record", () -> noRecord(none));
        assertEquals("Notice not found.", text(none, R.id.empty_text));
    }

    @Test
    public void aNoticeOpenedByIdIsLoadedFromTheServer() throws Exception {
        ViewDetailsActivity d = launch(ViewDetailsActivity.class, intent(ViewDetailsActivity.class, "ID", 5,
                "CALL_FROM", "Notice"));
        // Opening by ID alone loads the notice from the server. The wait ends when the recipient
        // line shows notice 5's recipients.
        idleUntil("the notice", () -> text(d, R.id.txtDetailSendTome).equals("Sent to Staffs"));
        assertEquals("NOTICE", title(d));
        assertEquals("Meeting", text(d, R.id.mTxtDetailType));
        assertEquals("Staff meeting in the office.", text(d, R.id.edtContent));
        assertEquals(label(day(-1)), text(d, R.id.txtTime));
        ViewGroup people = d.findViewById(R.id.mTxtSendLayout);
        // The recipient layout has two children, and the second shows Kavita Rao.
        assertEquals(2, people.getChildCount());
        assertEquals("Kavita Rao", text(people.getChildAt(1), R.id.txt_titile));
        // Two photo requests follow, counted by the server.
        idleUntil("the photos", () -> server().count("Pics") == 2);

        ViewDetailsActivity withFile = launch(ViewDetailsActivity.class, intent(ViewDetailsActivity.class, "ID", 1));
        ViewGroup files = withFile.findViewById(R.id.mLinearImage);
        // Notice 1 has one attachment: one view in the image row and one NoticeImages request.
        idleUntil("the attachment", () -> files.getChildCount() == 1 && server().count("NoticeImages") == 1);
        assertEquals("Sent to School", text(withFile, R.id.txtDetailSendTome));
    }

    @Test
    public void aNoticeOpenedFromAListIsMarkedSeenAndOpensItsSeenList() throws Exception {
        Intent open = intent(ViewDetailsActivity.class, "TYPE", "NOTICE", "WORK_ID", 2, "CALL_FROM", "PreviousNoticeFragment",
                "DESCRIPTION", "Bring your project.", "DATE", "Jan 05, 2026", "is_delete", true);
        ViewDetailsActivity d = launch(ViewDetailsActivity.class, open);
        assertEquals("Announcements", title(d));
        assertEquals("Bring your project.", text(d, R.id.mTxtDetailContent));
        assertEquals("Jan 05, 2026", text(d, R.id.txtTime));
        // Opening from a list marks the notice as seen: NoticeSeens grows to 4 rows, and the Id
        // sent is teacher 3.
        idleUntil("the teacher's seen mark", () -> server().store().rows("NoticeSeens").size() == 4);
        assertEquals("3", server().lastBody("updateNoticeSeen").get("Id").getAsString());

        // Menu item 3 opens the seen list for notice 2.
        assertTrue(menuItem(d, 3).isVisible());
        shadowOf(d).clickMenuItem(3);
        Intent seen = next(d);
        assertEquals(NoticeSeenActivity.class.getName(), seen.getComponent().getClassName());
        assertEquals(2, seen.getIntExtra(EXTRA + "ID", 0));

        // As a parent, the same notice is marked seen again, now for student 101, giving 5 rows.
        setPref("UserType", 2);
        setPref("Entity", "Parent");
        launch(ViewDetailsActivity.class, open);
        idleUntil("the student's seen mark", () -> server().store().rows("NoticeSeens").size() == 5);
        assertEquals("101", server().lastBody("updateNoticeSeen").get("Id").getAsString());
    }

    @Test
    public void seenListsPageNoticesAndShowVideoViewersAndAttendees() throws Exception {
        // Adds 22 seen rows for student 103 on notice 1, from 60 to 39 seconds ago, so the list
        // runs past one page of 20.
        for (int i = 0; i < 22; i++) {
            JsonObject seen = new JsonObject();
            seen.addProperty("NoticeId", 1);
            seen.addProperty("Entity", "Student");
            seen.addProperty("Id", "103");
            seen.addProperty("SeenDate", new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH)
                    .format(new java.util.Date(System.currentTimeMillis() - 1000L * (60 - i))));
            server().store().add("NoticeSeens", seen);
        }
        NoticeSeenActivity a = launch(NoticeSeenActivity.class, intent(NoticeSeenActivity.class, "ID", 1,
                "CALL_FROM", "Notice"));
        assertEquals("Notice Seen Detail", title(a));
        assertEquals("Notice seen by:", text(a, R.id.txtSeenBy));
        RecyclerView rv = awaitRows(a, R.id.recyclerView, 20);
        assertEquals(Arrays.asList("Aarav Verma", "Ritu Sharma", "Diya Kapoor"), rows(rv, R.id.txtName).subList(0, 3));
        scrollDown(rv);
        awaitRows(a, R.id.recyclerView, 25);
        // 25 rows are the 3 seed viewers plus the 22 added. The second page is asked from offset
        // 20.
        assertEquals(20, server().lastBody("getNoticeSeens").get("ChunkStart").getAsInt());

        // CALL_FROM picks what the list is of: Video with a class shows that class's viewers,
        // while OnlineSchedule shows attendees, whose rows hide the date.
        NoticeSeenActivity video = launch(NoticeSeenActivity.class, intent(NoticeSeenActivity.class, "ID", 1,
                "CLASS_ID", 1, "CALL_FROM", "Video"));
        assertEquals("Video Seen Detail", title(video));
        assertEquals(Arrays.asList("Aarav Verma", "Diya Kapoor"), rows(awaitRows(video, R.id.recyclerView, 2), R.id.txtName));

        NoticeSeenActivity schedule = launch(NoticeSeenActivity.class, intent(NoticeSeenActivity.class, "ID", 1,
                "CALL_FROM", "OnlineSchedule"));
        RecyclerView attendees = awaitRows(schedule, R.id.recyclerView, 1);
        assertEquals(Arrays.asList("Ananya Iyer"), rows(attendees, R.id.txtName));
        assertEquals(View.GONE, row(attendees, 0).findViewById(R.id.txtDate).getVisibility());
    }

    @Test
    public void aStudentFeedPagesOnAfterAFailedPageAndLoadsAgainInANewView() throws Exception {
        addNotices(7, 26);
        FragmentHolderActivity a = launch(FragmentHolderActivity.class, feed("Notice", "ALL", 101));
        RecyclerView rv = awaitRows(a, R.id.recyclerPreviousWork, 20);
        // After a failed next page, the following scroll still loads the rest: 23 rows, the 3 seed
        // notices plus the 20 copies.
        failThenScrollAgain(rv);
        awaitRows(a, R.id.recyclerPreviousWork, 23);

        FragmentHolderActivity works = launch(FragmentHolderActivity.class, feed("Homework", "ALL", 101));
        awaitRows(works, R.id.recyclerPreviousWork, 4);
        // After leaving and coming back, the feed must show the same four works again, not an
        // empty or doubled list.
        away(works);
        back(works);
        assertEquals(Arrays.asList("Plant cell model", "Essay: my school", "Unit test: decimals", "Fractions exercise 3.1"),
                rows(awaitRows(works, R.id.recyclerPreviousWork, 4), R.id.txtTitle));
    }

    @Test
    public void aReplyAfterANoticeListIsLeftIsDropped() throws Exception {
        // Each screen is left between its request reaching the server and the reply being
        // released. The late reply must not show any toast.
        Held held = new Held(null);
        FragmentHolderActivity feed = launch(FragmentHolderActivity.class, feed("Notice", "ALL", 101));
        held.called();
        leave(feed);
        held.release();

        held = new Held(null);
        FragmentHolderActivity notices = launch(FragmentHolderActivity.class, previousNotices());
        held.called();
        leave(notices);
        held.release();
        assertNull(toast());
    }

    @Test
    public void withoutNetworkNothingIsAsked() throws Exception {
        offline();
        String noNetwork = app().getString(R.string.no_network);
        launch(FragmentHolderActivity.class, previousNotices());
        assertEquals(noNetwork, toast());
        ShadowToast.reset();
        launch(FragmentHolderActivity.class, feed("Notice", "ALL", 101));
        assertEquals(noNetwork, toast());
        ShadowToast.reset();
        launch(ViewDetailsActivity.class, intent(ViewDetailsActivity.class, "ID", 1));
        assertEquals(noNetwork, toast());
        ShadowToast.reset();
        launch(NoticeSeenActivity.class, intent(NoticeSeenActivity.class, "ID", 1, "CALL_FROM", "Notice"));
        assertEquals(noNetwork, toast());
        // The assertion message names the method that was sent.
        for (String method : new String[]{"getNoticesForTeacher", "getNotices", "getNoticeDetails", "getNoticeSeens"}) {
            assertEquals(method, 0, server().count(method));
        }
    }

    @Test
    public void aNonSuccessStatusShowsTheServerMessage() throws Exception {
        // Notice 99 does not exist. Both loading it and deleting it get the server's refusal
        // toasted, and the details screen stays open.
        launch(ViewDetailsActivity.class, intent(ViewDetailsActivity.class, "ID", 99));
        idleUntil("the refusal", () -> "Notice not found.".equals(toast()));
        ShadowToast.reset();

        ViewDetailsActivity d = launch(ViewDetailsActivity.class, intent(ViewDetailsActivity.class, "TYPE", "NOTICE",
                "WORK_ID", 99, "CALL_FROM", "PreviousNoticeFragment", "is_delete", true));
        shadowOf(d).clickMenuItem(1);
        confirm();
        idleUntil("the refused delete", () -> "Notice not found.".equals(toast()));
        assertFalse(d.isFinishing());
        ShadowToast.reset();

        // An unknown school connection is refused for the seen list and for the notice list alike.
        setPref("DbCon", "OTHER_SCHOOL");
        launch(NoticeSeenActivity.class, intent(NoticeSeenActivity.class, "ID", 1, "CALL_FROM", "Notice"));
        idleUntil("the unknown school", () -> REFUSED.equals(toast()));
        ShadowToast.reset();
        launch(FragmentHolderActivity.class, previousNotices());
        idleUntil("the unknown school", () -> REFUSED.equals(toast()));
    }
}
