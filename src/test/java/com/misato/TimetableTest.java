/*
 * Drives the timetable screens under Robolectric against the test server. It covers a teacher's
 * day, reached through the seven-day week strip or a date picker, and a class's week with its
 * class picker, legend and row actions. Helpers launch a screen and wait for its week strip. Tests
 * then tap a weekday and compare each list row, read as the listed fields joined by '|', with
 * fixed strings. Row actions are tables of a view id, an item, the expected activity and extra
 * key/value pairs, fired one by one and checked against the next started intent. Preferences such
 * as UserType are set before the launch they must affect.
 */
package com.misato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.misato.model.MenuItemData;
import com.misato.ui.*;
import com.misato.utils.AppUtils;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A teacher's day (TimeTableActivity), a class's week (AllTeacherTimeTableFragment) and their actions. */
public class TimetableTest extends ListScreenTestBase {
    /**
     * Toast expected when a picked date lies outside the session: day(90) on the teacher's day and
     * day(-90) on the class week.
     */
    private static final String NOT_IN_SESSION = "Time table is not available for this session.";
    /** Teacher 3's periods per weekday, Sunday (1) to Saturday (7). */
    private static final int[] TEACHER_3 = {0, 0, 2, 1, 1, 1, 1, 0};
    /**
     * Class 1's Monday as time range, class-subject and teacher, in display order. It is checked
     * after tapping Mon on the strip and again after picking a Monday by date, so both paths must
     * give the same list.
     */
    private static final List<String> CLASS_1_MONDAY = Arrays.asList(
            "09:00 AM-09:45 AM|Class 6-A - Mathematics|Ritu Sharma", "09:50 AM-10:35 AM|Class 6-A - English|Arun Mehta",
            "10:40 AM-11:25 AM|Class 6-A - Science|Kavita Rao", "11:30 AM-12:15 PM|Class 6-A - Hindi|Deepak Singh");

    /**
     * Opens a teacher's day and returns only once the week strip is ready. A null name sends no
     * name extra, which leaves the title plain; the admin case passes one and gets "Time Table -
     * <name>".
     */
    private TimeTableActivity teacherDay(int teacherId, String name) throws Exception {
        Intent intent = intent(TimeTableActivity.class, "TEACHER_ID", teacherId);
        TimeTableActivity activity = launch(TimeTableActivity.class, name == null ? intent : intent.putExtra(EXTRA + "name", name));
        RecyclerView strip = activity.findViewById(R.id.recyclerViewTime);
        // The strip is ready when its adapter exists and holds seven items, one per weekday.
        // Tapping "Mon" or "Sat" before then would find no such item.
        idleUntil("the week strip", () -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 7);
        return activity;
    }

    /**
     * Reads each period row as its time, class and subject joined by '|', for example "09:00
     * AM|Class 6-A|Mathematics".
     */
    private static List<String> periods(Activity activity) {
        return rows(activity.findViewById(R.id.recyclerView), R.id.txtTime, R.id.txtClass, R.id.txtSubject);
    }

    /**
     * Opens class 1 ("Class 6-A") and waits only until the strip has an adapter. The item count is
     * not checked here, unlike the teacher's day.
     */
    private AllTeacherTimeTableActivity classWeek() throws Exception {
        AllTeacherTimeTableActivity activity = launch(AllTeacherTimeTableActivity.class,
                intent(AllTeacherTimeTableActivity.class, "CLASS_ID", 1, "CLASS_NAME", "Class 6-A"));
        RecyclerView strip = activity.findViewById(R.id.recyclerTime);
        idleUntil("the week", () -> strip.getAdapter() != null);
        return activity;
    }

    /**
     * Reads each class row as time range, "class - subject" and teacher, matching the format of
     * CLASS_1_MONDAY.
     */
    private static List<String> classes(Activity activity) {
        return rows(activity.findViewById(R.id.recyclerPreviousWork), R.id.txtTime, R.id.txtSubject, R.id.txtTeacher);
    }

    /**
     * Steps forward one day at a time from day(1) until the weekday matches. At most six steps are
     * needed, and the result is never day(0) itself.
     */
    private static Calendar nextWeekday(int weekday) {
        Calendar c = day(1);
        while (c.get(Calendar.DAY_OF_WEEK) != weekday) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        return c;
    }

    @Test
    public void teacherDayByWeekStripAndDatePickerAndForAnAdmin() throws Exception {
        TimeTableActivity activity = teacherDay(3, null);
        assertEquals("Time Table", title(activity));
        // Today's expected period count comes from TEACHER_3, indexed by DAY_OF_WEEK. For example,
        // a Monday gives index 2, so 2 periods; a Saturday gives index 7, so 0 periods and the
        // empty text is shown.
        int today = TEACHER_3[day(0).get(Calendar.DAY_OF_WEEK)];
        assertEquals(today, periods(activity).size());
        assertEquals(today == 0 ? View.VISIBLE : View.GONE, activity.findViewById(R.id.txtEmpty).getVisibility());
        assertEquals(label(day(0)), text(activity, R.id.txtDate));
        // The day is requested with the TeacherId from the intent.
        assertEquals(3, server().lastBody("getTimeTable").get("TeacherId").getAsInt());

        tapDay(activity, R.id.recyclerViewTime, "Mon");
        assertEquals(Arrays.asList("09:00 AM|Class 6-A|Mathematics", "09:50 AM|Class 6-B|Mathematics"), periods(activity));
        tapDay(activity, R.id.recyclerViewTime, "Sat");
        // Saturday has no periods, so the list is empty and txtEmpty must turn visible.
        assertEquals(Collections.emptyList(), periods(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtEmpty).getVisibility());

        Calendar wednesday = nextWeekday(Calendar.WEDNESDAY);
        // pickDate returns the date text after picking. A Wednesday inside the session updates the
        // label and lists that day's single period.
        assertEquals(label(wednesday), pickDate(activity, R.id.txtDate, "date_dialog", wednesday));
        assertEquals(Collections.singletonList("09:50 AM|Class 9|Science"), periods(activity));
        // A date 90 days on is refused: the label stays on the Wednesday picked before and the
        // out-of-session toast appears.
        assertEquals(label(wednesday), pickDate(activity, R.id.txtDate, "date_dialog", day(90)));
        assertEquals(NOT_IN_SESSION, toast());

        // UserType 1 is set before the second launch so the admin screen opens with it; that
        // screen shows teacher 4 with the name in its title.
        setPref("UserType", 1);
        TimeTableActivity admin = teacherDay(4, "Arun Mehta");
        assertEquals("Time Table - Arun Mehta", title(admin));
        tapDay(admin, R.id.recyclerViewTime, "Tue");
        assertEquals(Collections.singletonList("09:00 AM|Class 7-A|English"), periods(admin));
    }

    @Test
    public void teacherRowMenuOpensEachOffer() throws Exception {
        TimeTableActivity activity = teacherDay(3, null);
        tapDay(activity, R.id.recyclerViewTime, "Mon");
        // row 0: Class 6-A (class 1), Mathematics (subject 1), teacher class 11, class teacher: offers 1 to 8
        Object[][] offers = {
                {1, AttendanceActivity.class, EXTRA + "TEACHER_CLASS_ID", 11, EXTRA + "SUBID", "1", EXTRA + "CALL_FROM", "Dashboard"},
                {2, HomeworkTabActivity.class, EXTRA + "CLASS_NAME", "Class 6-A", EXTRA + "TEACHER_ID", "3"},
                {3, NoticeTabActivity.class, EXTRA + "CLASS_ID", 1, AppUtils.EXTRA_IS_CLASS_TEACHER, true},
                {4, SyllabusCoveredNextScreen.class, EXTRA + "SUBJECT", 1, EXTRA + "CLASS_NAME", "Class 6-A-Mathematics"},
                {5, DiaryActivity.class, EXTRA + "TEACHER_CLASS_ID", 11},
                {6, StudentWarningCardListActivity.class, EXTRA + "TEACHER_ID", 3, EXTRA + "card_type", "W", EXTRA + "is_admin", false},
                {7, StudentWarningCardListActivity.class, EXTRA + "card_type", "A"},
                {8, PerformanceTabActivity.class, EXTRA + "CLASS_ID", "1", "extra_activity_from", "teacherPerformance"},
        };
        for (Object[] offer : offers) {
            // Opens row 0's img_menu popup and picks item offer[0]; each pick must start exactly
            // the activity listed.
            act(activity, R.id.recyclerView, 0, R.id.img_menu, (Integer) offer[0]);
            assertLaunch(next(activity), offer, 1);
        }
    }

    @Test
    public void teacherRowButtonsOpenTheirScreens() throws Exception {
        TimeTableActivity activity = teacherDay(3, null);
        tapDay(activity, R.id.recyclerViewTime, "Mon");
        int dot = R.id.img_dot;
        // row 0: Class 6-A (class 1), Mathematics (subject 1), teacher class 11
        Object[][] buttons = {
                {"attendance", R.id.btn_attendance, 0, AttendanceActivity.class, EXTRA + "TEACHER_CLASS_ID", 11,
                        EXTRA + "CALL_FROM", "Dashboard"},
                {"homework", R.id.btn_homework, 0, HomeworkTabActivity.class, EXTRA + "CLASS_NAME", "Class 6-A", EXTRA + "TEACHER_ID", "3"},
                {"notice", R.id.btn_notice, 0, NoticeTabActivity.class, EXTRA + "CLASS_ID", 1, EXTRA + "TEACHER_CLASS_ID", 11},
                {"syllabus", R.id.btn_syllabus, 0, SyllabusCoveredNextScreen.class, EXTRA + "SUBJECT", 1},
                {"dot syllabus", dot, 1, SyllabusCoveredNextScreen.class, EXTRA + "CLASS_NAME", "Class 6-A-Mathematics"},
                {"dot notice", dot, 2, NoticeTabActivity.class, "extra_activity_from", "AdminTeacherNotice"},
                {"dot diary", dot, 3, DiaryActivity.class, EXTRA + "TEACHER_CLASS_ID", 11},
                {"dot warning", dot, 5, StudentWarningCardListActivity.class, EXTRA + "card_type", "W", EXTRA + "TEACHER_ID", 3},
                {"dot performance", dot, 6, PerformanceTabActivity.class, EXTRA + "CLASS_ID", "1",
                        "extra_activity_from", "teacherPerformance"},
                {"dot appreciation", dot, 7, StudentWarningCardListActivity.class, EXTRA + "card_type", "A"},
        };
        for (Object[] button : buttons) {
            act(activity, R.id.recyclerView, 0, (Integer) button[1], (Integer) button[2]);
            assertLaunch(next(activity), button, 3);
        }
    }

    @Test
    public void periodsWithoutAStartTimeComeAfterTheTimedOnes() throws Exception {
        // Canned reply with three Monday periods out of order, the middle one with no StartTime.
        replying("{\"Status\": \"Success\", \"TimeTableData\": ["
                + "{\"Day\": \"Monday\", \"StartTime\": \"10:40 AM\", \"ClassName\": \"Class 6-A\", \"SubjectName\": \"Science\"},"
                + "{\"Day\": \"Monday\", \"ClassName\": \"Class 6-A\", \"SubjectName\": \"Art\"},"
                + "{\"Day\": \"Monday\", \"StartTime\": \"09:00 AM\", \"ClassName\": \"Class 6-A\", \"SubjectName\": \"Mathematics\"}]}");
        TimeTableActivity activity = teacherDay(3, null);
        tapDay(activity, R.id.recyclerViewTime, "Mon");
        // Timed periods are sorted by start time (09:00 before 10:40), and the untimed "Art" goes
        // last rather than first.
        assertEquals(Arrays.asList("Mathematics", "Science", "Art"), rows(activity.findViewById(R.id.recyclerView), R.id.txtSubject));
    }

    @Test
    public void aReplyAfterTheClassWeekIsLeftIsDropped() throws Exception {
        // The week request is held until the activity has been left. Its late reply must then
        // raise no toast.
        Held held = new Held(null);
        AllTeacherTimeTableActivity activity = launch(AllTeacherTimeTableActivity.class,
                intent(AllTeacherTimeTableActivity.class, "CLASS_ID", 1, "CLASS_NAME", "Class 6-A"));
        held.called();
        leave(activity);
        held.release();
        assertNull(toast());
    }

    @Test
    public void homeworkActionListsTheClassesWorks() throws Exception {
        TimeTableActivity activity = teacherDay(3, null);
        tapDay(activity, R.id.recyclerViewTime, "Mon");
        act(activity, R.id.recyclerView, 0, R.id.img_menu, 2);
        // Popup item 2 on row 0 gives the homework intent; launching it opens the homework screen
        // for Class 6-A.
        HomeworkTabActivity works = launch(HomeworkTabActivity.class, next(activity));
        assertEquals("Homework - Class 6-A", title(works));
        RecyclerView list = awaitRows(works, R.id.recyclerPreviousWork, 4);
        assertEquals(Arrays.asList("Geometry revision", "Ratio worksheet", "Unit test: decimals", "Fractions exercise 3.1"),
                rows(list, R.id.txtTitle));
        // The works are requested with row 0's teacher class 11, the same value the attendance and
        // diary actions carry.
        assertEquals(11, server().lastBody("getPreviousWorks").get("TeacherClassId").getAsInt());
    }

    @Test
    public void classWeekByWeekStripAndDatePicker() throws Exception {
        AllTeacherTimeTableActivity activity = classWeek();
        assertEquals("Class 6-A", title(activity));
        // The class week is requested by the ClassId from the intent, not by the class name.
        assertEquals(1, server().lastBody("getAdminTimeTable").get("ClassId").getAsInt());
        tapDay(activity, R.id.recyclerTime, "Mon");
        assertEquals(CLASS_1_MONDAY, classes(activity));
        tapDay(activity, R.id.recyclerTime, "Sun");
        assertEquals(Collections.emptyList(), classes(activity));
        // Sunday has no classes, so android.R.id.empty must be visible.
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());

        Calendar monday = nextWeekday(Calendar.MONDAY);
        assertEquals(label(monday), pickDate(activity, R.id.date, "Datepickerdialog", monday));
        assertEquals(CLASS_1_MONDAY, classes(activity));
        // A date 90 days back is refused: the label stays on the Monday and the out-of-session
        // toast shows.
        assertEquals(label(monday), pickDate(activity, R.id.date, "Datepickerdialog", day(-90)));
        assertEquals(NOT_IN_SESSION, toast());
    }

    @Test
    public void classPickerReloadsAnotherClassButNotForAParent() throws Exception {
        setPref("UserType", 1);
        AllTeacherTimeTableActivity activity = classWeek();
        RecyclerView strip = activity.findViewById(R.id.recyclerTime);
        // a date two weeks on: the other class's week is that date's week
        Calendar later = day(14);
        pickDate(activity, R.id.date, "Datepickerdialog", later);
        // The current adapter is kept so the reload for the new class can be detected by the
        // adapter being replaced.
        RecyclerView.Adapter<?> before = strip.getAdapter();
        // the fab opens the picker once the class list has come
        idleUntil("the class picker", () -> {
            click(activity, R.id.fab);
            return activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogFragment);
        });
        // Position 2 in the class list is Class 7-A, which is requested as ClassId 3.
        dialogList(activity).performItemClick(null, 2, 0);
        idleUntil("the week of class 7-A", () -> strip.getAdapter() != before);
        assertEquals("Class 7-A", title(activity));
        assertEquals(3, server().lastBody("getAdminTimeTable").get("ClassId").getAsInt());
        assertEquals(label(later), text(activity, R.id.date));
        // The new strip still spans the picked date's week, shown here by that date's two-digit
        // day of month being among the strip's items.
        assertTrue(rows(strip, R.id.txtDate).contains(DateFormat.format("dd", later).toString()));
        tapDay(activity, R.id.recyclerTime, "Sat");
        assertEquals(Collections.singletonList("09:00 AM-09:45 AM|Class 7-A - English|Arun Mehta"), classes(activity));

        // UserType 2 is set before the parent launch. The fragment then asks getTeacherTimeTable
        // once and hides the fab, so a parent cannot switch class.
        setPref("UserType", 2);
        FragmentHolderActivity parent = launch(FragmentHolderActivity.class, intent(FragmentHolderActivity.class,
                "frag_tag", "AllTeacherTimeTableFragment", "CLASS_ID", "1"));
        idleUntil("the parent's timetable", () -> server().count("getTeacherTimeTable") == 1);
        assertEquals(View.GONE, parent.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void classRowActions() throws Exception {
        setPref("UserType", 1);
        AllTeacherTimeTableActivity activity = classWeek();
        tapDay(activity, R.id.recyclerTime, "Mon");
        int dot = R.id.btn_dot;
        int menu = R.id.img_category;
        // row 1: Arun Mehta (teacher 4), English (subject 2), teacher class 14, not an active class
        Object[][] actions = {
                {"homework", R.id.btn_homework, 0, HomeworkTabActivity.class, EXTRA + "TEACHER_CLASS_ID", 14, EXTRA + "TEACHER_ID", "4"},
                {"syllabus", R.id.btn_syllabus, 0, SyllabusCoveredNextScreen.class, EXTRA + "CLASS_NAME", "Class 6-A-English"},
                {"notice", dot, 1, NoticeTabActivity.class, EXTRA + "USer_TEACHER_ID", "4", "extra_activity_from", "AdminTeacherNotice"},
                {"gallery", dot, 2, GalleryActivity.class, EXTRA + "ID", 4, "extra_entity_for", "Teacher"},
                {"diary", dot, 3, DiaryActivity.class, EXTRA + "SUBJECT", 2},
                {"attendance", dot, 4, AttendanceActivity.class, EXTRA + "SUBID", "2", "extra_activity_from", false},
                {"warning", dot, 5, StudentWarningCardListActivity.class, EXTRA + "TEACHER_ID", 4, EXTRA + "card_type", "W"},
                {"leave", dot, 6, LeaveApplicationsActivity.class, EXTRA + "TEACHER_ID", 4},
                {"performance", dot, 7, PerformanceTabActivity.class, EXTRA + "SUBJECT", "English", EXTRA + "SUBID", "2"},
                {"appreciation", dot, 8, StudentWarningCardListActivity.class, EXTRA + "card_type", "A"},
                {"profile", 0, 0, TeacherProfileActivity.class, EXTRA + "TEACHER_ID", "4"},
                {"menu syllabus", menu, 1, SyllabusCoveredNextScreen.class, EXTRA + "TEACHER_CLASS_ID", 14},
                {"menu homework", menu, 2, HomeworkTabActivity.class, EXTRA + "CLASS_NAME", "Class 6-A"},
                {"menu notice", menu, 3, NoticeTabActivity.class, EXTRA + "CLASS_ID", 1},
                {"menu gallery", menu, 4, GalleryActivity.class, EXTRA + "name", "Arun Mehta"},
                {"menu diary", menu, 5, DiaryActivity.class, EXTRA + "CLASS_ID", 1},
                {"menu attendance", menu, 6, AttendanceActivity.class, EXTRA + "CALL_FROM", "coordinateClass"},
                {"menu warning", menu, 7, StudentWarningCardListActivity.class, EXTRA + "SUBID", 2, EXTRA + "is_admin", true},
                {"menu appreciation", menu, 8, StudentWarningCardListActivity.class, EXTRA + "card_type", "A"},
                {"menu leave", menu, 9, LeaveApplicationsActivity.class, EXTRA + "TEACHER_ID", 4},
                {"menu performance", menu, 10, PerformanceTabActivity.class, EXTRA + "CLASS_ID", "1"},
        };
        for (Object[] action : actions) {
            // All actions act on row 1, Arun Mehta's English period, so each launch carries
            // teacher 4, subject 2 and teacher class 14.
            act(activity, R.id.recyclerPreviousWork, 1, (Integer) action[1], (Integer) action[2]);
            assertLaunch(next(activity), action, 3);
        }

        // With leave turned off, the leave entries in both the dot popup (6) and the category menu
        // (9) start nothing and toast instead. The count of 2 holds only if each blocked entry
        // toasts once and none of the earlier launches did.
        setPref("IsLeaveAllowed", false);
        act(activity, R.id.recyclerPreviousWork, 1, dot, 6);
        act(activity, R.id.recyclerPreviousWork, 1, menu, 9);
        assertNull(next(activity));
        assertEquals(app().getString(R.string.this_feature_not_available), toast());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void infoItemShowsTheLegend() throws Exception {
        setPref("UserType", 1);
        AllTeacherTimeTableActivity activity = classWeek();
        // Options item 1 must exist for an admin; clicking it opens a list dialog whose two
        // MenuItemData entries are read by title.
        assertNotNull(menuItem(activity, 1));
        shadowOf(activity).clickMenuItem(1);
        idle();
        ListAdapter legend = dialogList(activity).getAdapter();
        assertEquals(2, legend.getCount());
        assertEquals("Syllbus", ((MenuItemData) legend.getItem(0)).getTitle());
        assertEquals("Work", ((MenuItemData) legend.getItem(1)).getTitle());
    }

    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        offline();
        launch(TimeTableActivity.class, intent(TimeTableActivity.class, "TEACHER_ID", 3));
        launch(AllTeacherTimeTableActivity.class, intent(AllTeacherTimeTableActivity.class, "CLASS_ID", 1));
        // Three toasts are expected: one from the teacher's day and two from the class week. The
        // class week asks for both the week and the class list, as the refusal test shows. None of
        // the three requests may reach the server.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(app().getString(R.string.no_network), toast());
        assertEquals(0, server().count("getTimeTable") + server().count("getAdminTimeTable") + server().count("getTeacherClasses"));
    }

    @Test
    public void aRefusalShowsTheServersMessage() throws Exception {
        // Setting DbCon to OTHER_SCHOOL makes the server refuse; each refused request toasts
        // REFUSED.
        setPref("DbCon", "OTHER_SCHOOL");
        launch(TimeTableActivity.class, intent(TimeTableActivity.class, "TEACHER_ID", 3));
        idleUntil("the teacher's day refused", () -> REFUSED.equals(toast()));
        // Resetting here makes the count of 2 cover only the class week's two requests.
        ShadowToast.reset();
        launch(AllTeacherTimeTableActivity.class, intent(AllTeacherTimeTableActivity.class, "CLASS_ID", 1));
        idleUntil("the week and the class list refused", () -> ShadowToast.shownToastCount() == 2);
        assertEquals(REFUSED, toast());
    }
}
