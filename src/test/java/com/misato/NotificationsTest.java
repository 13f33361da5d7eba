/*
 * Drives the notification list screen and the push-payload detail screen against a server whose
 * store the tests seed and inspect. Helpers wait on the count of list requests the server has
 * answered, and on the titles and bold styling of the rows, to tell when a load has landed. The
 * routing tests click one row and compare the next started intent's class and extras with a table.
 * Each test opens its own screen, and reload and filter read the request count before acting, so
 * they only work on a screen that openList has already loaded.
 */
package com.misato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.misato.dialog.NotificationFilterDialog;
import com.misato.ui.AdminNoteCommentActivity;
import com.misato.ui.AdminNoteDetailActivity;
import com.misato.ui.AdminWaningCardActivity;
import com.misato.ui.AppointmentListActivity;
import com.misato.ui.FragmentHolderActivity;
import com.misato.ui.LeaveApplicationsActivity;
import com.misato.ui.NoticeDashboardTabActivity;
import com.misato.ui.NotificationActivity;
import com.misato.ui.NotificationDetailActivity;
import com.misato.ui.NotificationViewActivity;
import com.misato.ui.OutpassActivity;
import com.misato.ui.SubmitHomeworkActivity;
import com.misato.ui.VideoActivity;
import com.misato.ui.ViewDetailsActivity;
import com.misato.ui.WarningCardDetailActivity;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** NotificationActivity and NotificationDetailActivity against the replacement server. */
public class NotificationsTest extends ServerTestBase {
    /**
     * Server method names. count gives how many such requests arrived, and lastBody gives the JSON
     * body of the latest one.
     */
    private static final String LIST = "retrieveNotifications";
    private static final String MARK = "markNotificationRead";

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerNotification);
    }

    /**
     * Titles are the txtTitle texts of the rows yielded by rows, in list order. The list size is
     * the number of rows shown.
     */
    private static List<String> titles(Activity a) {
        return rows(list(a), R.id.txtTitle);
    }

    /** The title of the first row, or null. */
    private static String first(Activity a) {
        List<String> titles = titles(a);
        return titles.isEmpty() ? null : titles.get(0);
    }

    private static boolean bold(Activity a, int position) {
        Typeface typeface = ((TextView) row(list(a), position).findViewById(R.id.txtTitle)).getTypeface();
        // The typeface can be null, which counts as not bold. The test is a bit test, so
        // BOLD_ITALIC also passes: getStyle() returns 3, and 3 & 1 is 1.
        return typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0;
    }

    /** Adds an unread notification of the teacher (user type 3, id 3). */
    private void addNotification(int id, int typeId, int itemId, String secondaryId, int category) {
        // Only Id, TypeId, ItemId, SecondaryId and CategoryId vary between calls. The title is "N"
        // plus the Id, so callers can wait for that exact title: id 231 shows as N231.
        JsonObject n = new JsonObject();
        n.addProperty("Id", id);
        n.addProperty("UserTypeId", 3);
        n.addProperty("UserId", 3);
        n.addProperty("TypeId", typeId);
        n.addProperty("ItemId", itemId);
        n.addProperty("SecondaryId", secondaryId);
        n.addProperty("CategoryId", category);
        n.addProperty("IsRead", false);
        n.addProperty("Title", "N" + id);
        n.addProperty("Message", "M" + id);
        n.addProperty("CreatedDate", "01/05/2026 09:30:00");
        server().store().add("Notifications", n);
    }

    private NotificationActivity openList() throws InterruptedException {
        NotificationActivity a = launch(NotificationActivity.class, new Intent());
        // The first row only appears if the store holds unread rows for user 3, so this wait also
        // relies on the seeded data.
        idleUntil("first page", () -> server().count(LIST) == 1 && first(a) != null);
        return a;
    }

    private void reload(NotificationActivity a, int menuId, String firstTitle) throws InterruptedException {
        // The count is taken before the click, so the wait needs exactly one new list request. A
        // null firstTitle means the reload must end in the no-record state rather than on a given
        // first row.
        int before = server().count(LIST);
        shadowOf(a).clickMenuItem(menuId);
        idleUntil("reload", () -> server().count(LIST) == before + 1
                && (firstTitle == null ? noRecord(a) : firstTitle.equals(first(a))));
    }

    private void filter(NotificationActivity a, int radioId) throws InterruptedException {
        // The radio click alone has to trigger the reload and close the dialog. The dialog is
        // checked to be gone from the fragment manager only after the new request has been
        // answered.
        int before = server().count(LIST);
        click(a, R.id.fab);
        DialogFragment dialog = lastDialog(a);
        assertTrue("filter dialog shown", dialog instanceof NotificationFilterDialog);
        dialog.getView().findViewById(radioId).performClick();
        idleUntil("filtered reload", () -> server().count(LIST) == before + 1);
        assertFalse("dialog dismissed", a.getSupportFragmentManager().getFragments().contains(dialog));
    }

    @Test
    public void listsUnreadNewestFirstTwentyAtATimeAndMoreOnScroll() throws Exception {
        // There are 22 unread rows of type 6 and category 4, with Ids 101 to 122. Together with
        // the store's own unread rows this makes more than one page of 20.
        for (int id = 101; id <= 122; id++) {
            addNotification(id, 6, 0, "", 4);
        }
        NotificationActivity a = openList();
        JsonObject body = server().lastBody(LIST);
        assertEquals("3", body.get("UserId").getAsString());
        assertEquals(3, body.get("UserTypeId").getAsInt());
        assertEquals(20, body.get("ChunkSize").getAsInt());
        // ChunkStart -1 asks for the first page. StatusId 0 is the unread filter and CategoryId -1
        // means all categories, which matches the title checked next.
        assertEquals(-1, body.get("ChunkStart").getAsInt());
        assertEquals(0, body.get("StatusId").getAsInt());
        assertEquals(-1, body.get("CategoryId").getAsInt());
        assertEquals("Notifications(Unread)", title(a));
        assertEquals(20, titles(a).size());
        assertEquals("N122", first(a));

        // a next page that fails is asked for again on the next scroll
        failThenScrollAgain(list(a));
        // There are 26 unread rows in all, so the second page holds the remaining 6. Its last row
        // is a seeded one, checked two lines below.
        idleUntil("second page", () -> server().count(LIST) == 2 && titles(a).size() == 26);
        // ChunkStart carries the Id of the last row already shown. The first page ran from N122
        // down to N103, which is 20 rows, so the next request starts at 103.
        assertEquals(103, server().lastBody(LIST).get("ChunkStart").getAsInt());
        assertEquals("Leave request", titles(a).get(25));

        // The second page returned 6 rows, fewer than ChunkSize 20, so a further scroll must send
        // no request and the count stays at 2.
        scrollDown(list(a));
        idle();
        assertEquals("a short page ends paging", 2, server().count(LIST));
    }

    @Test
    public void filterAndCategoryReloadAndRetitle() throws Exception {
        // Only the store's own rows exist here: 6 in all, 2 read and 4 unread. The row counts
        // asserted below follow from that.
        NotificationActivity a = openList();
        filter(a, R.id.radioRead);
        assertEquals("Notifications(Read)", title(a));
        idleUntil("read rows", () -> titles(a).size() == 2 && "New notice".equals(first(a)));
        assertEquals(1, server().lastBody(LIST).get("StatusId").getAsInt());

        // The category menu keeps the Read status filter and only changes CategoryId, here 1 for
        // cards.
        reload(a, R.id.action_cards, "Warning card");
        assertEquals(1, server().lastBody(LIST).get("CategoryId").getAsInt());
        assertEquals(1, titles(a).size());

        // No read rows exist in the leave category (CategoryId 2), so the list must switch to its
        // no-record state.
        reload(a, R.id.action_leave, null);
        assertEquals(2, server().lastBody(LIST).get("CategoryId").getAsInt());
        assertEquals(0, titles(a).size());

        // Changing the status filter keeps the chosen category: the request still carries
        // CategoryId 2, and the no-record state is cleared once a row arrives.
        filter(a, R.id.radioAll);
        assertEquals("Notifications(All)", title(a));
        idleUntil("all leave rows", () -> titles(a).size() == 1 && "Leave request".equals(first(a)));
        assertFalse(noRecord(a));
        assertEquals(2, server().lastBody(LIST).get("CategoryId").getAsInt());

        reload(a, R.id.action_messages, "New message");
        reload(a, R.id.action_other, "Work approved");
        assertEquals(3, titles(a).size());
        // Back to all categories with status All, so all 6 seeded rows show, with the same first
        // row as the other category.
        reload(a, R.id.action_all, "Work approved");
        assertEquals(6, titles(a).size());

        filter(a, R.id.radioUnread);
        assertEquals("Notifications(Unread)", title(a));
        idleUntil("unread rows", () -> titles(a).size() == 4);
    }

    @Test
    public void tappingAnUnreadRowMarksItReadOnceOnServerAndRow() throws Exception {
        // The first unread row is the seeded record with Id 6, shown bold until it is marked.
        NotificationActivity a = openList();
        assertTrue(bold(a, 0));
        row(list(a), 0).performClick();
        // The row is unbolded and the server's stored record flips to IsRead true. Both come from
        // the single mark request.
        idleUntil("marked read", () -> server().count(MARK) == 1 && !bold(a, 0));
        assertEquals(6, server().lastBody(MARK).get("Id").getAsInt());
        assertTrue(server().store().find("Notifications", "Id", 6).get("IsRead").getAsBoolean());

        // Tapping the now-read row still handles the click, but it must not send a second mark
        // request.
        row(list(a), 0).performClick();
        idle();
        assertEquals("a read row is not marked again", 1, server().count(MARK));
    }

    /** Type, ItemId, SecondaryId, target, then the extras (key without "MisaTo.intent.extra.", value). */
    private static final Object[][] TYPES = {
            {1, 1, "", WarningCardDetailActivity.class, "card_type", "W", "CALL_FROM", "Notification", "ID", 1},
            {2, 2, "", WarningCardDetailActivity.class, "card_type", "A", "CALL_FROM", "Notification", "ID", 2},
            {3, 101, "", FragmentHolderActivity.class, "frag_tag", "StudentLeaveFragment", "STUDENT_ID", 101,
                    "=extra_activity_from", "Notification"},
            {4, 3, "", FragmentHolderActivity.class, "frag_tag", "TeacherLeaveFragment", "STUDENT_ID", 3,
                    "=extra_activity_from", "Notification"},
            {5, 101, "", AdminNoteCommentActivity.class, "CALL_FROM", "Notification", "STUDENT_ID", "101"},
            {6, 1, "", null},
            {7, 2, "", ViewDetailsActivity.class, "ID", 2, "CALL_FROM", "Notice"},
            {8, 2, "", ViewDetailsActivity.class, "ID", 2, "CALL_FROM", "Notice"},
            {9, 1, "", LeaveApplicationsActivity.class},
            {10, 1, "", LeaveApplicationsActivity.class},
            {11, 1, "", LeaveApplicationsActivity.class},
            {12, 1, "", FragmentHolderActivity.class, "frag_tag", "PreviousWarningCardFragment", "card_type", "W",
                    "STUDENT_ID", "101", "CALL_FROM", "Student"},
            {13, 2, "", FragmentHolderActivity.class, "frag_tag", "PreviousWarningCardFragment", "card_type", "A",
                    "STUDENT_ID", "101", "CALL_FROM", "Student"},
            {14, 101, "", AdminNoteCommentActivity.class, "STUDENT_ID", "101", "PARENT_ID", "201"},
            {15, 1, "", FragmentHolderActivity.class, "frag_tag", "StudentAttendanceCalendarFargment",
                    "STUDENT_ID", 101, "name", "Attendance"},
            {16, 3, "", ViewDetailsActivity.class, "ID", 3, "CALL_FROM", "Notice"},
            {17, 3, "", ViewDetailsActivity.class, "ID", 3, "CALL_FROM", "Notice"},
            {18, 3, "", ViewDetailsActivity.class, "ID", 3, "CALL_FROM", "Notice"},
            {19, 1, "", LeaveApplicationsActivity.class},
            {20, 1, "", LeaveApplicationsActivity.class},
            {21, 1, "", FragmentHolderActivity.class, "frag_tag", "PreviousWarningCardFragment", "card_type", "W",
                    "TEACHER_ID", "3", "CALL_FROM", "Teacher"},
            {22, 2, "", FragmentHolderActivity.class, "frag_tag", "PreviousWarningCardFragment", "card_type", "A",
                    "TEACHER_ID", "3", "CALL_FROM", "Teacher"},
            {23, 1, "", NoticeDashboardTabActivity.class},
            {24, 4, "", ViewDetailsActivity.class, "ID", 4, "CALL_FROM", "Notice"},
            {25, 4, "", ViewDetailsActivity.class, "ID", 4, "CALL_FROM", "Notice"},
            {26, 1, "", AppointmentListActivity.class},
            {27, 1, "", AppointmentListActivity.class},
            {28, 2, "", ViewDetailsActivity.class, "ID", 2, "CALL_FROM", "Work"},
            {29, 1, "", ViewDetailsActivity.class, "=extra_activity_from", "Notification", "ID", 1,
                    "CALL_FROM", "work"},
            {30, 2, "", ViewDetailsActivity.class, "ID", 2, "CALL_FROM", "Work"},
            {31, 1, "vid42", VideoActivity.class, "=con_is_video_id", "vid42", "ID", 1, "IS_SCHOOL_VIDEO", true},
            {32, 3, "101", SubmitHomeworkActivity.class, "WORK_ID", 3, "STUDENT_ID", 101},
            {33, 3, "", ViewDetailsActivity.class, "CALL_FROM", "Work", "ID", 3},
            {34, 1, "", null},
    };

    /** The extras of a table row, keys completed ("=" marks a bare key). */
    private static Map<String, Object> extras(Object[] row, int from) {
        // Pairs are read from index from, two at a time, so the remaining entries must come in
        // key/value pairs. A key starting with "=" is used as is; any other key gets the EXTRA
        // prefix. For the type 9 row (length 4, from 4) the loop never runs, so the started intent
        // must carry no extras at all.
        Map<String, Object> m = new HashMap<>();
        for (int i = from; i < row.length; i += 2) {
            String key = (String) row[i];
            m.put(key.startsWith("=") ? key.substring(1) : EXTRA + key, row[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> extrasOf(Intent intent) {
        // An intent without extras gives an empty map, which equals the empty expectation of table
        // rows that list no extras.
        Map<String, Object> m = new HashMap<>();
        Bundle b = intent.getExtras();
        if (b != null) {
            for (String key : b.keySet()) {
                m.put(key, b.get(key));
            }
        }
        return m;
    }

    @Test
    public void everyTypeOpensItsScreenWithItsExtras() throws Exception {
        // One list screen is reused for every type. Each pass swaps the store's contents and
        // reloads, rather than launching a new screen.
        NotificationActivity a = openList();
        for (Object[] entry : TYPES) {
            int type = (Integer) entry[0];
            // Every record is removed, including the seeded ones, so after the reload the added
            // notification is the only row and sits at position 0.
            server().store().remove("Notifications", n -> true);
            // Ids 200 plus the type keep each pass's title distinct. For example, type 31 becomes
            // Id 231 with ItemId 1 and SecondaryId "vid42", and the reload waits for "N231".
            addNotification(200 + type, type, (Integer) entry[1], (String) entry[2], 4);
            reload(a, R.id.action_all, "N" + (200 + type));
            row(list(a), 0).performClick();
            Intent started = next(a);
            // Types 6 and 34 have a null target: tapping them must start nothing.
            if (entry[3] == null) {
                assertNull("type " + type + " opens nothing", started);
                continue;
            }
            assertNotNull("type " + type, started);
            assertEquals("type " + type, ((Class<?>) entry[3]).getName(), started.getComponent().getClassName());
            // Map equality compares the boxed values, so an extra put as the int 101 does not
            // match the String "101". The table fixes which type each extra is sent with, for
            // example STUDENT_ID as an int for type 3 but as a String for type 5.
            assertEquals("type " + type, extras(entry, 4), extrasOf(started));
        }
    }

    /** NoticeType of the push payload (null: no type), target (null: nothing). */
    private static final Object[][] PUSH = {
            {"Notice", NotificationViewActivity.class},
            {"WORK", NotificationViewActivity.class},
            {"wcardapproval", AdminWaningCardActivity.class},
            {"WCardParent", FragmentHolderActivity.class},
            {"ParentNoteComment", AdminNoteDetailActivity.class},
            {"outpass", OutpassActivity.class},
            {"Leave", null},
            {null, null},
    };

    @Test
    public void pushPayloadIsRoutedByNoticeTypeAndAlwaysFinishes() throws Exception {
        for (Object[] entry : PUSH) {
            // Every payload field is a plain, unprefixed String extra. Only NoticeType varies
            // between entries, and it is left out for the null entry.
            Intent push = new Intent().putExtra("Id", "3").putExtra("ClassId", "2").putExtra("CardType", "W")
                    .putExtra("StudentId", "101");
            if (entry[0] != null) {
                push.putExtra("NoticeType", (String) entry[0]);
            }
            NotificationDetailActivity d = launch(NotificationDetailActivity.class, push);
            // The detail screen must already be finishing right after launch, whether or not it
            // routes anywhere.
            assertTrue(entry[0] + " finishes", d.isFinishing());
            Intent started = next(d);
            if (entry[1] == null) {
                assertNull(entry[0] + " opens nothing", started);
                continue;
            }
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
            // Every routed target gets the same set of extras, copied from the payload: ID "3",
            // CLASS_ID "2", card_type "W", STUDENT_ID "101", plus NOTICE_TYPE and the bare
            // extra_activity_from key.
            Map<String, Object> expected = extras(new Object[]{"=extra_activity_from", "Notification", "ID", "3",
                    "NOTICE_TYPE", entry[0], "CLASS_ID", "2", "card_type", "W", "STUDENT_ID", "101"}, 0);
            // Only the FragmentHolderActivity target also gets the fragment tag and CALL_FROM
            // "Dashboard".
            if (entry[1] == FragmentHolderActivity.class) {
                expected.putAll(extras(new Object[]{"frag_tag", "PreviousWarningCardFragment",
                        "CALL_FROM", "Dashboard"}, 0));
            }
            assertEquals(String.valueOf(entry[0]), expected, extrasOf(started));
        }
        // An intent with no extras at all must also finish the screen.
        assertTrue("no extras: finishes", launch(NotificationDetailActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void offlineListShowsNoNetworkAndAsksNothing() throws Exception {
        offline();
        NotificationActivity a = launch(NotificationActivity.class, new Intent());
        // Offline, the screen only shows the no-network toast. It sends no list request and leaves
        // the list empty.
        idle();
        assertEquals(a.getString(R.string.no_network), toast());
        assertEquals(0, server().count(LIST));
        assertEquals(0, titles(a).size());
    }

    @Test
    public void errorStatusIsToastedAndMarkReadGoesByHttpOnly() throws Exception {
        NotificationActivity a = openList();
        // The preference is changed after the first page has loaded, so only the requests that
        // follow are refused by the server.
        setPref("DbCon", "OTHER_SCHOOL");
        row(list(a), 0).performClick();
        // The row is unbolded once the mark request is answered, even though the server keeps the
        // record unread. The row state follows the reply arriving, not what the server stored.
        idleUntil("mark answered", () -> server().count(MARK) == 1 && !bold(a, 0));
        assertFalse("the server refused it", server().store().find("Notifications", "Id", 6).get("IsRead").getAsBoolean());

        shadowOf(a).clickMenuItem(R.id.action_all);
        // A refused list request shows the server's message as a toast. It clears the rows but
        // does not show the no-record state, as the next two asserts require.
        idleUntil("error reply", () -> server().count(LIST) == 2
                && REFUSED.equals(toast()));
        assertEquals(0, titles(a).size());
        assertFalse(noRecord(a));
    }
}
