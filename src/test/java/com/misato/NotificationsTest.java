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
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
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
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: NotificationActivity and NotificationDetailActivity against the replacement server. */
public class NotificationsTest extends ServerTestBase {
    private static final String X = "MisaTo.intent.extra.";
    private static final String LIST = "retrieveNotifications";
    private static final String MARK = "markNotificationRead";

    private static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerNotification);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    private static int rows(Activity a) {
        return list(a).getAdapter().getItemCount();
    }

    private static TextView title(Activity a, int position) {
        RecyclerView.ViewHolder h = list(a).findViewHolderForAdapterPosition(position);
        return h == null ? null : (TextView) h.itemView.findViewById(R.id.txtTitle);
    }

    private static String titleText(Activity a, int position) {
        TextView t = title(a, position);
        return t == null ? null : t.getText().toString();
    }

    private static boolean bold(TextView t) {
        return t.getTypeface() != null && (t.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    private static String toolbarTitle(Activity a) {
        return ((AppCompatActivity) a).getSupportActionBar().getTitle().toString();
    }

    /** Adds an unread notification of the teacher (user type 3, id 3). */
    private void addNotification(int id, int typeId, int itemId, String secondaryId, int category) {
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
        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        idleUntil("first page", () -> server().count(LIST) == 1 && rows(a) > 0 && title(a, 0) != null);
        return a;
    }

    private void reload(NotificationActivity a, int menuId, String firstTitle) throws InterruptedException {
        int before = server().count(LIST);
        shadowOf(a).clickMenuItem(menuId);
        idleUntil("reload", () -> server().count(LIST) == before + 1
                && (firstTitle == null ? a.findViewById(R.id.relative_no_record).getVisibility() == View.VISIBLE
                : firstTitle.equals(titleText(a, 0))));
    }

    private void filter(NotificationActivity a, int radioId) throws InterruptedException {
        int before = server().count(LIST);
        a.findViewById(R.id.fab).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationFilterDialog dialog = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotificationFilterDialog) {
                dialog = (NotificationFilterDialog) f;
            }
        }
        assertNotNull("filter dialog shown", dialog);
        dialog.getView().findViewById(radioId).performClick();
        idleUntil("filtered reload", () -> server().count(LIST) == before + 1);
        assertFalse("dialog dismissed", a.getSupportFragmentManager().getFragments().contains(dialog));
    }

    @Test
    public void listsUnreadNewestFirstTwentyAtATimeAndMoreOnScroll() throws Exception {
        for (int id = 101; id <= 122; id++) {
            addNotification(id, 6, 0, "", 4);
        }
        NotificationActivity a = openList();
        JsonObject body = server().lastBody(LIST);
        assertEquals("3", body.get("UserId").getAsString());
        assertEquals(3, body.get("UserTypeId").getAsInt());
        assertEquals(20, body.get("ChunkSize").getAsInt());
        assertEquals(-1, body.get("ChunkStart").getAsInt());
        assertEquals(0, body.get("StatusId").getAsInt());
        assertEquals(-1, body.get("CategoryId").getAsInt());
        assertEquals("Notifications(Unread)", toolbarTitle(a));
        assertEquals(20, rows(a));
        assertEquals("N122", titleText(a, 0));

        list(a).scrollBy(0, 5000);
        idleUntil("second page", () -> server().count(LIST) == 2 && rows(a) == 26);
        assertEquals(103, server().lastBody(LIST).get("ChunkStart").getAsInt());
        list(a).scrollToPosition(25);
        assertEquals("Leave request", titleText(a, 25));

        list(a).scrollBy(0, 5000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("a short page ends paging", 2, server().count(LIST));
    }

    @Test
    public void filterAndCategoryReloadAndRetitle() throws Exception {
        NotificationActivity a = openList();
        filter(a, R.id.radioRead);
        assertEquals("Notifications(Read)", toolbarTitle(a));
        assertEquals(1, server().lastBody(LIST).get("StatusId").getAsInt());
        idleUntil("read rows", () -> rows(a) == 2 && "New notice".equals(titleText(a, 0)));

        reload(a, R.id.action_cards, "Warning card");
        assertEquals(1, server().lastBody(LIST).get("CategoryId").getAsInt());
        assertEquals(1, rows(a));

        reload(a, R.id.action_leave, null);
        assertEquals(2, server().lastBody(LIST).get("CategoryId").getAsInt());
        assertEquals(0, rows(a));

        filter(a, R.id.radioAll);
        assertEquals("Notifications(All)", toolbarTitle(a));
        idleUntil("all leave rows", () -> rows(a) == 1 && "Leave request".equals(titleText(a, 0)));
        assertEquals(View.GONE, a.findViewById(R.id.relative_no_record).getVisibility());
        assertEquals(2, server().lastBody(LIST).get("CategoryId").getAsInt());

        reload(a, R.id.action_messages, "New message");
        reload(a, R.id.action_other, "Work approved");
        assertEquals(3, rows(a));
        reload(a, R.id.action_all, "Work approved");
        assertEquals(6, rows(a));

        filter(a, R.id.radioUnread);
        assertEquals("Notifications(Unread)", toolbarTitle(a));
        idleUntil("unread rows", () -> rows(a) == 4);
    }

    @Test
    public void tappingAnUnreadRowMarksItReadOnceOnServerAndRow() throws Exception {
        NotificationActivity a = openList();
        assertTrue(bold(title(a, 0)));
        list(a).findViewHolderForAdapterPosition(0).itemView.performClick();
        idleUntil("marked read", () -> server().count(MARK) == 1 && !bold(title(a, 0)));
        assertEquals(6, server().lastBody(MARK).get("Id").getAsInt());
        assertTrue(server().store().find("Notifications", "Id", 6).get("IsRead").getAsBoolean());

        list(a).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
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
        Map<String, Object> m = new HashMap<>();
        for (int i = from; i < row.length; i += 2) {
            String key = (String) row[i];
            m.put(key.startsWith("=") ? key.substring(1) : X + key, row[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> extrasOf(Intent intent) {
        Map<String, Object> m = new HashMap<>();
        Bundle b = intent.getExtras();
        if (b != null) {
            for (String key : b.keySet()) {
                m.put(key, b.get(key));
            }
        }
        return m;
    }

    /** Opens the started screen; the ones that load by id must ask the server for that id. */
    private void open(Intent started) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> target = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(target, started).setup().get();
        Bundle b = started.getExtras();
        if (target == ViewDetailsActivity.class) {
            boolean work = b.getString(X + "CALL_FROM").equalsIgnoreCase("Work");
            String method = work ? "getWorkDetails" : "getNoticeDetails";
            idleUntil(method, () -> server().lastBody(method) != null
                    && server().lastBody(method).get(work ? "WorkId" : "NoticeId").getAsInt() == b.getInt(X + "ID"));
        } else if (target == SubmitHomeworkActivity.class) {
            idleUntil("getWorkSubmits", () -> server().lastBody("getWorkSubmits") != null
                    && server().lastBody("getWorkSubmits").get("WorkId").getAsInt() == b.getInt(X + "WORK_ID"));
        } else if (target == AdminNoteCommentActivity.class) {
            idleUntil("getNoteComments", () -> server().lastBody("getNoteComments") != null
                    && "101".equals(server().lastBody("getNoteComments").get("StudentId").getAsString()));
        } else if (target == FragmentHolderActivity.class) {
            assertNotNull(((AppCompatActivity) opened).getSupportFragmentManager()
                    .findFragmentByTag(b.getString(X + "frag_tag")));
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void everyTypeOpensItsScreenWithItsExtras() throws Exception {
        NotificationActivity a = openList();
        Set<String> opened = new HashSet<>();
        for (Object[] row : TYPES) {
            int type = (Integer) row[0];
            server().store().remove("Notifications", n -> true);
            addNotification(200 + type, type, (Integer) row[1], (String) row[2], 4);
            reload(a, R.id.action_all, "N" + (200 + type));
            list(a).findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent started = shadowOf(a).getNextStartedActivity();
            if (row[3] == null) {
                assertNull("type " + type + " opens nothing", started);
                continue;
            }
            assertNotNull("type " + type, started);
            assertEquals("type " + type, ((Class<?>) row[3]).getName(), started.getComponent().getClassName());
            assertEquals("type " + type, extras(row, 4), extrasOf(started));
            if (opened.add(started.getComponent().getClassName() + started.getStringExtra(X + "CALL_FROM")
                    + started.getStringExtra(X + "frag_tag"))) {
                open(started);
            }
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
        for (Object[] row : PUSH) {
            Intent push = new Intent(RuntimeEnvironment.getApplication(), NotificationDetailActivity.class)
                    .putExtra("Id", "3").putExtra("ClassId", "2").putExtra("CardType", "W").putExtra("StudentId", "101");
            if (row[0] != null) {
                push.putExtra("NoticeType", (String) row[0]);
            }
            NotificationDetailActivity d = Robolectric.buildActivity(NotificationDetailActivity.class, push).setup().get();
            assertTrue(row[0] + " finishes", d.isFinishing());
            Intent started = shadowOf(d).getNextStartedActivity();
            if (row[1] == null) {
                assertNull(row[0] + " opens nothing", started);
                continue;
            }
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
            Map<String, Object> expected = extras(new Object[]{"=extra_activity_from", "Notification", "ID", "3",
                    "NOTICE_TYPE", row[0], "CLASS_ID", "2", "card_type", "W", "STUDENT_ID", "101"}, 0);
            if (row[1] == FragmentHolderActivity.class) {
                expected.putAll(extras(new Object[]{"frag_tag", "PreviousWarningCardFragment",
                        "CALL_FROM", "Dashboard"}, 0));
            }
            assertEquals(String.valueOf(row[0]), expected, extrasOf(started));
            open(started);
        }
        assertTrue("no extras: finishes", Robolectric.buildActivity(NotificationDetailActivity.class).setup().get()
                .isFinishing());
    }

    @Test
    public void offlineListShowsNoNetworkAndAsksNothing() throws Exception {
        offline();
        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server().count(LIST));
        assertEquals(0, rows(a));
    }

    @Test
    public void errorStatusIsToastedAndMarkReadGoesByHttpOnly() throws Exception {
        NotificationActivity a = openList();
        setPref("DbCon", "OTHER_SCHOOL");
        list(a).findViewHolderForAdapterPosition(0).itemView.performClick();
        idleUntil("mark answered", () -> server().count(MARK) == 1 && !bold(title(a, 0)));
        assertFalse("the server refused it", server().store().find("Notifications", "Id", 6).get("IsRead").getAsBoolean());

        shadowOf(a).clickMenuItem(R.id.action_all);
        idleUntil("error reply", () -> server().count(LIST) == 2
                && "Unknown school: DbCon OTHER_SCHOOL.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(a));
        assertEquals(View.GONE, a.findViewById(R.id.relative_no_record).getVisibility());
    }
}
